/*
 * Yes/no dialog with a message line, an optional small title and left and right buttons. The
 * constructor inflates the layout, makes the dialog non-cancelable and sizes it to 80% of the
 * screen width. Each button click calls the matching Onclick callback, then the Delegate, then
 * dismisses unless setDismiss(false) was called. myShow guards show against an Activity that is
 * finishing.
 */
package com.galbedex.tower.basekit.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbedex.tower.basekit.R;
import com.galbedex.tower.basekit.utils.common.ScreenUtils;

public class YnDialog extends UIDialog {

    private TextView btnLeft;
    private TextView btnRight;
    private TextView tvContent;
    private TextView tvSmallTitle;
    private Delegate delegate;
    /**
     * When false, button clicks leave the dialog open and the caller must dismiss it.
     */
    private boolean isDismiss = true;

    /**
     * Single-method callbacks that can be used alongside the Delegate; both fire when set.
     */
    private Onclick onLeftClick;
    private Onclick onRightClick;

    public YnDialog(Context context) {
        super(context, R.style.dialog_20);

        setContentView(R.layout.dialog_yn);
        // Back key and outside taps do not close it unless setCancel(true) is called.
        setCancelable(false);
        initView(context);
        // Assigned after initView, which does not use it; only myShow reads it.
        mContext = context;
    }

    private void initView(Context context) {
        // Replaces the background colour chosen by UIDialog with a fully transparent one.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        double screenWidth = ScreenUtils.getScreenWidth(context);
        // A 1080 px screen gives (int) (1080 * 0.8) = 864 px.
        lp.width = (int) (screenWidth * 0.8);
        getWindow().setAttributes(lp);

        btnLeft = findViewById(R.id.btn_dg_cancel);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order is Onclick, then Delegate, then dismiss, so both callbacks run while the
                // dialog is still showing.
                if (onLeftClick != null) {
                    onLeftClick.onclick();
                }
                if (delegate != null) {
                    delegate.onLeftClick();
                }
                if (isDismiss) {
                    dismiss();
                }

            }
        });
        btnRight = findViewById(R.id.btn_dg_confirm);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightClick != null) {
                    onRightClick.onclick();
                }
                if (delegate != null) {
                    delegate.onRightClick();
                }
                if (isDismiss) {
                    dismiss();
                }
            }
        });
        tvContent = findViewById(R.id.txtContent);

        tvSmallTitle = findViewById(R.id.content);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }


    /**
     * setOnYesClick and setOnRightClick write the same field, so the last one called wins.
     */
    public void setOnYesClick(Onclick onRightClick) {
        this.onRightClick = onRightClick;
    }

    /**
     * Same field as setOnLeftClick; a later call to either replaces the earlier listener.
     */
    public void setOnNoClick(Onclick onLeftClick) {
        this.onLeftClick = onLeftClick;
    }

    public void setOnLeftClick(Onclick onLeftClick) {
        this.onLeftClick = onLeftClick;
    }

    public void setOnRightClick(Onclick onRightClick) {
        this.onRightClick = onRightClick;
    }

    public void setTitle(CharSequence title) {
        tvContent.setText(title);
    }

    public void setTitle(String title) {
        tvContent.setText(title);
    }

    public void setTitleContent(CharSequence title) {
        tvContent.setText(title);
    }

    public void setTitleContent(String title) {
        tvContent.setText(title);
    }

    public void setTitle(String title, int color) {
        tvContent.setText(title);
        tvContent.setTextColor(color);
    }

    public void setTitle(CharSequence title, int color) {
        tvContent.setText(title);
        tvContent.setTextColor(color);
    }

    public void setRightContent(String content) {
        btnRight.setText(content);
    }

    public void setLeftContent(String content) {
        btnLeft.setText(content);
    }

    public void setCancel(boolean cancel) {
        setCancelable(cancel);
    }

    /**
     * The small title view is assumed hidden in the layout; it becomes visible only through these
     * setters.
     */
    public void setTvSmallTitle(String content) {
        tvSmallTitle.setVisibility(View.VISIBLE);
        tvSmallTitle.setText(content);
    }

    public void setTvSmallTitle(String content, int color) {
        tvSmallTitle.setVisibility(View.VISIBLE);
        tvSmallTitle.setTextColor(color);
        tvSmallTitle.setText(content);
    }

    private Context mContext;

    /**
     * Shows only when the context is an Activity that is not finishing; UIDialog.show still adds
     * its 100 ms keyboard delay on the first call.
     */
    public void myShow() {
        if (mContext != null && mContext instanceof Activity) {
            Activity mActivity = (Activity) mContext;
            if (!mActivity.isFinishing()) {
                show();
            }
        }
    }

    public void hideRightBtn() {
        btnRight.setVisibility(View.GONE);
    }

    public void hideLeftBtn() {
        btnLeft.setVisibility(View.GONE);
    }

    /**
     * Applies to both buttons; it has no effect on back-key or outside-tap cancelling.
     */
    public void setDismiss(boolean dismiss) {
        isDismiss = dismiss;
    }

    public interface Delegate {
        void onLeftClick();

        void onRightClick();
    }


    /**
     * Callback without arguments; the setter it is registered through decides which button it
     * belongs to.
     */
    public interface Onclick {
        void onclick();
    }


}
