package co.velvitro.android.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Makes a ViewPager's pages slide vertically: each page's horizontal offset is cancelled and
 * turned into the same offset along the height.
 */
public class VerticalViewPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // Off screen.
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f);
        }
        page.setTranslationX(-position * page.getWidth());
        page.setTranslationY(position * page.getHeight());
    }
}
