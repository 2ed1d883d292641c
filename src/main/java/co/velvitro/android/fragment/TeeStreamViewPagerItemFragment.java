/*
 * Renders one design in the tee stream pager from its "tee_data" and "cloths" arguments: it picks
 * the cloth that matches the design's color and clothing ids, draws the canvas image over it and
 * hides the spinner once the image loads. For logged-in users, a tap opens the detail activity
 * with a bundle built by getArgs. When "show_try_button" is set, the try button reports the design
 * to the host activity if that activity implements OnTeeItemClickedListener.
 */
package co.velvitro.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.velvitro.android.R;
import co.velvitro.android.TeeDetailActivity;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.helper.UserHelper;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.android.view.TeeThumbnailView;

import java.util.ArrayList;

public class TeeStreamViewPagerItemFragment extends Fragment implements View.OnClickListener {
    private ProgressBar teeStreamProgressBar;
    private TeeThumbnailView teeImage;
    private TeeDesign teeDesignData;
    private ArrayList<Cloth> cloths;

    public interface OnTeeItemClickedListener {
        void onTeeItemClicked(TeeDesign teeDesign);
    }

    /**
     * Set only in onAttach from the host activity.
     */
    private OnTeeItemClickedListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tee_stream_view_pager_item_fragment, container, false);
        teeStreamProgressBar = ((ProgressBar) v.findViewById(R.id.tee_stream_progress_bar));

        teeImage = ((TeeThumbnailView) v.findViewById(R.id.teeStreamViewPagerItemTeeImage));
        // The spinner stays visible until the thumbnail reports that its image has loaded.
        teeImage.setLoadCompleteListener(() -> {
            teeStreamProgressBar.setVisibility(View.GONE);
        });

        cloths = getArguments().getParcelableArrayList("cloths");
        teeDesignData = getArguments().getParcelable("tee_data");

        int colorId;
        int clothingId = 0;

        // Without design data the cloth lookup falls back to color 1 and clothing 0, and the error
        // is logged.
        if(teeDesignData != null) {
            colorId = teeDesignData.getColorId();
            clothingId = teeDesignData.getClothingId();
        } else {
            colorId = 1;
            Log.e("teeStream", "Cannot get teeDesignData");
        }

        Cloth matchedCloth = Cloth.getMatchedCloth(cloths, colorId, clothingId);
        // If no cloth matches, the thumbnail is left without a cloth.
        if(matchedCloth != null) {
            teeImage.setCloth(matchedCloth);
        }

        // getCanvasImageUrl returns an empty string when there is no design, so this skips the
        // canvas in that case as well as for an empty URL.
        if(getCanvasImageUrl() != null && !getCanvasImageUrl().equals("")) {
            teeImage.setCanvasImage(getCanvasImageUrl());
        }

        // Login is checked once, at view creation; the tap handler is not added or removed if the
        // login state changes later.
        if(UserHelper.isLoggedIn(getActivity())) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getArgs returns null when there is no design, and in that case the tap does
                    // nothing.
                    if (getArgs() != null) {
                        Intent intent = new Intent(getActivity(), TeeDetailActivity.class);
                        intent.putExtra("tee_data", getArgs());
                        startActivity(intent);
                    }
                }
            });
        }

        if (getArguments().getBoolean("show_try_button", false)) {
            View tryButton = v.findViewById(R.id.try_button);
            tryButton.setVisibility(View.VISIBLE);
            tryButton.setOnClickListener(this);
        }

        return v;
    }

    private Bundle getArgs() {
        TeeDesign selectedTeeData = getTeeDetail();
        if (selectedTeeData == null) return null;

        Bundle args = new Bundle();
        VelvitroUser currentUser = AppUtils.getCurrentUser(getActivity());
        // User and designer keys are added only when those objects are present, so the detail
        // activity can receive a bundle without them.
        if (currentUser != null) {
            args.putString("userId", currentUser.getObjectId());
            args.putString("username", currentUser.getUsername());
        }
        args.putString("teeCanvasImage", selectedTeeData.getCanvasImage());
        if (selectedTeeData.getDesigner() != null) {
            args.putString("designerProfilePic", selectedTeeData.getDesigner().getProfilePic());
            args.putString("designerUsername", selectedTeeData.getDesigner().getDisplayName());
            args.putInt("designerTeeCount", selectedTeeData.getDesigner().getTeesCount());
            args.putString("targetUserId", selectedTeeData.getDesigner().getObjectId());
        }
        args.putString("teeDescription", selectedTeeData.getDetail());
        args.putString("teeId", selectedTeeData.getId());
        args.putString("teeShareUrl", selectedTeeData.getUrl());
        args.putInt("colorId", selectedTeeData.getColorId());
        args.putInt("clothingId", selectedTeeData.getClothingId());
        args.putString("teeUrl", selectedTeeData.getTeeImage());
        args.putBoolean("allowRemix", selectedTeeData.isEnableRedesign());
        args.putBoolean("showOrderButton", selectedTeeData.isAllowSell());
        // Opened from the stream, so purchase is always false in this bundle.
        args.putBoolean("purchase", false);

        return args;
    }

    protected String getCanvasImageUrl() {
        if (teeDesignData == null) return "";
        return teeDesignData.getCanvasImage();
    }

    protected TeeDesign getTeeDetail() {
        return teeDesignData;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_button:
                tryButtonPressed();
                break;
            default:
                throw new IllegalArgumentException("cannot handle this view action");
        }
    }

    private void tryButtonPressed() {
        if (listener != null) {
            listener.onTeeItemClicked(teeDesignData);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener is tolerated; listener stays null and the
        // try button then does nothing.
        try {
            listener = (OnTeeItemClickedListener)activity;
        } catch (ClassCastException e) {
            listener = null;
        }
    }
}
