package kr.co.brinoto.apps.smartrogic;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothListener;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothService;
import kr.co.brinoto.apps.smartrogic.bluetooth.base.BluetoothPermission;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.utils.CustomListView;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    public static final int REQUEST_ENABLE_BT = 1;
    public static final int REQUEST_PERMISSION = 1;
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_DISCONNECT_DEVICE = 2;
    private static final int MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE = 204;
    private static final int MSG_BTN_ENABLE_TRUE = 202;
    private static final int MSG_BTN_ENABLE_FALSE = 203;
    private static final byte[] CHIP_HEX_DC = new byte[]{16};
    private static final byte[] CHIP_HEX_PWM = new byte[]{17};
    private static final byte[] CHIP_HEX_ON = new byte[]{18};
    private static final byte[] CHIP_HEX_OFF = new byte[]{19};
    private static final byte[] CHIP_HEX_DELAY = new byte[]{2};
    private static final byte[] CHIP_HEX_START = new byte[]{1};
    private static final byte[] CHIP_HEX_END = new byte[]{31};
    private static final byte[] CHIP_HEX_JUMP = new byte[]{3};
    private static final byte[] CHIP_HEX_CALL = new byte[]{48};
    private static final byte[] CHIP_HEX_RET = new byte[]{49};
    private static final byte[] CHIP_HEX_INPUT = new byte[]{32};
    private static final byte[] CHIP_HEX_RPORT = new byte[]{33};
    private static final byte[] CHIP_HEX_RKEY = new byte[]{34};
    private static final byte[] CHIP_HEX_CPRT = new byte[]{38};
    private static final byte[] CHIP_HEX_CDATA = new byte[]{39};
    private static final byte[] CHIP_HEX_LEFTB = new byte[]{64};
    private static final byte[] CHIP_HEX_RIGHTB = new byte[]{65};
    private static final byte[] CHIP_HEX_EQUAL = new byte[]{66};
    private static final byte[] CHIP_HEX_LEFTBE = new byte[]{67};
    private static final byte[] CHIP_HEX_RIGHTBE = new byte[]{68};
    private static final byte[] CHIP_HEX_NOTEQ = new byte[]{69};
    private static final byte[] CHIP_HEX_ADD = new byte[]{74};
    private static final byte[] CHIP_HEX_SUBT = new byte[]{75};
    private static final byte[] CHIP_HEX_INC = new byte[]{76};
    private static final byte[] CHIP_HEX_DEC = new byte[]{77};
    private static final byte[] CHIP_HEX_MULT = new byte[]{78};
    private static final byte[] CHIP_HEX_DIVD = new byte[]{79};
    private static final byte[] CHIP_HEX_VAR = new byte[]{80};
    private static final byte[] CHIP_HEX_LDAR = new byte[]{81};
    private static final byte[] CHIP_HEX_LDAV = new byte[]{82};
    private static final byte[] CHIP_HEX_LDBR = new byte[]{83};
    private static final byte[] CHIP_HEX_LDBV = new byte[]{84};
    private static final byte[] CHIP_HEX_PUSH = new byte[]{96};
    private static final byte[] CHIP_HEX_POP = new byte[]{97};
    private static final byte[] CHIP_HEX_LDM = new byte[]{112};
    private static final byte[] CHIP_HEX_IMG = new byte[]{113};
    private static final byte[] CHIP_HEX_RAND = new byte[]{-128};
    private static final byte[] CHIP_HEX_RANDEND = new byte[]{-127};
    /**
     * This is static, so one scheduler thread is shared by every MainActivity instance.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * A single-thread executor runs its tasks one at a time, in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    public int nSelectedTabIndex = -1;
    public BluetoothService mBluetoothService;
    public BluetoothHandler mBluetoothHandler;
    public BluetoothPermission mBluetoothPermission;
    public BluetoothDevice mSelectedDevice;
    public boolean mConnecting = false;
    // Accepts only Latin letters
    protected InputFilter filterAlphaTx = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            // The whole inserted chunk has to be letters. One other character rejects all of it.
            Pattern pattern = Pattern.compile("^[a-zA-Z]+$");
            Matcher matcher = pattern.matcher(charSequence);
            // Per the InputFilter contract, returning "" drops the inserted text and returning
            // null keeps it unchanged. A deletion passes an empty source, which fails the `+`
            // match, but replacing nothing with "" still lets the deletion happen.
            if (!matcher.matches()) {
                return "";
            }
            return null;
        }
    };
    ArrayList<String> tabTitleList = new ArrayList();
    ArrayList<RoboChipBean> chipsList = new ArrayList();
    ArrayList<RoboChipBean> copyChipList = new ArrayList();
    int mCellSelectPosition = 0;
    ArrayList<HashMap> arrayFunctionHashMap = new ArrayList();
    boolean isTempWhile = false;
    boolean isTempBreak = false;
    int nTempOperation = 0;
    int nTempBreakAddress = 0;
    ArrayList<Integer> arrayWhileStack = new ArrayList();
    ArrayList<SettingBean> arrayWhileOperationStack = new ArrayList();
    ArrayList<Integer> arrayWhileJumpStack = new ArrayList();
    ArrayList<Integer> arrayLoopStack = new ArrayList();
    ArrayList<Integer> arrayYesStack = new ArrayList();
    ArrayList<Integer> arrayNoStack = new ArrayList();
    ArrayList<Integer> arrayRemoconStartStack = new ArrayList();
    ArrayList<Integer> arrayRemoconJumpStack = new ArrayList();
    ArrayList<Integer> arrayContactJumpStack = new ArrayList();
    ArrayList<Integer> arrayContactStartStack = new ArrayList();
    ArrayList<Boolean> arrayContactONOFFStack = new ArrayList();
    ArrayList<Integer> arrayRandStack = new ArrayList();
    ArrayList<Integer> arraySensorJumpStack = new ArrayList();
    ArrayList<Integer> arraySensorStartStack = new ArrayList();
    ArrayList<Boolean> arraySensorONOFFStack = new ArrayList();
    ArrayList<String> arrayLoadVariableNames = new ArrayList();
    int undoRedoCellPosition = -1;
    RelativeLayout bodyArea;
    LinearLayout leftArea;
    RelativeLayout rightArea;
    Animation dropUp;
    Animation dropDown;
    Animation bottomdropUp;
    Animation bottomdropDown;
    RelativeLayout bottomMenu;
    Button chipsMenuBtn;
    Button sensorMenuBtn;
    Button delayMenuBtn;
    Button whileMenuBtn;
    Button ifelseMenuBtn;
    Button funcMenuBtn;
    RelativeLayout chipsArea;
    RelativeLayout delayArea;
    RelativeLayout whileArea;
    RelativeLayout ifelseArea;
    RelativeLayout funcArea;
    RelativeLayout cutArea;
    RelativeLayout copyArea;
    RelativeLayout pasteArea;
    RelativeLayout deleteArea;
    RelativeLayout doneArea;
    RelativeLayout minimapArea;
    RelativeLayout sensorArea;
    LinearLayout minimapLineaArea;
    Button runBtn;
    Button stopBtn;
    Button downloadBtn;
    Button settingBtn;
    Button undoBtn;
    Button redoBtn;
    Button onBtn;
    Button dcMotorBtn;
    Button breakBtn;
    Button viewerBtn;
    Button calculateBtn;
    Button randBtn;
    Button colorBtn;
    Button newColorBtn;
    Button contactBtn;
    Button btrc10Btn;
    Button irrc5Btn;
    Button btrc12Btn;
    Button irrc8Btn;
    Button tiltBtn;
    Button loopBtn;
    Button delayBtn;
    Button whileBtn;
    Button offBtn;
    Button dotMatrixBtn;
    Button ifelseBtn;
    Button servoBtn;
    Button variableBtn;
    Button pirBtn;
    Button voiceBtn;
    Button irBtn;
    Button magneticBtn;
    Button deleteBtn;
    CustomListView listView;
    RoboAdapter roboAdapter;
    CViewerAdapter viewerAdapter;
    View tabMain;
    private int nTempTabIndex = -1;
    private boolean tabModify = false;
    private ArrayList<String> cViewerStr = new ArrayList();
    private static RelativeLayout tabAddBtn;
    private static LinearLayout tabAddArea;
    private static LinearLayout funcAddArea;
    /**
     * This static reference points to an activity instance from outside it.
     */
    public static MainActivity mMainActivity;
    private static final int MSG_PROGLG_DISMISS = 200;
    private static final int MSG_DOWN_SUCCESS = 201;
    /**
     * This is written by the handler and polled by DownCheckThread. It is static, so it is shared
     * across instances.
     */
    public static boolean FLAG_DOWN_SUCCESS = false;
    private MakeToast mMakeToast;
    private String PATH_TO_SAVE = "";
    private ProgressBar mProgressBar;
    private Dialog downLoadDialog;
    private TextView progressText;
    private DownCheckThread mDownCheckThread;
    private final BluetoothListener mBluetoothListener = new BluetoothListener() {
        @Override
        public void stateChanged() {

        }

        @Override
        public void connected() {

        }

        @Override
        public void disconnected() {
            // The flag is cleared on disconnect so it no longer reports an active connection. The
            // other callbacks here do nothing.
            mConnecting = false;
            mMakeToast.viewMessage(getResources().getString(R.string.msg_bt_disconnected));
        }

        @Override
        public void found(BluetoothDevice btDevice) {

        }

        @Override
        public void discoveryFinished() {

        }
    };
    private String language;
    private SharedPreferences pref;
    private ExitController backPressButtonControl;
    private boolean flagCViewer = false;
    private BuffSender mBuffSender;
    private UsbManager mUsbManager;
    private IntentFilter attachedFilter;
    private IntentFilter dttachedFilter;
    private BroadcastReceiver attachedReceiver;
    private BroadcastReceiver dttachedReceiver;
    private boolean mFlag_btn_down = false;
    private boolean mFlag_btn_run = false;
    private boolean mFlag_btn_stop = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. All of
     * these cases therefore run on that thread and may touch views.
     */
    public Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This resets every piece of download state in one place, so the next run, stop or
                // download starts from step 0 with no success flag left over.
                case MSG_PROGLG_DISMISS:
                    progressBarDlgDismiss();
                    mFlag_btn_down = false;
                    mFlag_btn_run = false;
                    mFlag_btn_stop = false;
                    UsbConstants.COUNT_STEP = 0;
                    MainActivity.FLAG_DOWN_SUCCESS = false;
                    // Clearing this ends the DownCheckThread loop even if it never saw
                    // FLAG_DOWN_SUCCESS.
                    isDownInterrupt = false;
                    // This only drops the reference. The thread ends by itself once
                    // isDownInterrupt is false.
                    if (mDownCheckThread != null) {
                        mDownCheckThread = null;
                    }
                    if (mBuffSender != null) {
                        mBuffSender.stop();
                        mBuffSender = null;
                    }
                    // Re-enabling is posted as its own message, so it runs after this dismiss has
                    // finished on the handler's thread.
                    downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_TRUE);
                    break;
                case MSG_DOWN_SUCCESS:
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_complete_down));
                    break;
                case MSG_BTN_ENABLE_TRUE:
                    stopBtn.setEnabled(true);
                    runBtn.setEnabled(true);
                    downloadBtn.setEnabled(true);
                    break;
                case MSG_BTN_ENABLE_FALSE:
                    stopBtn.setEnabled(false);
                    runBtn.setEnabled(false);
                    downloadBtn.setEnabled(false);
                    break;
                case MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE:
                    // This bails out before the division when PROGRESS_MAX_SIZE is 0, and when the
                    // dialog or text view was never created. In either case no progress is drawn.
                    if (downLoadDialog == null || progressText == null || UsbConstants.PROGRESS_MAX_SIZE == 0)
                        return;
                    if (downLoadDialog.isShowing() && mProgressBar != null) {
                        // The bar receives the raw step count. Only the text label is scaled to a
                        // percentage.
                        mProgressBar.setProgress(UsbConstants.COUNT_STEP);
                        // The product is computed in int before it becomes a float, so the
                        // percentage is truncated. For example, 37 steps of 120 gives 3700 / 120 =
                        // 30, not 30.8.
                        float mProgress = UsbConstants.COUNT_STEP * 100 / UsbConstants.PROGRESS_MAX_SIZE;
                        // COUNT_STEP can run past PROGRESS_MAX_SIZE, so the text is capped at
                        // 100%.
                        if (mProgress > 100) {
                            mProgress = 100;
                        }
                        progressText.setText((int) mProgress + "%");
                    }
                    break;
            }
        }
    };
    /**
     * This is true only while DownCheckThread is polling. Setting it to false stops that loop.
     */
    private boolean isDownInterrupt = false;
    /**
     * Undo entries are popped last-in first-out, while redo entries are kept in an ArrayList.
     */
    private Stack<String> undoStack = new Stack<>();
    private ArrayList<String> redoQueue = new ArrayList<>();

    // Polls until the download finishes, then tells the handler to report and close the progress dialog
    private class DownCheckThread extends Thread {
        @Override
        public void run() {
            super.run();
            // This is set on entry, so the loop runs until it sees success or until
            // MSG_PROGLG_DISMISS clears it.
            isDownInterrupt = true;
            while (isDownInterrupt) {
                if (FLAG_DOWN_SUCCESS) {
                    // The completion toast is sent only when the download button started the
                    // transfer. Run and stop only close the dialog.
                    if (mFlag_btn_down) {
                        downLoadHandler.sendEmptyMessage(MSG_DOWN_SUCCESS);
                    } else if (!mFlag_btn_run) {
                        if (!mFlag_btn_stop) {
                        }
                    }
                    // The dialog is dismissed on every success, whichever button started the
                    // transfer.
                    downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
                    // The flag is cleared here so that a later poll does not report the same
                    // success twice.
                    FLAG_DOWN_SUCCESS = false;
                    isDownInterrupt = false;
                }
                ThreadSleep(20);
            }
        }
    }

}
