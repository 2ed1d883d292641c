/*
 * The home screen fragment. It starts tee creation from its add button and offers an options menu
 * with cart, refresh, locker, news and search entries. The cart entry's action view shows a live
 * item count, fed by a subscription that is replaced each time the menu is rebuilt and cancelled
 * in onDestroyView. On every resume it rebuilds the menu once one exists, so the count is
 * requested again. It also performs and clears a one-shot redirect to the cart stored under the
 * app's "redirect" key.
 */
package co.velvitro.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

import co.velvitro.android.CartActivity;
import co.velvitro.android.LockerActivity;
import co.velvitro.android.MainActivity;
import co.velvitro.android.NewsActivity;
import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.UserListActivity;
import co.velvitro.android.helper.AppHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.utils.AppUtils;

import rx.Subscription;

public class MainFragment extends DesignTeePickSourceBaseFragment implements View.OnClickListener {
  /**
   * Returned by cartItemCountToTextView, which writes the cart count into cartButton.
   */
  private Subscription cartItemSubscription;
  /**
   * The count label inside the cart action view. It stays null until the menu is first created,
   * and onResume checks it to decide whether to rebuild the menu.
   */
  private TextView cartButton;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for this
    // fragment.
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View rootView = inflater.inflate(R.layout.main_fragment, container, false);

    bindViews(rootView);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (cartButton != null) {
      // Rebuilding the menu runs onCreateOptionsMenu again, which starts a fresh count request.
      // The rebuild is skipped before the first menu exists.
      getActivity().invalidateOptionsMenu();
    }
    tryRedirect();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (cartItemSubscription != null) {
      cartItemSubscription.unsubscribe();
    }
  }

  private void bindViews(View rootView) {
    View addButton = rootView.findViewById(R.id.add_button);
    addButton.setOnClickListener(this);
  }

  public void showCreateTeeDialog() {
    TrackingHelper.getInstance().trackEvent("Ready to Create Tee", null);
    // Tee creation is delegated to the base class's chooser.
    chooseDesignTeeMethod(true, 101);
  }

  /**
   * Velvitro.get needs an attached activity. A stored redirect of "cart" opens the cart with the
   * stored coupon, which may be null. Both keys are then deleted so the redirect happens only
   * once.
   */
  private void tryRedirect() {
    if (isAdded()) {
      Velvitro app = Velvitro.get(getActivity());

      String kv_redirect = app.getKV("redirect");
      if (kv_redirect != null && kv_redirect.equals("cart")) {
        String couponCode = app.getKV("coupon");
        launchCartActivity(couponCode);
        app.delKV("redirect");
        app.delKV("coupon");
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.main, menu);

    // Add cart button
    MenuItem item = menu.findItem(R.id.menu_cart);
    // The cart item's action view must be a RelativeLayout. Its clicks go to onClick, which routes
    // by view id and throws for any id it has no case for.
    RelativeLayout cartLayout = (RelativeLayout) MenuItemCompat.getActionView(item);
    cartLayout.setOnClickListener(this);
    cartButton = (TextView) cartLayout.findViewById(R.id.cart_items_count);

    // A rebuilt menu replaces the earlier request, which would update the old menu's view.
    if (cartItemSubscription != null) {
      cartItemSubscription.unsubscribe();
    }
    cartItemSubscription = AppHelper.cartItemCountToTextView(Velvitro.getClient(), getContext(), cartButton);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case R.id.menu_refresh:
        ((MainActivity)getActivity()).refresh();
        return true;
      case R.id.menu_locker:
        launchLockerActivity();
        return true;
      case R.id.menu_news:
        launchNewsActivity();
        return true;
      case R.id.menu_search:
        launchSearchActivity();
        return true;
      default:
        // Returning false leaves unhandled items to other handlers.
        return false;
    }
  }

  private void launchCartActivity(@Nullable String couponCode) {
    // The coupon is null when the cart is opened from the menu, and comes from the stored "coupon"
    // key during a redirect.
    Intent i = CartActivity.newIntent(getActivity(), couponCode);
    startActivity(i);
  }

  private void launchNewsActivity() {
    startActivity(new Intent(getActivity(), NewsActivity.class));
  }

  private void launchSearchActivity() {
    Intent intent = new Intent(getActivity(), UserListActivity.class);
    intent.putExtra("co.velvitro.android.UserListActivity.userId", AppUtils.getCurrentUser(getActivity()).getObjectId());
    intent.putExtra("co.velvitro.android.UserListActivity.listType", 2);
    intent.putExtra("co.velvitro.android.UserListActivity.headerType", 0);

    startActivity(intent);
  }

  private void launchLockerActivity() {
    // Launch locker activity
    final String targetUserId = AppUtils.getCurrentUser(getActivity()).getObjectId();
    Intent intent = new Intent(getActivity(), LockerActivity.class);
    intent.putExtra("co.velvitro.android.LockerActivity.isLocker", true);
    intent.putExtra("co.velvitro.android.LockerActivity.targetUserId", targetUserId);
    startActivity(intent);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.add_button:
        showCreateTeeDialog();
        break;
      case R.id.cart_wrapper:
        launchCartActivity(null);
        break;
      default:
        // Only the add button and the cart wrapper are expected. Any other view id throws.
        throw new IllegalArgumentException("cannot handle this view action");
    }
  }
}
