/*
 * Shows one tee design as a vertical pager with one page per matching cloth from the local
 * greenDAO database, along with the designer block, like and follower counts, and actions to like,
 * share, report, remix, order and open the cart. onCreate reads the arguments into fields.
 * onCreateView builds a TeeDesign from them, then does one of two things: if no canvas image was
 * passed it fetches the design from the server, otherwise it loads cloths straight away.
 * setUpViewPager then builds the indicators and selects the page of the requested clothing. The
 * cloths list is shared by reference with the pager adapter, and currentPosition, kept by
 * onPageSelected, indexes it for remix, purchase and like tracking. Like status is requested once,
 * by fillData or onCreateOptionsMenu, whichever runs when userId, teeId and the like menu item all
 * exist.
 */
package co.velvitro.android.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.velvitro.android.CartActivity;
import co.velvitro.android.DesignTeeActivity;
import co.velvitro.android.LockerActivity;
import co.velvitro.android.OrderActivity;
import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.UserListActivity;
import co.velvitro.android.adapter.VerticalViewPageTransformer;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.ClothDao;
import co.velvitro.android.greendao.Clothing;
import co.velvitro.android.greendao.ClothingDao;
import co.velvitro.android.helper.AppHelper;
import co.velvitro.android.helper.FileStorageHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.listener.OnDoubleClickListener;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.model.User;
import co.velvitro.android.networking.NetworkHelper;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.FollowStatusAPIResult;
import co.velvitro.android.networking.v1.result.GetTeeInfoAPIResult;
import co.velvitro.android.networking.v1.result.LikeStatusAPIResult;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.shared.view.CircularView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import me.kaelaela.verticalviewpager.VerticalViewPager;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener for the user block, the like views, the remix, order and cart
 * views, and as its own page listener for the pager.
 */
