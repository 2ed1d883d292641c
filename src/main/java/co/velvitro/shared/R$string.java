/*
 * Holds fixed integer ids for payment-related strings and a few others; Payment reads them to map
 * method labels to ids.
 */
package co.velvitro.shared;

public final class R$string {
    /**
     * Fields declared here without a value are final and are assigned exactly once in the static
     * block below.
     */
    public static final int alipay;
    public static final int co_velvitro_clothing = 2131689734;
    public static final int co_velvitro_credit_card;
    public static final int co_velvitro_payment = 2131689736;
    public static final int google_pay;
    public static final int pay_by = 2131689856;
    public static final int pay_pal;
    public static final int use_another_card = 2131689898;

    static {
        alipay = 2131689717;
        co_velvitro_credit_card = 2131689735;
        google_pay = 2131689811;
        pay_pal = 2131689858;
    }
}
