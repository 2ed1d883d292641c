/*
 * Draws and edits a tee design: a cloth background, a user picture in a masked image view, extra
 * images and single-line text views placed from a TeeDataSet, and an overlay image from the cloth.
 * setCloth must run before measuring and layout do anything, because the canvas rect and
 * canvasScale come from the cloth. updateViewWithDataset rebuilds the child views from the
 * dataset, and onMeasure and onLayout map dataset frames to pixels through canvasScale and
 * deviceScale (view width / 320). In editable mode, the touch, focus and text-change handlers
 * select, drag, resize and zoom texts, write the changes back into the dataset, and report
 * selection and keyboard state to a TeeViewEditTextListener. extraTexts and teeDataset.texts are
 * kept parallel by index throughout.
 */
package co.velvitro.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import co.velvitro.android.R;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.helper.ArrayListHelper;
import co.velvitro.android.helper.AssetHelper;
import co.velvitro.android.helper.DesignTeeFilterHelper;
import co.velvitro.android.helper.FontHelper;
import co.velvitro.android.helper.FontPaddingHelper;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.helper.StyleHelper;
import co.velvitro.android.listener.TeeViewEditTextListener;
import co.velvitro.android.model.CustomFilterValue;
import co.velvitro.android.model.DatasetARGB;
import co.velvitro.android.model.DatasetImage;
import co.velvitro.android.model.DatasetPadding;
import co.velvitro.android.model.DatasetText;
import co.velvitro.android.model.DatasetViewFrame;
import co.velvitro.android.model.TeeDataSet;
import co.velvitro.android.networking.NetworkHelper;
import co.velvitro.androidGPUImageFilters.GPUImageColorControl;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Children stay in a fixed stacking order: cloth background, picture, extra images and texts,
 * overlay image, then the selection boundary. Extra images and texts are inserted just below the
 * overlay, so the overlay draws above them and the boundary draws above everything. extraImages
 * and extraTexts match teeDataset.images and teeDataset.texts index by index, and every lookup
 * from a view to its dataset entry depends on that.
 */
public class TeeView extends ViewGroup {
    /**
     * Pixels per reference unit, set in onMeasure as the width divided by 320; a 1080-pixel width
     * gives 3.375.
     */
    private float deviceScale = 1;
    /**
     * Canvas rect of the current cloth in the 320-wide reference space, possibly moved vertically
     * when the view wraps its content; it stays null until setCloth runs.
     */
    private RectF canvas;
    /**
     * True when the height is not fixed; the view is then measured as a square and the canvas is
     * recentred vertically.
     */
    private boolean wrapContent;

    /**
     * Reference units per dataset unit, derived from the canvas width in setCloth; frames, font
     * sizes and padding are multiplied by it and by deviceScale before layout.
     */
    private float canvasScale = 1;

    /**
     * Last zoom state, so setZoomIn animates only on a change.
     */
    private boolean zoomedIn = false;
    /**
     * Resting vertical translation; zoom animations are computed from it and return to it.
     */
    private float originalShift = 0;

    public Cloth cloth;
    public TeeDataSet teeDataset;
    public MaskedImageView canvasImage;

    private CropImageView teeBackgroundImage;
    private ImageView teeCanvasBackgroundImage;
    private ArrayList<TextView> extraTexts;
    private TextView currentTextView;
    private ArrayList<ImageView> extraImages = new ArrayList<>();

    private boolean editable;
    private boolean shouldApplyFilter;

    /**
     * Index of currentTextView in extraTexts and teeDataset.texts, or -1 when no text is selected.
     */
    private int currentTextViewArrPosition = -1;
    /**
     * Reference-unit distance the canvas was moved by verticalCenterRect; it reaches the
     * background crop offset converted to pixels.
     */
    private int shiftedPos = 0;

    /**
     * First background bitmap loaded for the current cloth; setCloth resets it to null.
     */
    private Bitmap teeBackgroundBitmap;
    private Observable<Bitmap> teeBackgroundObservable;

    public enum Alignment {
        CENTER, LEFT, RIGHT
    }

    private Alignment mAlignment = Alignment.CENTER;

    // For customFilter
    private GPUImageColorControl colorFilter;
    private PixelBuffer colorBuffer; // offscreen render buffer for the custom filter
    private Bitmap unfilteredImage; // the picture before the custom filter
    private Bitmap filteredImage; // the custom filter's last output
    private View selectedTextBoundary;

    private TeeViewEditTextListener teeViewEditTextListener;

    private TextWatcher textOnChangeListener;
    private View.OnTouchListener textsOnTouchListener;
    private View.OnFocusChangeListener textFocusChangeListener;

    /**
     * Position at ACTION_DOWN; a gesture becomes a move once it is more than 10 pixels away from
     * it.
     */
    private PointF touchBegin = new PointF();
    /**
     * Position of the previous event, so drag steps are measured incrementally and the frame
     * follows the finger.
     */
    private PointF touchMove = new PointF();
    private boolean isMove = false;

    /**
     * Builds the three fixed children and the listeners, then fills in the rest from the dataset.
     * No cloth is set yet, so measuring and layout return early until setCloth is called.
     */
    public TeeView(Context context, TeeDataSet teeDataset, boolean editable) {
        super(context);
        Log.d("TeeView", "Initialization");
        this.editable = editable;
        this.teeDataset = teeDataset;

        teeBackgroundImage = new CropImageView(context);
        addView(teeBackgroundImage);

        initListener();

        canvasImage = new MaskedImageView(context, teeDataset.imagePosition, teeDataset.imageDefault, teeDataset.mask, this);
        canvasImage.setScaleType(ImageView.ScaleType.FIT_START);
        addView(canvasImage);
        // Cleared here so the first updateViewWithDataset leaves the picture unfiltered; the other
        // constructors set it only after that call, so their bitmap is filtered on the next
        // update.
        shouldApplyFilter = false;

        teeCanvasBackgroundImage = new ImageView(context);
        addView(teeCanvasBackgroundImage);

        if (editable) {
            // The group takes focus before its children, so touching the view does not pass focus
            // straight to a text view.
            setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            setFocusableInTouchMode(true);
            setFocusable(true);
        }

        updateViewWithDataset();
    }

