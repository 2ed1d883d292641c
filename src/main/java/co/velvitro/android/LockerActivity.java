/*
 * Shows a user's profile page: the header with name, description, picture and tee count, follower
 * and following counts, tabbed design lists, and a follow button. onCreate injects dependencies,
 * then reads the current user id from UserDataManager and the target id and isLocker flag from the
 * launching intent. It passes all three to the tab pager in a bundle. Header text is filled from
 * GetUserDesignAPIResult events received on RxBus. loadFollow fills the counts and follow state
 * from VelvitroClient. Whether the page is the user's own is decided by comparing the two ids, and
 * that choice drives the follow button, the count-box targets and the analytics screen name. A
 * headless DesignTeePickSourceBaseFragment is added under a fixed tag so onCreateClicked can reach
 * it later.
 */
package co.velvitro.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import co.velvitro.android.adapter.LockerTabPagerAdapter;
import co.velvitro.android.adapter.TeeDesignAdapter;
import co.velvitro.android.fragment.DesignTeePickSourceBaseFragment;
import co.velvitro.android.helper.AppHelper;
import co.velvitro.android.helper.RxBus;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.User;
import co.velvitro.android.networking.NetworkHelper;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.APIResult;
import co.velvitro.android.networking.v1.result.FollowStatusAPIResult;
import co.velvitro.android.networking.v1.result.GetUserDesignAPIResult;

