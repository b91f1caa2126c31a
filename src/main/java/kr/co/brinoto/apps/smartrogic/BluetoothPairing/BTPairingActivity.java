/*
 * Drives a serial Bluetooth module with AT-style commands, so the user can change its name,
 * password and rate, reset it, or run a three-step pairing that moves module addresses between
 * steps. Button and dialog handlers start one worker thread per job. Each worker builds a
 * BTInstruction, moves the serial port through MainActivity, writes commands and reads the shared
 * btFlag after each one. Incoming bytes reach newResponseData, which cuts them into lines, pairs
 * the lines and lets newResponseDataCheck mark btFlag and call ThreadResume. Workers report to
 * pairingHandler on the UI thread, which shows progress, commits the new values and opens the
 * dialog that starts the next pairing step.
 */
package kr.co.brinoto.apps.smartrogic.BluetoothPairing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.SettingActivity;

/**
 * Workers share btInstruction, btFlag, the read buffer and responseMac, so they must run one at a
 * time. Each worker replaces btInstruction and wipes the buffer and the flag before every command,
 * and a second worker running alongside would mix its replies with the first one's.
 */
public class BTPairingActivity extends Activity {

    /**
     * Gates only the log of the intent extras in onCreate; every other Log call here runs whatever
     * its value.
     */
    private final boolean DEBUG = true;
    private final String TAG = BTPairingActivity.class.getSimpleName();

    /**
     * Points at the live screen from onCreate until its own onDestroy, so other code can reach
     * this instance; onDestroy clears it only while it still points here.
     */
    public static BTPairingActivity btPairingActivity;
    /**
     * Worker references. pairingHandler joins and clears the first five when a result message
     * arrives; setMasterMac is not part of that cleanup and keeps its last thread.
     */
    private SetUnPairingThread setUnPairing;
    private SetMasterPairingThread setMasterPairing;
    private SetSlavePairingThread setSlavePairing;
    private SetDefaultThread setDefault;
    private SetOptionThread setOption;
    private SetMasterMacThread setMasterMac;
    /**
     * Replaced by each worker at its start. newResponseDataCheck fetches its flag object and calls
     * ThreadResume on it, so replies always go to the BTInstruction of the worker that started
     * last.
     */
    private BTInstruction btInstruction;
    private BLEInstruction bleInstruction;
    private BLEInstruction.BleFlag bleFlag;

    /**
     * Created at the end of onCreate, before any click can start a worker, so every START message
     * finds it. START cases retitle and show it, and result cases dismiss it.
     */
    private ProgressDialog progressDialog;

    private Button btnCancel;
    private Button btnSetOption;
    private Button btnPairing;
    /**
     * Rebound to the newest rate dialog's buttons each time selectBaudRateDlg runs.
     */
    private Button btnDlgCancel;
    private Button btnDlgApply;

    private RelativeLayout selectModules;
    private RelativeLayout selectDeviceModule;
    private TextView textCommend;
    private TextView textModules;
    private TextView textDeviceModule;
    private EditText textModuleName;
    private TextView textBaudrate;
    private EditText textPassword;

    /**
     * Rebound to the newest rate dialog's boxes on each open; their click handlers make them act
     * as a radio group.
     */
    private CheckBox select9600;
    private CheckBox select57600;
    private CheckBox select115200;

    /**
     * Pending values. They start equal to the module values, the text watchers keep the name and
     * password current, and the rate dialog sets the rate. Workers send name and password only
     * where they differ from the committed values.
     */
    private String newName;
    private String newPassword;
    private String newBaudRate;

    private final String whiteColor = "#FFFFFF"; // 백색 칼라
    private final String blueColor = "#569BDA"; // 파란색 칼라
    private final String grayColor = "#828282"; // 회색 칼라

    private final String enableColor = "#FFFFFF"; // 활성화일때 바탕색
    private final String notEnableColor = "#DDDDDD"; // 비활성화일때 바탕색

    /**
     * Chooses what btnPairing starts: true runs SetUnPairingThread on one module, false starts
     * pairing with SetMasterPairingThread.
     */
    private boolean isDeviceMode = true; // true = device module mode, false = master module mode

    /**
     * The same instance is passed to every BTInstruction constructor and to every ThreadResume
     * call, so both sides of a command use one object.
     */
    private Object mObject = "BLEPairingActivity";

    // 기본세팅 값 변수
    private String moduleVer; // 모듈 버전
    /**
     * Committed values, which the code treats as what the module holds. Workers open the port at
     * moduleBaudRate before talking, and result cases overwrite these with the pending values only
     * after success.
     */
    private String moduleName; // 모듈 이름
    private String moduleBaudRate; // 모듈 보율
    private String modulePassword; // 모듈 패스워드
    // -----------------

    private final int READ_BYTE_SIZE = 256;
    /**
     * Number of bytes held in READ_BYTE, at most READ_BYTE_SIZE.
     */
    private int READ_BYTE_LENGTH = 0;
    /**
     * Start of the line not yet ended by CR or LF; bytes before it are already parsed and may be
     * dropped when the buffer fills.
     */
    private int RESPONSE_FIRST_INDEX = 0;
    /**
     * Collects serial bytes across calls, so a line split over two reads is still found.
     */
    private byte[] READ_BYTE = new byte[READ_BYTE_SIZE];

    /**
     * Result of the command in flight as seen by the worker. initReadByte sets it to null before
     * each command, and newResponseDataCheck fetches it from btInstruction and sets it true on an
     * accepted reply. Workers treat null or false as no answer.
     */
    private BTInstruction.BtFlag btFlag;

    /**
     * Holds up to two decoded lines; the second one triggers newResponseDataCheck, which reads
     * them as command line and value line and empties the list.
     */
    private final ArrayList<String> arrResponse = new ArrayList<>();

    private String responseBaudRate;
    private String responseName;
    private String responsePassword;
    /**
     * Carries an address between pairing steps, dashes removed. Step one stores its module's
     * address, step two copies it before its own GetMac overwrites it, and step three writes the
     * address step two read.
     */
    private String responseMac;

    // 알파벳 대소문자 숫자 가능
    protected InputFilter nameFilter = (source, start, end, dest, dstart, dend) -> {
        // Tests the whole inserted text, not only start to end, so one bad character drops the
        // whole insertion: pasting "ab-1" inserts nothing. Returning null keeps the input. A
        // deletion passes an empty source, which fails the match, and the empty replacement still
        // deletes. The LengthFilter before it in the array trims to 16 characters first.
        Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
        if (!ps.matcher(source).matches()) {
            return "";
        } else {
            return null;
        }

    };

    // 숫자만 가능
    protected InputFilter passwordFilter = (source, start, end, dest, dstart, dend) -> {
        // Same rule with digits only: inserting "12a" at once inserts nothing. The LengthFilter
        // before it caps the field at eight, and the minimum of four is checked only when the
        // option button is clicked.
        Pattern ps = Pattern.compile("^[0-9]+$");
        if (!ps.matcher(source).matches()) {
            return "";
        } else {
            return null;
        }
    };

    private final int MSG_BAUDRATE_ERROR = 1; // 모듈 보율 확인 실패

    private final int MSG_SETTING_START = 2; // 기본값설정 시작
    private final int MSG_SETTING_COMPLETE = 3; // 기본값설정 성공
    private final int MSG_SETTING_ERROR = 4; // 기본값설정 실패

    private final int MSG_PAIRING_STEP01_START = 5; // 모듈페어링 첫번째 시작
    private final int MSG_PAIRING_STEP01_COMPLETE = 6; // 모듈페어링 첫번째 성공
    private final int MSG_PAIRING_STEP01_ERROR = 7; // 모듈페어링 첫번째 실패

    private final int MSG_PAIRING_STEP02_START = 8; // 모듈페어링 두번째 시작
    private final int MSG_PAIRING_STEP02_COMPLETE = 9; // 모듈페어링 두번째 성공
    private final int MSG_PAIRING_STEP02_ERROR = 10; // 모듈페어링 두번째 실패

    private final int MSG_PAIRING_STEP03_START = 11; // 모듈페어링 세번째 시작
    private final int MSG_PAIRING_STEP03_COMPLETE = 12; // 모듈페어링 세번째 성공
    private final int MSG_PAIRING_STEP03_ERROR = 13; // 모듈페어링 세번째 실패

    private final int MSG_PAIRING_MODULE_UNEQUAL = 15; // 모듈페어링시 보율이 서로다를때

    private final int MSG_UNPAIRING_START = 16; // 모듈페어링 삭제 시작
    private final int MSG_UNPAIRING_COMPLETE = 17; // 모듈페어링 삭제 성공
    private final int MSG_UNPAIRING_ERROR = 18; // 모듈페어링 삭제 실패

    private final int MSG_DEFAULT_START = 19; // 초기화 시작
    private final int MSG_DEFAULT_COMPLETE = 20; // 초기화 성공
    private final int MSG_DEFAULT_ERROR = 21; // 초기화 실패

