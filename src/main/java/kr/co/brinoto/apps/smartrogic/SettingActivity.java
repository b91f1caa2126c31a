/*
 * Runs the settings screen. From here the user picks Bluetooth or USB as the connection mode,
 * connects or disconnects, starts the new, save and load project flows that hand results back to
 * the calling activity, manages a password-protected lock list, and starts module pairing.
 * Connection state is shared through MainActivity.mMainActivity (mConnecting, mSelectedDevice,
 * mBluetoothService), UsbConstants.sPort and static flags in Constants. The chosen mode and the
 * serialized LockBean are kept in SharedPreferences. USB module replies come in through
 * newResponseData, and the UI-thread work they trigger is passed on as mPairingHandler messages.
 * The static settingActivity exposes the live instance and is cleared in onDestroy.
 */
package kr.co.brinoto.apps.smartrogic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import kr.co.brinoto.apps.smartrogic.BluetoothPairing.BLEPairingActivity;
import kr.co.brinoto.apps.smartrogic.BluetoothPairing.BTPairingActivity;
import kr.co.brinoto.apps.smartrogic.BluetoothPairing.BTVersion;
import kr.co.brinoto.apps.smartrogic.bean.LockBean;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothDeviceListAdapter;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothListener;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothReceiver;
import kr.co.brinoto.apps.smartrogic.bluetooth.ble.BluetoothLEController;
import kr.co.brinoto.apps.smartrogic.bluetooth.ble.BluetoothLEListener;
import kr.co.brinoto.apps.smartrogic.dialog.FilePathDialog;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.tutorial.HelpViewer;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

/**
 * The whole screen is one activity. Every popup is a full-screen translucent Dialog built on
 * demand, and the connection, lock and save state it reads is held in the fields below or in
 * shared static state.
 */
public class SettingActivity extends Activity {
    private final static String TAG = "SettingActivity";
    private BluetoothLEController mBLEController;
    private ExpandableListView mLockListView;
    private StepAdapter mStepAdapter;
    private LockBean mLockBean;
    private Gson gson;
    private TextView passMenuText, lockMenuText;

    private ImageView loadLockImage;
    private RelativeLayout connectArea, lockArea, dismissArea, localeArea, newArea, saveArea, saveAsArea, loadArea, exampleArea, firmDownArea, pairingArea, newPassArea, passChageArea, copyrightArea;
    private RelativeLayout bluetoothSelect, HelpArea;
    /**
     * Public, unlike the other rows, so it can be reached from outside this activity. Tapping it
     * goes through disconnectDialog, as a tap on bluetoothSelect does.
     */
    public RelativeLayout usbSelect;
    private Toast mToast;
    /**
     * Points at the live instance from onCreate until onDestroy and is null outside that window.
     * showSaveToDialog passes it to FilePathDialog.
     */
    public static SettingActivity settingActivity;

    private TextView versionTv, bluetoothText, usbText, loadText;
    public TextView connectTv;

    /**
     * Static and taken from the system in onCreate. It can be null on hardware without Bluetooth,
     * which is why bluetoothDialog returns early on null. scanDevice dereferences it without a
     * check, so it is only reached through that dialog.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    private BluetoothDeviceListAdapter mBluetoothListAdapter;
    private ProgressBar mDeviceListDialogProgressBar;
    public static final String EXTRAS_NEW_PROJECT = "EXTRAS_NEW_PROJECT";
    public static final String EXTRAS_SAVE_FILE_NAME = "EXTRAS_SAVE_FILE_NAME";
    public static final int RESULT_SAVE_FILE_NAME = 101;
    public static final int RESULT_NEW_PROJECT = 102;
    private final String strBluetooth = "Bluetooth";
    private final String strUsb = "USB";
    private final String whiteColor = "#FFFFFF";
    private final String blueColor = "#569BDA";
    private final String grayColor = "#828282";
    /**
     * Each of these preference names is used both as the SharedPreferences file name and as the
     * key inside that file.
     */
    private final String PREF_CONNECT_SELECT = "PREF_CONNECT_SELECT";
    private final String PREF_JSON_LOCK = "PREF_JSON_LOCK";
    private final String PREF_LANGUAGE = "PREF_LANGUAGE";
    private SharedPreferences.Editor editor, lockEditor;
    private SharedPreferences pref, lockPref;
    /**
     * connectSelect caches the stored mode: "Bluetooth", "USB" or "" when nothing has been stored
     * yet. jsonResult holds the LockBean JSON, or the literal text "null" when no lock has been
     * saved. lockSetting and lockDialog branch on that text.
     */
    private String connectSelect = "", jsonResult;

    /**
     * Copy of the lock password. It is refreshed from mLockBean before every comparison in
     * passDialog and in lockSetting.
     */
    private String password;
    /**
     * Set only while a Save as name is pending, from the name dialog until setSaveFileName or a
     * cancel clears it. Whenever it is non-null it takes priority over
     * Constants.getSaveFileName().
     */
    public String saveAsFileName = null;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a USB module information query is running. newResponseData sends
     * incoming bytes to it first, and each pairing message clears it again.
     */
    private BTVersion btVersion;

    /**
     * What values mPairingHandler handles. They are separate from the 3 and 4 codes handled by
     * mHandlerCallback.
     */
    private final int MSG_START_BTPAIRING = 100;
    private final int MSG_START_BLEPAIRING = 101;
    private final int MSG_MODUEL_RESPONSE_ERROR = 102;
    private final int MSG_MODUEL_GET_INFO = 103;
    private final int MSG_MODUEL_RECHECK_ASK = 104;

    private static final int SetActivityInteger = 100;
    private String language; //언어설정
    private MakeToast mMakeToast;


    /**
     * Created in onCreate around mHandlerCallback. It stays public so connection codes can be
     * posted to it from outside the activity.
     */
    public Handler mHandler;
    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * thread that builds the activity, the UI thread. That lets the pairing result messages touch
     * dialogs and start activities.
     */
    public final Handler mPairingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_START_BTPAIRING:
                    // startBTPairing reads btVersion into the intent extras before it clears it.
                    // It therefore has to run before the reset below, or the pairing screen would
                    // start without the module data.
                    startBTPairing();
                    progressDialog.dismiss();
                    btVersion = null;
                    break;

                case MSG_START_BLEPAIRING:
                    startBLEPairing();
                    progressDialog.dismiss();
                    btVersion = null;
                    break;

