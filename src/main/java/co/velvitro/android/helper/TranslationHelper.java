/*
 * Picks the localized text of a clothing name, a clothing size hint or a tee stream keyword name
 * from the default locale. Each method maps the languages en, de, fr, th, ko, ja and zh to a field
 * for that language, and zh is split further by country. Any other language returns the base field
 * directly. For a listed language whose field is the empty string, the method falls back to the
 * base field.
 */
package co.velvitro.android.helper;

import co.velvitro.android.greendao.Clothing;
import co.velvitro.android.greendao.TeeStreamKeyword;

import java.util.Locale;

public class TranslationHelper {

    public static String getClothingName(Clothing clothing) {
        String name;
        // The default locale is read on every call, so a locale change takes effect on the next
        // lookup.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        switch (language) {
            case "en":
                name = clothing.name_en;
                break;
            case "de":
                name = clothing.name_de;
                break;
            case "fr":
                name = clothing.name_fr;
                break;
            case "th":
                name = clothing.name_th;
                break;
            case "ko":
                name = clothing.name_ko;
                break;
            case "ja":
                name = clothing.name_ja;
                break;
            case "zh":
                // Only the country CN gets simplified Chinese, with or without a script tag (as in
                // "zh_CN_#Hans"). zh_TW, zh_HK and bare "zh" get traditional.
                switch (locale.getCountry()) {
                    case "CN":
                        name = clothing.name_zh_hans;
                        break;
                    default:
                        name = clothing.name_zh_hant;
                        break;
                }
                break;
            default:
                // Languages outside the list return the base name without the empty check, so "es"
                // gets clothing.name.
                return clothing.name;
        }
        // The chosen field must not be null, because equals is called on it; an empty value falls
        // back, so a name_de of "" under German returns clothing.name.
        if (name.equals("")) {
            name = clothing.name;
        }
        return name;
    }

    /**
     * Applies the same language rules and empty-string fallback as getClothingName, using the
     * size-hint fields.
     */
    public static String getClothingSizeHint(Clothing clothing) {
        String name;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        switch (language) {
            case "en":
                name = clothing.size_hint_en;
                break;
            case "de":
                name = clothing.size_hint_de;
                break;
            case "fr":
                name = clothing.size_hint_fr;
                break;
            case "th":
                name = clothing.size_hint_th;
                break;
            case "ko":
                name = clothing.size_hint_ko;
                break;
            case "ja":
                name = clothing.size_hint_ja;
                break;
            case "zh":
                // CN gets the simplified text and every other country gets the traditional text,
                // as for clothing names.
                switch (locale.getCountry()) {
                    case "CN":
                        name = clothing.size_hint_zh_hans;
                        break;
                    default:
                        name = clothing.size_hint_zh_hant;
                        break;
                }
                break;
            default:
                return clothing.size_hint;
        }
        if (name.equals("")) {
            name = clothing.size_hint;
        }
        return name;
    }


    /**
     * Applies the same rules through the keyword's getters, falling back to getName().
     */
    public static String getTeeStreamName(TeeStreamKeyword k) {
        String name;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        switch (language) {
            case "en":
                name = k.getName_en();
                break;
            case "de":
                name = k.getName_de();
                break;
            case "fr":
                name = k.getName_fr();
                break;
            case "th":
                name = k.getName_th();
                break;
            case "ko":
                name = k.getName_ko();
                break;
            case "ja":
                name = k.getName_ja();
                break;
            case "zh":
                switch (locale.getCountry()) {
                    case "CN":
                        name = k.getName_zh_hans();
                        break;
                    default:
                        name = k.getName_zh_hant();
                        break;
                }
                break;
            default:
                return k.getName();
        }
        // As above, an empty value for a listed language returns the base name, and a null value
        // would throw here.
        if (name.equals("")) {
            name = k.getName();
        }
        return name;
    }

}
