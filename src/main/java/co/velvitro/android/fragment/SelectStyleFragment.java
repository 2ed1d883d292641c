/*
 * Shows a list of tee styles, previews each one on the chosen cloth and color, and passes the
 * tapped style's dataset to the host DesignTeeActivity. The arguments pick one of two adapters. In
 * create mode each row previews the coarse picked picture. When a teeId is given, the tee's
 * dataset is fetched from the API and its source image is downloaded into a BehaviorSubject; the
 * remix adapter then draws the row at the matching style position from the fetched dataset. The
 * color selector pushes its selected cloth into the adapter and updates currentColorId, which is
 * sent to the activity along with teeId and clothingId when a row is tapped. Injection in onCreate
 * must happen before onCreateView reads dataManager and client.
 */
package co.velvitro.android.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import co.velvitro.android.DesignTeeActivity;
import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.ClothingColor;
import co.velvitro.android.greendao.Style;
import co.velvitro.android.helper.AssetHelper;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.helper.StyleHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.TeeDataSet;
import co.velvitro.android.networking.NetworkHelper;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.GetTeeDatasetAPIResult;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.android.view.ClothColorSelectView;
import co.velvitro.android.view.TeeView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class SelectStyleFragment extends Fragment {

    private ListView listView;
    @Inject UserDataManager dataManager;
    @Inject VelvitroClient client;

    private boolean isCreateTee;

    private String teeId;
    private CreateTeeViewAdapter adapter;
    /**
     * Starts at 1 and changes only when arguments exist; with arguments but no cloth and no
     * "clothing_id" entry it becomes 0.
     */
    private int clothingId = 1;
    private Cloth selectedCloth;
    private ClothColorSelectView colorSelector;

    private String srcImageUrl;

    /**
     * Replays the latest downloaded remix bitmap to each new subscriber, so rows bound before or
     * after the download finishes both receive it.
     */
    private BehaviorSubject<Bitmap> remixImageSubject = BehaviorSubject.create();
    /**
     * Null either when there is no remix source or while it is still downloading; the remix click
     * handler tells these apart by checking srcImageUrl.
     */
    private Bitmap remixImage;
    private Bitmap tempCreateTeeBitmap;
    private Bitmap createTeeBitmap;

    private TeeDataSet teeDataset;
    private Subscription remixTeeSubscription;

    /**
     * Taken from the selector's cloth once setup finishes, then replaced by the parsed tag of each
     * tapped color button.
     */
    private int currentColorId;

    /**
     * Casts the host to DesignTeeActivity, so the fragment works only inside that activity; it
     * forwards the fragment's current teeId, color id and clothing id with the given image and
     * dataset.
     */
    private void createTee(Bitmap image, TeeDataSet teeDataSet){
        ((DesignTeeActivity)getActivity()).startDesignTee(image, teeDataSet, teeId, currentColorId, clothingId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills dataManager and client through the app component; onCreateView depends on both
        // being set.
        Velvitro.get(getContext()).getAppComponent().inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.select_style_fragment, container, false);
        bindViews(view);

        // Read before the arguments; it becomes the row image (createTeeBitmap) only in create
        // mode, so rows built by the base adapter in remix mode get a null bitmap.
        tempCreateTeeBitmap = ((DesignTeeActivity)getActivity()).getPickedPictureCoarse();

        Bundle args = getArguments();
        if (args != null) {
            teeId = args.getString("teeId");
            isCreateTee = args.getBoolean("is_create_tee");
            selectedCloth = args.getParcelable("cloth");
            // A parcelled cloth takes precedence over a plain "clothing_id" argument.
            if (selectedCloth != null) {
                clothingId = selectedCloth.clothingId;
            } else {
                clothingId = args.getInt("clothing_id", 0);
            }
        }
        
        // A fresh list shared by the adapter and getRemixTeePosition, so an index found by the
        // search is also an adapter position.
        ArrayList<Style> styles = new ArrayList<>(StyleHelper.getStylesWithOrder(getActivity()));
        if (isCreateTee) {
            createTeeBitmap = tempCreateTeeBitmap;
            adapter = new CreateTeeViewAdapter(getActivity(), styles);
        }
        else {
            adapter = new ReMixTeeViewAdapter(getActivity(), styles);
        }
        Pair<List<Cloth>, List<ClothingColor>> result =  AssetHelper.loadClothAndColors((Velvitro) getActivity().getApplication());
        colorSelector.setAssets(result.first, result.second);
        colorSelector.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each color button's tag holds its color id as text; a non-numeric tag throws
                // NumberFormatException here.
                currentColorId = Integer.parseInt(v.getTag().toString());
                adapter.setCloth(colorSelector.getSelectedCloth());
                adapter.notifyDataSetChanged();
            }
        });
        // With a parcelled cloth, both its clothing and color are preselected; otherwise only
        // clothingId is set and the selector picks the color.
        if (selectedCloth != null) {
            colorSelector.setClothingId(selectedCloth.clothingId);
            colorSelector.setColorId(selectedCloth.colorId);
        }else {
            colorSelector.setClothingId(clothingId);
        }
        colorSelector.setupButtons();
        // getCount returns 0 while the cloth is null, so the list shows no rows until this call;
        // getSelectedCloth must return non-null here, or the next line throws.
        adapter.setCloth(colorSelector.getSelectedCloth());
        currentColorId = colorSelector.getSelectedCloth().colorId;

        listView.setAdapter(adapter);
        //load teeDataset in case of remake
        if (teeId  != null){
            String userId = dataManager.getUser().getObjectId();
            // Kept so onDestroy can unsubscribe, which stops the callbacks below from touching
            // views of a destroyed fragment.
            remixTeeSubscription = client.getTeeDataset(teeId,userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new VelvitroApiObserver<GetTeeDatasetAPIResult>(this.getActivity()) {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Runs after the observer's own error handling; the list keeps showing
                            // the plain style rows.
                            Toast.makeText(SelectStyleFragment.this.getActivity(), R.string.ALERT_get_tee_error,
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void onSuccess(GetTeeDatasetAPIResult response) {
                            // The image download starts here, and its bitmap reaches rows later
                            // through remixImageSubject.
                            srcImageUrl = response.smallImage;
                            loadRemixImage(srcImageUrl);
                            teeDataset = response.dataset;
                            // The remix preview always starts with the "Normal" filter and no
                            // custom filter, whatever the saved tee used.
                            teeDataset.useCustomFilter = false;
                            teeDataset.filter =  "Normal";
                            // Must come after teeDataset is assigned, because the search reads
                            // teeDataset.styleId.
                            int remixPosition = getRemixTeePosition(styles);
                            if (adapter instanceof ReMixTeeViewAdapter)
                                ((ReMixTeeViewAdapter) adapter).setRemixTeePosition(remixPosition);
                            adapter.notifyDataSetChanged();
                            // Scrolls the list so the remix row is visible.
                            listView.setSelection(remixPosition);
                        }
                    });
        }

        tracking();
        return view;
    }

    /**
     * Linear search for the first style whose id equals the dataset's styleId, falling back to 0;
     * with style ids 4, 7, 9 a styleId of 7 gives 1, and 5 gives 0.
     */
    private int getRemixTeePosition(List<Style> styles) {

        int index = 0;
        for (int i = 0; i < styles.size(); i++) {
            Style style = styles.get(i);
            if (style.getId() == this.teeDataset.styleId) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void loadRemixImage(String url) {
        NetworkHelper.loadImage(this.getContext(), url, null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Stored for the click handler, which saves it as the source image, then pushed to
                // the subject for any rows waiting on it.
                remixImage = loadedImage;
                remixImageSubject.onNext(loadedImage);
            }
        });
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.selectStyleListView);
        colorSelector = (ClothColorSelectView) view.findViewById(R.id.color_selector);
    }

    /**
     * Records a page view keyed "ga" with "/stylepicker" each time the view is created.
     */
    private void tracking() {
        HashMap<String, String> createTeeTrackingMap = new HashMap<>();
        createTeeTrackingMap.put("ga","/stylepicker");
        TrackingHelper.getInstance().trackPageView(createTeeTrackingMap, null);
    }

    /**
     * One TeeView per style, tagged with its position; a tap starts the design with
     * createTeeBitmap, or shows "No image" when it is null.
     */
    private class CreateTeeViewAdapter extends BaseAdapter {


        private final Context context;
        private final ArrayList<Style> styles;
        private Cloth cloth;
        protected View.OnClickListener teeOnClickListener;

        public CreateTeeViewAdapter(Context context, ArrayList<Style> styles) {
            this.context = context;
            this.styles = styles;
            teeOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (createTeeBitmap != null) {
                        int index = (Integer) v.getTag();
                        Style style = getItem(index);
                        createTee(createTeeBitmap, style.getDataSet());
                    } else {
                        Toast.makeText(context, "No image", Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }

        /**
         * Hook that the remix adapter overrides to attach its own listener.
         */
        protected void setOnClickListener(View v){
            v.setOnClickListener(teeOnClickListener);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TeeView teeView;
            // New views get the bitmap and style id through the constructor; recycled views have
            // their image and dataset replaced, so the content matches the position they are now
            // bound to.
            if (convertView == null) {
                teeView = new TeeView(context, (int)getItemId(position), createTeeBitmap, false);
                teeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                teeView = (TeeView) convertView;
                Style style = getItem(position);

                // load smaller image in list view for better performance
                if (createTeeBitmap != null)
                    teeView.canvasImage.setImageBitmap(createTeeBitmap);

                teeView.setTeeDataset(style.getDataSet());
            }
            // Click listeners read this tag back to look up the style.
            teeView.setTag(position);
            teeView.setCloth(getCloth());
            setOnClickListener(teeView);
            return teeView;
        }

        @Override
        public int getCount() {
            // Reports zero rows until setCloth has been called.
            return cloth == null ? 0 : styles.size();
        }

        @Override
        public Style getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return styles.get(position).getId();
        }

        public void setCloth(Cloth cloth){
            this.cloth = cloth;
        }

        public Cloth getCloth(){
            return this.cloth;
        }
    }

    /**
     * Once teeDataset has arrived, the row at remixTeePosition is built fresh from the fetched
     * dataset and every row gets a listener that uses the remix image; before that, every row
     * comes from the base adapter.
     */
    private class ReMixTeeViewAdapter extends CreateTeeViewAdapter {

        private int remixTeePosition = 0;

        public void setRemixTeePosition(int remixTeePosition) {
            this.remixTeePosition = remixTeePosition;
        }

        /**
         * Used only on rows returned while teeDataset is still null; after that, getView attaches
         * its own listener to each row. Unlike the base listener, it does not check for a null
         * bitmap.
         */
        private View.OnClickListener defaultTeeOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                Style style = getItem(index);
                createTee(createTeeBitmap, style.getDataSet());
            }
        };

        public ReMixTeeViewAdapter(Context context, ArrayList<Style> styles) {
            super(context, styles);
        }

        @Override
        protected void setOnClickListener(View v){
            v.setOnClickListener(defaultTeeOnClickListener);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TeeDataSet teeDataSet;
            TeeView teeView;
            if (teeDataset != null) {
                // The remix row is never recycled: a new TeeView is built from the dataset on
                // every call, and if construction throws, the base row for that style is returned
                // instead.
                if (position == remixTeePosition) {
                    teeDataSet = teeDataset;
                    try {
                        teeView = new TeeView(getActivity(),teeDataset, false);
                    } catch (Exception e) {
                        return super.getView(position, convertView, parent);
                    }

                    teeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    teeView.setCloth(super.getCloth());
                } else {
                    Style style = getItem(position);
                    teeDataSet = style.getDataSet();
                    // Built with the base listener, which is replaced below.
                    teeView = (TeeView) super.getView(position, convertView, parent);
                }

                teeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refuses while the remix image is still downloading; with no srcImageUrl
                        // it continues with a null image.
                        if (remixImage == null && srcImageUrl != null) {
                            Toast.makeText(getActivity(), R.string.ALERT_image_not_yet_loaded, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        android.net.Uri imagePath = null;
                        if (remixImage != null) {
                            try {
                                // Saves the bitmap and records its uri as the source image path;
                                // on IOException it shows a toast and does not start the design.
                                imagePath = ImageHelper.saveSourceImage(getActivity(), remixImage);
                                AppUtils.setImageSourceFilePath(getContext(), imagePath);
                            } catch (IOException e) {
                                Toast.makeText(getContext(), R.string.ALERT_write_image_Fail, Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else{
                            // Clears the stored path so a stale source image is not reused.
                            AppUtils.setImageSourceFilePath(getContext(), null);
                        }
                        // Every row, not only the remix row, combines the remix image with that
                        // row's dataset.
                        createTee(remixImage, teeDataSet);
                    }
                });

                // On a fresh subscription the subject delivers the current bitmap at once if it
                // has already loaded, otherwise it delivers when the load finishes. Each call to
                // getView adds a subscription, which ends after that one bitmap.
                if (srcImageUrl != null) {
                    // A final copy is needed so the anonymous subscriber can capture the view.
                    final TeeView finalTeeView = teeView;
                    remixImageSubject.take(1).subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            finalTeeView.setImage(bitmap);
                        }
                    });
                }
                return teeView;
            }else {
                return super.getView(position, convertView, parent);
            }

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the API call needs cancelling; each subject subscription ends by itself after one
        // bitmap.
        if (remixTeeSubscription != null)
            remixTeeSubscription.unsubscribe();
    }

}
