/*
 * Part of the API replacement (see VelvitroApiServer): the prices, carts, coupons, shipping, addresses, cards and orders endpoints.
 */
package co.velvitro.server;

final class ShopEndpoints {
    private ShopEndpoints() {
    }

    static void register(VelvitroApiServer server) {
    }
}