import com.google.android.material.tabs.TabLayout;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LockerActivity extends BaseActivity implements TeeDesignAdapter.TeeDesignAdapterListener {

    private TextView followerCountTextView;
    private TextView followingCountTextView;
    private TextView userNameTextView;
    private TextView descriptionTextView;
    private TextView teeCountTextView;
    private Button followStatusButton;
    private ImageView userImage;

    /**
     * userId is the signed-in user; targetUserId is the profile being shown. They are equal on the
     * user's own page.
     */
    private String userId, targetUserId;
    /**
     * Controls whether the cart menu is inflated. It defaults to true when the launching intent
     * does not set it.
     */
    private boolean isLocker;

    /**
     * Held so onDestroy can detach the RxBus listener, which references this activity's views.
     */
    private Subscription userInfoSubscription;

    @Inject VelvitroClient client;
    @Inject UserDataManager userDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker);

        // Injection must come before userDataManager is read a few lines below, or that field is
        // still null.
        Velvitro.get(this).getAppComponent().inject(this);

        // Views are bound before setupFollowStatusButton and the RxBus listener, both of which
        // write to them.
        bindViews();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        // Both ids must be set before setupFollowStatusButton and setAppbarClickListeners, because
        // those call isSelfLocker.
        userId = userDataManager.getUser().getObjectId();
        targetUserId = getIntent().getStringExtra("co.velvitro.android.LockerActivity.targetUserId");
        isLocker = getIntent().getBooleanExtra("co.velvitro.android.LockerActivity.isLocker", true);
        setupFollowStatusButton();
        setAppbarClickListeners();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();
        args.putBoolean("co.velvitro.android.fragment.LockerFragment.isLocker", isLocker);
        args.putString("co.velvitro.android.fragment.LockerFragment.userId", userId);
        args.putString("co.velvitro.android.fragment.LockerFragment.targetUserId", targetUserId);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new LockerTabPagerAdapter(getSupportFragmentManager(), this, args));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Runs for every GetUserDesignAPIResult posted on RxBus while subscribed. The description
        // and picture are only touched when non-empty, so an empty value leaves the layout's
        // default in place.
        Action1<GetUserDesignAPIResult> networkSubscriber = apiResult -> {
            User designer = apiResult.designer;
            userNameTextView.setVisibility(View.VISIBLE);
            userNameTextView.setText(designer.getDisplayName());
            teeCountTextView.setText(Integer.toString(designer.getTeesCount()));
            if (!designer.getDescription().equals("")) {
                descriptionTextView.setText(designer.getDescription());
                descriptionTextView.setVisibility(View.VISIBLE);
            }
            String url = designer.getProfilePic();
            if (!url.equals("")) {
                NetworkHelper.loadImage(LockerActivity.this, userImage, url);
            }
        };
        // The subscription is created after the pager is set up, so results requested by its
        // fragments can arrive here.
        userInfoSubscription = RxBus.getDefault().toObservable(GetUserDesignAPIResult.class).subscribe(networkSubscriber);


        DesignTeePickSourceBaseFragment designTeePickSourceBaseFragment = new DesignTeePickSourceBaseFragment();
        // This fragment is added without a container and under a tag, so showCreateTeeDialog can
        // find it again with findFragmentByTag.
        transaction.add(designTeePickSourceBaseFragment, "LockerDesignTeePickSourceBaseFragment");
        transaction.commit();
        loadFollow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, equal ids report "self_locker"; a different or missing target id reports
        // "others_locker".
        String screenName = isSelfLocker() ? "self_locker" : "others_locker";
        getFirebaseTracker().setCurrentScreen(this, screenName, null);
    }

    @Override
    protected void onDestroy() {
        userInfoSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Other users' pages, such as those opened from MainActivity with isLocker false, show no
        // menu items.
        if (isLocker) {
            getMenuInflater().inflate(R.menu.locker, menu);

            MenuItem item = menu.findItem(R.id.menu_cart);
            ViewGroup cartActionBar = (ViewGroup) MenuItemCompat.getActionView(item);
            // The cart item uses a custom action view, which does not route taps through
            // onOptionsItemSelected, so it needs its own listener.
            cartActionBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity act = LockerActivity.this;
                    act.startActivity(CartActivity.newIntent(act, null));
                }
            });
            TextView textView = (TextView) cartActionBar.findViewById(R.id.cart_items_count);
            AppHelper.cartItemCountToTextView(client, this, textView);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for unknown ids lets the framework handle them, including the home/up
        // button.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_search:
                launchSearchActivity();
                break;
            case R.id.menu_setting:
                launchSettingActivity();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void setAppbarClickListeners() {
        // The follower box passes listType 0 and the following box passes listType 1. headerType
        // is 1 on the user's own page and 0 on anyone else's.
        View v = findViewById(R.id.follower_count_box);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelfLocker()) {
                    // self locker
                    launchUserListActivity(userId, targetUserId, 0, 1);
                } else {
                    launchUserListActivity(userId, targetUserId, 0, 0);
                }
            }
        });

        v = findViewById(R.id.following_count_box);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelfLocker()) {
                    // self locker
                    launchUserListActivity(userId, targetUserId, 1, 1);
                } else {
                    launchUserListActivity(userId, targetUserId, 1, 0);
                }
            }
        });
    }

    private void bindViews() {
        followerCountTextView = (TextView) findViewById(R.id.follower_count);
        followingCountTextView = (TextView) findViewById(R.id.following_count);
        userNameTextView = (TextView) findViewById(R.id.user_name);
        teeCountTextView = (TextView) findViewById(R.id.tee_count);
        descriptionTextView = (TextView) findViewById(R.id.user_description);
        followStatusButton = (Button) findViewById(R.id.follow_status_button);
        userImage = (ImageView) findViewById(R.id.user_image);
    }

    private boolean isSelfLocker() {
        // Returns false when targetUserId is null, because equals(null) is false. A missing target
        // therefore behaves like another user's page.
        return userId.equals(targetUserId);
    }

    /**
     * The button's selected state is the single record of whether the current user follows the
     * target. The click handler reads it back to decide which change to request.
     */
    private void setFollowingStatus(Boolean isFollowing) {
        if (isFollowing) {
            followStatusButton.setText(R.string.BUTTON_following);
            followStatusButton.setSelected(true);
        } else {
            followStatusButton.setText(R.string.BUTTON_follow);
            followStatusButton.setSelected(false);
        }
    }

    private void launchSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    private void launchSearchActivity() {
        // The user is read straight from the app component rather than the injected field. Only
        // the current user's id is passed, with listType 2 and headerType 0 and no target id.
        VelvitroUser currentUser = Velvitro.get(this).getAppComponent().userDataManager().getUser();
        Intent intent = new Intent(this, UserListActivity.class);
        intent.putExtra("co.velvitro.android.UserListActivity.userId", currentUser.getObjectId());
        intent.putExtra("co.velvitro.android.UserListActivity.listType", 2);
        intent.putExtra("co.velvitro.android.UserListActivity.headerType", 0);
        startActivity(intent);
    }

    private void launchUserListActivity(String userId, String targetUserId, int listType, int headerType) {
        Intent intent = new Intent(this, UserListActivity.class);
        intent.putExtra("co.velvitro.android.UserListActivity.userId", userId);
        intent.putExtra("co.velvitro.android.UserListActivity.targetUserId", targetUserId);
        intent.putExtra("co.velvitro.android.UserListActivity.listType", listType);
        intent.putExtra("co.velvitro.android.UserListActivity.headerType", headerType);
        startActivity(intent);
    }

    private void setupFollowStatusButton() {
        // On the user's own page the button is set up to open settings but is then hidden.
        if (isSelfLocker()) {
            followStatusButton.setEnabled(true);
            followStatusButton.setText(R.string.edit_profile);
            followStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchSettingActivity();
                }
            });
            followStatusButton.setVisibility(View.GONE);

        } else {
            // One observer instance handles the request from every tap.
            final VelvitroApiObserver<APIResult> subscriber = new VelvitroApiObserver<APIResult>(this) {
                @Override
                protected void onSuccess(APIResult result) {
                    followStatusButton.setEnabled(true);
                    // The displayed state is flipped from the button's own selected flag rather
                    // than read from the result. For example, "follow" becomes "following" after a
                    // successful follow.
                    setFollowingStatus(!followStatusButton.isSelected());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // On failure the label and selected state stay as they were. onFinished
                    // re-enables the button.
                    Toast.makeText(LockerActivity.this, R.string.ALERT_network_required_message, Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onFinished() {
                    followStatusButton.setEnabled(true);
                }
            };
            followStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled until the request finishes, which keeps a
                    // second tap from sending a conflicting request.
                    followStatusButton.setEnabled(false);
                    boolean currentStatus = followStatusButton.isSelected();
                    // The requested state is the inverse of what is shown. Tapping while
                    // "following" is displayed sends false.
                    client.changeFollowUserStatus(!currentStatus, userId, targetUserId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(subscriber);
                }
            });
        }
    }

    private void loadFollow() {
        client.followStatus(userId, targetUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<FollowStatusAPIResult>(null) {
                    @Override
                    protected void onSuccess(FollowStatusAPIResult result) {
                        // One is subtracted from the reported follower count when isFollowed is
                        // true. For example, followerCount 10 with isFollowed true displays 9, and
                        // with false displays 10.
                        int followerCount = result.followerCount - (result.isFollowed ? 1 : 0);
                        int followingCount = result.followingCount;
                        followerCountTextView.setText(Integer.toString(followerCount));
                        followingCountTextView.setText(Integer.toString(followingCount));
                        // Only other users' pages show follow state, because on the user's own
                        // page the button serves settings instead.
                        if (!isSelfLocker()) {
                            followStatusButton.setEnabled(true);
                            setFollowingStatus(result.isFollowed);
                        }
                    }
                });
    }

    private void showCreateTeeDialog() {
        TrackingHelper.getInstance().trackEvent("Ready to Create Tee", null);
        // The tag matches the fragment added in onCreate. If that lookup fails, a fresh fragment
        // is added before being asked to start the pick flow.
        DesignTeePickSourceBaseFragment fragment = (DesignTeePickSourceBaseFragment) getSupportFragmentManager()
                .findFragmentByTag("LockerDesignTeePickSourceBaseFragment");
        if (fragment == null) {
            fragment = new DesignTeePickSourceBaseFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(fragment, "LockerDesignTeePickSourceBaseFragment");
            ft.commit();
        }
        fragment.chooseDesignTeeMethod(true, 101);

    }

    @Override
    public void onCreateClicked() {
        showCreateTeeDialog();
    }
}
