package co.velvitro.android.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.widget.ImageView;

import androidx.core.util.Pair;

import co.velvitro.android.Velvitro;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.ClothDao;
import co.velvitro.android.greendao.ClothingColor;
import co.velvitro.android.greendao.DaoSession;
import co.velvitro.android.networking.NetworkHelper;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class AssetHelper {

    public static String getImagePath(Context context, String fileName) {
        // Example: "shirt.png" resolves to <filesDir>/assets/shirt.png, the location where
        // downloaded assets are expected.
        return getOutputLocationFile(context) + "/" + fileName;
    }

    private static File getOutputLocationFile(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        return new File(cw.getFilesDir(), "assets");
    }

    public static void loadImageBitmap(Context context, ImageView imageView, String fileName) {
        // Bundled assets are checked first, so an APK asset wins over a downloaded file with the
        // same name.
        if (checkAssetExistInAppPackage(context, fileName)) {
            NetworkHelper.loadImage(context, imageView, "assets://" + fileName);
        }
        else {
            NetworkHelper.loadImage(context, imageView, "file://" + getImagePath(context, fileName));
        }
    }

    /**
     * Loads an image from a URL, a drawable, the app package assets or the downloaded assets.
     *
     * @param context Application context
     */
    public static void loadImageBitmap(Context context, String fileNameOrUrl, ImageSize targetSize, ImageLoadingListener listener) {
        // The "http" prefix also matches https URLs; both are passed through unchanged.
        if (fileNameOrUrl.startsWith("http")) {
            NetworkHelper.loadImage(context, fileNameOrUrl, targetSize, listener);
        }
        else if (fileNameOrUrl.startsWith("drawable://")) {
            // Drawable URIs are already loader URIs, so they pass through unchanged like web URLs.
            NetworkHelper.loadImage(context, fileNameOrUrl, targetSize, listener);
        }
        else {
            if (checkAssetExistInAppPackage(context, fileNameOrUrl)) {
                NetworkHelper.loadImage(context, "assets://" + fileNameOrUrl, targetSize, listener);
            }
            else {
                NetworkHelper.loadImage(context, "file://" + getImagePath(context, fileNameOrUrl), targetSize, listener);
            }
        }
    }

    public static boolean checkAssetExistInAppPackage(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        boolean exist = false;
        try {
            // Opening the stream is the existence test; the stream is closed at once and its
            // content is never read.
            InputStream inputStream = assetManager.open(fileName);
            inputStream.close();
            exist = true;
        }
        catch (IOException e) {
            exist = false;
        }

        return exist;

    }

    public static Pair<List<Cloth>, List<ClothingColor>> loadClothAndColors(Velvitro context) {
        // A new session on each call means entities are not shared with any other session's
        // identity cache.
        DaoSession daoSession = context.getNewDaoSession();
        AbstractDao<Cloth, Long> clothDao = daoSession.getClothDao();
        AbstractDao<ClothingColor, Long> clothingColorDao = daoSession.getClothingColorDao();

        QueryBuilder<Cloth> clothQueryBuilder = clothDao.queryBuilder();
        // Only clothes flagged EnableDesign are returned, while all colors are returned with no
        // filter.
        clothQueryBuilder.where(ClothDao.Properties.EnableDesign.eq(true));
        List<Cloth> clothes = clothQueryBuilder.list();

        List<ClothingColor> clothingColors = clothingColorDao.queryBuilder().list();

        return new Pair<List<Cloth>, List<ClothingColor>>(clothes, clothingColors);
    }
}
