/* Part of the stand-in for the app's backend (see Backend): airtime purchases and vouchers. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;

class AirtimeVoucherCalls {

    static final int VOUCHERS_VALID = 1;
    static final int VOUCHERS_USED = 2;
    static final int VOUCHERS_EXPIRED = 3;

    static void register(final Backend backend) {
        backend.onSession("GET", "/ext/vas/products", call -> {
            if (AccountCalls.ownAccount(backend, call.user, call.query("number")) == null) {
                return notYourCard(call.query("number"));
            }
            JSONArray services = new JSONArray();
            JSONArray seed = backend.data("vas").getJSONArray("services");
            for (int i = 0; i < seed.length(); i++) {
                services.put(serviceReply(seed.getJSONObject(i)));
            }
            return Backend.ok().put("vasservice", services);
        });

        backend.onSession("POST", "/vas/purchases/airtime", call -> {
            JSONObject body = call.body;
            String card = body.optJSONObject("from") == null || body.getJSONObject("from").optJSONObject("card") == null
                    ? "" : body.getJSONObject("from").getJSONObject("card").optString("number");
            JSONObject account = AccountCalls.ownAccount(backend, call.user, card);
            if (account == null) {
                return notYourCard(card);
            }
            String to = call.user.getJSONObject("details").optString("mobile");
            if (body.optJSONObject("to") != null) {
                JSONObject customer = body.getJSONObject("to").optJSONObject("customer");
                to = customer == null ? "" : customer.optString("mobile_number");
                if (!to.matches("0\\d{9}")) {
                    return Backend.fail("602", "Please enter a valid 10 digit cell number");
                }
            }
            JSONObject wanted = body.optJSONObject("vas_product") == null ? new JSONObject() : body.getJSONObject("vas_product");
            JSONObject product = product(backend, wanted);
            if (product == null) {
                return Backend.fail("603", "That product is not available");
            }
            String what = product.getString("name") + " (" + wanted.getString("supplier") + ")";
            if (!product.getBoolean("enabled")) {
                return Backend.fail("604", what + " is not available at this time");
            }
            double amount = product.getDouble("amount");
            if (amount > account.getDouble("mobile_available")) {
                return Backend.fail("605", "Your " + account.getString("type") + " has R"
                        + AccountCalls.amount(account.getDouble("mobile_available")) + " available for airtime, not enough for " + what);
            }
            account.put("available", cents(account.getDouble("available") - amount));
            account.put("mobile_available", cents(account.getDouble("mobile_available") - amount));
            backend.data("vas").getJSONArray("purchases").put(new JSONObject()
                    .put("userid", call.user.getString("id"))
                    .put("card_number", card)
                    .put("supplier", wanted.getString("supplier"))
                    .put("type", wanted.getString("type"))
                    .put("sku", product.getString("sku"))
                    .put("amount", amount)
                    .put("to", to)
                    .put("date", LocalDateTime.now().toString()));
            return Backend.ok().put("message", "You bought " + what + " for " + to + ". R" + AccountCalls.amount(amount)
                    + " was charged to your " + account.getString("type") + ".");
        });

        backend.onSession("GET", "/rewards/user/(\\w+)/vouchers", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            int type = Integer.parseInt(call.query("voucher_type"));
            int max_count = call.query("max_count") == null ? Integer.MAX_VALUE : Integer.parseInt(call.query("max_count"));
            JSONObject member = member(backend, user);
            LocalDate today = LocalDate.now();
            JSONArray list = new JSONArray();
            JSONArray vouchers = member.getJSONArray("vouchers");
            for (int i = 0; i < vouchers.length() && list.length() < max_count; i++) {
                JSONObject v = vouchers.getJSONObject(i);
                boolean used = v.has("redemption");
                boolean expired = v.getInt("expiry_days") < 0;
                if ((type == VOUCHERS_VALID && !used && !expired) || (type == VOUCHERS_USED && used)
                        || (type == VOUCHERS_EXPIRED && !used && expired)) {
                    list.put(voucherReply(v, today));
                }
            }
            JSONObject reply = Backend.ok().put("voucher", list);
            if (type == VOUCHERS_VALID) {
                boolean has_account = !AccountCalls.accountsOf(backend, user.getString("id")).isEmpty();
                reply.put("name", member.getString("name"))
                        .put("total_savings", "R" + AccountCalls.amount(member.getDouble("total_savings")))
                        .put("has_rewards", String.valueOf(member.getBoolean("rewards")))
                        .put("has_account", String.valueOf(has_account));
            }
            return reply;
        });

        backend.onSession("POST", "/rewards/user", call -> {
            if (!call.user.getString("id").equals(call.body.optString("userid"))) {
                return SignInCalls.notYours();
            }
            String card = call.body.optString("card_number");
            if (AccountCalls.ownAccount(backend, call.user, card) == null) {
                return notYourCard(card);
            }
            member(backend, call.user).put("rewards", true).put("rewards_card", card);
            return Backend.ok();
        });
    }

    /** The refusal for a card number that none of the session user's accounts holds. */
    private static JSONObject notYourCard(String card_number) throws JSONException {
        return Backend.fail("601", "The card " + card_number + " is not linked to your profile");
    }

    /** A service of the seed as the app reads it: vassupplier, vastype, vasproduct with stock and vas_detail. */
    private static JSONObject serviceReply(JSONObject service) throws JSONException {
        JSONArray suppliers = new JSONArray();
        for (int i = 0; i < service.getJSONArray("suppliers").length(); i++) {
            JSONObject supplier = service.getJSONArray("suppliers").getJSONObject(i);
            JSONArray types = new JSONArray();
            for (int j = 0; j < supplier.getJSONArray("types").length(); j++) {
                JSONObject type = supplier.getJSONArray("types").getJSONObject(j);
                JSONArray products = new JSONArray();
                for (int k = 0; k < type.getJSONArray("products").length(); k++) {
                    JSONObject p = type.getJSONArray("products").getJSONObject(k);
                    products.put(new JSONObject()
                            .put("stock", new JSONObject().put("sku", p.getString("sku")))
                            .put("vas_detail", new JSONObject()
                                    .put("amount", AccountCalls.amount(p.getDouble("amount")))
                                    .put("amount_text", "R" + AccountCalls.amount(p.getDouble("amount")))
                                    .put("name", p.getString("name")))
                            .put("enabled", p.getBoolean("enabled")));
                }
                types.put(new JSONObject().put("type", type.getString("type")).put("vasproduct", products));
            }
            suppliers.put(new JSONObject().put("supplier", supplier.getString("supplier")).put("vastype", types));
        }
        return new JSONObject().put("service", service.getString("service")).put("vassupplier", suppliers);
    }

    /** The seed product named by a purchase's vas_product (service, supplier, type, stock.sku), or null. */
    private static JSONObject product(Backend backend, JSONObject wanted) throws JSONException {
        String sku = wanted.optJSONObject("stock") == null ? "" : wanted.getJSONObject("stock").optString("sku");
        JSONArray services = backend.data("vas").getJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            if (!services.getJSONObject(i).getString("service").equals(wanted.optString("service"))) {
                continue;
            }
            JSONArray suppliers = services.getJSONObject(i).getJSONArray("suppliers");
            for (int j = 0; j < suppliers.length(); j++) {
                if (!suppliers.getJSONObject(j).getString("supplier").equals(wanted.optString("supplier"))) {
                    continue;
                }
                JSONArray types = suppliers.getJSONObject(j).getJSONArray("types");
                for (int k = 0; k < types.length(); k++) {
                    if (!types.getJSONObject(k).getString("type").equals(wanted.optString("type"))) {
                        continue;
                    }
                    JSONArray products = types.getJSONObject(k).getJSONArray("products");
                    for (int l = 0; l < products.length(); l++) {
                        if (products.getJSONObject(l).getString("sku").equals(sku)) {
                            return products.getJSONObject(l);
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The user's entry in the voucher seed, made (no vouchers, no savings, rewards not active) when missing. */
    private static JSONObject member(Backend backend, JSONObject user) throws JSONException {
        JSONObject users = backend.data("vouchers").getJSONObject("users");
        if (!users.has(user.getString("id"))) {
            users.put(user.getString("id"), new JSONObject()
                    .put("name", user.getJSONObject("details").optString("name"))
                    .put("total_savings", 0).put("rewards", false).put("vouchers", new JSONArray()));
        }
        return users.getJSONObject(user.getString("id"));
    }

    /** A voucher as the app reads it, its dates counted from today. */
    private static JSONObject voucherReply(JSONObject v, LocalDate today) throws JSONException {
        JSONObject r = new JSONObject()
                .put("type", String.valueOf(v.getInt("type")))
                .put("number", v.getString("number"))
                .put("from_date", today.plusDays(v.getInt("from_days")).toString())
                .put("expiry_date", today.plusDays(v.getInt("expiry_days")).toString())
                .put("campaign", new JSONObject().put("desc_long", v.getString("campaign")))
                .put("valid_for", new JSONObject().put("merchant", v.getString("merchant")));
        JSONObject redemption = v.optJSONObject("redemption");
        if (redemption != null) {
            r.put("redemption", new JSONObject()
                    .put("date", today.plusDays(redemption.getInt("days")).toString())
                    .put("merchant_id", redemption.getString("merchant_id"))
                    .put("merchant_name", redemption.getString("merchant_name")));
        }
        return r;
    }

    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
