/*
 * Builds a row of round color buttons for one clothing item and tracks which color is chosen.
 * Callers pass the cloth and color lists to setAssets, set the clothing and color ids, and then
 * call setupButtons. setupButtons keeps only cloths of the chosen clothing and makes one button
 * for each color that such a cloth has. A click moves the selection, stores the color id read back
 * from the button tag and is passed on to the listener; getSelectedCloth maps the current color id
 * back to a cloth.
 */
package co.velvitro.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import co.velvitro.android.R;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.ClothingColor;
import co.velvitro.shared.view.CircularView;

import java.util.ArrayList;
import java.util.List;

public class ClothColorSelectView extends LinearLayout implements View.OnClickListener {

    private List<Cloth> cloths = new ArrayList<>();
    private List<Cloth> filteredCloths = new ArrayList<>();
    private List<ClothingColor> availableColors = new ArrayList<>();
    private ArrayList<View> colorButtons = new ArrayList<>();

    /**
     * 0 means no color chosen yet; setupButtons then selects the first button it made.
     */
    private int currentColorId = 0;
    private long selectedClothingId = 1;
    private OnClickListener listener;

    public ClothColorSelectView(Context context) {
        super(context);
    }

    public ClothColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lists are kept as given, so later changes by the caller show up at the next
     * setupButtons.
     */
    public void setAssets(List<Cloth> cloths, List<ClothingColor> availableColors){
        this.cloths = cloths;
        this.availableColors = availableColors;
    }

    public void setClothingId(long clothingId) {
        selectedClothingId = clothingId;
    }

    public void setColorId(int colorId){ currentColorId = colorId; }

    public void setListener(OnClickListener listener){
        this.listener = listener;
    }

    private void filterCloths(){
        filteredCloths.clear();
        for(Cloth cloth : cloths){
            if(cloth.clothingId == selectedClothingId){
                filteredCloths.add(cloth);
            }
        }
    }

    private Cloth getFilteredClothWithColor(int colorId){
        for(Cloth cloth : filteredCloths){
            if(cloth.colorId == colorId){
                return cloth;
            }
        }
        return null;
    }

    /**
     * Returns null before setupButtons has filtered, or when the current color id has no cloth of
     * the selected clothing.
     */
    public Cloth getSelectedCloth(){
        return getFilteredClothWithColor(currentColorId);
    }


    public void setupButtons(){
        // With either list empty it returns before clearing, so buttons from an earlier call stay
        // shown.
        if(availableColors.isEmpty() || cloths.isEmpty()){
            return;
        }
        filteredCloths.clear();
        colorButtons.clear();
        this.removeAllViews();
        filterCloths();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for(ClothingColor color : availableColors) {
            // Colors with no cloth of the selected clothing get no button. For example, colors
            // with ids 3 and 5 and only a cloth of color 5 give a single button, which a current
            // id of 0 then selects.
            if(getFilteredClothWithColor((int)color.id) == null){
                continue;
            }
            CircularView button = (CircularView)inflater.inflate(R.layout.co_velvitro_list_item_color_button, this, false);
            button.setColor(Color.parseColor(color.colorCode));
            // The id is stored as the tag and parsed back from its text in setupButtons and
            // onClick.
            button.setTag(color.id);
            button.setOnClickListener(this);
            addView(button);
            if(currentColorId == color.id){
                button.setSelected(true);
            }
            colorButtons.add(button);
        }
        if(currentColorId ==  0 && colorButtons.size() > 0){
            View button = colorButtons.get(0);
            currentColorId = Integer.parseInt(button.getTag().toString());
            button.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from other view types are ignored and not passed to the listener.
        if(v instanceof CircularView){
            for(View button :colorButtons){
                button.setSelected(v == button);
            }
            currentColorId = Integer.parseInt(v.getTag().toString());
            if(listener != null){
                listener.onClick(v);
            }
        }
    }
}
