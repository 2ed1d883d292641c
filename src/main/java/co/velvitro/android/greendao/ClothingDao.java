/*
 * Maps Clothing objects to rows of the CLOTHING SQLite table for greenDAO: one long key plus
 * twenty text columns. The text columns hold a product key, an icon image, and a name and a size
 * hint, each in a default form and eight language variants. The same column order is kept in four
 * places: the Properties ordinals, the CREATE TABLE statement, the bind indexes of both bindValues
 * methods and the cursor offsets of both readEntity methods. Adding or moving a column therefore
 * means changing all four together. Writes go through bindValues, reads through readKey and
 * readEntity, and after an insert the new row id reaches the entity through updateKeyAfterInsert.
 */
package co.velvitro.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CLOTHING".
*/
public class ClothingDao extends AbstractDao<Clothing, Long> {

    /**
     * createTable spells the table name out again instead of using this constant, so a rename has
     * to change both places.
     */
    public static final String TABLENAME = "CLOTHING";

    /**
     * Properties of entity Clothing.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag) and is stored in column _id. Every ordinal
         * in this list equals the column's position after offset in readEntity and is one less
         * than its bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * From here on every property is a String mapped to a TEXT column whose name is the
         * property name upper-cased.
         */
        public final static Property Product_key = new Property(1, String.class, "product_key", false, "PRODUCT_KEY");
        public final static Property Icon_image = new Property(2, String.class, "icon_image", false, "ICON_IMAGE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        /**
         * The language suffixes run en, de, fr, th, ko, ja, zh_hant, zh_hans in both the name and
         * the size hint groups. TeeStreamKeywordDao uses a different order, so ordinals cannot be
         * carried over between the two DAOs.
         */
        public final static Property Name_en = new Property(4, String.class, "name_en", false, "NAME_EN");
        public final static Property Name_de = new Property(5, String.class, "name_de", false, "NAME_DE");
        public final static Property Name_fr = new Property(6, String.class, "name_fr", false, "NAME_FR");
        public final static Property Name_th = new Property(7, String.class, "name_th", false, "NAME_TH");
        public final static Property Name_ko = new Property(8, String.class, "name_ko", false, "NAME_KO");
        public final static Property Name_ja = new Property(9, String.class, "name_ja", false, "NAME_JA");
        public final static Property Name_zh_hant = new Property(10, String.class, "name_zh_hant", false, "NAME_ZH_HANT");
        public final static Property Name_zh_hans = new Property(11, String.class, "name_zh_hans", false, "NAME_ZH_HANS");
        /**
         * The size hint group mirrors the name group with a fixed shift of 9: Name is 3 and
         * Size_hint is 12, Name_ko is 8 and Size_hint_ko is 17.
         */
        public final static Property Size_hint = new Property(12, String.class, "size_hint", false, "SIZE_HINT");
        public final static Property Size_hint_en = new Property(13, String.class, "size_hint_en", false, "SIZE_HINT_EN");
        public final static Property Size_hint_de = new Property(14, String.class, "size_hint_de", false, "SIZE_HINT_DE");
        public final static Property Size_hint_fr = new Property(15, String.class, "size_hint_fr", false, "SIZE_HINT_FR");
        public final static Property Size_hint_th = new Property(16, String.class, "size_hint_th", false, "SIZE_HINT_TH");
        public final static Property Size_hint_ko = new Property(17, String.class, "size_hint_ko", false, "SIZE_HINT_KO");
        public final static Property Size_hint_ja = new Property(18, String.class, "size_hint_ja", false, "SIZE_HINT_JA");
        public final static Property Size_hint_zh_hant = new Property(19, String.class, "size_hint_zh_hant", false, "SIZE_HINT_ZH_HANT");
        public final static Property Size_hint_zh_hans = new Property(20, String.class, "size_hint_zh_hans", false, "SIZE_HINT_ZH_HANS");
    }


