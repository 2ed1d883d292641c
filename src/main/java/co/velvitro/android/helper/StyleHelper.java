package co.velvitro.android.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import co.velvitro.android.Velvitro;
import co.velvitro.android.data.model.GetStylesResult;
import co.velvitro.android.greendao.Style;
import co.velvitro.android.model.TeeDataSet;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Style templates from the asset database, and the order the style picker shows them in.
 */
public class StyleHelper {

    private static final String PREF_STYLES_ORDER = "styles_order";

    /**
     * Stores the style ids as a comma separated list, e.g. "3,1,2". A null list removes the stored
     * order, so every style is shown.
     */
    public static void saveOrders(Context context, ArrayList<Integer> orders) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (orders == null) {
            editor.remove(PREF_STYLES_ORDER);
        } else {
            editor.putString(PREF_STYLES_ORDER, TextUtils.join(",", orders));
        }
        editor.apply();
    }

    /**
     * @return the stored style ids in order, or null when no order was saved
     */
    public static ArrayList<Long> getOrders(Context context) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_STYLES_ORDER, null);
        if (stored == null) {
            return null;
        }
        ArrayList<Long> orders = new ArrayList<>();
        for (String id : stored.split(",")) {
            if (!id.trim().isEmpty()) {
                orders.add(Long.parseLong(id.trim()));
            }
        }
        return orders;
    }

    /**
     * Styles for the style picker, in the saved order. Styles that are not in the order (such as
     * the text-only style) are left out, as are ids without a row. Without a saved order, all
     * styles are returned by id.
     */
    public static Collection<Style> getStylesWithOrder(Context context) {
        List<Style> styles = Velvitro.get(context).getNewDaoSession().getStyleDao().loadAll();
        ArrayList<Long> orders = getOrders(context);
        if (orders == null) {
            return styles;
        }

        HashMap<Long, Style> stylesById = new HashMap<>();
        for (Style style : styles) {
            stylesById.put(style.getId(), style);
        }
        ArrayList<Style> orderedStyles = new ArrayList<>();
        for (Long id : orders) {
            Style style = stylesById.get(id);
            if (style != null) {
                orderedStyles.add(style);
            }
        }
        return orderedStyles;
    }

    /**
     * @return the dataset of the style with this id, or null when there is no such style
     */
    public static TeeDataSet getTeeDatasetWithRecordId(Context context, int recordId) {
        Style style = Velvitro.get(context).getNewDaoSession().getStyleDao().load((long) recordId);
        return style == null ? null : style.getDataSet();
    }

    /**
     * The dataset for a design made of text only: the first style whose image is hidden and that
     * has at least one text box. The asset database is searched first, then the bundled default
     * styles. Callers clone the result before editing it.
     */
    public static TeeDataSet getTextOnlyDefaultStyle(Context context) {
        TeeDataSet dataSet = findTextOnly(Velvitro.get(context).getNewDaoSession().getStyleDao().loadAll());
        if (dataSet == null) {
            GetStylesResult defaultStyles = new Gson().fromJson(
                    DefaultAssetsHelper.getDefaultStyleAsset(context), GetStylesResult.class);
            dataSet = findTextOnly(defaultStyles.getStyles());
        }
        return dataSet;
    }

    private static TeeDataSet findTextOnly(List<Style> styles) {
        if (styles == null) {
            return null;
        }
        for (Style style : styles) {
            TeeDataSet dataSet = style.getDataSet();
            if (dataSet.imageHidden && !dataSet.texts.isEmpty()) {
                return dataSet;
            }
        }
        return null;
    }
}
