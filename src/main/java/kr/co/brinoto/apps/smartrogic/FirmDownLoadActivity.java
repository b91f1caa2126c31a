/*
 * Lists the firmware entries that ParsingBinary loads into UsbConstants.ARRAYLIST_FIRM, lets the
 * user pick one, and drives the USB download through a FirmDownLoadRun helper. A background thread
 * builds the list and posts messages to mHandler, which does all UI work on the main thread: the
 * spinner, binding the list, the confirm dialog, progress updates and result toasts. Apply
 * prepares the chosen image, creates the helper and starts a device check. A successful check
 * brings up a confirm dialog that starts the download. Reply bytes handed to newResponseData
 * collect in the shared READ_BYTE buffer until a complete, checksummed frame arrives, which is
 * then routed by command code to the helper.
 */
package kr.co.brinoto.apps.smartrogic;

import static kr.co.brinoto.apps.smartrogic.MainActivity.mMainActivity;
import static kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants.COUNT_STEP;
import static kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants.PROGRESS_MAX_SIZE;
import static kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants.READ_BYTE;
import static kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants.VERNAME;
import static kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants.mSerialIoManager;
import static kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants.newResponseDataCount;
import static kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants.sPort;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import kr.co.brinoto.apps.smartrogic.firmdownloader.FirmDownLoadRun;
import kr.co.brinoto.apps.smartrogic.firmdownloader.ParsingBinary;
import kr.co.brinoto.apps.smartrogic.firmdownloader.ParsingHexadecimal;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;

public class FirmDownLoadActivity extends Activity {

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy; used as the
     * Context for toasts and the list adapter and passed to FirmDownLoadRun.
     */
    public static FirmDownLoadActivity firmDownLoadActivity = null;

    /**
     * Index of the list row last tapped; -1 means nothing is selected, which the Apply button
     * rejects with a toast.
     */
    private int mPosition = -1;

    private ImageView mFirmImg;
    private ListView mFirmListView;
    private ProgressBar mProgressCircle;

    private ProgressBar mProgressBar;
    private TextView progressText;
    private Dialog progressDlg;

    private SimpleAdapter mfirmSimpleAdapter;
    private FirmListInitThread mFirmListInit;

    /**
     * Assigned only when Apply passes the port check; the handler branches and response routing
     * that call into it assume that has happened.
     */
    private FirmDownLoadRun mFirmDownLoadRun = null;

