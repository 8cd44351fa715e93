/*
 * Small centred confirm dialog with a title line and two buttons that reports clicks through a
 * Delegate. The constructor sizes the window to 60% of the screen width, inflates the layout and
 * wires both buttons to this class's onClick. The setters change the text, colour or visibility of
 * those views after construction. Each button click first dismisses the dialog and then calls the
 * delegate. The confirm callback receives the id passed to setId.
 */
package com.galbedex.tower.basekit.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbedex.tower.basekit.R;
import com.galbedex.tower.basekit.utils.common.ScreenUtils;

public class TipDialog extends UIDialog implements View.OnClickListener {
    //取消、确定按钮
    private TextView tvCancel, tvConfirm;
    private TextView tvTitle;
    private Delegate delegate;
    /**
     * Opaque key handed back through onYesClick so one delegate can tell several dialogs apart; it
     * stays null unless setId is called.
     */
    private String id;
    /**
     * Window width in pixels, which overrides the WRAP_CONTENT width set up by UIDialog.
     */
    private int defaultWidth;

    public TipDialog(Context context) {
        super(context, R.style.dialog_20);

        double screenWidth = ScreenUtils.getScreenWidth(context);
        // A 1080 px wide screen gives (int) (1080 * 0.6) = 648 px.
        defaultWidth = (int) (screenWidth * 0.6);

        setContentView(R.layout.dialog_notice);
        setCancelable(true);

        // Must run after setContentView, because initView looks up the views and they only exist
        // once the layout is inflated.
        initView(context);
    }

    public Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setId(String id) {
        this.id = id;
    }

    private void initView(Context context) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = defaultWidth;
        getWindow().setAttributes(lp);

        tvCancel = findViewById(R.id.tv_cancel);
        tvTitle = findViewById(R.id.tv_title);
        tvConfirm = findViewById(R.id.tv_confirm);


        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setTitleDelegate(View.OnClickListener onclick) {
        tvTitle.setOnClickListener(onclick);
    }

    public void setTitleContent(CharSequence title) {
        tvTitle.setText(title);
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels (sp), so 16 means 16 sp and not
     * 16 px.
     */
    public void setTitleTextSize(int size){
        tvTitle.setTextSize(size);
    }

    public void setTitleContentLeft(CharSequence title) {
        tvTitle.setText(title);
        // Only the gravity changes to LEFT; later plain setTitle calls keep that alignment.
        tvTitle.setGravity(Gravity.LEFT);
    }

    public void setTitleContent(String title) {
        tvTitle.setText(title);
    }

    public void onlyShowConfirmBtn() {
        // GONE removes the cancel button from the layout entirely, so the confirm button can take
        // its space.
        tvCancel.setVisibility(View.GONE);
    }

    public void setLeftButtonText(String leftButtonText) {
        tvCancel.setText(leftButtonText);
    }

    public void setRightButtonText(String rightButtonText) {
        tvConfirm.setText(rightButtonText);
    }

    public void setLeftButtonTextColor(int color) {
        tvCancel.setTextColor(color);
    }

    public void setRightButtonTextColor(int color) {
        tvConfirm.setTextColor(color);
    }

    /**
     * Applies the new width to the window at once, so it also works after the constructor has run.
     */
    public void setDefaultWidth(int width) {
        defaultWidth = width;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = defaultWidth;
        getWindow().setAttributes(lp);
    }

    /**
     * dismiss runs before the callback, so a delegate that reopens or replaces the dialog is not
     * undone by it; with no delegate, a click only closes the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
            if (delegate != null)
                delegate.onCancelClick();
        } else if (id == R.id.tv_confirm) {
            dismiss();
            if (delegate != null)
                delegate.onYesClick(this.id);
        } else if (id == R.id.tv_title) {
            dismiss();
            if (delegate != null)
                delegate.onYesClick(this.id);
        }
    }

    /**
     * onYesClick receives the value set by setId, or null if it was never set.
     */
    public interface Delegate {
        void onYesClick(String id);

        void onCancelClick();
    }
}
