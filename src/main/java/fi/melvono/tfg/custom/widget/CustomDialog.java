/*
 * Builds the app's two-button alert dialog. The Builder collects the title, the message, whether
 * the dialog can be cancelled, and up to two button texts with their listeners. create then
 * inflates custom_dialog in the Dialog style and fills it in. Buttons are wired through setButton:
 * a button given no text is hidden, and any other button passes its clicks to the listener with
 * the dialog and the standard BUTTON_POSITIVE or BUTTON_NEGATIVE code. The Builder keeps no
 * dialog, so every create call makes a new one from the current settings.
 */
package fi.melvono.tfg.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fi.melvono.tfg.R;

/** The app's alert dialog: layout custom_dialog in style Dialog, built with its Builder. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;
        private String positive_text, negative_text;
        private DialogInterface.OnClickListener positive_listener, negative_listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positive_text = text;
            positive_listener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negative_text = text;
            negative_listener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // The content view must be set before the findViewById calls below, which find nothing
            // without it.
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            setButton(dialog, R.id.positiveButton, positive_text, positive_listener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, R.id.negativeButton, negative_text, negative_listener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void setButton(final CustomDialog dialog, int id, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            // A button whose text was never set is GONE; for example, a dialog built with only
            // setPositiveButton shows just that one button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // The click does not dismiss the dialog by itself, so closing it is up to the
            // listener; with a null listener the button does nothing.
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the dialog and the BUTTON_ code, so one listener can serve both
                        // buttons and tell them apart by which.
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
