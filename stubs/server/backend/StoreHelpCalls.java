/* Part of the stand-in for the app's backend (see Backend): stores and FAQ. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class StoreHelpCalls {

    /** the format of the FAQ change times, in the seed and in the app's last_modified */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    static void register(final Backend backend) {
        // Without filter: the brands. With filter (and brand unless all brands): the stores whose
        // suburb, town, city or province contains the text, as brand > province > store.
        backend.onSession("GET", "/info/stores", call -> {
            JSONArray brands = backend.data("stores").getJSONArray("brands");
            String filter = call.query("filter");
            String brand = call.query("brand");
            JSONArray reply = new JSONArray();
            for (int i = 0; i < brands.length(); i++) {
                JSONObject b = brands.getJSONObject(i);
                if (filter == null) {
                    reply.put(new JSONObject().put("name", b.getString("name")));
                } else if (brand == null || brand.equalsIgnoreCase(b.getString("name"))) {
                    JSONArray provinces = storesOf(b, filter.toLowerCase(Locale.ROOT));
                    if (provinces.length() > 0) {
                        reply.put(new JSONObject().put("name", b.getString("name")).put("store_province", provinces));
                    }
                }
            }
            return Backend.ok().put("store_brand", reply);
        });

        // All categories; with last_modified, no category at all when none changed since; with
        // filter, only the entries whose question or answer contains the text.
        backend.onSession("GET", "/info/faq", call -> {
            JSONArray categories = backend.data("faq").getJSONArray("categories");
            String filter = call.query("filter");
            String last_modified = call.query("last_modified");
            if (filter == null && last_modified != null && !changedSince(categories, parse(last_modified))) {
                return Backend.ok();
            }
            String text = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
            JSONArray reply = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                JSONArray entries = categories.getJSONObject(i).getJSONArray("entries");
                JSONArray found = new JSONArray();
                for (int j = 0; j < entries.length(); j++) {
                    JSONObject e = entries.getJSONObject(j);
                    if (contains(e.getString("question"), text) || contains(e.getString("answer"), text)) {
                        found.put(new JSONObject().put("question", e.getString("question")).put("answer", e.getString("answer")));
                    }
                }
                if (filter == null || found.length() > 0) {
                    reply.put(new JSONObject().put("title", categories.getJSONObject(i).getString("title")).put("entry", found));
                }
            }
            return Backend.ok().put("category", reply);
        });
    }

    /** The brand's provinces with the stores that match the text (lower case), leaving out empty ones. */
    private static JSONArray storesOf(JSONObject brand, String text) throws JSONException {
        JSONArray provinces = brand.getJSONArray("provinces");
        JSONArray reply = new JSONArray();
        for (int i = 0; i < provinces.length(); i++) {
            String province = provinces.getJSONObject(i).getString("name");
            JSONArray stores = provinces.getJSONObject(i).getJSONArray("stores");
            JSONArray found = new JSONArray();
            for (int j = 0; j < stores.length(); j++) {
                JSONObject s = stores.getJSONObject(j);
                if (contains(s.getString("suburb"), text) || contains(s.getString("location"), text)
                        || contains(s.getString("city"), text) || contains(province, text)) {
                    found.put(reply(s, province));
                }
            }
            if (found.length() > 0) {
                reply.put(new JSONObject().put("name", province).put("store", found));
            }
        }
        return reply;
    }

    /** A store as the app reads it: every field as text. */
    private static JSONObject reply(JSONObject store, String province) throws JSONException {
        return new JSONObject()
                .put("id", store.getString("id"))
                .put("mer_name", store.getString("name"))
                .put("mer_location", store.getString("location"))
                .put("addr_line1", store.getString("address_line1"))
                .put("addr_line2", store.getString("address_line2"))
                .put("addr_suburb", store.getString("suburb"))
                .put("addr_city", store.getString("city"))
                .put("addr_province", province)
                .put("addr_country", "ZA")
                .put("addr_postalcode", store.getString("postal_code"))
                .put("addr_geo_lat", String.valueOf(store.getDouble("latitude")))
                .put("addr_geo_long", String.valueOf(store.getDouble("longitude")))
                .put("phone", store.getString("phone"));
    }

    private static boolean contains(String value, String lower_case_text) {
        return value.toLowerCase(Locale.ROOT).contains(lower_case_text);
    }

    private static boolean changedSince(JSONArray categories, Date since) throws Exception {
        for (int i = 0; i < categories.length(); i++) {
            if (parse(categories.getJSONObject(i).getString("modified")).after(since)) {
                return true;
            }
        }
        return false;
    }

    private static Date parse(String date) throws Exception {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }
}
