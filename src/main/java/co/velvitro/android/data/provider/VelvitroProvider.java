/*
 * Backs a ContentProvider with one SQLite database, whose tables are created and upgraded by
 * VelvitroContent. Every operation takes the table name from the first path segment of the URI and
 * runs the matching SQLiteDatabase call. After each write it notifies observers of that URI. query
 * registers its cursor for those notifications, so a cursor opened on a URI learns of later
 * changes to it.
 */
package co.velvitro.android.data.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the tables of VelvitroContent; a table's URI is the authority plus the table name.
 * An insert replaces the row that holds the same unique key (teeId, requestHash).
 */
public class VelvitroProvider extends ContentProvider {

    private static final String DATABASE_NAME = "velvitro.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions the
     * next time the database is opened.
     */
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper dbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The three tables are created in this order when a fresh database file is first
            // opened.
            VelvitroContent.UploadImageTask.createTable(db);
            VelvitroContent.SpecialAlbum.createTable(db);
            VelvitroContent.Cache.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each table migrates itself, given both version numbers.
            VelvitroContent.UploadImageTask.upgradeTable(db, oldVersion, newVersion);
            VelvitroContent.SpecialAlbum.upgradeTable(db, oldVersion, newVersion);
            VelvitroContent.Cache.upgradeTable(db, oldVersion, newVersion);
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file is opened on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every table is typed as a directory of rows; for example, table T gives
        // vnd.android.cursor.dir/vnd.co.velvitro.T.
        return "vnd.android.cursor.dir/vnd.co.velvitro." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE removes a row that clashes on a unique key and then inserts the new
        // one. If the insert fails the id is -1, the returned URI ends in /-1, and observers are
        // still notified.
        long id = dbHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified even when no row was deleted; the same holds for update.
        int count = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
