/*
 * Lets the user pick a hand setting from a spinner and then write it to, or read it back from, a
 * device over a Bluetooth socket. On creation it drops any live drone link and opens the socket on
 * a single background thread behind a modal progress dialog, and it closes the activity if the
 * socket is still down when that attempt ends. Each request is framed as the header, two command
 * bytes, two payload bytes and an XOR check byte, and replies are parsed on the background thread.
 * Results reach the UI through a handler bound to the main looper, which shows toasts and moves
 * the spinner.
 */
package org.britevel.android.activities.hand;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.raltatix.android.client.Drone;
import com.galbedex.tower.basekit.utils.common.ToastShow;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.britevel.android.R;
import org.britevel.android.activities.DrawerNavigationUI;
import org.britevel.android.utils.SocketConnection;
import org.britevel.android.utils.prefs.BriteVelPrefs;

public class HandOptionsActivity extends DrawerNavigationUI implements View.OnClickListener {

    /**
     * Message codes: MyHandler acts on MSG_CONNECTING_FINISH itself and passes every other code to
     * handleMessage.
     */
    private static final int MSG_ERROR = 2;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_NODEBUG = 3;
    private static final int MSG_SUCCESS_R = 4;
    private static final int MSG_CONNECTING_FINISH = 0xff;
    private boolean isReConnect;

    private MyHandler myHandler;
    private ProgressDialog progressDialog;

    /**
     * Prefix of every outgoing frame, and the byte run read() hunts for at the start of each
     * reply; getBytes uses the platform default charset.
     */
    public static final byte[] header = ("examplecompany:").getBytes();