    /**
     * Created without an explicit Looper while the activity is constructed, so its messages,
     * including those posted by the list thread and the download helper, are handled on the UI
     * thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UsbConstants.HANDLER_MSG_FIRMDOWN_FAILED:
                    Toast.makeText(firmDownLoadActivity, getResources().getString(R.string.dialog_firmdown_fail), Toast.LENGTH_SHORT).show();
                    break;
                case UsbConstants.HANDLER_MSG_FIRMDOWN_SUCCESS:
                    Toast.makeText(firmDownLoadActivity, getResources().getString(R.string.dialog_firmdown_complete), Toast.LENGTH_SHORT).show();
                    break;
                case UsbConstants.HANDLER_MSG_FIRMDOWN_CANCLE:
                    // Stops the running download before telling the user; this message is sent by
                    // the progress dialog's cancel button.
                    mFirmDownLoadRun.FirmDownLoadDestroy();
                    Toast.makeText(firmDownLoadActivity, getResources().getString(R.string.dialog_firmdown_stop), Toast.LENGTH_SHORT).show();
                    break;
                case UsbConstants.HANDLER_MSG_DEVICE_CHECK_RUN:
                    // The device check succeeded, so ask the user to confirm downloading the
                    // selected row.
                    dataDownAsk(mPosition);
                    break;
                case UsbConstants.HANDLER_MSG_DEVICE_CHECK_ERR:
                    Toast.makeText(firmDownLoadActivity, getResources().getString(R.string.dialog_firmdown_not_match), Toast.LENGTH_SHORT).show();
                    break;
                case UsbConstants.HANDLER_MSG_FIRM_LIST_INIT:
                    firmListInit();
                    break;
                case UsbConstants.HANDLER_MSG_FIRM_LIST_SET:
                    setFirmList();
                    break;
                case UsbConstants.HANDLER_MSG_PROGRESS_CIRCLE_DLG:
                    progressCircle();
                    break;
                case UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG:
                    progressBarDlg();
                    break;
                case UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_MOVE: // 다운로드 진행률 갱신
                    // Ignores an update that arrives before the dialog exists, or when the maximum
                    // is zero, which would divide by zero below.
                    if (progressDlg != null && progressText != null && PROGRESS_MAX_SIZE != 0) {
                        // Skips updates once the dialog has been dismissed or the download helper
                        // has stopped.
                        if (progressDlg.isShowing() && mProgressBar != null && mFirmDownLoadRun.FirmDownLoadAlive()) {
                            mProgressBar.setProgress(COUNT_STEP);
                            // Computed in integer arithmetic before the float store, so the
                            // percentage truncates: COUNT_STEP 37 with PROGRESS_MAX_SIZE 200 gives
                            // 3700 / 200 = 18.
                            float _size = COUNT_STEP * 100 / PROGRESS_MAX_SIZE;
                            progressText.setText((int) _size + "%");
                        }
                    }
                    break;
                case UsbConstants.HANDLER_MSG_PROGRESS_BAR_DLG_DISMISS:
                    progressBarDlgDismiss();
                    break;
            }
        }
    };

    /**
     * Builds and shows a full-screen translucent progress dialog whose bar maximum is
     * PROGRESS_MAX_SIZE; the bar and its text view are kept in fields for the progress-move
     * messages.
     */
    private void progressBarDlg() {
        progressDlg = new Dialog(this, android.R.style.Theme_Translucent);
        progressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDlg.setContentView(R.layout.dialog_progress_btn2);

        Window _window = progressDlg.getWindow();
        if (_window != null) {
            _window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            _window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView title = progressDlg.findViewById(R.id.alert_title);
        title.setText(getResources().getString(R.string.dialog_download));

        mProgressBar = progressDlg.findViewById(R.id.content_progress);
        progressText = progressDlg.findViewById(R.id.content_text);
        // With a zero size the bar keeps the maximum set by its layout.
        if (PROGRESS_MAX_SIZE != 0) mProgressBar.setMax(PROGRESS_MAX_SIZE);

        Button btn_cancel = progressDlg.findViewById(R.id.btn_cancel);
        // Cancel goes through the handler so the helper is stopped and the user is told, then the
        // dialog closes.
        btn_cancel.setOnClickListener(view -> {
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_FIRMDOWN_CANCLE);
            progressDlg.dismiss();
        });
        progressDlg.show(); // 다이얼로그 띄움
    }

    /**
     * Must run only after progressBarDlg, since progressDlg is assigned only there.
     */
    private void progressBarDlgDismiss() {
        if (progressDlg.isShowing()) {
            progressDlg.dismiss(); // 다이얼로그 없앰 (완전히)
        }
    }

    /**
     * Confirmation dialog naming the firmware at position in ARRAYLIST_FIRM; position must be a
     * valid row index.
     */
    private void dataDownAsk(int position) {
        Dialog dlg = new Dialog(this, android.R.style.Theme_Translucent);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true);
        dlg.setContentView(R.layout.dialog_textview_btn2);

        Window _window = dlg.getWindow();
        if (_window != null) {
            _window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            _window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView title = dlg.findViewById(R.id.alert_title);
        title.setText("Download");

        TextView content = dlg.findViewById(R.id.alert_content);
        String user_language;
        user_language = this.getResources().getConfiguration().locale.getLanguage();

        // For Korean the product name comes before the prompt; for other languages it follows the
        // prompt with a question mark.
        if (user_language.equals("ko")) {
            content.setText(UsbConstants.ARRAYLIST_FIRM.get(position).get(VERNAME[UsbConstants.PRODUCTNAME]) + "  " + getResources().getString(R.string.dialog_firmdown_message));
        } else if (user_language.equals("zn")) {
            content.setText(getResources().getString(R.string.dialog_firmdown_message) + "  " + UsbConstants.ARRAYLIST_FIRM.get(position).get(VERNAME[UsbConstants.PRODUCTNAME]) + "?");
        } else {
            content.setText(getResources().getString(R.string.dialog_firmdown_message) + "  " + UsbConstants.ARRAYLIST_FIRM.get(position).get(VERNAME[UsbConstants.PRODUCTNAME]) + "?");
        }

        Button bt_apply = dlg.findViewById(R.id.btn_apply);
        bt_apply.setText("Download");
        bt_apply.setOnClickListener(view -> {
            // The port may have closed while the dialog was open, so it is checked again; without
            // a port the activity closes instead of starting the download.
            if (sPort == null || mSerialIoManager == null) {
                Toast.makeText(firmDownLoadActivity, getResources().getString(R.string.msg_usb_port_connect_dont), Toast.LENGTH_SHORT).show();
                dlg.dismiss(); // 다이얼로그 없앰 (완전히)
                finish();
            } else {
                mFirmDownLoadRun.FirmDownLoadStart();
                dlg.dismiss(); // 다이얼로그 없앰 (완전히)
            }
        });
        Button bt_cancel = dlg.findViewById(R.id.btn_cancel);
        bt_cancel.setOnClickListener(view -> dlg.dismiss()); // 다이얼로그 없앰 (완전히)
        dlg.show(); // 다이얼로그 띄움
    }