    /**
     * Both arguments go straight to AbstractDao; this class keeps no state of its own beyond the
     * static metadata.
     */
    public ClothingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "CLOTHING" (...),
        // and running it on a database that already has the table does nothing. With false, SQLite
        // raises an error if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid, so
        // an insert without an id gets a new one from SQLite. No column is NOT NULL, so any text
        // field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CLOTHING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PRODUCT_KEY\" TEXT," + // 1: product_key
                "\"ICON_IMAGE\" TEXT," + // 2: icon_image
                "\"NAME\" TEXT," + // 3: name
                "\"NAME_EN\" TEXT," + // 4: name_en
                "\"NAME_DE\" TEXT," + // 5: name_de
                "\"NAME_FR\" TEXT," + // 6: name_fr
                "\"NAME_TH\" TEXT," + // 7: name_th
                "\"NAME_KO\" TEXT," + // 8: name_ko
                "\"NAME_JA\" TEXT," + // 9: name_ja
                "\"NAME_ZH_HANT\" TEXT," + // 10: name_zh_hant
                "\"NAME_ZH_HANS\" TEXT," + // 11: name_zh_hans
                "\"SIZE_HINT\" TEXT," + // 12: size_hint
                "\"SIZE_HINT_EN\" TEXT," + // 13: size_hint_en
                "\"SIZE_HINT_DE\" TEXT," + // 14: size_hint_de
                "\"SIZE_HINT_FR\" TEXT," + // 15: size_hint_fr
                "\"SIZE_HINT_TH\" TEXT," + // 16: size_hint_th
                "\"SIZE_HINT_KO\" TEXT," + // 17: size_hint_ko
                "\"SIZE_HINT_JA\" TEXT," + // 18: size_hint_ja
                "\"SIZE_HINT_ZH_HANT\" TEXT," + // 19: size_hint_zh_hant
                "\"SIZE_HINT_ZH_HANS\" TEXT);"); // 20: size_hint_zh_hans
    }

    /**
     * Fills a prepared insert or update statement through greenDAO's DatabaseStatement wrapper.
     * The SQLiteStatement overload below does the same through the Android class, and the two must
     * stay identical index for index.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Clothing entity) {
        // Statements are reused, so without this a value bound for the previous entity would
        // remain on any index this entity leaves null. After clearing, a skipped index binds as
        // SQL NULL.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, so on insert SQLite picks a new rowid; a set id
        // targets that exact row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // SQLite parameters are 1-based, so the bind index is the ordinal plus one: product_key
        // has ordinal 1 and binds to 2.
        String product_key = entity.getProduct_key();
        if (product_key != null) {
            stmt.bindString(2, product_key);
        }
 
        String icon_image = entity.getIcon_image();
        if (icon_image != null) {
            stmt.bindString(3, icon_image);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String name_en = entity.getName_en();
        if (name_en != null) {
            stmt.bindString(5, name_en);
        }
 
        String name_de = entity.getName_de();
        if (name_de != null) {
            stmt.bindString(6, name_de);
        }
 
        String name_fr = entity.getName_fr();
        if (name_fr != null) {
            stmt.bindString(7, name_fr);
        }
 
        String name_th = entity.getName_th();
        if (name_th != null) {
            stmt.bindString(8, name_th);
        }
 
        // Worked case: name_ko has ordinal 8, binds to index 9 here, and is read back from offset
        // + 8 in readEntity.
        String name_ko = entity.getName_ko();
        if (name_ko != null) {
            stmt.bindString(9, name_ko);
        }
 
        String name_ja = entity.getName_ja();
        if (name_ja != null) {
            stmt.bindString(10, name_ja);
        }
 
        String name_zh_hant = entity.getName_zh_hant();
        if (name_zh_hant != null) {
            stmt.bindString(11, name_zh_hant);
        }
 
        String name_zh_hans = entity.getName_zh_hans();
        if (name_zh_hans != null) {
            stmt.bindString(12, name_zh_hans);
        }
 
        // The size hint group starts at bind index 13, matching ordinal 12 and column SIZE_HINT.
        String size_hint = entity.getSize_hint();
        if (size_hint != null) {
            stmt.bindString(13, size_hint);
        }
 
        String size_hint_en = entity.getSize_hint_en();
        if (size_hint_en != null) {
            stmt.bindString(14, size_hint_en);
        }
 
        String size_hint_de = entity.getSize_hint_de();
        if (size_hint_de != null) {
            stmt.bindString(15, size_hint_de);
        }
 
        String size_hint_fr = entity.getSize_hint_fr();
        if (size_hint_fr != null) {
            stmt.bindString(16, size_hint_fr);
        }
 
        String size_hint_th = entity.getSize_hint_th();
        if (size_hint_th != null) {
            stmt.bindString(17, size_hint_th);
        }
 
        String size_hint_ko = entity.getSize_hint_ko();
        if (size_hint_ko != null) {
            stmt.bindString(18, size_hint_ko);
        }
 
        String size_hint_ja = entity.getSize_hint_ja();
        if (size_hint_ja != null) {
            stmt.bindString(19, size_hint_ja);
        }
 
        String size_hint_zh_hant = entity.getSize_hint_zh_hant();
        if (size_hint_zh_hant != null) {
            stmt.bindString(20, size_hint_zh_hant);
        }
 
        String size_hint_zh_hans = entity.getSize_hint_zh_hans();
        if (size_hint_zh_hans != null) {
            stmt.bindString(21, size_hint_zh_hans);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for callers that hold a raw Android
     * statement; any change to one must be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Clothing entity) {
        // Cleared for the same reason as above: otherwise a stale value survives on each index
        // this entity leaves null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String product_key = entity.getProduct_key();
        if (product_key != null) {
            stmt.bindString(2, product_key);
        }
 
        String icon_image = entity.getIcon_image();
        if (icon_image != null) {
            stmt.bindString(3, icon_image);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String name_en = entity.getName_en();
        if (name_en != null) {
            stmt.bindString(5, name_en);
        }
 
        String name_de = entity.getName_de();
        if (name_de != null) {
            stmt.bindString(6, name_de);
        }
 
        String name_fr = entity.getName_fr();
        if (name_fr != null) {
            stmt.bindString(7, name_fr);
        }
 
        String name_th = entity.getName_th();
        if (name_th != null) {
            stmt.bindString(8, name_th);
        }
 
        String name_ko = entity.getName_ko();
        if (name_ko != null) {
            stmt.bindString(9, name_ko);
        }
 
        String name_ja = entity.getName_ja();
        if (name_ja != null) {
            stmt.bindString(10, name_ja);
        }
 
        String name_zh_hant = entity.getName_zh_hant();
        if (name_zh_hant != null) {
            stmt.bindString(11, name_zh_hant);
        }
 
        String name_zh_hans = entity.getName_zh_hans();
        if (name_zh_hans != null) {
            stmt.bindString(12, name_zh_hans);
        }
 
        String size_hint = entity.getSize_hint();
        if (size_hint != null) {
            stmt.bindString(13, size_hint);
        }
 
        String size_hint_en = entity.getSize_hint_en();
        if (size_hint_en != null) {
            stmt.bindString(14, size_hint_en);
        }
 
        String size_hint_de = entity.getSize_hint_de();
        if (size_hint_de != null) {
            stmt.bindString(15, size_hint_de);
        }
 
        String size_hint_fr = entity.getSize_hint_fr();
        if (size_hint_fr != null) {
            stmt.bindString(16, size_hint_fr);
        }
 
        String size_hint_th = entity.getSize_hint_th();
        if (size_hint_th != null) {
            stmt.bindString(17, size_hint_th);
        }
 
        String size_hint_ko = entity.getSize_hint_ko();
        if (size_hint_ko != null) {
            stmt.bindString(18, size_hint_ko);
        }
 
        String size_hint_ja = entity.getSize_hint_ja();
        if (size_hint_ja != null) {
            stmt.bindString(19, size_hint_ja);
        }
 
        String size_hint_zh_hant = entity.getSize_hint_zh_hant();
        if (size_hint_zh_hant != null) {
            stmt.bindString(20, size_hint_zh_hant);
        }
 
        String size_hint_zh_hans = entity.getSize_hint_zh_hans();
        if (size_hint_zh_hans != null) {
            stmt.bindString(21, size_hint_zh_hans);
        }
    }

    /**
     * Reads only the key from the first of this entity's columns. offset is where those columns
     * start in the cursor: 0 for a plain query, or later in a joined one. The isNull check keeps a
     * NULL _id as null, because getLong would turn it into 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Clothing from one cursor row without touching any existing instance.
     */
    @Override
    public Clothing readEntity(Cursor cursor, int offset) {
        // The constructor's 21 parameters must follow the column order exactly, and each column is
        // checked for NULL so absent text stays null. With offset 5, for example, id is read from
        // column 5 and size_hint_zh_hans from column 25.
        Clothing entity = new Clothing( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // product_key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon_image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name_en
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name_de
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name_fr
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name_th
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name_ko
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name_ja
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // name_zh_hant
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // name_zh_hans
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // size_hint
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // size_hint_en
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // size_hint_de
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // size_hint_fr
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // size_hint_th
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // size_hint_ko
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // size_hint_ja
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // size_hint_zh_hant
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // size_hint_zh_hans
        );
        return entity;
    }
     
    /**
     * Overwrites every field of the given instance from the row, so a NULL column clears whatever
     * value the instance held. The id goes through setId, while the other fields are assigned
     * directly, which relies on them being reachable from this package.
     */
    @Override
    public void readEntity(Cursor cursor, Clothing entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.product_key = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.icon_image = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.name_en = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.name_de = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.name_fr = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.name_th = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.name_ko = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.name_ja = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.name_zh_hant = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.name_zh_hans = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.size_hint = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.size_hint_en = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.size_hint_de = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.size_hint_fr = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.size_hint_th = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.size_hint_ko = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        entity.size_hint_ja = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
        entity.size_hint_zh_hant = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        entity.size_hint_zh_hans = cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20);
     }
    
    /**
     * Puts the rowid SQLite assigned into the entity and returns it as the key. Because _id
     * aliases the rowid, this is exactly the value the new row holds in _id.
     */
    @Override
    protected final Long updateKeyAfterInsert(Clothing entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key rather than an exception.
     */
    @Override
    public Long getKey(Clothing entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this calls getId directly, so entity must not be null. It returns false for
     * an entity that has not been given an id yet.
     */
    @Override
    public boolean hasKey(Clothing entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets the base DAO write assigned keys back into Clothing objects after
     * inserts, through updateKeyAfterInsert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
