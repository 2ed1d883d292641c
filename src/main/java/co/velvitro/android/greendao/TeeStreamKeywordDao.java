/*
 * Maps TeeStreamKeyword objects to the TEE_STREAM_KEYWORD SQLite table for greenDAO: a long key, a
 * default name, eight language variants of it and a score, all but the key stored as text. Column
 * order is shared by the Properties ordinals, the CREATE TABLE statement, the bind indexes in
 * bindValues and the cursor offsets in readEntity, and has to change in all of them at once.
 * Refreshing an existing instance differs from ClothingDao: the row is read into a new object, and
 * EntityFields.copy moves its field values across by reflection.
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
 * DAO for table "TEE_STREAM_KEYWORD".
*/
public class TeeStreamKeywordDao extends AbstractDao<TeeStreamKeyword, Long> {

    /**
     * createTable repeats this name literally, so a rename must change both.
     */
    public static final String TABLENAME = "TEE_STREAM_KEYWORD";

    /**
     * Properties of entity TeeStreamKeyword.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 binds to index 2 and is read from offset + 1; every later property follows the
         * same plus-one rule for binding.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The language suffixes run fr, en, th, de, ko, zh_hant, zh_hans, ja here, not in
         * ClothingDao's order, so indexes must come from this list alone.
         */
        public final static Property Name_fr = new Property(2, String.class, "name_fr", false, "NAME_FR");
        public final static Property Name_en = new Property(3, String.class, "name_en", false, "NAME_EN");
        public final static Property Name_th = new Property(4, String.class, "name_th", false, "NAME_TH");
        public final static Property Name_de = new Property(5, String.class, "name_de", false, "NAME_DE");
        public final static Property Name_ko = new Property(6, String.class, "name_ko", false, "NAME_KO");
        public final static Property Name_zh_hant = new Property(7, String.class, "name_zh_hant", false, "NAME_ZH_HANT");
        public final static Property Name_zh_hans = new Property(8, String.class, "name_zh_hans", false, "NAME_ZH_HANS");
        public final static Property Name_ja = new Property(9, String.class, "name_ja", false, "NAME_JA");
        /**
         * Score is a String in a TEXT column, so ordering by it in a query compares text, not
         * numbers: "10" sorts before "9".
         */
        public final static Property Score = new Property(10, String.class, "score", false, "SCORE");
    }


    public TeeStreamKeywordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone; with false, SQLite raises an
        // error if it already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEE_STREAM_KEYWORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME_FR\" TEXT," + // 2: name_fr
                "\"NAME_EN\" TEXT," + // 3: name_en
                "\"NAME_TH\" TEXT," + // 4: name_th
                "\"NAME_DE\" TEXT," + // 5: name_de
                "\"NAME_KO\" TEXT," + // 6: name_ko
                "\"NAME_ZH_HANT\" TEXT," + // 7: name_zh_hant
                "\"NAME_ZH_HANS\" TEXT," + // 8: name_zh_hans
                "\"NAME_JA\" TEXT," + // 9: name_ja
                "\"SCORE\" TEXT);"); // 10: score
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeeStreamKeyword entity) {
        // Clearing drops values left from the previously bound entity, so each null field below
        // ends up as SQL NULL and not as an old value.
        stmt.clearBindings();
 
        // An unbound id lets SQLite assign a new rowid on insert, since _id is INTEGER PRIMARY
        // KEY.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String name_fr = entity.getName_fr();
        if (name_fr != null) {
            stmt.bindString(3, name_fr);
        }
 
        String name_en = entity.getName_en();
        if (name_en != null) {
            stmt.bindString(4, name_en);
        }
 
        String name_th = entity.getName_th();
        if (name_th != null) {
            stmt.bindString(5, name_th);
        }
 
        String name_de = entity.getName_de();
        if (name_de != null) {
            stmt.bindString(6, name_de);
        }
 
        // Worked case: name_ko has ordinal 6, binds to index 7 and is read back from offset + 6.
        String name_ko = entity.getName_ko();
        if (name_ko != null) {
            stmt.bindString(7, name_ko);
        }
 
        String name_zh_hant = entity.getName_zh_hant();
        if (name_zh_hant != null) {
            stmt.bindString(8, name_zh_hant);
        }
 
        String name_zh_hans = entity.getName_zh_hans();
        if (name_zh_hans != null) {
            stmt.bindString(9, name_zh_hans);
        }
 
        String name_ja = entity.getName_ja();
        if (name_ja != null) {
            stmt.bindString(10, name_ja);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(11, score);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload index for index; the two must be edited together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TeeStreamKeyword entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String name_fr = entity.getName_fr();
        if (name_fr != null) {
            stmt.bindString(3, name_fr);
        }
 
        String name_en = entity.getName_en();
        if (name_en != null) {
            stmt.bindString(4, name_en);
        }
 
        String name_th = entity.getName_th();
        if (name_th != null) {
            stmt.bindString(5, name_th);
        }
 
        String name_de = entity.getName_de();
        if (name_de != null) {
            stmt.bindString(6, name_de);
        }
 
        String name_ko = entity.getName_ko();
        if (name_ko != null) {
            stmt.bindString(7, name_ko);
        }
 
        String name_zh_hant = entity.getName_zh_hant();
        if (name_zh_hant != null) {
            stmt.bindString(8, name_zh_hant);
        }
 
        String name_zh_hans = entity.getName_zh_hans();
        if (name_zh_hans != null) {
            stmt.bindString(9, name_zh_hans);
        }
 
        String name_ja = entity.getName_ja();
        if (name_ja != null) {
            stmt.bindString(10, name_ja);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(11, score);
        }
    }

    /**
     * Returns null for a NULL _id, where getLong alone would give 0. offset is the position of
     * this entity's first column in the cursor.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TeeStreamKeyword readEntity(Cursor cursor, int offset) {
        // The constructor's eleven arguments follow the column order. With offset 3, for example,
        // score is read from column 13.
        TeeStreamKeyword entity = new TeeStreamKeyword( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name_fr
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name_en
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name_th
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name_de
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name_ko
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name_zh_hant
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name_zh_hans
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name_ja
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // score
        );
        return entity;
    }
     
    /**
     * TeeStreamKeyword has setters only for its id, so the row is read into a new entity and its
     * fields are copied over.
     */
    @Override
    public void readEntity(Cursor cursor, TeeStreamKeyword entity, int offset) {
        // EntityFields.copy walks only TeeStreamKeyword's own declared fields, skipping static and
        // synthetic ones, and sets each on entity from the freshly read object. Every column is
        // therefore overwritten, NULLs included. An IllegalAccessException is rethrown as
        // DaoException, and fields declared in a superclass are not visited.
        EntityFields.copy(TeeStreamKeyword.class, readEntity(cursor, offset), entity);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TeeStreamKeyword entity, long rowId) {
        // Writes the SQLite rowid into the entity and returns it as the key; since _id aliases the
        // rowid, it is the row's _id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TeeStreamKeyword entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeeStreamKeyword entity) {
        // Calls getId directly, so entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets the base DAO set assigned keys back on TeeStreamKeyword objects after inserts.
        return true;
    }
    
}
