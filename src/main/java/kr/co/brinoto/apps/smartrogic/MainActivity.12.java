package kr.co.brinoto.apps.smartrogic;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.BluetoothPairing.BLEPairingActivity;
import kr.co.brinoto.apps.smartrogic.BluetoothPairing.BTPairingActivity;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothService;
import kr.co.brinoto.apps.smartrogic.dialog.ServoDialog;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static LinearLayout funcAddArea;
    private static LinearLayout tabAddArea;

    public int nSelectedTabIndex = -1;
    private int nTempTabIndex = -1;
    private boolean tabModify = false;
    private boolean flagCViewer = false;
    public boolean mConnecting = false;
    ArrayList<String> tabTitleList = new ArrayList<>();

    ArrayList<RoboChipBean> chipsList = new ArrayList<>();
    RoboAdapter roboAdapter;

    private MakeToast mMakeToast;

    public BluetoothDevice mSelectedDevice;
    public BluetoothService mBluetoothService;
    private BuffSender mBuffSender;

    public static boolean FLAG_DOWN_SUCCESS = false;
    private boolean isDownInterrupt = false;

    RelativeLayout bottomMenu, minimapArea;
    Animation bottomdropDown;
    LinearLayout minimapLineaArea;


    View tabMain;
    int mCellSelectPosition = 0;


    /* Servo 수동 제어 */
    public void servoMode(byte[] imsi) {
        // Only "Bluetooth" and "USB" send anything. Any other stored value, including the empty
        // default, returns without a message.
        SharedPreferences prefs = getSharedPreferences("PREF_CONNECT_SELECT", Context.MODE_PRIVATE);
        String getPrefs = prefs.getString("PREF_CONNECT_SELECT", "");

        if (getPrefs.equals("Bluetooth")) {
            if (Build.VERSION.SDK_INT >= 18) {
                // mConnecting is tested first so getType(), which needs API 18, is only called on
                // mSelectedDevice while a connection is up.
                if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) { // Classic
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendServo(imsi, 1);
                } else if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) { // BLE
                    // A BLE device sends through a new BLESender instead of the classic output
                    // stream.
                    BLESender bleSender = new BLESender(this);
                    bleSender.sendServo(imsi);
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(200);
                }
            } else if (Build.VERSION.SDK_INT >= 18) {
                return;
            } else {
                if (mConnecting) {
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendServo(imsi, 1);
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(200);
                }
            }
        } else if (getPrefs.equals("USB")) {
            // USB is used only while a serial port is open. Mode 2 selects the USB path, and mode
            // 1 is used for classic Bluetooth.
            if (UsbConstants.sPort != null) {
                mBuffSender = new BuffSender(UsbConstants.mSerialIoManager);
                mBuffSender.sendServo(imsi, 2);
            } else {
                mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_connect_dont));
                downLoadHandler.sendEmptyMessage(200);
            }
        }
    }

    public void setTabButtonsOnMenus (boolean isAdd) {

        // Tab 추가
        tabAddArea.removeAllViews();
        tabTitleList.clear();

        SharedPreferences prefs = getSharedPreferences("smartrogic", MODE_PRIVATE);
        String temp = prefs.getString("titles", "");
        // An empty or missing "titles" entry builds no tabs and no function buttons. If the JSON
        // fails to parse, the tabs added before the failure stay.
        if (temp.length() > 0) {
            try {
                JSONArray array = new JSONArray(temp);
                for (int i = 0; i < array.length(); i++) {
                    String title = array.get(i).toString();
                    tabTitleList.add(title);

                    // 2 dp is converted to pixels for the right margin between tabs. For example,
                    // at density 2.0 this is 4 px, and the cast to int drops any fraction.
                    float padding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, (float) 2, getResources().getDisplayMetrics());

                    LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    pm.setMargins(0, 0, (int) padding, 0);
                    // Inflated without a parent. The layout params are supplied later by addView.
                    final View tabView = getLayoutInflater().inflate(R.layout.listview_item_tab, null);
                    tabView.setBackgroundColor(-13815753);
                    TextView text = (TextView) tabView.findViewById(R.id.tab_title);
                    text.setText(title);

                    // Each tab view's id is its index in tabTitleList. The click and long-click
                    // handlers read the index back from v.getId(), so ids must stay equal to list
                    // positions.
                    tabView.setId(i);

                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Edit selections from the previous tab are cleared before its chips
                            // are replaced.
                            for (int ii = 0; ii < chipsList.size(); ii++)
                                chipsList.get(ii).setEditSelect(false);

                            minimapArea.setVisibility(View.VISIBLE);
                            minimapLineaArea.setVisibility(View.GONE);
                            bottomMenu.setVisibility(View.VISIBLE);
                            bottomMenu.startAnimation(bottomdropDown);

                            mCellSelectPosition = 0;

                            // Assumes tabAddArea holds exactly one child per title, in the same
                            // order. Every tab is reset to the unselected colour and then only the
                            // tapped one is highlighted.
                            for (int ii = 0; ii < tabTitleList.size(); ii++) {
                                tabAddArea.getChildAt(ii).setBackgroundColor(-13815753);
                            }
                            tabView.setBackgroundColor(-12563884);
                            tabMain.setBackgroundColor(-13815753);

                            nSelectedTabIndex = v.getId();
                            ArrayList<RoboChipBean> imsi = loadSelectedTabOnView(nSelectedTabIndex);
                            // chipsList is refilled in place rather than replaced, because
                            // roboAdapter keeps a reference to this same list.
                            chipsList.clear();
                            for (RoboChipBean bean : imsi) {
                                chipsList.add(bean);
                            }

                            viewerBtnPressed(flagCViewer);
                            roboAdapter.nSelectedRow = mCellSelectPosition;
                            roboAdapter.notifyDataSetChanged();
                        }
                    });

                    tabView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            tabModify = true;
                            nTempTabIndex = v.getId();

                            showTabAddEditDialog(tabModify);
                            // Returning false leaves the long press unconsumed, so releasing it
                            // can also run the click handler and select the tab.
                            return false;
                        }
                    });

                    tabAddArea.addView(tabView, pm);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (isAdd) {
            // The newly added title is taken to be the last entry of the saved "titles" array.
            nSelectedTabIndex = tabTitleList.size() - 1;
            ArrayList<RoboChipBean> imsi = loadSelectedTabOnView(nSelectedTabIndex);
            chipsList.clear();
            for (RoboChipBean bean : imsi) {
                chipsList.add(bean);
            }

            mCellSelectPosition = 0;
            roboAdapter.nSelectedRow = 0;
            roboAdapter.notifyDataSetChanged();

            // The new tab's chip list and the project file are written straight away, so the tab
            // still exists if the app stops before the next save.
            saveArrayListToFile(chipsList, nSelectedTabIndex);
            saveProjectFile(null, true);
            tabAddArea.getChildAt(tabTitleList.size() - 1).setBackgroundColor(-12563884);
            tabMain.setBackgroundColor(-13815753);

        } else {
            ArrayList<RoboChipBean> imsi = loadSelectedTabOnView(nSelectedTabIndex);
            chipsList.clear();
            for (RoboChipBean bean : imsi) {
                chipsList.add(bean);
            }

            /* 탭 하나 삭제해서 인덱스 에러 방지 */
            if (nSelectedTabIndex >= tabTitleList.size()) nSelectedTabIndex = tabTitleList.size() - 1;
            if (nSelectedTabIndex < 0)
                tabMain.setBackgroundColor(-12563884);
            else {
                View tt = tabAddArea.getChildAt(nSelectedTabIndex);
                if (tt != null) tt.setBackgroundColor(-12563884);
                tabMain.setBackgroundColor(-13815753);
            }

            mCellSelectPosition = 0;
            roboAdapter.nSelectedRow = 0;
            roboAdapter.notifyDataSetChanged();
        }
        // Function 추가
        if(funcAddArea == null) {
            funcAddArea = (LinearLayout) findViewById(R.id.func_add_area);
        }
        funcAddArea.removeAllViews();

        if(tabTitleList != null && tabTitleList.size() > 0) {
            for (int i = 0; i < tabTitleList.size(); i++) {
                final String title = tabTitleList.get(i);
                // 5 dp on every side of a function button. For example, at density 3.0 this is 15
                // px. The row height comes from the menu_chips_size_function resource, also in dp.
                float padding = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, (float) 5, getResources().getDisplayMetrics());

                float chipSize = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        getResources().getInteger(R.integer.menu_chips_size_function),
                        getResources().getDisplayMetrics());

                LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) chipSize);
                pm.setMargins((int) padding, (int) padding, (int) padding, (int) padding);

                View Item = getLayoutInflater().inflate(R.layout.listview_item_function, null);
                Button Button = (Button) Item.findViewById(R.id.funccc);
                Button.setText(title);
                Button.setId(i);
                funcAddArea.addView(Item, pm);
                Item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingBean sb = new SettingBean();

                        // Functions can only be inserted while the main tab (index -1) is
                        // selected. They always go in at position 0 under the tab's title.
                        if(nSelectedTabIndex == -1) {
                            insertChipTo(0, title, sb);
                        } else {
                            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_function_cannot_create));
                        }
                    }
                });
            }
        }

        if(funcAddArea != null)   funcAddArea.refreshDrawableState();
    }


    /* UsbManager detach */
    private class UsbDetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                // The serial port is closed first, then any open servo, firmware, setting or
                // pairing screen is updated or closed so none keeps using the detached device.
                sPortClose();
                if(ServoDialog.servoDialog != null) ServoDialog.servoDialog.onOffImgChange(false);
                if(FirmDownLoadActivity.firmDownLoadActivity != null) if(!FirmDownLoadActivity.firmDownLoadActivity.isFinishing()) FirmDownLoadActivity.firmDownLoadActivity.finish();
                if(SettingActivity.settingActivity != null) if(!SettingActivity.settingActivity.isFinishing()) SettingActivity.settingActivity.sPortDisconnect();
                if(BLEPairingActivity.blePairingActivity != null) if(!BLEPairingActivity.blePairingActivity.isFinishing()) BLEPairingActivity.blePairingActivity.finish();
                if(BTPairingActivity.btPairingActivity != null) if(!BTPairingActivity.btPairingActivity.isFinishing()) BTPairingActivity.btPairingActivity.finish();
                // 200 is sent only if a down, run or stop operation was flagged. This matches the
                // 200 sent when a command finds no connection.
                if(mFlag_btn_down || mFlag_btn_run || mFlag_btn_stop) downLoadHandler.sendEmptyMessage(200);
            }
        }
    }

    private boolean mFlag_btn_down = false;
    private boolean mFlag_btn_run = false;
    private boolean mFlag_btn_stop = false;

    public void stopButtonPressed() {
        SharedPreferences prefs = getSharedPreferences("PREF_CONNECT_SELECT", Context.MODE_PRIVATE);
        String getPrefs = prefs.getString("PREF_CONNECT_SELECT", "");

        if (getPrefs.equals("Bluetooth")) {
            if (Build.VERSION.SDK_INT >= 18) {
                if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) { // Classic
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendStopToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_stop));
                    // The stop flag lets the USB detach receiver know an operation is pending. It
                    // also makes DownCheckThread finish with 200 but without 201.
                    mFlag_btn_stop = true;

                    downLoadHandler.sendEmptyMessage(203);

                    DownCheckThread downCheckThread = new DownCheckThread();
                    // A new polling thread is started on every stop press. Each one runs until
                    // FLAG_DOWN_SUCCESS is seen.
                    downCheckThread.start();
                } else if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) { // BLE
                    BLESender bleSender = new BLESender(this);
                    bleSender.sendStopToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_stop));
                    mFlag_btn_stop = true;

                    downLoadHandler.sendEmptyMessage(203);

                    DownCheckThread downCheckThread = new DownCheckThread();
                    downCheckThread.start();
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(200);
                }
            } else if (Build.VERSION.SDK_INT >= 18) {
                return;
            } else {
                if (mConnecting) {
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendStopToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_stop));
                    mFlag_btn_stop = true;

                    downLoadHandler.sendEmptyMessage(203);

                    DownCheckThread downCheckThread = new DownCheckThread();
                    downCheckThread.start();
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(200);
                }
            }
        } else if (getPrefs.equals("USB")) {
            if (UsbConstants.sPort != null) {
                mBuffSender = new BuffSender(UsbConstants.mSerialIoManager);
                mBuffSender.sendStopToUsb();
                mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_stop));
                mFlag_btn_stop = true;

                downLoadHandler.sendEmptyMessage(203);

                DownCheckThread downCheckThread = new DownCheckThread();
                downCheckThread.start();
            } else {
                mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_connect_dont));
                downLoadHandler.sendEmptyMessage(200);
            }
        }
    }

    private class UsbAttachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        }
    }

    private class DownCheckThread extends Thread {

        @Override
        public void run() {
            super.run();

            isDownInterrupt = true;

            // Polls every 20 ms until another part of the app sets FLAG_DOWN_SUCCESS. It then
            // sends 201 only for a download, always sends 200, and clears both flags so the loop
            // ends.
            while (isDownInterrupt) {
                if (FLAG_DOWN_SUCCESS) {
                    if (mFlag_btn_down) {
                        downLoadHandler.sendEmptyMessage(201);
                    } else if (mFlag_btn_run) {
                    } else if (mFlag_btn_stop) {
                    }
                    downLoadHandler.sendEmptyMessage(200);
                    FLAG_DOWN_SUCCESS = false;
                    isDownInterrupt = false;
                }
                ThreadSleep(20);
            }
        }
    }
}
