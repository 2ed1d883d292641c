/*
 * Maps Cloth objects to rows of the CLOTHES table for greenDAO. Properties lists the columns in
 * the order createTable declares them, and that order fixes the statement binding indices (ordinal
 * plus one) and the cursor offsets in both readEntity methods. A column change must therefore
 * update all of them together. The float canvas is stored as a BLOB through FloatListConverter,
 * and the row's _id is also the entity key.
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
 * DAO for table "CLOTHES".
*/
public class ClothDao extends AbstractDao<Cloth, Long> {

    public static final String TABLENAME = "CLOTHES";

    /**
     * Properties of entity Cloth.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must match the column positions in createTable and the offsets read in
         * readEntity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property ModelImage = new Property(1, String.class, "modelImage", false, "MODEL_IMAGE");
        public final static Property ModelFilterImage = new Property(2, String.class, "modelFilterImage", false, "MODEL_FILTER_IMAGE");
        public final static Property ModelCanvas = new Property(3, byte[].class, "modelCanvas", false, "MODEL_CANVAS");
        public final static Property EnableDesign = new Property(4, boolean.class, "enableDesign", false, "ENABLE_DESIGN");
        public final static Property ColorId = new Property(5, int.class, "colorId", false, "COLOR_ID");
        public final static Property ClothingId = new Property(6, int.class, "clothingId", false, "CLOTHING_ID");
    }

    /**
     * One converter instance serves every bind and every read on this DAO.
     */
    private final FloatListConverter modelCanvasConverter = new FloatListConverter();

    public ClothDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does not
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CLOTHES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"MODEL_IMAGE\" TEXT," + // 1: modelImage
                "\"MODEL_FILTER_IMAGE\" TEXT," + // 2: modelFilterImage
                "\"MODEL_CANVAS\" BLOB," + // 3: modelCanvas
                "\"ENABLE_DESIGN\" INTEGER NOT NULL ," + // 4: enableDesign
                "\"COLOR_ID\" INTEGER NOT NULL ," + // 5: colorId
                "\"CLOTHING_ID\" INTEGER NOT NULL );"); // 6: clothingId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Cloth entity) {
        // Every parameter is reset first, so a null string or canvas skipped below is written as
        // SQL NULL and no value from the previous row is left behind.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String modelImage = entity.getModelImage();
        if (modelImage != null) {
            stmt.bindString(2, modelImage);
        }
 
        String modelFilterImage = entity.getModelFilterImage();
        if (modelFilterImage != null) {
            stmt.bindString(3, modelFilterImage);
        }
 
        float[] modelCanvas = entity.getModelCanvas();
        if (modelCanvas != null) {
            stmt.bindBlob(4, modelCanvasConverter.convertToDatabaseValue(modelCanvas));
        }
        stmt.bindLong(5, entity.getEnableDesign() ? 1L: 0L);
        stmt.bindLong(6, entity.getColorId());
        stmt.bindLong(7, entity.getClothingId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Cloth entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String modelImage = entity.getModelImage();
        if (modelImage != null) {
            stmt.bindString(2, modelImage);
        }
 
        String modelFilterImage = entity.getModelFilterImage();
        if (modelFilterImage != null) {
            stmt.bindString(3, modelFilterImage);
        }
 
        float[] modelCanvas = entity.getModelCanvas();
        if (modelCanvas != null) {
            stmt.bindBlob(4, modelCanvasConverter.convertToDatabaseValue(modelCanvas));
        }
        stmt.bindLong(5, entity.getEnableDesign() ? 1L: 0L);
        stmt.bindLong(6, entity.getColorId());
        stmt.bindLong(7, entity.getClothingId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Cloth readEntity(Cursor cursor, int offset) {
        Cloth entity = new Cloth( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // modelImage
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // modelFilterImage
            cursor.isNull(offset + 3) ? null : modelCanvasConverter.convertToEntityProperty(cursor.getBlob(offset + 3)), // modelCanvas
            cursor.getShort(offset + 4) != 0, // enableDesign
            cursor.getInt(offset + 5), // colorId
            cursor.getInt(offset + 6) // clothingId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Cloth entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.modelImage = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.modelFilterImage = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.modelCanvas = cursor.isNull(offset + 3) ? null : modelCanvasConverter.convertToEntityProperty(cursor.getBlob(offset + 3));
        entity.enableDesign = cursor.getShort(offset + 4) != 0;
        entity.colorId = cursor.getInt(offset + 5);
        entity.clothingId = cursor.getInt(offset + 6);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Cloth entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Cloth entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Cloth entity) {
        // The id is a primitive, so every cloth has a key and save updates its row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
