/*
 * Loads asset data (clothing colors, clothing, cloth models, styles and tee-stream keywords) from
 * JSON into the greenDAO tables in two phases. The handle and populate methods parse their input
 * at once and queue one Runnable per table in pendingTransactions. Each Runnable deletes every row
 * of its table and inserts the parsed list. doAllTransactions later replays the queue in insertion
 * order inside a single database transaction, so callers feed all parts first and then call it;
 * populateTstream does both for a downloaded bundle.
 */
package co.velvitro.android.greendao;

import android.content.Context;

import co.velvitro.android.data.model.GetStylesResult;
import co.velvitro.android.data.model.TeeStreamResult;
import co.velvitro.android.helper.StyleHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AssetsPopulator {

    private DaoSession daoSession;
    /**
     * Queued table replacements; each captures its already parsed list, so nothing touches the
     * database until doAllTransactions runs them.
     */
    private ArrayList<Runnable> pendingTransactions = new ArrayList<>();
    /**
     * Icon, model and filter image names from every parsed clothing entry and every kept cloth
     * entry; being a set, a name used twice is held once.
     */
    private Set<String> clothImgsSeen;

    public AssetsPopulator(DaoSession daoSession) {
        this.daoSession = daoSession;
        clothImgsSeen = new HashSet<>();
    }

    /**
     * Gson maps the JSON onto GetStylesResult; the styles table change is only queued, while
     * handleStyleResult saves the style order right away.
     */
    public void handleStyleJson(String json, Context context) {
        GetStylesResult styleObj = new Gson().fromJson(json, GetStylesResult.class);
        handleStyleResult(styleObj, context);
    }

    public void doAllTransactions() throws Exception {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Runs in the order the handlers queued them, so later replacements see the
                // earlier ones within the same transaction.
                for (Runnable r : pendingTransactions) {
                    r.run();
                }
                return null;
            }
        };
        // callInTx runs the callable inside one transaction, so an exception from any queued
        // replacement rolls all of them back and is rethrown to the caller.
        daoSession.callInTx(callable);
    }

    public void handleStyleResult(final GetStylesResult styleObj, Context context) {
        pendingTransactions.add(new Runnable() {
            @Override
            public void run() {
                StyleDao styleDao = daoSession.getStyleDao();
                styleDao.deleteAll();
                styleDao.insertInTx(styleObj.getStyles());
            }
        });
        // Saved as soon as this method is called, outside the queued transaction, so the order is
        // stored even if doAllTransactions later fails or is never called.
        StyleHelper.saveOrders(context, styleObj.getStylesOrder());
    }

    /**
     * Downloads the asset bundle at url ({clothing, styles, tee_stream}, each in the format of the
     * default assets), queues its three table replacements and runs them.
     */
    public void populateTstream(String url, Context context) throws Exception {
        // OkHttp's execute blocks until the response arrives, and the whole body is then read into
        // one string.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        JSONObject bundle = new JSONObject(response.body().string());
        handleClothObj(bundle.getJSONObject("clothing"));
        handleStyleJson(bundle.getJSONObject("styles").toString(), context);
        handleTeeStreamResult(new Gson().fromJson(bundle.getJSONObject("tee_stream").toString(), TeeStreamResult.class));
        // Commits everything queued so far, which after the three handlers above includes five
        // replacements in this order: colors, clothing, cloth, styles, keywords.
        doAllTransactions();
    }

    public void handleTeeStreamResult(final TeeStreamResult keywordsObj) {
        pendingTransactions.add(new Runnable() {
            @Override
            public void run() {
                TeeStreamKeywordDao keywordDao = daoSession.getTeeStreamKeywordDao();
                keywordDao.deleteAll();
                keywordDao.insertInTx(keywordsObj.keywords);
            }
        });
    }

    public void handleClothJson(String json) {
        JSONObject clothObj = null;
        try {
            clothObj = new JSONObject(json);

            handleClothObj(clothObj);
        } catch (JSONException e) {
            // Only the parse of json itself can land here, since handleClothObj converts its own
            // JSONException the same way.
            throw new RuntimeException("assets is corrupted");
        }
    }

    /**
     * All three sub-objects are fetched before anything is queued, so a missing one queues nothing
     * for this call; a failure inside a later populate step leaves the earlier steps already
     * queued.
     */
    public void handleClothObj(JSONObject clothObj) {
        try {
            JSONObject clothes = clothObj.getJSONObject("clothing");
            JSONObject models = clothObj.getJSONObject("clothing_with_color");
            JSONObject colors = clothObj.getJSONObject("color");
            populateClothingColorAssets(colors);
            populateClothingAssets(clothes);
            populateClothAssets(models);
        } catch (JSONException e) {
            throw new RuntimeException("assets is corrupted");
        }
    }

    /**
     * Each key is a numeric color id whose object has optional color_code and name; the code gets
     * a leading "#", e.g. "ff0000" is stored as "#ff0000". A non-numeric key throws
     * NumberFormatException, which handleClothObj does not catch.
     */
    private void populateClothingColorAssets(JSONObject colors) throws JSONException {
        final ArrayList<ClothingColor> colorList = new ArrayList<>();

        Iterator<String> keys = colors.keys();
        while (keys.hasNext()) {
            String id = keys.next();
            JSONObject currColor = colors.getJSONObject(id);
            ClothingColor color = new ClothingColor(
                    Long.parseLong(id),
                    "#" + currColor.optString("color_code", "000000"),
                    currColor.optString("name"));
            colorList.add(color);
        }

        pendingTransactions.add(new Runnable() {
            @Override
            public void run() {
                ClothingColorDao colorDao = daoSession.getClothingColorDao();
                colorDao.deleteAll();
                colorDao.insertInTx(colorList);
            }
        });
    }

    private void populateClothingAssets(JSONObject clothes) throws JSONException {
        final ArrayList<Clothing> clothingList = new ArrayList<>();

        Gson gson = new Gson();
        Iterator<String> clothKeys = clothes.keys();
        while (clothKeys.hasNext()) {
            String id = clothKeys.next();
            // Gson fills the fields by matching JSON keys to field names, and the id then comes
            // from the object's key, e.g. key "12" gives id 12 whatever the body holds.
            Clothing clothing = gson.fromJson(clothes.getJSONObject(id).toString(), Clothing.class);
            clothing.id = Long.parseLong(id);
            clothingList.add(clothing);
            clothImgsSeen.add(clothing.getIcon_image());
        }

        pendingTransactions.add(new Runnable() {
            @Override
            public void run() {
                ClothingDao clothingDao = daoSession.getClothingDao();
                clothingDao.deleteAll();
                clothingDao.insertInTx(clothingList);
            }
        });
    }

    /**
     * models is nested first by color id, then by clothing id, and each leaf becomes one Cloth
     * whose two ids come from those keys; the leaf's own id field is required and its absence
     * throws JSONException.
     */
    private void populateClothAssets(JSONObject models) throws JSONException {
        final List<Cloth> clothList = new ArrayList<>();

        Iterator<String> colorKeys = models.keys();
        while (colorKeys.hasNext()) {
            String colorId = colorKeys.next();
            JSONObject colorsObj = models.getJSONObject(colorId);
            Iterator<String> clothingKeys = colorsObj.keys();
            while (clothingKeys.hasNext()) {
                String clothingId = clothingKeys.next();
                JSONObject clothObj = colorsObj.getJSONObject(clothingId);
                Cloth cloth = new Cloth();
                cloth.id = clothObj.getInt("id");
                JSONArray canvas = clothObj.optJSONArray("model_canvas");
                // A missing model_canvas gives four zeros, which getModelCanvasRect turns into an
                // empty rectangle at the origin.
                cloth.modelCanvas = canvas == null ? new float[4] : parseCanvas(canvas);
                cloth.modelImage = clothObj.optString("model_image", "");
                cloth.modelFilterImage = clothObj.optString("model_filter_image", "");
                cloth.enableDesign = clothObj.optBoolean("enable_design", true);
                cloth.colorId = Integer.parseInt(colorId);
                cloth.clothingId = Integer.parseInt(clothingId);
                // Only clothes that have both a model image and a filter image are kept
                if (!cloth.getModelImage().equals("") && !cloth.getModelFilterImage().equals("")) {
                    clothList.add(cloth);
                    clothImgsSeen.add(cloth.getModelImage());
                    clothImgsSeen.add(cloth.getModelFilterImage());
                }

            }
        }
        pendingTransactions.add(new Runnable() {
            @Override
            public void run() {
                ClothDao clothDao = daoSession.getClothDao();
                clothDao.deleteAll();
                clothDao.insertInTx(clothList);
            }
        });
    }

    /**
     * Copies as many entries as the array has into four slots, so a shorter array leaves trailing
     * zeros, e.g. [1, 2] gives {1, 2, 0, 0}. Any non-numeric element replaces the whole result
     * with the fixed values below, discarding entries already copied.
     */
    private static float[] parseCanvas(JSONArray modelCanvas) {
        float[] canvas = new float[4];
        try {
            for (int i = 0; i < modelCanvas.length(); i++) {
                canvas[i] = (float) modelCanvas.getDouble(i);
            }
        } catch (JSONException e) {
            canvas[0] = 90.5f;
            canvas[1] = 169.5f;
            canvas[2] = 145f;
            canvas[3] = 205f;
        }
        return canvas;
    }

}
