/*
 * Shows one garment from a list as a TeeThumbnailView page, with a canvas image drawn on it.
 * newInstance stores the garment list, the chosen index and the image URL in the argument bundle.
 * onCreateView reads them back to set up the view. The click listener is set on the instance
 * directly, not through the bundle.
 */
package co.velvitro.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import co.velvitro.android.R;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.listener.OnDoubleClickListener;
import co.velvitro.android.view.TeeThumbnailView;

import java.util.ArrayList;

public class TeeDetailItemFragment extends Fragment {
    private OnDoubleClickListener onDoubleClickListener;

    public static TeeDetailItemFragment newInstance(ArrayList<Cloth> cloths, int position, String url, OnDoubleClickListener onDoubleClickListener) {
        TeeDetailItemFragment fragmentFirst = new TeeDetailItemFragment();
        Bundle args = new Bundle();
        // Cloth must be Parcelable to go into the bundle, and the whole list is stored with every
        // page.
        args.putParcelableArrayList("cloths", cloths);
        args.putInt("position", position);
        args.putString("url", url);
        fragmentFirst.setArguments(args);
        fragmentFirst.setOnDoubleClickListener(onDoubleClickListener);

        return fragmentFirst;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle arg = getArguments();
        // position must be a valid index into cloths, or the get below throws
        // IndexOutOfBoundsException.
        ArrayList<Cloth> cloths = arg.getParcelableArrayList("cloths");
        int position = arg.getInt("position");
        String url = arg.getString("url");

        TeeThumbnailView teeView = (TeeThumbnailView) inflater.inflate(R.layout.tee_detail_item, container,
                false);
        teeView.setCloth(cloths.get(position));
        teeView.setCanvasImage(url);
        // The listener becomes the view's plain click listener, and it is null if
        // setOnDoubleClickListener was never called.
        teeView.setOnClickListener(onDoubleClickListener);

        return teeView;
    }
    
    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }
}
