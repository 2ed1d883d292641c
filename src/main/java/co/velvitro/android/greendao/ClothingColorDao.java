/*
 * Maps ClothingColor objects to rows of CLOTHING_COLOR for greenDAO. createTable defines three
 * columns. The bindValues pair writes an entity's fields into a statement by position, and readKey
 * and the readEntity pair rebuild entities from a cursor. Statement indexes 1 to 3 and cursor
 * offsets 0 to 2 both follow the order of Properties. Adding or moving a column therefore means
 * changing Properties, the CREATE statement and every bind and read method together.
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
 * DAO for table "CLOTHING_COLOR".
*/
public class ClothingColorDao extends AbstractDao<ClothingColor, Long> {

    public static final String TABLENAME = "CLOTHING_COLOR";

    /**
     * Properties of entity ClothingColor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A property's ordinal is its cursor offset. The id property is the primary key, stored in
         * column _id; the other two are stored in upper-case columns.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property ColorCode = new Property(1, String.class, "colorCode", false, "COLOR_CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }


    public ClothingColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which does
        // nothing on an existing table; with false, creating an existing table raises an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CLOTHING_COLOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"COLOR_CODE\" TEXT," + // 1: colorCode
                "\"NAME\" TEXT);"); // 2: name
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ClothingColor entity) {
        // Clearing comes first because null fields are skipped below. Without it, a reused
        // statement would keep the previous entity's value at that index instead of binding SQL
        // NULL.
        stmt.clearBindings();
        // id is a primitive long, so it is always bound; an id that was never set binds 0.
        stmt.bindLong(1, entity.getId());
 
        String colorCode = entity.getColorCode();
        if (colorCode != null) {
            stmt.bindString(2, colorCode);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ClothingColor entity) {
        // Binds exactly as the DatabaseStatement variant does, but for a platform SQLiteStatement;
        // the two methods must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String colorCode = entity.getColorCode();
        if (colorCode != null) {
            stmt.bindString(2, colorCode);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is the first of
        // them.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public ClothingColor readEntity(Cursor cursor, int offset) {
        // The text columns are checked with isNull, so a SQL NULL becomes a Java null and not an
        // empty string.
        ClothingColor entity = new ClothingColor( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // colorCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ClothingColor entity, int offset) {
        // Fills an existing instance in place, with the same column mapping as the
        // constructor-based readEntity.
        entity.setId(cursor.getLong(offset + 0));
        entity.setColorCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ClothingColor entity, long rowId) {
        // The row id returned by SQLite after an insert becomes the entity's id, replacing
        // whatever value it held.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ClothingColor entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ClothingColor entity) {
        // Every call throws, whatever the entity; the primitive id can never be null.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update stored rows for these entities.
        return true;
    }
    
}
