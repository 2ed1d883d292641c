package co.velvitro.android.helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The asset JSON shipped in the APK (src/main/assets/default_assets/), used to fill the asset
 * database on first run.
 */
public class DefaultAssetsHelper {

    private static final String CLOTH_ASSET = "default_assets/clothing.json";
    private static final String STYLE_ASSET = "default_assets/styles.json";
    private static final String TEE_STREAM_ASSET = "default_assets/tee_stream_keywords.json";

    /**
     * {clothing: {...}, clothing_with_color: {...}, color: {...}}, read by
     * AssetsPopulator.handleClothJson.
     */
    public static String getDefaultClothAsset(Context context) {
        return readAsset(context, CLOTH_ASSET);
    }

    /**
     * {styles: [{id, dataset}], styles_order: [ids]}, read by AssetsPopulator.handleStyleJson.
     */
    public static String getDefaultStyleAsset(Context context) {
        return readAsset(context, STYLE_ASSET);
    }

    /**
     * {keywords: [{name, name_en, ..., score}]}, parsed into a TeeStreamResult.
     */
    public static String getDefaultTeeStreamAsset(Context context) {
        return readAsset(context, TEE_STREAM_ASSET);
    }

    /**
     * A missing or unreadable file is a packaging error, so it throws instead of returning null.
     */
    private static String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Cannot read default asset " + fileName, e);
        }
    }
}
