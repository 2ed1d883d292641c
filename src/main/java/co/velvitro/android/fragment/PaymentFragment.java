/*
 * Shows the checkout's payment method and lets the user change it or pick a saved card. On view
 * creation it fetches the current user's saved cards through the API client and selects the first
 * one. It also asks the Wallet payments client whether Google Pay is ready, and the answer may
 * rewrite the stored method through the injected UserDataManager. switchLayout sets the label and
 * the card selector's visibility from the method read through PaymentUtils. Clicks open
 * PaymentOptionDialogFragment, whose choice returns through onOptionSelected, or
 * CreditCardListActivity, whose result replaces the card list.
 */
package co.velvitro.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import co.velvitro.android.Config;
import co.velvitro.android.CreditCardListActivity;
import co.velvitro.android.R;
import co.velvitro.android.Velvitro;
import co.velvitro.android.helper.UserDataManager;
import co.velvitro.android.model.OldCreditCard;
import co.velvitro.android.model.VelvitroUser;
import co.velvitro.android.networking.v1.VelvitroApiObserver;
import co.velvitro.android.networking.v1.VelvitroClient;
import co.velvitro.android.networking.v1.result.GetStripeCardsResult;
import co.velvitro.android.utils.AppUtils;
import co.velvitro.android.view.CreditCardInfoView;
import co.velvitro.shared.utils.PaymentUtils;

