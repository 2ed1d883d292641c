/*
 * Declares the schemas of three SQLite tables served under one content URI, one nested class per
 * table. Each class holds a Columns enum, a PROJECTION, table and index DDL, an upgrade routine,
 * and an insert statement with a matching binder for bulk inserts. Every piece reads column names
 * from its own enum, so a name changed there reaches the DDL, the projection and the insert
 * together. Bulk callers compile getBulkInsertString once and then call bindValuesInBulkInsert for
 * each row, because the binder's placeholder indices follow that string's column order.
 */
package co.velvitro.android.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import co.velvitro.android.data.provider.util.ColumnMetadata;

public abstract class VelvitroContent {

    /**
     * Base content URI for all tables; each nested class appends its table name as a path segment,
     * giving for example the base URI plus "/uploadImageTask".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://co.velvitro.android.provider.VelvitroProvider");

    /**
    * Class for 'uploadImageTask' table.
    *
    */
    public static final class UploadImageTask extends VelvitroContent {
        private static final String LOG_TAG = "UploadImageTask";
        public static final Uri CONTENT_URI = Uri.parse(VelvitroContent.CONTENT_URI + "/uploadImageTask");

        /**
         * getIndex returns the ordinal, which matches the column's position in PROJECTION
         * (RETRY_COUNT is 4), so reordering or inserting constants shifts every cursor index read
         * through it.
         */
        public enum Columns implements ColumnMetadata {

            ID("_id", "integer"),
            TEE_ID("teeId", "text"),
            IMAGE_URI("imageUri", "text"),
            OBJECT_ID("objectId", "text"),
            RETRY_COUNT("retryCount", "integer");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * Valid only for cursors queried with PROJECTION in its declared order.
             */
            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        }

        public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.TEE_ID.getName(),
            Columns.IMAGE_URI.getName(),
            Columns.OBJECT_ID.getName(),
            Columns.RETRY_COUNT.getName()
        };

