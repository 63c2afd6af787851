/* Part of the stand-in for the app's backend (see Backend): messages and communication preferences. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MessagePrefCalls {

    static final String ACCOUNTS_GROUP = "Your existing accounts";

    static void register(final Backend backend) {
        // the user's newest `count` messages (all without a count) and the number still unread
        backend.onSession("GET", "/user/(\\w+)/messages", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            String user_id = user.getString("id");
            List<JSONObject> newest = new ArrayList<JSONObject>();
            JSONArray messages = messagesOf(backend, user_id);
            for (int i = 0; i < messages.length(); i++) {
                newest.add(messages.getJSONObject(i));
            }
            // timestamps are "yyyy-MM-dd HH:mm:ss", so their text sorts as their time
            Collections.sort(newest, (a, b) -> b.optString("timestamp").compareTo(a.optString("timestamp")));
            int count = newest.size();
            if (call.query("count") != null) {
                try {
                    count = Math.min(count, Integer.parseInt(call.query("count")));
                } catch (NumberFormatException e) {
                    return Backend.fail("011", "The number of messages asked for is not valid");
                }
            }
            JSONArray list = new JSONArray();
            for (int i = 0; i < count; i++) {
                JSONObject m = newest.get(i);
                list.put(new JSONObject().put("msg_id", m.getString("id"))
                        .put("msg_detail", new JSONObject()
                                .put("unread", !m.optBoolean("read"))
                                .put("timestamp", m.getString("timestamp"))
                                .put("from", m.getString("sender"))
                                .put("subject", m.getString("subject"))
                                .put("content", m.getString("content"))));
            }
            return Backend.ok().put("total_unread", SignInCalls.unread(backend, user_id)).put("mailmsg", list);
        });

        backend.onSession("PUT", "/user/(\\w+)/message/id/(\\w+)", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            JSONArray messages = messagesOf(backend, user.getString("id"));
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).getString("id").equals(call.path.group(2))) {
                    messages.getJSONObject(i).put("read", !call.body.optBoolean("unread", false));
                    return Backend.ok();
                }
            }
            return Backend.fail("012", "This message could not be found");
        });

        backend.onSession("GET", "/ext/user/(\\w+)/prefs", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            return Backend.ok().put("prefgroup", treeOf(backend, user.getString("id")));
        });

        // stores each sent value on that user's brand (id and brand_type) and type; all or nothing
        backend.onSession("PUT", "/ext/user/(\\w+)/prefs", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            JSONArray updates = call.body.optJSONArray("update_pref");
            if (updates == null) {
                return Backend.fail("013", "No preferences were sent");
            }
            List<JSONObject> brands = new ArrayList<JSONObject>();
            collectBrands(treeOf(backend, user.getString("id")), brands);
            List<JSONObject> prefs = new ArrayList<JSONObject>();
            for (int i = 0; i < updates.length(); i++) {
                JSONObject update = updates.getJSONObject(i);
                JSONObject pref = find(brands, update);
                if (pref == null || !(update.opt("value") instanceof Boolean)) {
                    return Backend.fail("014", "The preference " + update.optString("type") + " of brand "
                            + update.optString("id") + " (" + update.optString("brand_type") + ") can't be set");
                }
                prefs.add(pref);
            }
            for (int i = 0; i < updates.length(); i++) {
                prefs.get(i).put("value", updates.getJSONObject(i).getBoolean("value"));
            }
            return Backend.ok();
        });
    }

    static JSONArray messagesOf(Backend backend, String user_id) throws JSONException {
        JSONObject all = backend.data("messages").getJSONObject("messages");
        if (!all.has(user_id)) {
            all.put(user_id, new JSONArray());
        }
        return all.getJSONArray(user_id);
    }

    /**
     * The user's preference tree (a copy of the "default" one the first time), whose group of
     * existing accounts holds one brand per brand of account the user holds now.
     */
    static JSONArray treeOf(Backend backend, String user_id) throws JSONException {
        JSONObject all = backend.data("prefs").getJSONObject("prefs");
        if (!all.has(user_id)) {
            all.put(user_id, new JSONArray(all.getJSONArray("default").toString()));
        }
        JSONArray tree = all.getJSONArray(user_id);
        JSONObject group = null;
        for (int i = 0; i < tree.length(); i++) {
            if (ACCOUNTS_GROUP.equals(tree.getJSONObject(i).optString("name"))) {
                group = tree.getJSONObject(i);
            }
        }
        if (group == null) {
            group = new JSONObject().put("name", ACCOUNTS_GROUP);
            List<Object> rest = new ArrayList<Object>();
            for (int i = 0; i < tree.length(); i++) {
                rest.add(tree.get(i));
            }
            tree = new JSONArray().put(group);
            for (Object o : rest) {
                tree.put(o);
            }
            all.put(user_id, tree);
        }
        JSONArray old_brands = group.optJSONArray("prefbrand");
        JSONArray brands = new JSONArray();
        for (JSONObject account : AccountCalls.accountsOf(backend, user_id)) {
            String name = account.getString("type").replaceAll(" Account$", "");
            if (byName(brands, name) != null) {
                continue;
            }
            JSONObject brand = old_brands == null ? null : byName(old_brands, name);
            if (brand == null) {
                brand = new JSONObject().put("id", brandId(all.getJSONArray("default"), name)).put("name", name)
                        .put("brand_type", "account").put("pref", new JSONArray());
                for (String type : new String[] {"SMS", "Email", "Post"}) {
                    brand.getJSONArray("pref").put(new JSONObject().put("type", type).put("value", false));
                }
            }
            brands.put(brand.put("order", brands.length() + 1));
        }
        group.put("prefbrand", brands);
        return tree;
    }

    private static JSONObject byName(JSONArray brands, String name) throws JSONException {
        for (int i = 0; i < brands.length(); i++) {
            if (brands.getJSONObject(i).optString("name").equalsIgnoreCase(name)) {
                return brands.getJSONObject(i);
            }
        }
        return null;
    }

    /** The id the brand of that name has elsewhere in the tree, else the name itself. */
    private static String brandId(JSONArray tree, String name) throws JSONException {
        List<JSONObject> brands = new ArrayList<JSONObject>();
        collectBrands(tree, brands);
        for (JSONObject brand : brands) {
            if (brand.optString("name").equalsIgnoreCase(name)) {
                return brand.getString("id");
            }
        }
        return name;
    }

    private static void collectBrands(JSONArray groups, List<JSONObject> into) throws JSONException {
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONArray brands = groups.getJSONObject(i).optJSONArray("prefbrand");
            for (int j = 0; brands != null && j < brands.length(); j++) {
                into.add(brands.getJSONObject(j));
            }
            collectBrands(groups.getJSONObject(i).optJSONArray("prefgroup"), into);
        }
    }

    /** The pref of that type on a brand with that id and brand_type, or null. */
    private static JSONObject find(List<JSONObject> brands, JSONObject update) throws JSONException {
        for (JSONObject brand : brands) {
            if (brand.optString("id").equals(update.optString("id"))
                    && brand.optString("brand_type").equals(update.optString("brand_type"))) {
                JSONArray prefs = brand.getJSONArray("pref");
                for (int i = 0; i < prefs.length(); i++) {
                    if (prefs.getJSONObject(i).optString("type").equals(update.optString("type"))) {
                        return prefs.getJSONObject(i);
                    }
                }
            }
        }
        return null;
    }
}
