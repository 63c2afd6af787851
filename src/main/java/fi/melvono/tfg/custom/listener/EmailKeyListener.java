/*
 * Limits typed input to ASCII letters, digits and the characters @ . _ - +, and reports an e-mail
 * text input type so the keyboard suits addresses.
 */
package fi.melvono.tfg.custom.listener;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/** Key listener for e-mail fields: lets through the characters of an e-mail address. */
public class EmailKeyListener extends NumberKeyListener {

    /**
     * NumberKeyListener drops any typed character that is not in this array, so typed spaces or
     * accented letters never reach the field.
     */
    private static final char[] ACCEPTED = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@._-+".toCharArray();

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }
}
