/* Part of the stand-in for the app's backend (see Backend): accounts, statements, payments, blocking and linking cards. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountCalls {

    static void register(final Backend backend) {
        backend.onSession("GET", "/ext/user/(\\w+)/accounts", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            JSONArray list = new JSONArray();
            for (JSONObject account : accountsOf(backend, user.getString("id"))) {
                list.put(reply(account));
            }
            return Backend.ok().put("account_tfg", list);
        });
    }

    /** An account as the app reads it: amounts as plain numbers and as text. */
    static JSONObject reply(JSONObject account) throws JSONException {
        JSONObject r = new JSONObject()
                .put("image", account.getString("image"))
                .put("type", account.getString("type"))
                .put("card_number", account.getString("card_number"))
                .put("available", amount(account.getDouble("available")))
                .put("available_text", "R" + amount(account.getDouble("available")))
                .put("balance", Math.round(account.getDouble("balance")))
                .put("balance_text", "R" + amount(account.getDouble("balance")))
                .put("limit", amount(account.getDouble("limit")))
                .put("due", Math.round(account.getDouble("due")))
                .put("due_text", amount(account.getDouble("due")))
                .put("due_date", account.getString("due_date"))
                .put("mobile_available", amount(account.getDouble("mobile_available")))
                .put("mobile_available_text", amount(account.getDouble("mobile_available")))
                .put("use_3dsecure", account.getString("use_3dsecure"))
                .put("linkedcard_tfg", account.getJSONArray("linkedcard_tfg"));
        if (account.has("pqa_amount")) {
            r.put("pqa_amount", amount(account.getDouble("pqa_amount"))).put("pqa_end_date", account.getString("pqa_end_date"));
        }
        return r;
    }

    /** 1234.5 as "1234.50" */
    static String amount(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    /** The accounts whose owner is that user. */
    static List<JSONObject> accountsOf(Backend backend, String user_id) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = backend.data("accounts").getJSONArray("accounts");
        for (int i = 0; i < all.length(); i++) {
            if (user_id.equals(all.getJSONObject(i).optString("owner", null))) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    /** The account whose card number that is, or null. */
    static JSONObject accountOfCard(Backend backend, String card_number) throws JSONException {
        JSONArray all = backend.data("accounts").getJSONArray("accounts");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("card_number").equals(card_number)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
