/*
 * Runs on the IntentService worker thread. It reads a CheckAssetsResult serialized as JSON in the
 * "check_assets_result" extra, then populates the local database from the tstream entry through an
 * AssetsPopulator on a fresh DaoSession. It next records the new version in the default shared
 * preferences, and finally broadcasts the outcome locally on the action
 * "co.velvitro.android.DownloadAssetsService".
 */
package co.velvitro.android.networking;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.velvitro.android.Velvitro;
import co.velvitro.android.greendao.AssetsPopulator;
import co.velvitro.android.greendao.DaoSession;
import co.velvitro.android.networking.v1.result.CheckAssetsResult;

import com.google.gson.Gson;

public class DownloadAssetsService extends IntentService {
  private AssetsPopulator assetsPopulator;

  public DownloadAssetsService() {
    super(DownloadAssetsService.class.getName());
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.d("DownloadService","DownloadAssetsService Started!");
    String checkAssetsResultString = intent.getStringExtra("check_assets_result");
    // A missing extra makes Gson return null, which then fails inside the try below and is
    // reported as status 2.
    CheckAssetsResult checkAssetsResult = new Gson().fromJson(checkAssetsResultString, CheckAssetsResult.class);
    handleResult(getApplicationContext(), checkAssetsResult);
    Log.d("DownloadService","DownloadAssetsService Finished!");
  }

  private void handleResult(Context context, CheckAssetsResult result) {
    DaoSession daoSession = ((Velvitro) context.getApplicationContext()).getNewDaoSession();
    assetsPopulator = new AssetsPopulator(daoSession);

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Stored versions are keyed per asset type, with hard-coded defaults used before any version
    // has been saved.
    String tstreamVersion = preferences.getString("ASSETS_tstream_version", "1481025380");
    String clothingVersion = preferences.getString("ASSETS_clothing_version", "1490781292");
    String styleVersion = preferences.getString("ASSETS_style_version", "1479198263");

    // Status 1 is sent on success, 2 when updating the assets failed
    boolean isSuccessful = true;
    try {
      // Passes the stored tstream version; the entry supplies the version saved below.
      CheckAssetsResult.AssetsEntry tstream = result.tstream;
      assetsPopulator.populateTstream(tstream.getUpdatedUrl(tstreamVersion), context);

      // commit writes synchronously and is reached only if population did not throw, so a failed
      // update keeps the previously stored versions.
      preferences.edit().putString("ASSETS_tstream_version", tstream.version).commit();
      preferences.edit().putString("ASSETS_clothing_version", tstream.version).commit();
      preferences.edit().putString("ASSETS_style_version", tstream.version).commit();

      isSuccessful = true;
    } catch (NullPointerException ignore) {
      isSuccessful = false;
    } catch (Exception ignore) {
      isSuccessful = false;
    } finally {

      // Runs whether population succeeded or threw, so a receiver gets exactly one broadcast for
      // each handled intent.
      Intent finishLoadingIntent =
          new Intent("co.velvitro.android.DownloadAssetsService");

      finishLoadingIntent.putExtra("status", isSuccessful ? 1 : 2);
      LocalBroadcastManager.getInstance(DownloadAssetsService.this)
          .sendBroadcast(finishLoadingIntent);
    }
  }
}
