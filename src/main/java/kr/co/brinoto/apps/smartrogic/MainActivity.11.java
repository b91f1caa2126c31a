package kr.co.brinoto.apps.smartrogic;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothReceiver;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothService;
import kr.co.brinoto.apps.smartrogic.bluetooth.base.BluetoothPermission;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.utils.CustomListView;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static LinearLayout funcAddArea;
    public static MainActivity mMainActivity;
    private static LinearLayout tabAddArea;
    private static RelativeLayout tabAddBtn;
    RelativeLayout bodyArea;
    RelativeLayout bottomMenu;
    Animation bottomdropDown;
    Animation bottomdropUp;
    Button breakBtn;
    Button btrc10Btn;
    Button btrc12Btn;
    Button calculateBtn;
    RelativeLayout chipsArea;
    Button chipsMenuBtn;
    Button colorBtn;
    Button contactBtn;
    RelativeLayout copyArea;
    RelativeLayout cutArea;
    Button dcMotorBtn;
    RelativeLayout delayArea;
    Button delayBtn;
    Button delayMenuBtn;
    RelativeLayout deleteArea;
    Button deleteBtn;
    RelativeLayout doneArea;
    Button dotMatrixBtn;
    Button downloadBtn;
    Animation dropDown;
    Animation dropUp;
    RelativeLayout funcArea;
    Button funcMenuBtn;
    RelativeLayout ifelseArea;
    Button ifelseBtn;
    Button ifelseMenuBtn;
    Button irBtn;
    Button irrc5Btn;
    Button irrc8Btn;
    private String language;
    LinearLayout leftArea;
    CustomListView listView;
    Button loopBtn;
    public BluetoothDevice mSelectedDevice;
    private MakeToast mMakeToast;
    public BluetoothService mBluetoothService;
    private BuffSender mBuffSender;
    public BluetoothHandler mBluetoothHandler;
    public int nSelectedTabIndex = -1;
    public boolean mConnecting = false;
    Button magneticBtn;
    RelativeLayout minimapArea;
    LinearLayout minimapLineaArea;
    Button newColorBtn;
    Button offBtn;
    Button onBtn;
    RelativeLayout pasteArea;
    Button pirBtn;
    private SharedPreferences pref;
    Button randBtn;
    Button redoBtn;
    RelativeLayout rightArea;
    RoboAdapter roboAdapter;
    Button runBtn;
    RelativeLayout sensorArea;
    Button sensorMenuBtn;
    Button servoBtn;
    Button settingBtn;
    Button stopBtn;
    View tabMain;
    Button tiltBtn;
    Button undoBtn;
    private IntentFilter attachedFilter;
    private BroadcastReceiver attachedReceiver;
    private IntentFilter dttachedFilter;
    private BroadcastReceiver dttachedReceiver;
    private UsbManager mUsbManager;
    Button variableBtn;
    Button viewerBtn;
    Button voiceBtn;
    RelativeLayout whileArea;
    Button whileBtn;
    Button whileMenuBtn;
    ArrayList<RoboChipBean> chipsList = new ArrayList<>();
    private String PATH_TO_SAVE = "";
    private boolean mFlag_btn_run = false;
    private boolean mFlag_btn_stop = false;
    public BluetoothPermission mBluetoothPermission;
    private ExitController backPressButtonControl;

    /***************************************************
     USB 장치가 연결될 시 발생하는 이벤트 관리
     ***************************************************/
    private class UsbAttachReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addBeginFolder();

        // The mask keeps only the screen size bits of screenLayout. Small and normal screens are
        // locked to portrait, while large and xlarge keep the manifest orientation.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);
        setViewSize();
        // Other classes reach this activity through this static field, so it is set once the
        // layout exists and before listeners that may use it are attached.
        mMainActivity = this;

        mMakeToast = new MakeToast(this);

        mBluetoothHandler = new BluetoothHandler(this);
        mBluetoothService = new BluetoothService();
        BluetoothReceiver.getInstance().addListener(mBluetoothListener);
        // BluetoothReceiver is one shared instance. It is registered here and unregistered in
        // onDestroy, so the two calls must stay paired.
        registerReceiver(BluetoothReceiver.getInstance(), BluetoothReceiver.getBluetoothIntentFilter());

        // Below API 18 mBluetoothPermission stays null, which is why onStart checks it before use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothPermission = new BluetoothPermission(MainActivity.this,this);
        }

        SharedPreferences currFileName = MainActivity.this.getSharedPreferences("PREF_SAVE_FILE_NAME",
                MODE_PRIVATE);

        // With no stored value the name is null.
        Constants.setSaveFileName(currFileName.getString("PREF_SAVE_FILE_NAME",null));

        SharedPreferences currFilePath = MainActivity.this.getSharedPreferences("PREF_SAVE_FILE_PATH",
                MODE_PRIVATE);

        Constants.setSaveFilePath(currFilePath.getString("PREF_SAVE_FILE_PATH",null));

        // Constants.mFilePath == null일 경우 처리
        if(Constants.mFilePath == null){
            Constants.setSaveFilePath(PATH_TO_SAVE);
        }
        dropDown = AnimationUtils.loadAnimation(this, R.anim.dropdown);
        dropUp = AnimationUtils.loadAnimation(this, R.anim.dropup);
        bottomdropDown = AnimationUtils.loadAnimation(this, R.anim.bottomdropdown);
        bottomdropUp = AnimationUtils.loadAnimation(this, R.anim.bottomdropup);

        listView = (CustomListView) findViewById(R.id.body_list);
        bodyArea = (RelativeLayout) findViewById(R.id.body);

        funcArea = (RelativeLayout) findViewById(R.id.func_area);
        chipsArea = (RelativeLayout) findViewById(R.id.chips_area);
        delayArea = (RelativeLayout) findViewById(R.id.delay_area);
        whileArea = (RelativeLayout) findViewById(R.id.while_area);
        ifelseArea = (RelativeLayout) findViewById(R.id.ifelse_area);
        sensorArea = (RelativeLayout) findViewById(R.id.sensor_area);

        leftArea = (LinearLayout) findViewById(R.id.leftArea);
        rightArea = (RelativeLayout) findViewById(R.id.rightArea);
        minimapLineaArea = (LinearLayout) findViewById(R.id.minimap_linear);
        minimapArea = (RelativeLayout) findViewById(R.id.minimap_edit);
        doneArea = (RelativeLayout) findViewById(R.id.done_area);
        copyArea = (RelativeLayout) findViewById(R.id.copy_area);
        cutArea = (RelativeLayout) findViewById(R.id.cut_area);
        pasteArea = (RelativeLayout) findViewById(R.id.paste_area);
        deleteArea = (RelativeLayout) findViewById(R.id.delete_area);

        minimapLineaArea.setOnClickListener(this);
        minimapArea.setOnClickListener(this);
        doneArea.setOnClickListener(this);
        copyArea.setOnClickListener(this);
        cutArea.setOnClickListener(this);
        pasteArea.setOnClickListener(this);
        deleteArea.setOnClickListener(this);

        downloadBtn = (Button) findViewById(R.id.download);
        runBtn = (Button) findViewById(R.id.run);
        stopBtn = (Button) findViewById(R.id.stop);
        settingBtn = (Button) findViewById(R.id.setting);

        downloadBtn.setOnClickListener(this);
        runBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);

        bottomMenu = (RelativeLayout) findViewById(R.id.bottomMenu);
        deleteBtn = (Button) findViewById(R.id.delete);
        undoBtn = (Button) findViewById(R.id.undo);
        redoBtn = (Button) findViewById(R.id.redo);
        viewerBtn = (Button) findViewById(R.id.viewer);

        deleteBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        viewerBtn.setOnClickListener(this);

        funcMenuBtn = (Button) findViewById(R.id.func_btn);
        chipsMenuBtn = (Button) findViewById(R.id.chips_btn);
        delayMenuBtn = (Button) findViewById(R.id.delay_btn);
        whileMenuBtn = (Button) findViewById(R.id.while_btn);
        ifelseMenuBtn = (Button) findViewById(R.id.ifelse_btn);
        sensorMenuBtn = (Button) findViewById(R.id.sensor_btn);

        funcMenuBtn.setOnClickListener(this);
        chipsMenuBtn.setOnClickListener(this);
        delayMenuBtn.setOnClickListener(this);
        whileMenuBtn.setOnClickListener(this);
        ifelseMenuBtn.setOnClickListener(this);
        sensorMenuBtn.setOnClickListener(this);

        dcMotorBtn = (Button) findViewById(R.id.dc_motor);
        servoBtn = (Button) findViewById(R.id.servo);
        voiceBtn = (Button) findViewById(R.id.voice);
        dotMatrixBtn = (Button) findViewById(R.id.dot_matrix);
        onBtn = (Button) findViewById(R.id.on);
        offBtn = (Button) findViewById(R.id.off);
        variableBtn = (Button) findViewById(R.id.variable);
        calculateBtn = (Button) findViewById(R.id.calculate);
        delayBtn = (Button) findViewById(R.id.delay);
        whileBtn = (Button) findViewById(R.id.while1);
        breakBtn = (Button) findViewById(R.id.break1);
        loopBtn = (Button) findViewById(R.id.loop);
        ifelseBtn = (Button) findViewById(R.id.ifelse);
        irrc5Btn = (Button) findViewById(R.id.rc5);
        irrc8Btn = (Button) findViewById(R.id.rc8);
        btrc12Btn = (Button) findViewById(R.id.rc12);
        btrc10Btn = (Button) findViewById(R.id.rc10);
        contactBtn = (Button) findViewById(R.id.contact);
        randBtn = (Button) findViewById(R.id.rand);
        irBtn = (Button) findViewById(R.id.ir);
        magneticBtn = (Button) findViewById(R.id.magnetic);
        pirBtn = (Button) findViewById(R.id.pir);
        tiltBtn = (Button) findViewById(R.id.tilt);
        colorBtn = (Button) findViewById(R.id.color);
        newColorBtn = (Button) findViewById(R.id.newcolor);

        dcMotorBtn.setOnClickListener(this);
        servoBtn.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
        dotMatrixBtn.setOnClickListener(this);
        onBtn.setOnClickListener(this);
        offBtn.setOnClickListener(this);
        variableBtn.setOnClickListener(this);
        calculateBtn.setOnClickListener(this);
        delayBtn.setOnClickListener(this);
        whileBtn.setOnClickListener(this);
        breakBtn.setOnClickListener(this);
        loopBtn.setOnClickListener(this);
        ifelseBtn.setOnClickListener(this);
        irrc5Btn.setOnClickListener(this);
        irrc8Btn.setOnClickListener(this);
        btrc12Btn.setOnClickListener(this);
        btrc10Btn.setOnClickListener(this);
        contactBtn.setOnClickListener(this);
        randBtn.setOnClickListener(this);
        irBtn.setOnClickListener(this);
        magneticBtn.setOnClickListener(this);
        pirBtn.setOnClickListener(this);
        tiltBtn.setOnClickListener(this);
        colorBtn.setOnClickListener(this);
        newColorBtn.setOnClickListener(this);
        tabMain = (View) findViewById(R.id.tabMain);
        // The colour is ARGB with full opacity.
        tabMain.setBackgroundColor(0xff404a54);

        tabAddBtn = (RelativeLayout) findViewById(R.id.add);
        tabAddArea = (LinearLayout) findViewById(R.id.add_area);

        tabAddBtn.setOnClickListener(this);
        tabMain.setOnClickListener(this);

        // -1 selects the main program folder. A restored state brings back the tab saved under the
        // same "SAVED_TAB_INDEX" key that onSaveInstanceState writes.
        nSelectedTabIndex = -1;
        if (savedInstanceState != null) {
            nSelectedTabIndex = savedInstanceState.getInt("SAVED_TAB_INDEX", -1);
        }

        roboAdapter = new RoboAdapter(this, chipsList, false);
        listView.setAdapter(roboAdapter);
        listView.setOnItemTapListener(itemTapLister);

        setTabButtonsOnMenus(false);
        saveProjectFile(null, true);
        saveArrayListToFile(chipsList, nSelectedTabIndex);

        // The project folder sits under the app-specific external files directory, in a "save"
        // subfolder.
        PATH_TO_SAVE = getExternalFilesDir(null).getPath() + "/save";
        makeDirectory(PATH_TO_SAVE);

        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Intent filter를 등록하여 이벤트를 설정해 준다.
        attachedReceiver = new UsbAttachReceiver();
        dttachedReceiver = new UsbDetachReceiver();
        attachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        dttachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);

        registerReceiver(attachedReceiver, attachedFilter);
        registerReceiver(dttachedReceiver, dttachedFilter);

        backPressButtonControl = new ExitController(this);
        // The language stored in "PREF_LANGUAGE" wins. The device locale is used only when nothing
        // has been stored.
        language = getResources().getConfiguration().locale.getLanguage();
        pref = getSharedPreferences("PREF_LANGUAGE", MODE_PRIVATE);
        language = pref.getString("PREF_LANGUAGE", language);
        langChange(language);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false keeps the options panel from being shown.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(funcAddArea != null) {
            funcAddArea = null;
        }

        // Bluetooth is disconnected, any serial port held by SettingActivity is released, and this
        // activity's port is closed before the shared receiver is dropped.
        mBluetoothService.disconnect();
        if (SettingActivity.settingActivity != null)
            SettingActivity.settingActivity.sPortDisconnect();
        sPortClose();

        unregisterReceiver(BluetoothReceiver.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The chip list is saved on pause only in set mode.
        if (roboAdapter.isSetMode) {
            saveArrayListToFile(chipsList, nSelectedTabIndex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled. Results for any other code are ignored.
            case 1: {
                boolean isAllGranted = true;

                // An empty grantResults array, as when the request is cancelled, leaves
                // isAllGranted true, so no alert is shown. The non-short-circuit & still checks
                // every entry.
                for(int grantResult : grantResults){
                    isAllGranted = isAllGranted & (grantResult == PackageManager.PERMISSION_GRANTED);
                }

                if(!isAllGranted){
                    mBluetoothPermission.showPermissionDisabledAlert();

                    // From Android 10 fine location is the permission checked. From 6.0 up to 9 it
                    // is coarse location.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ActivityCompat.shouldShowRequestPermissionRationale (this, Manifest.permission.ACCESS_FINE_LOCATION);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.shouldShowRequestPermissionRationale (this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        setTabButtonsOnMenus(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putInt("SAVED_TAB_INDEX", nSelectedTabIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so permissions are checked again after returning from other
        // screens.
        if (mBluetoothPermission != null) mBluetoothPermission.permissionAccess();
    }
    public void runButtonPressed() {
        SharedPreferences portSelectPref = MainActivity.this.getSharedPreferences(
                "PREF_CONNECT_SELECT", MODE_PRIVATE);
        // The default "" matches neither "Bluetooth" nor "USB", so with no stored choice this
        // method sends nothing and shows no message.
        String portSelect = portSelectPref.getString("PREF_CONNECT_SELECT", "");

        if (portSelect.equals("Bluetooth")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // mConnecting is tested first, so getType() runs only while connected. Classic
                // devices get the byte stream from BluetoothService; LE devices go through
                // BLESender. Any other device type falls to the not-connected branch.
                if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) { // BT 4.2 미만 버전 or RC200 등 BT기기 (BM 타입과만 알고리즘 분리)
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendRunToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_run));

                    mFlag_btn_run = true;
                    // 203 is sent before the wait thread starts, and 200 is sent on every failure
                    // path in this method.
                    downLoadHandler.sendEmptyMessage(203);
                    DownCheckThread waitThread = new DownCheckThread();
                    waitThread.start();
                } else if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) { // BM
                    BLESender buffSender = new BLESender(this);
                    buffSender.sendRunToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_run));

                    mFlag_btn_run = true;
                    downLoadHandler.sendEmptyMessage(203);
                    DownCheckThread waitThread = new DownCheckThread();
                    waitThread.start();
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(200);
                }
            } else {
                // getType() exists only from API 18, so older devices take this path and always
                // use the classic stream sender.
                if (mConnecting) {
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendRunToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_run));

                    mFlag_btn_run = true;
                    downLoadHandler.sendEmptyMessage(203);
                    DownCheckThread waitThread = new DownCheckThread();
                    waitThread.start();
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(200);
                }
            }

        } else if (portSelect.equals("USB")) {
            if (UsbConstants.sPort != null) {
                mBuffSender = new BuffSender(UsbConstants.mSerialIoManager);
                mBuffSender.sendRunToUsb();
                mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_run));

                mFlag_btn_run = true;
                downLoadHandler.sendEmptyMessage(203);
                DownCheckThread waitThread = new DownCheckThread();
                waitThread.start();
            } else {
                mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_connect_dont));
                downLoadHandler.sendEmptyMessage(200);
            }
        }

    }

    /**
     * True while either a run or a stop command is pending.
     */
    public boolean runStopFlagCheck(){
        return  mFlag_btn_stop || mFlag_btn_run;
    }

    /**
     * USB Port scan and open port, or close it if already open
     */
    public void sPortConnect() {
        // Acts as a toggle: scan and open when no port is held, close otherwise.
        if (UsbConstants.sPort == null) {
            sPortScan();
            sPortOpen();
        } else {
            sPortClose();
        }
    }

    public void sPortParamChange(int baudrate) {
        if (UsbConstants.sPort == null) {
            mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_cannot_find));
        } else {
            try {
                // 8 data bits, 1 stop bit, no parity
                UsbConstants.sPort.setParameters(baudrate, 8, 1, 0);
            } catch (IOException e) {
                mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_disconnect));
                // After a failed parameter change the port is closed and sPort set to null, so
                // later calls treat USB as disconnected. onDeviceStateChange is not reached.
                try {
                    UsbConstants.sPort.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                UsbConstants.sPort = null;
                return;
            }

            onDeviceStateChange();
        }
    }

    /**
     * Index -1 writes to the "main" folder. Any other index names the folder by that entry of the
     * "titles" JSON array in the "smartrogic" preferences. For example, titles ["a","b","c"] and
     * index 2 give <filesDir>/c/RoboChips.dat.
     */
    public void saveArrayListToFile(ArrayList<RoboChipBean> arrayList, int index) {
        String folderName;

        if (index > -1) {
            SharedPreferences preferences = getSharedPreferences("smartrogic", MODE_PRIVATE);
            String json = preferences.getString("titles", "");

            //json이 비어 있는 경우 예외처리
            if (json.length() <= 0) {
                return;
            }

            try {
                JSONArray jsonArray = new JSONArray(json);
                // An index past the end of the array throws JSONException and the save is skipped.
                folderName = jsonArray.get(index).toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        } else {
            folderName = "main";
        }

        try {
            String beginFolder = getFilesDir().toString() + "/";
            String fullPath = beginFolder + folderName + "/";
            String rd = "RoboChips.dat";
            String pathStr = fullPath + rd;

            File directory = makeDirectory(fullPath);
            File savefile = makeFile(directory, pathStr);

            // When makeFile gives null, only a log line is written and the old file, if any, is
            // untouched.
            if (savefile == null) {
                Log.i("FILE", "NULL");
            } else {
                FileOutputStream fos = new FileOutputStream(pathStr);
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                // The file holds the list size as an int, followed by the bean objects in list
                // order.
                oos.writeInt(arrayList.size());
                for (RoboChipBean bean : arrayList) {
                    // This changes the beans in the list itself, not only their saved copies, so
                    // leaving set mode clears the edit selection on screen as well.
                    if (! roboAdapter.isSetMode) {
                        bean.setEditSelect(false);
                    }

                    // Beans of type -1 are left out of the file.
                    if (bean.getType() != -1) {
                        oos.writeObject(bean);
                    }
                }
                oos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 20 ms until FLAG_DOWN_SUCCESS is set. It then sends 201 only when the download
     * flag is on, always sends 200, and clears the success flag so the next thread waits for a new
     * result.
     */
    private class DownCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Set at the start so that an earlier stop does not end a newly started thread.
            // Clearing it from outside ends the loop without sending any message.
            isDownInterrupt = true;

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