    /**
     * Sent to SettingActivity's own handler, not to pairingHandler, when a worker cannot confirm
     * the module's rate.
     */
    private final int MSG_MODUEL_RECHECK_ASK = 104; // Dialog 띄어주기

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it runs on
     * the UI thread; workers only post here and never touch views themselves.
     */
    public Handler pairingHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            // A worker that outlives the screen reports to no dialog and starts no other step.
            if (isDestroyed()) return;
            // 시작 메시지를 제외하고는 작업 스레드 정리
            boolean threadJoinCheck = true;
            // START cases only show the dialog while their worker keeps going. Every other listed
            // case is a worker's last message, so the join below waits only for that worker to
            // return.
            switch (msg.what)
            {
                case MSG_BAUDRATE_ERROR:
                    Log.e(TAG, "MSG_BAUDRATE_ERROR");
                    // Closes this screen and hands the failed rate check to the settings screen;
                    // finish() does not stop the join below.
                    SettingActivity.settingActivity.mPairingHandler.sendEmptyMessage(MSG_MODUEL_RECHECK_ASK);
                    finish();
                    break;
                case MSG_SETTING_START: // 설정시작
                    Log.e(TAG, "MSG_SETTING_START");
                    // Each START case only titles and shows the dialog and skips the join, since
                    // the worker is still running.
                    progressDialog.setTitle(R.string.ble_pairing_setting_module_progress);
                    progressDialog.show();
                    threadJoinCheck = false;
                    break;
                case MSG_SETTING_COMPLETE: // 설정완료
                    Log.e(TAG, "MSG_SETTING_COMPLETE");
                    // Commits the pending values only now that the module accepted them, then
                    // moves the port so later workers open at the rate just written.
                    moduleBaudRate = newBaudRate;
                    moduleName = newName;
                    modulePassword = newPassword;
                    setSPortBaudRate(moduleBaudRate);

                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_setting_module_complete, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case MSG_SETTING_ERROR: // 설정실패
                    Log.e(TAG, "MSG_SETTING_ERROR");
                    // No commit: the stored values stay as before and the port is not moved here.
                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_setting_module_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case MSG_PAIRING_STEP01_START: // 페어링 첫번째 시작
                    Log.e(TAG, "MSG_PAIRING_STEP01_START");
                    progressDialog.setTitle(R.string.ble_pairing_pairing);
                    progressDialog.show();
                    threadJoinCheck = false;
                    break;
                case MSG_PAIRING_STEP01_COMPLETE: // 페어링 첫번째 성공
                    Log.e(TAG, "MSG_PAIRING_STEP01_COMPLETE");
                    // Same commit as a settings change. moduleBaudRate now holds the rate step two
                    // writes, and the dialog shown next starts step two.
                    moduleBaudRate = newBaudRate;
                    moduleName = newName;
                    modulePassword = newPassword;
                    setSPortBaudRate(moduleBaudRate);
                    moduleChange1Dlg();
                    progressDialog.dismiss();
                    break;
                case MSG_PAIRING_STEP01_ERROR: // 페어링 첫번째 실패
                    Log.e(TAG, "MSG_PAIRING_STEP01_ERROR");
                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_pairing_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case MSG_PAIRING_STEP02_START: // 페어링 두번째 시작
                    Log.e(TAG, "MSG_PAIRING_STEP02_START");
                    progressDialog.setTitle(R.string.ble_pairing_pairing);
                    progressDialog.show();
                    threadJoinCheck = false;
                    break;
                case MSG_PAIRING_STEP02_COMPLETE: // 페어링 두번째 성공
                    Log.e(TAG, "MSG_PAIRING_STEP02_COMPLETE");
                    // Step two left the port at moduleBaudRate; the dialog's apply button starts
                    // step three, which writes the address step two read.
                    moduleChange2Dlg();
                    progressDialog.dismiss();
                    break;
                case MSG_PAIRING_STEP02_ERROR: // 페어링 두번째 실패
                    Log.e(TAG, "MSG_PAIRING_STEP02_ERROR");
                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_pairing_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case MSG_PAIRING_STEP03_START: // 페어링 세번째 시작
                    Log.e(TAG, "MSG_PAIRING_STEP03_START");
                    progressDialog.setTitle(R.string.ble_pairing_pairing);
                    progressDialog.show();
                    threadJoinCheck = false;
                    break;
                case MSG_PAIRING_STEP03_COMPLETE: // 페어링 세번째 성공
                    Log.e(TAG, "MSG_PAIRING_STEP03_COMPLETE");

                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_pairing_complete, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case MSG_PAIRING_STEP03_ERROR: // 페어링 세번째 실패
                    Log.e(TAG, "MSG_PAIRING_STEP03_ERROR");
                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_pairing_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case MSG_PAIRING_MODULE_UNEQUAL: // 모듈보율 서로다를때
                    Log.e(TAG, "MSG_PAIRING_MODULE_UNEQUAL");
                    progressDialog.dismiss();
                    // Shown when step two found the module only by probing other rates; the dialog
                    // offers a rerun at moduleBaudRate or at the rate the probe stopped on.
                    moduleUnEqualDlg();
                    break;
                case MSG_UNPAIRING_START: // 페어링 삭제 시작
                    Log.e(TAG, "MSG_UNPAIRING_START");
                    progressDialog.setTitle(R.string.ble_pairing_unpairing);
                    progressDialog.show();
                    threadJoinCheck = false;
                    break;
                case MSG_UNPAIRING_COMPLETE: // 페어링 삭제 성공
                    Log.e(TAG, "MSG_UNPAIRING_COMPLETE");
                    // The worker already folded 19200 into 9600 in newBaudRate and moved the port
                    // itself, so only the stored values change here.
                    moduleBaudRate = newBaudRate;
                    modulePassword = newPassword;
                    moduleName = newName;

                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_unpairing_complete, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case MSG_UNPAIRING_ERROR: // 페어링 삭제 실패
                    Log.e(TAG, "MSG_UNPAIRING_ERROR");
                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_unpairing_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case MSG_DEFAULT_START: // 초기화 시작
                    Log.e(TAG, "MSG_DEFAULT_START");
                    progressDialog.setTitle(R.string.ble_pairing_module_Initializing);
                    progressDialog.show();
                    threadJoinCheck = false;
                    break;
                // After a reset, the fields show the default rate, name and password. Setting the
                // name and password fields also updates newName and newPassword through their
                // watchers; the rate has none, so newBaudRate is set here.
                case MSG_DEFAULT_COMPLETE:
                    Log.e(TAG, "MSG_DEFAULT_COMPLETE");
                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_module_initialization_complete, Toast.LENGTH_SHORT).show();
                    textBaudrate.setText("9600");
                    textModuleName.setText("BRINOTO");
                    textPassword.setText("0000");
                    moduleBaudRate = "9600";
                    newBaudRate = "9600";
                    modulePassword = "0000";
                    moduleName = "BRINOTO";
                    progressDialog.dismiss();
                    break;
                case MSG_DEFAULT_ERROR:
                    Log.e(TAG, "MSG_DEFAULT_ERROR");
                    Toast.makeText(BTPairingActivity.this, R.string.ble_pairing_module_initialization_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
            // Runs on the UI thread. join blocks until the finished worker's run returns, which
            // follows right after its last send, and clearing the references lets the next click
            // create fresh threads.
            if (threadJoinCheck)
            {
                bleFlag = null;

                if (setUnPairing != null && setUnPairing.isAlive()) threadJoin(setUnPairing);
                if (setMasterPairing != null && setMasterPairing.isAlive()) threadJoin(setMasterPairing);
                if (setSlavePairing != null && setSlavePairing.isAlive()) threadJoin(setSlavePairing);
                if (setOption != null && setOption.isAlive()) threadJoin(setOption);
                if (setDefault != null && setDefault.isAlive()) threadJoin(setDefault);

                setUnPairing = null;
                setMasterPairing = null;
                setSlavePairing = null;
                setOption = null;
                setDefault = null;
            }
        }
    };

    // 초기화 다시 시작하기 위한 작업
    private void initReadByte()
    {
        // The 50 ms wait comes before the wipe, so late bytes of the previous reply are cleared
        // with it rather than mixed into the next one. With btFlag null, the next check fails
        // until a new reply is accepted.
        threadSleep(50);
        // Shares the lock of the synchronized newResponseData, so a worker's reset never lands
        // halfway through parsing a chunk.
        synchronized (this)
        {
            READ_BYTE = new byte[READ_BYTE_SIZE];
            READ_BYTE_LENGTH = 0;
            RESPONSE_FIRST_INDEX = 0;
            arrResponse.clear();
            btFlag = null;
        }
    }

    // 모듈확인
    private void moduleChange1Dlg()
    {
        // Asks before step two. Apply starts SetSlavePairingThread, which first moves the port
        // back to moduleBaudRate; cancel stops with step one already applied.
        final Dialog dlg = new Dialog(BTPairingActivity.this, android.R.style.Theme_Translucent);

        // 상단타이틀바 없애기
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true); // BACK 버튼 제어 가능, false 불가

        // Dialog 출력
        dlg.setContentView(R.layout.dialog_textview_btn2); // 다이어로그 레이아웃

        // Dialog 창 속성 설정
        Window window = dlg.getWindow();
        if (window != null)
        {
            // 전체화면, Imm 키보드 관련 부분 제어
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView alertTitle = dlg.findViewById(R.id.alert_title);
        TextView alertContent = dlg.findViewById(R.id.alert_content);

        alertTitle.setText("Module Change");
        alertContent.setText(R.string.ble_pairing_module_remove);

        Button mApplyBtn = dlg.findViewById(R.id.btn_apply);
        mApplyBtn.setText(R.string.ble_pairing_progress);
        mApplyBtn.setOnClickListener(v -> {
            setSlavePairing = new SetSlavePairingThread(false);
            setSlavePairing.start();
            dlg.dismiss();
        });

        Button mCancelBtn = dlg.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(v -> {
            dlg.dismiss();
        });

        dlg.show();
    }

    // 모듈확인 2
    private void moduleChange2Dlg()
    {
        // Asks before step three; apply starts SetMasterMacThread, and cancel leaves the modules
        // as steps one and two left them.
        final Dialog dlg = new Dialog(BTPairingActivity.this, android.R.style.Theme_Translucent);

        // 상단타이틀바 없애기
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true); // BACK 버튼 제어 가능, false 불가

        // Dialog 출력
        dlg.setContentView(R.layout.dialog_textview_btn2); // 다이어로그 레이아웃

        // Dialog 창 속성 설정
        Window window = dlg.getWindow();
        if (window != null)
        {
            // 전체화면, Imm 키보드 관련 부분 제어
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView alertTitle = dlg.findViewById(R.id.alert_title);
        TextView alertContent = dlg.findViewById(R.id.alert_content);

        alertTitle.setText("Module Change");
        alertContent.setText(R.string.ble_pairing_module_remove);

        Button mApplyBtn = dlg.findViewById(R.id.btn_apply);
        mApplyBtn.setText(R.string.ble_pairing_progress);
        mApplyBtn.setOnClickListener(v -> {
            setMasterMac = new SetMasterMacThread();
            setMasterMac.start();
            dlg.dismiss();
        });

        Button mCancelBtn = dlg.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(v -> {
            dlg.dismiss();
        });

        dlg.show();
    }

    //초기화 Dialog
    private void moduleDefaultDlg()
    {
        // Reached only through a long press on the option button; apply starts SetDefaultThread.
        final Dialog dlg = new Dialog(BTPairingActivity.this, android.R.style.Theme_Translucent);

        // 상단타이틀바 없애기
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true); // BACK 버튼 제어 가능, false 불가

        // Dialog 출력
        dlg.setContentView(R.layout.dialog_textview_btn2); // 다이어로그 레이아웃

        // Dialog 창 속성 설정
        Window window = dlg.getWindow();
        if (window != null)
        {
            // 전체화면, Imm 키보드 관련 부분 제어
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView alertTitle = dlg.findViewById(R.id.alert_title);
        TextView alertContent = dlg.findViewById(R.id.alert_content);

        alertTitle.setText("Module Change");
        alertContent.setText(R.string.ble_pairing_module_initialization_question);

        Button mApplyBtn = dlg.findViewById(R.id.btn_apply);
        mApplyBtn.setText(R.string.ble_pairing_module_initialization);
        mApplyBtn.setOnClickListener(v -> {
            setDefault = new SetDefaultThread();
            setDefault.start();
            dlg.dismiss();
        });

        final Button mCancelBtn = dlg.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(v -> {
            dlg.dismiss();
        });

        dlg.show();
    }

    // 보율이 서로 다를때
    private void moduleUnEqualDlg()
    {
        // Three-way choice after step two's probe: progress reruns step two at moduleBaudRate,
        // change reruns it at the rate the probe found, cancel stops.
        final Dialog dlg = new Dialog(BTPairingActivity.this, android.R.style.Theme_Translucent);

        // 상단타이틀바 없애기
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true); // BACK 버튼 제어 가능, false 불가

        // Dialog 출력
        dlg.setContentView(R.layout.dialog_textview_btn3); // 다이어로그 레이아웃

        // Dialog 창 속성 설정
        Window window = dlg.getWindow();
        if (window != null)
        {
            // 전체화면, Imm 키보드 관련 부분 제어
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView alertTitle = dlg.findViewById(R.id.alert_title);
        TextView alertContent = dlg.findViewById(R.id.alert_content);

        alertTitle.setText("Module UnEqual");
        alertContent.setText(R.string.ble_pairing_error_module_speed);

        Button mApplyBtn = dlg.findViewById(R.id.btn_apply);
        mApplyBtn.setText(R.string.ble_pairing_progress);
        mApplyBtn.setOnClickListener(v -> {
            // false makes the worker move the port back to moduleBaudRate before its rate check.
            setSlavePairing = new SetSlavePairingThread(false);
            setSlavePairing.start();
            dlg.dismiss();
        });

        Button changeBtn = dlg.findViewById(R.id.btn_default);
        changeBtn.setText(R.string.ble_pairing_change);
        changeBtn.setOnClickListener(v -> {
            // true keeps the port at the rate where the probe found the module, so the rate check
            // talks at that rate.
            setSlavePairing = new SetSlavePairingThread(true);
            setSlavePairing.start();
            dlg.dismiss();
        });

        Button mCancelBtn = dlg.findViewById(R.id.btn_cancel);
        mCancelBtn.setOnClickListener(v -> {
            dlg.dismiss();
        });

        dlg.show();

    }

    // 변환된 값 확인하기
    private void newResponseDataCheck(ArrayList<String> arrResponse)
    {
        // Called only once two lines are collected; the first is read as the command line, the
        // second as its value, and the list is emptied so the next pair starts fresh.
        String responseCommend = arrResponse.get(0);
        String responseValue = arrResponse.get(1);
        arrResponse.clear();

        Log.e(TAG, "IN Response Data Check :  command - " + responseCommend + " response - " + responseValue);

        // Fetched before any filtering. The discard paths null it again through initReadByte, and
        // the info-line paths return with it set but without marking it true.
        btFlag = btInstruction.getBtFlag();

        //의미없다고 판단되는 값들은 버린다.
        if(responseCommend.contains("HARDWARE FLOW CONTROL") || responseCommend.contains("ECHO CHARACTERS") || responseCommend.contains("DISCOVERABLE") || responseCommend.contains("SPP SLAVE ROLE"))
        {
            // Lines with these texts are dropped together with everything buffered and with
            // btFlag, so they never count as an answer.
            initReadByte();
            return;
        }
        else if(responseValue.contains("ERROR") || responseValue.contains("NEVER SET BLUETOOTH ADDRESS") || responseValue.contains("NEVER ENTER SLEEP MODE") || responseValue.contains("ONE STOP BIT") || responseValue.contains("DISABLE AUTO-POWERDOWN OF RS232 DRIVER"))
        {
            // An ERROR value or one of these status texts also wipes the buffer and btFlag, so it
            // never marks a command done.
            initReadByte();
            Log.e("TEST","IN ERROR");
            return;
        }


        //GetBaudRate 응답이 아닐 때
        if(!responseCommend.contains(BTInstruction.BtFlag.GetBaudRate.getCommand()))
        {
            // Information line such as "ATL=2, BAUD RATE is 19200". Stripping ", BAUD RATE is" with
            // the rest of the line, and "ATL=", leaves the code "2", which maps to 19200. This only
            // records the rate and does not complete a command.
            if(responseCommend.contains("BAUD RATE is"))
            {
                String commendReplace = responseCommend.replaceAll(", BAUD RATE is.*","");
                commendReplace = commendReplace.replace("ATL=","");
                String baudrate = commendReplace;
                // Codes other than 1, 2, 4 and 5 leave responseBaudRate as it was.
                if(baudrate.equals("1"))
                {
                    responseBaudRate = "9600";
                }
                else if(baudrate.equals("2"))
                {
                    responseBaudRate = "19200";
                }
                else if(baudrate.equals("4"))
                {
                    responseBaudRate = "57600";
                }
                else if(baudrate.equals("5"))
                {
                    responseBaudRate = "115200";
                }

                Log.e("TEST","ATI get data : baudrate - "+responseBaudRate);
                return;
            }

            //ATN0 값이 왔을 때
            else if(responseCommend.contains(BTInstruction.BtFlag.GetName.getCommand()))
            {
                // A GetName reply records the value and then falls through to the OK test below,
                // so it completes the command only if that value contains OK.
                responseName = responseValue;
            }

            //ATN0 값이 왔을 때
            else if(responseCommend.contains("LOCAL NAME"))
            {
                // Info line such as "ATN=MOD1, LOCAL NAME": both parts are stripped, leaving
                // "MOD1". It records the name and completes no command.
                String commendReplace = responseCommend.replace(", LOCAL NAME","");
                commendReplace = commendReplace.replace("ATN=","");
                responseName = commendReplace;
                Log.e("TEST","ATI get data : name - "+responseName);
                return;

            }
            //ATP0 값이 왔을 때
            else if(responseCommend.contains(BTInstruction.BtFlag.GetPassWord.getCommand()))
            {
                // Like GetName: records the value, then must pass the OK test below.
                responsePassword = responseValue;
            }

            //ATP0 값이 왔을 때
            else if(responseCommend.contains("PIN CODE"))
            {
                // The removed text ends in a space: "ATP=1234, PIN CODE " leaves "1234", while a
                // line without that space keeps ", PIN CODE". Recorded only; no command completes.
                String commendReplace = responseCommend.replace(", PIN CODE ","");
                commendReplace = commendReplace.replace("ATP=","");
                responsePassword = commendReplace;
                Log.e("TEST","ATI get data : password - ****");
                return;
            }

            else if(responseCommend.contains(BTInstruction.BtFlag.SetMac.getCommand()))
            {
                // SetMac 응답은 바로 완료 처리
            }

            //ATB0 값이 왔을 때
            else if(responseCommend.contains(BTInstruction.BtFlag.GetMac.getCommand()))
            {
                // Dashes are removed, so "12-34-56" becomes "123456". A GetMac reply completes the
                // command at once, without the OK test.
                responseMac = responseValue.replaceAll("-","");
                btFlag.setFlag(true);
                btInstruction.ThreadResume(mObject);
                Log.e("TEST","ATI get mac address : MAC - "+responseMac);
                return;
            }

            else if(!responseCommend.contains(BTInstruction.BtFlag.ATZ0.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.ATR0.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.ATR1.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.ATO0.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.ATO1.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.ATI1.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.SetName.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.SetPassWord.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.Set9600.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.Set57600.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.Set115200.getCommand()) && !responseCommend.contains(BTInstruction.BtFlag.AT.getCommand()))
            {
                // A command line that matches none of the known commands is ignored without
                // touching the flag, so a stray line cannot complete a command.
                return;
            }

            Log.e("TEST","IN Command AT");
            // For the listed commands and for GetName, GetPassWord and SetMac the value line must
            // contain OK; any other value leaves the command unanswered.
            if(responseValue.contains("OK"))
            {
                Log.e("TEST","IN OK");
            }
            else
            {
                return;
            }
        }

        else
        {
            // The value is a code: 1, 2, 4 or 5 for 9600, 19200, 57600 or 115200. Any GetBaudRate
            // value that passed the filters marks the command done, whether the code is known or
            // not.
            if(responseValue.equals("1"))
            {
                responseBaudRate = "9600";
            }
            else if(responseValue.equals("2"))
            {
                responseBaudRate = "19200";
            }
            else if(responseValue.equals("4"))
            {
                responseBaudRate = "57600";
            }
            else if(responseValue.equals("5"))
            {
                responseBaudRate = "115200";
            }
        }

        // Reached by an accepted OK reply or by any GetBaudRate reply. Marks the shared flag
        // object true and calls ThreadResume with the object every BTInstruction was built with.
        btFlag.setFlag(true);
        btInstruction.ThreadResume(mObject);
    }

    /**
     * Switches the serial port to the given rate and sets the matching check delay: 500 at 9600,
     * 300 at 19200, 200 at 57600 and 100 at 115200. Lower rates get the longer delay. Any other
     * string changes neither. The 100 ms sleep afterwards runs for any string and blocks the
     * caller, which is the UI thread when called from the handler. Once the screen is destroyed
     * nothing is changed and nothing sleeps: the port stays at the 9600 that onDestroy set.
     */
    private void setSPortBaudRate(String baudrate)
    {
        if (isDestroyed()) return;
        if(baudrate.equals("9600"))
        {
            MainActivity.mMainActivity.sPortParamChange(9600);
            btInstruction.setBtCheckDelay(500);
        }
        else if(baudrate.equals("19200"))
        {
            MainActivity.mMainActivity.sPortParamChange(19200);
            btInstruction.setBtCheckDelay(300);
        }
        else if(baudrate.equals("57600"))
        {
            MainActivity.mMainActivity.sPortParamChange(57600);
            btInstruction.setBtCheckDelay(200);
        }
        else if(baudrate.equals("115200"))
        {
            MainActivity.mMainActivity.sPortParamChange(115200);
            btInstruction.setBtCheckDelay(100);
        }

        threadSleep(100);
    }

    /**
     * Any exception, interruption included, is swallowed and the wait ends early.
     */
    private void threadJoin(Thread thread)
    {
        try
        {
            thread.join();
        } catch (Exception ignored) {}
    }

    /**
     * An interrupted sleep is logged and cut short; callers go on as if the full time had passed.
     */
    private void threadSleep(int time)
    {
        try
        {
            Thread.sleep(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the chunk, then scans from RESPONSE_FIRST_INDEX. A CR or LF moves the line start
     * past it, and a byte whose next byte is CR ends a line that runs from the line start through
     * that byte. A null chunk does nothing.
     */
    public synchronized void newResponseData(byte[] readBuff)
    {
        if(readBuff != null)
        {
            //버퍼가 부족하면 이미 처리한 부분을 앞으로 당김
            if(READ_BYTE_LENGTH + readBuff.length > READ_BYTE_SIZE && RESPONSE_FIRST_INDEX > 0)
            {
                // Example: length 250, line start 240, 20 new bytes. 270 > 256, so the 10 unparsed
                // bytes move to the front, leaving length 10 and start 0, and 30 bytes fit.
                int remain = Math.max(0, READ_BYTE_LENGTH - RESPONSE_FIRST_INDEX);
                System.arraycopy(READ_BYTE,RESPONSE_FIRST_INDEX,READ_BYTE,0,remain);
                READ_BYTE_LENGTH = remain;
                RESPONSE_FIRST_INDEX = 0;
            }
            // Still no room, for example a full buffer with line start 0: everything held is
            // dropped, a partial line included.
            if(READ_BYTE_LENGTH + readBuff.length > READ_BYTE_SIZE)
            {
                READ_BYTE_LENGTH = 0;
                RESPONSE_FIRST_INDEX = 0;
            }

            // Caps the copy at the free space, so a chunk longer than 256 bytes keeps only its
            // first 256.
            int copyLength = Math.min(readBuff.length, READ_BYTE_SIZE - READ_BYTE_LENGTH);

            //read byte 값 합치기
            System.arraycopy(readBuff,0,READ_BYTE,READ_BYTE_LENGTH,copyLength);

            //arraycopy네 넘길 값 길이 hex값 끊지는 위치
            READ_BYTE_LENGTH += copyLength;

            String responseString;

            // Trace for "AT\r\nOK\r\n": at index 1 the next byte is CR, so "AT" (0..1) is cut; CR
            // at 2 and LF at 3 move the start to 4; at index 5 "OK" is cut, and as the second line
            // both go to newResponseDataCheck. A line whose CR has not arrived yet is rescanned on
            // the next call, so each line is cut once.
            for(int i = RESPONSE_FIRST_INDEX; i<READ_BYTE_LENGTH; i++)
            {
                if(READ_BYTE[i] == 13 || READ_BYTE[i] == 10)
                {
                    RESPONSE_FIRST_INDEX = i + 1;
                }
                else if(i > 0 && i + 1 < READ_BYTE_LENGTH && READ_BYTE[i+1] == 13)
                {
                    // The i > 0 test above means a one-byte line at the very start of the buffer
                    // is never cut.
                    int lyLength = i - RESPONSE_FIRST_INDEX;
                    if(lyLength >= 0)
                    {
                        byte[] responseBytes = new byte[lyLength+1];
                        System.arraycopy(READ_BYTE,RESPONSE_FIRST_INDEX,responseBytes,0,lyLength+1);

                        try{
                            // MS949 keeps ASCII bytes as they are, so AT replies read as plain
                            // text.
                            responseString = new String(responseBytes, "MS949");

                            Log.e(TAG,"response str : "+responseString);
                            arrResponse.add(responseString);

                            // The check empties the list, so further pairs in the same chunk are
                            // checked too, unless the check wipes the buffer, which sets its
                            // length to 0 and ends this scan.
                            if(arrResponse.size() == 2)
                            {
                                newResponseDataCheck(arrResponse);
                            }



                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_btpairing);

        btPairingActivity = BTPairingActivity.this;

        // 기본 pairing창 시작시 intent가 오지 않을때 예외처리
        try {
            Intent intent = getIntent();
            // Missing extras throw here. The catch calls finish(), but onCreate still runs to its
            // end, and the screen closes afterwards.
            moduleVer = intent.getExtras().getString("VER"); // 모듈 버전
            moduleName = intent.getExtras().getString("NAME"); // 모듈 이름
            moduleBaudRate = intent.getExtras().getString("BAUDRATE"); // 모듈 보율
            modulePassword = intent.getExtras().getString("PASSWORD"); // 모듈 패스워드

            // Pending values start equal to the module's, so workers send SetName or SetPassWord
            // only after the user edits a field.
            newBaudRate = moduleBaudRate;
            newName = moduleName;
            newPassword = modulePassword;

            if (DEBUG) Log.e(TAG,"Data - ver : " + moduleVer + " name : "+ moduleName + " baudrate : " + moduleBaudRate + " Password : ****");
        }catch (RuntimeException e){
            finish();
        }

        selectModules = findViewById(R.id.c_img1);
        selectDeviceModule = findViewById(R.id.c_img2);

        // c_text1 : MASTER MODULE, c_text2 : DEVICE MODULE
        textModules = findViewById(R.id.c_text1);
        textDeviceModule = findViewById(R.id.c_text2);

        // 중간부분 레이아웃
        textModuleName = findViewById(R.id.modulename_text);
        textBaudrate = findViewById(R.id.baudrate_text);
        textPassword = findViewById(R.id.password_text);

        // 명령어 매뉴얼 (기본값 설정, 페어링 시작...)
        textCommend = findViewById(R.id.commend_text);

        // 하단 버튼 레이아웃
        btnCancel = findViewById(R.id.btn_cancel);
        btnSetOption = findViewById(R.id.btn_default);
        btnPairing = findViewById(R.id.btn_apply);

        // 이름 글자수 최대 16 , 알파벳 대소문자 숫자 가능
        textModuleName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), nameFilter});
        textModuleName.setRawInputType(0x00080000);

        // 패스워드 글자수 4~8개 , 숫자만 가능
        textPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8), passwordFilter});
        textPassword.setRawInputType(0x00080000);


        // Set before the watchers are attached, so these first values do not pass through
        // afterTextChanged; the pending values were already copied from the extras.
        textBaudrate.setText(moduleBaudRate);
        textModuleName.setText(moduleName);
        textPassword.setText(modulePassword);

        // Master Module 선택
        selectModules.setOnClickListener(view -> {

            selectDeviceModule.setBackgroundColor(Color.parseColor(whiteColor)); // Device Module 부분을 하얀색으로 변경
            selectModules.setBackgroundColor(Color.parseColor(blueColor)); // MasterModule 부분을 파랑색으로 변경
            textDeviceModule.setTextColor(Color.parseColor(grayColor)); // Device Module 부분의 글자를 회색으로 변경
            textModules.setTextColor(Color.parseColor(whiteColor)); // MasterModule 부분의 글자를 하얀색으로 변경

            // Master mode locks the fields and the option button. The pending name, password and
            // rate stay as they were, and step one still sends them.
            textBaudrate.setEnabled(false); // 보율설정
            textModuleName.setEnabled(false); // 모듈이름
            textPassword.setEnabled(false); // 비밀번호
            btnSetOption.setEnabled(false); // 기본설정 버튼 비활성

            // 글씨, 바탕 활성화 비활성화
            textBaudrate.setBackgroundColor(Color.parseColor(notEnableColor)); // 보율설정
            textModuleName.setBackgroundColor(Color.parseColor(notEnableColor)); // 모듈이름
            textPassword.setBackgroundColor(Color.parseColor(notEnableColor)); // 비밀번호

            textCommend.setText(R.string.ble_pairing_setup_module); // 맨아랫부분 버튼 Master Module 에 맞게 변경
            isDeviceMode = false;
        });

        // Device Module 선택
        selectDeviceModule.setOnClickListener(view -> {

            selectDeviceModule.setBackgroundColor(Color.parseColor(blueColor)); // Device Module 부분을 파랑색으로 변경
            selectModules.setBackgroundColor(Color.parseColor(whiteColor)); // MasterModule 부분을 하얀색으로 변경
            textDeviceModule.setTextColor(Color.parseColor(whiteColor)); // Device Module 부분의 글자를 하얀색으로 변경
            textModules.setTextColor(Color.parseColor(grayColor)); // MasterModule 부분의 글자를 회색으로 변경

            textBaudrate.setEnabled(true); // 보율설정
            textModuleName.setEnabled(true); // 모듈이름
            textPassword.setEnabled(true); // 비밀번호
            btnSetOption.setEnabled(true); // 기본설정 버튼 활성

            // 글씨, 바탕 활성화 비활성화
            textBaudrate.setBackgroundColor(Color.parseColor(enableColor)); // 보율설정
            textModuleName.setBackgroundColor(Color.parseColor(enableColor)); // 모듈이름
            textPassword.setBackgroundColor(Color.parseColor(enableColor)); // 비밀번호

            // Returning to device mode shows the committed rate, not a pick that was never
            // applied, and drops that pick.
            newBaudRate = moduleBaudRate;
            textBaudrate.setText(moduleBaudRate);
            textCommend.setText(R.string.ble_pairing_setting_connect); // 맨아랫부분 버튼 Device Module 에 맞게 변경
            isDeviceMode = true;
        });

        // 보율 설정 클릭
        textBaudrate.setOnClickListener(view -> selectBaudRateDlg());

        // Keeps newName equal to the field after every change, including setText calls from
        // pairingHandler after a reset.
        textModuleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {} // beforeTextChanged : edittext 에 변화가 있기 전

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {} // onTextChanged : edittext 에 text 들이 변화 되려는 순간

            @Override
            public void afterTextChanged(Editable editable) { // afterTextChanged : edittext 에 text 변화가 모두 완료된 후
                // Runs after the filters, so it only ever stores text they let through.
                newName = editable.toString();
            }
        });

        textPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {} // beforeTextChanged : edittext 에 변화가 있기 전

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {} // onTextChanged : edittext 에 text 들이 변화 되려는 순간

            @Override
            public void afterTextChanged(Editable editable) { // afterTextChanged : edittext 에 text 변화가 모두 완료된 후
                newPassword = editable.toString();
            }
        });

        // Leaving runs onDestroy, which sets the port back to 9600 whatever rate was committed.
        btnCancel.setOnClickListener(view -> finish());

        btnSetOption.setOnClickListener(view -> {

            // Only this click checks the four-digit minimum; a long press goes to the reset dialog
            // without it.
            if (newPassword.length() >= 4)
            {
                setOption = new SetOptionThread();
                setOption.start();
            }
            else
            {
                Toast.makeText(getApplicationContext(), R.string.ble_pairing_password_minletter , Toast.LENGTH_SHORT).show();
            }

        });

        // A long press opens the reset dialog. Returning true consumes the event.
        btnSetOption.setOnLongClickListener(arg0 -> {
            moduleDefaultDlg();
            return true;
        });

        btnPairing.setOnClickListener(view -> {

            Thread thread;

            // Device mode runs the single-module worker, which also sends ATR1; master mode starts
            // step one of pairing.
            if (isDeviceMode)
            {
                setUnPairing = new SetUnPairingThread();
                thread = setUnPairing;
            }
            else
            {
                setMasterPairing = new SetMasterPairingThread();
                thread = setMasterPairing;
            }

            thread.start();
        });

        // Created after the click handlers are set, which is early enough, since clicks are
        // handled later on this same thread.
        progressDialog = new ProgressDialog(this);
        // Touches outside do not close it, so it stays up until a result message dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static reference, so it is cleared only
        // while it still points here.
        if (btPairingActivity == this)
        {
            btPairingActivity = null;
        }
        //9600으로 baudrate원복
        MainActivity.mMainActivity.sPortParamChange(9600);
    }

    // 보율 설정
    public void selectBaudRateDlg(){

        // Changes only newBaudRate and the field; nothing reaches the module until a worker runs.
        final Dialog dlg = new Dialog(BTPairingActivity.this, android.R.style.Theme_Translucent);

        // 상단타이틀바 없애기
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dialog 출력
        dlg.setContentView(R.layout.dialog_baudrate);

        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true); // BACK 버튼 제어 가능, false 불가

        // Dialog 창 속성 설정
        Window window = dlg.getWindow();


        if (window != null)
        {
            // 전체화면, Imm 키보드 관련 부분 제어
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        select9600 = dlg.findViewById(R.id.check1);
        select57600 = dlg.findViewById(R.id.check2);
        select115200 = dlg.findViewById(R.id.check3);

        btnDlgCancel = dlg.findViewById(R.id.btn_cancel);
        btnDlgApply = dlg.findViewById(R.id.btn_apply);

        CheckBox selectCheck;
        // 설정된 보율값을 가져와 체크박스를 설정
        if(!newBaudRate.equals("9600"))
        {
            if(newBaudRate.equals("57600"))
            {
                selectCheck = select57600;
            }
            else if(newBaudRate.equals("115200"))
            {
                selectCheck = select115200;
            }
            else
            {
                // 19200 or any other string checks the 9600 box, since the dialog has no 19200
                // box.
                selectCheck = select9600;
            }
        }
        else
        {
            selectCheck = select9600;
        }

        selectCheck.setChecked(true);
        // 9600 선택
        select9600.setOnClickListener(view -> {

            // A click toggles the box first; the handler then forces the clicked box on and the
            // others off, so exactly one stays checked, even when the checked box is clicked
            // again.
            select9600.setChecked(true); // 체크박스 9600
            select57600.setChecked(false); // 체크박스 57600
            select115200.setChecked(false); // 체크박스 115200
        });

        // 57600 선택
        select57600.setOnClickListener(view -> {

            select9600.setChecked(false); // 체크박스 9600
            select57600.setChecked(true); // 체크박스 57600
            select115200.setChecked(false); // 체크박스 115200
        });

        // 115200 선택
        select115200.setOnClickListener(view -> {

            select9600.setChecked(false); // 체크박스 9600
            select57600.setChecked(false); // 체크박스 57600
            select115200.setChecked(true); // 체크박스 115200
        });

        // 보율설정 - 취소버튼
        btnDlgCancel.setOnClickListener(view -> dlg.dismiss());

        // 보율설정 - 적용버튼
        btnDlgApply.setOnClickListener(view -> {

            // 보율값을 저장
            if (select9600.isChecked())
            {
                // One box is always checked, so one branch always sets newBaudRate.
                newBaudRate = "9600";
            }
            else if (select57600.isChecked())
            {
                newBaudRate = "57600";
            }
            else if (select115200.isChecked())
            {
                newBaudRate = "115200";
            }

            textBaudrate.setText(newBaudRate); // 보율값을 일아보기하기 쉽게 변환
            dlg.dismiss();
        });

        // 다이어로그 출력
        dlg.show();
    }

    // 기본값으로 이동 및 기본값 설정
    class SetDefaultThread extends Thread
    {
        /**
         * Resets the module to 9600, BRINOTO and 0000. The order is rate check, AT, ATZ0, AT again
         * at 19200, Set9600, AT at 9600, then name, password and ATI1. Each step must leave btFlag
         * true or the chain stops with MSG_DEFAULT_ERROR.
         */
        @Override
        public void run() {
            super.run();
            // Sent first, so the progress dialog is up before the worker touches the port.
            pairingHandler.sendEmptyMessage(MSG_DEFAULT_START);

            // A fresh BTInstruction per worker; newResponseDataCheck always works with the latest
            // one.
            btInstruction = new BTInstruction(mObject);
            // Opens at the committed rate; it must match the module's real rate for GetBaudRate to
            // be answered.
            setSPortBaudRate(moduleBaudRate);

            //모듈 보율 확인
            for (int x = 0; x < 2; x++)
            {
                // Each try starts from an empty buffer and a null btFlag, so only a reply after
                // this write can pass.
                initReadByte();

                Log.e(TAG, "Run commandGetBaudRate");
                //모듈 보율 체크 1. 9600, 2. 19200, 4. 57600, 5. 115200
                btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);
                // Waits 200 ms before reading the flag; after two unanswered tries the check gives
                // up.
                threadSleep(200);

                if (btFlag != null)
                {
                    if(btFlag.getFlag())
                    {
                        Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }
            }

            // A failed rate check goes to MSG_BAUDRATE_ERROR, which closes the screen, instead of
            // the reset error.
            if(btFlag != null && btFlag.getFlag())
            {

                //새로운 보율로 모듈 말하기 시작 (AT)
                Log.e(TAG, "RUN commandAT");
                initReadByte();
                btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                // Each step checks btFlag right after writeCommand returns; a null or false flag
                // skips the rest of the chain.
                if(btFlag != null && btFlag.getFlag())
                {
                    Log.e(TAG, "RUN commandATZ0");
                    initReadByte();

                    //RFCOMM에 Link Key 지움
                    btInstruction.writeCommand(BTInstruction.BtFlag.ATZ0);

                    if(btFlag != null && btFlag.getFlag())
                    {
                        // After ATZ0 every worker moves the port to 19200. Clearing the flag and
                        // waiting 2 s means only an AT answered at 19200 can pass the next check.
                        setSPortBaudRate("19200");
                        btFlag = null;
                        threadSleep(2000);

                        //보율을 19200에서 말을 하고있는 모듈
                        for(int x = 0; x < 5; x++)
                        {
                            // Up to five AT tries at 19200; if none is answered, the check after
                            // the loop fails the reset.
                            initReadByte();
                            Log.e(TAG, "RUN commandAT");
                            btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                            if(btFlag != null)
                            {
                                if(btFlag.getFlag())
                                {
                                    Log.e(TAG, "Run AT complete");
                                    break;
                                }
                            }
                        }

                        if(btFlag != null && btFlag.getFlag())
                        {
                            Log.e(TAG, "RUN commandSet9600");
                            initReadByte();
                            btInstruction.writeCommand(BTInstruction.BtFlag.Set9600);

                            if(btFlag != null && btFlag.getFlag())
                            {
                                Log.e(TAG, "RUN commandAT");
                                // Set9600 was accepted at 19200, so the port follows to 9600 and
                                // AT confirms the module answers there.
                                setSPortBaudRate("9600");

                                //보율을 9600에서 말을 하고 있는 모듈
                                for(int x = 0; x < 5; x++)
                                {
                                    initReadByte();
                                    Log.e(TAG, "RUN commandAT");
                                    btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                                    if(btFlag != null)
                                    {
                                        if(btFlag.getFlag())
                                        {
                                            Log.e(TAG, "Run AT complete");
                                            break;
                                        }
                                    }
                                }

                                if(btFlag != null && btFlag.getFlag())
                                {
                                    Log.e(TAG, "RUN commandSetName");
                                    initReadByte();
                                    // Name and password are always written here, unlike the
                                    // workers that skip unchanged values.
                                    btInstruction.writeCommand(BTInstruction.BtFlag.SetName, "BRINOTO");

                                    if(btFlag != null && btFlag.getFlag())
                                    {
                                        Log.e(TAG, "RUN commandSetPassWord");
                                        initReadByte();
                                        btInstruction.writeCommand(BTInstruction.BtFlag.SetPassWord, "0000");
                                        threadSleep(200);

                                        if(btFlag != null && btFlag.getFlag())
                                        {
                                            Log.e(TAG, "RUN commandGfuLed");

                                            initReadByte();
                                            // ATI1 is the last command; its OK reply completes the
                                            // reset.
                                            btInstruction.writeCommand(BTInstruction.BtFlag.ATI1);

                                            if(btFlag != null && btFlag.getFlag())
                                            {
                                                Log.e(TAG, "RUN default set complete");
                                                // Waits a second before reporting; the handler then
                                                // rewrites the fields and commits 9600, BRINOTO and
                                                // 0000.
                                                threadSleep(1000);
                                                pairingHandler.sendEmptyMessage(MSG_DEFAULT_COMPLETE);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached by any failed step after the rate check; the port stays wherever that
                // step had moved it.
                pairingHandler.sendEmptyMessage(MSG_DEFAULT_ERROR);
            }
            else
            {
                pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
            }
        }
    }

    // pairing 삭제 스레드
    class SetUnPairingThread extends Thread
    {
        /**
         * Single-module update: after the rate check and AT it writes a changed name and password,
         * sends ATZ0, finds the module at 19200, sends ATR1, writes the chosen rate and confirms
         * with AT at that rate. Success commits all pending values in the handler.
         */
        @Override
        public void run() {
            super.run();

            pairingHandler.sendEmptyMessage(MSG_UNPAIRING_START);

            btInstruction = new BTInstruction(mObject);
            setSPortBaudRate(moduleBaudRate);

            //모듈 보율 확인
            for (int x = 0; x < 2; x++) {
                initReadByte();

                Log.e(TAG, "Run commandGetBaudRate");
                //모듈 보율 체크 1. 9600, 2. 19200, 4. 57600, 5. 115200
                btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);
                threadSleep(200);

                if (btFlag != null) {
                    if (btFlag.getFlag()) {
                        Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }
            }

            if (btFlag != null && btFlag.getFlag()) {
                Log.e(TAG, "RUN commandAT");
                initReadByte();
                btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                if (btFlag != null && btFlag.getFlag()) {
                    Log.e(TAG, "RUN commandSetName");

                    // Skipped when unchanged; the check below then passes on the AT result still
                    // held in btFlag.
                    if (!moduleName.equals(newName)) {
                        initReadByte();
                        btInstruction.writeCommand(BTInstruction.BtFlag.SetName, newName);
                        threadSleep(200);
                    }

                    if (btFlag != null && btFlag.getFlag()) {
                        Log.e(TAG, "RUN commandSetPassWord");

                        // Same skip rule for the password; a skipped write keeps the previous
                        // step's flag.
                        if (!modulePassword.equals(newPassword)) {
                            initReadByte();
                            btInstruction.writeCommand(BTInstruction.BtFlag.SetPassWord, newPassword);
                            threadSleep(200);
                        }

                        if (btFlag != null && btFlag.getFlag()) {
                            Log.e(TAG, "RUN commandATZ0");
                            initReadByte();

                            //RFCOMM에 Link Key 지움
                            btInstruction.writeCommand(BTInstruction.BtFlag.ATZ0);

                            if (btFlag != null && btFlag.getFlag()) {
                                // The cleared flag and 2 s pause make the AT loop below prove the
                                // module answers at 19200.
                                setSPortBaudRate("19200");
                                btFlag = null;
                                threadSleep(2000);

                                //보율을 19200에서 말을 하고있는 모듈
                                for (int x = 0; x < 5; x++) {
                                    initReadByte();
                                    Log.e(TAG, "RUN commandAT");
                                    btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                                    if (btFlag != null) {
                                        if (btFlag.getFlag()) {
                                            Log.e(TAG, "Run AT complete");
                                            break;
                                        }
                                    }
                                }

                                if (btFlag != null && btFlag.getFlag())
                                {
                                    //모듈을 페어링 해제상태로 만들어주기
                                    for(int x = 0; x < 5; x++)
                                    {
                                        // ATR1 is retried up to five times like AT; it counts only
                                        // if newResponseDataCheck sees OK in its value line.
                                        Log.e(TAG, "RUN commandATR1");
                                        initReadByte();
                                        btInstruction.writeCommand(BTInstruction.BtFlag.ATR1);

                                        if(btFlag != null)
                                        {
                                            if(btFlag.getFlag())
                                            {
                                                Log.e(TAG, "Run ATR1 complete");
                                                break;
                                            }
                                        }
                                    }

                                    if(btFlag != null && btFlag.getFlag())
                                    {
                                        Log.e(TAG, "RUN commandSetBaudRate");
                                        initReadByte();

                                        // The choices map to Set9600, Set57600 and Set115200, and
                                        // a 19200 target becomes 9600 and is written as Set9600.
                                        // Any other string sends nothing; btFlag stays cleared and
                                        // the step fails.
                                        if(newBaudRate.equals("19200"))
                                        {
                                            newBaudRate = "9600";
                                        }
                                        if(newBaudRate.equals("9600") || newBaudRate.equals("19200"))
                                        {
                                            btInstruction.writeCommand(BTInstruction.BtFlag.Set9600);
                                        }
                                        else if(newBaudRate.equals("57600"))
                                        {
                                            btInstruction.writeCommand(BTInstruction.BtFlag.Set57600);
                                        }
                                        else if(newBaudRate.equals("115200"))
                                        {
                                            btInstruction.writeCommand(BTInstruction.BtFlag.Set115200);
                                        }

                                        if(btFlag != null && btFlag.getFlag())
                                        {
                                            Log.e(TAG, "RUN commandAT");
                                            // The port follows the new rate before AT; a 9600 here
                                            // may have come from 19200 through the fold above.
                                            setSPortBaudRate(newBaudRate);

                                            //보율을 새로운 보율에서 말을 하고 있는 모듈
                                            for(int x = 0; x < 5; x++)
                                            {
                                                initReadByte();
                                                Log.e(TAG, "RUN commandAT");
                                                btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                                                if(btFlag != null)
                                                {
                                                    if(btFlag.getFlag())
                                                    {
                                                        // Completes on the first AT answered at the new
                                                        // rate; five unanswered tries fall through to
                                                        // MSG_UNPAIRING_ERROR.
                                                        pairingHandler.sendEmptyMessage(MSG_UNPAIRING_COMPLETE);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
            }
            else
            {
                pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
            }
        }
    }

    // 마스터모드 페어링 스레드
    class SetMasterPairingThread extends Thread
    {
        /**
         * Step one of pairing: rate check, AT, ATZ0, AT at 19200, ATR0, ATO1, then GetMac to store
         * the module's address in responseMac, then a changed name and password and the chosen
         * rate. Success commits the pending values and shows the dialog for step two.
         */
        @Override
        public void run()
        {
            super.run();
            pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_START);
            btInstruction = new BTInstruction(mObject);
            setSPortBaudRate(moduleBaudRate);

            //모듈 보율 확인
            for (int x = 0; x < 2; x++)
            {
                initReadByte();

                Log.e(TAG, "Run commandGetBaudRate");
                //모듈 보율 체크 1. 9600, 2. 19200, 4. 57600, 5. 115200
                btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);
                threadSleep(200);

                if (btFlag != null)
                {
                    if(btFlag.getFlag())
                    {
                        Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }
            }

            if(btFlag != null && btFlag.getFlag())
            {
                Log.e(TAG, "RUN commandAT");
                initReadByte();
                btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                if(btFlag != null && btFlag.getFlag())
                {
                    Log.e(TAG, "RUN commandATZ0");
                    initReadByte();

                    //RFCOMM에 Link Key 지움
                    btInstruction.writeCommand(BTInstruction.BtFlag.ATZ0);

                    if(btFlag != null && btFlag.getFlag())
                    {
                        setSPortBaudRate("19200");
                        btFlag = null;
                        threadSleep(2000);

                        //보율을 19200에서 말을 하고있는 모듈
                        for(int x = 0; x < 5; x++)
                        {
                            initReadByte();
                            Log.e(TAG, "RUN commandAT");
                            btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                            if(btFlag != null)
                            {
                                if(btFlag.getFlag())
                                {
                                    Log.e(TAG, "Run AT complete");
                                    break;
                                }
                            }
                        }

                        if (btFlag != null && btFlag.getFlag())
                        {
                            for(int i = 0; i < 5; i++)
                            {
                                Log.e(TAG, "RUN commandATR0");
                                initReadByte();
                                btInstruction.writeCommand(BTInstruction.BtFlag.ATR0);

                                if(btFlag != null)
                                {
                                    if(btFlag.getFlag())
                                    {
                                        Log.e(TAG, "Run ATR0 complete");
                                        // A 1 s pause follows the accepted ATR0, and likewise ATO1
                                        // below, before the next command.
                                        threadSleep(1000);
                                        break;
                                    }
                                }
                            }

                            if(btFlag != null && btFlag.getFlag())
                            {
                                //AUTO_PAIR단자 가동
                                for(int x = 0; x < 5; x++)
                                {
                                    Log.e(TAG, "RUN commandATO1");
                                    initReadByte();
                                    btInstruction.writeCommand(BTInstruction.BtFlag.ATO1);

                                    if(btFlag != null)
                                    {
                                        if(btFlag.getFlag())
                                        {
                                            Log.e(TAG, "Run ATO1 complete");
                                            threadSleep(1000);
                                            break;
                                        }
                                    }
                                }

                                if(btFlag != null && btFlag.getFlag())
                                {
                                    //MAC주소 획득
                                    for(int x = 0; x < 5; x++)
                                    {
                                        Log.e(TAG, "RUN commandGetMac");
                                        initReadByte();
                                        // The GetMac reply fills responseMac; step two copies it
                                        // before reading its own module's address.
                                        btInstruction.writeCommand(BTInstruction.BtFlag.GetMac);

                                        if(btFlag != null)
                                        {
                                            if(btFlag.getFlag())
                                            {
                                                Log.e(TAG, "Run GetMac complete");
                                                threadSleep(200);
                                                break;
                                            }
                                        }
                                    }

                                    if(btFlag != null && btFlag.getFlag()) {
                                        Log.e(TAG, "RUN commandSetName");

                                        if (!moduleName.equals(newName)) {
                                            initReadByte();
                                            btInstruction.writeCommand(BTInstruction.BtFlag.SetName, newName);
                                            threadSleep(200);
                                        }

                                        if (btFlag != null && btFlag.getFlag()) {
                                            Log.e(TAG, "RUN commandSetPassWord");

                                            if (!modulePassword.equals(newPassword)) {
                                                initReadByte();
                                                btInstruction.writeCommand(BTInstruction.BtFlag.SetPassWord, newPassword);
                                                threadSleep(200);
                                            }

                                            if (btFlag != null && btFlag.getFlag()) {
                                                Log.e(TAG, "RUN commandSetBaudRate");
                                                initReadByte();

                                                // 19200 is folded into 9600 before the write, and
                                                // the folded value is what the handler commits.
                                                if (newBaudRate.equals("19200")) {
                                                    newBaudRate = "9600";
                                                }
                                                if (newBaudRate.equals("9600") || newBaudRate.equals("19200")) {
                                                    btInstruction.writeCommand(BTInstruction.BtFlag.Set9600);
                                                } else if (newBaudRate.equals("57600")) {
                                                    btInstruction.writeCommand(BTInstruction.BtFlag.Set57600);
                                                } else if (newBaudRate.equals("115200")) {
                                                    btInstruction.writeCommand(BTInstruction.BtFlag.Set115200);
                                                }

                                                // No AT follows at the new rate here; after 200 ms
                                                // only the flag from the rate write is checked.
                                                threadSleep(200);
                                                if (btFlag != null && btFlag.getFlag()) {
                                                    Log.e(TAG, "New Module BaudRate Check complete");
                                                    // The port moves before the message; the handler
                                                    // then sets it again to the committed rate, which is
                                                    // the same value.
                                                    setSPortBaudRate(newBaudRate);
                                                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_COMPLETE);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
            }
            else
            {
                pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
            }

        }
    }

    // 슬레이브 모드 페어링 스레드
    class SetSlavePairingThread extends Thread
    {
        /**
         * false runs the rate check at moduleBaudRate; true keeps the port at whatever rate it was
         * left on.
         */
        private boolean skipBaudSync = false;

        SetSlavePairingThread(boolean skipBaudSync)
        {
            this.skipBaudSync = skipBaudSync;
        }

        /**
         * Step two: rate check with up to four tries, the same AT, ATZ0, 19200, ATR0 and ATO1
         * sequence as step one, then it reads this module's address and writes step one's address
         * into it, sets name, password and the committed rate, and ends with ATO0 and ATR1. If the
         * rate check fails it probes four rates to tell a rate mismatch from no answer at all.
         */
        @Override
        public void run() {
            super.run();
            pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_START);
            btInstruction = new BTInstruction(mObject);

            // Skipping keeps the port at the rate where an earlier probe found the module.
            if (!skipBaudSync)
            {
                setSPortBaudRate(moduleBaudRate);
            }

            //모듈 보율 확인
            for (int x = 0; x < 4; x++) {
                // Four tries here instead of two, each waiting 200 ms before the flag is read.
                initReadByte();

                Log.e(TAG, "Run commandGetBaudRate");
                //모듈 보율 체크 1. 9600, 2. 19200, 4. 57600, 5. 115200
                btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);
                threadSleep(200);

                if (btFlag != null)
                {
                    if(btFlag.getFlag())
                    {
                        Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }
            }

            if(btFlag != null && btFlag.getFlag())
            {
                Log.e(TAG, "RUN commandAT");
                initReadByte();
                btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                if(btFlag != null && btFlag.getFlag())
                {
                    Log.e(TAG, "RUN commandATZ0");
                    initReadByte();

                    //RFCOMM에 Link Key 지움
                    btInstruction.writeCommand(BTInstruction.BtFlag.ATZ0);

                    if(btFlag != null && btFlag.getFlag())
                    {
                        setSPortBaudRate("19200");
                        btFlag = null;
                        threadSleep(2000);

                        //보율을 19200에서 말을 하고있는 모듈
                        for (int x = 0; x < 5; x++)
                        {
                            initReadByte();
                            Log.e(TAG, "RUN commandAT");
                            btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                            if(btFlag != null)
                            {
                                if(btFlag.getFlag())
                                {
                                    Log.e(TAG, "Run AT complete");
                                    break;
                                }
                            }
                        }

                        if (btFlag != null && btFlag.getFlag())
                        {
                            // ATR0 and then ATO1, each retried up to five times with a 1 s pause
                            // after success, as in step one.
                            for (int i = 0; i < 5; i++)
                            {
                                Log.e(TAG, "RUN commandATR0");
                                initReadByte();
                                btInstruction.writeCommand(BTInstruction.BtFlag.ATR0);

                                if(btFlag != null)
                                {
                                    if(btFlag.getFlag())
                                    {
                                        Log.e(TAG, "Run ATR0 complete");
                                        threadSleep(1000);
                                        break;
                                    }
                                }
                            }

                            if(btFlag != null && btFlag.getFlag())
                            {
                                //AUTO_PAIR단자 가동
                                for (int x = 0; x < 5; x++) {
                                    Log.e(TAG, "RUN commandATO1");
                                    initReadByte();
                                    btInstruction.writeCommand(BTInstruction.BtFlag.ATO1);

                                    if (btFlag != null) {
                                        if (btFlag.getFlag()) {
                                            Log.e(TAG, "Run ATO1 complete");
                                            threadSleep(1000);
                                            break;
                                        }
                                    }
                                }

                                if (btFlag != null && btFlag.getFlag()) {
                                    // Copied now because GetMac below overwrites responseMac with
                                    // this module's own address.
                                    String savedMac = responseMac; // 이전 단계에서 저장한 MAC주소

                                    //본인 MAC주소 획득
                                    for (int x = 0; x < 5; x++) {
                                        // This module's address replaces responseMac; step three
                                        // writes that value.
                                        Log.e(TAG, "RUN commandGetMac");
                                        initReadByte();
                                        btInstruction.writeCommand(BTInstruction.BtFlag.GetMac);

                                        if (btFlag != null) {
                                            if (btFlag.getFlag()) {
                                                Log.e(TAG, "Run GetMac complete");
                                                threadSleep(200);
                                                break;
                                            }
                                        }
                                    }

                                    if (btFlag != null && btFlag.getFlag())
                                    {
                                        //저장해둔 MAC주소 입력
                                        Log.e(TAG, "RUN commandSetMac");
                                        initReadByte();

                                        // Writes the address step one read into this module.
                                        btInstruction.writeCommand(BTInstruction.BtFlag.SetMac, savedMac);

                                        if (btFlag != null && btFlag.getFlag())
                                        {
                                            Log.e(TAG, "RUN commandSetName");

                                            if (!moduleName.equals(newName)) {
                                                initReadByte();
                                                btInstruction.writeCommand(BTInstruction.BtFlag.SetName, newName);
                                                threadSleep(200);
                                            }

                                            if (btFlag != null && btFlag.getFlag()) {
                                                Log.e(TAG, "RUN commandSetPassWord");

                                                if (!modulePassword.equals(newPassword)) {
                                                    initReadByte();
                                                    btInstruction.writeCommand(BTInstruction.BtFlag.SetPassWord, newPassword);
                                                    threadSleep(200);
                                                }

                                                if (btFlag != null && btFlag.getFlag()) {
                                                    Log.e(TAG, "RUN commandSetBaudRate");
                                                    initReadByte();

                                                    // Uses moduleBaudRate, which step one just
                                                    // committed, so this module gets the rate step one
                                                    // wrote; 19200 is sent as Set9600 without changing
                                                    // the stored value.
                                                    if (moduleBaudRate.equals("9600") || moduleBaudRate.equals("19200")) {
                                                        btInstruction.writeCommand(BTInstruction.BtFlag.Set9600);
                                                    } else if (moduleBaudRate.equals("57600")) {
                                                        btInstruction.writeCommand(BTInstruction.BtFlag.Set57600);
                                                    } else if (moduleBaudRate.equals("115200")) {
                                                        btInstruction.writeCommand(BTInstruction.BtFlag.Set115200);
                                                    }

                                                    if (btFlag != null && btFlag.getFlag()) {
                                                        // The port follows, then AT confirms; ATO0 and ATR1
                                                        // are sent only after the module answers at that
                                                        // rate.
                                                        setSPortBaudRate(moduleBaudRate);

                                                        for (int x = 0; x < 5; x++)
                                                        {
                                                            initReadByte();
                                                            Log.e(TAG, "RUN commandAT");
                                                            btInstruction.writeCommand(BTInstruction.BtFlag.AT);

                                                            if (btFlag != null)
                                                            {
                                                                if (btFlag.getFlag())
                                                                {
                                                                    Log.e(TAG, "Run AT complete");
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        if (btFlag != null && btFlag.getFlag()) {
                                                            for (int x = 0; x < 5; x++) {
                                                                Log.e(TAG, "RUN commandATO0");
                                                                initReadByte();
                                                                btInstruction.writeCommand(BTInstruction.BtFlag.ATO0);

                                                                if (btFlag != null) {
                                                                    if (btFlag.getFlag()) {
                                                                        Log.e(TAG, "Run ATO0 complete");
                                                                        // 2 s pause after ATO0 before ATR1.
                                                                        threadSleep(2000);
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (btFlag != null && btFlag.getFlag()) {
                                                                for (int x = 0; x < 5; x++) {
                                                                    Log.e(TAG, "RUN commandATR1");
                                                                    initReadByte();
                                                                    btInstruction.writeCommand(BTInstruction.BtFlag.ATR1);

                                                                    if (btFlag != null) {
                                                                        if (btFlag.getFlag()) {
                                                                            Log.e(TAG, "Run ATR1 complete");
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                                if (btFlag != null && btFlag.getFlag()) {
                                                                    // The port is set again to the same rate before
                                                                    // reporting.
                                                                    setSPortBaudRate(moduleBaudRate);
                                                                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_COMPLETE);
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
            }
            else
            {
                //보율 9600으로 확인
                setSPortBaudRate("9600");

                // Probing: two GetBaudRate tries at each of 9600, 19200, 57600 and 115200 in turn,
                // without the 200 ms wait. The first accepted reply sends
                // MSG_PAIRING_MODULE_UNEQUAL and leaves the port at that rate, which the dialog's
                // change button reuses.
                for (int x = 0; x < 2; x++)
                {
                    initReadByte();
                    btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);

                    if (btFlag != null)
                    {
                        if(btFlag.getFlag())
                        {
                            Log.e(TAG, "New Module BaudRate Check complete");
                            pairingHandler.sendEmptyMessage(MSG_PAIRING_MODULE_UNEQUAL);
                            return;
                        }
                    }
                }

                //보율 19200으로 확인
                setSPortBaudRate("19200");

                for (int x = 0; x < 2; x++)
                {
                    initReadByte();
                    btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);

                    if (btFlag != null)
                    {
                        if(btFlag.getFlag())
                        {
                            Log.e(TAG, "New Module BaudRate Check complete");
                            pairingHandler.sendEmptyMessage(MSG_PAIRING_MODULE_UNEQUAL);
                            return;
                        }
                    }
                }

                //보율 57600으로 확인
                setSPortBaudRate("57600");

                for (int x = 0; x < 2; x++)
                {
                    initReadByte();
                    btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);

                    if (btFlag != null)
                    {
                        if(btFlag.getFlag())
                        {
                            Log.e(TAG, "New Module BaudRate Check complete");
                            pairingHandler.sendEmptyMessage(MSG_PAIRING_MODULE_UNEQUAL);
                            return;
                        }
                    }
                }

                //보율 115200으로 확인
                setSPortBaudRate("115200");
                for (int x = 0; x < 2; x++)
                {
                    initReadByte();
                    btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);

                    if (btFlag != null)
                    {
                        if(btFlag.getFlag())
                        {
                            Log.e(TAG, "New Module BaudRate Check complete");
                            pairingHandler.sendEmptyMessage(MSG_PAIRING_MODULE_UNEQUAL);
                            return;
                        }
                    }
                }

                // No rate answered: the screen closes through MSG_BAUDRATE_ERROR, and onDestroy
                // then sets the port back to 9600.
                pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
            }

        }
    }

    // 마스터모드 MAC주소 등록 스레드
    class SetMasterMacThread extends Thread
    {
        /**
         * Step three: rate check at moduleBaudRate with up to four tries, then writes responseMac,
         * which step two left holding its own module's address, and sends ATO0. pairingHandler
         * does not join or clear this worker.
         */
        @Override
        public void run() {
            super.run();
            pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP03_START);
            btInstruction = new BTInstruction(mObject);
            setSPortBaudRate(moduleBaudRate);

            //모듈 보율 확인
            for (int x = 0; x < 4; x++)
            {
                initReadByte();

                Log.e(TAG, "Run commandGetBaudRate");
                //모듈 보율 체크 1. 9600, 2. 19200, 4. 57600, 5. 115200
                btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);
                threadSleep(200);

                if (btFlag != null)
                {
                    if(btFlag.getFlag())
                    {
                        Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }
            }

            //저장한 맥주소 받아옴
            String tempMac_id = responseMac;

            if(btFlag != null && btFlag.getFlag())
            {
                //마스터 모듈에 슬레이브 모듈 Mac주소 입력
                Log.e(TAG, "RUN commandSetMac");
                initReadByte();

                // SetMac is written twice; the second write runs only if the first was accepted,
                // and both must pass.
                btInstruction.writeCommand(BTInstruction.BtFlag.SetMac, tempMac_id);
                threadSleep(200);

                if(btFlag != null && btFlag.getFlag())
                {
                    //마스터 모듈에 슬레이브 모듈 Mac주소 입력
                    Log.e(TAG, "RUN commandSetMac");
                    initReadByte();

                    btInstruction.writeCommand(BTInstruction.BtFlag.SetMac, tempMac_id);

                    if(btFlag != null && btFlag.getFlag())
                    {
                        for(int h = 0; h < 5; h++)
                        {
                            Log.e(TAG, "RUN commandATO0");
                            initReadByte();
                            btInstruction.writeCommand(BTInstruction.BtFlag.ATO0);

                            if(btFlag != null)
                            {
                                if(btFlag.getFlag())
                                {
                                    Log.e(TAG, "Run ATO0 complete");
                                    break;
                                }
                            }
                        }

                        if(btFlag != null && btFlag.getFlag())
                        {
                            // The port is set again to the committed rate before the final
                            // message.
                            setSPortBaudRate(moduleBaudRate);
                            pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP03_COMPLETE);
                            return;
                        }
                    }
                }
                pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP03_ERROR);
            }
            else
            {
                pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
            }

        }
    }

    // 기본설정 스레드
    class SetOptionThread extends Thread
    {
        /**
         * Applies name, password and rate without the ATZ0 hop: rate check, changed name, password
         * always, then the chosen rate. The handler commits the values and moves the port, so
         * later workers open at the rate just written.
         */
        @Override
        public void run() {
            super.run();
            pairingHandler.sendEmptyMessage(MSG_SETTING_START);
            btInstruction = new BTInstruction(mObject);
            setSPortBaudRate(moduleBaudRate);

            //모듈 보율 확인
            for (int x = 0; x < 2; x++) {
                initReadByte();

                Log.e(TAG, "Run commandGetBaudRate");
                //모듈 보율 체크 1. 9600, 2. 19200, 4. 57600, 5. 115200
                btInstruction.writeCommand(BTInstruction.BtFlag.GetBaudRate);
                threadSleep(200);

                if (btFlag != null) {
                    if (btFlag.getFlag()) {
                        Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }
            }

            if(btFlag != null && btFlag.getFlag())
            {
                Log.e(TAG, "RUN commandSetName");

                // A skipped name write leaves the rate check's flag for the test below; no 200 ms
                // wait follows SetName here.
                if(!moduleName.equals(newName))
                {
                    initReadByte();
                    btInstruction.writeCommand(BTInstruction.BtFlag.SetName, newName);
                }

                if(btFlag != null && btFlag.getFlag()) {
                    Log.e(TAG, "RUN commandSetPassWord");
                    initReadByte();
                    // The password is always written here, changed or not.
                    btInstruction.writeCommand(BTInstruction.BtFlag.SetPassWord, newPassword);
                    threadSleep(200);

                    if(btFlag != null && btFlag.getFlag()) {
                        Log.e(TAG, "RUN commandSetBaudRate");
                        initReadByte();

                        // A 19200 target becomes 9600 and is written as Set9600. Any other string
                        // sends nothing; btFlag stays cleared and MSG_SETTING_ERROR follows.
                        if(newBaudRate.equals("19200")) {
                            newBaudRate = "9600";
                        }
                        if(newBaudRate.equals("9600") || newBaudRate.equals("19200")) {
                            btInstruction.writeCommand(BTInstruction.BtFlag.Set9600);
                        } else if(newBaudRate.equals("57600")) {
                            btInstruction.writeCommand(BTInstruction.BtFlag.Set57600);
                        } else if(newBaudRate.equals("115200")) {
                            btInstruction.writeCommand(BTInstruction.BtFlag.Set115200);
                        }

                        if(btFlag != null && btFlag.getFlag())
                        {
                            pairingHandler.sendEmptyMessage(MSG_SETTING_COMPLETE);
                            return;
                        }
                        // The rate write failed: the name and password may already be on the
                        // module while the stored values stay as they were.
                        pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                    }
                    else
                    {
                        pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                    }
                }
                else
                {
                    pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                }
            }
            else
            {
                // An unconfirmed rate closes the screen and hands over to the settings handler.
                pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
            }
        }
    }

}