    /**
     * Loads the dataset by record id through StyleHelper; a null bitmap keeps the dataset's
     * default picture and leaves filtering off.
     */
    public TeeView(Context context, int recordId, Bitmap imageBitmap, boolean editable) {
        this(context, StyleHelper.getTeeDatasetWithRecordId(context, recordId), editable);
        this.editable = editable;
        if (imageBitmap != null) {
            canvasImage.setImageBitmap(imageBitmap);
            shouldApplyFilter = true;
        }
    }

    /**
     * Unlike the record-id constructor, this one sets the bitmap and enables filtering without a
     * null check.
     */
    public TeeView(Context context, TeeDataSet teeDataset, Bitmap imageBitmap, boolean editable) {
        this(context, teeDataset, editable);
        this.editable = editable;
        shouldApplyFilter = true;
        canvasImage.setImageBitmap(imageBitmap);
    }

    private void initListener() {
        // A touch on the selected text goes to the text view itself so the cursor can move, and
        // its release zooms in. A release on any other text selects it. Returning true keeps these
        // touches from reaching TeeView's own handlers.
        textsOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (currentTextView == view) {
                    view.onTouchEvent(event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        setZoomIn(true, currentTextView);
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectTextView((TextView) view);
                    }
                }
                return true;
            }
        };

        // Each edit of the selected text refits its frame width and height through
        // updateTextFrameSize, then relayouts. Edits are ignored while no text is selected.
        textOnChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isTextEditing()) {
                    if (currentTextView != null) {
                        updateTextFrameSize(currentTextView);
                        requestLayout();
                    }
                }
            }
        };

        // setZoomIn installs this on a text view when zooming in. Losing focus removes it from
        // that view and zooms back out; gaining focus zooms in, which setZoomIn ignores if the
        // view is already zoomed.
        textFocusChangeListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                Log.d("TeeViewZoom", "focus " + hasFocus + " " + System.identityHashCode(view));
                if (!hasFocus) {
                    view.setOnFocusChangeListener(null);
                }
                setZoomIn(hasFocus, view);
            }
        };
    }

    /**
     * Converts dataset units to pixels: with canvasScale 2 and deviceScale 3.375, a 10-unit font
     * becomes 67.5 pixels.
     */
    private float totalScale() {
        return canvasScale * deviceScale;
    }

    /**
     * Moves a frame vertically so it is centred in a 320-unit-high square, keeping its height and
     * horizontal position. Example: top 40 and height 200 give targetY 60, an offset of +20, and a
     * new top of 60.
     */
    public RectF verticalCenterRect(RectF frame) {
        float availableHeight = 320;
        float targetY = (availableHeight - frame.height()) / 2;
        RectF result = new RectF(frame);
        result.offset(0, -(frame.top - targetY));
        return result;
    }


    /**
     * Enables filtering before the rebuild, so the new bitmap passes through the filter in
     * updateViewWithDataset.
     */
    public void setImage(Bitmap bitmap) {
        canvasImage.setImageBitmap(bitmap);
        shouldApplyFilter = true;

        updateViewWithDataset();
    }

    /**
     * Derives the canvas from the cloth, starts loading the cloth's overlay and background images,
     * and recomputes canvasScale. wrapContent is read from the layout params only when they exist;
     * otherwise the value last set by onMeasure stays.
     */
    public void setCloth(Cloth cloth) {
        if (getLayoutParams() != null) {
            wrapContent = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        this.cloth = cloth;
        teeBackgroundBitmap = null;

        if (wrapContent) {
            RectF verticalCenteredRect = verticalCenterRect(cloth.getModelCanvasRect());
            // With the verticalCenterRect example, shiftedPos is 40 - 60 = -20.
            shiftedPos = (int)(cloth.getModelCanvasRect().top - verticalCenteredRect.top);
            Log.d("TeeView", "" + System.identityHashCode(this) + "verticalCenter" + shiftedPos);
            canvas = verticalCenteredRect;
        } else {
            canvas = cloth.getModelCanvasRect();
        }

        Log.d("TeeView", "" + System.identityHashCode(this) + "set canvas and scale to " + canvas.width());
        AssetHelper.loadImageBitmap(getContext(), teeCanvasBackgroundImage, cloth.modelFilterImage);
        // The bitmap is requested inside the subscription, so the load starts when subscribe is
        // called below; the loading listener emits one bitmap and completes.
        teeBackgroundObservable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                AssetHelper.loadImageBitmap(getContext(), TeeView.this.cloth.modelImage, null, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        subscriber.onNext(loadedImage);
                        subscriber.onCompleted();
                    }
                });
            }
        });

        // Delivered on the main thread because the callback touches views. Only the first bitmap
        // of the current cloth is kept; a load for an earlier cloth is dropped.
        final Cloth loadedCloth = cloth;
        teeBackgroundObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (TeeView.this.cloth != loadedCloth) return;
                if (teeBackgroundBitmap == null) teeBackgroundBitmap = bitmap;
                if (wrapContent) {
                    // The offset is converted to pixels with the deviceScale in effect when the
                    // bitmap arrives.
                    teeBackgroundImage.setOffset(shiftedPos * deviceScale);
                }
                teeBackgroundImage.setImageBitmap(teeBackgroundBitmap);
                if (wrapContent) {
                    teeBackgroundImage.requestLayout();
                }
            }
        });

        // Recentring only moves the rect, so the width and the resulting scale are the same
        // whether or not the canvas was recentred.
        canvasScale = teeDataset.getCanvasScale(canvas.width());
    }

    //If text is out of width, change text size.
    private boolean decreaseTextSizeIfOutOfBound(TextView textView, float textViewWidth_f) {
        // Compares the measured width against the canvas width, both in dataset units. It returns
        // true after shrinking the font by one unit and updating the padding, so the caller
        // measures again. It returns false once the text fits or the font size is below 1.
        DatasetText text = getDatasetTextByTextView(textView);
        if (textViewWidth_f < canvas.width() / canvasScale
                || text.fontSize < 1) {
            return false;
        } else {
            text.fontSize = text.fontSize - 1;
            updatePadding(textView);
            Log.d("TeeView", "TextView out of bound");
            return true;
        }
    }

    /**
     * It changes this textView size when text overflow
     */
    private void updateTextFrameSize(TextView textView) {
        updateTextFrameSize(textView, getDatasetTextByTextView(textView));
    }

    /**
     * Measures the view unconstrained at the current font size and converts height and width to
     * dataset units, adding horizontal padding to the width. It repeats with a smaller font while
     * decreaseTextSizeIfOutOfBound reports overflow. Example: canvas width 240 with canvasScale 2
     * allows 120 units, so a 130-unit text loses one font unit per pass until it is under 120.
     */
    private void updateTextFrameSize(TextView textView, DatasetText text) {
        boolean isSizeChanged = false;
        int textViewHeight, textViewWidth;

        while (true) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getFontSize() * totalScale());
            textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            textViewHeight = textView.getMeasuredHeight();
            textViewWidth = textView.getMeasuredWidth();
            float textView_height_f = textViewHeight / totalScale();
            float textView_width_f = textViewWidth / totalScale() + text.padding.getLeft() + text.padding.getRight();
            if (decreaseTextSizeIfOutOfBound(textView, textView_width_f)) {
                isSizeChanged = true;
                continue;
            } else {
                // If the text size was decreased, set frame to max width, otherwise use the measured width
                if (isSizeChanged) {
                    // After any shrink, the frame spans the full canvas width in dataset units
                    // instead of the last measured width.
                    textView_width_f = canvas.width() / canvasScale;
                }
                text.frame.setWidth(textView_width_f);
                text.frame.setHeight(textView_height_f);
                break;
            }
        }
    }

    /**
     * Applies the scaled font size and keeps the text frame inside the canvas.
     */
    private void updateTextFrame(TextView textView) {
        // Runs on every measure pass in editable mode. Besides scaling the font, it stores
        // alignment 0 in the dataset and passes the frame to correctToBound with the canvas size
        // in dataset units.
        DatasetText text = getDatasetTextByTextView(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getFontSize() * totalScale());
        text.fontAlignment = 0;
        text.frame.correctToBound(canvas.width() / canvasScale, canvas.height() / canvasScale);
    }

    /**
     * Remove all padding in the textView.
     */
    private static void removePadding(TextView textView) {
        textView.setPadding(0, 0, 0, 0);
    }

    /**
     * It updates the vertical padding of this textView for its font size.
     */
    private void updatePadding(TextView textView) {
        // FontPaddingHelper fills the dataset padding from the font, and only top and bottom are
        // applied, scaled to pixels. Example: a top padding of 4 units at totalScale 3.375 gives
        // 13.5, which rounds to 14 pixels.
        DatasetText text = getDatasetTextByTextView(textView);
        FontPaddingHelper.setFontSizePadding(text, text.padding);
        textView.setPadding(0, Math.round(text.padding.getTop() * totalScale()), 0, Math.round(text.padding.getBottom() * totalScale()));
    }

    /**
     * Index i must address the same text in extraTexts and teeDataset.texts; only the font size is
     * rescaled, not the frame.
     */
    public void rescaleTexts(int i) {
        TextView textView = extraTexts.get(i);
        DatasetText text = teeDataset.texts.get(i);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getFontSize() * totalScale());
    }

    /**
     * Builds a new colour-control filter and renderer around a mutable copy of the unfiltered
     * picture. The caller sets brightness, contrast and saturation on colorFilter afterwards and
     * reads the result from colorBuffer.
     */
    private void initCustomFilter() {
        Log.d("TeeView", "initCustomFilter");
        colorFilter = new GPUImageColorControl(1.0f, 1.0f, 0.0f);
        GPUImageRenderer gpuImageRenderer = new GPUImageRenderer(colorFilter);
        // getConfig can return null for some bitmap formats. ARGB_8888 is then used so copy() has
        // a valid config.
        // The filter's own output is not filtered again; its source is.
        if (canvasImage.getImageBitmap() != filteredImage) {
            unfilteredImage = canvasImage.getImageBitmap();
        }
        Bitmap.Config config = unfilteredImage.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap bitmap = unfilteredImage.copy(config, true);

        gpuImageRenderer.setImageBitmap(bitmap, false);
        // Offscreen buffer matches the source bitmap size, so the filtered output keeps its
        // resolution. A new buffer is built on every call and destroyed once read.
        colorBuffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        colorBuffer.setRenderer(gpuImageRenderer);
    }

    /**
     * Creates a single-line text view for one dataset entry and appends it to extraTexts, so the
     * caller must already hold the matching entry at the same index of teeDataset.texts. Editable
     * views get the shared touch listener and text watcher; other views can't be clicked or
     * focused.
     */
    private TextView initTextViewWithDatasetText(DatasetText text) {
        TeeViewEditText textView = new TeeViewEditText(getContext());
        textView.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        extraTexts.add(textView);
        if (editable) {
            textView.setOnTouchListener(textsOnTouchListener);
            textView.addTextChangedListener(textOnChangeListener);
        } else {
            textView.setClickable(false);
            textView.setFocusable(false);
        }
        textView.setSingleLine(true);
        textView.setLines(1);
        textView.setText(text.text);

        textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        textView.setBackgroundResource(0);
        textView.setIncludeFontPadding(false);

        // A font unknown to FontHelper is replaced by the fixed default name, and the replacement
        // is written back into the dataset.
        if (!FontHelper.hasFont(text.fontName)) {
            text.fontName = "BebasNeue";
        }
        setTextViewFont(textView, text);
        removePadding(textView);

        textView.setTextColor(Color.argb(text.color.getA(), text.color.getR(), text.color.getG(), text.color.getB()));
        textView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        DatasetARGB backgroundColor = text.backgroundColor;

        if (backgroundColor != null)
            textView.setBackgroundColor(Color.argb(backgroundColor.getA(), backgroundColor.getR(), backgroundColor.getG(), backgroundColor.getB()));

        // Alignment code 0 centres the text, 1 aligns it left and 2 aligns it right, each
        // vertically centred; any other value keeps the default gravity.
        switch (text.fontAlignment) {
            case 0:
                textView.setGravity(Gravity.CENTER);
                break;
            case 1:
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case 2:
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            default:
                break;
        }

        return textView;
    }

    /**
     * Rebuilds the extra image and text views from teeDataset, removing the previous ones first,
     * so it can run repeatedly. It then applies the filter when enabled, creates the selection
     * boundary once, applies the picture transform and requests layout.
     */
    public void updateViewWithDataset() {
        Log.d("TeeView", "updateDataset");

        canvasImage.setMask(teeDataset.mask);

        if (teeDataset.imageHidden) {
            canvasImage.setVisibility(INVISIBLE);
        } else {
            canvasImage.setVisibility(VISIBLE);
        }

        if (extraImages != null && extraImages.size() > 0) {
            for (View imageView : extraImages) {
                removeView(imageView);
            }
            extraImages.clear();
        }

        if (teeDataset.images != null && teeDataset.images.size() > 0) {
            for (DatasetImage datasetImage : teeDataset.images) {
                ImageView imageView = new ImageView(getContext());
                // Names beginning with "http" load through NetworkHelper; any other name is read
                // as an asset bitmap.
                if (datasetImage.imageNamed.startsWith("http")) {
                    NetworkHelper.loadImage(getContext(), imageView, datasetImage.imageNamed);
                } else {
                    imageView.setImageBitmap(ImageHelper.getBitmapFromAsset(getContext(), datasetImage.imageNamed));
                }
                extraImages.add(imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Inserted just below the overlay image, which keeps the overlay drawn above it.
                addViewUnderView(imageView, teeCanvasBackgroundImage);
            }
        }

        if (extraTexts != null && extraTexts.size() > 0) {
            for (View textView : extraTexts) {
                removeView(textView);
            }
            extraTexts.clear();
        }

        if (teeDataset.texts != null && teeDataset.texts.size() > 0) {
            // A new list is created only when the dataset has texts; with no texts, extraTexts
            // stays as the cleared old list or null.
            extraTexts = new ArrayList<>();

            for (int i = 0; i < teeDataset.texts.size(); i++) {
                DatasetText text = teeDataset.texts.get(i);
                // Missing padding is filled in before the view is built, because padding is read
                // during later sizing.
                if (text.padding == null) {
                    text.padding = DatasetPadding.create();
                }
                TextView textView = initTextViewWithDatasetText(text);
                addViewUnderView(textView, teeCanvasBackgroundImage);
            }
        }

        if (shouldApplyFilter) {
            // The preset value for the dataset's filter name is used unless useCustomFilter
            // selects the stored custom value. If the chosen value is null, the picture stays
            // unfiltered.
            CustomFilterValue currentCustomFilter = DesignTeeFilterHelper.getFilterValue(teeDataset.filter);
            if (teeDataset.useCustomFilter) {
                currentCustomFilter = teeDataset.customFilterValue;
            }
            if (canvasImage != null) {
                if (canvasImage.getImageBitmap() != null) {
                    if (currentCustomFilter != null) {
                        // Filters the unfiltered picture behind what canvasImage shows, and replaces
                        // it with the buffer's output.
                        initCustomFilter();
                        // The values are set after initCustomFilter builds the filter and before
                        // getBitmap reads the buffer, so the output reflects them.
                        colorFilter.setBrightness(currentCustomFilter.getBrightness());
                        colorFilter.setContrast(currentCustomFilter.getContrast());
                        colorFilter.setSaturation(currentCustomFilter.getSaturation());
                        filteredImage = colorBuffer.getBitmap();
                        colorBuffer.destroy();
                        canvasImage.setImageBitmap(filteredImage);
                        Log.d("TeeView", "saturation: " + currentCustomFilter.getSaturation() + "contrast: " + currentCustomFilter.getContrast() + "brightness: " + currentCustomFilter.getBrightness());
                    }
                }
            }
        } else {
            Log.d("TeeView", "no customFilter");
        }
        // Created once and added last, so it draws above the other children across rebuilds.
        if (selectedTextBoundary == null) {
            selectedTextBoundary = new View(getContext());
            selectedTextBoundary.setBackgroundResource(R.drawable.textview_border);
            addView(selectedTextBoundary);
        }
        canvasImage.applyTransformation(teeDataset.imageTranslation, teeDataset.imageRotation, teeDataset.imageScale);

        requestLayout();
    }

    /**
     * Stores the resting offset and applies it at once; zoom animations use it as their base.
     */
    public void setOriginalShift(float originalShift) {
        this.originalShift = originalShift;
        setTranslationY(originalShift);
    }

    /**
     * Zooming in scales the whole view by 1.3 and lifts it so the text sits near a third of the
     * width from the top. Example: width 1080, originalShift 0 and text top 900 give desiredY 360
     * and delta 540; shiftUp is capped at 360, so translationY is -360. A view with no height yet
     * uses the last dataset text's frame, converted to pixels, as its top.
     */
    public void setZoomIn(boolean zoomIn, final View view) {
        if (zoomIn == zoomedIn) return;
        zoomedIn = zoomIn;
        if (zoomIn) {
            view.setOnFocusChangeListener(textFocusChangeListener);
            clearAnimation();
            int textY = view.getHeight() != 0 ? view.getTop() : (int) ((canvas.top + teeDataset.texts.get(teeDataset.texts.size() - 1).frame.getY() * canvasScale) * deviceScale);
            int viewY = -(int) originalShift;
            int viewH = getWidth();
            int viewYInZoom = textY - viewY;
            int desiredY = viewH / 3;
            int delta = viewYInZoom - desiredY;
            // shift the view up so the text stays visible, by at most a third of the width
            int shiftUp = Math.min(viewH / 3, Math.max(0, delta));
            animate().scaleX(1.3f).scaleY(1.3f).translationY(originalShift - shiftUp).setDuration(200);
        } else {
            clearAnimation();
            animate().translationY(originalShift).scaleX(1).scaleY(1).setDuration(200);
        }
    }

    /**
     * Converts a rect in reference units to pixels with deviceScale, rounding each edge
     * separately.
     */
    private void layoutWithScale(View view, RectF rect) {
        double scale = deviceScale;
        view.layout(
                (int) Math.round(rect.left * scale),
                (int) Math.round(rect.top * scale),
                (int) Math.round(rect.right * scale),
                (int) Math.round(rect.bottom * scale)
        );
    }

    /**
     * Maps a dataset frame into reference units inside the canvas, then into pixels. Example:
     * frame x 10, y 20, width 100 and height 50, with canvasScale 2 and canvas origin (39, 40),
     * become (59, 80, 259, 180); each edge is then multiplied by deviceScale.
     */
    private void layoutByFrame(View view, RectF buffer, DatasetViewFrame frame) {
        buffer.set(0, 0, frame.getWidth() * canvasScale, frame.getHeight() * canvasScale);
        buffer.offset(canvas.left + frame.getX() * canvasScale, canvas.top + frame.getY() * canvasScale);
        layoutWithScale(view, buffer);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed until setCloth has provided the canvas.
        if (cloth == null) return;

        RectF buffer = new RectF(); // buffer reused for each child layout
        // The cloth background fills the whole view; every other child is placed relative to the
        // canvas rect.
        teeBackgroundImage.layout(0, 0, r - l, b - t);
        layoutWithScale(teeCanvasBackgroundImage, canvas);
        layoutByFrame(canvasImage, buffer, teeDataset.imagePosition);

        if (extraImages != null) {
            for (int i = 0; i < extraImages.size(); i++) {
                View view = extraImages.get(i);
                // Relies on extraImages matching teeDataset.images by index.
                DatasetViewFrame frame = teeDataset.images.get(i).frame;
                layoutByFrame(view, buffer, frame);
            }
        }

        if (extraTexts != null) {
            for (int i = 0; i < extraTexts.size(); i++) {
                TextView view = extraTexts.get(i);
                DatasetViewFrame frame = teeDataset.texts.get(i).frame;
                layoutByFrame(view, buffer, frame);
            }
            // The boundary is placed at the selected text's frame and hidden when no text is
            // selected; when extraTexts is null, its visibility is left as it was.
            if (currentTextView != null) {
                DatasetText selectedDatasetText = getDatasetTextByTextView(currentTextView);
                selectedTextBoundary.setVisibility(VISIBLE);
                layoutByFrame(selectedTextBoundary, buffer, selectedDatasetText.frame);
            } else {
                selectedTextBoundary.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the height is not exact, the view becomes a square as wide as the width spec;
        // otherwise both exact sizes are used. deviceScale is set from the width on every pass, so
        // a 1080-pixel width gives 3.375.
        int width = 0;
        int height = 0;
        final int vSize = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            wrapContent = true;
            height = vSize;
        } else {
            wrapContent = false;
            width = vSize;
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(wrapContent ? vSize : width, wrapContent ? vSize : height);
        deviceScale = vSize / 320.0f;
        // Without a cloth there is no canvasScale yet, so the children are not measured.
        if (cloth == null) return;

        int canvasSize = vSize;
        teeBackgroundImage.measure(
                MeasureSpec.makeMeasureSpec(canvasSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(canvasSize, MeasureSpec.EXACTLY)
        );
        // The overlay is measured at 242 by 328 dataset units, scaled to pixels.
        teeCanvasBackgroundImage.measure(
                MeasureSpec.makeMeasureSpec(Math.round(totalScale() * 242), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(totalScale() * 328), MeasureSpec.EXACTLY)
        );
        canvasImage.measure(
                MeasureSpec.makeMeasureSpec((int) (teeDataset.imagePosition.getWidth() * totalScale()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (teeDataset.imagePosition.getHeight() * totalScale()), MeasureSpec.EXACTLY)
        );
        if (extraImages != null) {
            for (int i = 0; i < extraImages.size(); i++) {
                View child = extraImages.get(i);
                child.measure(
                        MeasureSpec.makeMeasureSpec((int) (teeDataset.images.get(i).frame.getWidth() * totalScale()), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (teeDataset.images.get(i).frame.getHeight() * totalScale()), MeasureSpec.EXACTLY)
                );
            }
        }

        if (extraTexts != null) {
            for (int i = 0; i < extraTexts.size(); i++) {
                // In editable mode, each pass reapplies the font size, stores alignment 0 and
                // bounds the frame; otherwise only the font size is rescaled. The text view is
                // then measured exactly to its frame.
                if (editable) {
                    updateTextFrame(extraTexts.get(i));
                } else {
                    rescaleTexts(i);
                }
                DatasetText text = teeDataset.texts.get(i);
                TextView textView = extraTexts.get(i);
                textView.measure(
                        MeasureSpec.makeMeasureSpec(Math.round(text.frame.getWidth() * totalScale()), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.round(text.frame.getHeight() * totalScale()), MeasureSpec.EXACTLY)
                );
            }
        }
    }

    /**
     * Replaces the dataset and rebuilds the child views from it.
     */
    public void setTeeDataset(TeeDataSet teeDataset) {
        this.teeDataset = teeDataset;
        updateViewWithDataset();
    }

    /**
     * Stores the value only; the picture changes when updateViewWithDataset runs with filtering
     * enabled and useCustomFilter set. Index 0 holds brightness, 1 contrast and 2 saturation.
     */
    public void setBrightness(float brightness) {
        CustomFilterValue currentCustomFilter = getFilterValueFromTeeDataSet(this.teeDataset);
        currentCustomFilter.set(0, brightness);
    }

    public void setContrast(float contrast) {
        CustomFilterValue currentCustomFilter = getFilterValueFromTeeDataSet(this.teeDataset);
        currentCustomFilter.set(1, contrast);
    }

    public void setSaturation(float saturation) {
        CustomFilterValue currentCustomFilter = getFilterValueFromTeeDataSet(this.teeDataset);
        currentCustomFilter.set(2, saturation);
    }

    /**
     * Creates the custom filter value on first use with brightness 0, contrast 1 and saturation 1,
     * and keeps it on the dataset so later calls edit the same object.
     */
    private CustomFilterValue getFilterValueFromTeeDataSet(TeeDataSet teeDataset) {
        if (teeDataset.customFilterValue != null) {
            return teeDataset.customFilterValue;
        } else {
            teeDataset.customFilterValue = new CustomFilterValue();
            teeDataset.customFilterValue.add(0f);
            teeDataset.customFilterValue.add(1f);
            teeDataset.customFilterValue.add(1f);
            return teeDataset.customFilterValue;
        }
    }

    public void setTeeViewEditTextListener(TeeViewEditTextListener teeViewEditTextListener) {
        this.teeViewEditTextListener = teeViewEditTextListener;
    }

    public void selectFirstTextView() {
        if (extraTexts != null && extraTexts.size() > 0) {
            selectTextView(extraTexts.get(0));
        }
    }

    /**
     * Selecting a text first deselects the previous one, which also removes that one if it is
     * empty. It then records the new index and reports the text's font and background state to the
     * listener. A view missing from extraTexts is given index extraTexts.size().
     */
    private void selectTextView(TextView textView) {
        if (textView == currentTextView) return;
        deselectTextView(); // deselect previous textView
        currentTextView = textView; // set current textView
        currentTextView.setCursorVisible(true);
        //Find list index of the textView
        if (extraTexts.indexOf(textView) == -1) {
            currentTextViewArrPosition = extraTexts.size();
        } else {
            currentTextViewArrPosition = extraTexts.indexOf(textView);
        }
        if (teeViewEditTextListener != null) {
            DatasetText text = teeDataset.texts.get(currentTextViewArrPosition);
            teeViewEditTextListener.onTextSelected(text.fontName);
        }
        // The clear-background button is shown only for a background that is present and not
        // transparent.
        DatasetARGB backgroundColor = getDatasetTextByTextView(currentTextView).backgroundColor;

        if (backgroundColor != null) {
            if (backgroundColor.isTransparent()) {
                teeViewEditTextListener.shouldShowClearTextBackgroundButton(false);
            } else {
                teeViewEditTextListener.shouldShowClearTextBackgroundButton(true);
            }
        } else {
            teeViewEditTextListener.shouldShowClearTextBackgroundButton(false);
        }
        requestLayout();
    }

    /**
     * Deselect the current text view.
     */
    public void deselectTextView() {
        // Clears the selection, and the relayout hides the boundary; the listener is told to show
        // the clear-background button.
        if (currentTextView != null) {
            currentTextView.clearComposingText();
            deselectTextView(currentTextView);
            currentTextView = null;
        }
        currentTextViewArrPosition = -1;
        teeViewEditTextListener.shouldShowClearTextBackgroundButton(true);
        requestLayout();
    }

    /**
     * Drops the current text reference without deselecting it, so that view's cursor, focus and
     * listeners stay as they are.
     */
    public void setImageMode() {
        currentTextView = null;
    }

    /**
     * Deselect the parameter text view.
     */
    public void deselectTextView(TextView targetTextView) {
        targetTextView.setOnKeyListener(null);
        targetTextView.setCursorVisible(false);
        targetTextView.clearFocus();

        // The following code delete empty text view in the teeView and change the arrayList
        // accordingly
        if (targetTextView.length() == 0) {
            int textViewArrPosition = extraTexts.indexOf(targetTextView);
            extraTexts = ArrayListHelper.splice(extraTexts, textViewArrPosition);
            // The same index is removed from the dataset list, keeping the two lists aligned.
            teeDataset.texts = ArrayListHelper.splice(teeDataset.texts, textViewArrPosition);
            removeView(targetTextView);
        }
    }

    /**
     * Stores the font name in the dataset, then reapplies typeface, padding and frame size, since
     * a new font changes the measured width.
     */
    public void setCurrentTextFont(String fontName) {
        if (currentTextView == null) return;

        DatasetText text = teeDataset.texts.get(currentTextViewArrPosition);
        text.fontName = fontName;
        setTextViewFont(currentTextView, text);
        updatePadding(currentTextView);
        updateTextFrameSize(currentTextView);
        requestLayout();
    }

    private void setTextViewFont(TextView textView, DatasetText text) {
        textView.setTypeface(FontHelper.getFont(getContext(), text.fontName));
    }

    /**
     * Components are stored in the dataset as floats in r, g, b, a order and applied to the view
     * cast to ints, which Color.argb reads as 0-255. isBackground chooses between background and
     * text colour; setting a background shows the clear-background button.
     */
    public void setTextColor(boolean isBackground, float r, float g, float b, float a) {
        if (currentTextView == null) return;

        DatasetText text = getDatasetTextByTextView(currentTextView);
        DatasetARGB color = new DatasetARGB();

        color.add(r);
        color.add(g);
        color.add(b);
        color.add(a);

        if (isBackground) {
            text.backgroundColor = color;
            currentTextView.setBackgroundColor(Color.argb((int) a, (int) r, (int) g, (int) b));
            teeViewEditTextListener.shouldShowClearTextBackgroundButton(true);
        } else {
            text.color = color;
            currentTextView.setTextColor(Color.argb((int) a, (int) r, (int) g, (int) b));
        }
    }

    /**
     * Only the horizontal position changes. Example for CENTER: canvas width 240 with canvasScale
     * 2 gives 120 units, so a 60-unit frame gets x 30. LEFT sets x to 0, RIGHT sets it to the full
     * canvas width, and correctToBound then receives the frame with the canvas size in dataset
     * units.
     */
    public void setAlignment(Alignment alignment) {
        if (currentTextView == null) return;

        DatasetText text = teeDataset.texts.get(currentTextViewArrPosition);
        text.fontAlignment = 0;
        switch (alignment) {
            case CENTER: {
                text.frame.setX((canvas.width() / canvasScale - text.frame.getWidth()) / 2);
                mAlignment = Alignment.CENTER;
                break;
            }
            case LEFT: {
                text.frame.setX(0f);
                mAlignment = Alignment.LEFT;
                break;
            }
            case RIGHT: {
                text.frame.setX(canvas.width() / canvasScale);
                mAlignment = Alignment.RIGHT;
                break;
            }
        }

        text.frame.correctToBound(canvas.width() / canvasScale, canvas.height() / canvasScale);
        requestLayout();
    }

    public Alignment getAlignment() {
        return mAlignment;
    }

    /**
     * Grows the font by one unit; updateTextFrameSize may shrink it again if the text no longer
     * fits the canvas width.
     */
    public void increaseFontSize() {
        if (currentTextView == null) return;
        DatasetText text = teeDataset.texts.get(currentTextViewArrPosition);
        text.fontSize = text.fontSize + 1;
        updatePadding(currentTextView);
        updateTextFrameSize(currentTextView);
        requestLayout();
    }

    /**
     * Shrinks the font by one unit, then updates the padding and refits the frame to the narrower
     * text.
     */
    public void decreaseFontSize() {
        if (currentTextView == null) return;
        DatasetText text = teeDataset.texts.get(currentTextViewArrPosition);
        text.fontSize = text.fontSize - 1;
        updatePadding(currentTextView);
        updateTextFrameSize(currentTextView);
        requestLayout();
    }

    /**
     * An all-zero colour makes the background transparent; the button is hidden after setTextColor
     * has shown it.
     */
    public void clearTextBackground() {
        if (currentTextView == null) return;
        setTextColor(true, 0, 0, 0, 0);
        teeViewEditTextListener.shouldShowClearTextBackgroundButton(false);
    }

    /**
     * Inserting at the anchor's index moves the anchor up by one, so the new view draws just below
     * it.
     */
    private void addViewUnderView(View view, View addUnderView) {
        addView(view, indexOfChild(addUnderView));
    }

    /**
     * The first text starts from DatasetText.create with the canvas width. Each later text clones
     * the selected text, or the last one if none is selected, placed one frame height lower. The
     * dataset entry is added before initTextViewWithDatasetText appends the view, so both lists
     * grow at the same index. The new text is then sized, selected, focused, zoomed and given the
     * soft keyboard.
     */
    public void addText() {
        if (extraTexts == null) {
            extraTexts = new ArrayList<TextView>();
        }
        int size = extraTexts.size();
        DatasetText newText;
        if (size == 0) {
            newText = DatasetText.create();
            newText.frame.setWidth(canvas.width());
        } else {
            DatasetText baseText = teeDataset.texts.get(size - 1);
            if (currentTextView != null) {
                baseText = getDatasetTextByTextView(currentTextView);
            }
            newText = baseText.clone();
            newText.frame.setY(newText.frame.getY() + newText.frame.getHeight());
        }

        teeDataset.texts.add(newText);
        TextView textView = initTextViewWithDatasetText(newText);
        addViewUnderView(textView, teeCanvasBackgroundImage);
        updatePadding(textView);
        updateTextFrameSize(textView);
        // Keeps the boundary as the last child.
        selectedTextBoundary.bringToFront();
        selectTextView(textView);

        textView.requestFocus();
        setZoomIn(true, textView);
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(textView, 0);
    }

    /**
     * Renders the view into a bitmap cropped to the overlay's bounds and scaled to targetWidth,
     * with both background layers hidden during the draw. Example: an overlay of 400 by 540 pixels
     * and targetWidth 800 give an 800 by 1080 bitmap at scale 2. Layout must have run first,
     * because the overlay's width is the divisor.
     */
    public Bitmap getCanvasBitmap(int targetWidth) {
        int l = teeCanvasBackgroundImage.getLeft();
        int t = teeCanvasBackgroundImage.getTop();
        int r = teeCanvasBackgroundImage.getRight();
        int b = teeCanvasBackgroundImage.getBottom();
        teeBackgroundImage.setVisibility(INVISIBLE);
        teeCanvasBackgroundImage.setVisibility(INVISIBLE);
        Bitmap output = Bitmap.createBitmap(targetWidth, (int) (targetWidth * 1.0 * (b - t) / (r - l)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        float scale = targetWidth * 1.0f / (r - l);
        canvas.scale(scale, scale);
        // Moving the origin to the overlay's top-left corner crops the drawing to it.
        canvas.translate(-l, -t);

        draw(canvas);
        teeBackgroundImage.setVisibility(VISIBLE);
        teeCanvasBackgroundImage.setVisibility(VISIBLE);
        return output;
    }

    /**
     * Returns true when image editing is already active and false when no listener is set.
     * Otherwise it switches the listener to image mode, drops the text selection and hides the
     * keyboard.
     */
    public boolean requestImageEdit() {
        if (isImageEditing()) return true;
        if (teeViewEditTextListener == null) return false;
        teeViewEditTextListener.initImageMode();
        deselectTextView();
        teeViewEditTextListener.onSoftKeyboardHidden();
        return true;
    }

    public boolean isImageEditing() {
        return teeViewEditTextListener != null && teeViewEditTextListener.isImageEditing();
    }

    /**
     * Text editing needs both a listener and a selected text.
     */
    public boolean isTextEditing() {
        return teeViewEditTextListener != null && currentTextView != null;
    }

    /**
     * Looks up the entry at the view's index; the view must be in extraTexts, because index -1
     * would make the lookup throw.
     */
    private DatasetText getDatasetTextByTextView(TextView textView) {
        int position = extraTexts.indexOf(textView);
        return teeDataset.texts.get(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Non-editable views use the default handling. Gestures are tracked from ACTION_DOWN, and
        // moving more than 10 pixels from the start marks the gesture as a move.
        if (!editable) return super.onTouchEvent(ev);
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                touchBegin.set(ev.getX(), ev.getY());
                touchMove.set(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                PointF moveDist = new PointF(touchBegin.x - ev.getX(), touchBegin.y - ev.getY());
                if (moveDist.length() > 10) {
                    isMove = true;
                }
                break;
        }

        // In image mode, every event is forwarded to canvasImage and its result is returned.
        if (isImageEditing()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isMove) {
                return canvasImage.onTouchEvent(ev); // when the user moves the image
            } else {
                return canvasImage.onTouchEvent(ev); // when the user taps the image
            }
        } else if (isTextEditing()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (isMove) {
                        // Each move step is converted to dataset units; a 30-pixel step at
                        // totalScale 6.75 moves the frame about 4.44 units. The frame is then
                        // passed to correctToBound and laid out again.
                        DatasetText text = getDatasetTextByTextView(currentTextView);
                        DatasetViewFrame textViewFrame = text.frame;
                        // by moving the view, the frame moved by touchMove distance
                        textViewFrame.setX(textViewFrame.getX() + (ev.getX() - touchMove.x) / totalScale());
                        textViewFrame.setY(textViewFrame.getY() + (ev.getY() - touchMove.y) / totalScale());
                        text.frame.correctToBound(canvas.width() / canvasScale, canvas.height() / canvasScale);
                        requestLayout();
                    }
                    touchMove.set(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap with no move ends text editing, and the listener is told to hide the
                    // keyboard and that the text was deselected.
                    if (!isMove) {
                        deselectTextView();
                        teeViewEditTextListener.onSoftKeyboardHidden();
                        teeViewEditTextListener.onTextDeselected();
                    }
                    break;
                default:
                    break;
            }
            return true;
        } else {
            // Outside both modes, a tap switches to image editing.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && !isMove) {
                requestImageEdit();
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Non-editable views intercept every event, so their children never receive touches. The
        // same start and move tracking runs here because, once a gesture is intercepted,
        // onTouchEvent may not have seen its ACTION_DOWN.
        if (!editable) return true;
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                touchBegin.set(ev.getX(), ev.getY());
                touchMove.set(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                PointF moveDist = new PointF(touchBegin.x - ev.getX(), touchBegin.y - ev.getY());
                if (moveDist.length() > 10) {
                    isMove = true;
                }
                break;
        }

        if (isImageEditing()) {
            // In image mode, a move is left to the children rather than intercepted.
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isMove) {
                return false;
            }
        }
        // While a text is selected, a drag is taken from the children so onTouchEvent can move the
        // frame; taps still reach the text views.
        if (isTextEditing()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (isMove) return true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isMove) return true;
                    break;
            }
        }
        return false;
    }

    /**
     * Prepares the dataset texts for saving. Horizontal padding is set to zero, and vertical
     * padding is recomputed from the font size and divided by 1.5, so a top of 6 becomes 4. The
     * text is then copied from the matching view.
     */
    public void updateTeeDatasetTextsFromView() {
        for (int i = 0; i < teeDataset.texts.size(); i++) {
            DatasetText text = teeDataset.texts.get(i);
            text.padding.setLeft(0);
            text.padding.setRight(0);
            // Padding is recomputed from the font size first, so each call gives the same result.
            FontPaddingHelper.setFontSizePadding(text, text.padding);
            text.padding.setTop(text.padding.getTop() / 1.5f);
            text.padding.setBottom(text.padding.getBottom() / 1.5f);


            TextView textView = extraTexts.get(i);
            if (textView.getText().length() != 0) {
                //Save the data for editing
                text.text = textView.getText().toString();
            } else {
                //Set to empty text if user doesn't input any text
                text.text = "";
            }
        }
    }
}
