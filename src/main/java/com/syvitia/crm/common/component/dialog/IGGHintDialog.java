/*
 * Wraps a cancellable AlertDialog built with a caller-given theme, fills it with a layout
 * resource, and sizes and places its window relative to the activity's display. showDialog passes
 * to showDialogWithInput with no input view. showDialogWithInput stores the WindowCallback in a
 * field that the dialog's key handler reads, shows the dialog, sets its content, adjusts the
 * window attributes and then hands the window to onWindowReady. When an input view id is given,
 * the dialog focuses that EditText and opens the soft keyboard once the dialog appears.
 */
package com.syvitia.crm.common.component.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class IGGHintDialog {

    public enum DialogPositions{HORIZONTAL_MIDDLE, HORIZONTAL_BOTTOM};
    /**
     * Lets the caller take over key handling and adjust the window after it has been sized and
     * positioned.
     */
    public interface WindowCallback{
        boolean onKeyDown(int keyCode, KeyEvent event);
        void onWindowReady(Window window);
    }
    /**
     * Created once in the constructor and reused by every show call, so dismiss and isShowing act
     * on whatever was last shown.
     */
    Dialog dialog = null;
    private Activity activity;
    private View contentView;
    /**
     * Replaced on each show call, and onKeyDown reads it, so key events go to the callback of the
     * most recent show.
     */
    private WindowCallback callback = null;

    public IGGHintDialog(Activity activity, int dialogTheme){
        this.activity = activity;
        dialog = new AlertDialog(activity, dialogTheme){
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // super runs first so the dialog's default key tracking still happens, but when a
                // callback is set its return value replaces super's.
                boolean handled = super.onKeyDown(keyCode, event);
                return callback != null ? callback.onKeyDown(keyCode, event) : handled;
            }
        };
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void showDialog(int layoutID, DialogPositions position, double widthRatio, double heightRatio, WindowCallback callback){
        showDialogWithInput(layoutID, position, widthRatio, heightRatio, false, 0, callback);
    }
    public void showDialogWithInput(int layoutID, DialogPositions position, double widthRatio, double heightRatio, boolean hasInput, int inputID, WindowCallback callback){
        // A zero layout id means there is no layout, so nothing is shown.
        if(dialog == null || layoutID == 0)
            return;
        this.callback = callback;

        if(hasInput && inputID != 0){
            // Inflated before showing so the EditText can be looked up and captured by the show
            // listener.
            contentView = View.inflate(activity, layoutID, null);
            final EditText inputView = contentView.findViewById(inputID);
            // Focus the input and open the soft keyboard once the dialog is shown
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog)
                {
                    Log.e("HintDialog", "showDialog->>setOnShowListener");
                    inputView.setFocusable(true);
                    inputView.setFocusableInTouchMode(true);
                    inputView.requestFocus();
                    // The short delay gives the newly shown window time to take focus before the
                    // keyboard is requested.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager)inputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, 2);
                        }
                    }, 50);
                }
            });
        }
        dialog.show();
        // Content is set after show() because AlertDialog installs its own layout when it is first
        // created, which would replace a view set earlier.
        if(hasInput && inputID != 0)
            dialog.setContentView(contentView);
        else
            dialog.setContentView(layoutID);
        Window window = dialog.getWindow();
        // AlertDialog may set this flag when it finds no focusable view, which keeps the soft
        // keyboard from appearing over an input, so it is cleared here.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        // Width is a fraction of the display width, e.g. a 1080 px display with widthRatio 0.8
        // gives 864 px; lp.height is left as the window already has it.
        lp.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * widthRatio);
        if(position == DialogPositions.HORIZONTAL_BOTTOM){
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // With bottom gravity, y offsets the window 10 px up from the bottom edge.
            lp.y = 10;
        }else {
            lp.gravity = Gravity.CENTER;
        }
        dialog.getWindow().setAttributes(lp);

        // Runs last so the callback sees the final size and gravity.
        if(this.callback != null){
            this.callback.onWindowReady(window);
        }

    }

    public void dismiss(){
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public boolean isShowing(){
        if(dialog != null)
            return dialog.isShowing();
        return false;
    }
}