    /**
     * Each call flips the spinner between visible and gone, so callers send this message in pairs.
     */
    private void progressCircle() {
        if (!mProgressCircle.isShown()) {
            mProgressCircle.setVisibility(ProgressBar.VISIBLE);
        } else {
            mProgressCircle.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Builds the firmware list off the UI thread. The paired spinner messages show the spinner
     * before parsing and hide it after binding. The list-set message is queued only after the
     * adapter has been built.
     */
    private class FirmListInitThread extends Thread {

        @Override
        public void run() {
            super.run();
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_CIRCLE_DLG);
            firmListInit();
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_FIRM_LIST_SET);
            mHandler.sendEmptyMessage(UsbConstants.HANDLER_MSG_PROGRESS_CIRCLE_DLG);
        }
    }

    /**
     * Reuses a single thread object; as a daemon it does not keep the process alive.
     */
    public void firmListInitStart() {
        if (mFirmListInit == null) mFirmListInit = new FirmListInitThread();
        mFirmListInit.setDaemon(true);
        mFirmListInit.start();
    }

    /**
     * Fills ARRAYLIST_FIRM through ParsingBinary and wraps it in an adapter that maps the product
     * name, device, version and release date fields to the row views. It only builds the adapter;
     * setFirmList binds it.
     */
    private void firmListInit() {
        new ParsingBinary(firmDownLoadActivity).readRaw();

        mfirmSimpleAdapter = new SimpleAdapter(
                firmDownLoadActivity,
                UsbConstants.ARRAYLIST_FIRM,
                R.layout.listview_item_firminfo,
                new String[]{
                        VERNAME[UsbConstants.PRODUCTNAME],
                        VERNAME[UsbConstants.DEVICE],
                        VERNAME[UsbConstants.RELEASEVER],
                        VERNAME[UsbConstants.RELEASEDATE]
                },
                new int[]{
                        R.id.firm_info_product_name,
                        R.id.firm_info_device_type,
                        R.id.firm_info_version,
                        R.id.firm_info_release_date});
    }

