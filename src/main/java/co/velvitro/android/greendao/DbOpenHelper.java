/*
 * Seeds a new database from the app's bundled default assets. The helper keeps the Context it was
 * built with, and table creation is left to DaoMaster.OpenHelper. populateByDefaultAssets feeds
 * the cloth JSON, then the style JSON, then the tee-stream JSON (parsed by Gson into a
 * TeeStreamResult) to one AssetsPopulator, and only then calls doAllTransactions.
 */
package co.velvitro.android.greendao;

import android.content.Context;

import co.velvitro.android.data.model.TeeStreamResult;
import co.velvitro.android.helper.DefaultAssetsHelper;

import com.google.gson.Gson;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DaoMaster.OpenHelper {
    Context context;

    public DbOpenHelper(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    @Override
    public void onCreate(Database db) {
        // Only delegates, so the tables are whatever the DaoMaster helper creates.
        super.onCreate(db);
    }

    /**
     * Static, so it can run against any session; the same DaoSession is shared by all three handle
     * calls and the final doAllTransactions.
     */
    public static void populateByDefaultAssets(DaoSession daoSession, Context context) {
        AssetsPopulator assetsPopulator = new AssetsPopulator(daoSession);
        assetsPopulator.handleClothJson(DefaultAssetsHelper.getDefaultClothAsset(context));
        assetsPopulator.handleStyleJson(DefaultAssetsHelper.getDefaultStyleAsset(context), context);

        String defaultTeeStreamAsset = DefaultAssetsHelper.getDefaultTeeStreamAsset(context);
        assetsPopulator.handleTeeStreamResult(new Gson().fromJson(defaultTeeStreamAsset, TeeStreamResult.class));

        try {
            // Runs after all three handle calls; an exception thrown here is caught and not passed
            // on to the caller.
            assetsPopulator.doAllTransactions();
        }
        catch (Exception e) {}
    }
}
