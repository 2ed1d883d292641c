/*
 * Part of the API replacement (see VelvitroApiServer): the prices, carts, coupons, shipping, addresses, cards and orders endpoints.
 * Carts, cards and orders are kept per user in memory, seeded from seed-shop.json. A cart's amount is
 * items + shipping - sales discount - coupon (never below 0), in the shop's one currency. Cards come
 * only from the Stripe test tokens listed in the seed (which the app gets only from the Stripe
 * stand-in when a test sets one); any other token or card is declined.
 */
package co.velvitro.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds carts, cards, orders and id counters across requests in the one instance that register
 * creates. addItem, also used for seed carts, merges a repeated tee and price by adding
 * quantities. cartJson recomputes the amount on each call: out-of-stock lines are listed but left
 * out of the total and quantity, shipping counts only when that quantity is positive, and the
 * coupon is capped at the remaining total before rounding to cents. Checkout rereads the coupon
 * from the request, needs an in-stock line and a delivery profile, then records an order numbered
 * from O1001 and drops the cart.
 */
final class ShopEndpoints {

    private static class Cart {
        String id;
        String country;
        int shippingId = 1;
        String coupon;
        JsonObject profile;
        final List<JsonObject> items = new ArrayList<>();
    }

    private final VelvitroApiServer server;
    private final JsonObject seed = VelvitroApiServer.seed("seed-shop.json");
    private final Map<Integer, JsonObject> prices = new LinkedHashMap<>();
    private final Map<String, Cart> carts = new HashMap<>();
    private final Map<String, JsonArray> cards = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private int itemCount, cartCount, cardCount;

