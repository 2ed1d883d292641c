/*
 * Hosts the steps of designing a tee in one container: choosing clothing, choosing a style, then
 * the design fragment. Intent flags decide which selection steps run, and each step replaces the
 * container's fragment and is added to the back stack. Back handling asks for confirmation while
 * the design fragment, found by its tag, is present, and otherwise pops steps until only the first
 * remains. A coarse picked picture is kept as a bitmap, written to a file in onSaveInstanceState
 * and decoded again from that path in onCreate.
 */
package co.velvitro.android;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.velvitro.android.fragment.DesignTeeFragment;
import co.velvitro.android.fragment.SelectClothingFragment;
import co.velvitro.android.fragment.SelectStyleFragment;
import co.velvitro.android.greendao.Clothing;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.helper.StyleHelper;
import co.velvitro.android.model.TeeDataSet;
import co.velvitro.android.networking.v1.clientParam.TeeDesignAttr;
import co.velvitro.android.utils.AppUtils;

public class DesignTeeActivity extends BaseActivity
        implements SelectClothingFragment.SelectClothingListener {

    /**
     * Set from the picture path in onCreate, replaced by startDesignTee or the setter, and read by
     * fragments through getPickedPictureCoarse.
     */
    private Bitmap pickedPictureCoarse;

    private boolean shouldSelectStyle = true;
    private boolean shouldSelectClothing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_style);

        // Both steps default to true when the intent does not say otherwise.
        shouldSelectStyle = getIntent().getBooleanExtra("select_style", true);
        shouldSelectClothing = getIntent().getBooleanExtra("select_clothing", true);

        String picked_picture = null;
        Bundle style_data = getIntent()
                .getBundleExtra("select_style_data");
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and only the picture path is read back.
        if (savedInstanceState == null) {
            picked_picture = getIntent().getStringExtra("picked_picture");

            Fragment fragment;
            if (shouldSelectClothing) {
                fragment = new SelectClothingFragment();
                ((SelectClothingFragment) fragment).setListener(this);
            } else {
                // When clothing selection is skipped, the select_style_data bundle must be
                // present, because the selected cloth is put into it.
                fragment = new SelectStyleFragment();
                style_data.putParcelable("cloth", getIntent().getParcelableExtra("selected_cloth"));
                fragment.setArguments(style_data);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.style_view_pager, fragment);
            // The first step is also on the back stack, so a back-stack count of 1 means only the
            // first screen is showing.
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            picked_picture = savedInstanceState.getString("picked_picture");
        }

        if (picked_picture != null) {
            pickedPictureCoarse = BitmapFactory.decodeFile(picked_picture);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Override Activity's onBackPressed
     */
    @Override
    public void onBackPressed() {
        Fragment designTeeFragment = getSupportFragmentManager()
                .findFragmentByTag("design_tee_fragment");

        // While the design fragment exists, back asks for confirmation; otherwise one step is
        // popped, or with only the first step left the activity finishes instead of leaving an
        // empty container.
        if (designTeeFragment != null) {
            showLeavingConfirmationDialog();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onClothingSelected(Clothing clothing) {
        if (shouldSelectStyle) {
            // Reuses the intent's style bundle, adding clothing_id to it, so that bundle must be
            // present when the style step runs.
            Bundle args = getIntent().getBundleExtra("select_style_data");
            args.putInt("clothing_id", clothing.getIntId());

            Fragment fragment;
            fragment = new SelectStyleFragment();
            fragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.style_view_pager, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            startDesignTee(clothing);
        }
    }

    /**
     * Text-only path: the stored image source path is cleared and the default text-only style is
     * cloned and passed on.
     */
    public void startDesignTee(Clothing clothing) {
        // Text-only design: no image source, no parent tee and no media data, with color id 0.
        AppUtils.setImageSourceFilePath(this, null);
        addDesignTeeFragment(null, StyleHelper.getTextOnlyDefaultStyle(this).clone(),
                null, clothing.getIntId(), 0);
    }

    /**
     * The parameters come as colorId then clothingId but are passed on in the reverse order that
     * addDesignTeeFragment expects.
     */
    public void startDesignTee(Bitmap picture, TeeDataSet teeDataSet,
                               String parent_tee_id, int colorId, int clothingId) {
        pickedPictureCoarse = picture;
        TeeDesignAttr.ImageMediaData imageMediaData =
                getIntent().getParcelableExtra("image_media_data");
        addDesignTeeFragment(parent_tee_id, teeDataSet, imageMediaData, clothingId, colorId);
    }

    private void addDesignTeeFragment(String parent_tee_id, TeeDataSet teeDataSet,
                                      TeeDesignAttr.ImageMediaData imageMediaData,
                                      int clothingId, int colorId) {
        Fragment fragment = new DesignTeeFragment();
        Bundle args = new Bundle();
        args.putString("parent_tee_id", parent_tee_id);
        args.putInt("co.velvitro.android.fragment.DesignTeeFragment.colorId", colorId);
        args.putInt("co.velvitro.android.fragment.DesignTeeFragment.clothingId", clothingId);
        // The data set is sent as a JSON string, so the fragment must parse it back with the same
        // Gson setup.
        args.putString("tee_data_set",
                Velvitro.gson.toJson(teeDataSet));
        args.putParcelable("image_media_data", imageMediaData);

        fragment.setArguments(args);

        setActionBarTitle(getString(R.string.TITLE_design));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is what onBackPressed searches for to decide whether to show the leaving
        // confirmation.
        transaction.replace(R.id.style_view_pager, fragment, "design_tee_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showLeavingConfirmationDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(DesignTeeActivity.this);
        builder.setMessage(R.string.ALERT_leave_without_save);
        builder.setPositiveButton(R.string.ALERT_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming pops one back-stack entry, removing the design fragment and showing
                // the previous selection step.
                getSupportFragmentManager().popBackStack();
            }
        });
        builder.setNegativeButton(R.string.ALERT_not_now, null);
        builder.show();
    }

    public Bitmap getPickedPictureCoarse() {
        return pickedPictureCoarse;
    }

    public void setPickedPictureCoarse(Bitmap pickedPictureCoarse) {
        this.pickedPictureCoarse = pickedPictureCoarse;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bitmap is written as a WEBP image and only its file path is saved; if no URI comes
        // back, the picture is not restored after recreation.
        if (pickedPictureCoarse != null) {
            Uri uri = ImageHelper.getImageUri(this, pickedPictureCoarse,
                    "coarse_image", Bitmap.CompressFormat.WEBP);
            if (uri != null) {
                outState.putString("picked_picture", uri.getPath());
            }
        }
    }
}