import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PaymentFragment extends Fragment implements
        View.OnClickListener,
        PaymentOptionDialogFragment.PaymentOptionDialogListener {

    /**
     * Request code passed to startActivityForResult in promptChooseCreditCard and matched again in
     * onActivityResult.
     */
    private static final int RESULT_CHOOSE_CREDIT_CARD = 1;

    /**
     * onAttach casts the host context to this type, so a host activity that does not implement it
     * fails with ClassCastException on attach.
     */
    public interface PaymentFragmentListener {
        void switchPaymentMethodLayout(String newMethod);
        void onCreditCardResult(boolean hasSelected);
        String getCountryName();
    }

    /**
     * Filled by the app component's inject call in onCreate and read only inside the Google Pay
     * readiness callback.
     */
    @Inject
    UserDataManager dataManager;

    private PaymentFragmentListener listener;
    private TextView paidBy;
    private CreditCardInfoView selectedCreditCardView;
    private View creditCardSelectView;
    /**
     * Set from the API response or from the card list activity's result; it is null until one of
     * these arrives, and switchLayout treats null like an empty list.
     */
    private ArrayList<OldCreditCard> oldCreditCards;
    /**
     * Typed Object, but this class only ever assigns an OldCreditCard or null to it.
     */
    private Object selectedCreditCard;
    private VelvitroClient apiClient;

    private PaymentsClient paymentsClient;
    /**
     * Becomes true only when the readiness check returns true; askPaymentMethod passes it to the
     * dialog so that Google Pay is offered.
     */
    private boolean hasGooglePay = false;
    /**
     * Once set by setCartIsEmpty, the readiness callback returns before touching the stored
     * method.
     */
    private boolean cartIsEmpty = false;
    /**
     * Kept so that onDestroyView can cancel the pending card request.
     */
    private Subscription creditCardsSubscription;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.listener = (PaymentFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before the readiness callback, because that callback dereferences
        // dataManager.
        Velvitro.get(getContext()).getAppComponent().inject(this);
        Wallet.WalletOptions.Builder walletBuilder = new Wallet.WalletOptions.Builder();
        walletBuilder.setEnvironment(Config.WALLET_ENVIRONMENT);
        // Built with the configured wallet environment and exposed through
        // getGooglePaymentsClient.
        this.paymentsClient = Wallet.getPaymentsClient(getContext(), walletBuilder.build());
        this.apiClient = Velvitro.getClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_form, container, false);

        bindView(view);

        paidBy.setOnClickListener(this);
        creditCardSelectView.setOnClickListener(this);
        view.findViewById(R.id.payment_other_option).setOnClickListener(this);

        VelvitroUser user = AppUtils.getCurrentUser(getContext());
        // The fetch runs asynchronously and results are observed on the main thread, because
        // setAvailableStripeCards updates views. A null cards array is replaced by an empty one,
        // so success always leaves a non-null list.
        creditCardsSubscription = apiClient.getCreditCards(user.getObjectId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VelvitroApiObserver<GetStripeCardsResult>(null) {
                    @Override
                    protected void onSuccess(final GetStripeCardsResult data) {
                        if (data.cards == null)
                            data.cards = new OldCreditCard[0];
                        setAvailableStripeCards(data.cards);
                    }
                });

        // Lays out for the stored method at once; in the credit card case the selector stays
        // hidden until cards arrive, because oldCreditCards is still null.
        this.switchLayout(PaymentUtils.getPaymentMethod(getActivity()));


        // check if GooglePay is available
        IsReadyToPayRequest.Builder isReadyToPayRequestBuilder = IsReadyToPayRequest.newBuilder();
        // The readiness request accepts both plain and tokenized cards.
        isReadyToPayRequestBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
        isReadyToPayRequestBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
        IsReadyToPayRequest readyToPayRequest = isReadyToPayRequestBuilder.build();

        paymentsClient
                .isReadyToPay(readyToPayRequest)
                .addOnCompleteListener(task -> {
                    // The callback can fire after the fragment has left its activity, when
                    // getActivity returns null.
                    if (getActivity() == null || cartIsEmpty)
                        return;

                    String oldMethod = dataManager.getPaymentMethod();
                    // Any exception in this block is caught and dropped, including one from
                    // getResult when the task failed, and the stored method stays as it was.
                    try {
                        if (task.getResult()) {
                            hasGooglePay = true;

                            // keep another method the user has already chosen
                            boolean keepCurrentMethod = !oldMethod.equals("Android Pay") && dataManager.hasSetPaymentMethodSinceVersion46();

                            // Example: stored "PayPal" and set since version 46 keeps PayPal;
                            // stored "Android Pay" falls through and is stored again, which still
                            // refreshes the layout and the host.
                            if (keepCurrentMethod)
                                return;

                            // Stored before calling onOptionSelected, because that method reads
                            // the method back rather than using its argument for the layout.
                            dataManager.setPaymentMethod("Android Pay");
                            onOptionSelected(null, "Android Pay");
                        } else {
                            // Google Pay is not ready, so only a stored "Android Pay" is moved to
                            // "Credit Card"; any other stored method is left alone.
                            if (dataManager.getPaymentMethod().equals("Android Pay")) {
                                dataManager.setPaymentMethod("Credit Card");
                                onOptionSelected(null, "Credit Card");
                            }
                        }
                    } catch (Exception ignored) {}
                });

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cards callback reads the activity and updates this view, so it stops with the view;
        // a new view asks again.
        if (creditCardsSubscription != null) {
            creditCardsSubscription.unsubscribe();
        }
    }

    public PaymentsClient getGooglePaymentsClient() {
        return paymentsClient;
    }

    /**
     * Must run before switchLayout, which writes to these views.
     */
    private void bindView(View view) {
        paidBy = (TextView) view.findViewById(R.id.paid_by);
        selectedCreditCardView = (CreditCardInfoView) view.findViewById(R.id.selected_credit_card);
        creditCardSelectView = view.findViewById(R.id.credit_card_selector);
    }

    /**
     * Only the three stored values change the views; any other string leaves them as they were.
     * Example: "Credit Card" with two known cards shows the selector, while with a null or empty
     * list it hides it.
     */
    public void switchLayout(String newMethod) {

        switch(newMethod) {
            case "PayPal":
                paidBy.setText(getString(R.string.pay_by, getString(R.string.pay_pal)));
                creditCardSelectView.setVisibility(View.GONE);
                break;
            case "Credit Card":
                paidBy.setText(getString(R.string.pay_by, getString(R.string.co_velvitro_credit_card)));
                if (oldCreditCards == null || oldCreditCards.size() == 0) {
                    creditCardSelectView.setVisibility(View.GONE);
                }
                else {
                    creditCardSelectView.setVisibility(View.VISIBLE);
                }
                break;
            case "Android Pay":
                paidBy.setText(getString(R.string.pay_by, getString(R.string.google_pay)));
                creditCardSelectView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Null until cards arrive, and also null when the user has no cards.
     */
    public Object getSelectedCreditCard() {
        return selectedCreditCard;
    }

    /**
     * A null card leaves the previously drawn card in the view. The layout refresh runs only when
     * the stored method is credit card, so the selector's visibility follows the new list.
     */
    private void setSelectedCreditCard(OldCreditCard card) {
        selectedCreditCard = card;
        if (selectedCreditCard != null) {
            selectedCreditCardView.setCard((OldCreditCard) selectedCreditCard);
        }

        if (PaymentUtils.getPaymentMethod(this.getActivity()).equals("Credit Card")) {
            this.switchLayout("Credit Card");
        }
    }

    /**
     * The cards are copied into an ArrayList, which promptChooseCreditCard later sends as an
     * extra. Example: three cards select index 0, and zero cards select null.
     */
    public void setAvailableStripeCards(OldCreditCard[] cards) {
        oldCreditCards = new ArrayList<>(Arrays.asList(cards));

        setSelectedCreditCard(oldCreditCards.size() > 0 ? oldCreditCards.get(0) : null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paid_by:
            case R.id.payment_other_option:
                askPaymentMethod();
                break;
            case R.id.credit_card_selector:
                promptChooseCreditCard();
                break;
        }
    }

    private void askPaymentMethod() {
        PaymentOptionDialogFragment dialog = new PaymentOptionDialogFragment();
        dialog.setListener(this);
        // Must be set before show, because the dialog reads the flag in onCreateDialog.
        dialog.setGooglePayAvailability(hasGooglePay);
        dialog.show(getChildFragmentManager(), "payments");
    }

    @Override
    public void onOptionSelected(DialogFragment dialog, String selectedOption) {
        // Lays out from the stored method rather than from selectedOption; both the dialog and the
        // readiness callback store the choice before calling here.
        switchLayout(PaymentUtils.getPaymentMethod(PaymentFragment.this.getActivity()));

        if (this.listener != null) {
            this.listener.switchPaymentMethodLayout(selectedOption);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list activity returns the whole list, which replaces oldCreditCards before any card
        // is picked from it.
        if (requestCode == RESULT_CHOOSE_CREDIT_CARD) {
            oldCreditCards = data.getParcelableArrayListExtra("RESULT_CREDIT_CARD_LIST ");
            if (resultCode == Activity.RESULT_OK) {
                // The returned index defaults to 0 when the extra is absent.
                setSelectedCreditCard(oldCreditCards.get(data.getIntExtra("RESULT_CREDIT_CARD", 0)));
                this.listener.onCreditCardResult(true);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel, the first card of the returned list is selected again, or null if the
                // list is empty.
                setSelectedCreditCard(oldCreditCards.size() > 0 ? oldCreditCards.get(0) : null);
                this.listener.onCreditCardResult(false);
            }
        }
    }

    public void promptChooseCreditCard() {
        Intent intent = new Intent(getContext(), CreditCardListActivity.class);
        // Sends the host's country name and the current card list to the chooser; the result comes
        // back in onActivityResult under the same request code.
        intent.putExtra("EXTRA_DEFAULT_COUNTRY_NAME", listener.getCountryName());
        intent.putExtra("EXTRA_CREDIT_CARD_LIST", oldCreditCards);
        startActivityForResult(intent, RESULT_CHOOSE_CREDIT_CARD);
        // Logs the analytics ADD_PAYMENT_INFO event, with no parameters, each time the chooser is
        // opened.
        trackAddPaymentInfo();
    }

    private void trackAddPaymentInfo() {
        Velvitro.get(getContext()).getFirebaseTracker().logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, null);
    }

    /**
     * One-way: nothing clears the flag, and it has an effect only if called before the readiness
     * callback runs.
     */
    public void setCartIsEmpty() {
        this.cartIsEmpty = true;
    }
}
