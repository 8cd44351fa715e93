/*
 * A dialog that records voice while a button is held, imports an MP3, turns typed text into audio,
 * and starts or stops playback, all through a RecordHelper passed in on show. The constructor
 * registers with EventBus. show(activity, helper) stores both references and syncs the play
 * button, and dismiss clears them and unregisters. Every handler checks the stored helper or
 * activity before using it, so nothing acts before show or after dismiss. A picked file path comes
 * back as a NotificationFileEvent on the main thread. File and text decoding show a loading dialog
 * that both decode callbacks close.
 */
package org.britevel.android.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.galbedex.tower.basekit.ui.dialog.UIDialog;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import java.io.File;

import org.britevel.android.R;
import org.britevel.android.helpers.RecordHelper;
import org.britevel.android.model.NotificationFileEvent;
import org.britevel.android.utils.FileUtilsPlus;
import org.britevel.android.utils.sound.DecodeEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioRecordSettingDialog extends UIDialog implements View.OnClickListener, View.OnTouchListener {

    /**
     * Leaves mRecordHelper and mActivity null, so the handlers do nothing until show(activity,
     * helper). The event handler also ignores events until isInitView is set on the last line.
     */
    public AudioRecordSettingDialog(FragmentActivity context) {
        super(context);
        setContentView(org.britevel.android.R.layout.dialog_audio_record_setting);
        setCancelable(false);
        initView(context);
        EventBus.getDefault().register(this);
        isInitView = true;
    }

    /**
     * May stay null; onClick checks it before calling onClickFile.
     */
    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The fields are set before show() so onChangedPlayState() can read the helper. The
     * registration is guarded because dismiss unregisters and registering an already registered
     * subscriber is an error in EventBus.
     */
    public void show(FragmentActivity activity, RecordHelper recordHelper) {
        mActivity = activity;
        mRecordHelper = recordHelper;
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        show();
        onChangedPlayState();
    }

    private Button mRecordLoopBtn, mRecordSingleBtn, mPlayBtn;
    /**
     * Becomes true once the constructor has wired the views and is never reset.
     */
    private boolean isInitView;

    private void initView(Context context) {
        mRecordLoopBtn = findViewById(org.britevel.android.R.id.buttonRecordLoop);
        mRecordSingleBtn = findViewById(org.britevel.android.R.id.buttonRecordSingle);
        mPlayBtn = findViewById(org.britevel.android.R.id.buttonPlay);
        mRecordLoopBtn.setOnTouchListener(this);
        mRecordSingleBtn.setOnTouchListener(this);
        findViewById(org.britevel.android.R.id.buttonFile).setOnClickListener(this);
        findViewById(org.britevel.android.R.id.buttonText).setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        findViewById(org.britevel.android.R.id.buttonClose).setOnClickListener(this);
    }

    /**
     * Only refreshes the button from the helper's current state and never starts or stops
     * playback. It does nothing before show.
     */
    private void onChangedPlayState() {

        if (mRecordHelper != null) onChangedPlayState(mRecordHelper.isPlaying(), false);
    }

    /**
     * Updates the play button; when {@code control} is set, also starts or stops playback.
     */
    private void onChangedPlayState(boolean isPlaying, boolean control) {
        if (isPlaying) {
            // If startPlay reports failure, the method returns before touching the button, so it
            // keeps its Play label.
            if (control) {
                boolean isStart = mRecordHelper.startPlay(false);
                if (!isStart) return;
            }
            mPlayBtn.setActivated(true);
            mPlayBtn.setText(org.britevel.android.R.string.fpv_operation_play_state_stop);
        } else {
            mPlayBtn.setActivated(false);
            mPlayBtn.setText(org.britevel.android.R.string.fpv_operation_play_state_play);
            // The button is switched to Play before stopPlay is called, whatever stopPlay then
            // does.
            if (control) {
                mRecordHelper.stopPlay();
            }
        }
    }

    private RecordHelper mRecordHelper;
    private FragmentActivity mActivity;

    /**
     * Clearing the references makes late callbacks (decode results, text dialog confirmation) find
     * a null helper and skip their work. Unregistering stops file events while closed, and show
     * re-registers.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.mRecordHelper = null;
        this.mActivity = null;
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotificationFileEvent fileEvent) {
        if (!isInitView) return;
        if (mRecordHelper == null || fileEvent == null) return;
        // Only the MP3 import request code is handled; events with any other code are dropped.
        if (fileEvent.requestCode == FileUtilsPlus.REQUEST_FILE_CONTENT_IMPORT_MP3) {
            if (mActivity != null) MyProgressDialog.showLoadDialog(mActivity, true, getContext().getString(org.britevel.android.R.string.message_tip_operation_loading));
            mRecordHelper.startPlayMp3(fileEvent.path, new DecodeEngine.DEDelegate() {
                @Override public void decodeProgress(File file, DecodeEngine.AudioPara audioPara, int progress) { }

                @Override
                public void decodeSuccess() {
                    // Re-reads mRecordHelper because decoding can finish after dismiss has cleared
                    // it.
                    if (mRecordHelper != null) onChangedPlayState(mRecordHelper.isPlaying(), false);
                    MyProgressDialog.dismissDialog();
                    ToastShow.INSTANCE.showMsg(org.britevel.android.R.string.fpv_operation_please_start_playing);
                }

                @Override
                public void decodeFail(int code, boolean flag) {
                    MyProgressDialog.dismissDialog();
                    ToastShow.INSTANCE.showMsg(org.britevel.android.R.string.message_tip_operation_failed);
                }
            });

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any view other than the loop button is treated as the single-record button, so
        // startRecord gets false for it.
        boolean isLoop = v.getId() == org.britevel.android.R.id.buttonRecordLoop;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isLoop) {
                    mRecordLoopBtn.setText(org.britevel.android.R.string.fpv_operation_recording);
                } else {
                    mRecordSingleBtn.setText(org.britevel.android.R.string.fpv_operation_recording);
                }
                // Sets the play button to its Stop state without calling startPlay, because
                // control is false.
                if (mPlayBtn.getVisibility() == View.VISIBLE) onChangedPlayState(true, false);
                ToastShow.INSTANCE.showMsg(org.britevel.android.R.string.fpv_operation_please_start_talking);
                // The labels and toast change even without a helper; only the recording itself
                // needs one.
                if (mRecordHelper != null) mRecordHelper.startRecord(isLoop);
                break;
            case MotionEvent.ACTION_UP:
                if (isLoop) {
                    mRecordLoopBtn.setText(org.britevel.android.R.string.fpv_operation_record_loop);
                } else {
                    mRecordSingleBtn.setText(org.britevel.android.R.string.fpv_operation_record_single);
                }
                ToastShow.INSTANCE.showMsg(org.britevel.android.R.string.fpv_operation_talking_over);
                if (mRecordHelper != null) mRecordHelper.stopRecord();
                if (mActivity != null) MyProgressDialog.showLoadDialog(mActivity, true, getContext().getString(org.britevel.android.R.string.message_tip_operation_loading));
                break;
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case org.britevel.android.R.id.buttonFile:
                // Only asks the delegate. The chosen file comes back later through
                // onEventMainThread.
                if (delegate != null) delegate.onClickFile();
                break;
            case org.britevel.android.R.id.buttonText:
                // Needs both the helper and the activity; otherwise the text button does nothing.
                if (mRecordHelper != null && mActivity != null) {
                    SupportEditInputDialog.newInstanceAndShow(mActivity, "Input_tts_dialog_tag"
                    , mActivity.getString(org.britevel.android.R.string.message_tip_tts_to_mp3), "", mActivity.getString(org.britevel.android.R.string.message_tip_tts_to_mp3_hint), new BaseDialogFragment.DialogFragmentListener() {
                                @Override public void onDialogNo(String tag, boolean isDismiss) {}

                                @Override
                                public void onDialogYes(String tag, Object object, int requestCode) {
                                    // Input is trimmed, so whitespace-only input counts as empty.
                                    // For example "   " becomes "", which shows the hint toast and
                                    // plays nothing.
                                    String text = (object == null) ? null : ((String) object).trim();
                                    if(TextUtils.isEmpty(text)){
                                        ToastShow.INSTANCE.showLongMsg(org.britevel.android.R.string.message_tip_tts_to_mp3_hint);
                                        return;
                                    }
                                    if (mActivity != null) MyProgressDialog.showLoadDialog(mActivity, true, getContext().getString(org.britevel.android.R.string.message_tip_operation_loading));
                                    mRecordHelper.startPlayText(mActivity, text, new DecodeEngine.DEDelegate() {
                                        @Override public void decodeProgress(File file, DecodeEngine.AudioPara audioPara, int progress) { }

                                        @Override
                                        public void decodeSuccess() {
                                            if (mRecordHelper != null) onChangedPlayState(mRecordHelper.isPlaying(), false);
                                            MyProgressDialog.dismissDialog();
                                            ToastShow.INSTANCE.showMsg(org.britevel.android.R.string.fpv_operation_please_start_playing);
                                        }

                                        @Override
                                        public void decodeFail(int code, boolean flag) {
                                            MyProgressDialog.dismissDialog();
                                            ToastShow.INSTANCE.showMsg(org.britevel.android.R.string.message_tip_operation_failed);
                                        }
                                    });
                                }
                            }
                    );
                }
                break;
            case org.britevel.android.R.id.buttonPlay:
                if (mRecordHelper != null) {
                    // Passes the opposite of the current state with control true. If playing, this
                    // gives onChangedPlayState(false, true), which stops playback. If stopped, it
                    // tries startPlay.
                    onChangedPlayState(!mRecordHelper.isPlaying(), true);
                }
                break;
            case org.britevel.android.R.id.buttonClose:
                dismiss();
                break;
        }
    }

    /**
     * onClickFile is called from the file button in onClick.
     */
    public interface Delegate {
        void onClickFile();

        void onSwitchRecordMode(int mode);
    }
}
