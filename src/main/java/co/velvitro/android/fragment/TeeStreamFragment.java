/*
 * Shows a swipeable stream of tee designs in a ViewPager. Designs arrive six per request from one
 * of three sources: the editor stream, the logged-in user's feed, or a keyword stream picked from
 * a dropdown of cached keywords. onCreateView loads the cached cloths and their color ids,
 * attaches the adapter and calls refresh, which clears the list and fetches page 1. onPageSelected
 * then prefetches the next page as the user nears the end of the last fetched page, and a single
 * in-flight subscription acts as a lock so only one request runs at a time. Selecting a page
 * caches that design for ordering; after a 500 ms settle delay it notifies the listener and
 * toggles the order button.
 */
package co.velvitro.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import co.velvitro.android.OrderActivity;
import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.adapter.TeeViewPagerAdapter;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.DaoSession;
import co.velvitro.android.greendao.TeeStreamKeyword;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.TranslationHelper;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.TeeStreamResult;
import co.velvitro.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TeeStreamFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Picks the request in fetchPage: 0 for the editor stream, 1 for the user feed, and any other
     * value (keyword buttons use -1) for the keyword stream named by currentCategory.
     */
    public int currentStreamId;
    private Button feedChooseButton;

    private LinearLayout feedChooseList;
    private LinearLayout listExtraWrapper;
    /**
     * Stream key of the active option ("editor", "feed" or a keyword name), compared on each
     * option tap so that re-tapping the active option does nothing; null until initFeedList runs.
     */
    private String currentCategory;

    /**
     * Keyword shown on the chooser button, null for the editor and feed options; fetchPage reads
     * currentCategory rather than this field.
     */
    public String keyword;

    public interface TeeStreamFragmentListener {
        public void onSelectedTee(TeeDesign teeDesign);
    }

    /**
     * Shared handler for every option in the chooser list; each button carries its stream id and
     * stream key as view tags.
     */
    private View.OnClickListener feedOptionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            feedChooseList.setVisibility(View.INVISIBLE);
            int streamId = Integer.parseInt(v.getTag(R.id.stream_id).toString());
            String tag = ((Button)v).getTag(R.id.stream_keyword).toString();
            // Assigned before the duplicate check, so the stream id follows the tapped button even
            // when the category is unchanged.
            currentStreamId = streamId;
            if (currentCategory.equals(tag)) {
                return;
            }
            currentCategory = tag;

            // Ids 0 and 1 keep the tapped button's own label; a keyword option shows its raw
            // keyword name instead, so a tag of "summer" sets both keyword and the chooser label
            // to "summer".
            if (streamId == 0) {
                keyword = null;
                feedChooseButton.setText(((Button)v).getText());
            } else if (streamId == 1) {
                keyword = null;
                feedChooseButton.setText(((Button)v).getText());
            } else {
                keyword = currentCategory;
                feedChooseButton.setText(keyword);
            }
            // refresh restarts paging from page 1 for the new stream, then tracking logs the new
            // category.
            refresh();
            tracking();
        }
    };
    private boolean showOrderButton;
    private boolean showTryButton;
    private View orderButton;
    VelvitroClient client;

    private ViewPager teeStreamViewPager;
    private TeeViewPagerAdapter teeViewPagerAdapter;
    /**
     * Designs currently in the pager, in page order. The list is handed to the adapter at
     * construction and then changed here, with notifyDataSetChanged after each change, and
     * fetchPage divides its size by 6 to judge how many pages it holds.
     */
    private ArrayList<TeeDesign> internalTeePageArray;

    /**
     * Highest page number any response has reported; onPageSelected requests maxPageFetched + 1
     * next.
     */
    private int maxPageFetched;
    /**
     * Set once a response reports a negative next_page; it stops onPageSelected from prefetching
     * until refresh resets it.
     */
    private boolean maxPageIsReached = false;

    /**
     * Non-null while a page request is in flight; fetchPage returns early while it is set, and the
     * observer's onFinished clears it.
     */
    private Subscription teeStreamAPISubscription;

    private TeeStreamFragmentListener listener;

    private boolean isLogin = false;
    private String userId = null;
    /**
     * Color ids of the cached cloths as strings, sent with every stream request.
     */
    private Set<String> colors = new HashSet<>();

    private String currentTeeId;
    private int currentTeeColorId;
    private String currentTeeCanvasImage;

    private ArrayList<Cloth> cloths = new ArrayList<>();
    /**
     * Most recently selected position; the delayed runnables in updateDesignerBlock and
     * updateOrderButton act only if it still equals the position they were scheduled for.
     */
    private int currentPositionForDelayedDesignerBoxLoad;
    private DaoSession daoSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first because client is an injected field and is used two lines
        // below.
        Velvitro.get(getContext()).getAppComponent().inject(this);
        Velvitro velvitro = (Velvitro) getActivity().getApplication();
        // The same session is handed to the client here and detached from it in onDestroyView.
        daoSession = velvitro.getNewDaoSession();
        client.setDaoSession(daoSession);

    }

    public TeeStreamFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null only before onCreateView has run; on resume the pages are redrawn
        // from the current list.
        if (teeViewPagerAdapter != null) {
            teeViewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tee_stream_fragment, container, false);

        Bundle argumentBundle = this.getArguments();

        // Arguments must be present. The order button defaults to shown and the try button to
        // hidden.
        showOrderButton = argumentBundle.getBoolean("co.velvitro.android.fragment.TeeStreamFragment.showBuyButton", true);
        showTryButton = argumentBundle.getBoolean("co.velvitro.android.fragment.TeeStreamFragment.showTryButton");
        // The list and the page counter are recreated on each view creation; bindViews passes this
        // list into the adapter, so it must exist first.
        internalTeePageArray = new ArrayList<>();
        maxPageFetched = 0;
        if (AppUtils.getCurrentUser(getActivity()) != null) {
            userId = AppUtils.getCurrentUser(getActivity()).getObjectId();
            isLogin = true;
        } else isLogin = false;

        // bindViews must run before the cloth query below, whose callback uses the adapter and the
        // pager.
        bindViews(v);

        // Load the cached clothes, then start fetching the stream
        daoSession.getClothDao().queryBuilder().rx().list()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Cloth>>() {
                    @Override
                    public void call(List<Cloth> cachedClothes) {
                        // The adapter is attached only after the cloths are set on it, and refresh
                        // then fetches the first page; until this callback runs the pager has no
                        // adapter.
                        cloths.addAll(cachedClothes);
                        for (Cloth cloth : cloths) {
                            colors.add(Integer.toString(cloth.getColorId()));
                        }

                        teeViewPagerAdapter.setCloths(cloths);
                        teeStreamViewPager.setAdapter(teeViewPagerAdapter);
                        refresh();
                    }
                });

        // Keyword options are read from the local cache synchronously, unlike the cloth query
        // above.
        List<TeeStreamKeyword> cachedTeeStreamKeywordList =  daoSession.getTeeStreamKeywordDao().queryBuilder().list();
        insertTeeStreamKeywords(cachedTeeStreamKeywordList);
        // initFeedList sets feedChooseButton and the editor defaults, and tracking reads that
        // button, so initFeedList must run first.
        initFeedList(v);
        tracking();
        TrackingHelper.getInstance().trackEvent("Ready to Order", null);
        return v;

    }

    private void bindViews(View wrapperView) {
        teeStreamViewPager = (ViewPager) wrapperView.findViewById(R.id.teeStreamViewPager);
        listExtraWrapper = (LinearLayout) wrapperView.findViewById(R.id.feed_choose_list_extra_wrapper);
        // Keeps one page on each side of the current one alive.
        teeStreamViewPager.setOffscreenPageLimit(1);
        teeStreamViewPager.addOnPageChangeListener(this);

        // The child fragment manager makes the page fragments children of this fragment.
        teeViewPagerAdapter = new TeeViewPagerAdapter(getChildFragmentManager(), internalTeePageArray, showTryButton);

        orderButton =  wrapperView.findViewById(R.id.order_button);
        if(showOrderButton) {
            orderButton.setOnClickListener(this);
        } else {
            orderButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes all existing options first, so calling it again replaces the keyword buttons instead
     * of adding a second set.
     */
    private void insertTeeStreamKeywords(List<TeeStreamKeyword> cachedTeeStreamKeywordList) {
        listExtraWrapper.removeAllViews();
        Button button;
        LayoutInflater l = LayoutInflater.from(getActivity());
        for (TeeStreamKeyword teeStreamKeyword : cachedTeeStreamKeywordList) {
            button = (Button) l.inflate(R.layout.feed_choose_list_row, listExtraWrapper, false);
            button.setOnClickListener(feedOptionOnClickListener);
            button.setText(TranslationHelper.getTeeStreamName(teeStreamKeyword));

            // Stream id -1 sends this choice to the keyword branch in fetchPage and in the option
            // listener, with the keyword name as the category.
            button.setTag(R.id.stream_id, -1);
            button.setTag(R.id.stream_keyword, teeStreamKeyword.getName());

            listExtraWrapper.addView(button);
        }
    }

    public void scrollToFirst() {
        // Does nothing before the view exists.
        if(teeStreamViewPager != null) {
            teeViewPagerAdapter.notifyDataSetChanged();
            teeStreamViewPager.setCurrentItem(0, false);
        }
    }

    private void tracking() {
        // The page view is sent only when a category is set; the Firebase list-view event is
        // always logged, with the chooser's visible label as its category.
        if (currentCategory != null) {
            HashMap<String, String> customParams = new HashMap<>();
            customParams.put("tee_stream_category", currentCategory);
            HashMap<String, String> data = new HashMap<>();
            data.put("ga", "/teestream");
            TrackingHelper.getInstance().trackPageView(data, customParams);
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, feedChooseButton.getText().toString());
        Velvitro.get(getContext()).getFirebaseTracker().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
    }

    public void setListener(TeeStreamFragmentListener listener) {
        this.listener = listener;
    }

    private void initFeedList(View v) {
        feedChooseButton = (Button)v.findViewById(R.id.feed_choose_button);
        feedChooseList = (LinearLayout)v.findViewById(R.id.tee_stream_feed_choose_list);
        Button editorChoiceButton = (Button)v.findViewById(R.id.editor_choice_button);
        Button myFeedButton = (Button)v.findViewById(R.id.my_feed_button);

        feedChooseButton.setOnClickListener(this);
        editorChoiceButton.setOnClickListener(feedOptionOnClickListener);
        myFeedButton.setOnClickListener(feedOptionOnClickListener);

        editorChoiceButton.setTag(R.id.stream_id, 0);
        editorChoiceButton.setTag(R.id.stream_keyword, "editor");


        myFeedButton.setTag(R.id.stream_id, 1);
        myFeedButton.setTag(R.id.stream_keyword, "feed");

        feedChooseButton.setText(getResources().getString(R.string.STREAM_editor));
        currentStreamId = 0;
        currentCategory = "editor";
        // The personal feed option is offered only to a logged-in user, because the feed request
        // passes userId, which is set only on login.
        if (isLogin)
            myFeedButton.setVisibility(View.VISIBLE);
        else myFeedButton.setVisibility(View.GONE);
    }

    /**
     * @param pageNumber starts from 1
     * @param onSuccessCallback runnable to run on success
     */
    private void fetchPage(final int pageNumber, final Runnable onSuccessCallback) {
        // Only one request runs at a time: a call made while another is in flight is dropped, not
        // queued.
        if (teeStreamAPISubscription != null)
            return;

        // Skips pages already held: with 12 designs, 12 / 6 = 2 > 1 skips page 1, while with 6
        // designs page 1 goes through because 1 > 1 is false.
        if (internalTeePageArray.size() / 6 > pageNumber)
            return;

        Observable<TeeStreamResult> teeStreamObservable;
        // Each branch asks for six designs and passes the cached color ids.
        if (currentStreamId == 0)
            teeStreamObservable = client.teeStream(pageNumber, 6, isLogin, colors);
        else if (currentStreamId == 1)
            teeStreamObservable = client.userFeed(pageNumber, 6, userId, colors);
        else
            teeStreamObservable = client.keywordTeeStream(pageNumber, 6, currentCategory, colors);

        teeStreamAPISubscription = teeStreamObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<TeeStreamResult>(getActivity()) {
                    @Override
                    protected void onSuccess(TeeStreamResult result) {
                        Log.d("TeeStreamFragment", "TeeStreamFragment: getPage response received");
                        if (result.page > maxPageFetched) {
                            maxPageFetched = result.page;
                        }

                        if (result.next_page < 0) {
                            maxPageIsReached = true;
                        }

                        // Appends only if this page is beyond what the list holds: with 6 designs,
                        // a page-1 response gives 1 < 1, false, and is dropped, while a page-2
                        // response gives 1 < 2 and is added.
                        if (internalTeePageArray.size() / 6 < result.page) {
                            ArrayList<TeeDesign> filterNullDesignList = new ArrayList<>();
                            for (TeeDesign teeDesign : result.designs) {
                                // Designs without a designer are left out, so a page can add fewer
                                // than six.
                                if (teeDesign.getDesigner() != null) {
                                    filterNullDesignList.add(teeDesign);
                                }
                            }
                            internalTeePageArray.addAll(filterNullDesignList);
                            teeViewPagerAdapter.notifyDataSetChanged();
                        }

                        // The callback runs after the list update, so it sees the new designs.
                        if (onSuccessCallback != null) {
                            onSuccessCallback.run();
                        }
                    }

                    @Override
                    protected void onFinished() {
                        // Releases the lock so that the next fetchPage can start.
                        teeStreamAPISubscription = null;
                    }
                });

        Log.d("TeeStreamFragment", "TeeStreamFragment fetching page: " + pageNumber);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the shared session from the client and cancels any pending page request when
        // the view goes away.
        client.setDaoSession(null);
        if (teeStreamAPISubscription != null) {
            teeStreamAPISubscription.unsubscribe();
        }
    }

    /**
     * Debounces selection: the listener hears about a design only if the user is still on the same
     * page 500 ms later, so a quick swipe through several pages notifies once.
     */
    private void updateDesignerBlock(final int viewPagerPosition) {
        currentPositionForDelayedDesignerBoxLoad = viewPagerPosition;
        Handler h = new Handler();

        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPositionForDelayedDesignerBoxLoad == viewPagerPosition) {     //user still stops at here
                    // Any failure, such as a position that no longer exists after refresh cleared
                    // the list, is swallowed and the listener is not called.
                    try {
                        TeeDesign teeDesign = internalTeePageArray.get(viewPagerPosition);
                        if (listener != null) {
                            listener.onSelectedTee(teeDesign);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, 500);
    }

    private void updateOrderButton(final int viewPagerPosition) {
        if(!showOrderButton)
            return;
        currentPositionForDelayedDesignerBoxLoad = viewPagerPosition;
        Handler h = new Handler();

        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPositionForDelayedDesignerBoxLoad == viewPagerPosition) {     //user still stops at here
                    try {
                        TeeDesign teeDesign = internalTeePageArray.get(viewPagerPosition);
                        // The order button shows when the design is for sale or when the logged-in
                        // user is its designer.
                        if (teeDesign.isAllowSell() || (isLogin && userId.equals(teeDesign.getDesigner().getObjectId()))) {
                            orderButton.setVisibility(View.VISIBLE);
                        } else {
                            orderButton.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, 500);
    }

    /**
     * Resets paging before fetching page 1; cancelling the pending request first lets the new
     * fetch pass the in-flight check.
     */
    public void refresh() {
        if (internalTeePageArray != null) {
            internalTeePageArray.clear();
            teeViewPagerAdapter.notifyDataSetChanged();
        }

        if (teeStreamAPISubscription != null) {
            teeStreamAPISubscription.unsubscribe();
            teeStreamAPISubscription = null;
        }

        maxPageFetched = 0;
        maxPageIsReached = false;
        fetchPage(1, new Runnable() {
            @Override
            public void run() {
                // Skips the UI work if the fragment is not resumed when page 1 arrives; otherwise
                // setting the adapter again rebuilds the pages from position 0, and the first
                // design is selected.
                if (!isResumed()) return;
                teeStreamViewPager.setAdapter(teeViewPagerAdapter);
                if (internalTeePageArray.size() > 0) {
                    setSelectedItem(0);
                }
            }
        });
    }

    /**
     * Caches the id, color and canvas image that launchOrder sends, then schedules the delayed
     * listener and order-button updates.
     */
    private void setSelectedItem(int position) {
        TeeDesign selectedTeeDesign = internalTeePageArray.get(position);
        currentTeeId = selectedTeeDesign.getId();
        currentTeeColorId = selectedTeeDesign.getColorId();
        currentTeeCanvasImage = selectedTeeDesign.getCanvasImage();
        updateDesignerBlock(position);
        updateOrderButton(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
        if (!maxPageIsReached) {
            int currentPage = position / 6;
            // Prefetches when the selection is in or past the last fetched page and at least its
            // fourth item: with maxPageFetched 1, position 3 gives 0 + 1 >= 1 and 3 + 4 = 7 > 6,
            // so page 2 is requested, while position 2 gives 6 > 6, which is false.
            if (currentPage + 1 >= maxPageFetched && position % 6 + 4 > 6) {
                fetchPage(maxPageFetched + 1, null);
            }
        }
        // Selection state is updated on every page change, whether or not a prefetch starts.
        setSelectedItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_choose_button:
                feedChooserButtonPressed();
                break;
            case R.id.order_button:
                launchOrder();
                break;
            // Only the chooser and order buttons are registered with this listener; any other view
            // throws.
            default:
                throw new IllegalArgumentException("cannot handle this view action");
        }
    }

    private void feedChooserButtonPressed() {
        if (feedChooseList.getVisibility() == View.VISIBLE) {
            feedChooseList.setVisibility(View.INVISIBLE);
        } else {
            feedChooseList.setVisibility(View.VISIBLE);
        }
    }

    private void launchOrder() {
        // Uses the design cached by setSelectedItem; before any selection the id and canvas image
        // are null and the color id is 0.
        startActivity(OrderActivity.newIntent(getActivity(),currentTeeId,  currentTeeColorId, 0, currentTeeCanvasImage));
    }
}
