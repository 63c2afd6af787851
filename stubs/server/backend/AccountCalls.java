/* Part of the stand-in for the app's backend (see Backend): accounts, statements, payments, blocking and linking cards. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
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

        backend.onSession("GET", "/card/statement", call -> {
            JSONObject account = ownAccount(backend, call.user, call.query("number"));
            if (account == null) {
                return Backend.fail("020", "The card " + call.query("number") + " is not one of your accounts");
            }
            LocalDate start, end;
            try {
                start = LocalDate.parse(String.valueOf(call.query("start")));
                end = LocalDate.parse(String.valueOf(call.query("end")));
            } catch (DateTimeParseException e) {
                return Backend.fail("021", "Please select a valid date range");
            }
            JSONArray records = new JSONArray();
            JSONArray all = account.optJSONArray("statements");
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject s = all.getJSONObject(i);
                ZonedDateTime when = LocalDate.now().minusDays(s.getInt("days_ago")).atTime(10, 30).atZone(ZoneId.systemDefault());
                if (when.toLocalDate().isBefore(start) || when.toLocalDate().isAfter(end)) {
                    continue;
                }
                JSONObject r = new JSONObject()
                        .put("type", s.getString("type"))
                        .put("amount", amount(s.getDouble("amount")))
                        .put("amount_text", (s.getDouble("amount") < 0 ? "-R" : "R") + amount(Math.abs(s.getDouble("amount"))))
                        .put("local_datetime", when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")));
                if (s.has("merchant")) {
                    r.put("merchant", new JSONObject().put("name", s.getString("merchant")));
                }
                records.put(r);
            }
            return Backend.ok().put("record", records);
        });

        backend.onSession("POST", "/tran/payments/account", call -> {
            JSONObject card = call.body.optJSONObject("card");
            JSONObject account = ownAccount(backend, call.user, card == null ? "" : card.optString("number"));
            if (account == null) {
                return Backend.fail("022", "This card is not one of your accounts");
            }
            double cents = call.body.optDouble("amount", 0);
            if (!(cents > 0)) {
                return Backend.fail("023", "Please enter a positive amount");
            }
            String tran_id = backend.randomId(12);
            JSONObject payment = new JSONObject().put("tran_id", tran_id).put("amount", cents / 100)
                    .put("currency", call.body.optString("currency")).put("is_3dsecure", call.body.optBoolean("is_3dsecure"))
                    .put("local_datetime", call.body.optString("local_datetime")).put("status", "PENDING");
            if (!account.has("payments")) {
                account.put("payments", new JSONArray());
            }
            account.getJSONArray("payments").put(payment);
            return Backend.ok().put("tran_id", tran_id).put("redirect", backend.baseUrl() + "/gateway/" + tran_id);
        });

        // stands in for the card-payment gateway the app hands the user to: shows the payment, takes no money
        backend.on("GET", "/gateway/(\\w+)", call -> {
            JSONArray all = backend.data("accounts").getJSONArray("accounts");
            for (int i = 0; i < all.length(); i++) {
                JSONArray payments = all.getJSONObject(i).optJSONArray("payments");
                for (int j = 0; payments != null && j < payments.length(); j++) {
                    JSONObject p = payments.getJSONObject(j);
                    if (p.getString("tran_id").equals(call.path.group(1))) {
                        return new JSONObject().put("html", "<html><body><h1>Card payment</h1><p>"
                                + all.getJSONObject(i).getString("type") + ", card " + all.getJSONObject(i).getString("card_number")
                                + "</p><p>Amount: " + p.getString("currency") + " " + amount(p.getDouble("amount"))
                                + "</p><p>3-D Secure: " + (p.getBoolean("is_3dsecure") ? "yes" : "no")
                                + "</p><p>Status: " + p.getString("status") + ". This stand-in takes no money.</p></body></html>");
                    }
                }
            }
            return new JSONObject().put("status", 404).put("html", "<html><body><p>This payment is not known.</p></body></html>");
        });

        backend.onSession("PUT", "/ext/card/(\\w+)", call -> {
            JSONObject account = ownAccount(backend, call.user, call.query("primary_card"));
            if (account == null) {
                return Backend.fail("020", "This card is not one of your accounts");
            }
            String code = call.body.optString("block_code");
            if (!code.equals("LOST") && !code.equals("STOLEN")) {
                return Backend.fail("024", "Please select a reason for blocking the card");
            }
            JSONArray cards = account.getJSONArray("linkedcard_tfg");
            for (int i = 0; i < cards.length(); i++) {
                JSONObject c = cards.getJSONObject(i);
                if (c.getString("number").equals(call.path.group(1)) && c.getString("seq_num").equals(call.query("sequence"))) {
                    cards.remove(i);
                    if (!account.has("blocked_cards")) {
                        account.put("blocked_cards", new JSONArray());
                    }
                    account.getJSONArray("blocked_cards").put(c.put("block_code", code));
                    return Backend.ok();
                }
            }
            return Backend.fail("025", "The card " + call.path.group(1) + " is not an active card of this account");
        });

        backend.onSession("POST", "/user/(\\w+)/cards", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            String number = call.body.optString("number");
            JSONObject account = accountOfCard(backend, number);
            if (account == null) {
                return Backend.fail("026", "The card number " + number + " is not known");
            }
            if (account.has("owner")) {
                return Backend.fail("027", "The card number " + number + " is already linked to a profile");
            }
            String pin = backend.newPin();
            user.put("pending_link", new JSONObject().put("card_number", number).put("pin", pin));
            JSONObject details = user.getJSONObject("details");
            String to = details.optString("mobile").isEmpty() ? details.optString("email") : details.optString("mobile");
            backend.send(to, "Your One Time PIN to link your card is " + pin, pin);
            return Backend.ok();
        });

        backend.onSession("GET", "/user/(\\w+)/action/otp/([^/]+)", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            JSONObject pending = user.optJSONObject("pending_link");
            if (pending == null) {
                return Backend.fail("028", "There is nothing waiting for a One Time PIN");
            }
            String pin = call.path.group(2);
            JSONObject details = user.getJSONObject("details");
            // a PIN sent again through POST /user/otps counts too: it is the last code sent to the cell number or e-mail
            if (!pin.equals(pending.getString("pin")) && !pin.equals(backend.lastCode(details.optString("mobile")))
                    && !pin.equals(backend.lastCode(details.optString("email")))) {
                return Backend.fail("008", "The One Time PIN is not valid");
            }
            user.remove("pending_link");
            JSONObject account = accountOfCard(backend, pending.getString("card_number"));
            if (account.has("owner")) {
                return Backend.fail("027", "The card number " + pending.getString("card_number") + " is already linked to a profile");
            }
            account.put("owner", user.getString("id"));
            return Backend.ok();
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

    /** The account whose card number that is when that user owns it, or null. */
    static JSONObject ownAccount(Backend backend, JSONObject user, String card_number) throws JSONException {
        JSONObject account = accountOfCard(backend, card_number == null ? "" : card_number);
        return account != null && user.getString("id").equals(account.optString("owner", null)) ? account : null;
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