    /**
     * Runs on the UI thread. A null adapter means parsing never produced one, so the activity
     * reports the failure and closes.
     */
    private void setFirmList() {
        if (mfirmSimpleAdapter != null) {
            mFirmListView.setAdapter(mfirmSimpleAdapter);
            // A tap updates the preview picture and records the row for Apply.
            mFirmListView.setOnItemClickListener((adapterView, view, i, l) -> {
                firmImgChange(i);
                mPosition = i;
            });
        } else {
            Toast.makeText(firmDownLoadActivity, getResources().getString(R.string.msg_firmdown_list_fail), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Chooses the preview picture by an exact match on the product name; any name not listed gets
     * the placeholder image.
     */
    private void firmImgChange(int i) {
        String _name = UsbConstants.ARRAYLIST_FIRM.get(i).get(VERNAME[UsbConstants.PRODUCTNAME]);

        if (_name.equals("School Kits CPU [12V] - Level 7 Incl") || _name.equals("School Kits CPU [12V] - A3_DotMatrix")) {
            mFirmImg.setImageResource(R.drawable.firm_img_school_kits_12v_a3_dotmatrix);
        } else if (_name.equals("School Kits CPU [12V] - FET")) {
            mFirmImg.setImageResource(R.drawable.firm_img_school_kits_12v_fet);
        } else if (_name.equals("BETA USB 5Port 8Key V1.1")) {
            mFirmImg.setImageResource(R.drawable.firm_img_beta_usb_5port_8key_v1_1);
        } else if (_name.equals("BlackLinePro(2014)")) {
            mFirmImg.setImageResource(R.drawable.firm_img_blacklinepro_2014);
        } else if (_name.equals("BlackLineProSensor(2014)")) {
            mFirmImg.setImageResource(R.drawable.firm_img_blacklineprosensor_2014);
        } else if (_name.equals("Bluetooth Transmitter 10key")) {
            mFirmImg.setImageResource(R.drawable.firm_img_bluetooth_transmitter_10key);
        } else if (_name.equals("OpenLap Timer(XX.XX)")) {
            mFirmImg.setImageResource(R.drawable.firm_img_openlap_timer_xx_xx);
        } else if (_name.equals("PS2 Joystick (9600)")) {
            mFirmImg.setImageResource(R.drawable.firm_img_ps2_joystick_9600);
        } else if (_name.equals("PS2 Joystick (115200)")) {
            mFirmImg.setImageResource(R.drawable.firm_img_ps2_joystick_115200);
        } else if (_name.equals("PS2 Joystick (BattleRobot)")) {
            mFirmImg.setImageResource(R.drawable.firm_img_ps2_joystick_battlerobot);
        } else if (_name.equals("RoboKids CPU(KOR)")) {
            mFirmImg.setImageResource(R.drawable.firm_img_robokids_cpu_kor);
        } else if (_name.equals("RoboKids Reader")) {
            mFirmImg.setImageResource(R.drawable.firm_img_robokids_reader);
        } else if (_name.equals("RoboKitUSB")) {
            mFirmImg.setImageResource(R.drawable.firm_img_robokitusb);
        } else if (_name.equals("RussiaProjectCol")) {
            mFirmImg.setImageResource(R.drawable.firm_img_russiaprojectcol);
        } else if (_name.equals("School Kits 2009")) {
            mFirmImg.setImageResource(R.drawable.firm_img_school_kits_2009);
        } else if (_name.equals("School Kits 2013 RS232 5port")) {
            mFirmImg.setImageResource(R.drawable.firm_img_school_kits_2013_rs232_5port);
        } else if (_name.equals("School Kits 2014 USB 5port")) {
            mFirmImg.setImageResource(R.drawable.firm_img_school_kits_2014_usb_5port);
        } else if (_name.equals("S&B Board(Servo and battery)")) {
            mFirmImg.setImageResource(R.drawable.firm_img_snb_board_servo_and_battery);
        } else if (_name.equals("SchoolRobot")) {
            mFirmImg.setImageResource(R.drawable.firm_img_schoolrobot);
        } else {
            mFirmImg.setImageResource(R.drawable.firm_img_noimg);
        }
    }

    /**
     * Appends a chunk of received bytes to READ_BYTE at newResponseDataCount, then tries to parse
     * a frame. A negative count, or a chunk that would overflow the buffer, first discards the
     * partial data. A chunk larger than the whole buffer is dropped entirely and no parse is
     * tried. A null chunk only re-runs the check.
     */
    public void newResponseData(byte[] data) {
        if (data != null) {
            if (newResponseDataCount < 0 || newResponseDataCount + data.length > READ_BYTE.length) {
                newResponseDataInit();
                if (data.length > READ_BYTE.length) return;
            }
            for (int i = 0; i < data.length; i++) {
                READ_BYTE[newResponseDataCount + i] = data[i];
            }
            newResponseDataCount += data.length;
        }
        newResponseDataCheck();
    }

    private void newResponseDataCheck() {
        // 0x1B 시작 바이트, [2..3] 길이, 끝에 XOR 체크섬
        if (READ_BYTE[0] == UsbConstants.MESSAGE_START) {
            // A whole frame is needed before dispatch. With length bytes 0x00 0x02, _xor_idx is 2,
            // the XOR covers indices 0 to 6, the checksum sits at index 7, and at least 8 bytes
            // must have arrived.
            int _xor_idx = ((READ_BYTE[2] & 0xFF) << 8) | (READ_BYTE[3] & 0xFF);
            // A declared length whose checksum index would fall outside the buffer cannot be
            // checked. The bytes stay in place until an overflow in newResponseData resets the
            // buffer.
            if (_xor_idx + 5 >= READ_BYTE.length) {
                return;
            }
            byte _xor = 0;
            for (int i = 0; i < _xor_idx + 5; i++) {
                _xor = (byte) (_xor ^ READ_BYTE[i]);
            }
            // Both conditions are needed: past newResponseDataCount the buffer holds zeros, so a
            // matching XOR alone does not prove that the frame has fully arrived.
            if (newResponseDataCount >= _xor_idx + 6 && _xor == READ_BYTE[_xor_idx + 5]) {
                newResponseDataCase();
            }
        }
    }

    /**
     * Routes a complete frame by its command byte at index 5 to the matching response method on
     * FirmDownLoadRun. The buffer is cleared afterwards, even for an unknown command, so the next
     * frame starts at index 0.
     */
    private void newResponseDataCase() {
        switch (READ_BYTE[5]) {
            case UsbConstants.CMD_SIGN_ON:
                mFirmDownLoadRun.Response_SignOn();
                break;
            case UsbConstants.CMD_ENTER_PROGMODE_ISP:
                mFirmDownLoadRun.Response_EnteringProg();
                break;
            case UsbConstants.CMD_LEAVE_PROGMODE_ISP:
                mFirmDownLoadRun.Response_LeavingProg();
                break;
            case UsbConstants.CMD_LOAD_ADDRESS:
                mFirmDownLoadRun.Response_LoadAddress();
                break;
            case UsbConstants.CMD_READ_FLASH_ISP:
                mFirmDownLoadRun.Response_ReadFlash();
                break;
            case UsbConstants.CMD_PROGRAM_FLASH_ISP:
                mFirmDownLoadRun.Response_FlashProg();
                break;
            case UsbConstants.CMD_CHIP_ERASE_ISP:
                mFirmDownLoadRun.Response_EraseChip();
                break;
            case UsbConstants.CMD_PROGRAM_LOCK_ISP:
                mFirmDownLoadRun.Response_LockProg();
                break;
            case UsbConstants.CMD_PROGRAM_FUSE_ISP:
                mFirmDownLoadRun.Response_FuseProg();
                break;
            case UsbConstants.CMD_READ_SIGNATURE_ISP:
                mFirmDownLoadRun.Response_ReadSignature();
                break;
            case UsbConstants.CMD_PROGRAM_EEPROM_ISP:
                mFirmDownLoadRun.ResponseEepromProg();
                break;
        }
        newResponseDataInit();
    }

    /**
     * Zeroes the buffer as well as the count, so bytes of an older frame cannot satisfy a later
     * checksum.
     */
    private void newResponseDataInit() {
        Arrays.fill(READ_BYTE, (byte) 0);
        newResponseDataCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmdown);

        // Published before firmListInitStart so the list thread can use it as a Context.
        firmDownLoadActivity = this;

        mFirmImg = findViewById(R.id.imageView_firm);
        mFirmListView = findViewById(R.id.listview);

        Button btn_cancel = findViewById(R.id.btn_cancel);
        // Both buttons share one listener that branches on the view id.
        btn_cancel.setOnClickListener(mOnDownClickListener);

        Button btn_apply = findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(mOnDownClickListener);

        mProgressCircle = findViewById(R.id.progress);

        // 115200bps
        mMainActivity.sPortParamChange(115200);

        // Starts building the list in the background; the list is bound when the thread's message
        // reaches mHandler.
        firmListInitStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops whichever helper phase is still running, device check or download, so it does not
        // outlive the activity.
        if (mFirmDownLoadRun != null) {
            if (mFirmDownLoadRun.DeviceCheckAlive()) {
                mFirmDownLoadRun.DeviceCheckDestroy();
            } else if (mFirmDownLoadRun.FirmDownLoadAlive()) {
                mFirmDownLoadRun.FirmDownLoadDestroy();
            }
        }

        // 이전 속도(9600bps)로 복귀
        mMainActivity.sPortParamChange(9600);

        firmDownLoadActivity = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On Apply, prepares the chosen firmware with ParsingHexadecimal, clears the receive buffer
     * and starts the device check. A successful check then leads to the confirm dialog through
     * mHandler.
     */
    View.OnClickListener mOnDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_apply:
                    if (mPosition == -1) {
                        Toast.makeText(firmDownLoadActivity, getResources().getString(R.string.msg_firmdown_list_notselect), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    new ParsingHexadecimal(mPosition);
                    // Cleared before the check starts so its replies are parsed from index 0.
                    newResponseDataInit();

                    if (sPort == null || mSerialIoManager == null) {
                        // 포트가 없으면 알림 후 아래 finish()로 넘어감
                        Toast.makeText(firmDownLoadActivity, getResources().getString(R.string.msg_usb_port_connect_dont), Toast.LENGTH_SHORT).show();
                    } else {
                        // A new helper is made on each Apply press and replaces any earlier one.
                        mFirmDownLoadRun = new FirmDownLoadRun(firmDownLoadActivity, mHandler);
                        mFirmDownLoadRun.DeviceCheckStart(); // device check
                        break;
                    }

                case R.id.btn_cancel:
                    finish();
                    break;
            }
        }
    };
}
