/*
 * Turns Bluetooth connection-state messages into UI updates on MainActivity and, when it is open,
 * on SettingActivity. Each of the four handled codes shows one shared toast, and the connecting,
 * connected and disconnected codes also toggle the USB selector, the connect button label or
 * MainActivity.mConnecting.
 */
package kr.co.brinoto.apps.smartrogic;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class BluetoothHandler extends Handler {

    private MainActivity mMain_Activity;
    /**
     * Single toast reused for every message, so a new state replaces the previous text instead of
     * queueing another toast. Its duration stays the one chosen when it was first created.
     */
    private Toast mToast;
    private Handler mHandler;




    /**
     * Bound to the looper of the thread that constructs it, since the implicit super call uses the
     * no-argument Handler constructor.
     */
    public BluetoothHandler(MainActivity act) {
        mMain_Activity = act;
        mHandler = new Handler();

    }

    @Override
    public void handleMessage(Message msg) {

        // Codes other than the four below reach only super.handleMessage.
        switch (msg.what) {
            case Constants.MSG_BLUETOOTH_SCANNING:
                // Scanning only shows a toast and leaves the connection state unchanged.
                if (mToast != null) {
                    mToast.setText(mMain_Activity.getResources().getString(R.string.msg_bt_rescan));
                } else {
                    mToast = Toast.makeText(mMain_Activity.getApplicationContext(),
                            mMain_Activity.getResources().getString(R.string.msg_bt_rescan), Toast.LENGTH_SHORT);
                }
                mToast.show();
                break;

            case Constants.MSG_BLUETOOTH_CONNECTING:
                // SettingActivity.settingActivity must be set before codes 2 or 3 arrive.
                SettingActivity.settingActivity.usbSelect.setEnabled(false);
                if (mToast != null) {
                    mToast.setText(mMain_Activity.getResources().getString(R.string.dialog_connecting));
                } else {
                    mToast = Toast.makeText(mMain_Activity.getApplicationContext(),
                            mMain_Activity.getResources().getString(R.string.dialog_connecting), Toast.LENGTH_SHORT);
                }
                mToast.show();
                break;

            // Re-enables the USB selector that was disabled while connecting, marks MainActivity
            // connected and relabels the connect button as disconnect.
            case Constants.MSG_BLUETOOTH_CONNECTED:
                SettingActivity.settingActivity.usbSelect.setEnabled(true);
                if (mToast == null) {
                    mToast = Toast.makeText(mMain_Activity.getApplicationContext(),
                            mMain_Activity.getResources().getString(R.string.msg_bt_connected), Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(mMain_Activity.getResources().getString(R.string.msg_bt_connected));
                }
                mToast.show();
                mMain_Activity.mConnecting = true;

                SettingActivity.settingActivity.connectTv.setText(mMain_Activity.getResources()
                        .getString(R.string.btn_disconnect_bluetooth));
                break;

            case Constants.MSG_BLUETOOTH_DISCONNECTED:
                // Also sent with Settings closed: MainActivity.onDestroy and a failed send disconnect.
                if (SettingActivity.settingActivity != null) {
                    SettingActivity.settingActivity.usbSelect.setEnabled(true);
                    SettingActivity.settingActivity.disconnectCheck();
                    SettingActivity.settingActivity.connectTv.setText(mMain_Activity.getResources()
                            .getString(R.string.btn_bluetooth));
                }
                if (mToast == null) {
                    mToast = Toast.makeText(mMain_Activity.getApplicationContext(),
                            mMain_Activity.getResources().getString(R.string.msg_bt_disconnected), Toast.LENGTH_LONG);
                } else {
                    mToast.setText(mMain_Activity.getResources().getString(R.string.msg_bt_disconnected));
                }
                mToast.show();
                // Cleared even when Settings is closed, so MainActivity's state follows every
                // disconnect.
                mMain_Activity.mConnecting = false;

                break;
        }
        // Called after every case; the base Handler implementation does nothing with the message.
        super.handleMessage(msg);
    }

}
