/*
 * Builds one TeeStreamViewPagerItemFragment for each tee, passing it the tee and the shared cloth
 * list as arguments. When showTryButtonAfterThirdTee is set, pages from index 3 on also get a
 * "show_try_button" flag. The cloth list arrives later through setCloths, which refreshes the
 * pager so that pages are rebuilt with it; until then each page gets a null "cloths" entry.
 */
package co.velvitro.android.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.velvitro.android.fragment.TeeStreamViewPagerItemFragment;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.model.TeeDesign;

import java.util.ArrayList;

/**
 * FragmentStatePagerAdapter that supplies one fragment per tee.
 */
public class TeeViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<TeeDesign> tees;
    private ArrayList<Cloth> cloths;
    private final boolean showTryButtonAfterThirdTee;

    public TeeViewPagerAdapter(FragmentManager fm, ArrayList<TeeDesign> tees, boolean showTryButtonAfterThirdTee) {
        super(fm);
        this.tees = tees;
        this.showTryButtonAfterThirdTee = showTryButtonAfterThirdTee;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages, so getItem is never asked for a position in it.
        return tees == null? 0 : tees.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new TeeStreamViewPagerItemFragment();
        Bundle bundle = new Bundle();
        // Indices 0–2, the first three tees, never get the flag; position 3, the fourth tee, is
        // the first that does. When the flag does not apply, the key is left out rather than set
        // to false.
        if (showTryButtonAfterThirdTee && position >= 3) {
            bundle.putBoolean("show_try_button", true);
        }

        bundle.putParcelable("tee_data", tees.get(position));
        bundle.putParcelableArrayList("cloths", cloths);
        f.setArguments(bundle);
        return f;
    }

    public void setCloths(ArrayList<Cloth> cloths) {
        this.cloths = cloths;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes every page get recreated on notifyDataSetChanged().
        return POSITION_NONE;
    }
}
