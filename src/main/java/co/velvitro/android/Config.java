/*
 * Holds one compile-time constant used as the wallet environment setting.
 */
package co.velvitro.android;

public class Config {
    // Wallet environment
    public static final int WALLET_ENVIRONMENT = 1;
}
