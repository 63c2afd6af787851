/* Part of the stand-in for the app's backend (see Backend): accounts, statements, payments, blocking and linking cards. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountCalls {

    static void register(final Backend backend) {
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
