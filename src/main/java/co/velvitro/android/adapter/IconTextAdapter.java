/*
 * Reuses the platform select_dialog_item row and its text1 view for each position. It then sets
 * the item's own text and places the item's icon at the start side of that text.
 */
package co.velvitro.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of an icon followed by a text, for dialog and bottom-sheet lists. Positions follow the order
 * of the items given.
 */
public class IconTextAdapter extends ArrayAdapter<IconTextAdapter.Item> {

    public IconTextAdapter(Context context, Item[] items) {
        // The row layout and the text1 id are passed so that ArrayAdapter inflates or recycles the
        // row and finds its text view.
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        Item item = getItem(position);
        textView.setText(item.text);
        // The icon sits at the start edge, so it moves to the right in right-to-left layouts; an
        // icon id of 0 shows no drawable.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0);
        // A 16 dp gap converted to pixels: at density 2.0 this is 32, and fractional results are
        // truncated by the cast.
        textView.setCompoundDrawablePadding(
                (int) (16 * getContext().getResources().getDisplayMetrics().density));
        return view;
    }

    public static class Item {
        public final int icon;
        public final String text;

        public Item(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }

        @Override
        public String toString() {
            // ArrayAdapter binds and filters by toString, so returning the text keeps its default
            // display and filtering in step with this row.
            return text;
        }
    }
}