                case MSG_MODUEL_RESPONSE_ERROR:
                    // The module query failed. The progress dialog is closed and the query object
                    // is dropped, so later bytes in newResponseData go to the pairing screens
                    // instead.
                    progressDialog.dismiss();
                    btVersion = null;
                    Toast.makeText(getApplicationContext(), R.string.ble_pairing_error_connect, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_MODUEL_GET_INFO:
                    // Starts a fresh module query over USB and shows the progress dialog. The
                    // dialog stays up until an error or pairing message dismisses it, and
                    // newResponseData feeds the replies into this BTVersion.
                    btVersion = new BTVersion();
                    btVersion.checkBTVerByUSB();
                    progressDialog.show();
                    break;

                case MSG_MODUEL_RECHECK_ASK:
                    // Offers to run the query again. Its OK button posts MSG_MODUEL_GET_INFO back
                    // to this handler.
                    moduleReCheckDlg();
                    break;
            }
        }
    };


    /**
     * Returns true only for codes 3 and 4. Any other code returns false, which leaves the message
     * to the Handler's own handleMessage.
     */
    private final Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            switch (msg.what) {
                case 3:
                    // Code 3 is treated as an established connection, and the flag is set on
                    // MainActivity so other screens see it. The shared mToast is reused so that
                    // rapid messages replace its text instead of stacking new toasts.
                    MainActivity.mMainActivity.mConnecting = true;
                    connectTv.setText(getResources().getString(R.string.btn_disconnect_bluetooth));
                    if (mToast != null) {
                        mToast.setText(getResources().getString(R.string.msg_bt_connected));
                    } else {
                        mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_bt_connected), Toast.LENGTH_SHORT);
                    }
                    mToast.show();

                    result = true;
                    break;

                case 4:
                    // Code 4 only restores the idle label and shows the not-connected message. It
                    // does not change MainActivity's mConnecting flag.
                    connectTv.setText(getResources().getString(R.string.btn_bluetooth));
                    if (mToast != null) {
                        mToast.setText(getResources().getString(R.string.msg_not_connected));
                    } else {
                        mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_not_connected), Toast.LENGTH_LONG);
                    }
                    mToast.show();

                    result = true;
                    break;
            }
            return result;
        }
    };


    /**
     * Builds a Locale from the stored language code, makes it the JVM default and pushes it into
     * the application context's resources. getString calls made after this use that language.
     * Views already inflated in onCreate keep the text they were given.
     */
    private void setLocale() {
        Locale localeData = new Locale(language);
        Locale.setDefault(localeData);
        Configuration config = new Configuration();
        config.locale = localeData;
        getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The incoming configuration carries the system locale, so the chosen language is applied
        // again after every configuration change this activity handles itself.
        setLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order in onCreate matters. All views are looked up before btAndUsbImgChange and
        // lockSetting write to them, and MainActivity.mMainActivity must already exist because
        // btAndUsbImgChange reads its mConnecting flag.
        super.onCreate(savedInstanceState);
        //setting activity xml
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        settingActivity = this;

        // BluetoothManager and BLE exist from API 18 on. Below that, mBLEController stays null, so
        // every later BLE call sits behind the same version check.
        if (Build.VERSION.SDK_INT >= 18) {
            mBLEController = ((MainApplication) getApplication()).getBLEController();
            mBLEController.setBluetoothListener(mBluetoothLEListener);
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        //핸들러객체생성
        mHandler = new Handler(mHandlerCallback);

        // A default bean that lockSetting replaces with the parsed stored JSON when one exists.
        mLockBean = new LockBean();
        gson = new Gson();
        mMakeToast = new MakeToast(this);


        //관련 변수들
        bluetoothSelect = (RelativeLayout) findViewById(R.id.c_img1);
        usbSelect = (RelativeLayout) findViewById(R.id.c_img2);
        bluetoothText = (TextView) findViewById(R.id.c_text1);
        usbText = (TextView) findViewById(R.id.c_text2);
        loadText = (TextView) findViewById(R.id.load_text);
        connectArea = (RelativeLayout) findViewById(R.id.bluetooth_area);
        newArea = (RelativeLayout) findViewById(R.id.new_area);
        saveArea = (RelativeLayout) findViewById(R.id.save_area);
        saveAsArea = (RelativeLayout) findViewById(R.id.save_as_area);
        loadArea = (RelativeLayout) findViewById(R.id.load_area);
        exampleArea = (RelativeLayout) findViewById(R.id.example_area);
        firmDownArea = (RelativeLayout) findViewById(R.id.firmdown_area);
        pairingArea = (RelativeLayout) findViewById(R.id.pairing_area);
        newPassArea = (RelativeLayout) findViewById(R.id.pass_area);
        passChageArea = (RelativeLayout) findViewById(R.id.passchange_area);
        lockArea = (RelativeLayout) findViewById(R.id.lock_area);
        passMenuText = (TextView) findViewById(R.id.pass_text);
        lockMenuText = (TextView) findViewById(R.id.lock_text);
        passMenuLine = (ImageView) findViewById(R.id.pass_line);
        loadLockImage = (ImageView) findViewById(R.id.arrow5);
        copyrightArea = (RelativeLayout) findViewById(R.id.x_area); //copyright
        localeArea = (RelativeLayout) findViewById(R.id.locale_area);
        HelpArea = (RelativeLayout) findViewById(R.id.i_area);
        HelpArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(getApplicationContext(), HelpViewer.class);
                startActivity(helpIntent);
            }
        });

        connectTv = (TextView) findViewById(R.id.connect_tv);

        versionTv = (TextView) findViewById(R.id.version);
        versionTv.setText(getAppVersion(this));

        //connect select방식이 무엇인지 저장하는 변수
        pref = getSharedPreferences(PREF_CONNECT_SELECT, 0);
        // Mode 0 is Context.MODE_PRIVATE. An empty default means no mode has been chosen yet.
        editor = pref.edit();
        connectSelect = pref.getString(PREF_CONNECT_SELECT, "");

        //RPJ비밀번호 PREFERENCE 변수
        lockPref = getSharedPreferences(PREF_JSON_LOCK, 0);
        // "null" as the default marks that no lock record has been stored, matching the text
        // passDialog(2) writes when it clears the lock.
        lockEditor = lockPref.edit();
        jsonResult = lockPref.getString(PREF_JSON_LOCK, "null");

        //초기화면에서 connectSelect일때 이미지 변경
        if (connectSelect.equals(strBluetooth) || connectSelect.equals(strUsb)) {
            // A stored value of Bluetooth or USB is redrawn as is. Anything else, including the
            // empty first-run value, falls back to Bluetooth, and btAndUsbImgChange then saves
            // that choice.
            btAndUsbImgChange(connectSelect);
        } else {
            btAndUsbImgChange(strBluetooth);
        }

        //언어설정
        language = getResources().getConfiguration().locale.getLanguage();
        // The language key lives in the PREF_LANGUAGE preference file, where LocaleActivity stores
        // it. Without a saved value, the current system language is kept.
        language = getSharedPreferences(PREF_LANGUAGE, 0).getString(PREF_LANGUAGE, language);
        // Applies the language read just above before any dialog text is produced from resources.
        setLocale();

        bluetoothSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDialog(v);
            }
        });

        usbSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDialog(v);
            }
        });


        // Acts as a connect or disconnect toggle for the current mode. In USB mode it calls
        // MainActivity's sPortConnect, then sets the label from whether UsbConstants.sPort is open
        // afterwards. In Bluetooth mode it disconnects an existing link; with no link it opens the
        // scan dialog.
        connectArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                connectSelect = pref.getString(PREF_CONNECT_SELECT, "");
                if (connectSelect.equals(strUsb)) {
                    MainActivity.mMainActivity.sPortConnect();
                    
                    if(UsbConstants.sPort != null){
                        connectTv.setText(getResources().getString(R.string.btn_disconnect_usb));
                    }else{
                        connectTv.setText(getResources().getString(R.string.btn_usb));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 18) {
                        // The && short-circuit means mSelectedDevice is only dereferenced while
                        // mConnecting is true. A connected device whose type is neither CLASSIC
                        // nor LE, or no connection at all, goes to the scan dialog.
                        if (MainActivity.mMainActivity.mConnecting && MainActivity.mMainActivity.mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            MainActivity.mMainActivity.mBluetoothService.disconnect();
                            if (mToast != null) {
                                mToast.setText(getResources().getString(R.string.msg_bt_disconnected));
                            } else {
                                mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_bt_disconnected), Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                        } else if (MainActivity.mMainActivity.mConnecting && MainActivity.mMainActivity.mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            // The BLE disconnect shows no toast here, unlike the classic path.
                            mBLEController.disconnect();
                        } else {
                            bluetoothDialog();
                            // Returning keeps the label unchanged while the user picks a device.
                            // The connection callbacks update it later.
                            return;
                        }
                    } else {
                        // Below API 18 only the classic service is used, so the connection flag
                        // alone decides between disconnecting and scanning.
                        if (MainActivity.mMainActivity.mConnecting) {
                            MainActivity.mMainActivity.mBluetoothService.disconnect();
                            if (mToast != null) {
                                mToast.setText(getResources().getString(R.string.msg_bt_disconnected));
                            } else {
                                mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_bt_disconnected), Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                        } else {
                            bluetoothDialog();
                            return;
                        }
                    }
                    // Reached only after a disconnect in either branch, so the label goes back to
                    // the idle Bluetooth text.
                    connectTv.setText(getResources().getString(R.string.btn_bluetooth));
                }
            }
        });

        //new button
        newArea.setOnClickListener(new OnClickListener() {
            // Does not start a project directly. The dialog offers Open, Save or Cancel.
            @Override
            public void onClick(View v) {
                showNewDialog();
            }
        });

        //save button
        saveArea.setOnClickListener(new OnClickListener() {
            // When a file name is already known, the user is asked to confirm overwriting it.
            // Otherwise a new name is asked for first.
            @Override
            public void onClick(View v) {
                if (Constants.getSaveFileName() != null) {
                    showSaveToDialog();
                } else {
                    showSaveAsToDialog();
                }
            }
        });

        // save as listener
        saveAsArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveAsToDialog();
            }
        });

        //load display 키기
        loadArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loadIntent = new Intent(SettingActivity.this, LoadActivity.class);
                loadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(loadIntent);
            }
        });

        //example display 키기
        exampleArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent exampleIntent = new Intent(SettingActivity.this, ExampleActivity.class);
                exampleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(exampleIntent);
            }
        });

        //비밀번호 생성
        newPassArea.setOnClickListener(new OnClickListener() {
            // The row text set by lockSetting picks the action. lock_pass_used is shown when no
            // password exists and opens the create form (1). lock_pass_unused is shown when one
            // exists and opens the check-and-remove form (2).
            @Override
            public void onClick(View v) {
                if (passMenuText.getText().toString().equals(getResources().getString(R.string.lock_pass_used))) {
                    passDialog(1);
                } else if (passMenuText.getText().toString().equals(getResources().getString(R.string.lock_pass_unused))) {
                    passDialog(2);
                }
            }
        });

        //비밀번호 변경
        passChageArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passDialog(3);
            }
        });

        //lock 리스트 변경
        lockArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing the lock list requires a password. Without one, only the hint toast
                // appears. With one, passDialog(4) checks it before lockDialog opens.
                if (passMenuText.getText().toString().equals(getResources().getString(R.string.lock_pass_used))) {
                    if (mToast == null) {
                        mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_pass_ask), Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(getResources().getString(R.string.lock_pass_ask));
                    }
                    mToast.show();

                } else if (passMenuText.getText().toString().equals(getResources().getString(R.string.lock_pass_unused))) {
                    passDialog(4);
                }
            }
        });

        //펌웨어 업데이트
        firmDownArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read again from preferences at click time, because disconnectDialog
                // may have changed it since onCreate.
                connectSelect = pref.getString(PREF_CONNECT_SELECT, "");
                if (connectSelect.equals(strUsb)) {
                    
                    // The firmware screen opens only in USB mode with an open port. Every other
                    // case only shows a toast.
                    if(UsbConstants.sPort != null){
                        //usb 연결되어 있을 때 펌웨어 다운로드 화면 실행
                        Intent usbdownIntent = new Intent(SettingActivity.this, FirmDownLoadActivity.class);
                        usbdownIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(usbdownIntent);
                    }else{
                    	if (mToast != null) {
                            mToast.setText(getResources().getString(R.string.msg_usb_port_connect_dont));
                        } else {
                            mToast = Toast.makeText(MainActivity.mMainActivity, getResources().getString(R.string.msg_usb_port_connect_dont), Toast.LENGTH_SHORT);
                        }
                        mToast.show();
                    }
                } else {
                    //블루투스 연결일때 펫지 업데이트라는 토스트를 띄움
                    if (mToast != null) {
                        mToast.setText(getResources().getString(R.string.msg_firmdown_trybluetooth));
                    } else {
                        mToast = Toast.makeText(MainActivity.mMainActivity, getResources().getString(R.string.msg_firmdown_trybluetooth), Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                }
            }
        });

        //모듈 페어링
        pairingArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only USB mode with an open port starts the module query, and it returns before
                // the shared toast. Every other path assigns mToast in one of its branches, so the
                // show call after them finds it non-null.
                connectSelect = pref.getString(PREF_CONNECT_SELECT, "");
                if (connectSelect.equals(strUsb)) {
                    if(UsbConstants.sPort != null){
                        mPairingHandler.sendEmptyMessage(MSG_MODUEL_GET_INFO);
                        return;
                    }else{
                    	if (mToast != null) {
                            mToast.setText(getResources().getString(R.string.msg_firmdown_trybluetooth));
                        } else {
                            mToast = Toast.makeText(MainActivity.mMainActivity, getResources().getString(R.string.msg_firmdown_trybluetooth), Toast.LENGTH_SHORT);
                        }
                    }
                } else {
                    if (mToast != null) {
                        mToast.setText(getResources().getString(R.string.msg_firmdown_trybluetooth));
                    } else {
                        mToast = Toast.makeText(MainActivity.mMainActivity, getResources().getString(R.string.msg_firmdown_trybluetooth), Toast.LENGTH_SHORT);
                    }
                }
                mToast.show();
            }
        });


        //언어 설정
        localeArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // LocaleActivity stores the chosen language. This screen reads it again only in
                // onCreate.
                Intent localIntent = new Intent(SettingActivity.this, LocaleActivity.class);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(localIntent);
            }
        });

        //copyright 뜨기
        copyrightArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyRight();
            }
        });

        // rpj 비밀번호 셋팅함수
        lockSetting();

        // The progress dialog is built once and reused. MSG_MODUEL_GET_INFO shows it, and the
        // pairing and error messages dismiss it. Touches outside it do not close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.ble_pairing_check_module);
        progressDialog.setCanceledOnTouchOutside(false);

        //bluetooth리스너
        BluetoothReceiver.getInstance().addListener(mBluetoothListener);
        // Built with MainActivity's context rather than this one. The same adapter instance backs
        // every scan dialog this activity opens.
        mBluetoothListAdapter = new BluetoothDeviceListAdapter(MainActivity.mMainActivity);
    }

    //bluetooth 관련 함수
    private final BluetoothListener mBluetoothListener = new BluetoothListener() {

        @Override
        public void disconnected() {
            // A classic disconnect only restores the idle label. mConnecting is left as it is
            // here.
            connectTv.setText(getResources().getString(R.string.btn_bluetooth));
        }

        @Override
        public void connected() {

        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void found(BluetoothDevice device) {
            // Notifying after each add lets an open scan dialog show devices as they are found.
            mBluetoothListAdapter.addDevice(device);
            mBluetoothListAdapter.notifyDataSetChanged();
        }

        @Override
        public void discoveryFinished() {
            // The field is nulled when the scan dialog is dismissed, so a discovery that ends
            // after the dialog closed changes nothing.
            if (mDeviceListDialogProgressBar != null) {
                mDeviceListDialogProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void stateChanged() {

        }
    };

    /**
     * BLE events from the controller. Only service state changes are acted on; the data and
     * discovery callbacks are empty.
     */
    private BluetoothLEListener mBluetoothLEListener = new BluetoothLEListener() {

        @Override
        public void onDiscoveringServices(List<BluetoothGattService> services) {

        }

        @Override
        public void onActionDiscoveryStateChanged(String discoveryState) {

        }

        @Override
        public void onActionStateChanged(int preState, int state) {

        }

        @Override
        public void onActionScanModeChanged(int preScanMode, int scanMode) {

        }

        @Override
        public void onBluetoothServiceStateChanged(int state) {
            // Codes 3 and 6 are both handled as connected, 2 only shows the connecting message,
            // and 4 is handled as disconnected and clears mConnecting. The label changes go
            // through connectTv.post so they run on the UI thread whichever thread delivers the
            // callback.
            switch (state) {
                case 3:
                    mMakeToast.viewMessage(getResources().getString(R.string.connected));
                    // Setting MainActivity's flag is what the toggle in connectArea and
                    // disconnectDialog read next to choose between disconnecting and scanning.
                    MainActivity.mMainActivity.mConnecting = true;
                    connectTv.post(new Runnable() {
                        @Override
                        public void run() {
                            showConnectedLabel();
                        }
                    });
                    break;

                case 2:
                    mMakeToast.viewMessage(getResources().getString(R.string.dialog_connecting));
                    break;

                case 4:
                    mMakeToast.viewMessage(getResources().getString(R.string.disconnected));
                    MainActivity.mMainActivity.mConnecting = false;
                    connectTv.post(new Runnable() {
                        @Override
                        public void run() {
                            showDisconnectedLabel();
                        }
                    });
                    break;

                case 6:
                    mMakeToast.viewMessage(getResources().getString(R.string.connected));
                    MainActivity.mMainActivity.mConnecting = true;
                    connectTv.post(new Runnable() {
                        @Override
                        public void run() {
                            showConnectedLabel();
                        }
                    });

                    break;
            }
        }

        @Override
        public void onDataChanged(BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onWriteData(BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onReadData(BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onActionDeviceFound(BluetoothDevice device, short rssi) {

        }

        @Override
        public void onDiscoveringCharacteristics(List<BluetoothGattCharacteristic> charateristics) {

        }

        // Called only from the posted runnables above, so it runs on the UI thread.
        private void showDisconnectedLabel() {
            connectTv.setText(getResources().getString(R.string.btn_bluetooth));
        }


        private void showConnectedLabel() {
            connectTv.setText(getResources().getString(R.string.btn_disconnect_bluetooth));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener before clearing the static reference stops the shared
        // BluetoothReceiver from keeping this destroyed activity reachable.
        BluetoothReceiver.getInstance().removeListener(mBluetoothListener);
        settingActivity = null;
    }

    /**
     * Returns the versionName from the package manager. If the lookup throws
     * NameNotFoundException, the trace is printed and the empty string is returned, so the label
     * shows nothing.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    public void copyRight() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_copyright);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ((TextView) dialog.findViewById(R.id.alert_title)).setText("CopyRight");

        dismissArea = (RelativeLayout) dialog.findViewById(R.id.dismissArea);
        dismissArea.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Show the dialog
        dialog.show();
    }

    //피드백함수 -> Disconnection force check
    public void disconnectCheck() {
        // Redraws the mode tiles and label from the stored mode, with the same Bluetooth fallback
        // as onCreate. It is public and not called within this class.
        connectSelect = pref.getString(PREF_CONNECT_SELECT, "");
        if (connectSelect.equals(strBluetooth) || connectSelect.equals(strUsb)) {
            btAndUsbImgChange(connectSelect);
        } else {
            btAndUsbImgChange(strBluetooth);
        }
    }

    /**
     * Only works after lockDialog has run once, because mStepAdapter is created there and is null
     * before that.
     */
    public void listInit() {
        mStepAdapter.notifyDataSetChanged();
    }


    //피드백함수
    public void sPortDisconnect() {

        // Resets the label only in USB mode, so a Bluetooth label is left alone when the USB side
        // reports a disconnect.
        connectSelect = pref.getString(PREF_CONNECT_SELECT, "");
        if (connectSelect.equals(strUsb)) {
            connectTv.setText(getResources().getString(R.string.btn_usb));
        }
    }


    //BTorUSB img change
    public void btAndUsbImgChange(String checkImg) {
        // Highlights the chosen tile and greys the other, then saves the choice with commit, which
        // writes synchronously. The label then reflects the live state of that transport. A value
        // other than Bluetooth or USB changes nothing.
        if (checkImg.equals(strBluetooth)) {
            usbSelect.setBackgroundColor(Color.parseColor(whiteColor));
            bluetoothSelect.setBackgroundColor(Color.parseColor(blueColor));
            usbText.setTextColor(Color.parseColor(grayColor));
            bluetoothText.setTextColor(Color.parseColor(whiteColor));
            editor.putString(PREF_CONNECT_SELECT, strBluetooth);
            editor.commit();

            // MainActivity.mMainActivity must be non-null here, which is why onCreate depends on
            // MainActivity being alive.
            if (MainActivity.mMainActivity.mConnecting) {
                connectTv.setText(getResources().getString(R.string.btn_disconnect_bluetooth));
            } else {
                connectTv.setText(getResources().getString(R.string.btn_bluetooth));
            }
        } else if (checkImg.equals(strUsb)) {
            usbSelect.setBackgroundColor(Color.parseColor(blueColor));
            bluetoothSelect.setBackgroundColor(Color.parseColor(whiteColor));
            usbText.setTextColor(Color.parseColor(whiteColor));
            bluetoothText.setTextColor(Color.parseColor(grayColor));
            editor.putString(PREF_CONNECT_SELECT, strUsb);
            editor.commit();

            if(UsbConstants.sPort != null){
                connectTv.setText(getResources().getString(R.string.btn_disconnect_usb));
            }else{
                connectTv.setText(getResources().getString(R.string.btn_usb));
            }
        }
    }


    //Connection Dialog
    private void disconnectDialog(View v) {

        // The mode is switched first, then the user is asked to close the other transport if it is
        // still up. Tapping Bluetooth returns at once unless a USB port is open; tapping USB
        // returns unless Bluetooth is connected. For example, with USB open, tapping Bluetooth
        // highlights Bluetooth and asks to disconnect USB.
        final int id = v.getId();
        if (id == R.id.c_img1) {
            btAndUsbImgChange(strBluetooth);
            if(UsbConstants.sPort == null) return;
        } else if (id == R.id.c_img2) {
            btAndUsbImgChange(strUsb);
            if(!MainActivity.mMainActivity.mConnecting) return;
        }


        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back does not close this dialog, so the mode is only settled by OK or Cancel.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_textview_btn2);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ((TextView) dialog.findViewById(R.id.alert_title)).setText("Disconnect");

        TextView contentMessage = (TextView) dialog.findViewById(R.id.alert_content);

        // If both transports are up, the USB message takes precedence. If neither is, the layout's
        // own text stays.
        if(UsbConstants.sPort != null){
            contentMessage.setText(getResources().getString(R.string.dialog_disconnect_usb));
        }else if(MainActivity.mMainActivity.mConnecting){
            contentMessage.setText(getResources().getString(R.string.dialog_disconnect_bluetooth));
        }

        Button btnOK = (Button) dialog.findViewById(R.id.btn_apply);
        btnOK.setText(getResources().getString(R.string.dialog_btn_disconnected));
        btnOK.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open USB port is handled first and closed through MainActivity's
                // sPortConnect. After each disconnect, the label shows the idle text of the tile
                // the user just picked.
                if(UsbConstants.sPort != null){
                    //usb 연결 끊기
                    MainActivity.mMainActivity.sPortConnect();
                    connectTv.setText(getResources().getString(R.string.btn_bluetooth));
                }else{
                    if (Build.VERSION.SDK_INT >= 18) {
                        if (MainActivity.mMainActivity.mConnecting && MainActivity.mMainActivity.mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            MainActivity.mMainActivity.mBluetoothService.disconnect();
                            if (mToast != null) {
                                mToast.setText(getResources().getString(R.string.msg_bt_disconnected));
                            } else {
                                mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_bt_disconnected), Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                            connectTv.setText(getResources().getString(R.string.btn_usb));
                        } else if (MainActivity.mMainActivity.mConnecting && MainActivity.mMainActivity.mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            mBLEController.disconnect();
                            if (mToast != null) {
                                mToast.setText(getResources().getString(R.string.msg_bt_disconnected));
                            } else {
                                mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_bt_disconnected), Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                            connectTv.setText(getResources().getString(R.string.btn_usb));
                        } else {
                            // Nothing to disconnect. The dialog closes and the new mode selection
                            // stays.
                            dialog.dismiss();
                            return;
                        }
                    } else {
                        if (MainActivity.mMainActivity.mConnecting) {
                            MainActivity.mMainActivity.mBluetoothService.disconnect();
                            if (mToast != null) {
                                mToast.setText(getResources().getString(R.string.msg_bt_disconnected));
                            } else {
                                mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_bt_disconnected), Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                            connectTv.setText(getResources().getString(R.string.btn_usb));
                        } else {
                            dialog.dismiss();
                            return;
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel switches back to the tile that was selected before the tap, so the stored
                // mode matches the transport still in use.
                if (id == R.id.c_img1) {
                    btAndUsbImgChange(strUsb);
                } else if (id == R.id.c_img2) {
                    btAndUsbImgChange(strBluetooth);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    //자작 함수: Password Dialog
    private ImageView passMenuLine;

    /**
     * index chooses the form: 1 creates a password, 2 checks it and removes the lock, 3 changes
     * it, and 4 checks it and opens the lock list. Each form hides the fields it does not use. Any
     * other value shows the dialog with no OK action bound.
     */
    public void passDialog(int index) {
        final int indexFlag = index;
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_password);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView titleMessage = (TextView) dialog.findViewById(R.id.alert_title);

        final RelativeLayout oldPassContainer = (RelativeLayout) dialog.findViewById(R.id.old_pass_area);
        final RelativeLayout newPassContainer = (RelativeLayout) dialog.findViewById(R.id.new_pass_area);
        final RelativeLayout confirmPassConrainer = (RelativeLayout) dialog.findViewById(R.id.confirm_pass_area);

        final TextView oldPassText = (TextView) dialog.findViewById(R.id.old_pass_content);
        final TextView newPassText = (TextView) dialog.findViewById(R.id.new_pass_content);
        final TextView confirmPassText = (TextView) dialog.findViewById(R.id.confirm_pass_content);

        Button btnOK = (Button) dialog.findViewById(R.id.btn_apply);

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (indexFlag == 1) {
            oldPassContainer.setVisibility(View.GONE);

            titleMessage.setText("Make Password");
            newPassText.setHint("New Password");
            confirmPassText.setHint("Confirm Password");

            // Input is capped at 12 characters, and the OK check requires more than 3. So a valid
            // password has 4 to 12 characters: "abc" gets lock_pass_letter, while "abcd" typed
            // twice is saved.
            newPassText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            confirmPassText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            btnOK.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newPassText.getText().length() > 3 && confirmPassText.getText().length() > 3) {
                        if (newPassText.getText().toString().equals(confirmPassText.getText().toString())) {
                            //set password
                            mLockBean.setPasssword(newPassText.getText().toString());
                            // The whole bean, including the current lock flags, is written with
                            // the new password. lockSetting then parses it back and redraws the
                            // menu.
                            jsonResult = gson.toJson(mLockBean, LockBean.class);

                            lockEditor.putString(PREF_JSON_LOCK, jsonResult);
                            lockEditor.commit();

                            lockSetting();
                            dialog.dismiss();
                            // Returning skips the shared toast at the end of the handler, which
                            // only the two error branches fill in.
                            return;
                        } else {
                            if (mToast != null) {
                                mToast.setText(getResources().getString(R.string.lock_pass_discord));
                            } else {
                                mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_pass_discord), Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        if (mToast != null) {
                            mToast.setText(getResources().getString(R.string.lock_pass_letter));
                        } else {
                            mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_pass_letter), Toast.LENGTH_SHORT);
                        }
                    }
                    mToast.show();
                }
            });
        } else if (indexFlag == 2) {
            newPassContainer.setVisibility(View.GONE);
            confirmPassConrainer.setVisibility(View.GONE);

            titleMessage.setText("Check Password");
            oldPassText.setHint("Password");
            oldPassText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

            btnOK.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the typed text against the stored password with no length check. On a
                    // match, the password and every lock flag are cleared and the "null" sentinel
                    // is stored, so the next onCreate starts from a default bean.
                    password = mLockBean.getPasssword();
                    if (oldPassText.getText().toString().equals(password)) {
                        //해결, 초기화 하기

                        mLockBean.setPasssword("");
                        // The loop bounds come from Constants and are the same ones lockDialog's
                        // OK handler uses, so both paths leave lists of the same sizes.
                        mLockBean.initArray();

                        for (int i = 0; i < Constants.LOCKLISTSIZE; i++) {
                            mLockBean.setListCheck(i, false);
                        }
                        for (int i = 0; i < Constants.OLDSTEPSIZE; i++) {
                            mLockBean.setOldStepCheck(i, false);
                        }
                        for (int i = 0; i < Constants.NEWSTEPSIZE; i++) {
                            mLockBean.setNewStepCheck(i, false);
                        }

                        jsonResult = "null";
                        lockEditor.putString(PREF_JSON_LOCK, "null");
                        lockEditor.commit();

                        // With jsonResult now "null", lockSetting keeps this reset bean instead of
                        // parsing, and redraws the menu as having no password.
                        lockSetting();
                        dialog.dismiss();

                    } else {
                        if (mToast == null) {
                            mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_pass_wrong), Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(getResources().getString(R.string.lock_pass_wrong));
                        }
                        mToast.show();
                        // Clearing the field lets the user retype straight away after a wrong
                        // password.
                        oldPassText.setText(null);
                    }
                }
            });
        } else if (indexFlag == 3) {
            titleMessage.setText("Change Password");
            oldPassText.setHint("Old Password");
            newPassText.setHint("New Password");
            confirmPassText.setHint("Confirm Password");

            oldPassText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            newPassText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            confirmPassText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

            btnOK.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three fields must hold at least 4 characters before anything is
                    // compared. Then the old password must match and the two new entries must
                    // agree. A wrong old password shows its own toast and returns; the other
                    // errors fall through to the shared show below.
                    password = mLockBean.getPasssword();
                    if (oldPassText.getText().length() > 3 && newPassText.getText().length() > 3 && confirmPassText.getText().length() > 3) {
                        if (oldPassText.getText().toString().equals(password)) {
                            if (newPassText.getText().toString().equals(confirmPassText.getText().toString())) {
                                //set password
                                mLockBean.setPasssword(newPassText.getText().toString());
                                jsonResult = gson.toJson(mLockBean, LockBean.class);

                                lockEditor.putString(PREF_JSON_LOCK, jsonResult);
                                lockEditor.commit();

                                lockSetting();
                                dialog.dismiss();
                                return;
                            } else {
                                if (mToast != null) {
                                    mToast.setText(getResources().getString(R.string.lock_pass_discord));
                                } else {
                                    mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_pass_discord), Toast.LENGTH_SHORT);
                                }
                            }
                        } else {
                            if (mToast == null) {
                                mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_pass_wrong), Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(getResources().getString(R.string.lock_pass_wrong));
                            }
                            mToast.show();
                            oldPassText.setText(null);
                            return;
                        }
                    } else {
                        if (mToast != null) {
                            mToast.setText(getResources().getString(R.string.lock_pass_letter));
                        } else {
                            mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_pass_letter), Toast.LENGTH_SHORT);
                        }
                    }
                    mToast.show();
                }
            });
        } else if (indexFlag == 4) {
            newPassContainer.setVisibility(View.GONE);
            confirmPassConrainer.setVisibility(View.GONE);

            titleMessage.setText("Check Password");
            oldPassText.setHint("Password");
            oldPassText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

            btnOK.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same check as form 2, but a match opens the lock list editor instead of
                    // clearing the lock.
                    password = mLockBean.getPasssword();
                    if (oldPassText.getText().toString().equals(password)) {

                        lockDialog();
                        dialog.dismiss();

                    } else {
                        if (mToast == null) {
                            mToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_pass_wrong), Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(getResources().getString(R.string.lock_pass_wrong));
                        }
                        mToast.show();
                        oldPassText.setText(null);
                    }
                }
            });
        }

        dialog.show();
    }

    /**
     * Sends one buffer of incoming bytes to exactly one receiver, in priority order: a running USB
     * module query, then an open BLE pairing screen, then an open classic pairing screen. A null
     * buffer, or no receiver, drops the data. It is public and not called within this class.
     */
    public void newResponseData(byte[] buf) {
        if (buf != null) {
            if (btVersion != null) {
                btVersion.newResponseData(buf);
            } else {
                if (BLEPairingActivity.blePairingActivity != null){
                    BLEPairingActivity.blePairingActivity.newResponseData(buf);
                } else {
                    if (BTPairingActivity.btPairingActivity != null) {
                        BTPairingActivity.btPairingActivity.newResponseData(buf);
                    }
                }
            }
        }
    }

    //자작함수: lock 리스트 생성
    private void lockDialog() {
        // Opens the lock list editor. A new StepAdapter is built for each dialog and its check
        // boxes are seeded from mLockBean. Changes stay in the adapter until OK writes them back
        // and saves them.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_lock_example);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ((TextView) dialog.findViewById(R.id.alert_title)).setText("Lock List");
        mLockListView = (ExpandableListView) dialog.findViewById(R.id.lock_new_step_list);

        // mStepAdapter is replaced on each opening. listInit refreshes whichever adapter was
        // created last.
        mStepAdapter = new StepAdapter(dialog.getContext());
        mLockListView.setAdapter(mStepAdapter);

        // In setCheckInit the third argument pairs with the lists as used here: 1 with
        // getListCheck, 2 with the old step flags, 3 with the new step flags. With no stored
        // record, the list flags are not seeded, only the two step lists.
        if (jsonResult.equals("null")) {
            for (int i = 0; i < mLockBean.getOldStepCheck().size(); i++) {
                mStepAdapter.setCheckInit(i, mLockBean.getOldStepCheck().get(i), 2);
            }
            for (int i = 0; i < mLockBean.getNewStepCheck().size(); i++) {
                mStepAdapter.setCheckInit(i, mLockBean.getNewStepCheck().get(i), 3);
            }
        } else {
            for (int i = 0; i < mLockBean.getListCheck().size(); i++) {
                mStepAdapter.setCheckInit(i, mLockBean.getListCheck().get(i), 1);
            }
            for (int i = 0; i < mLockBean.getOldStepCheck().size(); i++) {
                mStepAdapter.setCheckInit(i, mLockBean.getOldStepCheck().get(i), 2);
            }
            for (int i = 0; i < mLockBean.getNewStepCheck().size(); i++) {
                mStepAdapter.setCheckInit(i, mLockBean.getNewStepCheck().get(i), 3);
            }
        }

        mLockListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Starts at -1, so the first expansion tries to collapse group -1 before remembering
            // the real one.
            private int lastExpandedGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                // Keeps only one group open at a time: expanding another group collapses the
                // previously expanded one.
                if (groupPosition != lastExpandedGroup)
                    mLockListView.collapseGroup(lastExpandedGroup);
                lastExpandedGroup = groupPosition;
            }
        });

        Button btnOK = (Button) dialog.findViewById(R.id.btn_apply);
        btnOK.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flags are rebuilt from the adapter's temporary choices only when OK is pressed,
                // so Cancel leaves mLockBean and the stored value untouched. The loops share their
                // sizes with the reset loops in passDialog(2).
                mLockBean.initArray();

                for (int i = 0; i < Constants.LOCKLISTSIZE; i++) {
                    mLockBean.setListCheck(i, mStepAdapter.getTempListChecked(i));
                }

                for (int i = 0; i < Constants.OLDSTEPSIZE; i++) {
                    mLockBean.setOldStepCheck(i, mStepAdapter.getTempOldStepChecked(i));
                }

                for (int i = 0; i < Constants.NEWSTEPSIZE; i++) {
                    mLockBean.setNewStepCheck(i, mStepAdapter.getTempNewStepChecked(i));
                }

                // The rebuilt bean is serialized and stored straight away. jsonResult is updated
                // too, so a later lockDialog takes the stored-record branch.
                jsonResult = gson.toJson(mLockBean, LockBean.class);
                lockEditor.putString(PREF_JSON_LOCK, jsonResult);
                lockEditor.commit();

                // List flag 0 controls the Load row. When set, the row is dimmed, shows a lock
                // icon and stops taking clicks; this is the same rule lockSetting applies at
                // startup.
                if (mLockBean.getListCheck().get(0)) {
                    loadArea.setClickable(false);
                    loadText.setTextColor(Color.parseColor("#777777"));
                    loadLockImage.setImageResource(R.drawable.icon_lock);
                } else {
                    loadText.setTextColor(Color.parseColor("#292929"));
                    loadLockImage.setImageResource(R.drawable.ic_arrow64);
                    loadArea.setClickable(true);
                }

                dialog.dismiss();
            }
        });

        Button btnDefault = (Button) dialog.findViewById(R.id.btn_default);
        btnDefault.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only marks the adapter's temporary choices. Nothing is saved until OK is
                // pressed.
                mStepAdapter.setAllChecked();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    //자작 함수: lock 셋팅
    private void lockSetting() {

        // With a stored record, mLockBean is replaced by the parsed copy and every flag is logged.
        // Without one, the bean currently in memory is used as it is.
        if (!jsonResult.equals("null")) {
            mLockBean = gson.fromJson(jsonResult, LockBean.class);

            for (int i = 0; i < mLockBean.getListCheck().size(); i++) {
                Log.e("test", "리스트 " + i + "번: " + mLockBean.getListCheck().get(i));
            }

            for (int i = 0; i < mLockBean.getOldStepCheck().size(); i++) {
                Log.e("test", "구교재 " + i + "번: " + mLockBean.getOldStepCheck().get(i));
            }

            for (int i = 0; i < mLockBean.getNewStepCheck().size(); i++) {
                Log.e("test", "신교재 " + i + "번: " + mLockBean.getNewStepCheck().get(i));
            }
        }
        // Everything below requires getListCheck to have an element at index 0 and the password to
        // be non-null. That includes a freshly constructed LockBean when nothing has been stored.
        password = mLockBean.getPasssword();

        if (mLockBean.getListCheck().get(0)) {
            Log.e("test", "잠김");
            loadText.setTextColor(Color.parseColor("#777777"));
            loadLockImage.setImageResource(R.drawable.icon_lock);
            loadArea.setClickable(false);
        } else {
            Log.e("test", "열림");
            loadText.setTextColor(Color.parseColor("#292929"));
            loadLockImage.setImageResource(R.drawable.ic_arrow64);
            loadArea.setClickable(true);
        }

        // A non-empty password shows the remove text, the divider and the change row, and draws
        // the lock menu in the normal color. An empty password hides those rows and dims the lock
        // menu, whose click then only shows a hint.
        if (password.length() > 0) {
            passMenuText.setText(getResources().getString(R.string.lock_pass_unused));
            passMenuLine.setVisibility(View.VISIBLE);
            passChageArea.setVisibility(View.VISIBLE);

            lockMenuText.setTextColor(Color.parseColor("#292929"));
        } else {
            passMenuText.setText(getResources().getString(R.string.lock_pass_used));
            passMenuLine.setVisibility(View.GONE);
            passChageArea.setVisibility(View.GONE);

            lockMenuText.setTextColor(Color.parseColor("#777777"));
        }

    }

    //자작 함수: 처음 팝업 메뉴 함수
    public void showNewDialog() {
        // Offers three choices before a new project. Open returns RESULT_NEW_PROJECT with
        // EXTRAS_NEW_PROJECT set to true and finishes. Save marks the save as coming from this
        // dialog and runs the save flow. Cancel clears any pending load, example or new-project
        // flag.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_textview_btn3);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        ((TextView) dialog.findViewById(R.id.alert_title)).setText("New Project");
        ((TextView) dialog.findViewById(R.id.alert_content)).setText(R.string.msg_warning_new_project);

        Button btnOpen = (Button) dialog.findViewById(R.id.btn_apply);
        btnOpen.setText(getResources().getString(R.string._open));
        btnOpen.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(EXTRAS_NEW_PROJECT, true);
                // setResult is called before finish, so the activity that launched this screen
                // receives the code and extra.
                setResult(RESULT_NEW_PROJECT, returnIntent);

                dialog.dismiss();
                finish();
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFlagInit();
                dialog.dismiss();
            }
        });
        Button btnNew = (Button) dialog.findViewById(R.id.btn_default);
        btnNew.setText(getResources().getString(R.string._save));
        btnNew.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before saveDialogRun, so a cancel anywhere later in the save
                // flow reaches loadFlagInit with it still set and clears it.
                Constants.FLAG_SAVE_IN_NEW_PROJECT_DIALOG = true;
                saveDialogRun();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //자작 함수: 저장팝업
    public void showSaveAsToDialog() {
        // Asks for a file name of at most 10 characters and rejects an empty one with a toast. A
        // valid name is kept in saveAsFileName and the confirmation dialog is opened. Cancel drops
        // the pending name and clears pending flags.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_edittext_btn2);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ((TextView) dialog.findViewById(R.id.alert_title)).setText("Save as");

        final EditText editText = (EditText) dialog.findViewById(R.id.alert_content);
        // setRawInputType keeps the field's display type while turning off keyboard suggestions
        // for the name.
        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setHint("File name");
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        Button btnApply = (Button) dialog.findViewById(R.id.btn_apply);
        btnApply.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsFileName = editText.getText().toString();
                if (saveAsFileName.equals("")) {
                    if (mToast == null) {
                        mToast = Toast.makeText(MainActivity.mMainActivity, getResources().getString(R.string.edit_btn_name_empty), Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(getResources().getString(R.string.edit_btn_name_empty));
                    }
                    mToast.show();
                } else {
                    showSaveToDialog();
                    dialog.dismiss();
                }
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveAsFileName != null) {
                    saveAsFileName = null;
                }
                loadFlagInit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    //자작함수: 취소 팝업 메뉴창 함수
    public void showSaveToDialog() {
        // Asks for confirmation before saving. The message joins the localized save text with the
        // file name plus ".rpj", using the pending Save as name first and the current save name
        // second. Save opens FilePathDialog, the middle button goes back to Save as, and Cancel
        // drops the pending name and flags.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_textview_btn3);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView titleTv = (TextView) dialog.findViewById(R.id.alert_title);
        // This local reads the current configuration at the moment the dialog opens, not the field
        // set in onCreate.
        String language = getResources().getConfiguration().locale.getLanguage();
        titleTv.setText("Save");

        TextView contentTv = (TextView) dialog.findViewById(R.id.alert_content);

        String tempStr;
        if (saveAsFileName != null) {
            // Korean puts the file name before the message, other languages put it after. For
            // example, an English UI and the name "test" give the message followed by two spaces
            // and "test.rpj".
            if (language.equals("ko") == false) {
                if (language.equals("zh")) {
                    // Chinese splits the message, putting its first two characters before the name
                    // and characters two to four after it. This requires the localized message to
                    // be at least four characters long, or substring throws.
                    String pre = getResources().getString(R.string.dialog_save_message).substring(0, 2);
                    String post = getResources().getString(R.string.dialog_save_message).substring(2, 4);
                    tempStr = pre + "  " + saveAsFileName + ".rpj" + "  " + post;
                } else {
                    tempStr = getResources().getString(R.string.dialog_save_message) + "  " + saveAsFileName + ".rpj";
                }
            } else {
                tempStr = saveAsFileName + ".rpj" + "  " + getResources().getString(R.string.dialog_save_message);
            }
            contentTv.setText(tempStr);

        } else if (Constants.getSaveFileName() != null) {
            if (language.equals("ko") == false) {
                if (language.equals("zh")) {
                    String pre = getResources().getString(R.string.dialog_save_message).substring(0, 2);
                    String post = getResources().getString(R.string.dialog_save_message).substring(2, 4);
                    tempStr = pre + "  " + Constants.getSaveFileName() + ".rpj" + "  " + post;
                } else {
                    tempStr = getResources().getString(R.string.dialog_save_message) + "  " + Constants.getSaveFileName() + ".rpj";
                }
            } else {
                tempStr = Constants.getSaveFileName() + ".rpj" + "  " + getResources().getString(R.string.dialog_save_message);
            }
            contentTv.setText(tempStr);

        }

        Button btnSave = (Button) dialog.findViewById(R.id.btn_apply);
        btnSave.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            		// The dialog gets the static instance, which equals this activity while it is
            		// alive.
            		FilePathDialog dlg = new FilePathDialog(settingActivity);
            		dlg.show();
                dialog.dismiss();
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveAsFileName != null) {
                    saveAsFileName = null;
                }
                loadFlagInit();
                dialog.dismiss();
            }
        });
        Button btnNew = (Button) dialog.findViewById(R.id.btn_default);
        btnNew.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user save under a different name instead of overwriting.
                showSaveAsToDialog();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Chooses between overwrite confirmation and asking for a name, by the same rule as the Save
     * row.
     */
    public void saveDialogRun() {
        if (Constants.getSaveFileName() != null) {
            showSaveToDialog();
        } else {
            showSaveAsToDialog();
        }
    }

    /**
     * Does not write a file. An empty name is ignored. Otherwise the name is recorded in
     * Constants, so a later Save offers to overwrite it, and it is returned to the caller as
     * EXTRAS_SAVE_FILE_NAME with RESULT_SAVE_FILE_NAME before the activity finishes.
     */
    public void saveFunctionsToFile(String fileName) {
        if (fileName.length() < 1) {
            return;
        }
        Constants.setSaveFileName(fileName);

        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRAS_SAVE_FILE_NAME, fileName);
        setResult(RESULT_SAVE_FILE_NAME, returnIntent);

        finish();

    }

    // 자작함수: Bluetooth Scan Dialog 생성 및 동작
    private void bluetoothDialog() {
        // With no adapter nothing happens. If Bluetooth is switched off, the system enable request
        // is started with MainActivity's request code and no dialog opens on this click.
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, MainActivity.REQUEST_ENABLE_BT);
        } else {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            final Window window = dialog.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            // Inflate device_list.xml to make it Dialog
            LayoutInflater inflaterBleDevice = LayoutInflater.from(this);
            // device_list is inflated and set as the dialog's content, and the ListView, spinner
            // and buttons are looked up from that view.
            View view = inflaterBleDevice.inflate(R.layout.device_list, null);
            dialog.setContentView(view);
            //build device listview
            ListView bluetoothDevicesListView = (ListView) view.findViewById(R.id.bluetooth_devices);
            bluetoothDevicesListView.setAdapter(mBluetoothListAdapter);
            ((TextView) dialog.findViewById(R.id.alert_title)).setText("Bluetooth Connection");
            final Button btnRescan = (Button) dialog.findViewById(R.id.btn_rescan);
            btnRescan.setText(getResources().getString(R.string.btn_bluetooth_rescan));

            Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
            btnCancel.setText(getResources().getString(R.string._cancel));

            mDeviceListDialogProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            mDeviceListDialogProgressBar.setVisibility(View.VISIBLE);

            // Both scans run together on API 18 and above: the BLE controller scan, plus bonded
            // devices and classic discovery through scanDevice. MainActivity's handler is told
            // that scanning started.
            if (Build.VERSION.SDK_INT >= 18) {
                mBLEController.startScan();
            }
            scanDevice(true);
            MainActivity.mMainActivity.mBluetoothHandler.sendEmptyMessage(Constants.MSG_BLUETOOTH_SCANNING);

            // The adapter is not cleared when the dialog opens, so devices from an earlier scan
            // are still listed until Rescan or Cancel clears them.
            bluetoothDevicesListView.setAdapter(mBluetoothListAdapter);
            bluetoothDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BluetoothDevice device = mBluetoothListAdapter.getDevice(position);
                    // A position with no device is ignored and leaves the dialog open.
                    if (device == null) return;
                    MainActivity.mMainActivity.mSelectedDevice = device;
                    // Both scans are stopped before connecting. Connect goes to the classic
                    // service for CLASSIC devices and to the BLE controller for LE or DUAL. Below
                    // API 18 every device goes to the classic service.
                    scanDevice(false);

                    if (Build.VERSION.SDK_INT >= 18) {
                        mBLEController.cancelScan();
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            MainActivity.mMainActivity.mBluetoothService.connect(device);
                        } else if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                            mBLEController.connect(device);
                        }
                    } else {
                        MainActivity.mMainActivity.mBluetoothService.connect(device);
                    }

                    dialog.dismiss();
                }
            });

            btnRescan.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        mBLEController.startScan();
                    }
                    // The list is cleared only after the BLE scan restarts. scanDevice then adds
                    // the bonded devices back before discovery starts again.
                    mBluetoothListAdapter.clear();
                    mBluetoothListAdapter.notifyDataSetChanged();
                    scanDevice(true);
                    if (mDeviceListDialogProgressBar != null) {
                        mDeviceListDialogProgressBar.setVisibility(View.VISIBLE);
                    }
                    MainActivity.mMainActivity.mBluetoothHandler.sendEmptyMessage(Constants.MSG_BLUETOOTH_SCANNING);
                }
            });

            btnCancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        mBLEController.cancelScan();
                    }
                    mBluetoothListAdapter.clear();
                    mBluetoothListAdapter.notifyDataSetChanged();
                    scanDevice(false);
                    dialog.dismiss();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dropping the spinner reference here covers every way the dialog closes, so a
                    // later discoveryFinished does not touch a detached view.
                    mDeviceListDialogProgressBar = null;
                }
            });

            dialog.show();

        }

    }

    /**
     * With enable, bonded devices are added to the list first so they show up without waiting for
     * discovery, and then classic discovery starts. Without it, discovery is cancelled. The BLE
     * scan is started and stopped by the callers.
     */
    public void scanDevice(final boolean enable) {
        if (enable) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices != null) {
                for (final BluetoothDevice device : pairedDevices) {
                    mBluetoothListAdapter.addDevice(device);
                }
            }
            mBluetoothAdapter.startDiscovery();
        } else {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Chooses which name to save under: the pending Save as name first, otherwise the current save
     * name. With neither, nothing happens. saveFunctionsToFile finishes the activity, and the
     * pending name is cleared afterwards. It is public and not called within this class.
     */
    public void setSaveFileName() {
        // save as
        if (saveAsFileName != null) {
            saveFunctionsToFile(saveAsFileName);
            saveAsFileName = null;
        } else if (Constants.getSaveFileName() != null) { // overwrite the existing save file
            saveFunctionsToFile(Constants.getSaveFileName());
        }
    }

    /**
     * The cancel counterpart of setSaveFileName. It drops the pending name and any pending flag
     * without returning a result.
     */
    public void setSaveFileNameNull() {
        if (saveAsFileName != null) {
            saveAsFileName = null;
        }
        loadFlagInit();
    }

    /**
     * Clears at most one pending flag per call, checked in order: load, then example, then new
     * project. If the load flag is set, the other two are left untouched by this call.
     */
    private void loadFlagInit() {
        if (Constants.FLAG_SAVE_IN_LOAD_DIALOG) {
            Constants.FLAG_SAVE_IN_LOAD_DIALOG = false;
            Constants.setLoadFileName(null);
        } else if (Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG) {
            Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG = false;
            Constants.setLoadExampleFile(null);
        } else if (Constants.FLAG_SAVE_IN_NEW_PROJECT_DIALOG) {
            Constants.FLAG_SAVE_IN_NEW_PROJECT_DIALOG = false;
        }
    }



    /**
     * Opens the classic pairing screen. When a module query produced data, it passes the version,
     * name, baud rate and password as extras; otherwise the screen starts without them. btVersion
     * is cleared afterwards so later bytes stop going to the finished query.
     */
    public void startBTPairing(){
        Intent intent = new Intent(SettingActivity.this, BTPairingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (btVersion != null) {
            intent.putExtra("VER", btVersion.getVer());
            intent.putExtra("NAME", btVersion.getName());
            intent.putExtra("BAUDRATE", btVersion.getBaudRate());
            intent.putExtra("PASSWORD", btVersion.getPassword());
        }
        startActivity(intent);

        btVersion = null;
    }

    public void startBLEPairing(){
        if (BLEPairingActivity.blePairingActivity != null) {
            // An open BLE pairing screen is finished first so the new one starts with the extras
            // below instead of reusing the old instance. Unlike the classic screen, no PASSWORD
            // extra is passed.
            BLEPairingActivity.blePairingActivity.finish();
        }

        Intent intent = new Intent(SettingActivity.this, BLEPairingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (btVersion != null) {
            intent.putExtra("VER", btVersion.getVer());
            intent.putExtra("NAME", btVersion.getName());
            intent.putExtra("BAUDRATE", btVersion.getBaudRate());
        }
        startActivity(intent);

        btVersion = null;
    }


    /**
     * Asks whether to query the module again. OK posts MSG_MODUEL_GET_INFO, which builds a new
     * BTVersion and shows the progress dialog; Cancel only closes.
     */
    private void moduleReCheckDlg(){
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_textview_btn2);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ((TextView) dialog.findViewById(R.id.alert_title)).setText("Module Change");

        TextView contentMessage = (TextView) dialog.findViewById(R.id.alert_content);
        contentMessage.setText(R.string.ble_pairing_check_module_information);

        Button btnOK = (Button) dialog.findViewById(R.id.btn_apply);
        btnOK.setText(R.string.ble_pairing_progress);
        btnOK.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPairingHandler.sendEmptyMessage(MSG_MODUEL_GET_INFO);
                dialog.dismiss();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