    private final SocketConnection socketConnection = new SocketConnection();
    /**
     * With one worker thread, the connect attempt and each reply read run strictly in submission
     * order, so a reply read never starts before the connect attempt has ended.
     */
    protected final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    private Spinner spinnerHand;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hand_options);
        context = this;
        isReConnect = getIntent().getBooleanExtra("isReConnect", false);
        // The handler must exist before connectSocketDevice runs, because the worker thread posts
        // its result through it.
        myHandler = new MyHandler(this);
        String[] data = getResources().getStringArray(R.array.hand_list);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_drop_down_mission_item,
                data);

        spinnerHand = (Spinner) findViewById(R.id.spinnerHands);
        spinnerHand.setAdapter(spinnerAdapter);
        findViewById(R.id.buttonSave).setOnClickListener(this);
        findViewById(R.id.buttonRead).setOnClickListener(this);

        connectSocketDevice();
    }

    @Override
    protected void addToolbarFragment() {

    }

    @Override
    protected int getNavigationDrawerMenuItemId() {
        return R.id.navigation_change_mode;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getToolbarId() {
        return R.id.actionbar_container;
    }

    /**
     * Any connected drone is disconnected before the socket is opened. The dialog cannot be
     * cancelled and stays up until the worker thread reports back, either through the failure path
     * below or through MSG_CONNECTING_FINISH.
     */
    private void connectSocketDevice() {
        final String btAddress = BriteVelPrefs.getInstance(getApplicationContext()).getBluetoothDeviceAddress();
        Drone drone = dpApp.getDrone();
        if (drone != null && drone.isConnected()) {
            dpApp.disconnectFromDrone();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.bt_connecting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socketConnection.connectToBtSocket(btAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            ToastShow.INSTANCE.showMsg(R.string.message_tip_bluetooth_connect_failed);
                        }
                    });
                    return;
                }
                // MyHandler checks connected() again, and if it is false it finishes the activity.
                Message message = new Message();
                message.what = MSG_CONNECTING_FINISH;
                sendMessage(message);
            }
        });
    }

    protected void onSerialConnected() {
    }

    protected void sendMessage(Message msg) {
        // Drops the message if the handler has not been created yet.
        if (myHandler != null)
            myHandler.sendMessage(msg);
    }

    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SUCCESS:
                ToastShow.INSTANCE.showMsg(R.string.write_succeed);
                break;
            case MSG_ERROR:
                ToastShow.INSTANCE.showMsg(R.string.connection_failed);
                break;
            case MSG_NODEBUG:
                ToastShow.INSTANCE.showMsg(R.string.write_failed_recv);
                break;
            case MSG_SUCCESS_R:
                ToastShow.INSTANCE.showMsg(R.string.read_succeed);
                // arg1 is the position decoded from the reply (0 to 4); 0 is the entry that Save
                // rejects.
                spinnerHand.setSelection(msg.arg1);
                break;
            default:
                break;
        }
    }

    protected boolean connected() {
        return socketConnection.connected();
    }

    /**
     * Zeroes the last byte, which is the check-byte slot, and then XORs every byte, so an old
     * check value never affects the result. The caller's array is modified. Example: {0x10, 0x03,
     * x} gives 0x10 ^ 0x03 ^ 0 = 0x13.
     */
    public byte getBCC(byte[] bytes) {    //BCC效验
        int bcc = 0;
        bytes[bytes.length - 1] = 0;
        for (int i = 0; i < bytes.length; i++)
            bcc = bcc ^ bytes[i];
        return (byte) bcc;
    }

    protected int write(byte[] bytes) throws IOException {
        return socketConnection.write(bytes);
    }

    /**
     * Reads one byte at a time until the whole header has matched in sequence, and restarts the
     * match whenever a byte differs. It then copies the header, two command bytes and a content
     * block into readBuffer, and returns a negative count as soon as the stream reports end.
     */
    protected int read(byte[] readBuffer) throws IOException {
        byte[] buffer = new byte[1];
        while (true) {
            int cnt = 0;
            while (true) {
                int dataLen = socketConnection.read(buffer);
                if (dataLen < 0) {
                    return dataLen;
                }
                // start matching the header again on a short read or a mismatching byte
                if (dataLen != 1 || buffer[0] != header[cnt]) {
                    break;
                }
                cnt++;
                if (cnt >= header.length) {
                    System.arraycopy(header, 0, readBuffer, 0, header.length);
                    byte[] cmd = new byte[2];
                    socketConnection.read(cmd);
                    System.arraycopy(cmd, 0, readBuffer, header.length, 2);
                    // The second command byte plus one gives the content length, and it is clamped
                    // to the room left in readBuffer. Example: header.length + 5 buffer with
                    // cmd[1] = 0x02 gives expected 3 and max 3, so 3 bytes are read.
                    int expectedContentLength = (cmd[1] & 0xff) + 1;
                    int maxContentLength = readBuffer.length - header.length - cmd.length;
                    int contentLength = Math.min(expectedContentLength, maxContentLength);
                    byte[] content = new byte[contentLength];
                    dataLen = socketConnection.read(content);
                    System.arraycopy(content, 0, readBuffer, header.length + cmd.length, contentLength);
                    // The count includes the header, both command bytes and the number of bytes
                    // the last read reported, so a short content read gives a total below the
                    // buffer size.
                    return dataLen + header.length + cmd.length;
                }
            }
        }
    }

    /**
     * Compares only the first ALength bytes. It returns false if the lengths differ, if either
     * array is null, or if either array is shorter than its stated length.
     */
    public static boolean arrayEquals(byte[] A, int ALength, byte[] B, int BLength) {
        if (ALength != BLength)
            return false;
        if ((A == null) || (B == null) || (A.length < ALength) || (B.length < BLength))
            return false;
        for (int i = 0; i < ALength; i++) {
            if (A[i] != B[i])
                return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown() rejects new tasks but lets a task that is already queued run to completion.
        socketConnection.close();
        singleThreadPool.shutdown();
    }

    /**
     * Holds the activity weakly so that messages still queued after the activity is gone are
     * simply dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HandOptionsActivity> mActivity;

        MyHandler(HandOptionsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HandOptionsActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == MSG_CONNECTING_FINISH) {
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }
                    if (activity.socketConnection.connected()) {
                        activity.onSerialConnected();
                        ToastShow.INSTANCE.showMsg(R.string.connected);
                    } else {
                        ToastShow.INSTANCE.showMsg(R.string.connection_failed);
                        activity.finish();
                    }
                } else {
                    activity.handleMessage(msg);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Neither button sends anything unless the socket reports connected.
        if (connected()) {
            if (v.getId() == R.id.buttonSave) {
                int ctrl = spinnerHand.getSelectedItemPosition();
                // Position 0 is not a valid choice and only produces a prompt.
                if (ctrl == 0) {
                    ToastShow.INSTANCE.showMsg(R.string.hand_select_prompt);
                    return;
                }

                int ctrlCmd = 4;
                // The frame is the header, 0xa9, 0x02, two flag bytes and the check byte, so it is
                // header.length + 5 bytes long.
                byte[] buffer1 = new byte[header.length + ctrlCmd + 1];
                System.arraycopy(header, 0, buffer1, 0, header.length);
                buffer1[header.length] = (byte) 0xa9;
                buffer1[header.length + 1] = 0x02;
                // Positions map to flag pairs: 1 gives (1,0), 2 gives (0,1), 3 gives (0,0) and 4
                // gives (1,1). This is the same table the reply decoder uses in reverse.
                buffer1[header.length + 2] = (byte) ((ctrl == 2 || ctrl == 3) ? 0 : 1);
                buffer1[header.length + 3] = (byte) ((ctrl == 1 || ctrl == 3) ? 0 : 1);
                buffer1[buffer1.length - 1] = getBCC(buffer1);
                try {
                    // Success is reported only when the whole frame was written; a short write
                    // posts nothing. The button is then disabled for 1000 ms.
                    if (write(buffer1) == buffer1.length) {
                        v.setEnabled(false); // 防连按
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 1000);
                        Message message = new Message();
                        message.what = MSG_SUCCESS;
                        sendMessage(message);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = MSG_ERROR;
                    sendMessage(message);
                }
            } else if (v.getId() == R.id.buttonRead) {
                int ctrlCmd = 2;
                // The read request uses the same command bytes and length as a write, with 0x52 in
                // both payload slots.
                byte[] buffer1 = new byte[header.length + ctrlCmd + 3];
                System.arraycopy(header, 0, buffer1, 0, header.length);
                buffer1[header.length] = (byte) 0xa9;
                buffer1[header.length + 1] = 0x02;
                buffer1[header.length + 2] = (byte) 0x52;
                buffer1[header.length + 3] = (byte) 0x52;
                buffer1[buffer1.length - 1] = getBCC(buffer1);


                try {
                    if (write(buffer1) == buffer1.length) {
                        v.setEnabled(false); // 防连按
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 1000);
                        // The reply is read on the worker thread so the UI thread never blocks on
                        // the socket.
                        singleThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int len = header.length + 5;
                                    byte[] buffer = new byte[len];
                                    // A reply is accepted only if it has the exact length, the
                                    // header, a matching check byte and the same two command
                                    // bytes. Java reads buffer[len - 1] before getBCC zeroes it,
                                    // so the received check byte is compared against one computed
                                    // over the rest.
                                    if (read(buffer) == len && (arrayEquals(HandOptionsActivity.header, HandOptionsActivity.header.length, buffer, HandOptionsActivity.header.length)) && (buffer[len - 1] == getBCC(buffer)) && (buffer[HandOptionsActivity.header.length] == (byte) 0xa9) && (buffer[HandOptionsActivity.header.length + 1] == 0x02)) {
                                        int ret = 0;
                                        // Turns the flag pair back into the spinner position,
                                        // using the same table as the Save frame.
                                        if ((buffer[HandOptionsActivity.header.length + 2] == 0x01) && (buffer[HandOptionsActivity.header.length + 3] == 0x00)) {
                                            ret = 1;
                                        } else if ((buffer[HandOptionsActivity.header.length + 2] == 0x00) && (buffer[HandOptionsActivity.header.length + 3] == 0x01)) {
                                            ret = 2;
                                        } else if ((buffer[HandOptionsActivity.header.length + 2] == 0x00) && (buffer[HandOptionsActivity.header.length + 3] == 0x00)) {
                                            ret = 3;
                                        } else if ((buffer[HandOptionsActivity.header.length + 2] == 0x01) && (buffer[HandOptionsActivity.header.length + 3] == 0x01)) {
                                            ret = 4;
                                        }
                                        // Any flag pair outside the four known ones leaves ret at
                                        // 0, which selects the prompt entry.
                                        Message message = new Message();
                                        message.what = MSG_SUCCESS_R;
                                        message.arg1 = ret;
                                        sendMessage(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Message message = new Message();
                                    message.what = MSG_ERROR;
                                    sendMessage(message);
                                }
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = MSG_ERROR;
                    sendMessage(message);
                }
            }
        } else {
            // Reached after a failed connect, because in that case the activity stays open.
            ToastShow.INSTANCE.showMsg(R.string.connection_failed);
        }
    }
}