    private ShopEndpoints(VelvitroApiServer server) {
        this.server = server;
        // One price per colour, clothing and size; its id is colour * 100 + clothing * 10 + size number.
        for (Map.Entry<String, JsonElement> color : seed.getAsJsonObject("colors").entrySet()) {
            int colorId = Integer.parseInt(color.getKey());
            for (JsonElement c : seed.getAsJsonArray("clothings")) {
                JsonObject clothing = c.getAsJsonObject();
                JsonArray sizes = clothing.getAsJsonArray("sizes");
                for (int i = 0; i < sizes.size(); i++) {
                    int id = colorId * 100 + clothing.get("id").getAsInt() * 10 + i + 1;
                    JsonObject price = new JsonObject();
                    price.addProperty("id", id);
                    price.addProperty("clothing", clothing.get("name").getAsString());
                    price.addProperty("size", sizes.get(i).getAsString());
                    price.addProperty("color_id", colorId);
                    price.addProperty("clothing_id", clothing.get("id").getAsInt());
                    price.addProperty("price", clothing.get("price").getAsFloat());
                    price.addProperty("no_stock", false);
                    prices.put(id, price);
                }
            }
        }
        for (JsonElement id : seed.getAsJsonArray("out_of_stock_price_ids")) {
            prices.get(id.getAsInt()).addProperty("no_stock", true);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("carts").entrySet()) {
            Cart cart = cart(e.getKey());
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                addItem(cart, item.getAsJsonObject().get("tee_id").getAsString(),
                        item.getAsJsonObject().get("price_id").getAsInt(), item.getAsJsonObject().get("quantity").getAsInt());
            }
        }
    }

    static void register(VelvitroApiServer server) {
        ShopEndpoints shop = new ShopEndpoints(server);
        server.on("/price/tee", shop::teePrice);
        server.on("/carts/item/count", r -> {
            JsonObject out = VelvitroApiServer.ok();
            int count = 0;
            Cart cart = shop.carts.get(r.fields.get("object_id"));
            if (cart != null) {
                for (JsonObject item : cart.items) count += item.get("quantity").getAsInt();
            }
            out.addProperty("count", count);
            return out;
        });
        server.on("/carts/item/add", shop::addCartItem);
        server.on("/carts/item/remove", shop::removeCartItem);
        server.on("/carts/list", r -> shop.cartAnswer(r, true));
        server.on("/carts/shipping/change", r -> {
            if (shop.tier(parseInt(r.fields.get("shipping_id"))) == null) {
                return VelvitroApiServer.fail("Unknown shipping type");
            }
            JsonObject out = shop.cartAnswer(r, false);
            if (out.get("success").getAsBoolean()) {
                shop.carts.get(r.fields.get("object_id")).shippingId = parseInt(r.fields.get("shipping_id"));
                out.add("cart", shop.cartJson(shop.carts.get(r.fields.get("object_id"))));
            }
            return out;
        });
        server.on("/carts/address/add", shop::addAddress);
        server.on("/carts/free_checkout", r -> shop.checkout(r, true));
        server.on("/carts/checkout", r -> shop.checkout(r, false));
        server.on("/users/cards", r -> {
            if (!server.users.containsKey(r.fields.get("object_id"))) return VelvitroApiServer.fail("Unknown user");
            JsonObject out = VelvitroApiServer.ok();
            out.add("cards", shop.cards(r.fields.get("object_id")));
            return out;
        });
        server.on("/users/cards/add", shop::addCard);
        server.on("/users/cards/delete", r -> {
            JsonArray list = shop.cards(r.fields.get("object_id"));
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsJsonObject().get("fingerprint").getAsString().equals(r.fields.get("card_fingerprint"))) {
                    list.remove(i);
                    return VelvitroApiServer.ok();
                }
            }
            return VelvitroApiServer.fail("No such card");
        });
    }

    // ---- prices and items -------------------------------------------------------------------

    private JsonObject tee(String teeId) {
        for (JsonObject d : server.designs) {
            if (d.get("id").getAsString().equals(teeId)) return d;
        }
        return null;
    }

    private JsonObject teePrice(VelvitroApiServer.Received r) {
        JsonObject tee = tee(r.fields.get("tee_id"));
        if (tee == null || !tee.get("allow_sell").getAsBoolean()) {
            return VelvitroApiServer.fail("This tee is not for sale");
        }
        JsonArray list = new JsonArray();
        for (JsonObject price : prices.values()) list.add(price);
        JsonObject out = VelvitroApiServer.ok();
        out.addProperty("currency", seed.get("currency").getAsString());
        out.add("tee_price", list);
        out.addProperty("size_chart", seed.get("size_chart").getAsString());
        return out;
    }

    private JsonObject addCartItem(VelvitroApiServer.Received r) {
        Map<String, String> f = r.fields;
        if (!server.users.containsKey(f.get("object_id"))) return VelvitroApiServer.fail("Unknown user");
        JsonObject tee = tee(f.get("tee_id"));
        JsonObject price = prices.get(parseInt(f.get("price_id")));
        int quantity = parseInt(f.get("quantity"));
        if (tee == null || !tee.get("allow_sell").getAsBoolean() || price == null) {
            return VelvitroApiServer.fail("This tee is not for sale");
        }
        if (price.get("no_stock").getAsBoolean()) return VelvitroApiServer.fail("Out of stock");
        if (quantity < 1) return VelvitroApiServer.fail("Invalid quantity");
        addItem(cart(f.get("object_id")), tee.get("id").getAsString(), price.get("id").getAsInt(), quantity);
        return VelvitroApiServer.ok();
    }

    private void addItem(Cart cart, String teeId, int priceId, int quantity) {
        for (JsonObject item : cart.items) {
            if (item.get("tee_id").getAsString().equals(teeId) && item.get("price_id").getAsInt() == priceId) {
                item.addProperty("quantity", item.get("quantity").getAsInt() + quantity);
                return;
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", "i" + ++itemCount);
        item.addProperty("tee_id", teeId);
        item.addProperty("price_id", priceId);
        item.addProperty("quantity", quantity);
        cart.items.add(item);
    }

    private JsonObject removeCartItem(VelvitroApiServer.Received r) {
        Cart cart = carts.get(r.fields.get("object_id"));
        if (cart != null && cart.items.removeIf(i -> i.get("id").getAsString().equals(r.fields.get("item_id")))) {
            return VelvitroApiServer.ok();
        }
        return VelvitroApiServer.fail("No such item in the cart");
    }

    // ---- carts --------------------------------------------------------------------------------

    private Cart cart(String userId) {
        Cart cart = carts.get(userId);
        if (cart == null) {
            cart = new Cart();
            cart.id = "cart-" + ++cartCount;
            cart.country = seed.get("home_country").getAsString();
            carts.put(userId, cart);
        }
        return cart;
    }

    private JsonObject coupon(String code) {
        for (JsonElement c : seed.getAsJsonArray("coupons")) {
            if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return c.getAsJsonObject();
        }
        return null;
    }

    private JsonObject tier(int id) {
        for (JsonElement t : seed.getAsJsonArray("shipping_tiers")) {
            if (t.getAsJsonObject().get("id").getAsInt() == id) return t.getAsJsonObject();
        }
        return null;
    }

    /**
     * The cart answer of /carts/list and /carts/shipping/change: takes the request's country
     * (list only) and coupon (an empty or absent code drops it; an unknown one is rejected and
     * the cart keeps its coupon).
     */
    private JsonObject cartAnswer(VelvitroApiServer.Received r, boolean withTiers) {
        Map<String, String> f = r.fields;
        if (!server.users.containsKey(f.get("object_id"))) return VelvitroApiServer.fail("Unknown user");
        String code = f.get("coupon_code");
        if (code != null && !code.isEmpty() && coupon(code) == null) {
            return VelvitroApiServer.fail("The coupon code " + code + " is not valid");
        }
        Cart cart = cart(f.get("object_id"));
        cart.coupon = code == null || code.isEmpty() ? null : coupon(code).get("code").getAsString();
        if (f.get("country_code") != null && !f.get("country_code").isEmpty()) {
            cart.country = f.get("country_code");
        }
        JsonObject out = VelvitroApiServer.ok();
        out.add("cart", cartJson(cart));
        if (withTiers) {
            JsonArray tiers = new JsonArray();
            for (JsonElement t : seed.getAsJsonArray("shipping_tiers")) tiers.add(shippingJson(cart, t.getAsJsonObject()));
            out.add("shipping_tiers", tiers);
        }
        return out;
    }

    private JsonObject shippingJson(Cart cart, JsonObject tier) {
        JsonObject s = new JsonObject();
        s.addProperty("id", tier.get("id").getAsInt());
        s.addProperty("name", tier.get("name").getAsString());
        s.addProperty("description", tier.get("description").getAsString());
        boolean home = seed.get("home_country").getAsString().equals(cart.country);
        s.addProperty("price", tier.get(home ? "price" : "international_price").getAsFloat());
        s.addProperty("discount_price", tier.get("discount_price").getAsFloat());
        return s;
    }

    private JsonObject cartJson(Cart cart) {
        JsonObject out = new JsonObject();
        out.addProperty("id", cart.id);
        out.addProperty("currency", seed.get("currency").getAsString());
        float itemsTotal = 0;
        int quantity = 0;
        JsonArray items = new JsonArray();
        for (JsonObject i : cart.items) {
            JsonObject price = prices.get(i.get("price_id").getAsInt());
            JsonObject item = new JsonObject();
            int q = i.get("quantity").getAsInt();
            boolean noStock = price.get("no_stock").getAsBoolean();
            item.addProperty("id", i.get("id").getAsString());
            item.addProperty("size", price.get("size").getAsString());
            item.addProperty("quantity", q);
            item.addProperty("color", seed.getAsJsonObject("colors").get(price.get("color_id").getAsString()).getAsString());
            item.addProperty("unit_price", price.get("price").getAsFloat());
            item.addProperty("price", price.get("price").getAsFloat() * q);
            item.addProperty("clothing_id", price.get("clothing_id").getAsInt());
            item.addProperty("clothing", price.get("clothing").getAsString());
            item.addProperty("no_stock", noStock);
            item.add("tee", server.design(tee(i.get("tee_id").getAsString())));
            items.add(item);
            if (!noStock) {
                itemsTotal += price.get("price").getAsFloat() * q;
                quantity += q;
            }
        }
        out.add("items", items);

        JsonObject shipping = shippingJson(cart, tier(cart.shippingId));
        out.add("shipping", shipping);
        float total = itemsTotal;
        if (quantity > 0) {
            total += shipping.get("price").getAsFloat() - shipping.get("discount_price").getAsFloat();
        }
        JsonObject sales = seed.getAsJsonObject("sales_discount");
        if (quantity >= sales.get("min_quantity").getAsInt()) {
            JsonObject s = new JsonObject();
            s.addProperty("message", sales.get("message").getAsString());
            s.addProperty("amount", sales.get("amount").getAsFloat());
            out.add("sales_discount", s);
            total -= sales.get("amount").getAsFloat();
        }
        if (cart.coupon != null) {
            JsonObject c = coupon(cart.coupon);
            float discount = c.has("discount_rate")
                    ? total * c.get("discount_rate").getAsFloat() / 100 : c.get("discount_amount").getAsFloat();
            discount = Math.min(Math.max(total, 0), discount);
            JsonObject coupon = new JsonObject();
            coupon.addProperty("code", c.get("code").getAsString());
            coupon.addProperty("type", c.get("type").getAsInt());
            coupon.addProperty("discount_amount", discount);
            coupon.addProperty("discount_rate", c.has("discount_rate") ? c.get("discount_rate").getAsFloat() : 0);
            coupon.addProperty("message", c.get("message").getAsString());
            out.add("coupon", coupon);
            total -= discount;
        }
        out.addProperty("amount", Math.round(Math.max(total, 0) * 100) / 100f);
        if (cart.profile != null) out.add("shipping_profile", cart.profile);
        return out;
    }

    // ---- address and checkout -----------------------------------------------------------------

    private JsonObject addAddress(VelvitroApiServer.Received r) {
        Map<String, String> f = r.fields;
        if (!server.users.containsKey(f.get("object_id"))) return VelvitroApiServer.fail("Unknown user");
        for (String field : new String[]{"name", "email", "phone", "address", "city", "shipping_country_code"}) {
            if (f.get(field) == null || f.get(field).trim().isEmpty()) {
                return VelvitroApiServer.fail("The delivery address lacks its " + field.replace('_', ' '));
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("name", f.get("name"));
        p.addProperty("phone", f.get("phone"));
        p.addProperty("email", f.get("email"));
        p.addProperty("address_line1", f.get("address"));
        p.addProperty("address_line2", f.getOrDefault("address2", ""));
        p.addProperty("country_code", f.get("shipping_country_code"));
        p.addProperty("city", f.get("city"));
        p.addProperty("country", f.getOrDefault("shipping_country", ""));
        p.addProperty("state", f.getOrDefault("state", ""));
        p.addProperty("zip_code", f.getOrDefault("zip_code", ""));
        Cart cart = cart(f.get("object_id"));
        cart.profile = p;
        cart.country = f.get("shipping_country_code");
        return VelvitroApiServer.ok();
    }

    /**
     * Places the order of the user's cart: free checkout only for an amount of 0, card checkout
     * only for a positive amount paid with one of the user's cards or a Stripe test token. The
     * cart is then emptied.
     */
    private JsonObject checkout(VelvitroApiServer.Received r, boolean free) {
        Map<String, String> f = r.fields;
        Cart cart = carts.get(f.get("object_id"));
        if (cart == null || !cart.id.equals(f.get("shopping_cart_id"))) return VelvitroApiServer.fail("No such cart");
        String code = f.get("coupon_code");
        cart.coupon = code == null || code.isEmpty() || coupon(code) == null ? null : coupon(code).get("code").getAsString();
        JsonObject json = cartJson(cart);
        float amount = json.get("amount").getAsFloat();
        boolean inStock = false;
        for (JsonElement item : json.getAsJsonArray("items")) {
            inStock |= !item.getAsJsonObject().get("no_stock").getAsBoolean();
        }
        if (!inStock) return VelvitroApiServer.fail("The cart is empty");
        if (cart.profile == null) return VelvitroApiServer.fail("Please add a delivery address");
        if (free && amount > 0) return VelvitroApiServer.fail("This order is not free");
        if (!free) {
            if (amount <= 0) return VelvitroApiServer.fail("Nothing to pay");
            if (!cardAccepted(f)) return VelvitroApiServer.fail("Your card was declined.");
        }
        JsonObject p = cart.profile;
        String address = String.join(", ", p.get("name").getAsString(), p.get("address_line1").getAsString(),
                p.get("city").getAsString(), p.get("zip_code").getAsString(), p.get("country").getAsString())
                .replace(", ,", ",");
        JsonObject shipping = json.getAsJsonObject("shipping");
        JsonObject order = VelvitroApiServer.ok();
        order.addProperty("order_id", "O" + (1000 + orders.size() + 1));
        order.addProperty("address", address);
        order.addProperty("revenue_usd", amount);
        order.addProperty("shipping_cost_usd", shipping.get("price").getAsFloat() - shipping.get("discount_price").getAsFloat());
        orders.add(order);
        carts.remove(f.get("object_id"));
        return order;
    }

    private boolean cardAccepted(Map<String, String> f) {
        if (f.get("card_token") != null) {
            return seed.getAsJsonObject("card_tokens").has(f.get("card_token"));
        }
        for (JsonElement card : cards(f.get("object_id"))) {
            if (card.getAsJsonObject().get("fingerprint").getAsString().equals(f.get("fingerprint"))) return true;
        }
        return false;
    }

    // ---- cards --------------------------------------------------------------------------------

    private JsonArray cards(String userId) {
        return cards.computeIfAbsent(userId, k -> new JsonArray());
    }

    private JsonObject addCard(VelvitroApiServer.Received r) {
        if (!server.users.containsKey(r.fields.get("object_id"))) return VelvitroApiServer.fail("Unknown user");
        JsonElement known = seed.getAsJsonObject("card_tokens").get(String.valueOf(r.fields.get("token")));
        if (known == null) return VelvitroApiServer.fail("Your card was declined.");
        JsonObject card = known.getAsJsonObject().deepCopy();
        card.addProperty("fingerprint", "fp_" + ++cardCount);
        card.addProperty("last_used_at", 0);
        cards(r.fields.get("object_id")).add(card);
        JsonObject out = VelvitroApiServer.ok();
        out.addProperty("fingerprint", card.get("fingerprint").getAsString());
        out.addProperty("last4", card.get("last4").getAsString());
        out.addProperty("brand", card.get("brand").getAsString());
        return out;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
