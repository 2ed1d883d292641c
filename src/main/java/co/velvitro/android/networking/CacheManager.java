/*
 * Stores and looks up raw response strings, keyed by a request hash, in the cache table of the
 * app's content provider. setCache inserts a row; getCache returns the response of the first
 * matching row, or null.
 */
package co.velvitro.android.networking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import co.velvitro.android.data.provider.VelvitroContent;

public class CacheManager {
  public static void setCache(Context context, String requestHash, String response) {
    ContentValues values = new ContentValues();

    values.put(VelvitroContent.Cache.Columns.REQUEST_HASH.getName(), requestHash);
    values.put(VelvitroContent.Cache.Columns.RESPONSE.getName(), response);

    context.getContentResolver().insert(VelvitroContent.Cache.CONTENT_URI, values);
  }

  public static String getCache(Context context, String requestHash) {
    String response = null;
    Cursor cursor = context.getContentResolver().query(VelvitroContent.Cache.CONTENT_URI,
        new String[] {VelvitroContent.Cache.Columns.RESPONSE.getName()},
        VelvitroContent.Cache.Columns.REQUEST_HASH.getName() + " = ?", new String[] {requestHash},
        null);
    // With no matching row, moveToFirst is false and null is returned; the cursor is closed either
    // way.
    if (cursor.moveToFirst()) {
      response = cursor.getString(0);
    }
    cursor.close();

    return response;
  }
}
