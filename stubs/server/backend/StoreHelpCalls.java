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
    /** how far a store may be from the user's position to be found by a search without filter */
    private static final double NEAR_KM = 50;

    static void register(final Backend backend) {
        // Without filter or position: the brands. Otherwise the stores of the brand (all brands when
        // none or empty is given), in the province and city if given, as brand > province > store:
        // with filter, those whose suburb, town, city or province contains the text; without, those
        // within NEAR_KM of latitude/longitude.
        backend.onSession("GET", "/info/stores", call -> {
            JSONArray brands = backend.data("stores").getJSONArray("brands");
            String filter = call.query("filter");
            String brand = call.query("brand");
            JSONArray reply = new JSONArray();
            for (int i = 0; i < brands.length(); i++) {
                JSONObject b = brands.getJSONObject(i);
                if (filter == null && call.query("latitude") == null) {
                    reply.put(new JSONObject().put("name", b.getString("name")));
                } else if (brand == null || brand.isEmpty() || brand.equalsIgnoreCase(b.getString("name"))) {
                    JSONArray provinces = storesOf(b, call);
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

    /** The brand's provinces with the stores that match the call, leaving out empty ones. */
    private static JSONArray storesOf(JSONObject brand, Backend.Call call) throws JSONException {
        JSONArray provinces = brand.getJSONArray("provinces");
        JSONArray reply = new JSONArray();
        for (int i = 0; i < provinces.length(); i++) {
            String province = provinces.getJSONObject(i).getString("name");
            JSONArray stores = provinces.getJSONObject(i).getJSONArray("stores");
            JSONArray found = new JSONArray();
            for (int j = 0; j < stores.length(); j++) {
                JSONObject s = stores.getJSONObject(j);
                if (matches(s, province, call)) {
                    found.put(reply(s, province));
                }
            }
            if (found.length() > 0) {
                reply.put(new JSONObject().put("name", province).put("store", found));
            }
        }
        return reply;
    }

    private static boolean matches(JSONObject store, String province, Backend.Call call) throws JSONException {
        if (!isEmptyOr(call.query("province"), province) || !isEmptyOr(call.query("city"), store.getString("city"))) {
            return false;
        }
        String filter = call.query("filter");
        if (filter != null) {
            String text = filter.toLowerCase(Locale.ROOT);
            return contains(store.getString("suburb"), text) || contains(store.getString("location"), text)
                    || contains(store.getString("city"), text) || contains(province, text);
        }
        // a store without a position is near nothing (NaN compares false)
        return kilometres(Double.parseDouble(call.query("latitude")), Double.parseDouble(call.query("longitude")),
                store.optDouble("latitude"), store.optDouble("longitude")) <= NEAR_KM;
    }

    private static boolean isEmptyOr(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
    }

    /** Great-circle distance (haversine). */
    private static double kilometres(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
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
                .put("addr_geo_lat", store.optString("latitude"))
                .put("addr_geo_long", store.optString("longitude"))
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
