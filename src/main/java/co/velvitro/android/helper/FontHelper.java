/*
 * Registry of bundled fonts keyed by name. The static block calls add for each entry, which stores
 * the asset file name and, for entries flagged active, also appends the name to an ordered list.
 * getFont turns a registered name into a Typeface loaded from the Fonts folder of the app assets.
 * getActiveDesignFonts exposes the flagged names in the order they were registered.
 */
package co.velvitro.android.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FontHelper {
    /**
     * Maps a font name to its file name, relative to the Fonts asset folder.
     */
    private final static Map<String, String> fontMap = new HashMap<>();
    /**
     * Names flagged active, in the order add was called; getActiveDesignFonts iterates them in
     * this order.
     */
    private final static ArrayList<String> activeDesignFonts = new ArrayList<>();

    static {
        // Entries registered with false can still be loaded by getFont but are left out of the
        // active list.
        add("Roboto-Regular", "Roboto/Roboto-Regular.ttf", false);
        add("Roboto-Medium", "Roboto/Roboto-Medium.ttf", false);
        add("BebasNeue", "BebasNeue.otf", false);
        add("FORQUE", "Forque.ttf", false);
        add("RegencieLight", "RegencieLight.ttf", false);
        add("Fixton-Gothic", "fixton_gothic.ttf", false);
        add("BItCHMUSTDiE", "BItCHMUSTDiE.ttf", false);
        add("SeasideResortNF", "SeasideResortNF.ttf", false);
        add("Fabada", "BebasNeue.otf", false);
        add("Pacifico-Regular", "Pacifico.ttf", false);
        add("FetteUNZFraktur", "FetteUNZFraktur.ttf", false);
        add("TeamSpirit", "TEAMSPIR.TTF", false);
        add("Janis", "JANIS.TTF", false);
        add("Mabella", "mabella.TTF", false);
        add("Freshman", "Freshman.ttf", false);
        add("Gizmo-Shade", "GIZMOS__.ttf", false);
        add("WaukeganLDOBlack", "Waukegan LDO Black.ttf", false);
        add("FinalFrontierOldStyle", "FINALOLD.TTF", false);

        // Active Fonts
        add("BebasNeueBold", "BebasNeueBold.otf", true);
        add("SixCaps", "SixCaps.ttf", true);
        add("Geo-Regular", "Geo-Regular.ttf", true);
        add("Megrim", "Megrim.ttf", true);
        add("Righteous-Regular", "Righteous-Regular.ttf", true);
        add("Monoton-Regular", "Monoton-Regular.ttf", true);
        add("Zeyada", "Zeyada.ttf", true);
        add("Snickles", "Snickles.ttf", true);
        add("Knewave-Regular", "Knewave-Regular.ttf", true);
        add("PermanentMarker", "PermanentMarker.ttf", true);
        add("Lobster-Regular", "Lobster-Regular.ttf", true);
        add("OleoScriptSwashCaps-Bold", "OleoScriptSwashCaps-Bold.ttf", true);
        add("LeckerliOne-Regular", "LeckerliOne-Regular.ttf", true);
        add("Molle-Regular", "Molle-Regular.ttf", true);
        add("GreatVibes-Regular", "GreatVibes-Regular.ttf", true);
        add("Yesteryear-Regular", "Yesteryear-Regular.ttf", true);
        add("MrsSheppards-Regular", "MrsSheppards-Regular.ttf", true);
        add("PlayfairDisplaySC-BlackItalic", "PlayfairDisplaySC-BlackItalic.ttf", true);
        add("LibreBaskerville-Bold", "LibreBaskerville-Bold.ttf", true);
        add("AbrilFatface-Regular", "AbrilFatface-Regular.ttf", true);
        add("ArchivoNarrow-Italic", "ArchivoNarrow-Italic.ttf", true);
        add("JosefinSans-Bold", "JosefinSans-Bold.ttf", true);
        add("Raleway-Heavy", "Raleway-Heavy.ttf", true);
        add("Oswald-Bold", "Oswald-Bold.ttf", true);
        add("UnifrakturMaguntia", "UnifrakturMaguntia.ttf", true);
    }

    /**
     * Registering a name twice overwrites its file in the map, and if it is flagged active it is
     * appended to the active list again.
     */
    private static void add(String postScriptName, String fileName, boolean activeFont) {
        fontMap.put(postScriptName, fileName);
        if (activeFont) activeDesignFonts.add(postScriptName);
    }

    public static boolean hasFont(String postScriptName) {
        return fontMap.containsKey(postScriptName);
    }

    /**
     * @param postScriptName name under which the font is registered
     * @return null if the PostScriptName is not recognized.
     */
    public static Typeface getFont(Context context, String postScriptName) {
        // An unregistered name returns null before any asset is opened.
        if (!FontHelper.hasFont(postScriptName)) {
            return null;
        }
        // Each call builds a new Typeface from the asset, since nothing here caches it; for
        // example, Oswald-Bold loads Fonts/Oswald-Bold.ttf.
        return Typeface.createFromAsset(context.getAssets(), String.format("Fonts/%s", fontMap.get(postScriptName)));
    }

    /**
     * Returns the list itself rather than a copy, typed as Iterable.
     */
    public static Iterable<String> getActiveDesignFonts() {
        return activeDesignFonts;
    }
}
