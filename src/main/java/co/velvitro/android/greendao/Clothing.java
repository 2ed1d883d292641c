/*
 * Plain data for one clothing product: a product key, an icon image, and a name and size hint,
 * each with a default plus one field per language suffix. AssetsPopulator fills it with Gson,
 * matching these snake_case field names to the JSON keys. It then sets id from the object's key
 * and stores the list through ClothingDao.
 */
package co.velvitro.android.greendao;

public class Clothing {

    /**
     * Set from the JSON object's key after Gson parsing, overriding any id in the body.
     */
    public Long id;
    public String product_key;
    public String icon_image;
    public String name;
    public String name_en;
    public String name_de;
    public String name_fr;
    public String name_th;
    public String name_ko;
    public String name_ja;
    public String name_zh_hant;
    public String name_zh_hans;
    public String size_hint;
    public String size_hint_en;
    public String size_hint_de;
    public String size_hint_fr;
    public String size_hint_th;
    public String size_hint_ko;
    public String size_hint_ja;
    public String size_hint_zh_hant;
    public String size_hint_zh_hans;

    /**
     * Argument order follows the field order exactly, and all twenty-one values are assigned
     * unchanged.
     */
    public Clothing(Long id, String product_key, String icon_image, String name, String name_en, String name_de, String name_fr, String name_th, String name_ko, String name_ja, String name_zh_hant, String name_zh_hans, String size_hint, String size_hint_en, String size_hint_de, String size_hint_fr, String size_hint_th, String size_hint_ko, String size_hint_ja, String size_hint_zh_hant, String size_hint_zh_hans) {
        this.id = id;
        this.product_key = product_key;
        this.icon_image = icon_image;
        this.name = name;
        this.name_en = name_en;
        this.name_de = name_de;
        this.name_fr = name_fr;
        this.name_th = name_th;
        this.name_ko = name_ko;
        this.name_ja = name_ja;
        this.name_zh_hant = name_zh_hant;
        this.name_zh_hans = name_zh_hans;
        this.size_hint = size_hint;
        this.size_hint_en = size_hint_en;
        this.size_hint_de = size_hint_de;
        this.size_hint_fr = size_hint_fr;
        this.size_hint_th = size_hint_th;
        this.size_hint_ko = size_hint_ko;
        this.size_hint_ja = size_hint_ja;
        this.size_hint_zh_hant = size_hint_zh_hant;
        this.size_hint_zh_hans = size_hint_zh_hans;
    }

    /**
     * Gson uses this no-argument constructor before filling fields.
     */
    public Clothing() {}

    /**
     * Unboxes, then narrows to int, keeping the low 32 bits, e.g. 5 gives 5; a null id throws
     * NullPointerException.
     */
    public int getIntId() {
        return (int)(long)id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProduct_key() {
        return product_key;
    }

    public String getIcon_image() {
        return icon_image;
    }

    public String getName() {
        return name;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_de() {
        return name_de;
    }

    public String getName_fr() {
        return name_fr;
    }

    public String getName_th() {
        return name_th;
    }

    public String getName_ko() {
        return name_ko;
    }

    public String getName_ja() {
        return name_ja;
    }

    public String getName_zh_hant() {
        return name_zh_hant;
    }

    public String getName_zh_hans() {
        return name_zh_hans;
    }

    public String getSize_hint() {
        return size_hint;
    }

    public String getSize_hint_en() {
        return size_hint_en;
    }

    public String getSize_hint_de() {
        return size_hint_de;
    }

    public String getSize_hint_fr() {
        return size_hint_fr;
    }

    public String getSize_hint_th() {
        return size_hint_th;
    }

    public String getSize_hint_ko() {
        return size_hint_ko;
    }

    public String getSize_hint_ja() {
        return size_hint_ja;
    }

    public String getSize_hint_zh_hant() {
        return size_hint_zh_hant;
    }

    public String getSize_hint_zh_hans() {
        return size_hint_zh_hans;
    }
}
