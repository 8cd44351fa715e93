/*
 * Base dialog that centres its window, turns off background dimming and picks a background colour
 * from the kind of Context it gets. Each constructor calls initDialogStyle, so subclasses get this
 * style before their own constructor body runs. show works only with an Activity context. The
 * first show hides the soft keyboard and reopens the dialog 100 ms later through a Handler.
 * dismiss clears any pending delayed show.
 */
package com.galbedex.tower.basekit.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.galbedex.tower.basekit.R;
import com.galbedex.tower.basekit.utils.KeyBoardUtil;

public class UIDialog extends Dialog {

    protected String className = getClass().getName();
    protected String tagName;
    protected Context context;
    /**
     * Handler created in the constructor, so it binds to the Looper of the constructing thread.
     */
    private Handler handler = new Handler();
    /**
     * Stays false until the first delayed show has run; after that, show calls go straight to
     * Dialog.show.
     */
    protected boolean isCanShowDialog = false;

    /**
     * Contexts that implement DialogBgWithColor get a solid colour; any other context gets the
     * transparent resource.
     */
    protected int getBackgroundDrawableResource(){
        if(context instanceof DialogBgWithColor){
            return R.color.secondary_text_color;
        }else{
            return R.color.dialog_bg_transparent;
        }
    }

    private void initDialogStyle(Context context) {
        this.context = context;

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Called from the constructor, so a subclass override runs before that subclass's own
            // field initializers.
            lp.width = getWindowWidth();

            window.setAttributes(lp);
            window.setBackgroundDrawableResource(getBackgroundDrawableResource());
            // Removing FLAG_DIM_BEHIND leaves the screen behind the dialog at full brightness.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    protected int getWindowWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }


    public UIDialog(Context context) {
        super(context);
        initDialogStyle(context);
    }

    public UIDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialogStyle(context);
    }

    protected UIDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialogStyle(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the default Object.toString (class name plus hash) when log was never
        // called.
        if (TextUtils.isEmpty(tagName)) {
            tagName = toString();
        }
    }

    @Override
    public void show() {
        // With a null context or one that is not an Activity, show does nothing and the dialog
        // never appears.
        if(context != null && context instanceof Activity){

            if(isCanShowDialog){
                super.show();
            }else{
                // First call: hide the keyboard, wait 100 ms, set the flag and call show again,
                // which then takes the direct branch above.
                KeyBoardUtil.INSTANCE.hideInput(context);
                //先隐藏键盘，延迟后再弹出
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isCanShowDialog = true;
                        show();
                    }
                }, 100);
            }
        }
    }

    @Override
    public void dismiss() {
        // Drops a pending delayed show so a dialog dismissed within the 100 ms cannot pop up
        // afterwards.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    public void log(String tagName) {
        this.tagName = tagName;
    }


}
