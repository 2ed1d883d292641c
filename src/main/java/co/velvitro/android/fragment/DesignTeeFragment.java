/*
 * Hosts the tee design screen, where a user places a picked picture and text layers on a garment,
 * filters the picture, picks a garment color and then saves the design. onCreateView restores a
 * TeeDataSet from the arguments or saved state, builds a TeeView around it, and wires every
 * button, slider and picker to that view and to the shared dataset. Two modes, image and text,
 * swap which panels and bottom bars are visible, and editMode records the current one for the
 * TeeView callbacks. Filter choices and edits flow into tempCreateTeeDataset. saveTee copies that
 * dataset, the rendered canvas and the raw picture into SendTeeHelper before starting
 * SaveTeeActivity, and sends unsigned users to sign-up first.
 */
package co.velvitro.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import co.velvitro.android.DesignTeeActivity;
import co.velvitro.android.R;
import co.velvitro.android.SaveTeeActivity;
import co.velvitro.android.SignUpActivity;
import co.velvitro.android.Velvitro;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.ClothingColor;
import co.velvitro.android.helper.AssetHelper;
import co.velvitro.android.helper.DesignTeeFilterHelper;
import co.velvitro.android.helper.FontHelper;
import co.velvitro.android.helper.ImageFilterHelper;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.helper.SendTeeHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.listener.TeeViewEditTextListener;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.TeeDataSet;
import co.velvitro.android.networking.v1.clientParam.TeeDesignAttr;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.android.view.ClothColorSelectView;
import co.velvitro.android.view.SlidingUpPanelLayout;
import co.velvitro.android.view.TeeView;
import co.velvitro.android.view.TypefaceTextView;
import co.velvitro.androidGPUImageFilters.GPUImageColorControl;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class DesignTeeFragment extends DesignTeePickSourceBaseFragment implements TeeViewEditTextListener {

    /**
     * Neutral color settings: no brightness shift and unit contrast and saturation. They match the
     * starting slider positions set in onCreateView.
     */
    private float brightness = 0, contrast = 1.0f, saturation = 1.0f;

    /**
     * Picture the user picked, read from DesignTeeActivity. It is null when no picture has been
     * chosen, which makes resetMode pick a mode from the dataset and makes initImageMode ask for a
     * picture instead.
     */
    private Bitmap pickedPictureCoarse;

    private TeeView teeView;
    /**
     * The design being edited. Filters, transformations and texts are written into it, and it is
     * serialized on save and on instance-state save.
     */
    private TeeDataSet tempCreateTeeDataset;
    /**
     * Current edit mode, compared by onTextSelected, isImageEditing and onCreateOptionsMenu.
     */
    private TeeViewEditTextListener.EditMode editMode;
    UserDataManager dataManager;
    private ImageButton textEditModeButton;
    private ImageButton imageEditModeButton;
    private View imageEditBottomBar;
    private View textEditBottomBar;
    private ImageButton presetFilterControlButton;
    private ImageButton customFilterControlButton;
    private SlidingUpPanelLayout customFilterPanel;
    private SlidingUpPanelLayout presetFilterControlPanel;
    private ImageButton textColorControlButton;
    private ImageButton textBackgroundColorControlButton;
    /**
     * When true, the text color picker colors the selected text's background instead of its
     * glyphs.
     */
    private boolean editingTextBackgroundColor;

    private GPUImageColorControl colorFilter;
    // filter
    private DesignTeeFilterHelper designTeeFilterHelper;
    private ImageView designTeeImageFilterNormal;
    private ImageView designTeeImageFilterOldSchool;
    private ImageView designTeeImageFilterBW;
    private ImageView designTeeImageFilterDot;
    private ImageView designTeeImageFilter8Bit;
    /**
     * The five preset filter thumbnails, scanned by applyPreviouslySelectedPresetFilter to find
     * the one still marked selected.
     */
    private View[] allPresetFilters;
    /**
     * Garment color id; 0 means none was passed in or restored, so the color selector keeps its
     * own default.
     */
    private int currentColorId = 0;

    /**
     * Null until onCreateOptionsMenu runs, so the mode methods check it before toggling
     * visibility.
     */
    private MenuItem resetMenuItem;

    /**
     * Id of the tee being remixed; null for a brand-new design, which changes the tracking
     * properties.
     */
    private String parentTeeId;
    private int clothingId;

    // Initial image transformation, restored by reset()
    private float scale;
    private float rotation;
    private float translationX;
    private float translationY;
    /**
     * Media data of the picked picture. Taken from the arguments or from the picker, it travels
     * unchanged into TeeDesignAttr on save.
     */
    private TeeDesignAttr.ImageMediaData mediaData;
    /**
     * 150x150 center-cropped copy used for the filter thumbnails. Null means resetMode still has
     * to load the picture and rebuild it.
     */
    private Bitmap smallImageForFilterPreview;

    private View textControlPanel;
    private View textControl;
    private ImageButton changeFontAlignmentButton;
    private ImageButton clearTextBackgroundButton;
    private ViewGroup fontViewGroup;
    /**
     * Collapse flags for the two sliding panels. Both start false, and the setters act only when
     * the requested state differs from the flag.
     */
    private boolean hideImageFilterPanel;
    private boolean hideColorPanel;
    private ClothColorSelectView teeColorSelector;
    private View textStyleBar;

    // RGBA colors of the text color picker, left to right
    private final static int[][] text_color_code = {
            {239, 195, 214, 255},
            {255, 122, 124, 255},
            {244, 80, 97, 255},
            {197, 2, 33, 255},
            {215, 150, 174, 255},
            {255, 179, 100, 255},
            {248, 84, 29, 255},
            {241, 239, 218, 255},
            {255, 241, 139, 255},
            {255, 231, 54, 255},
            {209, 246, 175, 255},
            {144, 209, 152, 255},
            {118, 183, 114, 255},
            {86, 129, 119, 255},
            {139, 213, 217, 255},
            {183, 185, 227, 255},
            {38, 78, 110, 255},
            {13, 108, 196, 255},
            {61, 72, 166, 255},
            {13, 22, 62, 255},
            {255, 255, 255, 255},
            {226, 222, 219, 255},
            {183, 182, 184, 255},
            {0, 0, 0, 255},
    };

    /**
     * Sends a page view whose properties depend on remixing. For a new tee, create_source comes
     * from TrackingHelper and the remix fields are "no" and "nil". For a remix, create_source is
     * "nil" and remixing_tee carries the parent id.
     */
    private void tracking() {
        HashMap<String,String> props = new HashMap<>();
        props.put("create_source", (parentTeeId == null) ? TrackingHelper.getInstance().getCreateTeeSource() : "nil");
        props.put("create_style", "" + tempCreateTeeDataset.styleId);
        props.put("is_tee_remix", (parentTeeId == null) ? "no" : "yes");
        props.put("remixing_tee", (parentTeeId == null) ? "nil" : this.parentTeeId);
        HashMap<String,String> additionalParams = new HashMap<>();
        additionalParams.put("ga", "/teecreate");
        TrackingHelper.getInstance().trackPageView(additionalParams, props);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependency injection fills members such as dataManager. It must run before they are
        // used.
        Velvitro.get(getContext())
                .getAppComponent()
                .inject(this);
        // Lets this fragment add the done and reset items through onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 21 is the one saveTee uses to start sign-up. Saving resumes only if sign-up
        // succeeded and the tee view has already been laid out with a non-zero height.
        switch (requestCode) {
            case 21:
                if (resultCode == Activity.RESULT_OK) {
                    if (teeView.getHeight() > 0) {
                        saveTee();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // The picture lives on the hosting DesignTeeActivity, so this fragment only works inside
        // that activity.
        pickedPictureCoarse = ((DesignTeeActivity) getActivity()).getPickedPictureCoarse();


        Bundle args = getArguments();
        if (args != null) {
            parentTeeId = args.getString("parent_tee_id");
            // Parent tee id, clothing id and media data always come from the arguments. The color
            // id and the dataset prefer saved state, so rotation keeps the user's edits.
            clothingId = args.getInt("co.velvitro.android.fragment.DesignTeeFragment.clothingId", 0);
            Bundle bundle = savedInstanceState == null ? args : savedInstanceState;
            this.currentColorId = bundle.getInt("co.velvitro.android.fragment.DesignTeeFragment.colorId", 0);
            tempCreateTeeDataset = Velvitro.gson.fromJson(bundle.getString("tee_data_set"), TeeDataSet.class);
            // The helper may change the dataset's filter when it is unsupported, before any view
            // is built from it.
            DesignTeeFilterHelper.fallbackIfFilterNotSupported(tempCreateTeeDataset);
            // The dataset's starting transformation is copied here so reset() can restore it
            // later.
            scale = tempCreateTeeDataset.imageScale;
            rotation = tempCreateTeeDataset.imageRotation;
            translationX = tempCreateTeeDataset.imageTranslation.getX();
            translationY = tempCreateTeeDataset.imageTranslation.getY();
            mediaData = args.getParcelable("image_media_data");
        }

        // Without a dataset there is nothing to edit, so the user gets a toast and the hosting
        // activity is finished.
        if (tempCreateTeeDataset == null) {
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        final RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.design_tee_fragment, parent, false);

        // The TeeView is added at index 0, beneath the other children of the layout. It sits below
        // the top bar with a negative bottom margin that lets it extend past the container's
        // bottom edge.
        teeView = new TeeView(getActivity(), tempCreateTeeDataset, pickedPictureCoarse, true);

        colorFilter = new GPUImageColorControl(saturation, contrast, brightness);
        teeView.setTeeViewEditTextListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = -900;
        params.addRule(RelativeLayout.BELOW, R.id.design_tee_top_bar);

        view.addView(teeView, 0, params);
        // Runs once after the first layout, when the container's size is known; the listener
        // removes itself at once.
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    public static final double moveUpRatio = 0.25;
                    public static final double thresholdScreenRatio = 2.2;

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        // Shift the tee up when the screen is not tall enough
                        if (((double) view.getHeight() / view.getWidth()) < thresholdScreenRatio) {
                            teeView.setOriginalShift(-Math.round(moveUpRatio * view.getWidth()));
                        }
                    }
                });

        designTeeImageFilterNormal = (ImageView) view.findViewById(R.id.designTeeImageFilterNormal);
        designTeeImageFilterOldSchool = (ImageView) view.findViewById(R.id.designTeeImageFilterOldSchool);
        designTeeImageFilter8Bit = (ImageView) view.findViewById(R.id.designTeeImageFilter8Bit);
        designTeeImageFilterDot = (ImageView) view.findViewById(R.id.designTeeImageFilterDot);
        designTeeImageFilterBW = (ImageView) view.findViewById(R.id.designTeeImageFilterBW);

        // One helper listens to all five preset thumbnails and filters the tee view's canvas image
        // from the picked picture and the dataset.
        designTeeFilterHelper = new DesignTeeFilterHelper(pickedPictureCoarse, teeView.canvasImage, tempCreateTeeDataset);

        designTeeImageFilterNormal.setOnClickListener(designTeeFilterHelper);
        designTeeImageFilterOldSchool.setOnClickListener(designTeeFilterHelper);
        designTeeImageFilter8Bit.setOnClickListener(designTeeFilterHelper);
        designTeeImageFilterDot.setOnClickListener(designTeeFilterHelper);
        designTeeImageFilterBW.setOnClickListener(designTeeFilterHelper);
        allPresetFilters = new View[]{designTeeImageFilterNormal, designTeeImageFilterOldSchool, designTeeImageFilter8Bit, designTeeImageFilterDot, designTeeImageFilterBW};

        // Text views the helper updates to show the step value of the adjustable presets.
        designTeeFilterHelper.eightBitStepText = (TextView) view.findViewById(R.id.designTeeImageFilter8BitStep);
        designTeeFilterHelper.bwStepText = (TextView) view.findViewById(R.id.designTeeImageFilterBWStep);
        designTeeFilterHelper.dotStepText = (TextView) view.findViewById(R.id.designTeeImageFilterDotStep);

        textControlPanel = view.findViewById(R.id.designTeeTextControlPanel);
        textControl = view.findViewById(R.id.text_control);
        presetFilterControlPanel = (SlidingUpPanelLayout) view.findViewById(R.id.designTeeImageFilterControlPanel);
        customFilterPanel = (SlidingUpPanelLayout) view.findViewById(R.id.designTeeCustomFilterPanel);

        // Only the handle views drag the sliding panels, so touches inside the panels still reach
        // their controls.
        presetFilterControlPanel.setDragView(presetFilterControlPanel.findViewById(R.id.preset_filter_drawer_handle));
        customFilterPanel.setDragView(customFilterPanel.findViewById(R.id.custom_filter_drawer_handle));

        imageEditBottomBar = view.findViewById(R.id.designTeeBottomBar);
        textEditBottomBar = view.findViewById(R.id.textEditBottomBar);
        customFilterControlButton = (ImageButton) view.findViewById(R.id.custom_filter_button);

        // Custom filtering re-renders right away with the current slider values, so switching
        // modes shows the custom result at once.
        customFilterControlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                initCustomFilterMode();
                doCustomFilter();
            }
        });

        presetFilterControlButton = (ImageButton) view.findViewById(R.id.preset_filter_button);
        // Going back to presets re-applies whichever preset thumbnail is still selected. When none
        // is selected, the image keeps its current look.
        presetFilterControlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initPresetFilterMode();
                applyPreviouslySelectedPresetFilter();
            }
        });

        textColorControlButton = (ImageButton) view.findViewById(R.id.edit_text_color_button);
        textColorControlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                initEditTextColorMode();
            }
        });

        textBackgroundColorControlButton = (ImageButton) view.findViewById(R.id.edit_text_background_color_button);
        textBackgroundColorControlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                initEditTextBackgroundColorMode();
            }
        });


        textEditModeButton = (ImageButton) view.findViewById(R.id.text_edit_mode_button);
        // Selects the first text layer before switching, so text mode opens with something to
        // edit.
        textEditModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                teeView.selectFirstTextView();
                initTextMode();
            }
        });

        imageEditModeButton = (ImageButton) view.findViewById(R.id.image_edit_mode_button);
        imageEditModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initImageMode();
            }
        });

        SeekBar saturationBar = (SeekBar) view.findViewById(R.id.designTeeCustomFilterSaturationSeekbar);
        // The initial progress is set before the listener is attached, so setup does not trigger
        // doCustomFilter. Progress 50 maps to saturation 1.0.
        saturationBar.setProgress(50);
        colorFilter.setSaturation(1.0f);
        saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps progress to a saturation multiplier: 0 gives 0.0, 50 gives 1.0 and 100
                // gives 2.0. The tee view and the off-screen filter both get the value, then the
                // picture is re-rendered.
                DesignTeeFragment.this.saturation = (progress / 100.0f) * 2;
                teeView.setSaturation(DesignTeeFragment.this.saturation);
                colorFilter.setSaturation(DesignTeeFragment.this.saturation);
                doCustomFilter();
            }
        });
        SeekBar contrastBar = (SeekBar) view.findViewById(R.id.designTeeCustomFilterContrastSeekbar);
        // Progress 25 maps to contrast 1.0 under the factor of 4 used below.
        contrastBar.setProgress(25);
        colorFilter.setContrast(1.0f);
        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps progress to contrast: 25 gives 1.0 and 100 gives 4.0.
                DesignTeeFragment.this.contrast = (progress / 100.0f) * 4;
                teeView.setContrast(DesignTeeFragment.this.contrast);
                colorFilter.setContrast(DesignTeeFragment.this.contrast);
                doCustomFilter();
            }
        });
        SeekBar brightnessBar = (SeekBar) view.findViewById(R.id.designTeeCustomFilterBrightnessSeekbar);
        // Progress 50 maps to brightness 0.0, the neutral point.
        brightnessBar.setProgress(50);
        colorFilter.setBrightness(0.0f);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Maps progress to a signed offset: 0 gives -1.0, 50 gives 0.0 and 100 gives 1.0.
                DesignTeeFragment.this.brightness = (progress / 100.0f) * 2 - 1.0f;
                teeView.setBrightness(DesignTeeFragment.this.brightness);
                colorFilter.setBrightness(DesignTeeFragment.this.brightness);
                doCustomFilter();
            }
        });

        ImageButton textPlusButton = (ImageButton) view.findViewById(R.id.designTeeTextPlusButton);
        textPlusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                teeView.increaseFontSize();
            }
        });

        ImageButton textMinusButton = (ImageButton) view.findViewById(R.id.designTeeTextMinusButton);
        textMinusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                teeView.decreaseFontSize();
            }
        });


        changeFontAlignmentButton = (ImageButton) view.findViewById(R.id.designTeeTextAlignButton);
        changeFontAlignmentButton
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click cycles the alignment LEFT to CENTER to RIGHT and back to
                        // LEFT, and the button's background shows the new alignment.
                        switch (teeView.getAlignment()) {
                            case CENTER:
                                teeView.setAlignment(TeeView.Alignment.RIGHT);
                                changeFontAlignmentButton.setBackgroundResource(R.drawable.design_tee_text_right_button);
                                break;
                            case LEFT:
                                teeView.setAlignment(TeeView.Alignment.CENTER);
                                changeFontAlignmentButton.setBackgroundResource(R.drawable.design_tee_text_center_button);
                                break;
                            case RIGHT:
                                teeView.setAlignment(TeeView.Alignment.LEFT);
                                changeFontAlignmentButton.setBackgroundResource(R.drawable.design_tee_text_left_button);
                                break;
                        }
                    }
                });

        ImageButton addNewTextViewButton = (ImageButton) view.findViewById(R.id.designTeeAddTextButton);
        addNewTextViewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                teeView.addText();
            }
        });

        clearTextBackgroundButton = (ImageButton) view.findViewById(R.id.designTeeTextBgTransparentButton);
        clearTextBackgroundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                teeView.clearTextBackground();
            }
        });

        textStyleBar = view.findViewById(R.id.text_style_bar);

        ImageView textColorPickerImage = (ImageView) view.findViewById(R.id.designTeeTextColorPickerImage);
        // Touches anywhere along the picker, including drags, select a color from its horizontal
        // position. The touch is always consumed.
        textColorPickerImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                // The image is split into 24 equal slots and the index is clamped to the table.
                // Example: x=250 on a 480-pixel view gives (250/480)*24 = 12.5, truncated to 12. A
                // touch past the right edge clamps to 23, and a negative x clamps to 0.
                int color_code_index = Math.max(
                        Math.min(
                                (int) ((x / v.getMeasuredWidth()) * 24),
                                text_color_code.length - 1), 0);
                int[] code = text_color_code[color_code_index];
                // The same table serves both text color and text background color, chosen by
                // editingTextBackgroundColor.
                teeView.setTextColor(editingTextBackgroundColor, code[0], code[1], code[2], code[3]);
                return true;
            }
        });

        fontViewGroup = (ViewGroup) view.findViewById(R.id.designTeeTextFontContainer);
        // Highlights the chosen font in red, turns all others white, and applies the font to the
        // current text layer. It assumes every child of the container is a TextView.
        OnClickListener fontClicked = new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < fontViewGroup.getChildCount(); i++) {
                    final TextView myTextView = (TextView) fontViewGroup.getChildAt(i);
                    myTextView.setTextColor(Color.WHITE);
                }
                TypefaceTextView typefaceTextView = (TypefaceTextView) v;
                teeView.setCurrentTextFont(typefaceTextView.getFontName());
                ((TextView) v).setTextColor(Color.RED);
            }
        };
        // One button is inflated per active design font, with the font name kept on the button for
        // lookup in onTextSelected.
        Iterable<String> fonts = FontHelper.getActiveDesignFonts();
        for (String fontName : fonts) {

            TypefaceTextView button = (TypefaceTextView) inflater.inflate(R.layout.design_tee_font_button, fontViewGroup, false);
            button.setFont(getContext(), fontName);
            button.setOnClickListener(fontClicked);
            fontViewGroup.addView(button);
        }

        teeColorSelector = (ClothColorSelectView) view.findViewById(R.id.color_selector);
        teeColorSelector.setListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button's tag holds the numeric color id; the tee view then switches
                // to the cloth the selector reports as selected.
                currentColorId = Integer.parseInt(v.getTag().toString());
                teeView.setCloth(teeColorSelector.getSelectedCloth());
                teeView.requestLayout();
            }
        });
        // A restored color id is passed to the selector before its assets and buttons are set up.
        if (currentColorId != 0) {
            teeColorSelector.setColorId(currentColorId);
        }
        teeColorSelector.setClothingId(clothingId);
        Pair<List<Cloth>, List<ClothingColor>> loaded = AssetHelper.loadClothAndColors((Velvitro) getActivity().getApplication());

        teeColorSelector.setAssets(loaded.first, loaded.second);
        teeColorSelector.setupButtons();
        teeView.setCloth(teeColorSelector.getSelectedCloth());
        // After setup, the selector's chosen cloth is the source of truth, so currentColorId is
        // overwritten even when a restored id was given.
        currentColorId = teeColorSelector.getSelectedCloth().colorId;


        // Warns the user when the system's high-contrast text setting is enabled.
        if (AppUtils.isHighTextContrastEnabled(getContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.ALERT_high_contrast_text_enabled_title);
            builder.setMessage(R.string.ALERT_high_contrast_text_enabled);
            builder.setPositiveButton(android.R.string.yes, null);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }

        Log.d("DesignTeeFragment", "End onCreate");
        tracking();

        // Runs last, once every view the modes touch exists, and picks the starting mode.
        resetMode();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pulls the on-screen image transformation and text edits into the dataset before
        // serializing. Without this, the saved JSON would hold only the values from creation.
        teeView.canvasImage.updateTeeDatasetTransformation(tempCreateTeeDataset);
        teeView.updateTeeDatasetTextsFromView();
        outState.putString("tee_data_set", Velvitro.gson.toJson(tempCreateTeeDataset));
        outState.putInt("co.velvitro.android.fragment.DesignTeeFragment.colorId", currentColorId);
    }

    /**
     * With a picture, the first call loads it, restores the starting transformation and builds the
     * thumbnail. Later calls reuse the thumbnail but redraw all five preset previews and refresh
     * the filter helper, then enter image mode. Without a picture, the mode follows the dataset:
     * image mode when imageDefault is non-empty, text mode otherwise.
     */
    private void resetMode() {
        // Reset the zooming and stuff
        if (pickedPictureCoarse != null) {
            if (smallImageForFilterPreview == null) {
                teeView.canvasImage.setImageBitmap(pickedPictureCoarse);
                reset();
                smallImageForFilterPreview = ImageHelper.resizeCenterCropBitmap(pickedPictureCoarse, 150, 150);
            }
            // Set Image icon preview
            designTeeImageFilterNormal.setImageBitmap(smallImageForFilterPreview);
            ImageFilterHelper.setImageBitmapWithFilterOldSchool(smallImageForFilterPreview, designTeeImageFilterOldSchool);
            // Preview strengths for the adjustable presets: 8-bit 0.06, black-and-white 0.4, dot
            // 0.08.
            ImageFilterHelper.setImageBitmapWithFilter8Bit(0.06f, smallImageForFilterPreview, designTeeImageFilter8Bit);
            ImageFilterHelper.setImageBitmapWithFilterBW(0.4f, smallImageForFilterPreview, designTeeImageFilterBW);
            ImageFilterHelper.setImageBitmapWithFilterDot(0.08f, smallImageForFilterPreview, designTeeImageFilterDot);
            designTeeFilterHelper.setCreateTeeBitmap(pickedPictureCoarse);
            designTeeFilterHelper.onResume();

            initImageMode();
        } else {
            if (teeView.teeDataset.imageDefault != null && !teeView.teeDataset.imageDefault.equals("")) {
                initImageMode();
            } else {
                initTextMode();
            }
        }

    }

    /**
     * Hides all image controls, shows the text panel and bottom bar, and hides the reset item. It
     * always ends in text-color editing rather than background editing.
     */
    public void initTextMode() {
        editMode = TeeViewEditTextListener.EditMode.TEXT_MODE;
        this.editingTextBackgroundColor = false;
        presetFilterControlButton.setVisibility(View.INVISIBLE);
        customFilterPanel.setVisibility(View.INVISIBLE);
        presetFilterControlPanel.setVisibility(View.INVISIBLE);
        textControlPanel.setVisibility(View.VISIBLE);
        if (resetMenuItem != null) {
            resetMenuItem.setVisible(false);
        }
        textEditModeButton.setSelected(true);
        imageEditModeButton.setSelected(false);
        imageEditBottomBar.setVisibility(View.INVISIBLE);
        textEditBottomBar.setVisibility(View.VISIBLE);
        initEditTextColorMode();
    }

    /**
     * Shows the font list, since fonts apply to the text itself.
     */
    private void initEditTextColorMode() {
        editingTextBackgroundColor = false;
        textColorControlButton.setSelected(true);
        textBackgroundColorControlButton.setSelected(false);
        fontViewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the font list, because the picker now colors the background.
     */
    private void initEditTextBackgroundColorMode() {
        editingTextBackgroundColor = true;
        textColorControlButton.setSelected(false);
        textBackgroundColorControlButton.setSelected(true);
        fontViewGroup.setVisibility(View.GONE);
    }

    /**
     * Called with a newly picked picture. The picture is stored here and on the activity, and the
     * image is shown again.
     */
    @Override
    protected void startDesignTeeActivity(Bitmap smallerBitmap, TeeDesignAttr.ImageMediaData mediaData) {
        this.pickedPictureCoarse = smallerBitmap;
        ((DesignTeeActivity) getActivity()).setPickedPictureCoarse(smallerBitmap);
        teeView.teeDataset.imageHidden = false;
        this.mediaData = mediaData;
        // resetMode shows the picture and builds its thumbnail only when there is no thumbnail.
        smallImageForFilterPreview = null;
        resetMode();

    }

    /**
     * Only IOException gets a dialog; any other failure is ignored.
     */
    @Override
    public void onPhotoPickFailed(Exception e) {
        if (e instanceof IOException) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.ALERT_write_image_Fail);
            builder.setPositiveButton(android.R.string.yes, null);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }


    /**
     * Without a picture, this asks the base class to choose a source instead of switching modes.
     * Otherwise it shows the image controls and deselects any text. It calls the custom setup
     * before the preset setup, so the preset panel ends up visible and expanded and the custom
     * panel hidden and collapsed.
     */
    @Override
    public void initImageMode() {
        if (pickedPictureCoarse == null) {
            chooseDesignTeeMethod(false, 0);
        } else {
            editMode = TeeViewEditTextListener.EditMode.IMAGE_MODE;
            presetFilterControlButton.setVisibility(View.VISIBLE);

            customFilterPanel.setVisibility(View.INVISIBLE);
            textControlPanel.setVisibility(View.INVISIBLE);
            teeView.deselectTextView();
            teeView.setImageMode();
            if (resetMenuItem != null) {
                resetMenuItem.setVisible(true);
            }
            textEditModeButton.setSelected(false);
            imageEditModeButton.setSelected(true);
            imageEditBottomBar.setVisibility(View.VISIBLE);
            textEditBottomBar.setVisibility(View.INVISIBLE);
            initCustomFilterMode();
            initPresetFilterMode();

            presetFilterControlPanel.expandPane();
        }
    }

    /**
     * Shows the custom sliders and hides the presets. Both panels are set explicitly because their
     * visibility and collapse state are independent.
     */
    private void initCustomFilterMode() {
        setColorControlPanelHideState(false);
        presetFilterControlButton.setVisibility(View.VISIBLE);
        presetFilterControlButton.setSelected(false);
        customFilterControlButton.setSelected(true);
        customFilterPanel.setVisibility(View.VISIBLE);
        presetFilterControlPanel.setVisibility(View.INVISIBLE);
        presetFilterControlPanel.collapsePane();
        customFilterPanel.expandPane();
    }


    /**
     * Re-applies only the first preset thumbnail marked selected, in the order of
     * allPresetFilters.
     */
    private void applyPreviouslySelectedPresetFilter() {
        for (View allPresetFilter : allPresetFilters) {
            if (allPresetFilter.isSelected()) {
                designTeeFilterHelper.applyFilterByView(allPresetFilter);
                return;
            }
        }
    }

    /**
     * Renders the full-size picture off screen on every slider change and requires
     * pickedPictureCoarse to be non-null. The pixel buffer is destroyed only after its bitmap has
     * been read.
     */
    private void doCustomFilter() {
        // A new renderer and pixel buffer sized to the full picture are created on each call, so
        // cost grows with picture size and slider activity.
        final GPUImageRenderer render = new GPUImageRenderer(colorFilter);
        render.setImageBitmap(pickedPictureCoarse, false);
        PixelBuffer buffer = new PixelBuffer(pickedPictureCoarse.getWidth(), pickedPictureCoarse.getHeight());
        buffer.setRenderer(render);
        Bitmap image = buffer.getBitmap();
        teeView.canvasImage.setImageBitmap(image);
        buffer.destroy();
        teeView.canvasImage.invalidate();

        // Marks the dataset as custom-filtered so the saved design records the slider result
        // rather than a preset.
        tempCreateTeeDataset.filter = "gpu-custom";
    }

    /**
     * Mirror of initCustomFilterMode, with the preset panel shown and expanded and the custom
     * panel hidden and collapsed.
     */
    private void initPresetFilterMode() {
        setImageFilterControlPanelHideState(false);
        presetFilterControlButton.setVisibility(View.VISIBLE);
        presetFilterControlButton.setSelected(true);
        customFilterControlButton.setSelected(false);
        customFilterPanel.setVisibility(View.INVISIBLE);
        presetFilterControlPanel.setVisibility(View.VISIBLE);
        presetFilterControlPanel.expandPane();
        customFilterPanel.collapsePane();
    }

    /**
     * Writes back the transformation captured in onCreateView and applies it to the canvas image.
     * Filters and texts are left untouched.
     */
    private void reset() {
        teeView.teeDataset.imageRotation = rotation;
        teeView.teeDataset.imageScale = scale;
        teeView.teeDataset.imageTranslation.setX(translationX);
        teeView.teeDataset.imageTranslation.setY(translationY);
        teeView.canvasImage.applyTransformation(
                teeView.teeDataset.imageTranslation,
                teeView.teeDataset.imageRotation,
                teeView.teeDataset.imageScale);
    }

    /**
     * Does nothing when the flag already equals the requested state, so repeated calls do not
     * re-run the pane animation.
     */
    private void setColorControlPanelHideState(boolean hideState) {
        if (hideColorPanel != hideState) {
            if (hideState) {
                hideColorPanel = true;
                customFilterPanel.collapsePane();
            } else {
                hideColorPanel = false;
                customFilterPanel.expandPane();
            }
        }
    }

    private void setImageFilterControlPanelHideState(boolean hideState) {
        if (hideImageFilterPanel != hideState) {
            if (hideState) {
                hideImageFilterPanel = true;
                presetFilterControlPanel.collapsePane();
            } else {
                hideImageFilterPanel = false;
                presetFilterControlPanel.expandPane();
            }
        }
    }

    @Override
    public void onTextSelected(String fontName) {
        if (editMode != EditMode.TEXT_MODE) {
            initTextMode();
        }
        textControl.setVisibility(View.VISIBLE);
        textStyleBar.setVisibility(View.VISIBLE);
        for (int i = 0; i < fontViewGroup.getChildCount(); i++) {
            TypefaceTextView myTextView = (TypefaceTextView) fontViewGroup.getChildAt(i);
            if (myTextView.getFontName().equals(fontName)) {
                myTextView.setTextColor(Color.RED);
            } else {
                myTextView.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public void onTextDeselected() {
        // INVISIBLE keeps the text controls' space, while GONE removes the style bar from the
        // layout.
        textControl.setVisibility(View.INVISIBLE);
        textStyleBar.setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyboardHidden() {
        // Hides the keyboard only when some view holds focus, since the window token comes from
        // that view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean isImageEditing() {
        return editMode == EditMode.IMAGE_MODE;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The reset item is hidden in text mode, because reset restores only the image
        // transformation.
        inflater.inflate(R.menu.design, menu);
        resetMenuItem = menu.findItem(R.id.menu_reset);
        if (editMode == EditMode.TEXT_MODE) {
            resetMenuItem.setVisible(false);
        } else {
            resetMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                saveTee();
                return true;
            case R.id.menu_reset:
                reset();
                return true;
            default:
                return false;
        }
    }

    /**
     * Deselects text, zooms out and hides the keyboard so the saved canvas shows the whole design.
     * Without a signed-in user, it starts sign-up with request code 21, and onActivityResult calls
     * back here on success.
     */
    private void saveTee() {
        TrackingHelper.getInstance().trackEvent("Started Create Tee", null);
        teeView.deselectTextView();
        teeView.setZoomIn(false, null);
        onSoftKeyboardHidden();
        VelvitroUser currentUser = AppUtils.getCurrentUser(getContext());

        boolean needUserSignIn = currentUser == null;
        if (needUserSignIn) {
            Intent i = SignUpActivity.newIntent(getContext(), null);
            startActivityForResult(i, 21);
        } else {
            String objectId = currentUser.getObjectId();
            // The save work is posted to the main-thread queue, so it runs after the current event
            // has finished.
            new Handler().post(() -> {
                // SendTeeHelper hands data to SaveTeeActivity through static fields, so they are
                // cleared and refilled before that activity starts.
                SendTeeHelper.clear();

                TeeDesignAttr attr = new TeeDesignAttr();
                attr.object_id = objectId;
                attr.dataset = tempCreateTeeDataset;
                attr.style_id = tempCreateTeeDataset.styleId;
                attr.color_id = currentColorId;
                attr.clothing_id = clothingId;
                attr.design_type = 0;
                attr.imageMediaData = mediaData;
                // Privacy comes from the teeArePrivate preference and defaults to public.
                attr.is_private = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("teeArePrivate", false);
                attr.parent_tee_id = parentTeeId;

                SendTeeHelper.param = attr;
                // The canvas is rendered at a size of 600 for the save screen, alongside the
                // unscaled picture.
                SendTeeHelper.canvasBitmap = teeView.getCanvasBitmap(600);
                SendTeeHelper.rawImage = teeView.canvasImage.getRawImage();
                // The dataset is synced with the view here, after attr already references it, so
                // the attributes sent carry the latest transformation and texts.
                teeView.canvasImage.updateTeeDatasetTransformation(tempCreateTeeDataset);
                teeView.updateTeeDatasetTextsFromView();
                startActivity(new Intent(getActivity(), SaveTeeActivity.class));
            });
        }
    }

    @Override
    public void shouldShowClearTextBackgroundButton(boolean show) {
        if (show) {
            clearTextBackgroundButton.setVisibility(View.VISIBLE);
        } else {
            clearTextBackgroundButton.setVisibility(View.INVISIBLE);
        }
    }
}