public class TeeDetailFragment extends Fragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "TeeDetailFragment";

    /**
     * Colour of the design; it filters the cloth query in loadClothes and is sent to the order
     * screen. It is -1 when neither argument key is present.
     */
    private int colorId;
    /**
     * Clothing of the design; getMatchedClothIndex uses it to pick the first page shown. It is -1
     * when absent from the arguments.
     */
    private int clothingId;


    private String username;

    private String teeId;
    private String userId;
    /**
     * Null here means the caller passed only ids, which makes onCreateView fetch the full design
     * from the server.
     */
    private String teeCanvasImageUrl;
    private String teeShareUrl;
    private String teeDescription;
    /**
     * Starts from the arguments and is rewritten by setPageIndicatorPosition for the clothing on
     * the shown page. It then serves as the share image and as the download source in
     * saveImageAndShare.
     */
    private String teeUrl;
    private TeeDesign design;


    /**
     * Index into cloths of the page on screen, kept by onPageSelected; remix, purchase and the
     * like event read it.
     */
    private int currentPosition;
    private boolean allowRemix;
    private boolean showOrderButton;
    private String designerUsername;
    private String designerProfilePic;
    private String targetUserId;

    /**
     * Holds the like count minus the user's own like, so toggling isLiked only adds or drops one
     * in the shown total. Example: a server count of 5 with isLiked true stores 4; unliking then
     * shows +4 and liking again shows +5.
     */
    private int likeCountWithoutMyself;
    private boolean isLiked;

    private Animation likePopupAnimation;

    private ProgressDialog progressDialog;
    /**
     * Cart count updates bound to the current menu's text view; replaced when the menu is rebuilt
     * and stopped in onDestroyView.
     */
    private Subscription cartItemSubscription;

    /**
     * Colour ids as strings, rebuilt from cloths in setUpViewPager and sent along with
     * getDesignInfo.
     */
    private Set<String> colors = new HashSet<>();
    /**
     * The adapter holds this same list through setCloths, so filling or clearing it and then
     * calling notifyDataSetChanged is what changes the pages.
     */
    private ArrayList<Cloth> cloths = new ArrayList<>();
    private ArrayList<CircularView> viewPagerIndicators = new ArrayList<>();
    /**
     * Set once loadLike has been called, so the like status is fetched at most once per fragment.
     */
    private boolean requestedLikeStatus;
    /**
     * The like or unlike request in flight; changeLikeStatus ignores taps while it is still
     * subscribed.
     */
    private Subscription likeChangingRequest;

    private TeeDetailItemFragmentAdapter teeDetailItemFragmentAdapter;

    private TextView cartButton;
    private TextView teeCountText;
    private TextView userNameText;
    private TextView followerCountText;
    private TextView likeCountText;
    private VerticalViewPager pager;
    private LinearLayout viewPagerIndicatorContainer;
    private ImageButton remixButton;
    private View orderButton;
    private ImageView profileImage;
    private ImageView teeDetailLikePopup;

    /**
     * Null until onCreateOptionsMenu runs. updateLikeStateInternalState dereferences it, which is
     * why shouldRequestLikeStatus waits for it.
     */
    private MenuItem likeMenuItem;
    private CallbackManager callbackManager;

    /**
     * Read once from the arguments; when true, setUpViewPager opens the order screen as soon as
     * the cloths are ready.
     */
    private boolean purchase;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle b = getArguments();
        // "color_id" is a fallback key for callers that use it; -1 when neither key is present.
        colorId = b.getInt("colorId", b.getInt("color_id", -1));
        clothingId = b.getInt("clothingId", -1);
        teeId = b.getString("teeId");
        userId = b.getString("userId");
        username = b.getString("username");
        teeCanvasImageUrl = b.getString("teeCanvasImage");
        teeUrl = b.getString("teeUrl");

        teeShareUrl = b.getString("teeShareUrl");
        teeDescription = b.getString("teeDescription");

        allowRemix = b.getBoolean("allowRemix");
        showOrderButton = b.getBoolean("showOrderButton");
        purchase = b.getBoolean("purchase");
        // Writing false back into the arguments means a later onCreate on the same bundle does not
        // open the order screen a second time.
        b.putBoolean("purchase", false);
        // Receives the share dialog's result through onActivityResult, for the callback registered
        // in showActionList.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so the share dialog can reach shareCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.tee_detail_view_fragment, container, false);

        Bundle b = getArguments();
        // Defaults to 0 when the caller did not pass a count.
        int designerTeeCount = b.getInt("designerTeeCount");
        if (b.containsKey("designerUsername")) {
            designerUsername = b.getString("designerUsername");
        }
        if (b.containsKey("designerProfilePic")) {
            designerProfilePic = b.getString("designerProfilePic");
        }
        if (b.containsKey("targetUserId")) {
            targetUserId = b.getString("targetUserId");
        }


        // Must run before fillData and the pager setup, since it finds the views they write to and
        // creates the adapter.
        bindViews(view);
        pager.setAdapter(teeDetailItemFragmentAdapter);


        // A design built only from the arguments, so the screen can show data before any server
        // call. fillData ignores it when the canvas image is null.
        design = new TeeDesign();
        design.setCanvasImage(teeCanvasImageUrl);
        design.setTeeImage(teeUrl);
        design.setUrl(teeShareUrl);
        design.setDetail(teeDescription);
        design.setEnableRedesign(allowRemix);
        design.setAllowSell(showOrderButton);
        design.setDesigner(new User());
        design.getDesigner().setTeesCount(designerTeeCount);
        design.getDesigner().setDisplayName(designerUsername);
        design.getDesigner().setProfilePic(designerProfilePic);
        design.getDesigner().setObjectId(targetUserId);
        design.setColorId(colorId);

        fillData(design);

        // Only ids were passed, so the full design is fetched and the cloths are loaded after it
        // arrives. Otherwise the argument data is taken as complete and cloths load from the
        // database at once.
        if (teeCanvasImageUrl == null) {
            showLoadingDialog();
            Velvitro.getClient().getDesignInfo(teeId, colors).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new VelvitroApiObserver<GetTeeInfoAPIResult>(getActivity()) {
                        @Override
                        protected void onSuccess(GetTeeInfoAPIResult result) {
                            // colorId and clothingId must be replaced before loadClothes, because the
                            // cloth query filters on them.
                            colorId = result.design.getColorId();
                            clothingId = result.design.getClothingId();
                            // Replacing design and calling fillData again also refreshes the url,
                            // description and flag fields that the share and order actions read.
                            design = result.design;

                            // Must come before loadClothes because loadClothes appends to cloths
                            // rather than replacing it.
                            clearViews();
                            fillData(design);
                            loadClothes();

                            // Remix stays unclickable from bindViews until the cloths are loaded,
                            // so onRemixButtonPressed has a list to index.
                            remixButton.setClickable(true);
                            setUpViewPager();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Toast.makeText(getActivity(), R.string.ALERT_network_required_message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void onFinished() {
                            // Dismisses the dialog opened by showLoadingDialog above.
                            hideLoadingDialog();
                        }
                    });
        } else {
            loadClothes();

            remixButton.setClickable(true);
            setUpViewPager();
        }


        // Both tracking calls run on every view creation, whichever loading path was taken.
        tracking();
        trackingEvent();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the cart count updates and any pending like request, so their callbacks do not
        // write to views of the destroyed layout.
        if (cartItemSubscription != null) {
            cartItemSubscription.unsubscribe();
        }
        if (likeChangingRequest != null) {
            likeChangingRequest.unsubscribe();
        }
    }

    /**
     * Reads cloths from the local database on the calling thread and appends them to cloths. It
     * keeps rows of colorId that either allow designing or match clothingId. Example: colorId 3
     * and clothingId 7 give every colour-3 cloth with EnableDesign set, plus the colour-3 cloth of
     * clothing 7 even if its design is disabled.
     */
    private void loadClothes() {
        ClothDao dao = ((Velvitro) getActivity().getApplication()).getNewDaoSession().getClothDao();
        QueryBuilder<Cloth> queryBuilder = dao.queryBuilder();

        queryBuilder.whereOr(ClothDao.Properties.EnableDesign.eq(true),
                queryBuilder.and(ClothDao.Properties.ColorId.eq(colorId), ClothDao.Properties.ClothingId.eq(clothingId)));
        queryBuilder.where(ClothDao.Properties.ColorId.eq(colorId));

        cloths.addAll(queryBuilder.list());
    }

    /**
     * Rebuilds colors and one grey indicator per cloth, shows or hides the pager, then selects the
     * page of clothingId. It reads cloths, so it must follow loadClothes.
     */
    private void setUpViewPager() {
        colors.clear();
        viewPagerIndicatorContainer.removeAllViews();
        viewPagerIndicators.clear();

        LayoutInflater inf = LayoutInflater.from(getActivity());
        for (Cloth cloth : cloths) {
            colors.add(Integer.toString(cloth.getColorId()));

            CircularView circularView = (CircularView) inf.inflate(R.layout.viewpager_indicator, viewPagerIndicatorContainer, false);
            circularView.setColor(Color.parseColor("#AAAAAA"));
            viewPagerIndicatorContainer.addView(circularView);
            viewPagerIndicators.add(circularView);
        }
        // With no matching cloth the pager is hidden, and remix and the like event bail out on the
        // empty list.
        if (cloths.size() > 0) {
            pager.setVisibility(View.VISIBLE);
        } else {
            pager.setVisibility(View.GONE);
        }
        // The adapter learns the new count before setCurrentItem, so the pager can move to a page
        // that now exists.
        teeDetailItemFragmentAdapter.notifyDataSetChanged();

        // getMatchedClothIndex returns 0 when clothingId is not among the cloths.
        int selectedPosition = getMatchedClothIndex();
        // Sets the red indicator and teeUrl here directly instead of relying on onPageSelected.
        setPageIndicatorPosition(selectedPosition);
        pager.setCurrentItem(selectedPosition);

        // purchase comes from the arguments; it runs here, once cloths is loaded and the page of
        // the requested clothing is selected, so showPurchase orders that clothing.
        if (purchase) {
            showPurchase(teeId, teeCanvasImageUrl);
        }
    }

    /**
     * Empties colors, cloths and the indicators so a reload starts from nothing; the adapter is
     * told while its shared list is empty.
     */
    public void clearViews() {
        colors.clear();
        cloths.clear();
        teeDetailItemFragmentAdapter.notifyDataSetChanged();

        viewPagerIndicatorContainer.removeAllViews();
        viewPagerIndicators.clear();
    }

    /**
     * One dialog is reused: the first call creates and shows it, later calls show it again.
     */
    private void showLoadingDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void hideLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Copies the design's urls, text and flags into fields, then fills the designer block,
     * follower count, like status and the order and remix buttons. A design without a canvas image
     * counts as not loaded and changes nothing; this is how the argument-built design is skipped
     * when the caller passed only ids.
     */
    private void fillData(TeeDesign design) {
        if (design.getCanvasImage() == null) {
            return;
        }

        teeCanvasImageUrl = design.getCanvasImage();
        teeUrl = design.getTeeImage();
        teeShareUrl = design.getUrl();
        teeDescription = design.getDetail();
        allowRemix = design.isEnableRedesign();
        showOrderButton = design.isAllowSell();

        User designer = design.getDesigner();

        if (designer != null) {
            // targetUserId comes from the designer here and, with showOrderButton, decides whether
            // the order button shows.
            targetUserId = design.getDesigner().getObjectId();
            // Concatenating with "" turns the int into text; setText with an int would treat it as
            // a string resource id.
            teeCountText.setText("" + designer.getTeesCount());
            userNameText.setText(designer.getDisplayName());

            // Requests the follow status between the viewing user and the designer; only the
            // follower count is shown.
            loadFollow(userId, designer.getObjectId());
            NetworkHelper.loadImage(getActivity(), profileImage, designer.getProfilePic(), R.drawable.unnamed_user);
        }

        // One of two places that may request the like status; the flag stops the one in
        // onCreateOptionsMenu from asking again.
        if (shouldRequestLikeStatus()) {
            loadLike(userId, teeId);
            requestedLikeStatus = true;
        }

        // Shown when the design allows selling or the viewer is the designer. INVISIBLE rather
        // than GONE keeps the button's space in the layout.
        if (!showOrderButton && !targetUserId.equals(userId)) {
            orderButton.setVisibility(View.INVISIBLE);
        } else {
            orderButton.setVisibility(View.VISIBLE);
        }
        if (!allowRemix) {
            remixButton.setImageResource(R.drawable.ic_remix_disabled);
        } else {
            remixButton.setImageResource(R.drawable.ic_remix_enabled);
        }
    }

    /**
     * Finds the views, sends their clicks to this fragment and creates the adapter over the shared
     * cloths list.
     */
    private void bindViews(View view) {
        likePopupAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_fade_in_out);
        teeDetailLikePopup = (ImageView) view.findViewById(R.id.teeDetailLikePopup);
        // The like popup is visible only while the fade animation runs, and hidden again when it
        // ends.
        likePopupAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                teeDetailLikePopup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                teeDetailLikePopup.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        viewPagerIndicatorContainer = (LinearLayout) view.findViewById(R.id.view_pager_indicator_container);
        profileImage = (ImageView) view.findViewById(R.id.teeDetailUserBlockImage);
        teeCountText = (TextView) view.findViewById(R.id.teeDetailUserBlockTeeCountTextView);
        userNameText = (TextView) view.findViewById(R.id.teeDetailUserBlockUsernameTextView);
        followerCountText = (TextView) view.findViewById(R.id.teeDetailUserBlockFollowerCountTextView);
        likeCountText = (TextView) view.findViewById(R.id.teeDetailUserBlockLikeCountTextView);
        likeCountText.setOnClickListener(this);
        view.findViewById(R.id.teeDetailUserBlockLikeImageView).setOnClickListener(this);

        remixButton = (ImageButton) view.findViewById(R.id.remix_button);
        remixButton.setOnClickListener(this);
        remixButton.setClickable(false);

        orderButton = view.findViewById(R.id.teeDetailOrderNowButton);
        orderButton.setOnClickListener(this);

        pager = (VerticalViewPager) view.findViewById(R.id.pager);
        // The transformer gives the pages their vertical transition; false keeps the normal
        // drawing order.
        pager.setPageTransformer(false, new VerticalViewPageTransformer());
        // Uses the child fragment manager, so the page fragments belong to this fragment.
        teeDetailItemFragmentAdapter = new TeeDetailItemFragmentAdapter(getChildFragmentManager());
        teeDetailItemFragmentAdapter.setCloths(cloths);
        // Page changes feed onPageSelected, which keeps currentPosition and the indicators in
        // step.
        pager.setOnPageChangeListener(this);

        view.findViewById(R.id.teeDetailUserBlock).setOnClickListener(this);
    }

    /**
     * Logs a page view carrying the tee id as a custom field.
     */
    private void tracking() {
        HashMap<String, String> custom = new HashMap<>();
        custom.put("tee_detail_id", teeId);
        HashMap<String, String> ga = new HashMap<>();
        ga.put("ga", "/teedetail");

        TrackingHelper.getInstance().trackPageView(ga, custom);
    }

    /**
     * Three readiness events are logged every time the view is created, whatever the user does
     * next.
     */
    private void trackingEvent() {
        TrackingHelper.getInstance().trackEvent("Ready to Create Tee", null);
        TrackingHelper.getInstance().trackEvent("Ready to Order", null);
        TrackingHelper.getInstance().trackEvent("Ready to Share Tee", null);
    }

    private void trackingViewedShareMenuEvent() {
        TrackingHelper.getInstance().trackEvent("Viewed Share Tee Menu", null);
    }

    /**
     * type records which share path started: "copy" from copyShareLink or "open in" from
     * saveImageAndShare.
     */
    private void trackingStartedShareTeeEvent(String type) {
        HashMap<String, String> event = new HashMap<>();
        event.put("share type", type);
        TrackingHelper.getInstance().trackEvent("Started Share Tee", event);
    }

    private void trackingSharedTeeEvent() {
        TrackingHelper.getInstance().trackEvent("Shared Tee", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Released after the view is gone; bindViews creates a new one for the next view.
        likePopupAnimation = null;
    }

    /**
     * Shows the stored count plus one if liked (4 while liked shows +5) and swaps the menu icon
     * between filled and hollow.
     */
    private void updateLikeStateInternalState() {
        likeCountText.setText("+" + (likeCountWithoutMyself + (isLiked ? 1 : 0)));
        if (isLiked) {
            likeMenuItem.setIcon(R.drawable.ic_favorite_white);
        } else {
            likeMenuItem.setIcon(R.drawable.ic_favorite_hollow_white);
        }
    }

    /**
     * result.count includes the user's own like, so one is taken off when isLiked. Example: count
     * 5 and liked stores 4, and the display adds it back to show +5.
     */
    private void loadLike(String userId, String teeDesignId) {
        Velvitro.getClient().likeStatus(userId, teeDesignId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<LikeStatusAPIResult>(null) {

                    @Override
                    protected void onSuccess(LikeStatusAPIResult result) {
                        likeCountWithoutMyself = result.count;
                        isLiked = result.isLiked;

                        if (isLiked) {
                            likeCountWithoutMyself -= 1;
                        }
                        updateLikeStateInternalState();
                    }
                });
    }

    /**
     * Only the designer's follower count from the result is used.
     */
    private void loadFollow(String userId, String followingUserId) {
        Velvitro.getClient().followStatus(userId, followingUserId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<FollowStatusAPIResult>(null) {

                    @Override
                    protected void onSuccess(FollowStatusAPIResult result) {
                        followerCountText.setText(String.valueOf(result.followerCount));
                    }
                });
    }

    /**
     * Flips the like state at once and sends a like or unlike; onError flips it back, so the
     * screen never waits for the server. Taps are ignored while a request is still subscribed, so
     * two flips cannot overlap. After a like it also posts a like to Facebook with the current
     * access token, and logs a Firebase like_tee event named after the shown clothing.
     */
    private void changeLikeStatus() {
        if (likeChangingRequest != null && !likeChangingRequest.isUnsubscribed()) {
            Log.d(TAG, "Previous request still loading");
            return;
        }

        Observable<APIResult> request;
        if (!isLiked) {
            request = Velvitro.getClient().likeTee(userId, teeId);
            // clearAnimation restarts the popup if it is still fading from an earlier like.
            teeDetailLikePopup.clearAnimation();
            teeDetailLikePopup.startAnimation(likePopupAnimation);
        } else {
            request = Velvitro.getClient().unlikeTee(userId, teeId);
        }
        // Flipped before the request returns, so the count and icon change immediately.
        isLiked = !isLiked;
        updateLikeStateInternalState();

        likeChangingRequest = request.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<APIResult>(getActivity()) {
                    @Override
                    protected void onSuccess(APIResult result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(getContext(), R.string.ALERT_network_required_message, Toast.LENGTH_SHORT).show();
                        // Undoes the immediate flip so the screen matches the server again.
                        isLiked = !isLiked;
                        updateLikeStateInternalState();
                    }
                });

        // Only likes are mirrored; an unlike sends nothing to Facebook or Firebase.
        if (isLiked) {
            Bundle fbParam = new Bundle();
            // Appending "" turns a null url into the text "null" rather than a null value.
            fbParam.putString("object", teeShareUrl + "");
            fbParam.putString("image", teeUrl + "");
            fbParam.putString("link", teeShareUrl + "");
            Log.d(TAG, "fbParam: " + fbParam);

            // The outcome is only logged; a Facebook failure does not undo the like on the app's
            // own server.
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/og.likes", fbParam,
                    HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    Log.d(TAG, "FB changeLikeStatus done");
                    FacebookRequestError error = graphResponse.getError();
                    if (error != null) {
                        Log.d(TAG, "Like Facebook failed: " + error.getErrorMessage());
                    } else {
                        Log.d(TAG, "successfully Like on Facebook");
                    }
                }
            }).executeAsync();

            // With no cloth (the pager is hidden) there is no clothing to name.
            if (cloths.isEmpty()) {
                return;
            }
            AbstractDao<Clothing, ?> clothingGreenDao = ((Velvitro) getActivity().getApplication()).getNewDaoSession().getClothingDao();
            // The clothing of the page on screen names the product in the event.
            Cloth cloth = cloths.get(currentPosition);
            QueryBuilder<Clothing> clothingQueryBuilder = clothingGreenDao.queryBuilder();
            clothingQueryBuilder.where(ClothingDao.Properties.Id.eq(cloth.clothingId));
            // unique() gives null when no clothing row has that id; the event is then skipped.
            Clothing clothing = clothingQueryBuilder.unique();

            if (clothing != null) {

                Bundle firebaseLikeBundle = new Bundle();
                firebaseLikeBundle.putString("product_type", clothing.getName());
                Velvitro.get(getContext()).getFirebaseTracker().logEvent("like_tee", firebaseLikeBundle);
            }
        }
    }

    /**
     * Offers four actions whose list order must match the index checks in the click handler: 0
     * Facebook, 1 system share, 2 copy link, 3 report.
     */
    private void showActionList() {
        trackingViewedShareMenuEvent();
        ArrayList<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.SHARE_to_facebook));
        items.add(getResources().getString(R.string.Share));
        items.add(getResources().getString(R.string.SHARE_copy_link));
        items.add(getResources().getString(R.string.SHARE_report_inappropriate));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.ChooseAction));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    // For example, the description "Cat" gives "Cat #tshirt #Velvitro \n" followed
                    // by the share URL and "?r=oi"; with no description the text starts at the
                    // hashtags.
                    String shareText = (teeDescription == null ? "" : teeDescription + " ") + "#tshirt #Velvitro \n" + teeShareUrl + "?r=oi";
                    Log.d("Sharelink", teeShareUrl);
                    ShareDialog shareDialog = new ShareDialog(TeeDetailFragment.this);
                    // The dialog's outcome reaches shareCallback by way of callbackManager and
                    // onActivityResult.
                    shareDialog.registerCallback(callbackManager, shareCallback);
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                            .setContentTitle("Can you believe someone made this on their phone?! Check out #tshirt design on #Velvitro")
                            .setContentDescription(shareText)
                            .setContentUrl(Uri.parse(TeeDetailFragment.this.teeShareUrl))
                            .setImageUrl(Uri.parse(TeeDetailFragment.this.teeUrl));
                    shareDialog.show(builder.build());

                } else if (item == 1) {
                    // Downloads the tee image first, then shares it, falling back to text if the
                    // download fails.
                    saveImageAndShare();
                } else if (item == 2) {
                    trackingStartedShareTeeEvent("copy");
                    copyShareLink();
                } else if (item == 3) {
                    showReportList();
                }

                {
                    //FIREBASE: Log Firebase share event
                    Bundle fireshareBundle = new Bundle();
                    // Logged for every choice in this list, the report option included, not only
                    // for completed shares.
                    fireshareBundle.putString("content_type", "my_tee");
                    fireshareBundle.putString("item_id", teeId);
                    Velvitro.get(getContext()).getFirebaseTracker().logEvent("share", fireshareBundle);
                }

            }
        });
        builder.show();
    }

    /**
     * Before Honeycomb the text-only clipboard service is used; later platforms take a ClipData.
     * The shared event is logged before copying.
     */
    @SuppressLint({"NewApi", "ServiceCast"})
    private void copyShareLink() {
        trackingSharedTeeEvent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(teeShareUrl);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Velvitro", teeShareUrl);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(getActivity(), "Copied share link", Toast.LENGTH_SHORT).show();

    }

    /**
     * Downloads teeUrl into a file from FileStorageHelper on the io scheduler, then shares on the
     * main thread. This dialog is local and separate from the progressDialog field.
     */
    private void saveImageAndShare() {
        trackingStartedShareTeeEvent("open in");

        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null,
                getResources().getString(R.string.LOADING_message), true);

        Observable.fromCallable(new Callable<File>() {

            @Override
            public File call() throws IOException {
                File imageFile = FileStorageHelper.getOutputMediaFile(getContext(), "attachment");
                // downloadUrl reports failure as false; throwing turns that into onError, which
                // shares the link instead.
                if (!NetworkHelper.downloadUrl(teeUrl, imageFile)) {
                    throw new IOException();
                }
                return imageFile;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // download failed, share only the link
                        share(false, null);
                    }

                    @Override
                    public void onNext(File imageFile) {
                        progressDialog.dismiss();
                        share(true, imageFile);
                    }
                });
    }

    /**
     * With an attachment the image goes out as a FileProvider uri. Without one, the text built
     * like the Facebook description goes as EXTRA_TEXT, so a null description makes it start at
     * the hashtags.
     */
    private void share(boolean shareWithAttachment, File imageFile) {
        trackingSharedTeeEvent();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String shareText;
        if (shareWithAttachment) {
            Uri uri = FileStorageHelper.getFileProviderUri(imageFile, getContext());
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
        } else {
            shareText = (teeDescription == null ? "" : teeDescription + " ") + "#tshirt #Velvitro \n" + teeShareUrl + "?r=oi";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            shareIntent.setType("*/*");
        }
        // A chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    private void showReportList() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(R.string.SHARE_report_inappropriate);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line);
        arrayAdapter.add(getResources().getString(R.string.REPORT_nudity));
        arrayAdapter.add(getResources().getString(R.string.REPORT_copyright));

        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    reportNudity();
                } else if (which == 1) {
                    reportCopyRight();
                }
            }
        });

        builderSingle.show();
    }

    /**
     * Sends the report to the server and shows a confirmation on success or a toast on error;
     * onFinished closes the local dialog.
     */
    private void reportNudity() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null,
                getResources().getString(R.string.LOADING_message), true);
        Velvitro.getClient().reportNudity(userId, teeId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<APIResult>(getActivity()) {
                    @Override
                    protected void onSuccess(APIResult result) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.tee_reported);
                        builder.setPositiveButton(R.string.ALERT_ok, null);
                        builder.show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(getContext(), R.string.ALERT_network_required_message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onFinished() {
                        progressDialog.dismiss();
                    }
                });

    }

    /**
     * Opens an email chooser with a template body for the user to fill in. The subject ends with
     * the current time from Calendar, and the body ends with username from the arguments.
     */
    private void reportCopyRight() {
        Calendar c = Calendar.getInstance();

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks for apps that send email.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@shop.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Reporting a Violation or Infringement of My Rights-" + c.getTime().toString());
        i.putExtra(Intent.EXTRA_TEXT, "Describe or identify your copyrighted work:\n\n\n\n\nContact Information\n" +
                "Name of rights holder:\n" +
                "Your relationship to the rights holder:\n" +
                "\nYour name:\n" +
                "\nYour employer:\n" +
                "\nYour job title:\n" +
                "\nMailing address:\n" +
                "\nPhone number:\n" +
                "\nEmail:\n" +
                "\n(note that we may provide your contact information and/or the contents of your report to the user that posted the content you are repoating.)\n" +
                "\nWhere are you (or those you represent) based?\n" +
                "\nuser:" + username);
        // the user can choose the email client
        startActivity(Intent.createChooser(i, "Send Email"));
    }

    /**
     * teeId goes into the bundle only when non-null, which is how onRemixButtonPressed leaves the
     * design out when remix is not allowed.
     */
    private void remixTee(String teeId) {
        Bundle b = new Bundle();
        if (teeId != null) {
            b.putString("teeId", teeId);
        }
        Intent intent = new Intent(getActivity(), DesignTeeActivity.class);
        intent.putExtra("select_style_data", b);
        // Needs a non-empty cloths list; onRemixButtonPressed checks this before calling.
        intent.putExtra("selected_cloth", cloths.get(currentPosition));

        intent.putExtra("select_clothing", false);
        startActivity(intent);
    }

    /**
     * Takes the clothing id from the page on screen, or 0 when cloths has no entry at
     * currentPosition (for example an empty list). colorId is the design's colour.
     */
    private void showPurchase(String designId, String canvasImageUrl) {
        int clothId = cloths.size() > currentPosition ? cloths.get(currentPosition).clothingId : 0;
        startActivity(OrderActivity.newIntent(getActivity(), designId, colorId, clothId, canvasImageUrl));
    }

    @Override
    public void onResume() {
        super.onResume();

        //cartButton is manually gen on onCreateOptionsMenu
        if (cartButton != null) {
            // Rebuilding the menu runs onCreateOptionsMenu again, which refreshes the cart count.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Creates the like item, then binds the cart action view and its count subscription.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tee_detail, menu);

        likeMenuItem = menu.findItem(R.id.menu_favourite);
        // Covers the case where fillData ran before the menu existed and so skipped the like
        // request.
        if (shouldRequestLikeStatus()) {
            loadLike(userId, teeId);
            requestedLikeStatus = true;
        }

        RelativeLayout cartWrapper = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.menu_cart));
        // Cart taps go to the cart_wrapper case in onClick.
        cartWrapper.setOnClickListener(this);

        cartButton = (TextView) cartWrapper.findViewById(R.id.cart_items_count);
        // Kept so onDestroyView can stop the cart count updates. A rebuilt menu replaces the
        // earlier request, which would update the old menu's view.
        if (cartItemSubscription != null) {
            cartItemSubscription.unsubscribe();
        }
        cartItemSubscription = AppHelper.cartItemCountToTextView(Velvitro.getClient(), getContext(), cartButton);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns false below, so the item is not marked as consumed here.
        switch (item.getItemId()) {
            case R.id.menu_favourite:
                changeLikeStatus();
                break;
            case R.id.menu_share:
                showActionList();
                break;
        }
        return false;
    }

    /**
     * Any view sent to this listener that is not listed here throws IllegalArgumentException.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teeDetailUserBlockLikeImageView:
            case R.id.teeDetailUserBlockLikeCountTextView:
                launchLikeListActivity();
                break;
            case R.id.teeDetailUserBlock:
                launchUserDetailActivity(targetUserId);
                break;
            case R.id.remix_button:
                onRemixButtonPressed();
                break;
            case R.id.teeDetailOrderNowButton:
                showPurchase(teeId, teeCanvasImageUrl);
                break;
            case R.id.cart_wrapper:
                launchCartActivity();
                break;
            default:
                throw new IllegalArgumentException("cannot handle this view action");
        }
    }

    /**
     * Opens UserListActivity for this tee with the current user's id from AppUtils and fixed list
     * and header type values.
     */
    private void launchLikeListActivity() {
        Intent intent = new Intent(getActivity(), UserListActivity.class);
        intent.putExtra("co.velvitro.android.UserListActivity.userId", AppUtils.getCurrentUser(getActivity()).getObjectId());
        intent.putExtra("co.velvitro.android.UserListActivity.teeId", teeId);
        intent.putExtra("co.velvitro.android.UserListActivity.listType", 4);
        intent.putExtra("co.velvitro.android.UserListActivity.headerType", 0);
        startActivity(intent);
    }

    /**
     * Opens LockerActivity for the given user with isLocker false.
     */
    private void launchUserDetailActivity(String targetUserId) {
        AppUtils.getCurrentUser(getActivity());

        Intent intent = new Intent(getActivity(), LockerActivity.class);
        intent.putExtra("co.velvitro.android.LockerActivity.isLocker", false);
        intent.putExtra("co.velvitro.android.LockerActivity.targetUserId", targetUserId);

        startActivity(intent);
    }

    /**
     * A cloth with design disabled gets an alert instead. Otherwise allowRemix decides whether the
     * design id goes along to the designer.
     */
    private void onRemixButtonPressed() {
        // No cloth matched the design's colour, so there is nothing to remix.
        if (cloths.isEmpty()) {
            return;
        }
        Cloth cloth = cloths.get(currentPosition);
        if (!cloth.getEnableDesign()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.ALERT_product_disabled_title);
            builder.setMessage(R.string.ALERT_product_disabled_message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        } else if (allowRemix) {
            remixTee(teeId);
        } else {
            remixTee(null);
        }
    }

    /**
     * True only before the first request, and only once userId, teeId and likeMenuItem all exist.
     */
    private boolean shouldRequestLikeStatus() {
        return (!requestedLikeStatus) && (userId != null) && (teeId != null) && likeMenuItem != null;
    }

    /**
     * Linear search for the first cloth of clothingId; returns 0 when none matches, for example
     * when clothingId is -1 from missing arguments.
     */
    int getMatchedClothIndex() {
        for (int i = 0; i < cloths.size(); i++) {
            Cloth cloth = cloths.get(i);
            if (cloth.clothingId == clothingId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Greys every indicator, turns the selected one red, and points teeUrl at the image of that
     * page's clothing, built from teeId and the clothing id. A position past the end leaves all
     * indicators grey and teeUrl unchanged.
     */
    private void setPageIndicatorPosition(int position) {
        int gray = Color.parseColor("#AAAAAA");
        for (CircularView c : viewPagerIndicators) {
            c.setColor(gray);
        }
        if (viewPagerIndicators.size() > position) {
            viewPagerIndicators.get(position).setColor(Color.RED);
        }

        if (cloths.size() > position) {
            Cloth cloth = cloths.get(position);
            this.teeUrl = "https://shop.example/model/" + teeId + "/" + cloth.clothingId;
        }
    }

    @Override
    public void onPageSelected(int position) {
        setPageIndicatorPosition(position);
        // Remix, purchase and the like event read this index afterwards.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pages read the outer cloths list by reference; getCount follows its current size.
     */
    private class TeeDetailItemFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<Cloth> cloths;

        public TeeDetailItemFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the whole list, its position and the canvas url at creation time. A
            // double tap only likes, so on an already liked tee it does nothing.
            return TeeDetailItemFragment.newInstance(cloths, position, teeCanvasImageUrl, new OnDoubleClickListener() {
                @Override
                public void onDoubleClick() {
                    if (!isLiked) {
                        changeLikeStatus();
                    }
                }
            });
        }

        @Override
        public int getCount() {
            return cloths.size();
        }

        /**
         * Stores the list reference itself, so later changes to the outer cloths list reach the
         * adapter without another call.
         */
        public void setCloths(ArrayList<Cloth> cloths) {
            this.cloths = cloths;
        }
    }

    private void launchCartActivity() {
        Intent intent = CartActivity.newIntent(getActivity(), null);
        startActivity(intent);
    }

    /**
     * Only an error reaches the user, as an alert; cancel and success are just logged.
     */
    private FacebookCallback<Sharer.Result> shareCallback =
            new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                    Log.d(TAG, "Canceled share to faceook");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(TAG, String.format("Error: %s", error.toString()));
                    showResult("Error", "Cannot connect to facebook");
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(TAG, "Success share to facebook");
                }

                // Builds and shows a simple alert with an OK button on the hosting activity.
                private void showResult(String title, String alertMessage) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(title)
                            .setMessage(alertMessage)
                            .setPositiveButton(R.string.ALERT_ok, null)
                            .show();
                }
            };
}
