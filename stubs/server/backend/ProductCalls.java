/*
 * Part of the stand-in for the app's backend (see Backend): magazines and insurance. The seed file
 * products.json holds the products, each customer's offers (a product missing from a customer's
 * "availability" is not offered to them and not listed) and the subscriptions, each made on a card.
 * A product that one of the customer's cards is subscribed to lists as "Subscribed".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductCalls {

    static void register(final Backend backend) {
        backend.onSession("GET", "/ext/user/(\\w+)/products", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            JSONArray list = new JSONArray();
            JSONArray all = backend.data("products").getJSONArray("products");
            for (int i = 0; i < all.length(); i++) {
                JSONObject product = all.getJSONObject(i);
                String availability = availability(backend, user.getString("id"), product.getString("code"));
                if (availability != null && product.getString("type").equals(call.query("type"))) {
                    list.put(new JSONObject()
                            .put("id", product.getString("id"))
                            .put("code", product.getString("code"))
                            .put("type", product.getString("type"))
                            .put("name", product.getString("name"))
                            .put("description", product.getString("description"))
                            .put("availability", availability)
                            .put("image", product.getString("image")));
                }
            }
            return Backend.ok().put("product", list);
        });

        backend.onSession("GET", "/ext/user/(\\w+)/product/detail", call -> {
            if (SignInCalls.own(call) == null) {
                return SignInCalls.notYours();
            }
            JSONObject product = product(backend, call.query("code"));
            if (product == null || !product.getString("id").equals(call.query("id"))) {
                return Backend.fail("060", "This product is no longer available");
            }
            return Backend.ok().put("product", new JSONObject()
                    .put("id", product.getString("id"))
                    .put("code", product.getString("code"))
                    .put("name", product.getString("name"))
                    .put("tc_full", product.getString("tc_full"))
                    .put("tc_summary", product.getString("tc_summary")));
        });

        backend.onSession("POST", "/ext/user/(\\w+)/card/(\\w+)/product", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            String card = call.path.group(2);
            JSONObject account = AccountCalls.ownAccount(backend, user, card);
            if (account == null) {
                return Backend.fail("061", "The card " + card + " is not one of your accounts");
            }
            JSONObject product = product(backend, call.body.optString("code"));
            if (product == null) {
                return Backend.fail("060", "This product is no longer available");
            }
            String availability = availability(backend, user.getString("id"), product.getString("code"));
            if ("Subscribed".equals(availability)) {
                return Backend.fail("062", "You already have " + product.getString("name"));
            }
            if (!"CanSubscribe".equals(availability)) {
                return Backend.fail("063", product.getString("name") + " is not available to you");
            }
            backend.data("products").getJSONArray("subscriptions")
                    .put(new JSONObject().put("code", product.getString("code")).put("card_number", card));
            return Backend.ok();
        });
    }

    /** The product with that code, or null. */
    static JSONObject product(Backend backend, String code) throws JSONException {
        JSONArray all = backend.data("products").getJSONArray("products");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("code").equals(code)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** "Subscribed" when one of the user's cards has the product, else the user's offer; null if not offered. */
    static String availability(Backend backend, String user_id, String code) throws JSONException {
        JSONObject offers = backend.data("products").getJSONObject("availability").optJSONObject(user_id);
        if (offers == null || !offers.has(code)) {
            return null;
        }
        JSONArray subscriptions = backend.data("products").getJSONArray("subscriptions");
        for (JSONObject account : AccountCalls.accountsOf(backend, user_id)) {
            for (int i = 0; i < subscriptions.length(); i++) {
                if (subscriptions.getJSONObject(i).getString("code").equals(code)
                        && subscriptions.getJSONObject(i).getString("card_number").equals(account.getString("card_number"))) {
                    return "Subscribed";
                }
            }
        }
        return offers.getString(code);
    }
}
