/*
 * Shows a two-column grid of a user's tee designs, either the ones they created or the ones they
 * liked, and loads them from the server ten at a time. onCreate reads the user ids, list type and
 * locker flag from the arguments. onCreateView builds the adapter, makes taps open the detail
 * screen, and on the viewer's own created list makes long presses ask to delete. fetchData starts
 * paging, and each page is appended to createdTeeArray, which the adapter displays. nextPageNum
 * and the in-flight Subscription keep the requests one at a time and in order.
 */
package co.velvitro.android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.TeeDetailActivity;
import co.velvitro.android.adapter.TeeDesignAdapter;
import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.DaoSession;
import co.velvitro.android.helper.RxBus;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.listener.EndlessRecyclerOnScrollListener;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.TeeDesign;
import co.velvitro.android.model.User;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.GetUserDesignAPIResult;
import co.velvitro.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TeeListFragment extends BaseLazyPageFragment {
    private static String TAG = "LockerFragment";
    @Inject
    VelvitroClient client;
    
    public enum ShowingListType {
        CREATED, LIKES
    }

    private String userId;
    private String targetUserId;
    private User targetUser;
    private RecyclerView teeList;
    private TeeDesignAdapter teeAdapter;

    /**
     * Colour set read from the local Cloth table and sent as a filter with every page request.
     */
    private Set<String> colors = new HashSet<>();

    /**
     * Backing list shared with the adapter; pages are appended to it and deletes remove from it,
     * both on the main thread.
     */
    private ArrayList<TeeDesign> createdTeeArray = new ArrayList<>();
    /**
     * Page to request next; it takes the server's nextPage value after each page that arrives in
     * order.
     */
    private int nextPageNum = 1;
    /**
     * Page request in flight; while it is still subscribed, loadMoreTees starts no other request.
     */
    private Subscription getPageRequest;
    /**
     * Set once the server reports a nextPage of zero or less, for either list type; after that
     * loadMoreTees returns at once.
     */
    private boolean createdTeeMaxPageReached = false;
    /**
     * Marks the viewer's own locker; it decides the create button and the page path sent to
     * tracking.
     */
    private boolean isLocker;


    private ShowingListType showingListType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Velvitro.get(getContext()).getAppComponent().inject(this);

        Bundle bundle = getArguments();

        // The argument keys carry a LockerFragment prefix, so callers must build the bundle with
        // these exact strings.
        userId = bundle.getString("co.velvitro.android.fragment.LockerFragment.userId");
        targetUserId = bundle.getString("co.velvitro.android.fragment.LockerFragment.targetUserId");

        isLocker = bundle.getBoolean("co.velvitro.android.fragment.LockerFragment.isLocker");

        // If this argument is missing, showingListType is null and the first loadMoreTees call
        // throws on name().
        showingListType = (ShowingListType) bundle.getSerializable("showing_list_type");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_tee_list,
                container, false);

        bindViews(view);

        // Opens TeeDetailActivity with the tapped design packed into a bundle under tee_data. The
        // current-user keys and designer keys are added only when those objects are non-null.
        Action1<TeeDesign> onClickTee = new Action1<TeeDesign>() {
            @Override
            public void call(TeeDesign design) {
                Context context = getContext();
                Intent teeDetailIntent = new Intent(context,
                        TeeDetailActivity.class);
                Bundle bundle = new Bundle();

                VelvitroUser currentUser = AppUtils.getCurrentUser (context);
                if (null != currentUser) {
                    bundle.putString("userId", currentUser.getObjectId ());
                    bundle.putString("username", currentUser.getUsername ());
                }

                bundle.putString("teeCanvasImage", design.getCanvasImage ());

                if (null != design.getDesigner()) {
                    bundle.putString("designerProfilePic", design.getDesigner ().getProfilePic ());
                    bundle.putString("designerUsername", design.getDesigner ().getDisplayName ());
                    bundle.putInt("designerTeeCount", design.getDesigner ().getTeesCount ());
                    bundle.putString("targetUserId", design.getDesigner ().getObjectId ());
                }

                bundle.putString("teeDescription", design.getDetail ());
                bundle.putString("teeId", design.getId ());
                bundle.putInt("colorId", design.getColorId ());
                bundle.putInt("clothingId", design.getClothingId ());
                bundle.putString("teeShareUrl", design.getUrl ());
                bundle.putString("teeUrl", design.getTeeImage ());
                bundle.putBoolean("allowRemix", design.isEnableRedesign());
                bundle.putBoolean("showOrderButton", design.isAllowSell());

                bundle.putBoolean("purchase", false);

                teeDetailIntent.putExtra("tee_data", bundle);
                context.startActivity(teeDetailIntent);
            }
        };

        // The client uses this fresh DaoSession while the view exists; onDestroyView sets it back
        // to null.
        DaoSession daoSession = ((Velvitro) getActivity().getApplication()).getNewDaoSession();
        client.setDaoSession (daoSession);

        teeAdapter = new TeeDesignAdapter(createdTeeArray);
        // The create button appears only on the viewer's own created list.
        teeAdapter.hasCreatedButton = showingListType == ShowingListType.CREATED && isLocker;
        // The hosting activity must implement TeeDesignAdapterListener, or this cast throws
        // ClassCastException.
        teeAdapter.setListener((TeeDesignAdapter.TeeDesignAdapterListener) getActivity());
        teeAdapter.onClickSubject.subscribe(onClickTee);

        colors = Cloth.getClothColors(daoSession);

        // Long-press delete is offered only when the viewer looks at their own created designs;
        // userId must be non-null for equals.
        if (userId.equals(targetUserId) && showingListType == ShowingListType.CREATED) {
            teeAdapter.onLongClickSubject.subscribe(new Action1<Pair<Integer, TeeDesign>>() {
                @Override
                public void call(Pair<Integer, TeeDesign> positionAndDesign) {
                    askDeleteItem(positionAndDesign.first, positionAndDesign.second);
                }
            });
        }

        teeList.setAdapter(teeAdapter);

        tracking();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        client.setDaoSession(null);

        // Cancels an unfinished page request so its callback cannot change the adapter after the
        // view is gone.
        if (null != getPageRequest){
            getPageRequest.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void fetchData() {
        // The scroll listener's onLoadMore calls loadMoreTees later, and the direct call fetches
        // the first page at once.
        setInfiniteScrollToListView();
        loadMoreTees();
    }

    private void bindViews(View view) {
        teeList = (RecyclerView) view.findViewById(R.id.lockerTeeList);

        teeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    /**
     * adapterPos is the position at long-press time. The list and adapter change only after the
     * server confirms the delete.
     */
    protected void askDeleteItem(final int adapterPos, final TeeDesign teeDesign) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.Delete));
        builder.setMessage(getString(R.string.ALERT_delete_tee));
        builder.setPositiveButton(getString(R.string.ALERT_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        client.deleteTee(
                                userId, teeDesign.getId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new VelvitroApiObserver<APIResult>(getActivity()) {
                                    @Override
                                    protected void onSuccess(APIResult result) {
                                        // remove matches by TeeDesign equals, then the adapter is
                                        // told that the position captured at long-press time went
                                        // away.
                                        createdTeeArray.remove(teeDesign);
                                        teeAdapter.notifyItemRemoved(adapterPos);
                                    }
                                });
                    }
                });
        // Not now closes the dialog with no other action.
        builder.setNegativeButton(getString(R.string.ALERT_not_now), null);
        builder.show();
    }

    /**
     * Reports a page view. An own locker maps to /mylocker, and another user's locker maps to
     * /publiclocker with the host id in the query, so host abc gives /publiclocker?host=abc.
     */
    private void tracking() {
        HashMap<String, String> eventParams = new HashMap<String, String>();
        HashMap<String, String> pageParam = new HashMap<String, String>();
        eventParams.put ("locker_host", targetUserId);
        if (isLocker) {
            eventParams.put ("is_my_locker", "1");
            pageParam.put ("ga", "/mylocker");
        } else {
            eventParams.put ("is_my_locker", "0");
            pageParam.put ("ga", String.format ("/publiclocker?host=%s", targetUserId));
        }
        TrackingHelper.getInstance().trackPageView (pageParam, eventParams);
    }

    private void setInfiniteScrollToListView() {
        // The layout manager is cast to GridLayoutManager, which matches what bindViews installed.
        teeList.setOnScrollListener(new EndlessRecyclerOnScrollListener ((GridLayoutManager) teeList.getLayoutManager()) {
            @Override
            public void onLoadMore(int page) {
                loadMoreTees();
            }
        });
    }

    private void loadMoreTees() {
        Log.d(TAG, "loadMoreTees " + showingListType.name());
        // These two guards send no request after the last page and none while one is still
        // running, so repeated scroll events cannot send duplicate page requests.
        if (createdTeeMaxPageReached) return;
        if (null != getPageRequest && !getPageRequest.isUnsubscribed()) return;

        boolean isCreated = showingListType == ShowingListType.CREATED;
        boolean isLikes = showingListType == ShowingListType.LIKES;

        // Asks for ten designs of the chosen list type with the colour filter. Results are
        // observed on the main thread because they change the adapter.
        getPageRequest = client.getUserDesign(userId, targetUserId, isCreated, isLikes, colors, nextPageNum, 10)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<GetUserDesignAPIResult>(getActivity()) {
                    @Override
                    protected void onSuccess(GetUserDesignAPIResult result) {
                        Log.d(TAG, "Tee loaded " + showingListType.name());
                        // Every result is posted on the RxBus, including one that is skipped below
                        // for arriving out of order.
                        RxBus.getDefault().post(result);
                        // A nextPage of zero or less marks the end, and the adapter is told that
                        // loading has finished.
                        if (result.nextPage <= 0) {
                            createdTeeMaxPageReached = true;
                            teeAdapter.setLoadingCompleted(true);
                        }

                        // targetUser keeps the designer from the first page that succeeds and is
                        // not replaced later.
                        if (targetUser == null) {
                            targetUser = result.designer;
                        }

                        // Ignore pages that arrive out of order
                        if (result.page == nextPageNum) {
                            // Example: with nextPageNum 2, a reply for page 2 with nextPage 3 is
                            // appended and sets nextPageNum to 3, while a reply for page 1 is
                            // skipped.
                            nextPageNum = result.nextPage;

                            for (TeeDesign design : result.designs) {
                                // On the viewer's own created list, each design is marked
                                // remixable before it is shown.
                                if (showingListType == TeeListFragment.ShowingListType.CREATED && targetUserId.equals(userId)) {
                                    design.setEnableRedesign(true);
                                }
                                createdTeeArray.add(design);
                            }
                            teeAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // createdTeeMaxPageReached stays false and nextPageNum is unchanged, so a
                        // later loadMoreTees call asks for the same page again.
                        teeAdapter.setLoadingCompleted(true);
                        teeAdapter.notifyDataSetChanged();
                    }
                });
    }

}
