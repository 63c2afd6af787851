/*
 * Shows one message passed in the intent. If the message is unread, a background thread first asks
 * the server to mark it read before any content appears. setContent shows a progress dialog and
 * starts that worker. The worker posts one of two steps back to the UI thread: an error step that
 * opens Login for response code "226" or otherwise toasts and closes the screen, or a render step
 * that fills the timestamp, the subject and a WebView added to content_layout. Already-read
 * messages skip the request and go straight to rendering. onDestroy dismisses the dialog and
 * destroys the WebView.
 */
package fi.melvono.tfg.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.melvono.tfg.MyApplication;
import fi.melvono.tfg.R;
import fi.melvono.tfg.custom.base.CustomActivity;
import fi.melvono.tfg.datatypes.Message;
import fi.melvono.tfg.helper.MiscHelper;
import fi.melvono.tfg.helper.StateHelper;
import fi.melvono.tfg.server_interface.ConnectionReturnType;
import fi.melvono.tfg.server_interface.MessageHelper;

import java.lang.reflect.Method;

public class MessageInfo extends CustomActivity{
    private static final String DEBUG_NAME = "[MessageInfo]";
    private Activity current_activity;

    /**
     * Taken from the intent and dereferenced by the worker, so the extra must be present; its
     * read_status is changed in place on success.
     */
    private Message message;

    private TextView timestamp, subject;
    /**
     * Stays null until the render step creates it, so any code between onCreate and that step must
     * not assume it exists.
     */
    private WebView content_web_view;
    private LinearLayout content_layout;

    private ProgressDialog progress_dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_info);
        setCustomTitle("Message");

        current_activity = this;

        message = (Message)getIntent().getSerializableExtra("fi.melvono.tfg.messageinfo.message");

        timestamp = (TextView)findViewById(R.id.message_date_time);
        subject = (TextView)findViewById(R.id.message_title);
        content_layout = (LinearLayout)findViewById(R.id.message_content_layout);

        setContent();
    }

    @Override
    public void onDestroy(){
        // Releases the progress dialog, so a request still running when the screen goes does not
        // leak its window; the worker's later dismiss is then a no-op.
        if(progress_dialog != null){
            progress_dialog.dismiss();
        }
        // If the screen goes before the render step, content_web_view is still null and the first
        // call throws, which the catch absorbs.
        try{
            content_web_view.destroyDrawingCache();
            content_web_view.destroy();
            // Clearing the field drops the reference to the destroyed WebView.
            content_web_view = null;
        }
        catch(Exception e){
            // might have been disposed of already
        }
        super.onDestroy();
    }

    /**
     * Starts the dialog and the worker thread. The content is rendered only by the worker's
     * success callback, so nothing but the layout shows until it runs.
     */
    private void setContent() {
        progress_dialog = ProgressDialog.show(this, getResources().getString(R.string.default_connection_busy),"Updating message status", true);

        Runnable updateMessageReadStatus = new Runnable() {
            public void run() {
                String error_message = "", response_code = "";
                // Only UNREAD messages trigger the server call; for others error_message stays
                // empty and rendering follows at once.
                if(message.read_status==Message.UNREAD){
                    try {
                        ConnectionReturnType result = MessageHelper.getInstance().changeMessageStatusToRead(message.server_id);
                        if(!result.success){
                            try{
                                // The code is captured before any throw, so the "226" check still
                                // works after the catch swaps in the generic text.
                                response_code = result.error_code;
                            }catch(Exception e){
                            }
                            // An empty display message throws in either branch and becomes the
                            // generic error text in the catch; a non-empty one is shown to the
                            // user as it is.
                            if(result.display_message.compareTo("") == 0){
                                if(result.error_code.compareTo("connection_timeout") == 0){
                                    throw new Exception();
                                }
                                else{
                                    throw new Exception();
                                }
                            }
                            else{ // display message from server
                                response_code = result.error_code;
                                error_message = result.display_message;
                            }
                        }
                        else{ // successful call
                            // The local unread counter drops only after the server confirms the
                            // change. It is updated from this background thread. The message in
                            // the intent is marked read too, so a recreated screen does not
                            // count it again.
                            StateHelper.number_of_unread_messages--;
                            message.read_status = Message.READ;
                            getIntent().putExtra("fi.melvono.tfg.messageinfo.message", message);
                        }
                    } catch (Exception e) {
                        Log.e(DEBUG_NAME, "" + e);
                        e.printStackTrace();
                        error_message = getResources().getString(R.string.generic_error);
                    }// end of catch
                }// end of unread

                // error happened?
                if (error_message.compareTo("") != 0){
                    final String temp_error = error_message;
                    final String temp_response_code = response_code;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress_dialog.dismiss();
                            // Dismissing happens first, so a destroyed screen still loses its
                            // dialog but starts nothing new.
                            if(isDestroyed()){
                                return;
                            }
                            if(temp_response_code.equals("226")){
                                Intent intent = new Intent(MessageInfo.this, Login.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else{
                                // A failed status update closes the screen after the toast, so the
                                // content is not shown.
                                showNotificationSingle(temp_error);
                                finish();
                            }
                        }
                    });
                }// end of error message
                else{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress_dialog.dismiss();
                            if(isDestroyed()){
                                return;
                            }

                            // Runs after the worker's decrement, and runs as well for messages
                            // that were already read.
                            setNumberOfUnreadMessages();
                            try{
                                // A time stamp that cannot be formatted leaves an empty label
                                // instead of stopping the rendering.
                                timestamp.setText(MiscHelper.getDateStringMsg(message.time_stamp));
                            }
                            catch(Exception e){
                                timestamp.setText("");
                            }

                            subject.setText(message.subject);
                            String html = message.content;
                            // The WebView is built from the application context instead of this
                            // activity, and it is created only on this success path.
                            content_web_view = new WebView(MyApplication.getAppContext());
                            // Both branches load the same HTML as UTF-8 with loadDataWithBaseURL,
                            // which takes the text as it is: loadData would read '%' and '#' in it
                            // as URL escapes on newer API levels.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                content_web_view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            } else {
                                content_web_view.loadDataWithBaseURL(null, html, "text/html","utf-8", null);
                            }
                            // Zoom, focus and scroll-container handling are switched off, so the
                            // page is laid out inside content_layout rather than as its own
                            // scrolling area.
                            content_web_view.getSettings().setSupportZoom(false);
                            content_web_view.setFocusable(false);
                            content_web_view.setScrollContainer(false);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                 // software rendering, looked up by reflection for older API levels
                                 try {
                                     Method method = View.class.getMethod("setLayerType",
                                             int.class, Paint.class);
                                     // setLayerType is called by reflection with
                                     // LAYER_TYPE_SOFTWARE; any failure is swallowed and the view
                                     // keeps its default layer type.
                                     method.invoke(content_web_view, WebView.LAYER_TYPE_SOFTWARE, null);
                                 } catch (Exception e) {
                                 }
                            }
                            content_layout.addView(content_web_view);
                        }
                    });
                }
            }// end of run
        };

        // The status request runs on a named thread so setContent returns immediately and the UI
        // stays responsive while the dialog shows.
        Thread thread = new Thread(null, updateMessageReadStatus, "updateMessageReadStatusThread");
        thread.start();
    }

    /**
     * Shows a long toast centred on screen, with the default x and y offsets halved.
     */
    private void showNotificationSingle(String text) {
        Toast msg = Toast.makeText(this, text, Toast.LENGTH_LONG);
        msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
        msg.show();
    }
}