        /**
         * UNIQUE(teeId) makes a plain INSERT of a second row with the same teeId fail with a
         * constraint error instead of adding a row.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE uploadImageTask ("
                    + Columns.ID.getName() + " " + Columns.ID.getType() + " PRIMARY KEY AUTOINCREMENT, "
                    + Columns.TEE_ID.getName() + " " + Columns.TEE_ID.getType() + ", "
                    + Columns.IMAGE_URI.getName() + " " + Columns.IMAGE_URI.getType() + ", "
                    + Columns.OBJECT_ID.getName() + " " + Columns.OBJECT_ID.getType() + ", "
                    + Columns.RETRY_COUNT.getName() + " " + Columns.RETRY_COUNT.getType() + " DEFAULT 0, "
                    + "UNIQUE (" + Columns.TEE_ID.getName() + ")"
                    + ");"
            );
            db.execSQL("CREATE INDEX uploadImageTask_teeId on uploadImageTask(" + Columns.TEE_ID.getName() + ");");
        }

        /**
         * Only from values below 1 change the table, by dropping it and recreating it empty, so
         * every row is lost; from greater than to throws, and any other from leaves the table as
         * it is. For example, 0 to 3 recreates the table, 2 to 1 throws, and 1 to 3 does nothing.
         */
        public static void upgradeTable(SQLiteDatabase db, int from, int to) {
            if (from < 1) {
                Log.i(LOG_TAG, "Upgrading from version " + from + " to " + to + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS uploadImageTask;");
                createTable(db);
                return;
            }
            if (from > to) {
                throw new IllegalStateException("Error upgrading the database to version " + to);
            }
        }

        /**
         * _id is left out so AUTOINCREMENT assigns it; placeholders 1 to 4 stand for teeId,
         * imageUri, objectId and retryCount in that order.
         */
        static String getBulkInsertString() {
              return "INSERT INTO uploadImageTask ( "
                    + Columns.TEE_ID.getName() + ", "
                    + Columns.IMAGE_URI.getName() + ", "
                    + Columns.OBJECT_ID.getName() + ", "
                    + Columns.RETRY_COUNT.getName() + " ) VALUES (?, ?, ?, ?)";
        }

        /**
         * Missing or null strings are bound as empty strings rather than SQL NULL, so under
         * UNIQUE(teeId) a second row with no teeId collides with the first. retryCount is unboxed
         * from getAsLong, so the caller must supply it; the column's DEFAULT 0 never applies on
         * this path.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            String value = values.getAsString(Columns.TEE_ID.getName());
            stmt.bindString(1, value != null ? value : "");
            value = values.getAsString(Columns.IMAGE_URI.getName());
            stmt.bindString(2, value != null ? value : "");
            value = values.getAsString(Columns.OBJECT_ID.getName());
            stmt.bindString(3, value != null ? value : "");
            stmt.bindLong(4, values.getAsLong(Columns.RETRY_COUNT.getName()));
        }
    }

    /**
     * Class for 'specialAlbum' table.
     *
     */
    public static final class SpecialAlbum extends VelvitroContent {
        private static final String LOG_TAG = "SpecialAlbum";
        public static final Uri CONTENT_URI = Uri.parse(VelvitroContent.CONTENT_URI + "/specialAlbum");

        public enum Columns implements ColumnMetadata {

            ID("_id", "integer"),
            SPECIAL_ALBUM("specialAlbum", "text");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        }

        public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.SPECIAL_ALBUM.getName()
        };

        /**
         * The index on specialAlbum is not unique, so duplicate album values are allowed, unlike
         * the UNIQUE columns of the other two tables.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE specialAlbum ("
                    + Columns.ID.getName() + " " + Columns.ID.getType() + " PRIMARY KEY AUTOINCREMENT, "
                    + Columns.SPECIAL_ALBUM.getName() + " " + Columns.SPECIAL_ALBUM.getType()
                    + ");"
            );
            db.execSQL("CREATE INDEX specialAlbum_specialAlbum on specialAlbum(" + Columns.SPECIAL_ALBUM.getName() + ");");
        }

        /**
         * Same rule as the other tables: only from below 1 rebuilds the table, and a downgrade
         * throws.
         */
        public static void upgradeTable(SQLiteDatabase db, int from, int to) {
            if (from < 1) {
                Log.i(LOG_TAG, "Upgrading from version " + from + " to " + to + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS specialAlbum;");
                createTable(db);
                return;
            }
            if (from > to) {
                throw new IllegalStateException("Error upgrading the database to version " + to);
            }
        }

        static String getBulkInsertString() {
              return "INSERT INTO specialAlbum ( "
                    + Columns.SPECIAL_ALBUM.getName() + " ) VALUES (?)";
        }

        /**
         * A missing album value is stored as an empty string.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            String value = values.getAsString(Columns.SPECIAL_ALBUM.getName());
            stmt.bindString(1, value != null ? value : "");
        }
    }

    /**
     * Class for 'cache' table.
     *
     */
    public static final class Cache extends VelvitroContent {
        private static final String LOG_TAG = "Cache";
        public static final Uri CONTENT_URI = Uri.parse(VelvitroContent.CONTENT_URI + "/cache");

        public enum Columns implements ColumnMetadata {

            ID("_id", "integer"),
            REQUEST_HASH("requestHash", "text"),
            RESPONSE("response", "text");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public String getName() {
                return mName;
            }

            public String getType() {
                return mType;
            }
        }

        public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.REQUEST_HASH.getName(),
            Columns.RESPONSE.getName()
        };

        /**
         * UNIQUE(requestHash) keeps at most one cached response per request hash; a plain INSERT
         * of an existing hash fails.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE cache ("
                    + Columns.ID.getName() + " " + Columns.ID.getType() + " PRIMARY KEY AUTOINCREMENT, "
                    + Columns.REQUEST_HASH.getName() + " " + Columns.REQUEST_HASH.getType() + ", "
                    + Columns.RESPONSE.getName() + " " + Columns.RESPONSE.getType() + ", "
                    + "UNIQUE (" + Columns.REQUEST_HASH.getName() + ")"
                    + ");"
            );
            db.execSQL("CREATE INDEX cache_requestHash on cache(" + Columns.REQUEST_HASH.getName() + ");");
        }

        public static void upgradeTable(SQLiteDatabase db, int from, int to) {
            if (from < 1) {
                Log.i(LOG_TAG, "Upgrading from version " + from + " to " + to + ", data will be lost!");
                db.execSQL("DROP TABLE IF EXISTS cache;");
                createTable(db);
                return;
            }
            if (from > to) {
                throw new IllegalStateException("Error upgrading the database to version " + to);
            }
        }

        static String getBulkInsertString() {
              return "INSERT INTO cache ( "
                    + Columns.REQUEST_HASH.getName() + ", "
                    + Columns.RESPONSE.getName() + " ) VALUES (?, ?)";
        }

        /**
         * A missing requestHash is bound as an empty string, so only one such row can exist in the
         * table.
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
            String value = values.getAsString(Columns.REQUEST_HASH.getName());
            stmt.bindString(1, value != null ? value : "");
            value = values.getAsString(Columns.RESPONSE.getName());
            stmt.bindString(2, value != null ? value : "");
        }
    }
}
