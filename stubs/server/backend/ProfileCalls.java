/* Part of the stand-in for the app's backend (see Backend): personal details, one-time PINs for a new cell number or e-mail, contact us. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class ProfileCalls {

    static void register(final Backend backend) {
        // a new PIN for the session's user, sent by SMS or e-mail to the destination; a resend replaces the last one
        backend.onSession("POST", "/user/otps", call -> {
            String type = call.body.optString("type");
            String destination = call.body.optString("destination");
            if (!call.user.getString("id").equals(call.body.optString("userid"))) {
                return SignInCalls.notYours();
            }
            if (type.equals("SMS") ? !destination.matches("0\\d{9}") : !(type.equals("EMAIL") && destination.matches("[^@\\s]+@[^@\\s]+"))) {
                return Backend.fail("011", "The One Time PIN can't be sent to '" + destination + "'");
            }
            String pin = backend.newPin();
            call.user.put("otp", pin);
            backend.send(destination, "Your One Time PIN to change your details is " + pin, pin);
            return Backend.ok();
        });

        // confirms the session's user's last PIN, once
        backend.onSession("GET", "/user/otp/(\\w+)", call -> {
            if (!call.path.group(1).equals(call.user.optString("otp"))) {
                return Backend.fail("008", "The One Time PIN is not valid");
            }
            call.user.remove("otp");
            return Backend.ok();
        });

        backend.onSession("POST", "/user/(\\w+)/queries", call -> {
            JSONObject user = SignInCalls.own(call);
            if (user == null) {
                return SignInCalls.notYours();
            }
            String subject = call.body.optString("subject");
            String message = call.body.optString("message");
            String contact_type = call.body.optString("contact_type");
            if (subject.isEmpty() || message.isEmpty()) {
                return Backend.fail("012", "Please give a topic and a comment");
            }
            if (!contact_type.equals("email") && !contact_type.equals("mobile")) {
                return Backend.fail("013", "Please choose how we should contact you");
            }
            JSONArray queries = user.optJSONArray("queries");
            if (queries == null) {
                queries = new JSONArray();
                user.put("queries", queries);
            }
            queries.put(new JSONObject().put("subject", subject).put("message", message).put("contact_type", contact_type));
            JSONObject details = user.getJSONObject("details");
            System.out.println("[query] from " + user.getString("id") + " (reply by " + contact_type + " to "
                    + details.optString(contact_type) + "): " + subject + ": " + message);
            return Backend.ok();
        });
    }
}
