/*
 * Lets the user pick a style, a size and a quantity for one tee and add it to the cart. onCreate
 * reads the tee, color, clothing and canvas extras, loads clothing rows from the local DAO and
 * queries the cloth rows. When that query returns, loadPrice asks the API for the tee's prices.
 * The response is filtered by color and sorted by id into teePriceList, a clothing is chosen, its
 * sizes become radio buttons and the first one is selected, which sets currentTeePrice and the
 * shown total. The quantity buttons and the style dialog then change that state, and addToCart
 * sends currentTeePrice and quantity, then opens the cart on success.
 */
package co.velvitro.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import co.velvitro.android.greendao.Cloth;
import co.velvitro.android.greendao.Clothing;
import co.velvitro.android.greendao.DaoSession;
import co.velvitro.android.helper.PaymentHelper;
import co.velvitro.android.helper.TrackingHelper;
import co.velvitro.android.helper.TranslationHelper;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.model.TeePrice;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.AddCartItemResult;
import co.velvitro.android.networking.v1.result.GetTeePriceResult;
import co.velvitro.android.view.TeeThumbnailView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.greendao.AbstractDao;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    @Inject VelvitroClient client;
    @Inject UserDataManager userDataManager;

    private VelvitroUser user;
    /**
     * This is the price row for the chosen size. It stays null until a size is selected; while
     * null, addToCart returns at once and the total is 0.
     */
    private TeePrice currentTeePrice;
    private TextView teePriceText;
    private TeeThumbnailView teeImage;
    private TextView styleText;
    private TextView sizeTitleText;
    private TextView quantityText;
    private String teeId;
    /**
     * Color from the intent. A missing extra reads as 0, and 0 keeps prices of every color in
     * setTeePriceList.
     */
    private int colorId;
    /**
     * Clothing from the intent, later replaced by the user's style choice. A value of 0 or less
     * makes loadPrice take the clothing of the first remaining price.
     */
    private int clothingId;
    private String canvasImage;
    /**
     * Starts at 1, never goes below 1 and has no upper bound. The total is this number multiplied
     * by the unit price.
     */
    private int quantity;
    private View addToCartButton;

    /**
     * Holds the prices left after color filtering, sorted by id. setTeePriceList clears and
     * refills this same list, so it is never null.
     */
    private List<TeePrice> teePriceList = new ArrayList<>();
    /**
     * Cloth rows from the database query. They are set before loadPrice runs and are used to draw
     * the preview for a size.
     */
    private List<Cloth> cloths;
    private Subscription teePriceSubscription;
    private Subscription clothSubscription;
    private List<Clothing> clothingsFromAssets;
    private String currentCurrency;
    /**
     * The size chart URL from the price response. The info button does nothing while it is null.
     */
    private String sizeChart;
    /**
     * The prices of the selected clothing, in teePriceList order. The price at index i is the size
     * button with view id i+1.
     */
    private List<TeePrice> teePricesOfSelectedClothing;
    private Currency localCurrency;

    /**
     * The extra keys must match the ones onCreate reads. A missing color or model reads as 0
     * there.
     */
    public static Intent newIntent(Context packageContext, String teeId, int colorId, int clothingId, String canvasImage) {
        Intent i = new Intent(packageContext, OrderActivity.class);
        i.putExtra("tee", teeId);
        i.putExtra("color", colorId);
        i.putExtra("model", clothingId);
        i.putExtra("canvasImage", canvasImage);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Injection has to happen before userDataManager is read on the next line.
        Velvitro.get(this).getAppComponent().inject(this);
        user = userDataManager.getUser();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        // getExtras() is used without a null check, so the activity must be started with extras,
        // as newIntent provides.
        Bundle args = getIntent().getExtras();
        teeId = args.getString("tee");
        colorId = args.getInt("color");
        clothingId = args.getInt("model");
        canvasImage = args.getString("canvasImage");


        localCurrency = PaymentHelper.getCurrency(this);

        sizeTitleText = findViewById(R.id.size_title_text);

        styleText = findViewById(R.id.clothing_name);
        styleText.setOnClickListener(this);

        teeImage = findViewById(R.id.tee_image);

        findViewById(R.id.info_button).setOnClickListener(this);

        teePriceText = findViewById(R.id.tee_price);

        quantityText = findViewById(R.id.quantity);
        findViewById(R.id.decrease).setOnClickListener(this);
        findViewById(R.id.increase).setOnClickListener(this);

        addToCartButton = findViewById(R.id.add_to_cart_fab);
        addToCartButton.setOnClickListener(this);

        quantity = 1;

        final DaoSession daoSession = ((Velvitro) getApplication()).getNewDaoSession();
        AbstractDao clothingDao = daoSession.getClothingDao();
        final AbstractDao clothDao = daoSession.getClothDao();

        // Loaded at once on the main thread. These rows only feed the size hint in the size title.
        clothingsFromAssets = clothingDao.loadAll();

        // Prices are requested only from this callback, after cloths is set, so onSizeSelected
        // always has the cloth rows when it matches a preview.
        clothSubscription = clothDao.queryBuilder().rx().list()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Cloth>>() {
               @Override
               public void call(List<Cloth> cloths) {
                   OrderActivity.this.cloths = cloths;
                   loadPrice();
               }
           });
        tracking();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the mail item is handled here. Any other id returns false so the default menu
        // handling can run.
        if (id != R.id.menu_mail) {
            return false;
        }
        sendEmail();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the cloth query and the price request so their callbacks don't touch views, start a
        // request or call finish() after destruction.
        if (clothSubscription != null) {
            clothSubscription.unsubscribe();
        }
        if (teePriceSubscription != null) {
            teePriceSubscription.unsubscribe();
        }
    }

    private void onInfoButtonPressed() {
        // The chart URL arrives with the price response, so a tap before that response is ignored.
        if (sizeChart == null) return;
        Bundle option = new Bundle();
        option.putString("url", sizeChart);
        option.putString("title", "Size Chart");
        option.putBoolean("autoZoom", true);
        Intent i = new Intent(this, WebViewActivity.class);
        i.putExtra("option", option);
        startActivity(i);
    }

    private void sendEmail() {
        Calendar now = Calendar.getInstance();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new
                String[]{"support@shop.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Question about an order-" +
                now.getTime().toString());
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n" +
                "user:" + this.user.getUsername());
        startActivity(Intent.createChooser(intent, "Send Email"));
    }

    private void decreaseQuantity() {
        // Math.max holds the floor of 1. At 1, 1 - 1 = 0 is raised back to 1, and the total stays
        // one unit price.
        quantity = Math.max(quantity - 1, 1);
        quantityText.setText(String.valueOf(quantity));
        updatePriceView();
    }

    private void increaseQuantity() {
        quantity++;
        quantityText.setText(String.valueOf(quantity));
        updatePriceView();
    }

    private void onStyleTextPressed() {
        if (teePriceList == null) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // distinct keeps the first price seen for each clothingId. With prices id 1 (clothing 2),
        // id 2 (clothing 2) and id 3 (clothing 5), the dialog lists two names, taken from ids 1
        // and 3.
        Observable.from(teePriceList)
                // list of distinct clothing id
                .distinct(new Func1<TeePrice, Integer>() {
                    @Override
                    public Integer call(TeePrice teePrice) {
                        return teePrice.clothingId;
                    }
                })
                // available clothing list
                .toList()
                .subscribe(new Action1<List<TeePrice>>() {
            @Override
            public void call(final List<TeePrice> teePrices) {
                // The dialog rows follow the order of teePrices, so the tapped index maps straight
                // back to its clothingId.
                CharSequence[] clothingNames = new CharSequence[teePrices.size()];
                for (int i = 0; i < teePrices.size(); i++) {
                    clothingNames[i] = teePrices.get(i).clothing;
                }

                builder.setTitle(getResources().getString(R.string.style));
                builder.setItems(clothingNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int item) {
                        onClothingIdSelected(teePrices.get(item).clothingId);
                    }
                });
                builder.show();
            }
        });
    }

    private void addToCart() {
        // With no size chosen there is no price id to send, so the tap is ignored.
        if (currentTeePrice == null) return;

        String userId = user.getObjectId();
        // The country comes from the device's default locale, not from the user's account.
        String countryCode = Locale.getDefault().getCountry();

        showLoadingDialog();
        client.addCartItem(userId, teeId, currentTeePrice.id, quantity, countryCode, localCurrency.getCurrencyCode())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<AddCartItemResult>(this) {
                    @Override
                    protected void onSuccess(AddCartItemResult result) {
                        HashMap<String, String> eventProperties = new HashMap<>();
                        eventProperties.put("size", currentTeePrice.size);
                        eventProperties.put("clothing_with_color_id", String.valueOf(currentTeePrice.id));
                        eventProperties.put("quantity", String.valueOf(quantity));
                        eventProperties.put("tee_id", teeId);
                        TrackingHelper.getInstance().trackEvent("Added Order", eventProperties);

                        Bundle bundle = new Bundle();
                        bundle.putLong(FirebaseAnalytics.Param.QUANTITY, quantity);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(teeId));
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, currentTeePrice.clothing);
                        bundle.putDouble(FirebaseAnalytics.Param.PRICE, currentTeePrice.price);
                        // VALUE is the line total, for example 20.0 × 3 = 60.0, while PRICE is the
                        // unit price.
                        bundle.putDouble(FirebaseAnalytics.Param.VALUE, totalPrice());
                        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currentCurrency);
                        getFirebaseTracker().logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);

                        Toast.makeText(OrderActivity.this, getString(R.string.added_to_bag), Toast.LENGTH_SHORT).show();
                        logAddToCartEvent(localCurrency.getCurrencyCode());
                        // finish() comes before startActivity, so this screen is gone and Back
                        // from the cart does not return to it.
                        finish();
                        Intent intent = new Intent(OrderActivity.this, CartActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    protected void onFinished() {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(OrderActivity.this, getString(R.string.ALERT_network_required_message), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_button:
                onInfoButtonPressed();
                break;
            case R.id.increase:
                increaseQuantity();
                break;
            case R.id.decrease:
                decreaseQuantity();
                break;
            case R.id.clothing_name:
                onStyleTextPressed();
                break;
            case R.id.add_to_cart_fab:
                addToCart();
                break;
            default:
                // Only the views given this listener in onCreate should reach here. Any other view
                // id throws.
                throw new IllegalArgumentException("cannot handle this view action");
        }
    }

    private void logAddToCartEvent(String currencyCode) {
        AppEventsLogger facebookLogger = AppEventsLogger.newLogger(this);
        Bundle eventParams = new Bundle();

        eventParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        eventParams.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, quantity);
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, eventParams);
    }

    private void tracking() {
        HashMap<String, String> eventProperties = new HashMap<>();
        // The page view is recorded once per onCreate under the "/addtocart" path.
        eventProperties.put("ga", "/addtocart");
        TrackingHelper.getInstance().trackPageView(eventProperties, null);
    }

    private float totalPrice() {
        // Returns 0 before a size is chosen. Otherwise it returns unit price times quantity as a
        // float, for example 12.5 × 2 = 25.0.
        return currentTeePrice == null ? 0 : currentTeePrice.price * quantity;
    }

    private void updatePriceView() {
        // Uses the currency from the price response and the local currency. It runs after every
        // change to quantity or size.
        NumberFormat numberFormat = PaymentHelper.getCurrencyFormat(currentCurrency, localCurrency);
        teePriceText.setText(numberFormat.format(totalPrice()));
    }

    private void onSizeSelected(TeePrice teePrice) {
        currentTeePrice = teePrice;
        updatePriceView();

        // Matches the size's color and clothing against the cloth rows loaded in onCreate to pick
        // the preview drawing.
        teeImage.setCloth(Cloth.getMatchedCloth(cloths, currentTeePrice.colorId, currentTeePrice.clothingId));
        teeImage.setCanvasImage(canvasImage);
        // An out-of-stock size stays selectable, but it disables the add button and shows a
        // snackbar.
        addToCartButton.setEnabled(!currentTeePrice.isNoStock());
        if (currentTeePrice.isNoStock()) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.out_of_stock, Snackbar.LENGTH_LONG).show();
        }
    }

    private void updateSizeList() {
        final RadioGroup sizeListView = findViewById(R.id.size_list);

        // check(-1) clears any checked button before the old size buttons are removed.
        sizeListView.check(-1);
        sizeListView.removeAllViews();
        int index = 1;
        for (final TeePrice teePrice : teePricesOfSelectedClothing) {
            final TextView sizeTextView = (TextView) LayoutInflater.from(OrderActivity.this)
                    .inflate(R.layout.order_fragment_size_text_view, sizeListView, false);
            // Ids run 1, 2, 3 and so on in list order, so the button for the price at index i has
            // id i+1.
            sizeTextView.setId(index);
            sizeTextView.setText(teePrice.size);
            // The price is stored as the view's tag and read back in the click listener, so each
            // button selects its own price.
            sizeTextView.setTag(teePrice);
            sizeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSizeSelected((TeePrice) view.getTag());
                }
            });
            sizeListView.addView(sizeTextView);
            index++;
        }
    }

    private void onClothingIdSelected(final int clothingId) {
        this.clothingId = clothingId;

        // Only the first asset row with this id sets the size title. If no row matches, the title
        // keeps its old text.
        for (Clothing clothingFromAsset : clothingsFromAssets) {
            if (clothingFromAsset.id == clothingId) {
                String sizes = TranslationHelper.getClothingSizeHint(clothingFromAsset);
                // Locale.ENGLISH fixes the format. For example, a "Size" string and a hint "S-XL"
                // give "Size (S-XL)".
                String sizeText = String.format(Locale.ENGLISH, "%s (%s)", getString(R.string.size), sizes);
                sizeTitleText.setText(sizeText);
                break;
            }
        }

        // set style name from the loaded prices
        for (TeePrice teePriceItem : teePriceList) {
            if (teePriceItem.clothingId == clothingId) {
                styleText.setText(teePriceItem.clothing);
                break;
            }
        }

        // The filter reads the field set at the top of this method, so it compares against the
        // newly selected id.
        Observable.from(teePriceList).filter(new Func1<TeePrice, Boolean>() {
            @Override
            public Boolean call(TeePrice teePrice) {
                return teePrice.clothingId == OrderActivity.this.clothingId;
            }
        }).toList().subscribe(new Action1<List<TeePrice>>() {
            @Override
            public void call(List<TeePrice> teePrices) {
                teePricesOfSelectedClothing = teePrices;
                updateSizeList();

                LinearLayout sizeListView = findViewById(R.id.size_list);
                // The first child is the button for index 0. If this clothing has no prices it is
                // null, nothing is selected, and currentTeePrice keeps its earlier value.
                RadioButton firstSizeTextView = (RadioButton) sizeListView.getChildAt(0);
                if (firstSizeTextView != null) {
                    firstSizeTextView.setChecked(true);
                    onSizeSelected(teePricesOfSelectedClothing.get(0));
                }
            }
        });
    }

    private void loadPrice() {
        // A missing user or currency would throw here, before the loading dialog is shown.
        final String userId = user.getObjectId();
        String currencyCode = localCurrency.getCurrencyCode();
        showLoadingDialog();

        teePriceSubscription = client.getTeePrice(userId, teeId, currencyCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<GetTeePriceResult>(this) {
                    @Override
                    protected void onFinished() {
                        hideLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(OrderActivity.this, getString(R.string.ALERT_network_required_message), Toast.LENGTH_SHORT).show();
                        // Without prices the screen cannot work, so a failed request shows a toast
                        // and closes it.
                        finish();
                    }

                    @Override
                    protected void onSuccess(GetTeePriceResult result) {
                        sizeChart = result.sizeChart;
                        // The filtered, sorted list must be in place before the clothing check
                        // below reads its first item.
                        setTeePriceList(result.teePrice);

                        currentCurrency = result.currency;
                        // With no clothing passed in, the first price left after color filtering
                        // gives the clothing; with none left the screen cannot work, so it closes.
                        if (clothingId <= 0) {
                            if (teePriceList.isEmpty()) {
                                Toast.makeText(OrderActivity.this, R.string.ALERT_request_failed, Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                            // Example: sorted prices id 4 (clothing 7) and id 9 (clothing 3)
                            // select clothing 7.
                            clothingId = teePriceList.get(0).clothingId;
                        }
                        onClothingIdSelected(clothingId);
                    }
                });
    }

    /**
     * Clears the list first, so a repeat call replaces the prices instead of adding to them. It
     * then keeps prices of colorId, or every price when colorId is 0, and sorts them by id in
     * ascending order.
     */
    public void setTeePriceList(ArrayList<TeePrice> teePriceList) {
        this.teePriceList.clear();
        for (TeePrice item : teePriceList) {
            if (colorId == 0 || item.colorId == colorId) {
                this.teePriceList.add(item);
            }
        }

        Collections.sort(this.teePriceList, new Comparator<TeePrice>() {
            @Override
            public int compare(TeePrice left, TeePrice right) {
                // Subtraction gives the order. For example, 3 - 7 = -4, so id 3 comes before id 7.
                return left.id - right.id;
            }
        });
    }
}
