/*
 * Shows a saved card's last four digits, brand text and brand icon in an inflated list-item
 * layout. The constructor inflates into this view and binds the three child views, and setCard
 * fills them. getCreditCardIconResId picks the icon by first mapping other brand spellings through
 * creditCardBrandNameMap and then looking up the result in creditCardIconMap.
 */
package co.velvitro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.velvitro.android.R;
import co.velvitro.android.model.OldCreditCard;

import java.util.HashMap;
import java.util.Map;

public class CreditCardInfoView extends LinearLayout {

    private TextView cardNumberView;
    private TextView cardBrandView;
    private ImageView cardImage;

    private final static Map<String, Integer> creditCardIconMap = new HashMap<>();
    private final static Map<String, String> creditCardBrandNameMap;
    static {
        // Keys are matched exactly and are case-sensitive; other spellings such as "VISA" go
        // through creditCardBrandNameMap first.
        creditCardIconMap.put("Visa", R.drawable.visa_dark);
        creditCardIconMap.put("American Express", R.drawable.american_express_dark);
        creditCardIconMap.put("MasterCard",R.drawable.master_card_dark);
        creditCardIconMap.put("Discover",R.drawable.discover_dark);
        creditCardIconMap.put("JCB",R.drawable.jcb_dark);
        creditCardIconMap.put("Diners Club",R.drawable.diners_club_dark);

        creditCardBrandNameMap = new HashMap<>();
        creditCardBrandNameMap.put("VISA", "Visa");
        creditCardBrandNameMap.put("DinersClub", "Diners Club");
    }

    public CreditCardInfoView(Context context) {
        this(context, null);
    }

    public CreditCardInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditCardInfoView(Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout and returns this view, so bindView
        // searches its own children.
        View contentView = inflater.inflate(R.layout.credit_card_list_item, this);
        bindView(contentView);
    }

    private void bindView(View contentView){
        cardNumberView = (TextView)contentView.findViewById(R.id.card_number);
        cardBrandView = (TextView)contentView.findViewById(R.id.card_brand_text);
        cardImage = (ImageView)contentView.findViewById(R.id.card_brand_image);
    }

    public void setCard(OldCreditCard creditCard) {
        cardNumberView.setText(creditCard.last4);
        // The brand text is shown as received, so "VISA" is displayed in capitals while its icon
        // comes from the "Visa" entry.
        cardBrandView.setText(creditCard.brand);
        cardImage.setImageResource(getCreditCardIconResId(creditCard.brand));
    }

    /**
     * For example, "DinersClub" maps to "Diners Club" and gets diners_club_dark. A brand in
     * neither map, or null (which HashMap lookups accept), falls through to unknown_card.
     */
    public Integer getCreditCardIconResId(String creditCardBrand){
        // return the credit card brand icon for the given credit card brand
        if (creditCardBrandNameMap.containsKey(creditCardBrand)) {
            creditCardBrand = creditCardBrandNameMap.get(creditCardBrand);
        }
        Integer cardDrawableResId = creditCardIconMap.get(creditCardBrand);
        if (cardDrawableResId != null) {
            return cardDrawableResId;
        }
        return R.drawable.unknown_card;
    }
}
