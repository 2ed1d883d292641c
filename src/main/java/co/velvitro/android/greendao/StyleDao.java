/*
 * Maps Style to the STYLE table, which has an INTEGER primary key "_id" and a TEXT column
 * DATA_SET_STRING. The Properties ordinals 0 and 1 match the cursor offsets read in readEntity,
 * and the statement bind indexes 1 and 2 are SQLite's 1-based parameters for the same two columns.
 * Inserts write the new rowid back into the entity through updateKeyAfterInsert.
 */
package co.velvitro.android.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class StyleDao extends AbstractDao<Style, Long> {

    public static final String TABLENAME = "STYLE";

    /**
     * Properties of entity Style.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property DataSetString = new Property(1, String.class, "dataSetString", false, "DATA_SET_STRING");
    }


    public StyleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true lets this run on a database that already has the table without throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STYLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"DATA_SET_STRING\" TEXT);"); // 1: dataSetString
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Style entity) {
        // The statement is reused, so clearing first matters: if dataSetString is null, parameter
        // 2 is left unbound and SQLite stores NULL instead of the previous entity's string.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String dataSetString = entity.getDataSetString();
        if (dataSetString != null) {
            stmt.bindString(2, dataSetString);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Style entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String dataSetString = entity.getDataSetString();
        if (dataSetString != null) {
            stmt.bindString(2, dataSetString);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Style readEntity(Cursor cursor, int offset) {
        Style entity = new Style( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // dataSetString
        );
        return entity;
    }

    /**
     * Style has no setter for dataSetString, so the row is read into a new Style and its fields
     * are copied over. This also clears the cached dataSet, so getDataSet parses the new string.
     */
    @Override
    public void readEntity(Cursor cursor, Style entity, int offset) {
        EntityFields.copy(Style.class, readEntity(cursor, offset), entity);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Style entity, long rowId) {
        // Writes the SQLite rowid back into the entity, so after an insert getId returns the
        // stored key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Style entity) {
        if(entity != null) {
            // The primitive id is boxed; null comes back only when the entity itself is null.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Style entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows by key.
        return true;
    }

}
