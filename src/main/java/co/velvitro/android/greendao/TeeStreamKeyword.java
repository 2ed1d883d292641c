/*
 * A Gson-mapped keyword carrying a base name, localized names for eight languages and a score kept
 * as a string. Gson fills the fields by their names, and the all-args constructor builds an
 * instance with an id.
 */
package co.velvitro.android.greendao;

import com.google.gson.annotations.Expose;

public class TeeStreamKeyword {
    /**
     * Expose takes effect only with a Gson built by excludeFieldsWithoutExposeAnnotation; a plain
     * new Gson() ignores it and maps id like any other field.
     */
    @Expose(deserialize = false, serialize = false)
    public Long id;

    private String name_fr;
    private String name_en;
    private String name_th;
    private String name_de;
    private String name_ko;
    private String name_zh_hant;
    private String name_zh_hans;
    private String name_ja;
    private String name;
    /**
     * Kept as a String, so callers must parse it before any numeric comparison.
     */
    private String score;

    public String getScore() {
        return score;
    }

    public String getName_ja() {
        return name_ja;
    }

    public String getName_zh_hans() {
        return name_zh_hans;
    }

    public String getName_zh_hant() {
        return name_zh_hant;
    }

    public String getName_ko() {
        return name_ko;
    }

    public String getName_de() {
        return name_de;
    }

    public String getName_th() {
        return name_th;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_fr() {
        return name_fr;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The parameter order differs from the field order: name comes first, before name_fr, and
     * score comes last; callers must pass arguments in this order.
     */
    public TeeStreamKeyword(Long id, String name, String name_fr, String name_en, String name_th, String name_de,
                            String name_ko, String name_zh_hant, String name_zh_hans, String name_ja,
                            String score) {
        this.id = id;

        this.name = name;
        this.name_fr = name_fr;
        this.name_en = name_en;
        this.name_th = name_th;
        this.name_de = name_de;
        this.name_ko = name_ko;
        this.name_zh_hant = name_zh_hant;
        this.name_zh_hans = name_zh_hans;
        this.name_ja = name_ja;

        this.score = score;
    }

    public TeeStreamKeyword() {
    }
}
