/*
 * Part of the stand-in for the app's backend (see Backend): log in, sign up and activation, forgotten
 * password, the home summary, and reading and updating the user's own details.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

class SignInCalls {

    static void register(final Backend backend) {
        backend.on("POST", "/session", call -> {
            JSONObject user = byMobile(backend, call.body.optString("mobile"));
            if (user == null || !user.getString("password").equals(call.body.optString("password"))) {
                return Backend.fail("001", "Invalid cell number or password");
            }
            if (!user.getBoolean("active")) {
                return Backend.fail("028", "Your profile has not been activated yet.");
            }
            return Backend.ok().put("userid", user.getString("id")).put("sessionid", backend.openSession(user.getString("id")));
        });

        backend.on("POST", "/user", call -> {
            JSONObject details = call.body.optJSONObject("details");
            String mobile = details == null ? "" : details.optString("mobile");
            JSONObject user = byMobile(backend, mobile);
            if (call.body.optBoolean("resend_activation")) {
                if (user == null) {
                    return Backend.fail("002", "No profile is registered for " + mobile);
                }
                if (user.getBoolean("active")) {
                    return Backend.fail("003", "Your profile is already active, please log in");
                }
                sendActivation(backend, user);
                return Backend.ok();
            }
            if (!mobile.matches("0\\d{9}")) {
                return Backend.fail("004", "Please enter a valid 10 digit cell number");
            }
            if (user != null) {
                return Backend.fail("005", "A profile is already registered for " + mobile);
            }
            String card = call.body.optJSONObject("card") == null ? "" : call.body.getJSONObject("card").optString("number");
            JSONObject account = AccountCalls.accountOfCard(backend, card);
            if (account == null || account.has("owner")) {
                return Backend.fail("006", "The card number " + card + " is not known or already registered");
            }
            String password = details.optString("password");
            if (password.isEmpty()) {
                return Backend.fail("007", "Please choose a password");
            }
            JSONObject customers = backend.data("customers").getJSONObject("customers");
            String id = String.valueOf(1001 + customers.length());
            while (customers.has(id)) {
                id = String.valueOf(Integer.parseInt(id) + 1);
            }
            // the details the sign-up screens read back are there from the start, empty until the owner fills them in
            user = new JSONObject().put("id", id).put("password", password).put("active", false)
                    .put("registered_airtime", false)
                    .put("details", new JSONObject().put("mobile", mobile)
                            .put("title", "").put("name", "").put("surname", "").put("email", "")
                            .put("home_number", "").put("work_number", "")
                            .put("home", emptyAddress()).put("postal", emptyAddress())
                            .put("user_type", details.optString("user_type", "GENERAL"))
                            .put("country_id", details.optString("country_id", "ZA")));
            customers.put(id, user);
            account.put("owner", id);
            sendActivation(backend, user);
            return Backend.ok();
        });

        // the link in the activation SMS
        backend.on("GET", "/activate/(\\w+)", call -> {
            String token = call.path.group(1);
            for (JSONObject user : customers(backend)) {
                if (token.equals(user.optString("activation_token"))) {
                    user.put("active", true);
                    user.remove("activation_token");
                    return new JSONObject().put("html", "<html><body><p>Your profile is now active. Please log in on the app.</p></body></html>");
                }
            }
            return new JSONObject().put("status", 404).put("html", "<html><body><p>This activation link is not valid.</p></body></html>");
        });

        Backend.Handler reset_pin = call -> {
            String mobile = call.query("mobile");
            JSONObject user = byMobile(backend, mobile);
            if (user == null) {
                return Backend.fail("002", "No profile is registered for " + mobile);
            }
            String pin = backend.newPin();
            user.put("reset_pin", pin);
            backend.send(mobile, "Your One Time PIN to reset your password is " + pin, pin);
            return Backend.ok();
        };
        backend.on("DELETE", "/user/password", reset_pin);
        backend.on("GET", "/user/password", reset_pin);

        backend.on("PUT", "/user/password", call -> {
            String pin = call.body.optString("otp");
            String password = call.body.optString("new_password");
            for (JSONObject user : customers(backend)) {
                if (!pin.isEmpty() && pin.equals(user.optString("reset_pin"))) {
                    if (password.isEmpty()) {
                        return Backend.fail("007", "Please choose a password");
                    }
                    user.put("password", password);
                    user.remove("reset_pin");
                    return Backend.ok();
                }
            }
            return Backend.fail("008", "The One Time PIN is not valid");
        });

        backend.onSession("GET", "/ext/user/(\\w+)/status", call -> {
            JSONObject user = own(call);
            if (user == null) {
                return notYours();
            }
            boolean has_accounts = !AccountCalls.accountsOf(backend, user.getString("id")).isEmpty();
            return Backend.ok()
                    .put("account_summary", new JSONObject()
                            .put("registered_airtime", user.optBoolean("registered_airtime"))
                            .put("up", has_accounts)
                            .put("has_accounts", has_accounts))
                    .put("message_summary", new JSONObject().put("total_unread", unread(backend, user.getString("id"))));
        });

        backend.onSession("GET", "/user/(\\w+)", call -> {
            JSONObject user = own(call);
            if (user == null) {
                return notYours();
            }
            return Backend.ok().put("details", user.getJSONObject("details"));
        });

        backend.onSession("POST", "/user/(\\d+)", call -> {
            JSONObject user = own(call);
            if (user == null) {
                return notYours();
            }
            JSONObject body = call.body;
            if (body.has("password")) {
                if (!user.getString("password").equals(call.query("password"))) {
                    return Backend.fail("009", "Your current password is incorrect");
                }
                if (body.getString("password").isEmpty()) {
                    return Backend.fail("007", "Please choose a password");
                }
                user.put("password", body.getString("password"));
            }
            JSONObject details = user.getJSONObject("details");
            if (body.has("mobile")) {
                JSONObject other = byMobile(backend, body.getString("mobile"));
                if (!body.getString("mobile").matches("0\\d{9}") || (other != null && other != user)) {
                    return Backend.fail("010", "The cell number " + body.getString("mobile") + " can't be used");
                }
            }
            for (String key : new String[] {"mobile", "email", "home_number", "work_number", "user_type", "country_id", "allow_promo_email"}) {
                if (body.has(key)) {
                    details.put(key, body.get(key));
                }
            }
            for (String group : new String[] {"home", "postal"}) {
                if (body.has(group)) {
                    details.put(group, body.getJSONObject(group));
                }
            }
            return Backend.ok().put("message", "Your details have been updated");
        });
    }

    /** The session's customer when the path's user id is theirs, else null. */
    static JSONObject own(Backend.Call call) throws JSONException {
        return call.user.getString("id").equals(call.path.group(1)) ? call.user : null;
    }

    static JSONObject notYours() throws JSONException {
        return Backend.fail("226", "Your session has expired, please log in again");
    }

    static Iterable<JSONObject> customers(Backend backend) throws JSONException {
        JSONObject all = backend.data("customers").getJSONObject("customers");
        java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
        for (Iterator<String> it = all.keys(); it.hasNext();) {
            list.add(all.getJSONObject(it.next()));
        }
        return list;
    }

    static JSONObject byMobile(Backend backend, String mobile) throws JSONException {
        for (JSONObject user : customers(backend)) {
            if (user.getJSONObject("details").optString("mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    static int unread(Backend backend, String user_id) throws JSONException {
        JSONArray messages = backend.data("messages").getJSONObject("messages").optJSONArray(user_id);
        int n = 0;
        for (int i = 0; messages != null && i < messages.length(); i++) {
            if (!messages.getJSONObject(i).optBoolean("read")) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject emptyAddress() throws JSONException {
        JSONObject address = new JSONObject();
        for (String key : new String[] {"line1", "line2", "city", "suburb", "postalcode", "country"}) {
            address.put(key, "");
        }
        return address;
    }

    private static void sendActivation(Backend backend, JSONObject user) throws JSONException {
        String token = backend.randomId(20);
        user.put("activation_token", token);
        String link = backend.baseUrl() + "/activate/" + token;
        String mobile = user.getJSONObject("details").getString("mobile");
        backend.send(mobile, "Please click the link to activate your profile: " + link, link);
    }
}
