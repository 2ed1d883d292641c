/*
 * Holds one cloth model: its color and clothing ids, model and filter image names, a design flag
 * and a canvas of four floats read as x, y, width and height. ClothDao stores it, and as a
 * Parcelable it moves between Android components. Two lookups pick the cloth for a color and
 * clothing pair, one through a database query and one over an in-memory list. getClothColors reads
 * the distinct color ids straight from the table with raw SQL.
 */
package co.velvitro.android.greendao;

import android.database.Cursor;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Entity mapped to table "CLOTHES".
 */
public class Cloth implements Parcelable {

    public long id;
    public String modelImage;
    public String modelFilterImage;
    //x,y,width,height
    public float[] modelCanvas;
    public boolean enableDesign;
    public int colorId;
    public int clothingId;

    public Cloth() {
    }

    /**
     * Turns x, y, width, height into left, top, right, bottom, e.g. {10, 20, 30, 40} gives
     * RectF(10, 20, 40, 60); an array shorter than four yields an all-zero rectangle.
     */
    public RectF getModelCanvasRect() {
        float left, top, width, height;
        try {
            left = modelCanvas[0];
            top = modelCanvas[1];
            width = modelCanvas[2];
            height = modelCanvas[3];
        } catch (IndexOutOfBoundsException e) {
            left = top = width = height = 0;
        }
        return new RectF(left, top,
                (left + width),
                (top + height));
    }

    /**
     * org.json's getDouble accepts the quoted entries as numbers, so the array parses; the catch
     * writes the same four values if it does not.
     */
    private void parseModelCanvas() {
        try {
            this.modelCanvas = new float[4];
            JSONArray canvas = new JSONArray("[\"90.5\", \"169.5\", 145, 205]");
            for (int i = 0; i < canvas.length(); i++) {
                this.modelCanvas[i] = (float)canvas.getDouble(i);
            }
        } catch (JSONException e) {
            Log.e("Cloth", "json exception", e);
            this.modelCanvas[0] = 90.5f;
            this.modelCanvas[1] = 169.5f;
            this.modelCanvas[2] = 145f;
            this.modelCanvas[3] = 205f;
        }
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    private Cloth(Parcel in) {
        id = in.readLong();
        modelImage = in.readString();
        // createFloatArray returns null when writeFloatArray was given null, and that null
        // triggers the default canvas below.
        modelCanvas = in.createFloatArray();
        modelFilterImage = in.readString();
        colorId = in.readInt();
        clothingId = in.readInt();
        enableDesign = in.readByte() == 1;
        // The default canvas only stands in for a cloth that had none.
        if (modelCanvas == null) {
            parseModelCanvas();
        }
    }

    public static final Creator<Cloth> CREATOR = new Creator<Cloth>() {
        public Cloth createFromParcel(Parcel parcel) {
            return new Cloth(parcel);
        }

        public Cloth[] newArray(int i) {
            return new Cloth[i];
        }
    };

    public Cloth(long id, String modelImage, String modelFilterImage, float[] modelCanvas, boolean enableDesign, int colorId, int clothingId) {
        this.id = id;
        this.modelImage = modelImage;
        this.modelFilterImage = modelFilterImage;
        this.modelCanvas = modelCanvas;
        this.enableDesign = enableDesign;
        this.colorId = colorId;
        this.clothingId = clothingId;
    }

    public int getClothingId() {
        return this.clothingId;
    }

    public int getColorId() {
        return this.colorId;
    }

    public String getModelFilterImage() {
        return modelFilterImage;
    }

    public String getModelImage() {
        return modelImage;
    }

    public float[] getModelCanvas() {
        return modelCanvas;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean getEnableDesign() {
        return enableDesign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here fixes the read order in the parcel constructor; enableDesign travels as
        // one byte, 1 or 0.
        parcel.writeLong(id);
        parcel.writeString(modelImage);
        parcel.writeFloatArray(modelCanvas);
        parcel.writeString(modelFilterImage);
        parcel.writeInt(colorId);
        parcel.writeInt(clothingId);
        parcel.writeByte((byte) (enableDesign ? 1 : 0));
    }

    /**
     * limit(1) caps the result at one row, so unique returns that row or null when nothing matches
     * both ids.
     */
    public static Cloth getMatchedCloth(ClothDao clothDao, int colorId, int clothingId) {
        QueryBuilder<Cloth> queryBuilder = clothDao.queryBuilder();
        queryBuilder.where(ClothDao.Properties.ColorId.eq(colorId),
                ClothDao.Properties.ClothingId.eq(clothingId));
        queryBuilder.limit(1);
        return queryBuilder.unique();
    }

    /**
     * Choose a cloth to use
     * @return the cloth matching both ids, else the first one matching the color, else null
     */
    public static Cloth getMatchedCloth(Iterable<Cloth> clothes, int colorId, int clothingId) {
        // Example: for colorId 3 and clothingId 7 over clothes (3,5) then (3,7), the loop keeps
        // (3,5), replaces it with (3,7) and stops; without (3,7) the result stays (3,5).
        Cloth chosenCloth = null;
        for (Cloth cloth : clothes) {
            if (cloth.getColorId() == colorId && cloth.getClothingId() == clothingId) {
                chosenCloth = cloth;
                break;
            }
            // If the color of one of these was correct at least then get that one
            else if (cloth.getColorId() == colorId && chosenCloth == null) {
                chosenCloth = cloth;
            }
        }
        return chosenCloth;
    }

    /**
     * Color ids come back as strings, an empty table gives an empty set, and the cursor is closed
     * in finally even if reading fails.
     */
    public static Set<String> getClothColors(DaoSession daoSession) {
        StringBuilder select = new StringBuilder();
        select.append("SELECT DISTINCT ");
        select.append(ClothDao.Properties.ColorId.columnName);
        select.append(" FROM ");
        select.append(ClothDao.TABLENAME);

        Set<String> clothSet = new HashSet<String>();
        Cursor cursor = daoSession.getDatabase().rawQuery(select.toString(), null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String color = cursor.getString(0);
                    clothSet.add(color);
                } while(cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return clothSet;
    }

}
