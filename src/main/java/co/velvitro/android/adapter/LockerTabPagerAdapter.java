/*
 * Supplies the two locker tab pages, each a new TeeListFragment whose arguments are a copy of the
 * locker bundle plus a list type. Position 0 maps to the created list and position 1 to the likes
 * list, in both getItem and getPageTitle. Both titles are read from string resources once, at
 * construction. getCount fixes the page count at two, so both switches must stay in step with it
 * when a tab is added.
 */
package co.velvitro.android.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.velvitro.android.R;
import co.velvitro.android.fragment.TeeListFragment;

/**
 * FragmentPagerAdapter that supplies the "created" and "likes" tee lists
 * for the locker tabs.
 */
public class LockerTabPagerAdapter extends FragmentPagerAdapter {

    private String createdTabTitle;
    private String likedTabTitle;
    private Bundle lockerBundle;

    public LockerTabPagerAdapter(FragmentManager fragmentManager, Context context, Bundle lockerBundle) {
        super(fragmentManager);
        createdTabTitle = context.getString(R.string.LOCKER_created);
        likedTabTitle = context.getString(R.string.LOCKER_likes);
        this.lockerBundle = lockerBundle;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new TeeListFragment();
        // Copying lets each page add its own "showing_list_type" without changing the shared
        // lockerBundle or the other page's arguments.
        Bundle bundle = new Bundle(lockerBundle);
        switch (position) {
            case 0:
                bundle.putSerializable("showing_list_type", TeeListFragment.ShowingListType.CREATED);
                break;
            case 1:
                bundle.putSerializable("showing_list_type", TeeListFragment.ShowingListType.LIKES);
                break;
            // Positions other than 0 and 1 get no fragment; getCount keeps the pager within those
            // two.
            default:
                return null;
        }
        f.setArguments(bundle);
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return createdTabTitle;
            case 1:
                return likedTabTitle;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
