/*
 * Lets the user pick a saved credit card, add a new one or delete one, and returns the resulting
 * list to the caller. The incoming card list and default country come from intent extras; the list
 * is drawn as clickable rows, and a long press opens a bottom sheet to choose or delete. Adding a
 * card validates the form fields, tokenizes the card with Stripe on a background thread, sends the
 * token to the server, then adds the returned card to the list and selects it. Every exit path
 * puts the current list into the result intent, so deletions and additions reach the caller.
 */
package co.velvitro.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import co.velvitro.android.adapter.IconTextAdapter;
import co.velvitro.android.helper.SaripaarValidationHelper;
import co.velvitro.android.model.OldCreditCard;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.result.AddCreditCardResult;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.android.view.CreditCardInfoView;
import co.velvitro.shared.model.CountryList;

import com.crashlytics.android.Crashlytics;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.stripe.android.Stripe;
import com.stripe.android.exception.CardException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreditCardListActivity extends BaseActivity {

    private Validator validator;
    @NotEmpty private EditText nameView;
    private EditText address2View;
    @NotEmpty private EditText addressView;
    @NotEmpty private EditText addressCityView;
    private TextView addressCountryView;
    private EditText addressZipCodeView;
    private CreditCardForm cardForm;

    private Subscription addCardSubscription;

    private LinearLayout itemList;

    private ArrayList<OldCreditCard> oldCreditCards;

    private final String[] countryList = CountryList.getCountryList();

    /**
     * Must run after setContentView in onCreate, otherwise every lookup returns null.
     */
    private void bindView() {
        nameView = (EditText) findViewById(R.id.delivery_name);
        addressView = (EditText) findViewById(R.id.delivery_address1);
        address2View = (EditText) findViewById(R.id.delivery_address2);
        addressCityView = (EditText) findViewById(R.id.delivery_city);
        addressCountryView = (TextView) findViewById(R.id.delivery_country);
        addressZipCodeView = (EditText) findViewById(R.id.delivery_zipcode);
        cardForm = (CreditCardForm) findViewById(R.id.credit_card_form);
        itemList = findViewById(R.id.credit_card_list);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    private AlertDialog.Builder creditCardInvalidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.your_card_is_invalid);
        builder.setPositiveButton(android.R.string.ok, null);
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_list);
        bindView();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The extras bundle must be present: it is read without a null check, and the list may be
        // absent, in which case an empty list is used.
        Bundle b = getIntent().getExtras();
        addressCountryView.setText(b.getString("EXTRA_DEFAULT_COUNTRY_NAME"));
        oldCreditCards = b.getParcelableArrayList("EXTRA_CREDIT_CARD_LIST");
        if (oldCreditCards == null) {
            oldCreditCards = new ArrayList<>();
        }

        validator = new Validator(this);

        addressCountryView.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(CreditCardListActivity.this);
            builder.setItems(countryList,
                    (dialog, which) -> addressCountryView.setText(countryList[which]));
            builder.show();
        });

        // A new card passes three checks in order: required text fields, the card entry form, then
        // Stripe's own card validation; any failure returns early without a network call.
        findViewById(R.id.card_ok).setOnClickListener(v -> {
            SaripaarValidationHelper helper = new SaripaarValidationHelper(this);
            helper.validate(validator);
            if (!helper.isValid) {
                return;
            }
            if (!cardForm.isCreditCardValid()) {
                cardForm.requestFocus();
                creditCardInvalidDialog().show();
                return;
            }

            CreditCard creditCard = cardForm.getCreditCard();
            Card card = new Card(creditCard.getCardNumber(), creditCard.getExpMonth(),
                    creditCard.getExpYear(), creditCard.getSecurityCode());
            card.setName(nameView.getText().toString());
            card.setAddressLine1(addressView.getText().toString());
            card.setAddressLine2(address2View.getText().toString());
            card.setAddressCity(addressCityView.getText().toString());
            card.setAddressCountry(addressCountryView.getText().toString());
            card.setAddressZip(addressZipCodeView.getText().toString());

            if (!card.validateCard()) {
                creditCardInvalidDialog().show();
                return;
            }

            // The request runs asynchronously, so the billing address below is stored as soon as
            // the request starts, whatever its outcome.
            insertNewCreditCard(card);

            // store the billing address in preferences
            getSharedPreferences("billing_addr", Activity.MODE_PRIVATE).edit()
                    .putString("name", nameView.getText().toString())
                    .putString("address1", addressView.getText().toString())
                    .putString("address2", address2View.getText().toString())
                    .putString("city", addressCityView.getText().toString())
                    .putString("country", addressCountryView.getText().toString())
                    .putString("zip", addressZipCodeView.getText().toString())
                    .apply();
        });

        redrawCreditCardList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending add-card request so its callbacks do not touch a destroyed activity.
        if (addCardSubscription != null) {
            addCardSubscription.unsubscribe();
        }
    }

    /**
     * Shows a blocking progress dialog, creates a Stripe token synchronously inside fromCallable
     * on the io scheduler, then flatMaps the token id into the server call for the current user;
     * callbacks run on the main thread.
     */
    private void insertNewCreditCard(Card card) {
        ProgressDialog dialog = ProgressDialog.show(this, "",
                getString(R.string.LOADING_message), true);
        Stripe stripe = new Stripe(this, getString(R.string.stripe_key));
        addCardSubscription = Observable.fromCallable(() -> stripe.createTokenSynchronous(card))
                .flatMap((Token token) -> {
                    String userId = AppUtils.getCurrentUser(this).getObjectId();
                    return Velvitro.getClient().addCreditCard(userId, token.getId());
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<AddCreditCardResult>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String message;
                        // A CardException with a non-empty message is shown as is; any other
                        // error, or an empty message, falls back to the generic invalid-card text.
                        if (e instanceof CardException &&
                                !TextUtils.isEmpty(e.getMessage())) {
                            message = e.getMessage();
                        } else {
                            message = getString(R.string.your_card_is_invalid);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                CreditCardListActivity.this);
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();

                        Crashlytics.logException(new Exception("Add credit card failed", e));
                    }

                    @Override
                    protected void onFinished() {
                        dialog.dismiss();
                    }

                    @Override
                    protected void onSuccess(AddCreditCardResult result) {
                        // The new card is appended and drawn, then cardSelected finishes the
                        // activity with it as the chosen card.
                        cardForm.clearForm();
                        OldCreditCard oldCreditCard = new OldCreditCard();
                        oldCreditCard.brand = result.brand;
                        oldCreditCard.last4 = result.last4;
                        oldCreditCard.fingerprint = result.fingerprint;
                        oldCreditCards.add(oldCreditCard);

                        redrawCreditCardList();
                        cardSelected(oldCreditCard);
                    }
                });
    }

    private IconTextAdapter.Item[] createCardActionItems() {
        return new IconTextAdapter.Item[] {
                new IconTextAdapter.Item(R.drawable.ic_check_circle_black_24dp,
                        getString(R.string.choose)),
                new IconTextAdapter.Item(R.drawable.ic_delete_black_24dp,
                        getString(R.string.delete))
        };
    }

    /**
     * Sends the delete request by connecting a published observable with no subscriber, so its
     * result and errors are not handled here; the caller removes the card locally right after.
     */
    private void requestDeleteCard(OldCreditCard oldCreditCard) {
        VelvitroUser user = AppUtils.getCurrentUser(this);
        Velvitro.getClient().deleteCreditCard(user.getObjectId(),
                oldCreditCard.fingerprint).publish().connect();
    }

    @Override
    public void onBackPressed() {
        // Even on cancel the current list is returned, so additions and deletions made here reach
        // the caller. The key includes a trailing space, and readers must use it exactly.
        Intent data = new Intent();
        data.putExtra("RESULT_CREDIT_CARD_LIST ", oldCreditCards);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    private void cardSelected(OldCreditCard oldCreditCard) {
        Intent data = new Intent();
        data.putExtra("RESULT_CREDIT_CARD_LIST ", oldCreditCards);
        // The chosen card is returned as its index in the returned list, found with indexOf.
        data.putExtra("RESULT_CREDIT_CARD", oldCreditCards.indexOf(oldCreditCard));
        setResult(RESULT_OK, data);
        finish();
    }

    private void redrawCreditCardList() {
        // Rebuilds every row from scratch, so positions captured by the long-click listeners
        // always match the current list.
        itemList.removeAllViews();

        // The add section is visible only when at least one card exists; with zero cards it is
        // GONE.
        int addSectionVisibility = oldCreditCards.size() != 0 ? View.VISIBLE : View.GONE;
        findViewById(R.id.credit_card_add_section).setVisibility(addSectionVisibility);

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable background once and reuses its resource id for every
        // row.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        for (int idx = 0; idx < oldCreditCards.size(); ++idx) {
            final OldCreditCard oldCreditCard = oldCreditCards.get(idx);
            CreditCardInfoView view = new CreditCardInfoView(this);
            view.setBackgroundResource(outValue.resourceId);
            view.setCard(oldCreditCard);
            view.setOnClickListener(v -> cardSelected(oldCreditCard));
            // The listener keeps the row's index rather than the card; after deleting index 1 from
            // [A, B, C], the redraw gives C index 1.
            view.setOnLongClickListener(new CardLongClickListener(idx));
            itemList.addView(view);
        }

    }

    /**
     * Opens a bottom sheet with two actions for the card at a fixed position: choose (item 0) or
     * delete (item 1).
     */
    private class CardLongClickListener implements View.OnLongClickListener {

        private int cardPosition;

        CardLongClickListener(int cardPosition) {
            this.cardPosition = cardPosition;
        }

        @Override
        public boolean onLongClick(View v) {
            Activity activity = CreditCardListActivity.this;
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(
                    CreditCardListActivity.this);

            View view = ((LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_list, null);
            ListView listView = (ListView) view.findViewById(R.id.list_view);
            IconTextAdapter adapter = new IconTextAdapter(CreditCardListActivity.this,
                    createCardActionItems());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    if (which == 0) {
                        cardSelected(oldCreditCards.get(cardPosition));
                    } else if (which == 1) {
                        // Deletion asks the server, removes the card locally at once and redraws,
                        // without waiting for the server's answer.
                        requestDeleteCard(oldCreditCards.get(cardPosition));
                        oldCreditCards.remove(cardPosition);
                        redrawCreditCardList();
                    }
                    bottomSheetDialog.dismiss();
                }
            });
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.show();
            // Returning true consumes the long press, so the row's normal click does not also
            // fire.
            return true;
        }
    }
}
