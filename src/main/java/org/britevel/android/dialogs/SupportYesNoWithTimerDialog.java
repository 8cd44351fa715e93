/*
 * Shows a yes/no dialog that counts down on its positive button and closes by itself when the
 * count is spent. A handler on the main looper sends itself a message each second, decrementing
 * the count and relabeling the button, while onStart resets the count, starts the messages,
 * restyles the message text and builds a bold, colored, larger title. Nulling the handler field in
 * onDestroy keeps further messages from being posted.
 */
package org.britevel.android.dialogs;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galbedex.tower.basekit.utils.common.DensityUtil;

import org.britevel.android.R;

public class SupportYesNoWithTimerDialog extends SupportYesNoDialog{

    public static final String Dialog_Timer_Tag = "Dialog_Timer_Tag";
    private Button mPositiveButton;

    /**
     * Remaining seconds shown in the button label, reset to 10 by every onStart.
     */
    private int count = 10;
    private static final int Count_Down = 2;

    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Example: count 10 becomes 9 at 1 s with the label "(9s)", reaches 0 at 10 s with
                // "(0s)", and at 11 s the zero count leads to dismissAllowingStateLoss.
                case Count_Down: {
                    if (count > 0) {
                        count--;
                        // A message delivered after onDestroy sees the cleared field and does not
                        // reschedule.
                        if (mHandler != null) {
                            if (mPositiveButton != null) {
                                mPositiveButton.setText(mYesLabel + "(" + count + "s)");
                            }
                            mHandler.sendEmptyMessageDelayed(Count_Down, 1000);
                        }
                    }else {
                        dismissAllowingStateLoss();
                    }
                }
                break;
            }
        }
    };


    private SupportYesNoWithTimerDialog(String dialogTag, String title, String message, String yesLabel, String noLabel, DialogFragmentListener listener){
        super(dialogTag, title, message, yesLabel, noLabel, true, true, listener);
    }


    /**
     * A null tag is rejected; the yes label is the platform string, the no label the app's cancel
     * text, and showing through the child fragment manager ties the dialog to the calling
     * fragment.
     */
    public static SupportYesNoWithTimerDialog newInstanceAndShowTimer(Fragment fragment,String dialogTag, String title, String message, DialogFragmentListener listener){
        if(dialogTag == null)
            throw new IllegalArgumentException("The dialog tag must not be null!");

        String yesLabel = fragment.getString(android.R.string.yes);
        String noLabel = fragment.getString(R.string.message_the_copter_is_about_to_turn_back_cancel);

        final SupportYesNoWithTimerDialog fragment2  = new SupportYesNoWithTimerDialog(dialogTag, title, message, yesLabel, noLabel, listener);
        fragment2.show(fragment.getChildFragmentManager(), dialogTag);
        return fragment2;
    }

    @Override
    public void onStart() {
        super.onStart();
        count = 10;
        mHandler.sendEmptyMessageDelayed(Count_Down, 1000);
        if(messageView != null){
            messageView.setTypeface(Typeface.DEFAULT_BOLD);
            messageView.setTextSize(20);
            messageView.setMinWidth((int)getResources().getDimension(R.dimen.flight_actions_container_width));
        }
        // Buttons of an AlertDialog are available only after it is shown, which happens in the
        // parent onStart, so the positive button is looked up here.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            mPositiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            // Bold style, a fixed ARGB color and a size computed from 25 sp via DensityUtil,
            // passed as dip, are each applied across the full title.
            SpannableStringBuilder builder = new SpannableStringBuilder(mTitle);
            builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0 , mTitle.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(0xd8ee2d3e), 0 , mTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(DensityUtil.px2dp(getContext(), DensityUtil.sp2px(getContext(), 25)), true), 0,  mTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            dialog.setTitle(builder);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler = null;
        }
    }

}
