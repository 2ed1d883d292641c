package co.velvitro.android.greendao;

/**
 * Entity mapped to table "CLOTHING_COLOR". colorCode holds "#rrggbb", as AssetsPopulator writes
 * it, so it can go straight to Color.parseColor.
 */
public class ClothingColor {

    public long id;
    public String colorCode;
    public String name;

    public ClothingColor() {
    }

    public ClothingColor(long id, String colorCode, String name) {
        this.id = id;
        this.colorCode = colorCode;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
