/*
 * Shows a yes/no dialog whose positive button counts down and which dismisses itself when the
 * count runs out. A main-looper handler posts a message to itself once a second; each message
 * lowers the count and rewrites the button label. onStart resets the count, starts the chain,
 * restyles the message text and sets a bold, colored, enlarged title, and onDestroy clears the
 * handler field so the chain stops re-posting.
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

public class SupportYesNoWithObstaclesDialog extends SupportYesNoDialog {

    public static final String DIALOG_OBSTACLES_TAG = "Dialog_Obstacles_Tag";
    private Button mPositiveButton;

    /**
     * Seconds left on the button; onStart sets it back to 10 each time the dialog starts.
     */
    private int count = 10;
    private static final int Count_Down = 2;

    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Trace from onStart: the first message arrives after 1 s and turns 10 into 9,
                // showing "(9s)"; the tenth shows "(0s)", and the eleventh, about 11 s after
                // start, finds 0 and dismisses the dialog.
                case Count_Down: {
                    if (count > 0) {
                        count--;
                        // Lets a message still queued when onDestroy runs end the chain instead of
                        // posting another.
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


    private SupportYesNoWithObstaclesDialog(String dialogTag, String title, String message, String yesLabel, String noLabel, DialogFragmentListener listener){
        super(dialogTag, title, message, yesLabel, noLabel, true, true, listener);
    }


    /**
     * Labels are the platform yes string and the app's cancel text; the dialog goes into the given
     * fragment's child fragment manager, so it is tied to that fragment.
     */
    public static SupportYesNoWithObstaclesDialog newInstanceAndShowTimer(Fragment fragment,String dialogTag, String title, String message, DialogFragmentListener listener){
        if(dialogTag == null)
            throw new IllegalArgumentException("The dialog tag must not be null!");

        String yesLabel = fragment.getString(android.R.string.yes);
        String noLabel = fragment.getString(R.string.message_the_copter_is_about_to_turn_back_cancel);

        final SupportYesNoWithObstaclesDialog fragment2  = new SupportYesNoWithObstaclesDialog(dialogTag, title, message, yesLabel, noLabel, listener);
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
        // The positive button exists only once the AlertDialog has been shown, which the parent
        // onStart does, so it is fetched here rather than earlier.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            mPositiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            // All three spans cover the whole title: bold, a fixed ARGB color, and a size derived
            // from 25 sp through DensityUtil and passed as a dip value.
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
