/*
 * Dialog that lists clothing types having at least one cloth with design enabled, read from the
 * local greenDAO session. Each row shows a translated name and an icon, and a tap passes the
 * chosen Clothing to the listener.
 */
package co.velvitro.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.ClothDao;
import co.velvitro.android.greendao.Clothing;
import co.velvitro.android.greendao.ClothingDao;
import co.velvitro.android.helper.AssetHelper;
import co.velvitro.android.helper.TranslationHelper;

import java.util.ArrayList;

import org.greenrobot.greendao.query.QueryBuilder;

public class SelectClothingFragment extends DialogFragment {

    public interface SelectClothingListener {
        void onClothingSelected(Clothing clothing);
    }

    private SelectClothingListener listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.select_tee_product_fragment, null);

        // Setup product list
        ListView list = (ListView) rootView.findViewById(R.id.product_list);
        setupClothingList(list);

        return rootView;
    }

    private void setupClothingList(ListView list) {
        ClothingDao dao = Velvitro.get(getContext()).getNewDaoSession().getClothingDao();

        QueryBuilder<Clothing> builder = dao.queryBuilder();
        // Joins Clothing.Id to Cloth.ClothingId and keeps only rows where the cloth's EnableDesign
        // is true.
        builder.join(ClothingDao.Properties.Id, Cloth.class, ClothDao.Properties.ClothingId)
                .where(ClothDao.Properties.EnableDesign.eq(true));
        // Without distinct, a clothing with several enabled cloths would be listed once per match;
        // with it, two matching cloths still give one row.
        builder.distinct();

        // The same list backs both the adapter and the click handler, so the clicked position i
        // indexes the tapped row.
        final ArrayList<Clothing> available_clothings = new ArrayList<>(builder.list());

        list.setAdapter(new ProductAdapter(getActivity(), available_clothings));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With no listener set, taps are ignored, so setListener has to be called before
                // the user picks.
                if (listener != null)
                    listener.onClothingSelected(available_clothings.get(i));
            }
        });

    }

    public void setListener(SelectClothingListener listener) {
        this.listener = listener;
    }

    /**
     * Rows use clothing_list_item; getView replaces the adapter's default toString text with a
     * translated name and loads an icon.
     */
    public static class ProductAdapter extends ArrayAdapter<Clothing> {
        private final Context context;
        private final ArrayList<Clothing> clothings;


        public ProductAdapter(Context context, ArrayList<Clothing> clothings) {
            super(context, R.layout.clothing_list_item, R.id.product_type_name, clothings);
            this.context = context;
            this.clothings = clothings;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass recycles convertView and fills product_type_name from toString; the
            // lines below overwrite that text.
            View rowView = super.getView(position, convertView, parent);

            Clothing clothing = clothings.get(position);

            TextView name = (TextView) rowView.findViewById(R.id.product_type_name);
            ImageView icon = (ImageView) rowView.findViewById(R.id.product_type_icon);

            name.setText(TranslationHelper.getClothingName(clothing));
            // Loads the icon named by the clothing's icon_image field into the row's image view.
            AssetHelper.loadImageBitmap(context, icon, clothing.icon_image);

            return rowView;
        }


    }


}
