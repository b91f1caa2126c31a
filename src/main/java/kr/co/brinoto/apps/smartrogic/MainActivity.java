/*
 * Hosts a block-based robot program editor. chipsList holds the rows of the main program or of the
 * function tab chosen by nSelectedTabIndex. Each tab is stored as serialized RoboChipBean objects
 * in its own folder under getFilesDir(), and the tab titles are kept as a JSON array in
 * SharedPreferences. Each edit saves the tab file, then saveProjectFile(null, true) pushes a
 * project-text snapshot for undo and redo; LoadFileParsing turns such text back into chips through
 * makeArrayFromChips. downloadButtonPressed compiles the functions and main with makeHexForChips
 * into one byte image and sends it over Bluetooth or USB serial, while a DownCheckThread polls for
 * completion and reports through downLoadHandler.
 */
package kr.co.brinoto.apps.smartrogic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kr.co.brinoto.apps.smartrogic.BluetoothPairing.BLEPairingActivity;
import kr.co.brinoto.apps.smartrogic.BluetoothPairing.BTPairingActivity;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothListener;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothReceiver;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothService;
import kr.co.brinoto.apps.smartrogic.bluetooth.base.BluetoothPermission;
import kr.co.brinoto.apps.smartrogic.dialog.BluetoothRC10Dialog;
import kr.co.brinoto.apps.smartrogic.dialog.BluetoothRC12Dialog;
import kr.co.brinoto.apps.smartrogic.dialog.CalculatorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.ColorSensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.ContactSwDialog;
import kr.co.brinoto.apps.smartrogic.dialog.DcMotorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.DelayDialog;
import kr.co.brinoto.apps.smartrogic.dialog.DotMatrixMainDialog;
import kr.co.brinoto.apps.smartrogic.dialog.IRrc5Dialog;
import kr.co.brinoto.apps.smartrogic.dialog.IRrc8Dialog;
import kr.co.brinoto.apps.smartrogic.dialog.IRsensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.IfDialog;
import kr.co.brinoto.apps.smartrogic.dialog.LoopDialog;
import kr.co.brinoto.apps.smartrogic.dialog.MagneticDialog;
import kr.co.brinoto.apps.smartrogic.dialog.NewColorSensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.OffDialog;
import kr.co.brinoto.apps.smartrogic.dialog.OnDialog;
import kr.co.brinoto.apps.smartrogic.dialog.PIRsensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.RandDialog;
import kr.co.brinoto.apps.smartrogic.dialog.ServoDialog;
import kr.co.brinoto.apps.smartrogic.dialog.ServoTypeDialog;
import kr.co.brinoto.apps.smartrogic.dialog.TiltsensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.VariableDialog;
import kr.co.brinoto.apps.smartrogic.dialog.VoiceDialog;
import kr.co.brinoto.apps.smartrogic.dialog.WhileDialog;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialInputOutputManager;
import kr.co.brinoto.apps.smartrogic.usbserialport.UsbSerialDriver;
import kr.co.brinoto.apps.smartrogic.usbserialport.UsbSerialPort;
import kr.co.brinoto.apps.smartrogic.usbserialport.UsbSerialProber;
import kr.co.brinoto.apps.smartrogic.utils.CustomListView;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * One onClick switch serves every button and area registered in onCreate. The palette cases all
 * end in insertChipTo with a new SettingBean, which is sometimes prefilled with defaults such as
 * motor speed 15 or remote port 7. The editing cases (copy, cut, paste, delete, undo, redo) call
 * the private helpers further down.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    public static final int REQUEST_ENABLE_BT = 1;
    public static final int REQUEST_PERMISSION = 1;
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * These are the request codes for SettingActivity. onClick uses REQUEST_DISCONNECT_DEVICE when
     * mConnected is true and REQUEST_CONNECT_DEVICE otherwise. onActivityResult handles both the
     * same way for the save-file and new-project results, except that only the connect case also
     * hides funcArea.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_DISCONNECT_DEVICE = 2;
    /**
     * These are the what codes for downLoadHandler. Together with MSG_PROGLG_DISMISS (200) and
     * MSG_DOWN_SUCCESS (201) they must stay distinct, because handleMessage switches on msg.what
     * alone.
     */
    private static final int MSG_DOWNLOAD_PROGRESS_BAR_DLG_MOVE = 204;
    private static final int MSG_BTN_ENABLE_TRUE = 202;
    private static final int MSG_BTN_ENABLE_FALSE = 203;
    /**
     * One-byte opcodes that makeHexForChips and downloadButtonPressed append to the program image.
     * Each is held in an array so it can be appended with the same for-each loop used everywhere.
     * A few other opcodes are written as bare literals inside makeHexForChips (0x23, 0x24, 0x25).
     */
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
    /**
     * Java bytes are signed, so -128 and -127 are the unsigned values 0x80 and 0x81 when sent.
     */
    private static final byte[] CHIP_HEX_RAND = new byte[]{-128};
    private static final byte[] CHIP_HEX_RANDEND = new byte[]{-127};
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Runs the SerialInputOutputManager that startIoManager submits. Because the executor has a
     * single thread, a newly submitted manager only starts once the previous one's run method has
     * returned.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * The value -1 selects the main program, whose folder is "main". Values of 0 and up index
     * tabTitleList and the JSON title array, and that entry names the tab's folder.
     * onSaveInstanceState stores this value and onCreate restores it.
     */
    public int nSelectedTabIndex = -1;
    public BluetoothService mBluetoothService;
    public BluetoothHandler mBluetoothHandler;
    public BluetoothPermission mBluetoothPermission;
    public BluetoothDevice mSelectedDevice;
    /**
     * The download, run, stop and servo paths read this flag to decide whether the Bluetooth link
     * can be used. The listener's disconnected callback clears it.
     */
    public boolean mConnecting = false;
    // Accepts only Latin letters
    protected InputFilter filterAlphaTx = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
            // Returning "" drops the whole inserted chunk and returning null keeps it, so a paste
            // such as "ab1" is rejected entirely. For a deletion the source is empty, the pattern
            // fails and "" is returned; that equals the empty replacement, so deleting still
            // works.
            Pattern pattern = Pattern.compile("^[a-zA-Z]+$");
            Matcher matcher = pattern.matcher(charSequence);
            if (!matcher.matches()) {
                return "";
            }
            return null;
        }
    };
    /**
     * Mirrors the JSON array stored under Define.SHARED_TAB_TITLES. setTabButtonsOnMenus clears
     * this list and refills it from preferences, so code that adds, renames or removes a title
     * must also write that preference, or the change is lost on the next rebuild.
     */
    ArrayList<String> tabTitleList = new ArrayList();
    /**
     * Rows shown by roboAdapter. Row 0 is a header bean of type None named after the tab, added by
     * loadArrayListFromFile. saveArrayListToFile skips beans of type None, so the header row is
     * display only and is never written to the file.
     */
    ArrayList<RoboChipBean> chipsList = new ArrayList();
    /**
     * Clipboard filled by copy and cut. pasteSelectedChipList wraps its beans in new RoboChipBean
     * objects on every paste, so one clipboard can be pasted several times.
     */
    ArrayList<RoboChipBean> copyChipList = new ArrayList();
    /**
     * The row the user last tapped. insertChipTo and pasteSelectedChipList insert after it, and
     * SettingDialogCallBack writes the dialog's bean into it. Most list-changing actions reset it
     * to 0 afterwards.
     */
    int mCellSelectPosition = 0;
    /**
     * downloadButtonPressed rebuilds this before compiling main. Each entry maps "Name" to a
     * function tab title and "Value" to the decimal start address of that function's code.
     * makeHexForChips looks these up to emit CALL.
     */
    ArrayList<HashMap> arrayFunctionHashMap = new ArrayList();
    int nTempOperation = 0;
    int nTempBreakAddress = 0;
    /**
     * These are fields of makeHexForChips, not locals. A block start pushes addresses or
     * placeholder positions and the matching end pops them, so for a balanced chip list every
     * stack is empty again when compilation ends. Placeholder positions are indexes into the
     * current arrayHex; start addresses already include nStartAddress.
     */
    ArrayList<Integer> arrayWhileStack = new ArrayList();
    ArrayList<SettingBean> arrayWhileOperationStack = new ArrayList();
    ArrayList<Integer> arrayWhileJumpStack = new ArrayList();
    /**
     * Holds one list per open while with the arrayHex positions of its break jumps. The while end
     * pops its own list and patches every entry to that loop's exit.
     */
    ArrayList<ArrayList<Integer>> arrayBreakStack = new ArrayList<>();
    ArrayList<Integer> arrayLoopStack = new ArrayList();
    ArrayList<Integer> arrayYesStack = new ArrayList();
    ArrayList<Integer> arrayNoStack = new ArrayList();
    /**
     * Shared by IR remotes, Bluetooth remotes and both colour sensors. Each of these block starts
     * pushes a start address and one jump placeholder, and all their end chips go through one
     * shared code path.
     */
    ArrayList<Integer> arrayRemoconStartStack = new ArrayList();
    ArrayList<Integer> arrayRemoconJumpStack = new ArrayList();
    ArrayList<Integer> arrayContactJumpStack = new ArrayList();
    /**
     * Stacks for contact switch blocks: the start address, one or two jump placeholders depending
     * on the ON/OFF setting, and that setting itself. The end chip reads the setting to know how
     * many placeholders it must pop.
     */
    ArrayList<Integer> arrayContactStartStack = new ArrayList();
    ArrayList<Boolean> arrayContactONOFFStack = new ArrayList();
    ArrayList<Integer> arrayRandStack = new ArrayList();
    ArrayList<Integer> arraySensorJumpStack = new ArrayList();
    /**
     * Same scheme and same ON/OFF layouts as the contact switch stacks, used by IR, magnetic, PIR
     * and tilt sensor blocks.
     */
    ArrayList<Integer> arraySensorStartStack = new ArrayList();
    ArrayList<Boolean> arraySensorONOFFStack = new ArrayList();
    /**
     * Variable names found while parsing VAR tokens, in first-seen order. LoadFileParsing stores
     * them comma-joined under Define.PrefVariable, and getAddressVariable turns a name into its
     * index in that list, so this order decides each variable's address.
     */
    ArrayList<String> arrayLoadVariableNames = new ArrayList();
    /**
     * Cell position read from an undo or redo snapshot; -1 means none. LoadFileParsing uses it for
     * the selection and then resets it to -1.
     */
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
    /**
     * Index of the tab that was long-pressed for renaming. While tabModify is true it is used
     * instead of nSelectedTabIndex, so a tab can be renamed without switching to it.
     */
    private int nTempTabIndex = -1;
    /**
     * A tab long-press sets this, and it is cleared when the rename dialog is applied or
     * cancelled. showTabAddEditDialog and reNameFunction branch on it.
     */
    private boolean tabModify = false;
    /**
     * Lines of viewer text built by CViewerParsing from chipsList whenever the viewer is switched
     * on.
     */
    private ArrayList<String> cViewerStr = new ArrayList();
    private static RelativeLayout tabAddBtn;
    private static LinearLayout tabAddArea;
    private static LinearLayout funcAddArea;
    /**
     * Set in onCreate and passed to CViewerParsing as the activity.
     */
    public static MainActivity mMainActivity;
    private static final int MSG_PROGLG_DISMISS = 200;
    private static final int MSG_DOWN_SUCCESS = 201;
    /**
     * DownCheckThread waits for this to become true. Both the thread and the MSG_PROGLG_DISMISS
     * handler set it back to false, so a stale success does not end the next action.
     */
    public static boolean FLAG_DOWN_SUCCESS = false;
    private MakeToast mMakeToast;
    /**
     * Default save folder, set in onCreate. Project files go to Constants.mFilePath instead
     * whenever that is not null.
     */
    private String PATH_TO_SAVE = "";
    private ProgressBar mProgressBar;
    private Dialog downLoadDialog;
    private TextView progressText;
    private DownCheckThread mDownCheckThread;
    /**
     * Of the five callbacks, only disconnected acts: it clears mConnecting so later downloads,
     * runs and stops report "not connected", and it shows a toast.
     */
    private final BluetoothListener mBluetoothListener = new BluetoothListener() {
        @Override
        public void stateChanged() {

        }

        @Override
        public void connected() {

        }

        @Override
        public void disconnected() {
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
    private IntentFilter detachedFilter;
    private BroadcastReceiver attachedReceiver;
    private BroadcastReceiver detachedReceiver;
    /**
     * These record which action started the current DownCheckThread. Only mFlag_btn_down leads to
     * the download-complete toast, runStopFlagCheck reports the other two, and the detach receiver
     * checks all three to decide whether to dismiss. The dismiss message clears all of them.
     */
    private boolean mFlag_btn_down = false;
    private boolean mFlag_btn_run = false;
    private boolean mFlag_btn_stop = false;
    /**
     * Created with the no-argument constructor during field initialization, so it is bound to the
     * looper of the thread that builds the activity. Messages sent from DownCheckThread therefore
     * run on that thread and may touch views.
     */
    public Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGLG_DISMISS:
                    // Ends any download, run or stop. It closes the dialog, clears the flags and
                    // counters, stops and drops mBuffSender, and clears isDownInterrupt so a
                    // running DownCheckThread leaves its loop.
                    progressBarDlgDismiss();
                    mFlag_btn_down = false;
                    mFlag_btn_run = false;
                    mFlag_btn_stop = false;
                    UsbConstants.COUNT_STEP = 0;
                    MainActivity.FLAG_DOWN_SUCCESS = false;
                    isDownInterrupt = false;
                    if (mDownCheckThread != null) {
                        mDownCheckThread = null;
                    }
                    if (mBuffSender != null) {
                        mBuffSender.stop();
                        mBuffSender = null;
                    }
                    // The buttons are re-enabled through a separate message, which is handled
                    // after this one returns.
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
                    // The early return when PROGRESS_MAX_SIZE is 0 keeps the percentage below from
                    // dividing by zero. It also covers updates that arrive before progressBarDlg
                    // has built the views.
                    if (downLoadDialog == null || progressText == null || UsbConstants.PROGRESS_MAX_SIZE == 0)
                        return;
                    if (downLoadDialog.isShowing() && mProgressBar != null) {
                        mProgressBar.setProgress(UsbConstants.COUNT_STEP);
                        // The multiply and divide are done in int before widening to float. For
                        // example, COUNT_STEP 37 of 200 gives 3700 / 200 = 18, shown as "18%". A
                        // COUNT_STEP past the maximum is capped at 100%.
                        float mProgress = UsbConstants.COUNT_STEP * 100 / UsbConstants.PROGRESS_MAX_SIZE;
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
     * Loop condition of DownCheckThread. Its constructor sets it, and either a seen success or the
     * MSG_PROGLG_DISMISS handler clears it.
     */
    private boolean isDownInterrupt = false;
    /**
     * Project-text snapshots, newest last; the newest is the state on screen, so undo needs at
     * least two. saveProjectFile drops the oldest entry once ten are stored, and a real load or
     * new project empties the stack.
     */
    private Stack<String> undoStack = new Stack<>();
    /**
     * Snapshots taken off undoStack by undo, newest last. Redo takes from the end, and every new
     * snapshot pushed by saveProjectFile empties this list.
     */
    private ArrayList<String> redoQueue = new ArrayList<>();

    // Polls until the download finishes, then tells the handler to report and close the progress dialog
    private class DownCheckThread extends Thread {
        // Set when the thread is made, before it starts, so a MSG_PROGLG_DISMISS that comes first
        // still ends it.
        DownCheckThread() {
            isDownInterrupt = true;
        }

        @Override
        public void run() {
            super.run();
            // The loop runs until it sees success or until MSG_PROGLG_DISMISS clears the flag.
            while (isDownInterrupt) {
                // Polls the static FLAG_DOWN_SUCCESS every 20 ms. Once it is true, the thread
                // reports, resets the flag and leaves the loop.
                if (FLAG_DOWN_SUCCESS) {
                    if (mFlag_btn_down) {
                        // Only a download shows the completion toast; run and stop go straight to
                        // the dismiss message.
                        downLoadHandler.sendEmptyMessage(MSG_DOWN_SUCCESS);
                    } else if (!mFlag_btn_run) {
                        if (!mFlag_btn_stop) {
                        }
                    }
                    // The dismiss message closes the dialog, re-enables the buttons and clears the
                    // action flags. Clearing the two fields here as well ends this loop without
                    // waiting for the handler.
                    downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
                    FLAG_DOWN_SUCCESS = false;
                    isDownInterrupt = false;
                }
                ThreadSleep(20);
            }
        }
    }

    /**
     * A double tap opens the settings dialog for the chip under the finger; a single tap only
     * moves the selection.
     */
    private CustomListView.OnItemTapLister itemTapLister = new CustomListView.OnItemTapLister() {


        @Override
        public void OnDoubleTap(final AdapterView<?> parent, View view, int position, long id) {
            // Ignored while the adapter is in edit mode (isSetMode) or while the viewer list is
            // shown.
            if ((!roboAdapter.isSetMode) && (!flagCViewer)) {
                RoboChipBean chip = chipsList.get(position);
                // The row must be selected first, because SettingDialogCallBack writes the
                // dialog's result into chipsList at mCellSelectPosition.
                mCellSelectPosition = position;

                roboAdapter.nSelectedRow = position;
                roboAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(position);
                SettingBean settingBean = chip.getSetting();
                // The header row opens the rename dialog, but only inside a function tab; the main
                // header does nothing.
                if (chip.getType() == Define.RoboChipTypeNone) {
                    if (nSelectedTabIndex > -1) {
                        showTabAddEditDialog(true);
                    }
                } else if (chip.getType() == Define.RoboChipTypeFunction) {
                    //TAB
                    for (int i = 0; i < tabTitleList.size(); i++) {
                        // A function chip switches to the tab whose title matches its name. If no
                        // title matches, nSelectedTabIndex keeps its value and
                        // setTabButtonsOnMenus just reloads the current tab.
                        if (tabTitleList.get(i).equals(chip.getName())) {
                            nSelectedTabIndex = i;
                        }
                    }
                    setTabButtonsOnMenus(false);
                } else {
                    FragmentTransaction dialogFt = null;
                    DialogFragment newFragment = null;
                    // Each branch removes any fragment already tagged "dialog", so settings
                    // dialogs do not stack. It also adds the transaction to the back stack, so
                    // Back closes the dialog. The dialog receives the chip's own SettingBean.
                    if (chip.getType() == Define.RoboChipTypeDCMotor) { //Dc Motor
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = DcMotorDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeServo) { //Servo
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = ServoDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeVoice) { //Voice
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = VoiceDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeDotMatrix) { //Dot Matrix
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = DotMatrixMainDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeON) { //ON
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = OnDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeOFF) { //OFF
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = OffDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeVariable) { //Variable
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = VariableDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeCalculate) { //Calculator
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = CalculatorDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeDelay) { //Delay
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = DelayDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeWhile) { //While
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = WhileDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeLoop) { //Loop
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = LoopDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeIFElse) { //If
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = IfDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeRemoteControl) { //rc5
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = IRrc5Dialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeRemoteControl8) { //rc8
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = IRrc8Dialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeBluetoothRC12) { //rc12
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = BluetoothRC12Dialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeBluetoothRC10) { //rc10
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = BluetoothRC10Dialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeContactSW) { //contactSwitch
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = ContactSwDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeRand) { //rand
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = RandDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeIRSensor) { //irSensor
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = IRsensorDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeMagnetic) { //magnetic
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = MagneticDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypePIRSensor) { //PIR
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = PIRsensorDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeTiltSensor) { //tilt
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = TiltsensorDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeColorSensor) { //color
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = ColorSensorDialog.newInstance(settingBean);
                    } else if (chip.getType() == Define.RoboChipTypeNewColorSensor) { //new color
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = NewColorSensorDialog.newInstance(settingBean);
                    } else {
                        // End chips, Else, Break and any other type have no settings dialog, so
                        // nothing is shown.
                        return;
                    }
                    // show commits the prepared transaction under the same "dialog" tag that the
                    // branches look up.
                    newFragment.show(dialogFt, "dialog");

                }
            }
        }

        @Override
        public void OnSingleTap(final AdapterView<?> parent, View view, int position, long id) {

            // Works in every mode, including edit and viewer mode, so insert and paste positions
            // can be chosen there too.
            mCellSelectPosition = position;
            roboAdapter.nSelectedRow = position;
            roboAdapter.notifyDataSetChanged();

            listView.smoothScrollToPosition(position);
        }
    };

    /**
     * An interrupt is only logged; the sleep is cut short and the caller's loop continues.
     */
    private void ThreadSleep(int period) {
        try {
            Thread.sleep(period);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the save folder under the app's external files directory if it is missing, then asks
     * the media scanner to scan it.
     */
    private void addBeginFolder() {
        String strNewPath = getExternalFilesDir(null).getPath() + "/save/";
        File file = new File(strNewPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
    }

    /**
     * Passed to SettingActivity as extras when the settings button is pressed; mConnected also
     * picks the request code.
     */
    private String mDeviceName = "";
    private String mDeviceAddress = "";
    private boolean mConnected = false;

    /**
     * The SerialInputOutputManager calls this on the executor thread, and runOnUiThread moves
     * delivery to the UI thread. Data goes to the first receiver present: the firmware download
     * screen, then the active BuffSender while no settings screen is open, then the settings
     * screen.
     */
    public final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onRunError(Exception e) {
        }

        @Override
        public void onNewData(final byte[] data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (FirmDownLoadActivity.firmDownLoadActivity != null) {
                        FirmDownLoadActivity.firmDownLoadActivity.newResponseData(data);
                    } else {
                        if (mBuffSender != null && SettingActivity.settingActivity == null) {
                            mBuffSender.newResponseData(data);
                        } else {
                            if (SettingActivity.settingActivity != null) {
                                SettingActivity.settingActivity.newResponseData(data);
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Returns null for null or empty input. Each byte is masked to 0..255, prefixed with "0" and
     * cut to its last two characters, so {-1, 10} becomes "ff0a".
     */
    public static String byteArrayToHex(byte[] ba) {
        if (ba == null || ba.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);
            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    /**
     * Maps a servo value to the output value for the configured servo type and zero adjustment,
     * clamped to 0..220.
     */
    private int calculateServoValue(int v) {
        // The servo type and zero adjustment come from the preferences written by ServoTypeDialog.
        // A missing type defaults to SERVO_TYPE_DIGITAL_RS, and a missing adjustment defaults to
        // 0.
        SharedPreferences sharedPreferences = getSharedPreferences(ServoTypeDialog.PREFERENCES_KEY_SERVO_DETAILED_SETTINGS, 0);
        // servo_type is true for every stored type except SERVO_TYPE_DIGITAL. True selects the
        // constants 108 and 95; SERVO_TYPE_DIGITAL uses 102 and 92 plus the extra term near the
        // end.
        boolean servo_type = !sharedPreferences.getString(ServoTypeDialog.PREFERENCES_VALUE_SERVO_TYPE, ServoTypeDialog.SERVO_TYPE_DIGITAL_RS).equals(ServoTypeDialog.SERVO_TYPE_DIGITAL);

        int servo_offset = sharedPreferences.getInt(ServoTypeDialog.PREFERENCES_VALUE_SERVO_ZEROADJUSTMENT, 0);

        float _offset = servo_type ? 108f : 102f;
        float _range = servo_type ? 95f : 92f;

        float offset = _offset;
        float range = _range;
        float expand_range = 220f;


        // range becomes a scale factor, 95 / 108 ≈ 0.8796 or 92 / 102 ≈ 0.9020, and offet_3 is
        // three times that factor.
        range = range / offset;

        float offet_3 = range * 3f;
        float value = 0;

        // This is the distance from the centre value, scaled. If the raw distance is more than
        // _range, the excess is scaled again and added in the same direction, which stretches both
        // ends of the scale.
        value = ((v - offset) * range);


        if (Math.abs(v - offset) > _range) {
            float offset_value = ((Math.abs(v - offset) - _range) * range);
            if (value <= 0) {
                value = value + (offset_value * -1f);
            } else {
                value = value + offset_value;
            }
        }

        // The value is shifted back to the centre plus three times the scale, and the stored zero
        // adjustment is added, scaled the same way. Example, servo_type true, adjustment 0: v =
        // 108 gives 0 + 108 + 2.64 = 110.64; v = 0 gives -95.0 - 11.43 + 110.64 = 4.20.
        value = value + offset + offet_3 + ((float) servo_offset * range);
        float target_value = 0;
        if (servo_type) {
            target_value = value;
        } else {
            // SERVO_TYPE_DIGITAL adds up to about 8 more in proportion to v. For example, v = 102
            // gives 104.71 + 3.81 = 108.52.
            target_value = value + (v / 214f) * 8f;
        }

        // Clamped to 0..220 and truncated, so the examples above give 110, 4 and 108.
        int finalValue = (int) Math.max(0, Math.min(expand_range, target_value));
        return finalValue;
    }

    /**
     * Copies the ticked chips into copyChipList, taking a ticked block start together with
     * everything up to its matching end. It then saves and reloads the tab, and reports whether
     * function chips had to be skipped.
     */
    private void copySelectedChipList() {
        copyChipList.clear();
        for (int i = 0; chipsList.size() > i; i++) {
            RoboChipBean chipBean = chipsList.get(i);
            if (chipBean.isEditSelect()) {
                int type = chipBean.getType();
                // Depth is the number of enclosing blocks. loadArrayListFromFile gives an end chip
                // the same depth as its start, and the scan below relies on that to find the
                // matching end.
                int depth = chipBean.getArrayDepth().size();

                // Function chips are not copied, but they stay ticked so the count after the
                // reload can warn about them.
                if (type != Define.RoboChipTypeFunction) {
                    copyChipList.add(chipBean);
                }

                // For a block start, the do-while copies the following chips, ticked or not, until
                // one has the matching end type at the same depth. Example: While at depth 0,
                // Delay, WhileEnd at depth 0 copies all three even if only While was ticked. i is
                // left on the end chip, so the outer loop resumes after it.
                if (type == Define.RoboChipTypeWhile || type == Define.RoboChipTypeIFElse || type == Define.RoboChipTypeLoop || type == Define.RoboChipTypeRemoteControl || type == Define.RoboChipTypeRemoteControl8 ||
                        type == Define.RoboChipTypeBluetoothRC10 || type == Define.RoboChipTypeBluetoothRC12 || type == Define.RoboChipTypeContactSW || type == Define.RoboChipTypeRand || type == Define.RoboChipTypeIRSensor ||
                        type == Define.RoboChipTypeMagnetic || type == Define.RoboChipTypePIRSensor || type == Define.RoboChipTypeTiltSensor || type == Define.RoboChipTypeColorSensor || type == Define.RoboChipTypeNewColorSensor) {
                    // Block chips: copy everything up to the matching end chip at the same depth.

                    int _nType = Define.RoboChipTypeNone;
                    if (type == Define.RoboChipTypeWhile) { //while
                        _nType = Define.RoboChipTypeWhileEnd;
                    } else if (type == Define.RoboChipTypeIFElse) { //if
                        _nType = Define.RoboChipTypeIFElseEND;
                    } else if (type == Define.RoboChipTypeLoop) { //loop
                        _nType = Define.RoboChipTypeLoopEnd;
                    } else if (type == Define.RoboChipTypeRemoteControl) { //rc5
                        _nType = Define.RoboChipTypeRemoteControlEND;
                    } else if (type == Define.RoboChipTypeRemoteControl8) { //rc8
                        _nType = Define.RoboChipTypeRemoteControl8END;
                    } else if (type == Define.RoboChipTypeBluetoothRC10) { //rc10
                        _nType = Define.RoboChipTypeBluetoothRC10END;
                    } else if (type == Define.RoboChipTypeBluetoothRC12) { //rc12
                        _nType = Define.RoboChipTypeBluetoothRC12END;
                    } else if (type == Define.RoboChipTypeContactSW) { //contact-switch
                        _nType = Define.RoboChipTypeContactSWEND;
                    } else if (type == Define.RoboChipTypeRand) { //rand
                        _nType = Define.RoboChipTypeRandEND;
                    } else if (type == Define.RoboChipTypeIRSensor) { //IRsensor
                        _nType = Define.RoboChipTypeIRSensorEND;
                    } else if (type == Define.RoboChipTypeMagnetic) { //Magnetic
                        _nType = Define.RoboChipTypeMagneticEND;
                    } else if (type == Define.RoboChipTypePIRSensor) { //PIRsensor
                        _nType = Define.RoboChipTypePIRSensorEND;
                    } else if (type == Define.RoboChipTypeTiltSensor) { //Tilt
                        _nType = Define.RoboChipTypeTiltSensorEND;
                    } else if (type == Define.RoboChipTypeColorSensor) { //colorSensor
                        _nType = Define.RoboChipTypeColorSensorEND;
                    } else if (type == Define.RoboChipTypeNewColorSensor) { //new ColorSensor
                        _nType = Define.RoboChipTypeNewColorSensorEND;
                    }

                    int endType;
                    int endDepth;
                    do {
                        i++;
                        // If no matching end exists, the scan stops at the end of the list instead
                        // of reading past it.
                        if (chipsList.size() <= i) {
                            break;
                        }
                        RoboChipBean chipBeanJ = chipsList.get(i);
                        copyChipList.add(chipBeanJ);
                        endType = chipBeanJ.getType();
                        endDepth = chipBeanJ.getArrayDepth().size();
                    } while (_nType != endType || depth != endDepth);
                }
            }
        }

        // Saving and reloading rebuilds chipsList from the file, so depths are recomputed and the
        // rows are new objects. The beans already in copyChipList are the objects from before the
        // reload.
        saveArrayListToFile(chipsList, nSelectedTabIndex);

        ArrayList<RoboChipBean> temp = loadSelectedTabOnView(nSelectedTabIndex);

        chipsList.clear();
        int tabCount = 0;
        int checkedCount = 0;
        for (RoboChipBean chip : temp) {
            // In edit mode the ticks survive the reload, so only ticked function chips are
            // unticked here and counted for the warning. Other ticks stay for a following cut or
            // delete.
            if (chip.isEditSelect() && chip.getType() == Define.RoboChipTypeFunction) { //TAB
                chip.setEditSelect(false);
                tabCount++;
            } else { //Chip
                checkedCount++;
            }

            chipsList.add(chip);
        }

        roboAdapter.notifyDataSetChanged();

        // check the copy
        if (tabCount > 0) {
            // Any skipped function chip replaces the normal copy toast with a warning.
            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_function_cannot_copy));
        } else {
            mMakeToast.viewMessage((getResources().getString(R.string.edit_btn_copy)));
        }
    }

	/**
	 * Works like copy, but each copied chip is also removed from chipsList. Function chips are
	 * neither copied nor removed; they stay in place and the index moves past them.
	 */
	private void cutSelectedChipList()
	{
		int nSelectedIndex = 0;
		copyChipList.clear();

		// 복사할 아이템을 먼저 복사버퍼에 복사한다.
		while(chipsList.size() > nSelectedIndex)
		{
			RoboChipBean roboChipBean = chipsList.get(nSelectedIndex);
			boolean b = roboChipBean.isEditSelect();
			if(b == true)
			{
				// 선택된 칩이 블록 시작 칩이면 반복문을 돌면서 짝이 되는 끝 칩까지 넣어줘야 한다.
				int nSelectedType = roboChipBean.getType();
				int arrayDepth = roboChipBean.getArrayDepth().size();
				if(nSelectedType != Define.RoboChipTypeFunction)
				{
					copyChipList.add(roboChipBean);
					// Removing a row shifts the next row into nSelectedIndex, so the index only
					// advances when a row stays in the list.
					chipsList.remove(nSelectedIndex);
				}
				else
					nSelectedIndex++;

				if( nSelectedType == Define.RoboChipTypeWhile || nSelectedType == Define.RoboChipTypeIFElse || nSelectedType == Define.RoboChipTypeLoop || nSelectedType == Define.RoboChipTypeRemoteControl || nSelectedType == Define.RoboChipTypeRemoteControl8 ||
					nSelectedType == Define.RoboChipTypeBluetoothRC10 ||nSelectedType == Define.RoboChipTypeBluetoothRC12 || nSelectedType == Define.RoboChipTypeContactSW || nSelectedType == Define.RoboChipTypeRand || nSelectedType == Define.RoboChipTypeIRSensor ||
					nSelectedType == Define.RoboChipTypeMagnetic || nSelectedType == Define.RoboChipTypePIRSensor || nSelectedType == Define.RoboChipTypeTiltSensor || nSelectedType == Define.RoboChipTypeColorSensor || nSelectedType == Define.RoboChipTypeNewColorSensor)
				{
					int nEndType = Define.RoboChipTypeNone;

					// 시작 칩 타입에 짝이 되는 끝 칩 타입을 구한다.
					if(nSelectedType == Define.RoboChipTypeWhile)
						nEndType = Define.RoboChipTypeWhileEnd;
					else if(nSelectedType == Define.RoboChipTypeIFElse)
						nEndType = Define.RoboChipTypeIFElseEND;
					else if(nSelectedType == Define.RoboChipTypeLoop)
						nEndType = Define.RoboChipTypeLoopEnd;
					else if(nSelectedType == Define.RoboChipTypeRemoteControl)
						nEndType = Define.RoboChipTypeRemoteControlEND;
					else if(nSelectedType == Define.RoboChipTypeRemoteControl8)
						nEndType = Define.RoboChipTypeRemoteControl8END;
					else if(nSelectedType == Define.RoboChipTypeBluetoothRC10)
						nEndType = Define.RoboChipTypeBluetoothRC10END;
					else if(nSelectedType == Define.RoboChipTypeBluetoothRC12)
						nEndType = Define.RoboChipTypeBluetoothRC12END;
					else if(nSelectedType == Define.RoboChipTypeContactSW)
						nEndType = Define.RoboChipTypeContactSWEND;
					else if(nSelectedType == Define.RoboChipTypeRand)
						nEndType = Define.RoboChipTypeRandEND;
					else if(nSelectedType == Define.RoboChipTypeIRSensor)
						nEndType = Define.RoboChipTypeIRSensorEND;
					else if(nSelectedType == Define.RoboChipTypeMagnetic)
						nEndType = Define.RoboChipTypeMagneticEND;
					else if(nSelectedType == Define.RoboChipTypePIRSensor)
						nEndType = Define.RoboChipTypePIRSensorEND;
					else if(nSelectedType == Define.RoboChipTypeTiltSensor)
						nEndType = Define.RoboChipTypeTiltSensorEND;
					else if(nSelectedType == Define.RoboChipTypeColorSensor)
						nEndType = Define.RoboChipTypeColorSensorEND;
					else if(nSelectedType == Define.RoboChipTypeNewColorSensor)
						nEndType = Define.RoboChipTypeNewColorSensorEND;

					// Removes and copies the chips after the start until the matching end type
					// appears at the start chip's depth, or until the list runs out.
					while(true)
					{
						if(chipsList.size() > nSelectedIndex)
						{
							RoboChipBean copyRoboChipBean = chipsList.get(nSelectedIndex);
							copyChipList.add(copyRoboChipBean);
							nSelectedType = copyRoboChipBean.getType();
							arrayDepth = copyRoboChipBean.getArrayDepth().size();
							chipsList.remove(nSelectedIndex);
							if( (nEndType == nSelectedType) && ( roboChipBean.getArrayDepth().size() == arrayDepth) )
							{
								break;
							}
						}
						else
						{
							break;
						}
					}
				}
			}
			else
			{
				nSelectedIndex++;
			}
		}

		// The reduced list is written to the tab file before saveProjectFile builds its snapshot,
		// because the snapshot reads every tab from its file.
		saveArrayListToFile(chipsList, nSelectedTabIndex);

		// 칩이 하나도 없으면 미니맵 모드로 전환한다.
		if(chipsList.size() < 1)
		{
			// With no rows left at all, edit mode is switched off and the minimap button is shown
			// again.
			minimapArea.setVisibility(View.VISIBLE);
			minimapLineaArea.setVisibility(View.GONE);
			roboAdapter.isSetMode = false;
		}

		saveProjectFile(null, true);

		int nValueChipCount = 0;
		int nOtherChipCount = 0;

		// Ticked function chips remain after the cut. They are unticked here and counted so the
		// toast can warn that functions cannot be cut.
		for(RoboChipBean c : chipsList)
		{
			boolean b = c.isEditSelect();
			int nSelectedType = c.getType();

			if( (b == true) && (nSelectedType == Define.RoboChipTypeFunction) )
			{
				nValueChipCount++;
				c.setEditSelect(false);
			}
			else
				nOtherChipCount++;
		}

		// 선택을 전부 해제한다.
		mCellSelectPosition = 0;
		roboAdapter.nSelectedRow = 0;
		roboAdapter.notifyDataSetChanged();

		// 토스트 메시지로 결과를 표시한다.
		if(nValueChipCount > 0)
			mMakeToast.viewMessage(this.getResources().getString(R.string.msg_warning_function_cannot_cut));
		else
			mMakeToast.viewMessage(this.getResources().getString(R.string.edit_btn_cut));
	}

	/**
	 * Removes every ticked chip. A ticked block start also removes all rows up to its matching end
	 * at the same depth, whether those rows are ticked or not.
	 */
	private void deleteSelectedChipList()
	{
		int nSelectedIndex = 0;

		while(chipsList.size() > nSelectedIndex)
		{
			RoboChipBean roboChipBean = chipsList.get(nSelectedIndex);
			boolean b = roboChipBean.isEditSelect();

			if(b == true)
			{
				// 선택된 칩이 블록 시작 칩이면 반복문을 돌면서 짝이 되는 끝 칩까지 없애줘야 한다.
				int nSelectedType = roboChipBean.getType();
				int arrayDepth = roboChipBean.getArrayDepth().size();

				// The start is removed before checking for a block, so the scan below begins on
				// the row after it without moving the index.
				chipsList.remove(nSelectedIndex);

				if( nSelectedType == Define.RoboChipTypeWhile || nSelectedType == Define.RoboChipTypeIFElse || nSelectedType == Define.RoboChipTypeLoop || nSelectedType == Define.RoboChipTypeRemoteControl || nSelectedType == Define.RoboChipTypeRemoteControl8 ||
					nSelectedType == Define.RoboChipTypeBluetoothRC10 ||nSelectedType == Define.RoboChipTypeBluetoothRC12 || nSelectedType == Define.RoboChipTypeContactSW || nSelectedType == Define.RoboChipTypeRand || nSelectedType == Define.RoboChipTypeIRSensor ||
					nSelectedType == Define.RoboChipTypeMagnetic || nSelectedType == Define.RoboChipTypePIRSensor || nSelectedType == Define.RoboChipTypeTiltSensor || nSelectedType == Define.RoboChipTypeColorSensor || nSelectedType == Define.RoboChipTypeNewColorSensor)
				{
					int nEndType = Define.RoboChipTypeNone;

					// 시작 칩 타입에 짝이 되는 끝 칩 타입을 구한다.
					if(nSelectedType == Define.RoboChipTypeWhile)
						nEndType = Define.RoboChipTypeWhileEnd;
					else if(nSelectedType == Define.RoboChipTypeIFElse)
						nEndType = Define.RoboChipTypeIFElseEND;
					else if(nSelectedType == Define.RoboChipTypeLoop)
						nEndType = Define.RoboChipTypeLoopEnd;
					else if(nSelectedType == Define.RoboChipTypeRemoteControl)
						nEndType = Define.RoboChipTypeRemoteControlEND;
					else if(nSelectedType == Define.RoboChipTypeRemoteControl8)
						nEndType = Define.RoboChipTypeRemoteControl8END;
					else if(nSelectedType == Define.RoboChipTypeBluetoothRC10)
						nEndType = Define.RoboChipTypeBluetoothRC10END;
					else if(nSelectedType == Define.RoboChipTypeBluetoothRC12)
						nEndType = Define.RoboChipTypeBluetoothRC12END;
					else if(nSelectedType == Define.RoboChipTypeContactSW)
						nEndType = Define.RoboChipTypeContactSWEND;
					else if(nSelectedType == Define.RoboChipTypeRand)
						nEndType = Define.RoboChipTypeRandEND;
					else if(nSelectedType == Define.RoboChipTypeIRSensor)
						nEndType = Define.RoboChipTypeIRSensorEND;
					else if(nSelectedType == Define.RoboChipTypeMagnetic)
						nEndType = Define.RoboChipTypeMagneticEND;
					else if(nSelectedType == Define.RoboChipTypePIRSensor)
						nEndType = Define.RoboChipTypePIRSensorEND;
					else if(nSelectedType == Define.RoboChipTypeTiltSensor)
						nEndType = Define.RoboChipTypeTiltSensorEND;
					else if(nSelectedType == Define.RoboChipTypeColorSensor)
						nEndType = Define.RoboChipTypeColorSensorEND;
					else if(nSelectedType == Define.RoboChipTypeNewColorSensor)
						nEndType = Define.RoboChipTypeNewColorSensorEND;

					while(true)
					{
						if(chipsList.size() > nSelectedIndex)
						{
							RoboChipBean copyRoboChipBean = chipsList.get(nSelectedIndex);
							nSelectedType = copyRoboChipBean.getType();
							arrayDepth = copyRoboChipBean.getArrayDepth().size();
							chipsList.remove(nSelectedIndex);

							// The end row itself is removed before the loop breaks, so the whole
							// block is gone.
							if( (nEndType == nSelectedType) && ( roboChipBean.getArrayDepth().size() == arrayDepth) )
							{
								break;
							}
						}
						else
						{
							break;
						}
					}
				}
			}
			else
			{
				nSelectedIndex++;
			}
		}

		// Saves the tab, pushes an undo snapshot, and sends the selection back to row 0.
		saveArrayListToFile(chipsList, nSelectedTabIndex);
		saveProjectFile(null, true);

		mCellSelectPosition = 0;
		roboAdapter.nSelectedRow = 0;
		roboAdapter.notifyDataSetChanged();
		// 토스트 메시지로 삭제 결과를 표시한다.
		mMakeToast.viewMessage(this.getResources().getString(R.string.edit_btn_delete));

		// Fewer than two rows means only the header is left. Edit mode then ends, all ticks are
		// cleared, and the bottom menu slides back in.
		if(chipsList.size() < 2)
		{
			minimapLineaArea.setVisibility(View.GONE);

			minimapArea.setVisibility(View.VISIBLE);
			bottomMenu.setVisibility(View.VISIBLE);
			bottomMenu.startAnimation(bottomdropDown);

			for(int i = 0; i < chipsList.size(); i++)
			{
				chipsList.get(i).setEditSelect(false);
			}
			roboAdapter.isSetMode = false;
		}
	}

	/**
	 * Looks strVariable up in the comma-separated list under Define.PrefVariable and returns its
	 * index as a byte; for example, with "a,b,c", "c" gives 2. A missing name, an empty list or a
	 * null preference gives 0, the same as the first variable.
	 */
	private byte getAddressVariable(String strVariable)
	{
		byte nVariableIndex = 0;

		SharedPreferences pref = getSharedPreferences(Define.Pref, MODE_PRIVATE);
		String strArray = pref.getString(Define.PrefVariable, null);

		ArrayList<String> variableArrayList = null;

		if(strArray != null && strArray.length() > 0)
		{
			String str[] = strArray.split(",");
			variableArrayList = new ArrayList<String>(Arrays.asList(str));

			if(variableArrayList != null && variableArrayList.size() > 0)
			{
				for(int nIndex = 0; nIndex < variableArrayList.size(); nIndex++)
				{
					if(variableArrayList.get(nIndex).equals(strVariable) == true)
					{
						nVariableIndex = (byte)nIndex;
						break;
					}
				}
			}
		}

		return nVariableIndex;
	}// O

	/**
	 * Maps the calculator operator index 0..3 (+, -, *, /) to its opcode. This is the order
	 * makeArrayFromChips and makeStringForChips use; any other index gives 0.
	 */
	private byte getDataFromOperations(int nOperation)
	{
		byte storedata = 0x00;

		switch(nOperation)
		{
			case 0x00:
				storedata = CHIP_HEX_ADD[0];	// +
				break;
			case 0x01:
				storedata = CHIP_HEX_SUBT[0];// -
				break;
			case 0x02:
				storedata = CHIP_HEX_MULT[0];// *
				break;
			case 0x03:
				storedata = CHIP_HEX_DIVD[0];	// /
				break;
		}

		return storedata;
	}// E

	/**
	 * Maps a comparison index 1..6 to an opcode and anything else to 0. While chips store 1..6
	 * directly, with 0 meaning no comparison. IF chips store 0..5, so the IF branch of
	 * makeHexForChips adds 1 first.
	 */
	private byte getDataFromOperations2(int nOperation)
	{
		byte bRes = 0x00;

		switch(nOperation)
		{
			case 0x01:
				bRes = CHIP_HEX_LEFTB[0];	// <
				break;
			case 0x02:
				bRes = CHIP_HEX_RIGHTB[0];// >
				break;
			case 0x03:
				bRes = CHIP_HEX_EQUAL[0];// ==
				break;
			case 0x04:
				bRes = CHIP_HEX_LEFTBE[0];// <=
				break;
			case 0x05:
				bRes = CHIP_HEX_RIGHTBE[0];	// >=
				break;
			case 0x06:
				bRes = CHIP_HEX_NOTEQ[0];	// !=
				break;
		}

		return bRes;
	}

	/**
	 * Reads two hex digits per byte. The length is halved with integer division, so a trailing odd
	 * digit is ignored: "0a1" gives {0x0a}. Null or empty input gives null, and a pair that is not
	 * hex throws NumberFormatException.
	 */
	public static byte[] hexToByteArray(String hex)
	{
		if (hex == null || hex.length() == 0)
		{
			return null;
		}

		byte [] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++)
		{
			ba[i] = (byte)(Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16));
		}

		return ba;
	}

	/**
	 * Returns the first byte of the hex string, or 0 when there is none.
	 */
	public static byte hexToByte(String data)
	{
		byte[] ba = hexToByteArray(data);

		if((ba != null) && (ba.length > 0))
			return ba[0];
		else
			return 0x00;
	}

	/**
	 * True only for a non-empty string of ASCII digits 0-9, so "-5", "1.5" and "" are all false.
	 * The parser uses it to tell numeric values apart from variable names and keywords.
	 */
	public static boolean isNumeric(String s)
	{
		boolean bRet = false;

		if( (s != null) && (s.length() > 0) )
		{
			char[] ch = s.toCharArray();
			for (char c : ch)
			{
				if (c < 0x30 || c > 0x39)
				{
					return false;
				}
				else
				{
					bRet = true;
				}
			}
		}
		return bRet;
	}

  /**
   * Turns the token list from LoadFileParsing into chips. Each branch starts with i on its keyword
   * and leaves i on the last token it consumed, and the shared step at the end moves on one token.
   * Tokens that no branch recognizes, such as "{", "KEY", "INPUT_PORT" or stray numbers, are
   * skipped. arrayImage tracks the open blocks so each "}" becomes the right end chip.
   */
  private ArrayList<RoboChipBean> makeArrayFromChips(ArrayList<String> arrayLoadData) {
    ArrayList<RoboChipBean> arrayBlockList = new ArrayList<>();
    RoboChipBean roboChipBean;
    // types of the currently open blocks, closed again by "}"
    ArrayList<Integer> arrayImage = new ArrayList<>();

    int i = 0;
    while (i < arrayLoadData.size()) {
      String stringData = arrayLoadData.get(i);

      // The form is CALL followed by the function name; the name token is consumed here.
      if (stringData.toUpperCase().equals("CALL")) {
        String stringPath = arrayLoadData.get(i + 1);
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeFunction);
        roboChipBean.setName(stringPath);
        arrayBlockList.add(roboChipBean);
        i += 1;
      } else if (stringData.toUpperCase().equals("DIRECTION")) {
        // Four motor entries follow, each "OFF" or "ON n F|B speed". Example: DIRECTION ON 1 F 20
        // OFF OFF OFF turns motor 1 on, forward, at 20.
        int intSpeed = 0;
        boolean isMotor, isForward;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeDCMotor);
        roboChipBean.setName("DC Motor");
        SettingBean settingBean = new SettingBean();
        for (int j = 0; j < 4; j++) {
          i++;
          isMotor = false;
          isForward = true;
          if (arrayLoadData.get(i).toUpperCase().equals("ON")) {
            isMotor = true;
            // Skips the motor number to reach F or B; any token other than F counts as backward.
            i += 2;
            isForward = arrayLoadData.get(i).toUpperCase().equals("F");
            i += 1;
            intSpeed = Integer.parseInt(arrayLoadData.get(i));
          }
          // A motor that is off gets speed 15, the same default the dc_motor palette button sets.
          if (j == 0) {
            settingBean.setMotor1(isMotor);
            settingBean.setForward1(isForward);
            if (isMotor) settingBean.setnSpeedDegree1(intSpeed);
            else settingBean.setnSpeedDegree1(15);
          } else if (j == 1) {
            settingBean.setMotor2(isMotor);
            settingBean.setForward2(isForward);
            if (isMotor) settingBean.setnSpeedDegree2(intSpeed);
            else settingBean.setnSpeedDegree2(15);
          } else if (j == 2) {
            settingBean.setMotor3(isMotor);
            settingBean.setForward3(isForward);
            if (isMotor) settingBean.setnSpeedDegree3(intSpeed);
            else settingBean.setnSpeedDegree3(15);
          } else if (j == 3) {
            settingBean.setMotor4(isMotor);
            settingBean.setForward4(isForward);
            if (isMotor) settingBean.setnSpeedDegree4(intSpeed);
            else settingBean.setnSpeedDegree4(15);
          }
        }
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("SERVO")) {
        // Five entries follow, each "OFF" or "ON n degree"; a servo that is off gets degree 0.
        int intDegree;
        boolean isMotor;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeServo);
        roboChipBean.setName("Servo");
        SettingBean settingBean = new SettingBean();
        for (int j = 0; j < 5; j++) {
          i++;
          isMotor = false;
          intDegree = 0;
          if (arrayLoadData.get(i).toUpperCase().equals("ON")) {
            isMotor = true;
            i += 2;
            intDegree = Integer.parseInt(arrayLoadData.get(i));
          }
          if (j == 0) {
            settingBean.setMotor1(isMotor);
            settingBean.setnSpeedDegree1(intDegree);
          } else if (j == 1) {
            settingBean.setMotor2(isMotor);
            settingBean.setnSpeedDegree2(intDegree);
          } else if (j == 2) {
            settingBean.setMotor3(isMotor);
            settingBean.setnSpeedDegree3(intDegree);
          } else if (j == 3) {
            settingBean.setMotor4(isMotor);
            settingBean.setnSpeedDegree4(intDegree);
          } else if (j == 4) {
            settingBean.setMotor5(isMotor);
            settingBean.setnSpeedDegree5(intDegree);
          }
        }
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
        // Skips the three extra OFF lines that makeStringForChips writes after the five servo
        // entries, leaving i on the last of them.
        i += 3;
      } else if (stringData.toUpperCase().equals("VOICE")) {
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeVoice);
        roboChipBean.setName("Voice");
        i += 1;
        String stringName = arrayLoadData.get(i);
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(Integer.parseInt(stringName));
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("LED_MATRIX")) {
        // The layout written by makeStringForChips is: LED_MATRIX port, DATA_TYPE 0, then
        // "FONT_DATA j value" ten times, then ROTATE 0. The colour mode is set to 1 here.
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeDotMatrix);
        roboChipBean.setName("Dot Matrix");
        i++;
        String stringPort = arrayLoadData.get(i);
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(Integer.parseInt(stringPort));
        settingBean.setnColor(1);
        ArrayList<Integer> arrayColor = new ArrayList<>();
        // i lands on the 0 after DATA_TYPE. Each +3 steps over FONT_DATA and its index to the
        // value, and the loop continues while the next token is FONT_DATA. After the tenth value,
        // ROTATE and its 0 are left for the main loop to skip.
        i += 2;
        do {
          i = i + 3;            // move next
          arrayColor.add(Integer.parseInt(arrayLoadData.get(i)));
        } while (arrayLoadData.get(i + 1).toUpperCase().equals("FONT_DATA"));
        ArrayList<Integer> arrayNew = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0));
        // The ten column values are unpacked into a 5 × 7 grid, cell k + j × 5 for column k and
        // row j. Bit j of column k means colour 1, bit j of column k + 5 means colour 2, and both
        // mean 3. Example: column 0 = 1 and column 5 = 1 make cell 0 colour 3. Any count other
        // than ten leaves the grid all zeros.
        if (arrayColor.size() == 10) {
          for (int k = 0; k < 5; k++) {
            for (int j = 0; j < 7; j++) {
              int nIndex = k + j * 5;
              int old1, old2, nOld, nNew = 0;
              old1 = arrayColor.get(k);
              old2 = arrayColor.get(k + 5);
              nOld = (1 << j);
              if ((old1 & nOld) == nOld && (old2 & nOld) == nOld) nNew = 3;
              else if ((old2 & nOld) == nOld) nNew = 2;
              else if ((old1 & nOld) == nOld) nNew = 1;
              else {
                arrayNew.set(nIndex, 0);
                continue;
              }
              arrayNew.set(nIndex, nNew);
            }
          }
        }
        settingBean.setArrayColorList(arrayNew);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("PORT_ON") || stringData.toUpperCase().equals("PORT_OFF")) {
        // Port numbers follow until a token that is not numeric; numbers outside 1..5 are ignored.
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeOFF);
        roboChipBean.setName("OFF");
        if (stringData.toUpperCase().equals("PORT_ON")) {
          roboChipBean.setType(Define.RoboChipTypeON);
          roboChipBean.setName("ON");
        }
        boolean isOne = false, isTwo = false, isThree = false, isFour = false, isFive = false;
        while (true) {
          i++;
          String stringNum = arrayLoadData.get(i);
          if (isNumeric(stringNum)) {
            int n = Integer.parseInt(stringNum);
            if (n == 1) isOne = true;
            else if (n == 2) isTwo = true;
            else if (n == 3) isThree = true;
            else if (n == 4) isFour = true;
            else if (n == 5) isFive = true;
          } else {
            // Steps back so the main loop's increment lands on the token that ended the list.
            i -= 1;
            break;
          }
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setPort1(isOne);
        settingBean.setPort2(isTwo);
        settingBean.setPort3(isThree);
        settingBean.setPort4(isFour);
        settingBean.setPort5(isFive);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("VAR")) {
        // Written as "VAR name = value", or only "VAR" when the chip has no name.
        String stringName = "";
        int intValue = 0;

        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeVariable);
        roboChipBean.setName("Variable");
        i += 1;
        // A "}", "ON" or any non-numeric token longer than two characters is taken as the next
        // statement. In that case the chip is empty and i steps back, so only names of at most two
        // characters are read as variables.
        String stringVariable = arrayLoadData.get(i);
        // the token is neither a variable name nor "="
        if (stringVariable.equals("}")
            || (stringVariable.length() > 2 && !isNumeric(stringVariable))
            || stringVariable.equals("ON")) {
          i -= 1;
        } else {
          // With "=" but no name, stepping back keeps the +2 below landing on the value. For
          // example, "VAR a = 5" and "VAR = 5" both end with i on 5.
          if (!stringVariable.equals("=")) stringName = stringVariable;
          else i -= 1;
          boolean bExist = false;
          if (stringName.length() > 0) {
            for (String s : arrayLoadVariableNames) {
              if (s.equals(stringName)) {
                bExist = true;
                break;
              }
            }
            // New names are appended in first-seen order, which becomes their address order.
            if (!bExist) arrayLoadVariableNames.add(stringName);
          }
          // Skips "=" to the value. A value that is not an integer throws NumberFormatException
          // here, which LoadFileParsing does not catch.
          i += 2;
          String stringValue = arrayLoadData.get(i);
          intValue = Integer.parseInt(stringValue);
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrName(stringName);
        settingBean.setnValue(intValue);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("CALCULATE")) {
        // Written as "CALCULATE target = v1 op v2", where the target, v1 and v2 may each be
        // missing. Example: "CALCULATE c = a + 3" gives target c, first operand a as a name,
        // operator 0 and second operand 3 as a value.
        i += 1;
        String stringName = arrayLoadData.get(i);
        if (!stringName.equals("}")
            && (stringName.length() <= 2 || isNumeric(stringName))
            && !stringName.equals("ON")) {
          roboChipBean = new RoboChipBean();
          roboChipBean.setType(Define.RoboChipTypeCalculate);
          roboChipBean.setName("Calculate");
          // With no target, step back so nIndex below still starts on "=".
          if (stringName.equals("=")) {
            i -= 1;
            stringName = "";
          }
          // nIndex normally lands on "=". If that token is already an operator, nIndex steps back
          // one so the increment below reaches the operator.
          int nIndex = i + 1;
          String stringNext = arrayLoadData.get(nIndex);
          if (stringNext.equals("+") || stringNext.equals("-") || stringNext.equals("*") || stringNext.equals("/")) {
            nIndex -= 1;
          }
          nIndex += 1;
          String stringOperator = arrayLoadData.get(nIndex);
          String stringValue1;
          // first operand present: the operator follows it
          if (!stringOperator.equals("+") && !stringOperator.equals("-")
              && !stringOperator.equals("*") && !stringOperator.equals("/")) {
            nIndex += 1;
            stringValue1 = stringOperator;
            stringOperator = arrayLoadData.get(nIndex);
          } else {
            stringValue1 = "";
          }

          int intOperator = 0;
          if (stringOperator.equals("+")) intOperator = 0;
          else if (stringOperator.equals("-")) intOperator = 1;
          else if (stringOperator.equals("*")) intOperator = 2;
          else if (stringOperator.equals("/")) intOperator = 3;
          // i moves to the token after the operator, which is the second operand.
          i = nIndex + 1;
          String stringValue2 = arrayLoadData.get(i);
          // Same test as for VAR: a missing second operand leaves the next statement's keyword
          // here, so i steps back and the operand stays empty.
          if (stringValue2.equals("}")
              || (stringValue2.length() > 2 && !isNumeric(stringValue2))
              || stringValue2.equals("ON")) {
            i -= 1;
            stringValue2 = "";
          }

          SettingBean settingBean = new SettingBean();
          settingBean.setStrName1("");
          settingBean.setStrName2("");
          settingBean.setValue1(false);
          settingBean.setValue2(false);
          settingBean.setnValue1(0);
          settingBean.setnValue2(0);
          // Numeric operands become values with isValue set to true; anything else is stored as a
          // variable name, which may be empty.
          if (stringValue1.length() > 0 && isNumeric(stringValue1)) {
            settingBean.setValue1(true);
            settingBean.setnValue1(Integer.parseInt(stringValue1));
          } else settingBean.setStrName1(stringValue1);

          if (stringValue2.length() > 0 && isNumeric(stringValue2)) {
            settingBean.setValue2(true);
            settingBean.setnValue2(Integer.parseInt(stringValue2));
          } else settingBean.setStrName2(stringValue2);
          settingBean.setnOperator(intOperator);
          settingBean.setStrSaveTo(stringName);
          roboChipBean.setSetting(settingBean);
          arrayBlockList.add(roboChipBean);
        } else {
          // Nothing usable follows CALCULATE. An empty calculator chip is added, with both
          // operands as value 0, and the token is left for the main loop.
          i -= 1;
          roboChipBean = new RoboChipBean();
          roboChipBean.setType(Define.RoboChipTypeCalculate);
          roboChipBean.setName("Calculate");
          SettingBean settingBean = new SettingBean();
          settingBean.setStrName1("");
          settingBean.setStrName2("");
          settingBean.setStrSaveTo("");
          settingBean.setnOperator(0);
          settingBean.setnValue1(0);
          settingBean.setnValue2(0);
          settingBean.setValue1(true);
          settingBean.setValue2(true);
          roboChipBean.setSetting(settingBean);
          arrayBlockList.add(roboChipBean);
        }
      } else if (stringData.toUpperCase().equals("DELAY")) {
        // Written as seconds, ".", fraction: "1.5" gives 1 and 5. A value without a dot leaves
        // both parts at 0.
        int intSecond = 0, intMilli = 0;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeDelay);
        roboChipBean.setName("Delay");
        i += 1;
        String stringValue = arrayLoadData.get(i);
        String[] arrayString = stringValue.split("\\.");
        if (arrayString.length > 1) {
          intSecond = Integer.parseInt(arrayString[0]);
          intMilli = Integer.parseInt(arrayString[1]);
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrSecond1(String.valueOf(intSecond));
        settingBean.setStrSecond2(String.valueOf(intMilli));
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("WHILE")) {
        int intOperator = 0;
        String stringName1 = "", stringName2 = "";
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeWhile);
        roboChipBean.setName("While");
        // Every block start pushes its type, so the matching "}" can produce the right end chip.
        arrayImage.add(roboChipBean.getType());
        i += 1;
        String stringValue = arrayLoadData.get(i);
        // A "{" right after WHILE means there is no condition, which is operator 0. Otherwise the
        // three tokens name1, op and name2 follow.
        if (!stringValue.equals("{")) {
          stringName1 = stringValue;
          i += 1;
          String strVal = arrayLoadData.get(i);
          // The operator numbers match the switch in makeStringForChips: the infinity sign is 0, >
          // is 1, < is 2, == is 3, >= is 4, <= is 5 and <> is 6.
          if (strVal.equals("\u221e")) intOperator = 0;
          else if (strVal.equals(">")) intOperator = 1;
          else if (strVal.equals("<")) intOperator = 2;
          else if (strVal.equals("==")) intOperator = 3;
          else if (strVal.equals(">=")) intOperator = 4;
          else if (strVal.equals("<=")) intOperator = 5;
          else if (strVal.equals("<>")) intOperator = 6;
          i += 1;
          stringName2 = arrayLoadData.get(i);
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrName1("");
        settingBean.setStrName2("");
        settingBean.setValue1(false);
        settingBean.setValue2(false);
        settingBean.setnValue1(0);
        settingBean.setnValue2(0);
        // A numeric operand becomes a value; anything else becomes a variable name.
        if (stringName1.length() > 0 && isNumeric(stringName1)) {
          settingBean.setValue1(true);
          settingBean.setnValue1(Integer.parseInt(stringName1));
        } else settingBean.setStrName1(stringName1);
        if (stringName2.length() > 0 && isNumeric(stringName2)) {
          settingBean.setValue2(true);
          settingBean.setnValue2(Integer.parseInt(stringName2));
        } else settingBean.setStrName2(stringName2);
        settingBean.setnOperator(intOperator);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("BREAK")) {
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeBreak);
        roboChipBean.setName("Break");
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("LOOP")) {
        // The form is LOOP followed by the repeat count, stored as nLoop.
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeLoop);
        roboChipBean.setName("Loop");
        arrayImage.add(roboChipBean.getType());
        i += 1;
        String stringLoop = arrayLoadData.get(i);
        SettingBean settingBean = new SettingBean();
        settingBean.setnLoop(Integer.parseInt(stringLoop));
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("IF")) {
        // IF has two forms: a port test or a comparison. The defaults port 1, values 1 and
        // operator 0 stay for whichever fields the form does not set.
        int intOperator = 0;
        String stringName = "", stringName1 = "";
        int intValue = 1, intPort = 1, intValue1 = 1;

        boolean isValue = false, isValue1 = false, isCompare = false;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeIFElse);
        roboChipBean.setName("IF");
        arrayImage.add(roboChipBean.getType());
        i += 1;
        String concat = arrayLoadData.get(i);
        // Port form, written as "(INPUT_PORT 0p)". The parentheses are stripped earlier, so "03"
        // parses as port 3.
        if (concat.equals("INPUT_PORT")) {
          i += 1;
          intPort = Integer.parseInt(arrayLoadData.get(i));
        } else {
          // Comparison form "a op b". These operators are 0-based (> is 0 up to <> is 5), one less
          // than the while numbering.
          isCompare = true;
          stringName = concat;
          if (concat.length() > 0 && isNumeric(concat)) {
            isValue = true;
            intValue = Integer.parseInt(concat);
          }
          i += 1;
          concat = arrayLoadData.get(i);
          if (concat.equals(">")) intOperator = 0;
          else if (concat.equals("<")) intOperator = 1;
          else if (concat.equals("==")) intOperator = 2;
          else if (concat.equals(">=")) intOperator = 3;
          else if (concat.equals("<=")) intOperator = 4;
          else if (concat.equals("<>")) intOperator = 5;
          i += 1;
          concat = arrayLoadData.get(i);
          stringName1 = concat;
          if (concat.length() > 0 && isNumeric(concat)) {
            isValue1 = true;
            intValue1 = Integer.parseInt(concat);
          }
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrName1(stringName);
        settingBean.setStrName2(stringName1);
        settingBean.setCompare(isCompare);
        settingBean.setnPort(intPort);
        settingBean.setnOperator(intOperator);
        settingBean.setnValue1(intValue);
        settingBean.setnValue2(intValue1);
        settingBean.setValue1(isValue);
        settingBean.setValue2(isValue1);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("ELSE")) {
        // ELSE is pushed as its own open block. The "}" that closes the IF part pops the IF entry
        // without adding a chip. The "}" after ELSE pops this entry and adds the IF end chip.
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeIFElseELSE);
        roboChipBean.setName("Else");
        arrayImage.add(roboChipBean.getType());
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("REMOCON")) {
        // Layout: REMOCON INPUT_PORT p { KEY k1 k2 .... The +2 reaches the port, and the +3 skips
        // "{" and "KEY" to the first key.
        int intPort = 0;
        boolean isCon1 = false, isCon3 = false, isCon4 = false, isCon5 = false, isCon6 = false;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeRemoteControl);
        roboChipBean.setName("IR R/C 5");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        intPort = Integer.parseInt(arrayLoadData.get(i));
        // Ports below 1 are raised to 1.
        if (intPort < 1) intPort = 1;
        i += 3;
        while (true) {
          String stringValue = arrayLoadData.get(i);
          // Keys are read until "}" or a token that is not a number; key n (1..5) sets control n,
          // and other numbers are ignored.
          if (stringValue.equals("}") || !isNumeric(stringValue)) break;
          int n = Integer.parseInt(stringValue);
          if (n < 0) n = 0;
          if (n == 1) isCon1 = true;
          else if (n == 2) isCon3 = true;
          else if (n == 3) isCon4 = true;
          else if (n == 4) isCon5 = true;
          else if (n == 5) isCon6 = true;
          i += 1;
        }
        // Steps back so the main loop's increment lands on the token that ended the keys.
        i -= 1;
        SettingBean settingBean = new SettingBean();
        settingBean.setControl1(isCon1);
        settingBean.setControl2(isCon3);
        settingBean.setControl3(isCon4);
        settingBean.setControl4(isCon5);
        settingBean.setControl5(isCon6);
        settingBean.setnPort(intPort);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("REMOCON8KEY")) {
        // Same layout with KEY8 and keys 1..8. toUpperCase lets the "REMOCON8Key" written by
        // makeStringForChips match this branch.
        int intPort = 0;
        boolean isCon1 = false, isCon2 = false, isCon3 = false, isCon4 = false,
            isCon5 = false, isCon6 = false, isCon7 = false, isCon8 = false;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeRemoteControl8);
        roboChipBean.setName("IR R/C 8");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        intPort = Integer.parseInt(arrayLoadData.get(i));
        if (intPort < 1) intPort = 1;
        i += 3;
        while (true) {
          String stringValue = arrayLoadData.get(i);
          if (stringValue.equals("}") || !isNumeric(stringValue)) break;
          int n = Integer.parseInt(stringValue);
          if (n < 0) n = 0;
          if (n == 1) isCon1 = true;
          else if (n == 2) isCon2 = true;
          else if (n == 3) isCon3 = true;
          else if (n == 4) isCon4 = true;
          else if (n == 5) isCon5 = true;
          else if (n == 6) isCon6 = true;
          else if (n == 7) isCon7 = true;
          else if (n == 8) isCon8 = true;
          i += 1;
        }
        i -= 1;
        SettingBean settingBean = new SettingBean();
        settingBean.setControl1(isCon1);
        settingBean.setControl2(isCon2);
        settingBean.setControl3(isCon3);
        settingBean.setControl4(isCon4);
        settingBean.setControl5(isCon5);
        settingBean.setControl6(isCon6);
        settingBean.setControl7(isCon7);
        settingBean.setControl8(isCon8);
        settingBean.setnPort(intPort);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("BTREMOCON10") || stringData.toUpperCase().equals("BTREMOCON")) {
        // Layout: BTREMOCON or BTREMOCON10, then "{", then BTKEY or BT10KEY, then the keys. The +2
        // lands on the KEY token, and the loop below pre-increments to each key.
        roboChipBean = new RoboChipBean();
        if (stringData.toUpperCase().equals("BTREMOCON10")) {
          roboChipBean.setType(Define.RoboChipTypeBluetoothRC10);
          roboChipBean.setName("Bluetooth R/C 10");
        } else {
          roboChipBean.setType(Define.RoboChipTypeBluetoothRC12);
          roboChipBean.setName("Bluetooth R/C 12");
        }
        arrayImage.add(roboChipBean.getType());
        i += 2;
        boolean isCon1 = false, isCon2 = false, isCon3 = false, isCon4 = false,
            isCon5 = false, isCon6 = false, isCon7 = false, isCon8 = false,
            isCon9 = false, isCon10 = false, isCon11 = false, isCon12 = false;
        while (true) {
          i++;
          String stringValue = arrayLoadData.get(i);
          if (stringValue.equals("}") || !isNumeric(stringValue)) break;
          int n = Integer.parseInt(stringValue);
          if (n == 1) isCon1 = true;
          else if (n == 2) isCon2 = true;
          else if (n == 3) isCon3 = true;
          else if (n == 4) isCon4 = true;
          else if (n == 5) isCon5 = true;
          else if (n == 6) isCon6 = true;
          else if (n == 7) isCon7 = true;
          else if (n == 8) isCon8 = true;
          else if (n == 9) isCon9 = true;
          else if (n == 10) isCon10 = true;
          else if (n == 11) isCon11 = true;
          else if (n == 12) isCon12 = true;
        }
        i -= 1;
        SettingBean settingBean = new SettingBean();
        boolean isBT10 = stringData.toUpperCase().equals("BTREMOCON10") ? true : false;
        // Key numbers map to controls as the inverse of makeStringForChips: 1 L2, 2 R2, 3 L1, 4
        // R1, 5 control5, 6 control8, 7 control6, 8 control7, 9 control1, 10 control4, 11
        // control2, 12 control3.
        settingBean.setControl1(isCon9);
        settingBean.setControl2(isCon11);
        settingBean.setControl3(isCon12);
        settingBean.setControl4(isCon10);
        settingBean.setControl5(isCon5);
        settingBean.setControl6(isCon7);
        settingBean.setControl7(isCon8);
        settingBean.setControl8(isCon6);
        settingBean.setControlL1(isCon3);
        settingBean.setControlR1(isCon4);
        // the 10-key remote has no L2/R2 keys
        if (!isBT10) {
          settingBean.setControlL2(isCon1);
          settingBean.setControlR2(isCon2);
        }
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("CONTACT_SW")) {
        // Layout: CONTACT_SW INPUT_PORT p ON|OFF. Only "ON" turns the switch condition on.
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeContactSW);
        roboChipBean.setName("Contact S/W");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        int intPort = Integer.parseInt(arrayLoadData.get(i));
        if (intPort < 1) intPort = 1;
        i += 1;
        String stringValue = arrayLoadData.get(i);
        boolean isOnOff = stringValue.equals("ON");
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(intPort);
        settingBean.setOnOff(isOnOff);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("RAND")) {
        // Layout: RAND INPUT_DELAY n ON, with n in tenths of a second.
        int intSecond = 0, intMilli = 0;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeRand);
        roboChipBean.setName("Rand");
        arrayImage.add(roboChipBean.getType());
        // n is divided by 10 and formatted with one decimal, so 15 becomes "1.5", split into 1 and
        // 5. The trailing ON is left for the main loop to skip.
        i += 2;
        String stringValue = arrayLoadData.get(i);
        float fValue = Float.parseFloat(stringValue);
        float fRet = fValue / 10.0F;
        String strVal = String.format("%.1f", fRet);
        String[] arrayString = strVal.split("\\.");
        if (arrayString.length > 1) {
          intSecond = Integer.parseInt(arrayString[0]);
          intMilli = Integer.parseInt(arrayString[1]);
        }
        SettingBean settingBean = new SettingBean();
        settingBean.setStrSecond1(String.valueOf(intSecond));
        settingBean.setStrSecond2(String.valueOf(intMilli));
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("IR_SENSOR") || stringData.toUpperCase().equals("MAGNETIC_SENSOR")
          || stringData.toUpperCase().equals("PIR_SENSOR") || stringData.toUpperCase().equals("TILT_SENSOR")) {
        // The four on/off sensors share the layout NAME INPUT_PORT p ON|OFF. toUpperCase also
        // accepts the mixed-case Magnetic_SENSOR and Tilt_SENSOR written by makeStringForChips.
        int intPort = 0;
        boolean isOnOff = false;
        roboChipBean = new RoboChipBean();
        if (stringData.toUpperCase().equals("IR_SENSOR")) {
          roboChipBean.setType(Define.RoboChipTypeIRSensor);
          roboChipBean.setName("IR Sensor");
        } else if (stringData.toUpperCase().equals("MAGNETIC_SENSOR")) {
          roboChipBean.setName("Magnetic");
          roboChipBean.setType(Define.RoboChipTypeMagnetic);
        } else if (stringData.toUpperCase().equals("PIR_SENSOR")) {
          roboChipBean.setName("PIR Sensor");
          roboChipBean.setType(Define.RoboChipTypePIRSensor);
        } else if (stringData.toUpperCase().equals("TILT_SENSOR")) {
          roboChipBean.setName("Tilt Sensor");
          roboChipBean.setType(Define.RoboChipTypeTiltSensor);
        }
        arrayImage.add(roboChipBean.getType());
        i += 2;
        String stringValue = arrayLoadData.get(i);
        intPort = Integer.parseInt(stringValue);
        if (intPort < 1) intPort = 1;
        i += 1;
        stringValue = arrayLoadData.get(i);
        isOnOff = stringValue.equals("ON");
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(intPort);
        settingBean.setOnOff(isOnOff);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("COLOR_SENSOR")) {
        // Same port layout as the other sensors, followed by a colour name instead of ON or OFF.
        int intPort = 0;
        int intColor = 0;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeColorSensor);
        roboChipBean.setName("Color Sensor");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        String stringValue = arrayLoadData.get(i);
        intPort = Integer.parseInt(stringValue);
        if (intPort < 1) intPort = 1;
        i += 1;
        stringValue = arrayLoadData.get(i);
        // Colour names map to 0..5 (White, Yellow, Red, Green, Blue, Black); an unknown name gives
        // 0.
        if (stringValue.equals("White")) intColor = 0;
        else if (stringValue.equals("Yellow")) intColor = 1;
        else if (stringValue.equals("Red")) intColor = 2;
        else if (stringValue.equals("Green")) intColor = 3;
        else if (stringValue.equals("Blue")) intColor = 4;
        else if (stringValue.equals("Black")) intColor = 5;
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(intPort);
        settingBean.setnColor(intColor);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("NEW_COLOR_SENSOR")) {
        int intPort = 0;
        int intColor = 0;
        roboChipBean = new RoboChipBean();
        roboChipBean.setType(Define.RoboChipTypeNewColorSensor);
        roboChipBean.setName("New Color Sensor");
        arrayImage.add(roboChipBean.getType());
        i += 2;
        String stringValue = arrayLoadData.get(i);
        intPort = Integer.parseInt(stringValue);
        if (intPort < 1) intPort = 1;
        i += 1;
        stringValue = arrayLoadData.get(i);
        // New colour sensor names map to 0..3 (Red, Green, Blue, Yellow); an unknown name gives 0.
        if (stringValue.equals("Red")) intColor = 0;
        else if (stringValue.equals("Green")) intColor = 1;
        else if (stringValue.equals("Blue")) intColor = 2;
        else if (stringValue.equals("Yellow")) intColor = 3;
        SettingBean settingBean = new SettingBean();
        settingBean.setnPort(intPort);
        settingBean.setnColor(intColor);
        roboChipBean.setSetting(settingBean);
        arrayBlockList.add(roboChipBean);
      } else if (stringData.toUpperCase().equals("}")) {
        // Closes the innermost open block. The closing brace of a FUNCTION or MAIN section finds
        // the stack empty and is ignored.
        if (arrayImage.size() > 0) {
          int nImageValue = arrayImage.get(arrayImage.size() - 1);
          // end block type for the innermost open block
          int nType = Define.RoboChipTypeNone;
          // IFElse has no entry here, so the brace that ends an IF's first part only pops. The IF
          // end chip comes from the ELSE entry instead.
          if (nImageValue == Define.RoboChipTypeWhile) nType = Define.RoboChipTypeWhileEnd;
          else if (nImageValue == Define.RoboChipTypeLoop) nType = Define.RoboChipTypeLoopEnd;
          else if (nImageValue == Define.RoboChipTypeIFElseELSE) nType = Define.RoboChipTypeIFElseEND;
          else if (nImageValue == Define.RoboChipTypeRemoteControl) nType = Define.RoboChipTypeRemoteControlEND;
          else if (nImageValue == Define.RoboChipTypeRemoteControl8) nType = Define.RoboChipTypeRemoteControl8END;
          else if (nImageValue == Define.RoboChipTypeBluetoothRC12) nType = Define.RoboChipTypeBluetoothRC12END;
          else if (nImageValue == Define.RoboChipTypeBluetoothRC10) nType = Define.RoboChipTypeBluetoothRC10END;
          else if (nImageValue == Define.RoboChipTypeRand) nType = Define.RoboChipTypeRandEND;
          else if (nImageValue == Define.RoboChipTypeContactSW) nType = Define.RoboChipTypeContactSWEND;
          else if (nImageValue == Define.RoboChipTypeIRSensor) nType = Define.RoboChipTypeIRSensorEND;
          else if (nImageValue == Define.RoboChipTypeMagnetic) nType = Define.RoboChipTypeMagneticEND;
          else if (nImageValue == Define.RoboChipTypePIRSensor) nType = Define.RoboChipTypePIRSensorEND;
          else if (nImageValue == Define.RoboChipTypeTiltSensor) nType = Define.RoboChipTypeTiltSensorEND;
          else if (nImageValue == Define.RoboChipTypeColorSensor) nType = Define.RoboChipTypeColorSensorEND;
          else if (nImageValue == Define.RoboChipTypeNewColorSensor) nType = Define.RoboChipTypeNewColorSensorEND;
          if (nType != Define.RoboChipTypeNone) {
            roboChipBean = new RoboChipBean();
            roboChipBean.setType(nType);
            arrayBlockList.add(roboChipBean);
          }
          // The entry is popped even when it maps to no end chip.
          arrayImage.remove(arrayImage.size() - 1);
        }
      }
      // Stops at the end of the tokens or at a "PARTS" token.
      i++;
      if (arrayLoadData.size() <= i) break;
      String strVal = arrayLoadData.get(i);
      if (strVal.toUpperCase().equals("PARTS")) break;
    }
    return arrayBlockList;
  }


  /**
   * Creates dir_path with its parents if needed and returns it. The media scan request is always
   * for PATH_TO_SAVE, whatever dir_path is.
   */
  private File makeDirectory(String dir_path) {
    File dir = new File(dir_path);
    if (!dir.exists()) {
      dir.mkdirs();
      Log.i("", "!dir.exists");
    } else Log.i("", "dir.exists");
    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(PATH_TO_SAVE))));
    return dir;
  }

  /**
   * file_name is the full path, and dir only has to be an existing directory; otherwise null is
   * returned. An existing file is returned as is. A failed createNewFile is only logged, so a
   * non-null result does not mean the file exists.
   */
  private File makeFile(File dir, String file_name) {
    File file = null;
    boolean isSuccess = false;
    if (dir.isDirectory()) {
      file = new File(file_name);
      if (!file.exists()) {
        Log.i("", "!file.exists");
        try {
          isSuccess = file.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          Log.i("", "파일생성 여부 = " + isSuccess);
        }
      } else Log.i("", "file.exists");
    }
    return file;
  }

	/**
	 * Builds the byte code for the given chips; jump addresses are offset by
	 * nStartAddress.
	 */

	private ArrayList<Byte> makeHexForChips(ArrayList<RoboChipBean> arrayList,
			int nStartAddress) {
		// Each chip appends its bytes in list order. A jump target is two bytes, high = address /
		// 256 and low = address % 256, where address = nStartAddress + index in arrayHex. Forward
		// jumps get 0x00 0x00 placeholders; their index goes on a stack, and they are overwritten
		// with set once the target is known.
		ArrayList<Byte> arrayHex = new ArrayList<Byte>();

		for (int i = 0; i < arrayList.size(); i++) {
			int nType = 0;

			RoboChipBean chipBean = arrayList.get(i);
			nType = chipBean.getType();

			SettingBean settingBean = arrayList.get(i).getSetting();

			// Emits CALL plus the function's start address from arrayFunctionHashMap: address 300
			// gives bytes 1 and 44. A function missing from the map emits nothing.
			if (nType == Define.RoboChipTypeFunction) {
				String strFuncName = chipBean.getName();

				for (HashMap map : arrayFunctionHashMap) {
					if (((String) map.get("Name")).equals(strFuncName)) {
						for (byte bHex : CHIP_HEX_CALL)
							arrayHex.add(bHex);

						// Address
						int nAddress = Integer.parseInt((String) map
								.get("Value"));

						int nAddress1 = nAddress / 256;
						int nAddress2 = nAddress % 256;

						arrayHex.add((byte) nAddress1);
						arrayHex.add((byte) nAddress2);

						break;
					}
				}
			} else if (nType == Define.RoboChipTypeDCMotor) {
				// Each enabled motor gets DC plus one byte: the speed in the low four bits, the
				// motor number in bits 7-6, and bit 4 set for forward. So motor 1 uses 0x10 or
				// 0x00, motor 2 0x50/0x40, motor 3 0x90/0x80, and motor 4 0xD0/0xC0. One ON
				// follows with two port bits per motor. Example: motor 2 forward at 5 gives 0x10
				// 0x55 0x12 0x0C.
				boolean bTempIsSet = false;
				byte bPortOn = 0;

				// Motor1
				if (settingBean.isMotor1()) {
					for (byte bHex : CHIP_HEX_DC)
						arrayHex.add(bHex);

					byte bDegree = (byte) settingBean.getnSpeedDegree1();

					if (settingBean.isForward1())
						bDegree |= 0x10;

					arrayHex.add(bDegree);

					bPortOn |= 0x03;

					bTempIsSet = true;
				}

				// Motor2
				if (settingBean.isMotor2()) {
					for (byte bHex : CHIP_HEX_DC)
						arrayHex.add(bHex);

					byte bDegree = (byte) settingBean.getnSpeedDegree2();

					if (settingBean.isForward2())
						bDegree |= 0x50;
					else
						bDegree |= 0x40;

					arrayHex.add(bDegree);

					bPortOn |= 0x0C;

					bTempIsSet = true;
				}

				// Motor3
				if (settingBean.isMotor3()) {
					for (byte bHex : CHIP_HEX_DC)
						arrayHex.add(bHex);

					byte bDegree = (byte) settingBean.getnSpeedDegree3();

					if (settingBean.isForward3())
						bDegree |= 0x90;
					else
						bDegree |= 0x80;

					arrayHex.add(bDegree);

					bPortOn |= 0x30;

					bTempIsSet = true;
				}

				// Motor4
				if (settingBean.isMotor4()) {
					for (byte bHex : CHIP_HEX_DC)
						arrayHex.add(bHex);

					byte bDegree = (byte) settingBean.getnSpeedDegree4();

					if (settingBean.isForward4())
						bDegree |= 0xD0;
					else
						bDegree |= 0xC0;

					arrayHex.add(bDegree);

					bPortOn |= 0xC0;

					bTempIsSet = true;
				}

				// With no enabled motor, this chip emits no bytes at all.
				if (bTempIsSet) {
					for (byte bHex : CHIP_HEX_ON)
						arrayHex.add(bHex);

					arrayHex.add(bPortOn);
				}
			} else if (nType == Define.RoboChipTypeServo) {
				// Each enabled servo gives PWM, its port bit (0x01 to 0x10) and the angle mapped
				// by calculateServoValue. One ON with all those bits follows, even when none is
				// enabled (mask 0). Servos 1 and 3 give 0x11 0x01 a1 0x11 0x04 a3 0x12 0x05.
				byte bTempMotor = 0;

				if (settingBean.isMotor1()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x01;
					arrayHex.add(bPortNum);

					// calculateServoValue returns 0..220, so the byte cast keeps the same bit
					// pattern for values above 127.
					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree1());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				if (settingBean.isMotor2()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x02;
					arrayHex.add(bPortNum);

					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree2());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				if (settingBean.isMotor3()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x04;
					arrayHex.add(bPortNum);

					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree3());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				if (settingBean.isMotor4()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x08;
					arrayHex.add(bPortNum);

					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree4());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				if (settingBean.isMotor5()) {
					for (byte bHex : CHIP_HEX_PWM)
						arrayHex.add(bHex);

					byte bPortNum = 0x10;
					arrayHex.add(bPortNum);

					byte bDegree = (byte) calculateServoValue(settingBean
							.getnSpeedDegree5());

					arrayHex.add(bDegree);

					bTempMotor |= bPortNum;
				}

				for (byte bHex : CHIP_HEX_ON)
					arrayHex.add(bHex);

				arrayHex.add(bTempMotor);
			} else if (nType == Define.RoboChipTypeVoice) {
				// portOn section

				for (byte b : CHIP_HEX_ON)
					arrayHex.add(b);

				// Turns the port's bit on, waits 2 in the units the Delay chip writes (tenths, see
				// below), then turns the same bit off. Port 3 uses 0x04.
				int nPort = settingBean.getnPort() - 1;
				byte bPortOn = (byte) (0x01 << nPort);

				arrayHex.add(bPortOn);

				for (byte b : CHIP_HEX_DELAY)
					arrayHex.add(b);

				arrayHex.add((byte) 0x02);

				// portOff section

				for (byte b : CHIP_HEX_OFF)
					arrayHex.add(b);

				arrayHex.add(bPortOn);
			} else if (nType == Define.RoboChipTypeDotMatrix) {
				// port number
				for (byte b : CHIP_HEX_LDM)
					arrayHex.add(b);

				int nPortNum = settingBean.getnPort();
				// The port byte is 0x01 | (port - 1) << 1, so port 1 gives 0x01 and port 2 gives
				// 0x03.
				arrayHex.add((byte) (0x01 | (nPortNum - 1) << 1));

				// LED Text
				ArrayList<Integer> arrColorList = settingBean
						.getArrayColorList();
				ArrayList<Integer> arrColumn = new ArrayList<Integer>(
						Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

				int nIndex = 0;
				// Packs the 35 grid cells into ten column bytes, the reverse of the unpacking in
				// makeArrayFromChips. The cell index is column + row × 5; colours 1 and 3 set bit
				// row in the column byte, and colours 2 and 3 set it in the byte five columns
				// later.
				for (int nColor : arrColorList) {
					int nCharIndex = nIndex % 5;
					int nRow = nIndex / 5;

					if (nColor == 1 || nColor == 3)
						arrColumn.set(nCharIndex, arrColumn.get(nCharIndex)
								+ (int) Math.pow(2, nRow));

					if (nColor == 2 || nColor == 3)
						arrColumn.set(nCharIndex + 5,
								arrColumn.get(nCharIndex + 5)
										+ (int) Math.pow(2, nRow));

					nIndex++;
				}

				for (int nValue : arrColumn) {
					arrayHex.add((byte) nValue);
				}
			} else if (nType == Define.RoboChipTypeON) {
				// input value section

				byte bInputValue = 0;

				// Port ticks 1..5 map to bits 0x01..0x10. ON with no port ticked still emits a
				// mask of 0.
				if (settingBean.isPort1()) {
					bInputValue = 0x01;
				}

				if (settingBean.isPort2()) {
					bInputValue |= 0x02;
				}

				if (settingBean.isPort3()) {
					bInputValue |= 0x04;
				}

				if (settingBean.isPort4()) {
					bInputValue |= 0x08;
				}

				if (settingBean.isPort5()) {
					bInputValue |= 0x10;
				}

				for (byte b : CHIP_HEX_ON)
					arrayHex.add(b);

				arrayHex.add(bInputValue);
			} else if (nType == Define.RoboChipTypeOFF) {
				// input value section

				byte bInputValue = 0;

				// Same port mask as ON, behind the OFF opcode.
				if (settingBean.isPort1()) {
					bInputValue = 0x01;
				}

				if (settingBean.isPort2()) {
					bInputValue |= 0x02;
				}

				if (settingBean.isPort3()) {
					bInputValue |= 0x04;
				}

				if (settingBean.isPort4()) {
					bInputValue |= 0x08;
				}

				if (settingBean.isPort5()) {
					bInputValue |= 0x10;
				}

				for (byte b : CHIP_HEX_OFF)
					arrayHex.add(b);

				arrayHex.add(bInputValue);
			} else if (nType == Define.RoboChipTypeVariable) {
				// name section

				if (settingBean.getStrName().length() > 0) {
					// Emits VAR, the variable's address from getAddressVariable, and then the
					// value as one byte. A chip with an empty name emits nothing.
					byte bNameAddress = getAddressVariable(settingBean
							.getStrName());

					if (bNameAddress > -1) {
						// value section

						int nValue = settingBean.getnValue();

						for (byte b : CHIP_HEX_VAR)
							arrayHex.add(b);

						arrayHex.add(bNameAddress);
						arrayHex.add((byte) nValue);
					}
				}
			} else if (nType == Define.RoboChipTypeCalculate) {
				// name section
				String strName1 = settingBean.getStrName1();
				String strName2 = settingBean.getStrName2();
				String strSaveToName = settingBean.getStrSaveTo();

				// operation section

				int nSelectedOperation = settingBean.getnOperator();

				// bSystmeLDxV System

				boolean bSystemLDxV1 = settingBean.isValue1();
				boolean bSystemLDxV2 = settingBean.isValue2();

				// Operand A is loaded either as a literal (LDAV) or from a variable address
				// (LDAR), and operand B the same way with LDBV or LDBR. The operator and the
				// target's address follow. Example with variables a,b,c and c = a + 3: 0x51 0x00
				// 0x54 0x03 0x4A 0x02.
				if (bSystemLDxV1 && bSystemLDxV2) { // LDAV and LDBV
					// value section
					for (byte b : CHIP_HEX_LDAV)
						arrayHex.add(b);

					int nTempValue = settingBean.getnValue1();
					arrayHex.add((byte) nTempValue);

					for (byte b : CHIP_HEX_LDBV)
						arrayHex.add(b);

					nTempValue = settingBean.getnValue2();
					arrayHex.add((byte) nTempValue);
				} else if (bSystemLDxV1 && !bSystemLDxV2) { // LDAV and LDBR
					// value section
					for (byte b : CHIP_HEX_LDAV)
						arrayHex.add(b);

					int nTempValue = settingBean.getnValue1();
					arrayHex.add((byte) nTempValue);

					for (byte b : CHIP_HEX_LDBR)
						arrayHex.add(b);

					byte bNameAddress = getAddressVariable(strName2);
					arrayHex.add(bNameAddress);
				} else if (!bSystemLDxV1 && bSystemLDxV2) { // LDAR and LDBV
					// value section
					for (byte b : CHIP_HEX_LDAR)
						arrayHex.add(b);

					byte bNameAddress = getAddressVariable(strName1);
					arrayHex.add(bNameAddress);

					for (byte b : CHIP_HEX_LDBV)
						arrayHex.add(b);

					int nTempValue = settingBean.getnValue2();
					arrayHex.add((byte) nTempValue);
				} else if (!bSystemLDxV1 && !bSystemLDxV2) { // LDAR and LDBR
					// value section
					for (byte b : CHIP_HEX_LDAR)
						arrayHex.add(b);

					byte bNameAddress = getAddressVariable(strName1);
					arrayHex.add(bNameAddress);

					for (byte b : CHIP_HEX_LDBR)
						arrayHex.add(b);

					bNameAddress = getAddressVariable(strName2);
					arrayHex.add(bNameAddress);
				}

				byte bTempValue = 0;
				bTempValue = getDataFromOperations(nSelectedOperation);
				arrayHex.add(bTempValue);

				// value section
				byte bNameAddress = 0;
				bNameAddress = getAddressVariable(strSaveToName);
				arrayHex.add(bNameAddress);

			} else if (nType == Define.RoboChipTypeDelay) {
				// Second section
				for (byte b : CHIP_HEX_DELAY)
					arrayHex.add(b);

				// Second section
				String strSeconds = settingBean.getStrSecond1() + "."
						+ settingBean.getStrSecond2();
				// Seconds and fraction are joined and scaled to tenths in one byte: "2" and "3"
				// give 2.3, stored as 23.
				float fSecond = Float.parseFloat(strSeconds);
				fSecond *= 10;

				arrayHex.add((byte) fSecond);
			}
			else if (nType == Define.RoboChipTypeWhile) {
				// The loop top is recorded before the test, so the end can jump back and evaluate
				// it again.
				arrayWhileStack.add(nStartAddress + arrayHex.size());
				nTempOperation = settingBean.getnOperator();

				// The bean and a new break list are pushed even for a while with no test, so they
				// stay paired with the end chip, which always pops both.
				arrayWhileOperationStack.add(settingBean);
				arrayBreakStack.add(new ArrayList<Integer>());

				// Only operators 1..6 emit a test: two loads, the comparison opcode, and a JUMP
				// whose placeholder the end chip patches to the loop exit.
				if (nTempOperation > 0) {
					String strName1 = settingBean.getStrName1();
					String strName2 = settingBean.getStrName2();

					boolean bSystemLDxV1 = settingBean.isValue1();
					boolean bSystemLDxV2 = settingBean.isValue2();

					if (bSystemLDxV1 && bSystemLDxV2) { // LDAV and LDBV
						// value section
						for (byte b : CHIP_HEX_LDAV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue1();
						arrayHex.add((byte) nTempValue);

						for (byte b : CHIP_HEX_LDBV)
							arrayHex.add(b);

						nTempValue = settingBean.getnValue2();
						arrayHex.add((byte) nTempValue);
					} else if (bSystemLDxV1 && !bSystemLDxV2) { // LDAV
						// and
						// LDBR
						// value
						// section
						for (byte b : CHIP_HEX_LDAV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue1();
						arrayHex.add((byte) nTempValue);

						for (byte b : CHIP_HEX_LDBR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName2);
						arrayHex.add(bNameAddress);
					} else if (!bSystemLDxV1 && bSystemLDxV2) { // LDAR
						// and
						// LDBV
						// value
						// section
						for (byte b : CHIP_HEX_LDAR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName1);
						arrayHex.add(bNameAddress);

						for (byte b : CHIP_HEX_LDBV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue2();
						arrayHex.add((byte) nTempValue);
					} else if (!bSystemLDxV1 && !bSystemLDxV2) { // LDAR
						// and
						// LDBR
						// value
						// section
						for (byte b : CHIP_HEX_LDAR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName1);
						arrayHex.add(bNameAddress);

						for (byte b : CHIP_HEX_LDBR)
							arrayHex.add(b);

						bNameAddress = getAddressVariable(strName2);
						arrayHex.add(bNameAddress);
					}

					byte bTempValue = getDataFromOperations2(nTempOperation);
					arrayHex.add(bTempValue);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					// Position of the exit address; the end pops it only when the while had a
					// test.
					arrayWhileJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);
				}
			}
			else if (nType == Define.RoboChipTypeWhileEnd) {
				// when a top is drawn

				int nAddress = arrayWhileStack
						.get(arrayWhileStack.size() - 1);
				// Pops the top address and the operator that the start chip pushed; the end chip's
				// own settings are not used.
				arrayWhileStack.remove(arrayWhileStack.size() - 1);

				nTempOperation = arrayWhileOperationStack.get(
						arrayWhileOperationStack.size() - 1).getnOperator();
				arrayWhileOperationStack.remove(arrayWhileOperationStack.size() - 1);

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				// Jumps back to the loop top. For example, address 0x0123 gives 0x01 0x23.
				int nAddress1 = nAddress / 256;
				int nAddress2 = nAddress % 256;

				arrayHex.add((byte) nAddress1);
				arrayHex.add((byte) nAddress2);

				if (nTempOperation > 0) {
					int	nAddress3 = arrayWhileJumpStack
							.get(arrayWhileJumpStack.size() - 1);
					arrayWhileJumpStack
							.remove(arrayWhileJumpStack.size() - 1);

					// The exit target is the address just after the back jump that was emitted
					// above.
					arrayHex.set(nAddress3,
							(byte) ((arrayHex.size() + nStartAddress) / 256));
					arrayHex.set(nAddress3 + 1,
							(byte) ((arrayHex.size() + nStartAddress) % 256));
				}

				// Every break placeholder of this while gets the same exit address. Each while
				// keeps its own list of break positions.
				for (int nBreakAddress : arrayBreakStack.remove(arrayBreakStack.size() - 1)) {
					int nAddressBreak1 = (arrayHex.size() + nStartAddress) / 256;
					arrayHex.set(nBreakAddress, (byte) nAddressBreak1);

					int nAddressBreak2 = (arrayHex.size() + nStartAddress) % 256;
					arrayHex.set(nBreakAddress + 1,
							(byte) nAddressBreak2);
				}
			} else if (nType == Define.RoboChipTypeBreak) {
				// only when drawing top

				if (arrayBreakStack.size() > 0) {
					// A break outside every while emits nothing. insertChipTo warns and does not
					// insert a break outside a while.
					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					nTempBreakAddress = arrayHex.size();
					arrayBreakStack.get(arrayBreakStack.size() - 1).add(nTempBreakAddress);

					// temp address
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);
				}
			} else if (nType == Define.RoboChipTypeLoop) {
				// Emits PUSH, then sets counter variable 0x10 to 0. The two loop-top entries
				// pushed next are the address of the following LDAR, masked to its low byte and to
				// its high byte; the loop end uses them to rebuild that address.
				for (byte b : CHIP_HEX_PUSH)
					arrayHex.add(b);

				// Variable first hex code
				for (byte b : CHIP_HEX_VAR)
					arrayHex.add(b);

				// Default Name Value
				arrayHex.add((byte) 0x10);

				// Default Value
				arrayHex.add((byte) 0x00);

				// Push Address
				arrayLoopStack.add((nStartAddress + arrayHex.size()) & 0x00FF);
				arrayLoopStack.add((nStartAddress + arrayHex.size()) & 0xFF00);

				// LDAR Name - A(Name)
				for (byte b : CHIP_HEX_LDAR)
					arrayHex.add(b);

				// Name Address Default Hex Code
				arrayHex.add((byte) 0x10);

				// The test is LDAR of the counter, LDBV with the repeat count as one byte, the
				// RIGHTB comparison, and a JUMP with an exit placeholder.
				for (byte b : CHIP_HEX_LDBV)
					arrayHex.add(b);

				int nTempVal = settingBean.getnLoop();

				// Loop Value Hex Code
				arrayHex.add((byte) nTempVal);

				for (byte b : CHIP_HEX_RIGHTB)
					arrayHex.add(b);

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				// exit address, filled in when the loop end is reached
				arrayLoopStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == Define.RoboChipTypeLoopEnd) {
				// When a bottom is drawn

				int nLoopAddress = arrayLoopStack
						.get(arrayLoopStack.size() - 1);
				// The stack holds low byte, high part and placeholder in that order, so they are
				// popped in reverse, placeholder first.
				arrayLoopStack.remove(arrayLoopStack.size() - 1);

				// inc A
				for (byte b : CHIP_HEX_INC)
					arrayHex.add(b);

				// INC of the counter variable 0x10 before jumping back to the test.
				arrayHex.add((byte) 0x10);

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				// next Address
				int nNextAddress = arrayLoopStack
						.get(arrayLoopStack.size() - 1);
				arrayLoopStack.remove(arrayLoopStack.size() - 1);

				int nFirstAddress = arrayLoopStack
						.get(arrayLoopStack.size() - 1);
				arrayLoopStack.remove(arrayLoopStack.size() - 1);

				// Address Int (Hole-Gotoloop)
				arrayHex.add((byte) (nNextAddress / 256));
				// Rebuilds the top address. With top 0x0123, the high part is 0x0100, so /256
				// gives 0x01; the low part is 0x23, and %256 keeps 0x23.
				arrayHex.add((byte) (nFirstAddress % 256));

				for (byte b : CHIP_HEX_POP)
					arrayHex.add(b);

				// Address
				int nLoopJumpAddress = nLoopAddress;

				// The exit placeholder points to the POP just appended (size - 1), so leaving the
				// loop lands on that POP.
				arrayHex.set(nLoopJumpAddress,
						(byte) ((arrayHex.size() + nStartAddress - 1) / 256));
				++nLoopJumpAddress;
				arrayHex.set(nLoopJumpAddress,
						(byte) ((arrayHex.size() + nStartAddress - 1) % 256));
			}
			else if (nType == Define.RoboChipTypeIFElse) {
				// isCompare chooses between a comparison, using the same load forms as the
				// calculator, and a port input test.
				boolean bContactValue = settingBean.isCompare();
				String strName1 = settingBean.getStrName1();
				String strName2 = settingBean.getStrName2();

				byte bTempValue;

				if (bContactValue) {

					// bSystmeLDxV System
					boolean bSystemLDxV1 = settingBean.isValue1();
					boolean bSystemLDxV2 = settingBean.isValue2();

					if (bSystemLDxV1 && bSystemLDxV2) { // LDAV and LDBV
						// value section
						for (byte b : CHIP_HEX_LDAV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue1();
						arrayHex.add((byte) nTempValue);

						for (byte b : CHIP_HEX_LDBV)
							arrayHex.add(b);

						nTempValue = settingBean.getnValue2();
						arrayHex.add((byte) nTempValue);
					} else if (bSystemLDxV1 && !bSystemLDxV2) { // LDAV
						// and
						// LDBR
						// value
						// section
						for (byte b : CHIP_HEX_LDAV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue1();
						arrayHex.add((byte) nTempValue);

						for (byte b : CHIP_HEX_LDBR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName2);
						arrayHex.add(bNameAddress);
					} else if (!bSystemLDxV1 && bSystemLDxV2) { // LDAR
						// and
						// LDBV
						// value
						// section
						for (byte b : CHIP_HEX_LDAR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName1);
						arrayHex.add(bNameAddress);

						for (byte b : CHIP_HEX_LDBV)
							arrayHex.add(b);

						int nTempValue = settingBean.getnValue2();
						arrayHex.add((byte) nTempValue);
					} else if (!bSystemLDxV1 && !bSystemLDxV2) { // LDAR
						// and
						// LDBR
						// value
						// section
						for (byte b : CHIP_HEX_LDAR)
							arrayHex.add(b);

						byte bNameAddress = getAddressVariable(strName1);
						arrayHex.add(bNameAddress);

						for (byte b : CHIP_HEX_LDBR)
							arrayHex.add(b);

						bNameAddress = getAddressVariable(strName2);
						arrayHex.add(bNameAddress);
					}

					// IF operators are 0-based, so 1 is added to reach the same comparison opcodes
					// the while uses.
					bTempValue = getDataFromOperations2(
							settingBean.getnOperator() + 1);

				} else {
					// value section
					int nPort = settingBean.getnPort();

					// inputValue
					for (byte b : CHIP_HEX_INPUT)
						arrayHex.add(b);

					// INPUT followed by the port bit; port 2 gives 0x02.
					bTempValue = (byte) (0x01 << (nPort - 1));
				}

				arrayHex.add(bTempValue);

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				// This placeholder is patched by the Else chip. insertChipTo always inserts the
				// Else and IF end chips together with an IF.
				arrayYesStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == Define.RoboChipTypeIFElseELSE) {
				// yes section (Contact yes when drawn)

				int nAddress = arrayYesStack.get(arrayYesStack.size() - 1);
				arrayYesStack.remove(arrayYesStack.size() - 1);

				// jump to No section
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				// The Else emits a JUMP over its own part, which the IF end patches later. It then
				// points the IF's placeholder just past that jump, at the start of the else part.
				arrayNoStack.add(arrayHex.size());

				// Address section (address 0x0000 is temp)
				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);

				// Jump Address
				arrayHex.set(nAddress,
						(byte) ((arrayHex.size() + nStartAddress) / 256));
				++nAddress;
				arrayHex.set(nAddress,
						(byte) ((arrayHex.size() + nStartAddress) % 256));
			} else if (nType == Define.RoboChipTypeIFElseEND) {
				// When drawing Yes All

				int nAddress = arrayNoStack.get(arrayNoStack.size() - 1);
				arrayNoStack.remove(arrayNoStack.size() - 1);

				// The skip jump from the Else goes to the first byte after the whole IF.
				arrayHex.set(nAddress,
						(byte) ((arrayHex.size() + nStartAddress) / 256));
				++nAddress;
				arrayHex.set(nAddress,
						(byte) ((arrayHex.size() + nStartAddress) % 256));
			}

			else if (nType == Define.RoboChipTypeRemoteControl || nType == Define.RoboChipTypeRemoteControl8) {
				// Infrared section first section

				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// The start address is pushed so the end can jump back to it. IR R/C 5 uses RPORT
				// and RKEY; IR R/C 8 uses the literals 0x23 and 0x24.
				if (nType == Define.RoboChipTypeRemoteControl) {
					for (byte b : CHIP_HEX_RPORT)
						arrayHex.add(b);
				} else {
					arrayHex.add((byte) 0x23);
				}

				// value section
				byte bPort = (byte) (0x01 << (settingBean.getnPort() - 1));
				arrayHex.add(bPort);

				if (nType == Define.RoboChipTypeRemoteControl) {
					for (byte b : CHIP_HEX_RKEY)
						arrayHex.add(b);
				} else {
					arrayHex.add((byte) 0x24);
				}

				// One bit per selected key: control 1 is 0x01 up to control 5 at 0x10, and for R/C
				// 8, controls 6..8 are 0x20..0x80.
				int nTempValue = 0x00;

				if (settingBean.isControl1())
					nTempValue |= 0x01;
				if (settingBean.isControl2())
					nTempValue |= 0x02;
				if (settingBean.isControl3())
					nTempValue |= 0x04;
				if (settingBean.isControl4())
					nTempValue |= 0x08;
				if (settingBean.isControl5())
					nTempValue |= 0x10;

				if (nType == Define.RoboChipTypeRemoteControl8) {
					if (settingBean.isControl6())
						nTempValue |= 0x20;
					if (settingBean.isControl7())
						nTempValue |= 0x40;
					if (settingBean.isControl8())
						nTempValue |= 0x80;
				}

				arrayHex.add((byte) nTempValue);

				// jump
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				// The placeholder is patched by the shared end code for remotes and colour
				// sensors.
				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == Define.RoboChipTypeBluetoothRC12) {
				// Controller First section

				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// read value
				arrayHex.add((byte) 0x25);

				// Two key bytes and a 0x00 follow 0x25. The first byte holds controls 1, 4, 2 and
				// 3 in bits 0x10..0x80. The second holds L2, R2, L1, R1 and controls 5, 8, 6 and 7
				// in bits 0x01..0x80.
				int bControlValue = 0x00;
				if (settingBean.isControl1())
					bControlValue |= 0x10;
				if (settingBean.isControl4())
					bControlValue |= 0x20;
				if (settingBean.isControl2())
					bControlValue |= 0x40;
				if (settingBean.isControl3())
					bControlValue |= 0x80;

				arrayHex.add((byte) bControlValue);

				bControlValue = 0x00;

				if (settingBean.isControlL2())
					bControlValue |= 0x01;
				if (settingBean.isControlR2())
					bControlValue |= 0x02;
				if (settingBean.isControlL1())
					bControlValue |= 0x04;
				if (settingBean.isControlR1())
					bControlValue |= 0x08;
				if (settingBean.isControl5())
					bControlValue |= 0x10;
				if (settingBean.isControl8())
					bControlValue |= 0x20;
				if (settingBean.isControl6())
					bControlValue |= 0x40;
				if (settingBean.isControl7())
					bControlValue |= 0x80;

				arrayHex.add((byte) bControlValue);
				arrayHex.add((byte) 0x00);

				// Jump
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);

			} else if (nType == Define.RoboChipTypeRemoteControlEND || nType == Define.RoboChipTypeRemoteControl8END || nType == Define.RoboChipTypeBluetoothRC12END || nType == Define.RoboChipTypeBluetoothRC10END
					|| nType == Define.RoboChipTypeColorSensorEND || nType == Define.RoboChipTypeNewColorSensorEND) {
				// Infrared and Controller End Section

				int nRemoconStartAddress = arrayRemoconStartStack
						.get(arrayRemoconStartStack.size() - 1);
				// Shared end of remotes and colour sensors: three 3-byte jumps at A, A+3 and A+6.
				// The jump at A goes to A+6. The start's placeholder now points at A+3, which
				// jumps to A+9, past all three. A+6 jumps back to the start. Example A = 100: 100
				// → 106, 103 → 109, 106 → start.
				arrayRemoconStartStack.remove(arrayRemoconStartStack.size() - 1);

				int nRemoconJumpAddress = arrayRemoconJumpStack
						.get(arrayRemoconJumpStack.size() - 1);
				arrayRemoconJumpStack.remove(arrayRemoconJumpStack.size() - 1);

				// line 1
				int nAddress = nStartAddress + arrayHex.size();

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				// The +6 skips this jump and the next one, each three bytes long.
				nAddress += 6;

				arrayHex.add((byte) (nAddress / 256));
				arrayHex.add((byte) (nAddress % 256));

				// line 2
				nAddress = nStartAddress + arrayHex.size();

				arrayHex.set(nRemoconJumpAddress, (byte) (nAddress / 256));
				arrayHex.set(nRemoconJumpAddress + 1,
						(byte) (nAddress % 256));

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				nAddress += 6;

				arrayHex.add((byte) (nAddress / 256));
				arrayHex.add((byte) (nAddress % 256));

				// Line 3
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayHex.add((byte) (nRemoconStartAddress / 256));
				arrayHex.add((byte) (nRemoconStartAddress % 256));
			} else if (nType == Define.RoboChipTypeBluetoothRC10) {
				// Controller First Section (up 2 type)

				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// read 8 bit
				arrayHex.add((byte) 0x25);

				// Same as R/C 12, except that L2 and R2 are never encoded.
				int bControlValue = 0x00;
				if (settingBean.isControl1())
					bControlValue |= 0x10;
				if (settingBean.isControl4())
					bControlValue |= 0x20;
				if (settingBean.isControl2())
					bControlValue |= 0x40;
				if (settingBean.isControl3())
					bControlValue |= 0x80;

				arrayHex.add((byte) bControlValue);

				bControlValue = 0x00;

				if (settingBean.isControlL1())
					bControlValue |= 0x04;
				if (settingBean.isControlR1())
					bControlValue |= 0x08;
				if (settingBean.isControl5())
					bControlValue |= 0x10;
				if (settingBean.isControl8())
					bControlValue |= 0x20;
				if (settingBean.isControl6())
					bControlValue |= 0x40;
				if (settingBean.isControl7())
					bControlValue |= 0x80;

				arrayHex.add((byte) bControlValue);
				arrayHex.add((byte) 0x00);

				// jump

				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == Define.RoboChipTypeIRSensorEND || nType == Define.RoboChipTypeMagneticEND || nType == Define.RoboChipTypePIRSensorEND || nType == Define.RoboChipTypeTiltSensorEND) {
				// Sensor END draw
				boolean bTempValue = arraySensorONOFFStack
						.get(arraySensorONOFFStack.size() - 1);
				// The end reads the ON/OFF flag that the start pushed, to know how many
				// placeholders the start left.
				arraySensorONOFFStack.remove(arraySensorONOFFStack.size() - 1);

				// OFF layout: the start left two placeholders, pushed first and second. The
				// second, on top, is patched to the back jump about to be emitted; the first is
				// then patched to the address after that jump.
				if (!bTempValue) {
					// off inside section

					int nTempValue = arraySensorJumpStack
							.get(arraySensorJumpStack.size() - 1);
					arraySensorJumpStack
							.remove(arraySensorJumpStack.size() - 1);

					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2 % 256));

					nTempValue = arraySensorStartStack
							.get(arraySensorStartStack.size() - 1);
					arraySensorStartStack
							.remove(arraySensorStartStack.size() - 1);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayHex.add((byte) (nTempValue / 256));
					arrayHex.add((byte) (nTempValue % 256));

					// The first placeholder goes to the address after the back jump, which is the
					// block exit.
					nTempValue = arraySensorJumpStack
							.get(arraySensorJumpStack.size() - 1);
					arraySensorJumpStack
							.remove(arraySensorJumpStack.size() - 1);

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2 % 256));
				} else {
					// on inside section

					// line 1
					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					int nTempAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					// line 2
					int nSensorJumpAddress = arraySensorJumpStack
							.get(arraySensorJumpStack.size() - 1);
					arraySensorJumpStack
							.remove(arraySensorJumpStack.size() - 1);

					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nSensorJumpAddress,
							(byte) (nTempAddress2 / 256));
					arrayHex.set(nSensorJumpAddress + 1,
							(byte) (nTempAddress2 % 256));

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					int nFinishAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempAddress, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempAddress + 1,
							(byte) (nTempAddress2 % 256));

					// line 3
					int nSensorStartAddress = arraySensorStartStack
							.get(arraySensorStartStack.size() - 1);
					arraySensorStartStack
							.remove(arraySensorStartStack.size() - 1);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayHex.add((byte) (nSensorStartAddress / 256));
					arrayHex.add((byte) (nSensorStartAddress % 256));

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nFinishAddress, (byte) (nTempAddress2 / 256));
					arrayHex.set(nFinishAddress + 1,
							(byte) (nTempAddress2 % 256));
				}
			} else if (nType == Define.RoboChipTypeIRSensor || nType == Define.RoboChipTypeMagnetic || nType == Define.RoboChipTypePIRSensor || nType == Define.RoboChipTypeTiltSensor) {
				// Sensor Controller
				arraySensorStartStack.add(arrayHex.size() + nStartAddress);

				// The start address is pushed before INPUT so the end's back jump re-reads the
				// port.
				for (byte b : CHIP_HEX_INPUT)
					arrayHex.add(b);

				// INPUT with the port bit, followed by one placeholder for ON or three jumps for
				// OFF.
				byte bPort = (byte) (0x01 << (settingBean.getnPort() - 1));
				arrayHex.add(bPort);

				boolean bTempValue = settingBean.isOnOff();

				arraySensorONOFFStack.add(bTempValue);

				if (bTempValue) {
					// if True

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arraySensorJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);
				} else {
					// temp jump address

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					// OFF: the first jump is patched at once to the address after all three jumps.
					// The other two placeholders go on the stack for the end chip.
					int nTempIfAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arraySensorJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					// temp jump address

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arraySensorJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					int nTempAddress = arrayHex.size() + nStartAddress;

					arrayHex.set(nTempIfAddress,
							(byte) (nTempAddress / 256));
					arrayHex.set(nTempIfAddress + 1, (byte) (nTempAddress
							% 256));
				}
			} else if (nType == Define.RoboChipTypeContactSW) {
				// when contact is drawn
				arrayContactStartStack.add(arrayHex.size() + nStartAddress);

				// inputValue
				for (byte b : CHIP_HEX_INPUT)
					arrayHex.add(b);

				// Same layouts as the sensor blocks: ON leaves one placeholder, and OFF leaves
				// three jumps with two placeholders.
				byte bPort = (byte) (0x01 << (settingBean.getnPort() - 1));
				arrayHex.add(bPort);

				boolean bTempValue = settingBean.isOnOff();

				arrayContactONOFFStack.add(bTempValue);

				if (!bTempValue) {
					// if bTempVaule is false

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					int nTempAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayContactJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayContactJumpStack.add(arrayHex.size());

					// finish address

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempAddress,
							(byte) (nTempAddress2 / 256));
					arrayHex.set(nTempAddress + 1, (byte) (nTempAddress2
							% 256));
				} else {
					// if true

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayContactJumpStack.add(arrayHex.size());

					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);
				}
			} else if (nType == Define.RoboChipTypeContactSWEND) {
				// when Contact is ended

				boolean bTempValue = arrayContactONOFFStack
						.get(arrayContactONOFFStack.size() - 1);
				arrayContactONOFFStack.remove(arrayContactONOFFStack.size() - 1);

				// Mirrors the sensor end: two placeholders are popped for OFF, and the three-jump
				// tail is written for ON.
				if (!bTempValue) {
					// when TempValue is False (in drawing no section)

					int nTempValue = arrayContactJumpStack
							.get(arrayContactJumpStack.size() - 1);
					arrayContactJumpStack
							.remove(arrayContactJumpStack.size() - 1);

					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2
							% 256));

					nTempValue = arrayContactStartStack
							.get(arrayContactStartStack.size() - 1);
					arrayContactStartStack
							.remove(arrayContactStartStack.size() - 1);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayHex.add((byte) (nTempValue / 256));
					arrayHex.add((byte) (nTempValue % 256));

					nTempValue = arrayContactJumpStack
							.get(arrayContactJumpStack.size() - 1);
					arrayContactJumpStack
							.remove(arrayContactJumpStack.size() - 1);

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2 % 256));
				} else {
					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					int nTempAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					int nTempValue = arrayContactJumpStack
							.get(arrayContactJumpStack.size() - 1);
					arrayContactJumpStack
							.remove(arrayContactJumpStack.size() - 1);

					int nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempValue, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempValue + 1, (byte) (nTempAddress2 % 256));

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					// finish address
					int nFinishAddress = arrayHex.size();
					arrayHex.add((byte) 0x00);
					arrayHex.add((byte) 0x00);

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nTempAddress, (byte) (nTempAddress2 / 256));
					arrayHex.set(nTempAddress + 1, (byte) (nTempAddress2 % 256));

					int nContactStartAddress = arrayContactStartStack
							.get(arrayContactStartStack.size() - 1);
					arrayContactStartStack
							.remove(arrayContactStartStack.size() - 1);

					for (byte b : CHIP_HEX_JUMP)
						arrayHex.add(b);

					arrayHex.add((byte) (nContactStartAddress / 256));
					arrayHex.add((byte) (nContactStartAddress % 256));

					nTempAddress2 = arrayHex.size() + nStartAddress;
					arrayHex.set(nFinishAddress, (byte) (nTempAddress2 / 256));
					arrayHex.set(nFinishAddress + 1,
							(byte) (nTempAddress2 % 256));
				}
			} else if (nType == Define.RoboChipTypeRand) {
				// Emits RAND, the delay in tenths, and a JUMP whose placeholder the end chip
				// patches.
				for (byte b : CHIP_HEX_RAND)
					arrayHex.add(b);

				String strSeconds = settingBean.getStrSecond1() + "."
						+ settingBean.getStrSecond2();
				float fSecond = Float.parseFloat(strSeconds);
				fSecond *= 10;

				arrayHex.add((byte) fSecond);

				// Rand Section
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRandStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == Define.RoboChipTypeRandEND) {
				// Rand End Section
				int nRandToAddress = arrayRandStack
						.get(arrayRandStack.size() - 1);
				arrayRandStack.remove(arrayRandStack.size() - 1);

				// The placeholder points at the RANDEND opcode appended just below.
				arrayHex.set(nRandToAddress, (byte) ((nStartAddress + arrayHex
						.size()) / 256));
				arrayHex.set(nRandToAddress + 1,
						(byte) ((nStartAddress + arrayHex.size()) % 256));

				for (byte b : CHIP_HEX_RANDEND)
					arrayHex.add(b);
			} else if (nType == Define.RoboChipTypeColorSensor) {
				int nPort = settingBean.getnPort() - 1;
				int nColor = settingBean.getnColor();
				// Shares the remote stacks, so its end chip goes through the same three-jump tail.
				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// Port Code
				for (byte b : CHIP_HEX_CPRT)
					arrayHex.add(b);

				// CPRT with the port bit, then CDATA with the colour bit. Port 2 and colour 3 give
				// 0x26 0x02 0x27 0x08.
				arrayHex.add((byte) (0x01 << nPort));

				// Color Code
				for (byte b : CHIP_HEX_CDATA)
					arrayHex.add(b);

				arrayHex.add((byte) (0x01 << nColor));

				// jump
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			} else if (nType == Define.RoboChipTypeNewColorSensor) {
				int nPort = settingBean.getnPort() - 1;
				int nColor = settingBean.getnColor();
				arrayRemoconStartStack.add(arrayHex.size() + nStartAddress);

				// Port Code
				arrayHex.add((byte) 0x23);
				// Same shape as the colour sensor, using the literals 0x23 and 0x24 that IR R/C 8
				// also uses.
				arrayHex.add((byte) (0x01 << nPort));

				// Color Code
				arrayHex.add((byte) 0x24);
				arrayHex.add((byte) (0x01 << nColor));

				// jump
				for (byte b : CHIP_HEX_JUMP)
					arrayHex.add(b);

				arrayRemoconJumpStack.add(arrayHex.size());

				arrayHex.add((byte) 0x00);
				arrayHex.add((byte) 0x00);
			}
		}

		return arrayHex;
	}
    /**
     * Writes the chip list as the project text that makeArrayFromChips reads back: one statement
     * per chip, block starts followed by "{", and end chips written as "}". Header rows of type
     * None match no branch and produce nothing.
     */
    private String makeStringForChips(ArrayList<RoboChipBean> arrayChipBeanList) {
        String strResult = "";

        for (int i = 0; i < arrayChipBeanList.size(); i++) {
            RoboChipBean bean = arrayChipBeanList.get(i);
            int nType = bean.getType();
            if (nType == Define.RoboChipTypeFunction) {
                // Leading spaces are cosmetic; the loader splits on spaces and drops empty words.
                strResult += "        CALL     " + bean.getName();
                strResult += "\n";
            }
            else if (nType == Define.RoboChipTypeVoice) {
                strResult += "VOICE    " + bean.getSetting().getnPort();
                strResult += "\n";
            }
            else if (nType == Define.RoboChipTypeVariable) {
                strResult += "VAR    ";

                String strVarName = bean.getSetting().getStrName();
                int nValue = bean.getSetting().getnValue();

                // An unnamed variable writes only "VAR", which the parser reads back as an empty
                // chip.
                if (strVarName.length() > 0) {
                    strResult += strVarName + " = " + nValue;
                }

                strResult += "\n";
            }
            else if (nType == Define.RoboChipTypeDelay) {
                strResult += "DELAY    ";

                // Seconds and fraction are joined by a dot, the form the DELAY parser splits
                // again.
                String strSecond = bean.getSetting().getStrSecond1() + "." + bean.getSetting().getStrSecond2();
                strResult += strSecond;

                strResult += "\n";
            }
            else if (nType == Define.RoboChipTypeDCMotor) {
                // Always four entries, each "OFF" or "ON n F|B speed", the count the DIRECTION
                // parser expects.
                strResult += "DIRECTION\n";

                boolean isMotor1 = bean.getSetting().isMotor1();
                boolean isMotor2 = bean.getSetting().isMotor2();
                boolean isMotor3 = bean.getSetting().isMotor3();
                boolean isMotor4 = bean.getSetting().isMotor4();

                if (isMotor1) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree1();

                    if (bean.getSetting().isForward1())
                        strResult += "ON 1 F " + nSpeedDegree + "\n";
                    else
                        strResult += "ON 1 B " + nSpeedDegree + "\n";
                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor2) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree2();

                    if (bean.getSetting().isForward2())
                        strResult += "ON 2 F " + nSpeedDegree + "\n";
                    else
                        strResult += "ON 2 B " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor3) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree3();

                    if (bean.getSetting().isForward3())
                        strResult += "ON 3 F " + nSpeedDegree + "\n";
                    else
                        strResult += "ON 3 B " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor4) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree4();

                    if (bean.getSetting().isForward4())
                        strResult += "ON 4 F " + nSpeedDegree + "\n";
                    else
                        strResult += "ON 4 B " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }
            }
            else if (nType == Define.RoboChipTypeDotMatrix) {
                strResult += "LED_MATRIX    " + bean.getSetting().getnPort() + "\n";

                // DATA_TYPE 0 and ROTATE 0 are fixed; the parser only reads the ten FONT_DATA
                // values between them.
                strResult += "DATA_TYPE 0\n";

                ArrayList<Integer> arrayLEDList = bean.getSetting().getArrayColorList();
                // Same packing as the Dot Matrix branch of makeHexForChips: ten column values,
                // with colour 1 in the first five and colour 2 in the last five.
                ArrayList<Integer> arrayResultList = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

                for (int j = 0; j < arrayLEDList.size(); j++) {
                    int value = arrayLEDList.get(j);

                    int nWidth = j % 5;
                    int nHeight = j / 5;

                    if (value == 1 || value == 3) {
                        arrayResultList.set(nWidth, (int) (arrayResultList.get(nWidth) + Math.pow((double)2, (double)nHeight)));
                    }

                    if (value == 2 || value == 3) {
                        arrayResultList.set(nWidth + 5, (int) (arrayResultList.get(nWidth + 5) + Math.pow((double)2, (double)nHeight)));
                    }
                }

                for (int j = 0; j < arrayResultList.size(); j++) {
                    strResult += "FONT_DATA " + j + " " + arrayResultList.get(j) + "\n";
                }

                strResult += "ROTATE 0\n";
            }
            else if (nType == Define.RoboChipTypeON) {
                strResult += "PORT_ON    ";

                boolean isPort1 = bean.getSetting().isPort1();
                boolean isPort2 = bean.getSetting().isPort2();
                boolean isPort3 = bean.getSetting().isPort3();
                boolean isPort4 = bean.getSetting().isPort4();
                boolean isPort5 = bean.getSetting().isPort5();

                // Port numbers are separated by two spaces; the parser collects numeric tokens
                // until the next keyword.
                if (isPort1)
                    strResult += "1  ";
                if (isPort2)
                    strResult += "2  ";
                if (isPort3)
                    strResult += "3  ";
                if (isPort4)
                    strResult += "4  ";
                if (isPort5)
                    strResult += "5  ";

                strResult += "\n";
            }
            else if (nType == Define.RoboChipTypeOFF) {
                strResult += "PORT_OFF    ";

                boolean isPort1 = bean.getSetting().isPort1();
                boolean isPort2 = bean.getSetting().isPort2();
                boolean isPort3 = bean.getSetting().isPort3();
                boolean isPort4 = bean.getSetting().isPort4();
                boolean isPort5 = bean.getSetting().isPort5();

                if (isPort1)
                    strResult += "1  ";
                if (isPort2)
                    strResult += "2  ";
                if (isPort3)
                    strResult += "3  ";
                if (isPort4)
                    strResult += "4  ";
                if (isPort5)
                    strResult += "5  ";

                strResult += "\n";
            }
            else if (nType == Define.RoboChipTypeServo) {
                strResult += "SERVO\n";

                boolean isMotor1 = bean.getSetting().isMotor1();
                boolean isMotor2 = bean.getSetting().isMotor2();
                boolean isMotor3 = bean.getSetting().isMotor3();
                boolean isMotor4 = bean.getSetting().isMotor4();
                boolean isMotor5 = bean.getSetting().isMotor5();

                if (isMotor1) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree1();

                    strResult += "ON 1 " + nSpeedDegree + "\n";
                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor2) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree2();

                    strResult += "ON 2 " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor3) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree3();

                    strResult += "ON 3 " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor4) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree4();

                    strResult += "ON 4 " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                if (isMotor5) {
                    int nSpeedDegree = bean.getSetting().getnSpeedDegree5();

                    strResult += "ON 5 " + nSpeedDegree + "\n";

                }
                else {
                    strResult += "OFF\n";
                }

                // Three fixed OFF lines pad the servo block; the SERVO parser skips them with i +=
                // 3.
                strResult += "OFF\n";
                strResult += "OFF\n";
                strResult += "OFF\n";
            }
            // block end chips
            else if (nType == Define.RoboChipTypeWhileEnd || nType == Define.RoboChipTypeLoopEnd || nType == Define.RoboChipTypeIFElseEND || nType == Define.RoboChipTypeRemoteControlEND || nType == Define.RoboChipTypeRemoteControl8END || nType == Define.RoboChipTypeBluetoothRC12END
                    || nType == Define.RoboChipTypeBluetoothRC10END || nType == Define.RoboChipTypeContactSWEND || nType == Define.RoboChipTypeRandEND || nType == Define.RoboChipTypeIRSensorEND || nType == Define.RoboChipTypeMagneticEND || nType == Define.RoboChipTypePIRSensorEND
                    || nType == Define.RoboChipTypeTiltSensorEND || nType == Define.RoboChipTypeColorSensorEND || nType == Define.RoboChipTypeNewColorSensorEND) {
                // Every end type becomes a bare "}"; the parser knows which end it closes from its
                // stack of open blocks.
                strResult += "    }\n";
            }
            else if (nType == Define.RoboChipTypeIFElseELSE) {
                // Closes the IF part and opens the else part; the IF end chip then writes the
                // final "}".
                strResult += "    }\n    ELSE\n    {\n";
            }
            else if (nType == Define.RoboChipTypeLoop) {
                int loop = bean.getSetting().getnLoop();

                strResult += "    LOOP    "+loop+"\n    {\n";
            }
            else if (nType == Define.RoboChipTypeWhile) {
                strResult += "    WHILE    ";

                int operator = bean.getSetting().getnOperator();
                // Operator 0 writes an empty condition, so the next token the parser sees is "{",
                // which it reads as no test.
                if(operator > 0) {
                    String opName = "";

                    String strName1 = bean.getSetting().getStrName1();
                    String strName2 = bean.getSetting().getStrName2();

                    // Literal operands are written as numbers, which the parser tells apart from
                    // names with isNumeric.
                    if (bean.getSetting().isValue1()) {
                        strName1 = "" + bean.getSetting().getnValue1();
                    }

                    if (bean.getSetting().isValue2()) {
                        strName2 = "" + bean.getSetting().getnValue2();
                    }

                    switch (operator) {
                        case 0:
                            opName = "∞";
                            break;
                        case 1:
                            opName = ">";
                            break;
                        case 2:
                            opName = "<";
                            break;
                        case 3:
                            opName = "==";
                            break;
                        case 4:
                            opName = ">=";
                            break;
                        case 5:
                            opName = "<=";
                            break;
                        case 6:
                            opName = "<>";
                            break;
                    }

                    strResult += strName1 + " " + opName + " " + strName2 + "\n";
                }
                else{
                    strResult += "\n";
                }
                strResult += "    {\n";
            }
            else if (nType == Define.RoboChipTypeBreak) {
                strResult += "BREAK\n";
            }
            else if (nType == Define.RoboChipTypeIFElse) {
                boolean isSelectedPort = bean.getSetting().isCompare();
                System.out.println("isSelectedPort::::::"+isSelectedPort);
                String strName1 = bean.getSetting().getStrName1();
                String strName2 = bean.getSetting().getStrName2();

                if (bean.getSetting().isValue1()) {
                    strName1 = "" + bean.getSetting().getnValue1();
                }

                if (bean.getSetting().isValue2()) {
                    strName2 = "" + bean.getSetting().getnValue2();
                }

                // The port form is written as "(INPUT_PORT 0p)"; the parser strips the parentheses
                // and parses "0p" as a number.
                if(isSelectedPort == false){
                    strResult += "    IF     (INPUT_PORT 0" + bean.getSetting().getnPort()+")\n";
                }
                else{
                    // The comparison is written only when both sides are non-empty, using the
                    // 0-based IF operator numbers.
                    if(strName1.length() > 0 && strName2.length() > 0) {
                        int operator = bean.getSetting().getnOperator();
                        String opName = "";

                        switch (operator) {
                            case 0:
                                opName = ">";
                                break;
                            case 1:
                                opName = "<";
                                break;
                            case 2:
                                opName = "==";
                                break;
                            case 3:
                                opName = ">=";
                                break;
                            case 4:
                                opName = "<=";
                                break;
                            case 5:
                                opName = "<>";
                                break;
                        }
                        strResult += "    IF     (" + strName1 + " " + opName + " " + strName2 + ")\n";
                    }
                }
                strResult += "    {\n";
            }
            else if (nType == Define.RoboChipTypeColorSensor) {
                int nPort = bean.getSetting().getnPort();
                int color = bean.getSetting().getnColor();
                String val = "";
                switch (color){
                    case 0:
                        val = "White";
                        break;
                    case 1:
                        val = "Yellow";
                        break;
                    case 2:
                        val = "Red";
                        break;
                    case 3:
                        val = "Green";
                        break;
                    case 4:
                        val = "Blue";
                        break;
                    case 5:
                        val = "Black";
                        break;
                }
                strResult += "    Color_SENSOR (INPUT_PORT "+nPort+") "+val+"\n";
                strResult += "    {\n";
            }

            /*robo remocon event */
            else if (nType == Define.RoboChipTypeRemoteControl) {
                // The ticked keys follow on a KEY line as numbers; for example, controls 1 and 3
                // give "KEY  1  3".
                strResult += "    REMOCON    (INPUT_PORT " + bean.getSetting().getnPort() + ")\n";
                strResult += "    {\n";

                strResult += "KEY";

                String nValue1 = "", nValue2 = "", nValue3 = "", nValue4 = "", nValue5 = "";

                if (bean.getSetting().isControl1()) {
                    nValue1 = "1";
                }
                if (bean.getSetting().isControl2()) {
                    nValue2 = "2";
                }
                if (bean.getSetting().isControl3()) {
                    nValue3 = "3";
                }
                if (bean.getSetting().isControl4()) {
                    nValue4 = "4";
                }
                if (bean.getSetting().isControl5()) {
                    nValue5 = "5";
                }

                if (nValue1.length() > 0)
                    strResult += "  " + nValue1;
                if (nValue2.length() > 0)
                    strResult += "  " + nValue2;
                if (nValue3.length() > 0)
                    strResult += "  " + nValue3;
                if (nValue4.length() > 0)
                    strResult += "  " + nValue4;
                if (nValue5.length() > 0)
                    strResult += "  " + nValue5;

                strResult += "\n";
            }
            /*8key remocon event */
            else if (nType == Define.RoboChipTypeRemoteControl8) {
                strResult += "    REMOCON8Key    (INPUT_PORT " + bean.getSetting().getnPort() + ")\n";
                strResult += "    {\n";

                strResult += "KEY8";

                String nValue1 = "", nValue2 = "", nValue3 = "", nValue4 = "", nValue5 = "", nValue6 = "", nValue7 = "", nValue8 = "";

                if (bean.getSetting().isControl1()) {
                    nValue1 = "1";
                }
                if (bean.getSetting().isControl2()) {
                    nValue2 = "2";
                }
                if (bean.getSetting().isControl3()) {
                    nValue3 = "3";
                }
                if (bean.getSetting().isControl4()) {
                    nValue4 = "4";
                }
                if (bean.getSetting().isControl5()) {
                    nValue5 = "5";
                }
                if (bean.getSetting().isControl6()) {
                    nValue6 = "6";
                }
                if (bean.getSetting().isControl7()) {
                    nValue7 = "7";
                }
                if (bean.getSetting().isControl8()) {
                    nValue8 = "8";
                }
                if (nValue1.length() > 0)
                    strResult += "  " + nValue1;
                if (nValue2.length() > 0)
                    strResult += "  " + nValue2;
                if (nValue3.length() > 0)
                    strResult += "  " + nValue3;
                if (nValue4.length() > 0)
                    strResult += "  " + nValue4;
                if (nValue5.length() > 0)
                    strResult += "  " + nValue5;
                if (nValue6.length() > 0)
                    strResult += "  " + nValue6;
                if (nValue7.length() > 0)
                    strResult += "  " + nValue7;
                if (nValue8.length() > 0)
                    strResult += "  " + nValue8;

                strResult += "\n";
            }
            //robo Mhz Controller
            else if (nType == Define.RoboChipTypeBluetoothRC10 || nType == Define.RoboChipTypeBluetoothRC12) {
                String nValue1 = "1", nValue2 = "2", nValue3 = "3", nValue4 = "4", nValue5 = "5", nValue6 = "6";
                String nValue7 = "7", nValue8 = "8", nValue9 = "9", nValue10 = "10", nValue11 = "11", nValue12 = "12";

                // The keys are numbered in a fixed order: L2 1, R2 2, L1 3, R1 4, control5 5,
                // control8 6, control6 7, control7 8, control1 9, control4 10, control2 11,
                // control3 12.
                if (nType == Define.RoboChipTypeBluetoothRC12) {
                    strResult += "    BTREMOCON" + "\n";
                    strResult += "    {\n";

                    strResult += "BTKEY";

                    boolean isControl1 = bean.getSetting().isControl1();
                    boolean isControl2 = bean.getSetting().isControl2();
                    boolean isControl3 = bean.getSetting().isControl3();
                    boolean isControl4 = bean.getSetting().isControl4();
                    boolean isControl5 = bean.getSetting().isControl5();
                    boolean isControl6 = bean.getSetting().isControl6();
                    boolean isControl7 = bean.getSetting().isControl7();
                    boolean isControl8 = bean.getSetting().isControl8();
                    boolean isControlL1 = bean.getSetting().isControlL1();
                    boolean isControlR1 = bean.getSetting().isControlR1();
                    boolean isControlL2 = bean.getSetting().isControlL2();
                    boolean isControlR2 = bean.getSetting().isControlR2();

                    if (isControlL2) {
                        strResult += "  " + nValue1;
                    }
                    if (isControlR2) {
                        strResult += "  " + nValue2;
                    }
                    if (isControlL1) {
                        strResult += "  " + nValue3;
                    }
                    if (isControlR1) {
                        strResult += "  " + nValue4;
                    }
                    if (isControl5) {
                        strResult += "  " + nValue5;
                    }
                    if (isControl8) {
                        strResult += "  " + nValue6;
                    }
                    if (isControl6) {
                        strResult += "  " + nValue7;
                    }
                    if (isControl7) {
                        strResult += "  " + nValue8;
                    }
                    if (isControl1) {
                        strResult += "  " + nValue9;
                    }
                    if (isControl4) {
                        strResult += "  " + nValue10;
                    }
                    if (isControl2) {
                        strResult += "  " + nValue11;
                    }
                    if (isControl3) {
                        strResult += "  " + nValue12;
                    }
                } else {

                    // The 10-key form uses the same numbering without keys 1 and 2.
                    strResult += "    BTREMOCON10" + "\n";
                    strResult += "    {\n";

                    strResult += "BT10KEY";


                    boolean isControl1 = bean.getSetting().isControl1();
                    boolean isControl2 = bean.getSetting().isControl2();
                    boolean isControl3 = bean.getSetting().isControl3();
                    boolean isControl4 = bean.getSetting().isControl4();
                    boolean isControl5 = bean.getSetting().isControl5();
                    boolean isControl6 = bean.getSetting().isControl6();
                    boolean isControl7 = bean.getSetting().isControl7();
                    boolean isControl8 = bean.getSetting().isControl8();
                    boolean isControlL1 = bean.getSetting().isControlL1();
                    boolean isControlR1 = bean.getSetting().isControlR1();

                    if (isControlL1) {
                        strResult += "  " + nValue3;
                    }
                    if (isControlR1) {
                        strResult += "  " + nValue4;
                    }
                    if (isControl5) {
                        strResult += "  " + nValue5;
                    }
                    if (isControl8) {
                        strResult += "  " + nValue6;
                    }
                    if (isControl6) {
                        strResult += "  " + nValue7;
                    }
                    if (isControl7) {
                        strResult += "  " + nValue8;
                    }
                    if (isControl1) {
                        strResult += "  " + nValue9;
                    }
                    if (isControl4) {
                        strResult += "  " + nValue10;
                    }
                    if (isControl2) {
                        strResult += "  " + nValue11;
                    }
                    if (isControl3) {
                        strResult += "  " + nValue12;
                    }
                }

                strResult += "\n";
            }
            else if (nType == Define.RoboChipTypeCalculate) {
                strResult += "CALCULATE    ";

                String strVar1 = bean.getSetting().getStrName1();
                String strVar2 = bean.getSetting().getStrName2();
                String strResVar = bean.getSetting().getStrSaveTo();
                int operator = bean.getSetting().getnOperator();
                String opStr = "";
                switch (operator) {
                    case 0:
                        opStr = "+";
                        break;
                    case 1:
                        opStr = "-";
                        break;
                    case 2:
                        opStr = "*";
                        break;
                    case 3:
                        opStr = "/";
                        break;
                }

                if(bean.getSetting().isValue1()) {
                    strVar1 = "" + bean.getSetting().getnValue1();
                }

                if(bean.getSetting().isValue2()) {
                    strVar2 = "" + bean.getSetting().getnValue2();
                }

                // Written only when some part is set. An empty calculator produces only
                // "CALCULATE", which the parser turns into an empty chip.
                if (strVar1.length() > 0 || strVar2.length() > 0 || strResVar.length() > 0) {
                    strResult += strResVar + " = " + strVar1 + " " + opStr + " " + strVar2;
                }

                strResult += "\n";
            }

            /*Contact switch*/
            else if (nType == Define.RoboChipTypeContactSW) {
                // Sensor-style blocks are written as NAME (INPUT_PORT p) ON|OFF; the parser
                // removes the parentheses.
                strResult += "    CONTACT_SW (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
            /*Color Sensor*/
            else if(nType == Define.RoboChipTypeNewColorSensor){
                int nPort = bean.getSetting().getnPort();
                int color = bean.getSetting().getnColor();
                String val = "";
                switch (color){
                    case 0:
                        val = "Red";
                        break;
                    case 1:
                        val = "Green";
                        break;
                    case 2:
                        val = "Blue";
                        break;
                    case 3:
                        val = "Yellow";
                        break;
                }
                strResult += "    New_Color_SENSOR (INPUT_PORT "+nPort+") "+val+"\n";
                strResult += "    {\n";
            }
            else if (nType == Define.RoboChipTypeRand) {
                // delay in tenths of a second
                float fSecond = Float.parseFloat(bean.getSetting().getStrSecond1() + "." + bean.getSetting().getStrSecond2());
                // The delay is written in tenths, so 1.5 s becomes 15, which the RAND parser
                // divides by 10 again.
                strResult += "    RAND (INPUT_DELAY " + (int) (fSecond * 10.0F) + ") ON\n";
                strResult += "    {\n";
            }
            /*IR sensor*/
            else if(nType == Define.RoboChipTypeIRSensor){
                strResult += "    IR_SENSOR (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
            /*Magnetic sensor*/
            else if(nType == Define.RoboChipTypeMagnetic){
                strResult += "    Magnetic_SENSOR (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
            /*Pir Sensor*/
            else if(nType == Define.RoboChipTypePIRSensor){
                strResult += "    PIR_SENSOR (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
            /*Tilt Sensor*/
            else if(nType == Define.RoboChipTypeTiltSensor){
                strResult += "    Tilt_SENSOR (INPUT_PORT "+bean.getSetting().getnPort()+") "+ (bean.getSetting().isOnOff()?"ON":"OFF") +"\n";
                strResult += "    {\n";
            }
        }

        return strResult;


    }

	/**
	 * Restarting binds a new SerialInputOutputManager to the current UsbConstants.sPort.
	 */
	private void onDeviceStateChange() {
		stopIoManager();
		startIoManager();
	}

	/**
	 * Pastes the clipboard after the selected row, then saves and reloads the tab so depths are
	 * recomputed.
	 */
	private void pasteSelectedChipList() {
		// An empty clipboard makes paste do nothing, with no toast.
		if (copyChipList.size() < 1) return;

		// A negative selection pastes at the end of the list.
		int nTempCellPos  = mCellSelectPosition;
		if(mCellSelectPosition < 0){
			mCellSelectPosition = chipsList.size() - 1;
			nTempCellPos = mCellSelectPosition;
		}
		nTempCellPos = nTempCellPos + 1;
		for (int i = copyChipList.size() - 1; i >= 0; i--) {
				RoboChipBean chipBean = new RoboChipBean(copyChipList.get(i));
				chipsList.add(nTempCellPos, chipBean);
		}
		saveArrayListToFile(chipsList, nSelectedTabIndex);
		ArrayList<RoboChipBean> arrayList = loadSelectedTabOnView(nSelectedTabIndex);
		chipsList.clear();
		for(RoboChipBean roboChipBean : arrayList){
			roboChipBean.setEditSelect(false);
			chipsList.add(roboChipBean);
		}
		if(chipsList.size() < 1){
			minimapArea.setVisibility(View.VISIBLE);
			minimapLineaArea.setVisibility(View.GONE);
			roboAdapter.isSetMode = false;
		}
		saveProjectFile(null, true);
		mCellSelectPosition = mCellSelectPosition + copyChipList.size();
		roboAdapter.nSelectedRow = mCellSelectPosition;
		roboAdapter.notifyDataSetChanged();
		mMakeToast.viewMessage(getResources().getString(R.string.edit_btn_paste));
	}

	private void progressBarDlg() {
        downLoadDialog = new Dialog(this, android.R.style.Theme_Translucent);
        downLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downLoadDialog.setCancelable(false);
        downLoadDialog.setContentView(R.layout.dialog_progress_not_btn);

        Window window = downLoadDialog.getWindow();
        if (null != window) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        TextView alert_title = (TextView) downLoadDialog.findViewById(R.id.alert_title);
        mProgressBar = (ProgressBar) downLoadDialog.findViewById(R.id.content_progress);
        progressText = (TextView) downLoadDialog.findViewById(R.id.content_text);
        int max = UsbConstants.PROGRESS_MAX_SIZE;
        if(max != 0)
            mProgressBar.setMax(max);
        alert_title.setText(getResources().getString(R.string.dialog_download));
        downLoadDialog.show();
    }

	private void progressBarDlgDismiss() {
        if (downLoadDialog == null) {
            return;
        }
        if (downLoadDialog.isShowing()) {
            downLoadDialog.dismiss();
            downLoadDialog = null;
        }

    }

	// ***************************************************************************************
	// * Undo Redo
	// ***************************************************************************************

	private void redoArrayList() {

		if(redoQueue.size() - 1 < 0) {
			mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cannot_redo));
			return;
		}

		String str = redoQueue.get(redoQueue.size() - 1);
		undoStack.add(str);
		redoQueue.remove(redoQueue.size() - 1);
		LoadFileParsing(str, true);
	}

	/*  USB MENU  */

	// serial port
	private void sPortClose() {
		stopIoManager();
		if (UsbConstants.sPort != null) {
			try {
				UsbConstants.sPort.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			UsbConstants.sPort =null;
			UsbConstants.mSerialIoManager = null;
		}
	}

	private void sPortOpen() {

		if(UsbConstants.sPort == null 	) {
			mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_cannot_find));
		}else {

			final UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			UsbDeviceConnection connection = manager.openDevice(UsbConstants.sPort.getDriver().getDevice());
			if (connection == null) {
				mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_connect_fail));
				UsbConstants.sPort = null;
				return;
			}

			try {

				UsbConstants.sPort.open(connection);
				UsbConstants.sPort.setParameters(9600, 8, 1, 0);

			} catch (IOException e) {
				mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_connect_fail));

				try {
					UsbConstants.sPort.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				UsbConstants.sPort = null;
				return;
			}

			mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_connect));

		}
		onDeviceStateChange();
	}

	private void sPortScan() {
		// find all available drivers from physical devices
		List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(mUsbManager);

		int nDriver = availableDrivers.size();

		for (int i = 0; i < nDriver; ++i) {
			List<UsbSerialPort> availablePort = availableDrivers.get(i).getPorts();
			int vendorId = availableDrivers.get(i).getDevice().getVendorId();
			if (vendorId == 4292) {
				UsbConstants.sPort = availablePort.get(0);
				break;
			}
		}
	}

	/** Save Project */
	private void saveProjectFile(String filename, boolean UNDO) {
		String str = "RogicCode" + "\n" + "004" + "\n";

		for (int i = 0; i < tabTitleList.size(); i++) {
			String name = tabTitleList.get(i);

			ArrayList<RoboChipBean> chips = null;

			chips = loadSelectedTabOnView(i);

			int chipssize = chips.size();

			String str1 = "";

			if (chipssize >= 0) {

				str1 = makeStringForChips(chips);
				str += "FUNCTION " + name + "\n";
				str += "{" + "\n";
				if (str1.length() > 0)
					str += str1 + "\n";
				str += "}" + "\n";
			}
		}
		str += "MAIN" + "\n";
		str += "{" + "\n";
		String chips_str = makeStringForChips(loadSelectedTabOnView(-1));
		if (chips_str.length() > 0)
			str += chips_str + "\n";
		str += "}" + "\n";



		if (UNDO) {
			if (undoStack.size() > 0) {
				if (undoStack.size() >= 10)
					undoStack.remove(0);
			}
			str += "nSelectedTabIndex " + nSelectedTabIndex;
			str += "\n";
			str += "mCellSelectPosition " + mCellSelectPosition;
			undoStack.add(str);

			if (redoQueue.size() != 0) {
				redoQueue.clear();
			}
		} else {

			try {

				String location;
				if(Constants.mFilePath == null)
					location = PATH_TO_SAVE + "/";
				else
					location = Constants.mFilePath + "/";
				String content = str;
				File Dir = makeDirectory(location);
				String filenamestr = filename + ".rpj";
				File projectFile = makeFile(Dir, location + filenamestr);
				if (projectFile == null) {
					Log.i("FILE", "NULL");
					mMakeToast.viewMessage(getResources().getString(R.string.edit_btn_failed_save));
					return;
				}

				FileOutputStream file = new FileOutputStream(location
						+ filenamestr);
				OutputStreamWriter outputStream = new OutputStreamWriter(file);
				outputStream.write(content);
				outputStream.close();

				if(Constants.FLAG_SAVE_IN_LOAD_DIALOG || Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG || Constants.FLAG_SAVE_IN_NEW_PROJECT_DIALOG){
					if(Constants.FLAG_SAVE_IN_LOAD_DIALOG){
						Constants.setSaveFilePath(LoadActivity.loadActivity.filePathMake());
						if(Constants.checkLoadFileName())
							LoadFileCallBack(Constants.getLoadFileName());
						Constants.FLAG_SAVE_IN_LOAD_DIALOG = false;
					}else if(Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG){
						if(Constants.checkLoadExampleFile())
							LoadFileParsing(Constants.getLoadExampleFile(), false);
					}else if(Constants.FLAG_SAVE_IN_NEW_PROJECT_DIALOG){
						Constants.setSaveFileName(null);
						allDeleteArr(false);
					}

				}else {
					mMakeToast.viewMessage(filenamestr + "  " + getResources().getString(R.string.edit_btn_save));
				}
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(PATH_TO_SAVE))));
			} catch (IOException e) {
				e.printStackTrace();
				mMakeToast.viewMessage(getResources().getString(R.string.edit_btn_failed_save));
			}
		}

	}

	private void setViewSize() {
		Constants.setConnectBarWidth(getResources().getInteger(R.integer.workspace_chips_connect_width));
		Constants.setConnectBarHeight(getResources().getInteger(R.integer.workspace_chips_connect_height));
		Constants.setConnectBarMargin(getResources().getInteger(R.integer.workspace_chips_connect_margin));
		Constants.setConnectBarEndHeight(getResources().getInteger(R.integer.workspace_chips_connect_end_height));
	}

	private void showTabAddEditDialog(final boolean isEdit) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_edittext_btn2);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
        final EditText alert_content = (EditText) dialog.findViewById(R.id.alert_content);
        alert_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6),filterAlphaTx});
        alert_content.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        Button btn_apply = (Button) dialog.findViewById(R.id.btn_apply);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        alert_content.setHint("Function name");
        String put_content = "";
        if (!isEdit) {
            alert_title.setText("Create Function");
            put_content = getResources().getString(R.string._create);
        } else {

            if(tabModify)
                alert_content.setText(tabTitleList.get(nTempTabIndex));
            else
                alert_content.setText(tabTitleList.get(nSelectedTabIndex));

            if(tabModify)
                alert_content.setSelection(tabTitleList.get(nTempTabIndex).length());
            else
                alert_content.setSelection(tabTitleList.get(nSelectedTabIndex).length());

            alert_title.setText(getResources().getString(R.string.msg_function_change_name));
            put_content = getResources().getString(R.string.edit_btn_change_name);
        }
        btn_apply.setText(put_content);
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = alert_content.getText().toString().trim();
                if (content.length() < 1)
                    return;

                if (!isEdit) {
                    if (content.equals("main")) {
                        mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_same_function));
                        return;
                    } else {
                        for (int i = 0; i < tabTitleList.size(); i++) {
                            if (tabTitleList.get(i).equals((content))) {
                                mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_same_function));
                                return;
                            }
                        }
                    }
                    tabTitleList.add(content);

                    String title_str = "";
                    if (content.length() > 0) {
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < tabTitleList.size(); i++) {
                            array.put(tabTitleList.get(i));
                            title_str = array.toString();
                        }
                    }
                    SharedPreferences pref = getSharedPreferences(Define.SHARED_NAME, 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(Define.SHARED_TAB_TITLES, title_str);
                    editor.commit();

                    setTabButtonsOnMenus(true);
                } else {
                    if (tabModify) {
                        if (content.equals("main")) {
                            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_same_function));
                            return;
                        }

                        String name = tabTitleList.get(nTempTabIndex);
                        if (tabTitleList.get(nTempTabIndex).equals(content)) {
                            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_function_name_overlap));
                            return;
                        } else {
                            for (int i = 0; i < tabTitleList.size(); i++) {
                                if (tabTitleList.get(i).equals((content))) {
                                    mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_same_function));
                                    return;
                                }
                            }
                        }
                        tabTitleList.set(nTempTabIndex, content);
                        reNameFunction(name, tabTitleList.get(nTempTabIndex));
                        setTabButtonsOnMenus(false);

                    } else {
                        if (content.equals("main")) {
                            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_same_function));
                            return;
                        }

                        String name = tabTitleList.get(nSelectedTabIndex);
                        if (tabTitleList.get(nSelectedTabIndex).equals(content)) {
                            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_function_name_overlap));
                            return;
                        } else {
                            for (int i = 0; i < tabTitleList.size(); i++) {
                                if (tabTitleList.get(i).equals((content))) {
                                    mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_same_function));
                                    return;
                                }
                            }
                        }
                        tabTitleList.set(nSelectedTabIndex, content);
                        reNameFunction(name, tabTitleList.get(nSelectedTabIndex));
                        setTabButtonsOnMenus(false);
                    }
                }
                tabModify = false;
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tabModify = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	private void reNameFunction(String oldStr, String newStr) {
		if (tabModify) {
			ArrayList<RoboChipBean> chips = loadSelectedTabOnView(nTempTabIndex);
			for (int i = 0; chips.size() > i; i++) {
				RoboChipBean bean = chips.get(i);
				if (bean.getType() == Define.RoboChipTypeFunction) {
					if (bean.getName().equals(oldStr)) {
						bean.setName(newStr);
						chips.set(i, bean);
					}
				}
			}

			// rewrite new titles
			String title_str = "";
			if (newStr != null) {
				if (newStr.length() > 0) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < tabTitleList.size(); i++) {
						array.put(tabTitleList.get(i));
						title_str = array.toString();
					}
				}
			}

			SharedPreferences pref = getSharedPreferences(Define.SHARED_NAME, 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(Define.SHARED_TAB_TITLES, title_str);
			editor.commit();
			saveArrayListToFile(chips, nTempTabIndex);

			// delete old file
			String folderPath = getFilesDir() + "/" + oldStr + "/";
			File Dir = makeDirectory(folderPath);
			if (Dir == null) {
				Log.i("DIR", "NULL");
			}
			File chipsFile = makeFile(Dir, folderPath + "RoboChips.dat");
			if (chipsFile == null) {
				Log.i("FILE", "NULL");
			}
			chipsFile.delete();
			chips = loadSelectedTabOnView(-1);
			for (int i = 0; chips.size() > i; i++) {
				RoboChipBean bean = chips.get(i);
				if (bean.getType() == Define.RoboChipTypeFunction) {
					if (bean.getName().equals(oldStr)) {
						bean.setName(newStr);
						chips.set(i, bean);
					}
				}
			}
			saveArrayListToFile(chips, -1);
		} else {
			ArrayList<RoboChipBean> chips = loadSelectedTabOnView(nSelectedTabIndex);
			for (int i = 0; chips.size() > i; i++) {
				RoboChipBean bean = chips.get(i);
				if (bean.getType() == Define.RoboChipTypeFunction) {
					if (bean.getName().equals(oldStr)) {
						bean.setName(newStr);
						chips.set(i, bean);
					}
				}
			}

			// rewrite new titles
			String title_str = "";
			if (newStr != null) {
				if (newStr.length() > 0) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < tabTitleList.size(); i++) {
						array.put(tabTitleList.get(i));
						title_str = array.toString();
					}
				}
			}

			SharedPreferences pref = getSharedPreferences(Define.SHARED_NAME, 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(Define.SHARED_TAB_TITLES, title_str);
			editor.commit();
			saveArrayListToFile(chips, nSelectedTabIndex);

			// delete old file
			String folderPath = getFilesDir() + "/" + oldStr + "/";
			File Dir = makeDirectory(folderPath);
			if (Dir == null) {
				Log.i("DIR", "NULL");
			}
			File chipsFile = makeFile(Dir, folderPath + "RoboChips.dat");
			if (chipsFile == null) {
				Log.i("FILE", "NULL");
			}
			chipsFile.delete();
			chips = loadSelectedTabOnView(-1);
			for (int i = 0; chips.size() > i; i++) {
				RoboChipBean bean = chips.get(i);
				if (bean.getType() == Define.RoboChipTypeFunction) {
					if (bean.getName().equals(oldStr)) {
						bean.setName(newStr);
						chips.set(i, bean);
					}
				}
			}
			saveArrayListToFile(chips, -1);
		}
	}

	private void startIoManager() {
		if (UsbConstants.sPort != null) {

			UsbConstants.mSerialIoManager = new SerialInputOutputManager(UsbConstants.sPort, mListener);
			mExecutor.submit(UsbConstants.mSerialIoManager);
		}
	}

	private void stopIoManager() {
		if (UsbConstants.mSerialIoManager != null) {
			UsbConstants.mSerialIoManager.stop();
			UsbConstants.mSerialIoManager = null;
		}
	}												// Bluetooth Service

    /**
     * Undo 함수.
     * Stack에 저장된 문자열로 예전 상태 불러옴
     */
    private void undoArrayList() {

        int nUndoIndex = undoStack.size() - 2;   // 스택 index
        if(nUndoIndex < 0) {
            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cannot_undo)); // 되돌릴것이 없습니다.
        } else {

            String projectText = undoStack.get(undoStack.size() - 1);        // stack에 있는 마지막 문자열 (백업)
            String strRestore = undoStack.get(undoStack.size() - 2);    // 되돌리기로 불러올 문자열

            redoQueue.add(projectText);							            // 백업을 redo 리스트에 저장
            undoStack.remove(undoStack.size() - 1); 		            // 예전 상태 불러오므로 최신 상태는 스택에서 제거

            LoadFileParsing(strRestore, true);      // 되돌리려는 상태로 불러와 파소해 저장
        }
    }

    /**
     * CViewer 화면 띄워지고 없어질 떄 상태 변경 함수
     * @param bCView       true이면 viewer 화면으로 변경
     */
    private void viewerBtnPressed(boolean bCView) {

        // Viewer 변경
        if (bCView) {

            // viewer 문자열 설정
            CViewerParsing cViewerParsing = new CViewerParsing(mMainActivity, chipsList);   // Parsing 후 CViewer 문자열로 저장
            cViewerStr.clear();
            cViewerStr = cViewerParsing.roboChipParsing(); // cViewer string 리스트

            // adapter 재설정
            viewerAdapter = new CViewerAdapter(this, cViewerStr, false);
            listView.setAdapter(viewerAdapter);

            // roboChip Menu 지우기
            funcArea.startAnimation(dropUp);
            chipsArea.startAnimation(dropUp);
            delayArea.startAnimation(dropUp);
            whileArea.startAnimation(dropUp);
            ifelseArea.startAnimation(dropUp);
            sensorArea.startAnimation(dropUp);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    funcArea.setVisibility(View.GONE);
                    chipsArea.setVisibility(View.GONE);
                    delayArea.setVisibility(View.GONE);
                    whileArea.setVisibility(View.GONE);
                    ifelseArea.setVisibility(View.GONE);
                    sensorArea.setVisibility(View.GONE);
                }
            }, 100);

            viewerBtn.setBackgroundResource(R.drawable.button_viewer_r);

            // 미니맵 설정
            minimapArea.setVisibility(View.VISIBLE);
            minimapLineaArea.setVisibility(View.GONE);

            // 체크 해제하고 설정 모드 해제
            for (int index = 0; index < chipsList.size(); index++)
                chipsList.get(index).setEditSelect(false);
            roboAdapter.isSetMode = false;

            // 파일 저장
            saveArrayListToFile(chipsList, nSelectedTabIndex);  // 파일 저장

            roboAdapter.nSelectedRow = mCellSelectPosition;
            roboAdapter.notifyDataSetChanged();

        // Viewer - > chip 화면 변경
        } else {

            // roboadapter 다시 생성
            roboAdapter = new RoboAdapter(this, chipsList, false);
            listView.setAdapter(roboAdapter);
            viewerBtn.setBackgroundResource(R.drawable.button_viewer_c);
        }
    }

    /**
     * EditMode 시 체크 리스너(체크박스 변경)
     * @param nPosition		체크박스를 클릭한 cell의 index
     */
    public void EditCallBack(int nPosition) {

        // 해당 cell checkbox 변경
        boolean b = chipsList.get(nPosition).isEditSelect();
        chipsList.get(nPosition).setEditSelect(!b);
    }

    /**
     * 파일 load시 해당 파일 적용 처리해주는 리스너 함수
     * @param strPath               불러올 파일 이름
     * @see Constants
     */
    public void LoadFileCallBack(String strPath) {
        BufferedReader br = null;
        String projectText = "";

        try {
            File file = new File((Constants.mFilePath == null ? PATH_TO_SAVE : Constants.mFilePath) + "/" + strPath);
            if(file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String str = null;

                while ((str = br.readLine()) != null) {
                    projectText += str + "\n";
                }
            } else {
                mMakeToast.viewMessage(getResources().getString(R.string.edit_btn_error_load));
            }
        } catch (Exception e) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 실제 파일 적용해주는 함수
        LoadFileParsing(projectText, false);
    }

    private boolean hasProjectHeader(String projectText) {
        String[] words = projectText.replaceAll("[\r()]", "").replaceFirst("^[ \n]+", "").split("[ \n]+");
        return words.length > 1 && words[0].equals("RogicCode") && words[1].equals("004");
    }

    /**
     * 실제 파일 적용해주는 함수
     * @param projectText            저장된 프로젝트 문자열
     * @param setUndo           Undo 여부
     */
    public void LoadFileParsing(String projectText, boolean setUndo) {

        // A file without the expected header and version leaves the current project untouched,
        // but unnamed, so a later Save asks for a name instead of writing over that file.
        if (!hasProjectHeader(projectText)) {
            Constants.setSaveFileName(null); // 저장되지 않은 상태
            mMakeToast.viewMessage(getResources().getString(R.string.edit_btn_failed_load));
            return;
        }
        allDeleteArr(setUndo);      // 현재 로드 되어있는 상태 삭제
        arrayLoadVariableNames.clear();

        // 문자열 파싱해주는 부분
        if (projectText.length() > 0)
        {
            boolean bMainFlag = false;


            ArrayList<String> lines = new ArrayList<>();
            String str = projectText.replaceAll("\r", "");
            String[] strArr = str.split("\n");

            // \n 기준으로 한 줄 씩 파싱
            for (String each_str : strArr)
            {
                // 공백 기준으로 파싱
                String[] word = each_str.split(" ");

                for (int chunk=0; chunk < word.length; chunk++)
                {
                    if (!word[chunk].equals("") && word[chunk].length() > 0)
                    {
                        // () 부분 제거, 파일로 저장된 것을 불러오면 괄호가 붙어있음
                        String temp_result = "";
                        for (int index = 0; index < word[chunk].length(); index++)
                        {
                            String each_char = Character.toString(word[chunk].charAt(index));
                            if (!each_char.equals("(") && !each_char.equals(")"))
                                temp_result = temp_result + each_char;
                        }
                        if (temp_result.length() > 0)
                        {
                            // 그 외에 Undo 처리 시 데이터 세팅하는 부분
                            // 다시실행, 실행 취소에서 저장된 tab index 부분 받아올 수 있도록 함
                            if (setUndo)
                            {
                                if (word[chunk].equals("nSelectedTabIndex")) // tab index
                                    nSelectedTabIndex = Integer.parseInt(word[chunk+1]);
                                else if (word[chunk].equals("mCellSelectPosition")) // cell index
                                    undoRedoCellPosition = Integer.parseInt(word[chunk+1]);
                            }

                            lines.add(temp_result);
                        }
                    }
                }
            }

            // 시작 부분 검사, 버전검사
            if (lines.size() > 1 && lines.get(0).equals("RogicCode") && lines.get(1).equals("004"))
            {
                bMainFlag = true;
                lines.remove(1);
                lines.remove(0);
            } else
                bMainFlag = false;

            if (bMainFlag)
            {
                // fucntion, main 별 arraylist 생성하기 위함
                ArrayList<ArrayList<String>> arrayList_functions = new ArrayList<>();
                ArrayList<String> arrayList_newMethod = new ArrayList<>();

                // 모두 파싱 된 데이터에서 function(tab), main(기존 cell) 별 arraylist 생성
                boolean bFlagFunction = false, bFlagMain = false;
                int index = 0;
                while (index < lines.size())
                {
                    String strLine = lines.get(index);

                    Log.i(TAG, strLine);

                    // tag가 function
                    if (strLine.equals("FUNCTION"))
                    {
                        // 새로운 arraylist 들어갈 공간 생성
                        if (arrayList_newMethod.size() > 0)
                            arrayList_functions.add(arrayList_newMethod);
                        arrayList_newMethod = new ArrayList<>();

                        bFlagFunction = true;
                    } else if (strLine.equals("MAIN"))
                    {
                        // 새로운 arraylist 들어갈 데이터 모두 분리함 (main, func는 추출)
                        if (arrayList_newMethod.size() > 0)
                            arrayList_functions.add(arrayList_newMethod);

                        bFlagMain = true;
                        break;
                    }

                    if (bFlagFunction)
                    {
                        arrayList_newMethod.add(strLine);
                        lines.remove(index);
                        index--;
                    }

                    index++;
                }

                if (bFlagMain)
                {
                    saveArrayListToFile(makeArrayFromChips(lines), -1);
                    tabTitleList.clear();

                    // function 데이터가 있으면 파싱 후 tab으로 추가 시킴
                    if (arrayList_functions.size() > 0)
                    {
                        for (ArrayList<String> arrayList_function : arrayList_functions)
                        {
                            String strFunctionName = arrayList_function.get(1);
                            tabTitleList.add(strFunctionName);
                        }

                        // tab 이름 저장
                        JSONArray jsonArray = new JSONArray();
                        String strTitle = "";
                        for (int i = 0; i < tabTitleList.size(); i++) {
                            jsonArray.put(tabTitleList.get(i));
                            strTitle = jsonArray.toString();
                        }

                        SharedPreferences pref = getSharedPreferences(Define.SHARED_NAME, 0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(Define.SHARED_TAB_TITLES, strTitle);
                        editor.commit();

                        // tab 별 파일 저장시킴
                        for (int i = 0; arrayList_functions.size() > i; i++) {
                            // tab 중에 1개 선택
                            ArrayList<String> arrayList_eachFunction = arrayList_functions.get(i);
                            String strFunctionName = arrayList_eachFunction.get(1);
                            arrayList_eachFunction.remove(1);
                            arrayList_eachFunction.remove(0);

                            ArrayList<RoboChipBean> changeArray = makeArrayFromChips(arrayList_eachFunction);

                            // tab 별 파일로 저장
                            int loadedTab = tabTitleList.indexOf(strFunctionName);
                            saveArrayListToFile(changeArray, loadedTab);
                        }
                    }

                    if (tabTitleList.size() == 0)
                        funcArea.setVisibility(View.GONE);

                    if (!setUndo)
                        nSelectedTabIndex = -1; // 새로 파일을 불러오는 것이기 때문에 전체 화면 상태부터 시작

                    setTabButtonsOnMenus(false);
                    ArrayList<RoboChipBean> arrayList_robots = loadSelectedTabOnView(nSelectedTabIndex);

                    chipsList.clear();

                    for (RoboChipBean robots : arrayList_robots)
                        chipsList.add(robots);

                    // variable 저장
                    String name = "";
                    for (String variable : arrayLoadVariableNames) {
                        if (name.length() < 1) {
                            name = variable;
                        } else {
                            name = name + "," + variable;
                        }
                    }

                    SharedPreferences pref = getSharedPreferences(Define.Pref, 0); // 기존 값 불러오기
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(Define.PrefVariable, name);
                    editor.commit();
                    arrayLoadVariableNames.clear();

                    // 미니맵 세팅
                    minimapArea.setVisibility(View.VISIBLE);
                    minimapLineaArea.setVisibility(View.GONE);

                    // 새로 설정 했으므로 수정 클릭 해제하고 설정들 다시 세팅해줌
                    roboAdapter.isSetMode = false;
                    if (undoRedoCellPosition < 0)
                        mCellSelectPosition = 0;
                    else
                    {
                        mCellSelectPosition = undoRedoCellPosition;
                        undoRedoCellPosition = -1;
                    }
                    roboAdapter.nSelectedRow = mCellSelectPosition;
                    roboAdapter.notifyDataSetChanged();

                    if (!setUndo)
                    {
                        // 파일 불러오고 불필요한 것에 Toast 띄우는 일이 없도록 지워줌
                        if (Constants.FLAG_SAVE_IN_LOAD_DIALOG)
                        {
                            Constants.FLAG_SAVE_IN_LOAD_DIALOG = false;
                            if (Constants.checkLoadFileName())
                            {
                                Constants.setSaveFileName(Constants.getLoadFileName().replace(".rpj", ""));
                                Constants.setLoadFileName(null);
                                mMakeToast.viewMessage(getResources().getString(R.string.msg_project_load_aftersave));
                            }
                        }
                        else if (Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG)
                        {
                            Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG = false;
                            if (Constants.checkLoadExampleFile())
                            {
                                Constants.setSaveFileName(null);
                                mMakeToast.viewMessage(getResources().getString(R.string.msg_example_load_aftersave));
                            }
                        }
                        else
                        {
                            if (!Constants.checkLoadExampleFile())
                                mMakeToast.viewMessage(Constants.getSaveFileName() + ".rpj " + getResources().getString(R.string.msg_complete_load));
                            else if (Constants.checkLoadExampleFile())
                            {
                                Constants.setLoadExampleFile(null);
                                Constants.setSaveFileName(null);
                                mMakeToast.viewMessage(getResources().getString(R.string.msg_example_load));
                            }
                        }
                        saveProjectFile(null, true);
                    }
                    return;
                }
            }
        }

        Constants.setSaveFileName(null); // 저장되지 않은 상태
        arrayLoadVariableNames.clear();
        mMakeToast.viewMessage(getResources().getString(R.string.edit_btn_failed_load));
    }

    /**
     * 설정 정보를 선택 된 chip에 전달하기 위한 리스너
     * @param nPosition      not used: the dialogs never set it (they pass 0, the header row). The
     *                       bean goes to the row the double tap selected, mCellSelectPosition.
     * @param oSettingBean   저장 될 bean
     */
    public void SettingDialogCallBack(int nPosition, SettingBean oSettingBean) {

        chipsList.get(mCellSelectPosition).setSetting(oSettingBean); // 새로 만든 설정 계약서(재계약)
        saveArrayListToFile(chipsList, nSelectedTabIndex);

        saveProjectFile(null, true);

        // 설정된 것 즉시 데이터에 반영되도록 함
        roboAdapter.nSelectedRow = mCellSelectPosition;
        roboAdapter.notifyDataSetChanged();
    }

    /**
     * 현재 Load 되어 있는 프로젝트 삭제
     * @param setUndo       Undo 여부
     */
    public void allDeleteArr(boolean setUndo) {
        File file;

        // 파일 삭제
        for (int index = 0; index < tabTitleList.size(); index++) {
            String tabTitle = tabTitleList.get(index);
            String strDirectory = getFilesDir() + "/" + tabTitle + "/";

            File directory = makeDirectory(strDirectory);
            if(directory == null) {
                Log.i("DIR", "NULL");
            }

            file = makeFile(directory, strDirectory + "RoboChips.dat");
            if(file == null) {
                Log.i("FILE", "NULL");
            }
            file.delete();
        }

        // tab title list 삭제
        tabTitleList.clear();
        SharedPreferences pref = getSharedPreferences(Define.SHARED_NAME, 0);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Define.SHARED_TAB_TITLES, null);
        editor.commit();

        setTabButtonsOnMenus(false);

        // 현재 view에 보이는 것 삭제
        loadSelectedTabOnView(nSelectedTabIndex);

        // variable 저장되어 있는 것 삭제
        arrayLoadVariableNames.clear();

        SharedPreferences pref2 = getSharedPreferences(Define.Pref, 0); // 기존 값 불러오기
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putString(Define.PrefVariable, null);
        editor2.commit();

        // 모두 지우고 추가로 처리 해주는 부분
        chipsList.clear(); // 전체 다 지우고, 초기화 해주는데
        saveArrayListToFile(chipsList, -1);

        // 기본적으로 시작은 main으로 하기 위해서 초기화 시킴
        RoboChipBean temp = new RoboChipBean();
        temp.setType(Define.RoboChipTypeNone);
        temp.setName("main");

        chipsList.add(temp);

        // 미니맵 세팅
        minimapArea.setVisibility(View.VISIBLE);
        minimapLineaArea.setVisibility(View.GONE);

        // adapter 갱신
        roboAdapter.isSetMode = false;
        mCellSelectPosition = 0;
        roboAdapter.nSelectedRow = mCellSelectPosition;
        roboAdapter.notifyDataSetChanged();

        // viewer btn, 저장 및 toast message 처리
        flagCViewer = false;
        viewerBtnPressed(flagCViewer);

        if (!setUndo) {
            undoStack.clear();
            redoQueue.clear();

            if (Constants.FLAG_SAVE_IN_NEW_PROJECT_DIALOG)
            {
                Constants.FLAG_SAVE_IN_NEW_PROJECT_DIALOG = false;
                saveProjectFile(null, true);
                mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cannot_undo));
            }
            else
            {
                if (Constants.checkSaveFileName() || Constants.checkLoadExampleFile())
                    return;

                mMakeToast.viewMessage(getResources().getString(R.string.msg_new_project));
                saveProjectFile(null, true);
            }

            Constants.setLoadExampleFile(null);
            Constants.setLoadFileName(null);
        }
    }

    /**
     * 볼륨 경고 안내 다이얼로그
     */
    private void volumeNoticeDlg() {

        final Dialog volumeNoticeDlg = new Dialog(MainActivity.this, android.R.style.Theme_Translucent);
        volumeNoticeDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        volumeNoticeDlg.setCancelable(true);
        volumeNoticeDlg.setContentView(R.layout.dialog_textview_btn1);

        Window window = volumeNoticeDlg.getWindow();
        if(window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView alert_title = (TextView) volumeNoticeDlg.findViewById(R.id.alert_title);
        TextView alert_content = (TextView) volumeNoticeDlg.findViewById(R.id.alert_content);
        Button alert_btn = (Button) volumeNoticeDlg.findViewById(R.id.btn_apply);

        alert_title.setText(getResources().getString(R.string.title_warning_volume));
        alert_content.setText(getResources().getString(R.string.msg_fail_download));
        alert_btn.setText(getResources().getString(R.string.btn_ok_volume_notice_dlg));

        alert_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (volumeNoticeDlg == null) {
                    return;
                }

                if (volumeNoticeDlg.isShowing()) {
                    volumeNoticeDlg.dismiss();
                }
            }
        });

        volumeNoticeDlg.show();
    }

    public void bluetoothInit() {

        // 연결되어있는 블루투스 설정 초기화함
        downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
        mBluetoothService.disconnect();
        mMakeToast.viewMessage(getResources().getString(R.string.msg_bt_disconnected));
    }

    public void deleteArr() {

        String tabName = "main";

        if (nSelectedTabIndex > -1) {
            SharedPreferences proPrefs = getSharedPreferences(Define.SHARED_NAME, Context.MODE_PRIVATE);
            String title_name = proPrefs.getString(Define.SHARED_TAB_TITLES, "");

            if (title_name.length() > 0) {
                JSONArray titles = null;
                try {
                    titles = new JSONArray(title_name);
                    tabName = titles.get(nSelectedTabIndex).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    tabName = "main";
                    nSelectedTabIndex = -1;
                }
            }
        }

        final int selectedIndex = nSelectedTabIndex;

        Dialog dlg = new Dialog(this, android.R.style.Theme_Translucent);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCancelable(true);
        dlg.setContentView(R.layout.dialog_textview_btn2);

        Window window = dlg.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView alert_title = (TextView) dlg.findViewById(R.id.alert_title);
        TextView alert_content = (TextView) dlg.findViewById(R.id.alert_content);
        if (tabName != null) {
            alert_title.setText(tabName);
        }
        alert_content.setText(tabName.equals("main") ? getResources().getString(R.string.dialog_delete_main_tx) : getResources().getString(R.string.dialog_delete_function_tx));

        TextView btn_apply = (TextView) dlg.findViewById(R.id.btn_apply);
        TextView btn_cancel = (TextView) dlg.findViewById(R.id.btn_cancel);
        btn_apply.setText(R.string._del);

        final String name = tabName;
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isDeleted = true;
                if (selectedIndex > -1) {
                    String dirPath = getFilesDir() + "/" + name + "/";

                    File dir = makeDirectory(dirPath);
                    if (dir == null) {
                        Log.i("DIR", "NULL");
                    }
                    File file = makeFile(dir, dirPath + "RoboChips.dat");
                    if (file == null) {
                        Log.i("FILE", "NULL");
                    }
                    isDeleted = file.delete();
                    if (isDeleted) {
                        for (String tabTitle : tabTitleList) {
                            if (tabTitle.equals(name)) {
                                tabTitleList.remove(tabTitle);
                                break;
                            }
                        }

                        JSONArray titles = new JSONArray();
                        String strJson = "";
                        for (int i = 0; i < tabTitleList.size(); i++) {
                            titles.put(tabTitleList.get(i));
                            strJson = titles.toString();
                        }

                        SharedPreferences proPrefs = getSharedPreferences(Define.SHARED_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = proPrefs.edit();
                        editor.putString(Define.SHARED_TAB_TITLES, strJson);
                        editor.commit();

                        setTabButtonsOnMenus(false);

                        int rmIndex = 0;
                        ArrayList<RoboChipBean> allList = loadSelectedTabOnView(-1);
                        while (allList.size() > rmIndex) {

                            boolean isBreak = false;
                            RoboChipBean bean = allList.get(rmIndex);

                            // Remove the tab entry of the deleted function from the main list
                            if (bean.getType() == Define.RoboChipTypeFunction) {
                                if (bean.getName().equals(name)) {
                                    allList.remove(bean);
                                    isBreak = true;
                                }
                            }

                            if (!isBreak) rmIndex++;
                        }
                        saveArrayListToFile(allList, -1);

                        ArrayList<RoboChipBean> list = loadSelectedTabOnView(nSelectedTabIndex);
                        chipsList.clear();
                        for (RoboChipBean bean : list) {
                            chipsList.add(bean);
                        }
                    }
                } else {
                    chipsList.clear();
                    saveArrayListToFile(chipsList, -1);

                    RoboChipBean bean = new RoboChipBean();
                    bean.setType(Define.RoboChipTypeNone);
                    bean.setName("main");
                    chipsList.add(bean);
                }

                if (isDeleted) {
                    minimapArea.setVisibility(View.VISIBLE);
                    minimapLineaArea.setVisibility(View.GONE);
                    roboAdapter.isSetMode = false;
                    mCellSelectPosition = 0;
                    roboAdapter.nSelectedRow = 0;
                    roboAdapter.notifyDataSetChanged();
                }

                saveProjectFile(null, true);

                minimapArea.setVisibility(View.VISIBLE);
                minimapLineaArea.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.VISIBLE);
                bottomMenu.startAnimation(bottomdropDown);

                for (int i = 0; i < chipsList.size(); i++) {
                    chipsList.get(i).setEditSelect(false);
                }
                roboAdapter.isSetMode = false;
                saveArrayListToFile(chipsList, nSelectedTabIndex);

                roboAdapter.nSelectedRow = mCellSelectPosition;
                roboAdapter.notifyDataSetChanged();
                dlg.dismiss();
            }
        });

        btn_cancel.setOnClickListener(v -> cancelDeleteDialog(dlg, v));

        dlg.show();
    }

    // Closes the delete confirmation without deleting anything
    private void cancelDeleteDialog(Dialog dlg, View v) {
        dlg.dismiss();
    }

    public void downloadButtonPressed() {
        boolean isSetting = true;
        String msg = "";
        SharedPreferences csPrefs = getSharedPreferences("PREF_CONNECT_SELECT", Context.MODE_PRIVATE);
        String connType = csPrefs.getString("PREF_CONNECT_SELECT", "");
        if (connType.equals("Bluetooth")) {
            msg = getResources().getString(R.string.msg_not_connected);
            isSetting = !mConnecting;
        } else if (connType.equals("USB")) {
            msg = getResources().getString(R.string.msg_usb_port_connect_dont);
            isSetting = (UsbConstants.sPort == null || UsbConstants.mSerialIoManager == null);
        } else {
            return;
        }

        if (isSetting) {
            mMakeToast.viewMessage(msg);
            downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
            return;
        }

        final byte datHead = 0x01;
        final byte iniCode = 0x00;
        final byte datHeight = 3;
        final byte datFooter = 31;
        ArrayList<Byte> arryList = new ArrayList<Byte>();
        arryList.add(datHead);
        arryList.add(iniCode);
        arryList.add(datHeight);

        arrayFunctionHashMap.clear();

        for (int i = 0; i < tabTitleList.size(); i++) {

            String tabName = tabTitleList.get(i);
            ArrayList<RoboChipBean> chipsLists = loadSelectedTabOnView(i);
            if (chipsLists.size() > 0) {

                ArrayList<Byte> retTabBytes = makeHexForChips(chipsLists, arryList.size());

                if (retTabBytes.size() > 0) {
                    HashMap<String, String> tabHashMap = new HashMap<String, String>();
                    tabHashMap.put("Name", tabName);
                    tabHashMap.put("Value", arryList.size() + "");
                    arrayFunctionHashMap.add(tabHashMap);

                    arryList.addAll(retTabBytes);
                    for (byte hex : CHIP_HEX_RET) {
                        arryList.add(hex);
                    }
                }
            }
        }

        // The third byte holds the length of the function section
        arryList.set(2, (byte) (arryList.size()));

        SharedPreferences proPrefs = getSharedPreferences(Define.Pref, Context.MODE_PRIVATE);
        String variable = proPrefs.getString(Define.PrefVariable, null);
        if (variable != null && variable.length() > 0) {
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(variable.split(",")));
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    for (byte hex : CHIP_HEX_VAR) {
                        arryList.add(hex);
                    }
                    arryList.add((byte) i);
                    arryList.add(iniCode);
                }
            }
        }

        ArrayList<RoboChipBean> chipsLists = loadSelectedTabOnView(-1);
        ArrayList<Byte> retBytes = makeHexForChips(chipsLists, arryList.size());
        if (retBytes.size() > 0) {
            arryList.addAll(retBytes);
        }

        arryList.add(datFooter);

        int size = arryList.size();

        // Copy padded to 17-byte pages with a checksum in each last byte; it is not sent
        ArrayList<Byte> chksumList = new ArrayList<Byte>();
        for (int i = 0; i < size; i++) {
            chksumList.add(arryList.get(i));
        }
        int chksumSize = chksumList.size();
        for (int i = 0; i < 17 - chksumSize % 17; i++) {
            if (chksumSize % 17 != 0) {
                chksumList.add(iniCode);
            }
        }
        int pageCount = chksumList.size() / 17 + 1;
        if (chksumList.size() % 17 == 0) {
            pageCount--;
        }
        for (int page = 0; page < pageCount; page++) {
            int pageStart = page * 17;
            int chksum = 0;
            for (int j = pageStart; j < pageStart + 17; j++) {
                chksum = (chksum + chksumList.get(j).byteValue()) % 256;
            }
            chksumList.set(pageStart + 16, (byte) chksum);
        }

        byte[] body = new byte[size];
        for (int i = 0; i < arryList.size(); i++) {
            body[i] = arryList.get(i);
        }

        int resultBodyLength = body.length;
        int resultChksumLength = 1;

        int resultFillerLength = 0;
        int remain = resultBodyLength % 16;
        if (remain == 0) {
            resultFillerLength = 0;
            resultChksumLength = resultChksumLength * (resultBodyLength / 16);
        } else {
            resultFillerLength = 16 - remain;
            resultChksumLength = resultChksumLength * ((resultBodyLength / 16) + 1);
        }

        int resultAllLngth = resultBodyLength + resultChksumLength + resultFillerLength;

        if (resultAllLngth > 512) {
            volumeNoticeDlg();
            return;
        }

        UsbConstants.PROGRESS_MAX_SIZE = resultAllLngth;
        UsbConstants.COUNT_STEP = 0;

        boolean isBLE = false;

        if (connType.equals("Bluetooth")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) isBLE = true;
                else if (mSelectedDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) return;
            }
            if (isBLE) {
                new BLESender(this).sendDataToBt(body);
            } else {
                mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                mBuffSender.sendDataToBt(body);
            }
        } else if (connType.equals("USB")) {
            mBuffSender = new BuffSender(UsbConstants.mSerialIoManager);
            mBuffSender.sendDataToUsb(body);
        } else {
            return;
        }

        mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_down));

        progressBarDlg();
        mFlag_btn_down = true;
        downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_FALSE);
        mDownCheckThread = new DownCheckThread();
        mDownCheckThread.start();
    }

    public void initBuffSender() {
        mBuffSender = null;
    }

    public void insertChipTo(int newType, String symbol, SettingBean newSetting) {
        int firstInsertIndex = mCellSelectPosition + 1;

        if (firstInsertIndex < 0) firstInsertIndex = chipsList.size();

        if (newType == Define.RoboChipTypeBreak) {
            int lastPosition = 0;
            int tempFor = 0;

            // Count the open loops above the insert position
            for (RoboChipBean rcb : chipsList) {
                if (rcb.getType() == Define.RoboChipTypeWhileEnd) {
                    tempFor--;
                } else if (rcb.getType() == Define.RoboChipTypeWhile) {
                    tempFor++;
                }

                if (lastPosition == firstInsertIndex - 1) {
                    break;
                }
                lastPosition++;
            }

            if (tempFor < 1) {
                Dialog dlg = new Dialog(this, android.R.style.Theme_Translucent);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setCancelable(true);
                dlg.setContentView(R.layout.dialog_break_warning);

                Window window = dlg.getWindow();
                if (window != null) {
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                TextView alert_title = (TextView) dlg.findViewById(R.id.alert_title);
                TextView alert_content = (TextView) dlg.findViewById(R.id.alert_content);

                //제목
                alert_title.setText("Break");
                alert_content.setText(R.string.msg_warning_break);

                Button btn_apply = (Button) dlg.findViewById(R.id.btn_apply);
                btn_apply.setText("OK");
                btn_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });

                dlg.show();
                return;
            }
        }

        RoboChipBean rcb = new RoboChipBean();
        rcb.setType(newType);
        rcb.setSetting(newSetting);
        rcb.setName(symbol);
        chipsList.add(firstInsertIndex, rcb);

        // Block chips get their closing chip inserted right after them
        if (newType == Define.RoboChipTypeIFElse) {
            RoboChipBean elseRcb = new RoboChipBean();
            elseRcb.setName("Else");
            elseRcb.setType(Define.RoboChipTypeIFElseELSE);
            chipsList.add(firstInsertIndex + 1, elseRcb);
            RoboChipBean endIfRcb = new RoboChipBean();
            endIfRcb.setType(Define.RoboChipTypeIFElseEND);
            chipsList.add(firstInsertIndex + 2, endIfRcb);
        } else if (newType == Define.RoboChipTypeWhile) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeWhileEnd);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeLoop) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeLoopEnd);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeRemoteControl) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeRemoteControlEND);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeRemoteControl8) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeRemoteControl8END);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeBluetoothRC12) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeBluetoothRC12END);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeBluetoothRC10) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeBluetoothRC10END);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeContactSW) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeContactSWEND);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeRand) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeRandEND);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeIRSensor) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeIRSensorEND);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeMagnetic) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeMagneticEND);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypePIRSensor) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypePIRSensorEND);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeTiltSensor) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeTiltSensorEND);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeColorSensor) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeColorSensorEND);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == Define.RoboChipTypeNewColorSensor) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(Define.RoboChipTypeNewColorSensorEND);
            chipsList.add(firstInsertIndex + 1, endRcb);
        }

        mCellSelectPosition = mCellSelectPosition > -1 ? mCellSelectPosition + 1 : chipsList.size();

        saveArrayListToFile(chipsList, nSelectedTabIndex);

        ArrayList<RoboChipBean> list = loadSelectedTabOnView(nSelectedTabIndex);
        chipsList.clear();
        for (RoboChipBean bean : list) {
            chipsList.add(bean);
        }

        saveProjectFile(null, true);

        if (minimapLineaArea.getVisibility() == View.VISIBLE) {
            bottomMenu.setVisibility(View.VISIBLE);
            bottomMenu.startAnimation(bottomdropDown);
        }

        minimapArea.setVisibility(View.VISIBLE);
        minimapLineaArea.setVisibility(View.GONE);
        roboAdapter.isSetMode = false;
        roboAdapter.nSelectedRow = mCellSelectPosition;
        roboAdapter.notifyDataSetChanged();
        listView.smoothScrollToPosition(mCellSelectPosition);
    }

    public void langChange(String lang) {
        this.language = lang;
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Configuration config = getBaseContext().getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        Activity settingActivity = SettingActivity.settingActivity;
        if (settingActivity != null) settingActivity.finish();

    }


    public ArrayList<RoboChipBean> loadArrayListFromFile(String fileName) {
        ArrayList<RoboChipBean> aList = new ArrayList<RoboChipBean>();
        FileInputStream fis = null;

        try {
            RoboChipBean mainRcb = new RoboChipBean();
            mainRcb.setType(Define.RoboChipTypeNone);
            mainRcb.setName(fileName);
            aList.add(mainRcb);

            String dirPath = getFilesDir() + "/" + fileName + "/";

            File dir = makeDirectory(dirPath);
            if (dir == null) {
                Log.i("DIR", "NULL");
            }
            File file = makeFile(dir, dirPath + "RoboChips.dat");
            if (file == null) {
                Log.i("FILE", "NULL");
            }
            fis = new FileInputStream(dirPath + "RoboChips.dat");
            ObjectInputStream ois = new ObjectInputStream(fis);
            int size = ois.readInt();

            if (size > 0) {
                // Types of the open blocks enclosing the current chip
                ArrayList<Integer> tempArrayDepth = new ArrayList<Integer>();

                for (int i = 0; i < size; i++) {
                    try {
                        RoboChipBean bean = (RoboChipBean) ois.readObject();

                        if ((bean.getType() == Define.RoboChipTypeWhileEnd
                                || bean.getType() == Define.RoboChipTypeIFElseELSE
                                || bean.getType() == Define.RoboChipTypeIFElseEND
                                || bean.getType() == Define.RoboChipTypeLoopEnd
                                || bean.getType() == Define.RoboChipTypeRemoteControlEND
                                || bean.getType() == Define.RoboChipTypeRemoteControl8END
                                || bean.getType() == Define.RoboChipTypeBluetoothRC10END
                                || bean.getType() == Define.RoboChipTypeBluetoothRC12END
                                || bean.getType() == Define.RoboChipTypeContactSWEND
                                || bean.getType() == Define.RoboChipTypeRandEND
                                || bean.getType() == Define.RoboChipTypeIRSensorEND
                                || bean.getType() == Define.RoboChipTypeMagneticEND
                                || bean.getType() == Define.RoboChipTypePIRSensorEND
                                || bean.getType() == Define.RoboChipTypeTiltSensorEND
                                || bean.getType() == Define.RoboChipTypeColorSensorEND
                                || bean.getType() == Define.RoboChipTypeNewColorSensorEND) && tempArrayDepth.size() > 0) {
                            tempArrayDepth.remove(tempArrayDepth.size() - 1);
                        }

                        ArrayList<Integer> arrayDepth = new ArrayList<Integer>();

                        for (Integer depth : tempArrayDepth) {
                            arrayDepth.add(Integer.valueOf(depth));
                        }

                        bean.setArrayDepth(arrayDepth);

                        if (roboAdapter.isSetMode == false) bean.setEditSelect(false);

                        aList.add(bean);

                        if (bean.getType() == Define.RoboChipTypeWhile
                                || bean.getType() == Define.RoboChipTypeIFElse
                                || bean.getType() == Define.RoboChipTypeIFElseELSE
                                || bean.getType() == Define.RoboChipTypeLoop
                                || bean.getType() == Define.RoboChipTypeRemoteControl
                                || bean.getType() == Define.RoboChipTypeRemoteControl8
                                || bean.getType() == Define.RoboChipTypeBluetoothRC10
                                || bean.getType() == Define.RoboChipTypeBluetoothRC12
                                || bean.getType() == Define.RoboChipTypeContactSW
                                || bean.getType() == Define.RoboChipTypeRand
                                || bean.getType() == Define.RoboChipTypeIRSensor
                                || bean.getType() == Define.RoboChipTypeMagnetic
                                || bean.getType() == Define.RoboChipTypePIRSensor
                                || bean.getType() == Define.RoboChipTypeTiltSensor
                                || bean.getType() == Define.RoboChipTypeColorSensor
                                || bean.getType() == Define.RoboChipTypeNewColorSensor) {
                            tempArrayDepth.add(Integer.valueOf(bean.getType()));
                        }

                    } catch (EOFException ex) {
                    }
                }
            }
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return aList;
    }

	public ArrayList<RoboChipBean> loadSelectedTabOnView(int selectedTabIndex)
	{
		String fileName = "main";
		if(selectedTabIndex > -1)
		{
        	SharedPreferences sharedPref = getSharedPreferences(Define.SHARED_NAME, Context.MODE_PRIVATE);
        	String tabTitle = sharedPref.getString(Define.SHARED_TAB_TITLES, "");

        	if(tabTitle.length() > 0)
        	{
	        	JSONArray obJSONArray;
				try
				{
					obJSONArray = new JSONArray(tabTitle);
					fileName = obJSONArray.get(selectedTabIndex).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
		}
		return loadArrayListFromFile(fileName);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_CONNECT_DEVICE:
				{
                    if (resultCode == SettingActivity.RESULT_SAVE_FILE_NAME) {
                    	saveProjectFile(data.getStringExtra(SettingActivity.EXTRAS_SAVE_FILE_NAME), false);
                    } else if (resultCode == SettingActivity.RESULT_NEW_PROJECT) {
                    	funcArea.setVisibility(View.GONE);
                    	Constants.setSaveFileName(null);		// 프로젝트 Open 상태 초기화
                    	allDeleteArr(false);
                    }

                    break;
				}
			case REQUEST_DISCONNECT_DEVICE:
				{
                    if (resultCode == SettingActivity.RESULT_SAVE_FILE_NAME) {
                    	saveProjectFile(data.getStringExtra(SettingActivity.EXTRAS_SAVE_FILE_NAME), false);
                    }
                    else if (resultCode == SettingActivity.RESULT_NEW_PROJECT) {
                    	Constants.setSaveFileName(null);		// 프로젝트 Open 상태 초기화
                    	allDeleteArr(false);
                    }
					break;
				}

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
        backPressButtonControl.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		Handler mhandler;
		Runnable mRunnable;
		switch (id) {
		case R.id.tabMain:			// 탭을 초기화 한다.
			{
		    	nSelectedTabIndex = -1;

		    	ArrayList<RoboChipBean> onviewChipList;
		    	onviewChipList = loadSelectedTabOnView(nSelectedTabIndex);
		    	chipsList.clear();
				for(RoboChipBean chip: onviewChipList)
					chipsList.add(chip);

				mCellSelectPosition = 0; // 0번째 칩 선택으로 초기화
	             roboAdapter.nSelectedRow = 0;
	             roboAdapter.notifyDataSetChanged();

				tabMain.setBackgroundColor(-12563884);
				for(int nIndex = 0; nIndex < tabTitleList.size(); nIndex++)
				{
					tabAddArea.getChildAt(nIndex).setBackgroundColor(-13815753);
				}
				for (int i = 0; i < chipsList.size(); i++) { // 편집-> 완료 , 수정상태 초기화
					RoboChipBean chipsBean = chipsList.get(i);
					chipsBean.setEditSelect(false);
				}
				this.viewerBtnPressed(flagCViewer);
				minimapArea.setVisibility(View.VISIBLE);
				minimapLineaArea.setVisibility(View.GONE);
				bottomMenu.setVisibility(View.VISIBLE);
				bottomMenu.startAnimation(this.bottomdropDown);
				break;
			}

		case R.id.viewer:			// 뷰어 모드 버튼 스위치
			{
				// reverse flagCViewer value
				flagCViewer ^= true;
				this.viewerBtnPressed(flagCViewer);
				break;
			}

		case R.id.add:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_function));
				}
				else
				{
					showTabAddEditDialog(false/*isEdit*/);
				}
				break;
			}
        case R.id.copy_area:
            copySelectedChipList();
            break;
        case R.id.cut_area:
            cutSelectedChipList();
            break;
        case R.id.paste_area:
            pasteSelectedChipList();
            break;
		case R.id.delete_area:
			deleteSelectedChipList();
			break;
		case R.id.delete:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_use));
				}
				else
				{
					deleteArr();
				}
				break;
			}
		case R.id.undo:		// 직전 Action 되돌리기
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_use));
				}
				else
				{
					undoArrayList();
				}
				break;
			}
		case R.id.redo:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_use));
				}
				else
				{
					redoArrayList();
				}
				break;
			}

		case R.id.func_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					if (funcArea.getVisibility() == View.GONE)
					{
						// 탭의 크기가 존재하는 경우에만 함수 추가 에 접근 가능
				    	if(tabTitleList.size() > 0)
				    	{
					        funcArea.setVisibility(View.VISIBLE);
					        funcArea.startAnimation(dropDown);
					        chipsArea.startAnimation(dropUp);
					        delayArea.startAnimation(dropUp);
					        whileArea.startAnimation(dropUp);
					        ifelseArea.startAnimation(dropUp);
					        sensorArea.startAnimation(dropUp);
					        mhandler = new Handler();
					        mRunnable = new Runnable() {

					           @Override
					           public void run() {
					        	   chipsArea.setVisibility(View.GONE);
					               delayArea.setVisibility(View.GONE);
					               whileArea.setVisibility(View.GONE);
					               ifelseArea.setVisibility(View.GONE);
					               sensorArea.setVisibility(View.GONE);
					           }
					        };
					        mhandler.postDelayed(mRunnable, 100);
					    }
				    	else
				    	{
				    		mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_function_not_exist));
				    	}
					}
					else
					{
						funcArea.startAnimation(dropUp);
						mhandler = new Handler();
				        mRunnable = new Runnable() {
				           @Override
				           public void run() {
				        	   funcArea.setVisibility(View.GONE);
				           }
				        };
				        mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		case R.id.download:
			downloadButtonPressed();
			break;
		case R.id.stop:
			stopButtonPressed();
			break;

		case R.id.run:
			runButtonPressed();
			break;
		case R.id.setting:
			{
				// If a setting activity is already open (i.e. already exists), close that before launch a new activity ..
				if(SettingActivity.settingActivity != null)
					SettingActivity.settingActivity.finish();
				Intent intent = new Intent(this, SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("CONNECTED", mConnected);
				intent.putExtra(EXTRAS_DEVICE_NAME, mDeviceName);

                if(mConnected)
					startActivityForResult(intent, REQUEST_DISCONNECT_DEVICE);
				else
					startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
				break;
			}

		case R.id.chips_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					if (chipsArea.getVisibility() == View.GONE)
					{
						chipsArea.setVisibility(View.VISIBLE);
						chipsArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						delayArea.startAnimation(dropUp);
						whileArea.startAnimation(dropUp);
						ifelseArea.startAnimation(dropUp);
						sensorArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
							   funcArea.setVisibility(View.GONE);
							   delayArea.setVisibility(View.GONE);
							   whileArea.setVisibility(View.GONE);
							   ifelseArea.setVisibility(View.GONE);
							   sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						chipsArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   chipsArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		// Chip Dimension/Motor
		case R.id.dc_motor:
			{
			      SettingBean motorSetBean = new SettingBean();
			      int nSpeed = 15;
			      motorSetBean.setnSpeedDegree1(nSpeed);
			      motorSetBean.setnSpeedDegree2(nSpeed);
			      motorSetBean.setnSpeedDegree3(nSpeed);
			      motorSetBean.setnSpeedDegree4(nSpeed);
			      this.insertChipTo(Define.RoboChipTypeDCMotor, "DC Motor", motorSetBean);
				  break;
			}
		case R.id.servo:
			{
		 		SettingBean servoSetBean = new SettingBean();
		 		this.insertChipTo(Define.RoboChipTypeServo, "Servo", servoSetBean);
				break;
			}
		// Chip IO
		case R.id.on:
			{
				this.insertChipTo(Define.RoboChipTypeON, "ON", new SettingBean());
				break;
			}
		case R.id.off:
			{
				this.insertChipTo(Define.RoboChipTypeOFF, "OFF", new SettingBean());
				break;
			}

		// Chip Tones/Effects
        case R.id.voice:
            this.insertChipTo(Define.RoboChipTypeVoice, "Voice", new SettingBean());
			break;

		// Chip Display
		case R.id.dot_matrix:
		{
			this.insertChipTo(Define.RoboChipTypeDotMatrix, "Dot Matrix", new SettingBean());
			break;
		}

		// Chip Sensor
		case R.id.ir:
		{
			this.insertChipTo(Define.RoboChipTypeIRSensor, "IR Sensor", new SettingBean());
			break;
		}
		case R.id.pir:
		{
			this.insertChipTo(Define.RoboChipTypePIRSensor, "PIR Sensor", new SettingBean());
			break;
		}

        case R.id.contact:
			this.insertChipTo(Define.RoboChipTypeContactSW, "Contact S/W", new SettingBean());
			break;
		case R.id.magnetic:
			this.insertChipTo(Define.RoboChipTypeMagnetic, "Magnetic", new SettingBean());
			break;
        case R.id.tilt:
			this.insertChipTo(Define.RoboChipTypeTiltSensor, "Tilt Sensor", new SettingBean());
			break;
		case R.id.color:
		{
			this.insertChipTo(Define.RoboChipTypeColorSensor, "Color Sensor", new SettingBean());
			break;
		}

		case R.id.newcolor:
			this.insertChipTo(Define.RoboChipTypeNewColorSensor, "New Color Sensor", new SettingBean());
			break;

		// Chip Wireless
 		case R.id.rc8:
 		{
	 		SettingBean rc8SetBean = new SettingBean();
	 		rc8SetBean.setnPort(7);
	 		this.insertChipTo(Define.RoboChipTypeRemoteControl8, "IR R/C 8", rc8SetBean);
 			break;
 		}

 		case R.id.rc5:
	 	{
	 		SettingBean rc5SetBean = new SettingBean();
	 		rc5SetBean.setnPort(7);
	 		this.insertChipTo(Define.RoboChipTypeRemoteControl, "IR R/C 5", rc5SetBean);
	 		break;
	 	}
 		case R.id.rc10:
		{
			this.insertChipTo(Define.RoboChipTypeBluetoothRC10, "Bluetooth R/C 10", new SettingBean());
			break;
		}
 		case R.id.rc12:
 		{
			this.insertChipTo(Define.RoboChipTypeBluetoothRC12, "Bluetooth R/C 12", new SettingBean());
	 		break;
	 	}

		// Chip Logic
		case R.id.delay:
			this.insertChipTo(Define.RoboChipTypeDelay, "Delay", new SettingBean());
			break;
		case R.id.while1:
			this.insertChipTo(Define.RoboChipTypeWhile, "While", new SettingBean());
			break;
		case R.id.break1:
			this.insertChipTo(Define.RoboChipTypeBreak, "Break", new SettingBean());
			break;
		case R.id.loop:
			this.insertChipTo(Define.RoboChipTypeLoop, "Loop", new SettingBean());
			break;
		case R.id.variable:
			this.insertChipTo(Define.RoboChipTypeVariable, "Variable", new SettingBean());
			break;
		case R.id.ifelse:
			this.insertChipTo(Define.RoboChipTypeIFElse, "IF", new SettingBean());
			break;

		case R.id.calculate:
			this.insertChipTo(Define.RoboChipTypeCalculate, "Calculate", new SettingBean());
			break;
		case R.id.rand:
			this.insertChipTo(Define.RoboChipTypeRand, "Rand", new SettingBean());
			break;
		case R.id.ifelse_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					if (ifelseArea.getVisibility() == View.GONE)
					{
						ifelseArea.setVisibility(View.VISIBLE);
						ifelseArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						chipsArea.startAnimation(dropUp);
						delayArea.startAnimation(dropUp);
						whileArea.startAnimation(dropUp);
						sensorArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                		      funcArea.setVisibility(View.GONE);
                		      chipsArea.setVisibility(View.GONE);
                              delayArea.setVisibility(View.GONE);
                              whileArea.setVisibility(View.GONE);
                              sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						ifelseArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   ifelseArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		case R.id.while_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					if (whileArea.getVisibility() == View.GONE)
					{
						whileArea.setVisibility(View.VISIBLE);
						whileArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						chipsArea.startAnimation(dropUp);
						delayArea.startAnimation(dropUp);
						ifelseArea.startAnimation(dropUp);
						sensorArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                		      funcArea.setVisibility(View.GONE);
                		      chipsArea.setVisibility(View.GONE);
                              delayArea.setVisibility(View.GONE);
                              ifelseArea.setVisibility(View.GONE);
                              sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						whileArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   whileArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable,100);
					}
				}
				break;
			}
		case R.id.delay_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					if (delayArea.getVisibility() == View.GONE)
					{
						delayArea.setVisibility(View.VISIBLE);
						delayArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						chipsArea.startAnimation(dropUp);
						whileArea.startAnimation(dropUp);
						ifelseArea.startAnimation(dropUp);
						sensorArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                		      funcArea.setVisibility(View.GONE);
                		      chipsArea.setVisibility(View.GONE);
                              whileArea.setVisibility(View.GONE);
                              ifelseArea.setVisibility(View.GONE);
                              sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						delayArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   delayArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		case R.id.sensor_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					if (sensorArea.getVisibility() == View.GONE)
					{
						sensorArea.setVisibility(View.VISIBLE);
						sensorArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						chipsArea.startAnimation(dropUp);
						delayArea.startAnimation(dropUp);
						whileArea.startAnimation(dropUp);
						ifelseArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                		      funcArea.setVisibility(View.GONE);
                		      chipsArea.setVisibility(View.GONE);
                              delayArea.setVisibility(View.GONE);
                              whileArea.setVisibility(View.GONE);
                              ifelseArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						sensorArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		case R.id.minimap_edit:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_use));
				}
				else
				{
					minimapLineaArea.setVisibility(View.VISIBLE);
					minimapLineaArea.startAnimation(dropDown);
					minimapArea.setVisibility(View.GONE);
					bottomMenu.setVisibility(View.GONE);
					bottomMenu.startAnimation(this.bottomdropUp);
					for (int i = 0; i < chipsList.size(); i++) { // 편집-> 완료 , 수정상태 초기화
						RoboChipBean chipsBean = chipsList.get(i);
						chipsBean.setEditSelect(false);
					}

					roboAdapter.isSetMode = true;
		            roboAdapter.nSelectedRow = mCellSelectPosition;
		            roboAdapter.notifyDataSetChanged();
				}
				break;
			}

		case R.id.done_area:
			minimapArea.setVisibility(View.VISIBLE);
			minimapLineaArea.setVisibility(View.GONE);
			bottomMenu.setVisibility(View.VISIBLE);
			bottomMenu.startAnimation(this.bottomdropDown);
			for (int i = 0; i < chipsList.size(); i++) { // 편집-> 완료 , 수정상태 초기화
				RoboChipBean chipsBean = chipsList.get(i);
				chipsBean.setEditSelect(false);
			}
			roboAdapter.isSetMode = false;
			
			saveArrayListToFile(chipsList, nSelectedTabIndex);
			
            roboAdapter.nSelectedRow = mCellSelectPosition;
            roboAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration configuration = getBaseContext().getResources().getConfiguration();

		if (Build.VERSION.SDK_INT >= 24) {
			configuration.setLocale(locale);
		} else {
			configuration.locale = locale;
		}

		getBaseContext().getResources().updateConfiguration(configuration,
				getBaseContext().getResources().getDisplayMetrics());

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 28));
            rightArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 72));
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 18));
            rightArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 82));
        }
    }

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
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addBeginFolder();

        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_main);
        setViewSize();
        mMainActivity = this;

        mMakeToast = new MakeToast(this);

        mBluetoothHandler = new BluetoothHandler(this);
        mBluetoothService = new BluetoothService();
        BluetoothReceiver.getInstance().addListener(mBluetoothListener);
        registerReceiver(BluetoothReceiver.getInstance(), BluetoothReceiver.getBluetoothIntentFilter());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothPermission = new BluetoothPermission(MainActivity.this,this);
        }

        SharedPreferences currFileName = MainActivity.this.getSharedPreferences(Constants.PREF_SAVE_FILE_NAME,
                MODE_PRIVATE);

        Constants.setSaveFileName(currFileName.getString(Constants.PREF_SAVE_FILE_NAME,null));

        SharedPreferences currFilePath = MainActivity.this.getSharedPreferences(Constants.PREF_SAVE_FILE_PATH,
                MODE_PRIVATE);

        Constants.setSaveFilePath(currFilePath.getString(Constants.PREF_SAVE_FILE_PATH,null));

        // Constants.mFilePath == null일 경우 처리
        if(Constants.mFilePath == null){
            Constants.setSaveFilePath(getExternalFilesDir(null).getPath() + "/save");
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
        tabMain.setBackgroundColor(0xff404a54);

        tabAddBtn = (RelativeLayout) findViewById(R.id.add);
        tabAddArea = (LinearLayout) findViewById(R.id.add_area);

        tabAddBtn.setOnClickListener(this);
        tabMain.setOnClickListener(this);

        nSelectedTabIndex = -1;
        if (savedInstanceState != null) {
            nSelectedTabIndex = savedInstanceState.getInt(Define.SAVED_TAB_INDEX, -1);
        }

        roboAdapter = new RoboAdapter(this, chipsList, false);
        listView.setAdapter(roboAdapter);
        listView.setOnItemTapListener(itemTapLister);

        setTabButtonsOnMenus(false);
        saveProjectFile(null, true);
        saveArrayListToFile(chipsList, nSelectedTabIndex);

        PATH_TO_SAVE = getExternalFilesDir(null).getPath() + "/save";
        makeDirectory(PATH_TO_SAVE);

        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Intent filter를 등록하여 이벤트를 설정해 준다.
        attachedReceiver = new UsbAttachReceiver();
        detachedReceiver = new UsbDetachReceiver();
        attachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        detachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);

        registerReceiver(attachedReceiver, attachedFilter);
        registerReceiver(detachedReceiver, detachedFilter);

        backPressButtonControl = new ExitController(this);
        language = getResources().getConfiguration().locale.getLanguage();
        pref = getSharedPreferences("PREF_LANGUAGE", MODE_PRIVATE);
        language = pref.getString("PREF_LANGUAGE", language);
        langChange(language);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(funcAddArea != null) {
            funcAddArea = null;
        }

        mBluetoothService.disconnect();
        if (SettingActivity.settingActivity != null)
            SettingActivity.settingActivity.sPortDisconnect();
        sPortClose();

        unregisterReceiver(BluetoothReceiver.getInstance());
        BluetoothReceiver.getInstance().removeListener(mBluetoothListener);
        unregisterReceiver(attachedReceiver);
        unregisterReceiver(detachedReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (roboAdapter.isSetMode) {
            saveArrayListToFile(chipsList, nSelectedTabIndex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case BluetoothPermission.REQUEST_CODE: {
                boolean isAllGranted = true;

                for(int grantResult : grantResults){
                    isAllGranted = isAllGranted & (grantResult == PackageManager.PERMISSION_GRANTED);
                }

                if(!isAllGranted){
                    mBluetoothPermission.showPermissionDisabledAlert();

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
        outState.putInt(Define.SAVED_TAB_INDEX, nSelectedTabIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mBluetoothPermission != null) mBluetoothPermission.permissionAccess();
    }
    public void runButtonPressed() {
        SharedPreferences portSelectPref = MainActivity.this.getSharedPreferences(
                "PREF_CONNECT_SELECT", MODE_PRIVATE);
        String portSelect = portSelectPref.getString("PREF_CONNECT_SELECT", "");

        if (portSelect.equals("Bluetooth")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) { // BT 4.2 미만 버전 or RC200 등 BT기기 (BM 타입과만 알고리즘 분리)
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendRunToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_run));

                    mFlag_btn_run = true;
                    downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_FALSE);
                    DownCheckThread waitThread = new DownCheckThread();
                    waitThread.start();
                } else if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) { // BM
                    BLESender buffSender = new BLESender(this);
                    buffSender.sendRunToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_run));

                    mFlag_btn_run = true;
                    downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_FALSE);
                    DownCheckThread waitThread = new DownCheckThread();
                    waitThread.start();
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
                }
            } else {
                if (mConnecting) {
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendRunToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_run));

                    mFlag_btn_run = true;
                    downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_FALSE);
                    DownCheckThread waitThread = new DownCheckThread();
                    waitThread.start();
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
                }
            }

        } else if (portSelect.equals("USB")) {
            if (UsbConstants.sPort != null) {
                mBuffSender = new BuffSender(UsbConstants.mSerialIoManager);
                mBuffSender.sendRunToUsb();
                mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_run));

                mFlag_btn_run = true;
                downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_FALSE);
                DownCheckThread waitThread = new DownCheckThread();
                waitThread.start();
            } else {
                mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_connect_dont));
                downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
            }
        }

    }

    public boolean runStopFlagCheck(){
        return  mFlag_btn_stop || mFlag_btn_run;
    }

    /**
     * USB Port scan and open port, or close it if already open
     */
    public void sPortConnect() {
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

    public void saveArrayListToFile(ArrayList<RoboChipBean> arrayList, int index) {
        String folderName;

        if (index > -1) {
            SharedPreferences preferences = getSharedPreferences(Define.SHARED_NAME, MODE_PRIVATE);
            String json = preferences.getString(Define.SHARED_TAB_TITLES, "");

            //json이 비어 있는 경우 예외처리
            if (json.length() <= 0) {
                return;
            }

            try {
                JSONArray jsonArray = new JSONArray(json);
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

            if (savefile == null) {
                Log.i("FILE", "NULL");
            } else {
                FileOutputStream fos = new FileOutputStream(pathStr);
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeInt(arrayList.size());
                for (RoboChipBean bean : arrayList) {
                    if (! roboAdapter.isSetMode) {
                        bean.setEditSelect(false);
                    }

                    if (bean.getType() != Define.RoboChipTypeNone) {
                        oos.writeObject(bean);
                    }
                }
                oos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /* Servo 수동 제어 */
    public void servoMode(byte[] servoPacket) {
        SharedPreferences prefs = getSharedPreferences("PREF_CONNECT_SELECT", Context.MODE_PRIVATE);
        String getPrefs = prefs.getString("PREF_CONNECT_SELECT", "");

        if (getPrefs.equals("Bluetooth")) {
            if (Build.VERSION.SDK_INT >= 18) {
                if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) { // Classic
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendServo(servoPacket, 1);
                } else if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) { // BLE
                    BLESender bleSender = new BLESender(this);
                    bleSender.sendServo(servoPacket);
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
                }
            } else if (Build.VERSION.SDK_INT >= 18) {
                return;
            } else {
                if (mConnecting) {
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendServo(servoPacket, 1);
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
                }
            }
        } else if (getPrefs.equals("USB")) {
            if (UsbConstants.sPort != null) {
                mBuffSender = new BuffSender(UsbConstants.mSerialIoManager);
                mBuffSender.sendServo(servoPacket, 2);
            } else {
                mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_connect_dont));
                downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
            }
        }
    }

    public void setTabButtonsOnMenus (boolean isAdd) {

        // Tab 추가
        tabAddArea.removeAllViews();
        tabTitleList.clear();

        SharedPreferences prefs = getSharedPreferences(Define.SHARED_NAME, MODE_PRIVATE);
        String temp = prefs.getString(Define.SHARED_TAB_TITLES, "");
        if (temp.length() > 0) {
            try {
                JSONArray array = new JSONArray(temp);
                for (int i = 0; i < array.length(); i++) {
                    String title = array.get(i).toString();
                    tabTitleList.add(title);

                    float padding = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, (float) 2, getResources().getDisplayMetrics());

                    LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    pm.setMargins(0, 0, (int) padding, 0);
                    final View tabView = getLayoutInflater().inflate(R.layout.listview_item_tab, null);
                    tabView.setBackgroundColor(-13815753);
                    TextView text = (TextView) tabView.findViewById(R.id.tab_title);
                    text.setText(title);

                    tabView.setId(i);

                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            for (int ii = 0; ii < chipsList.size(); ii++)
                                chipsList.get(ii).setEditSelect(false);

                            minimapArea.setVisibility(View.VISIBLE);
                            minimapLineaArea.setVisibility(View.GONE);
                            bottomMenu.setVisibility(View.VISIBLE);
                            bottomMenu.startAnimation(bottomdropDown);

                            mCellSelectPosition = 0;

                            for (int ii = 0; ii < tabTitleList.size(); ii++) {
                                tabAddArea.getChildAt(ii).setBackgroundColor(-13815753);
                            }
                            tabView.setBackgroundColor(-12563884);
                            tabMain.setBackgroundColor(-13815753);

                            nSelectedTabIndex = v.getId();
                            ArrayList<RoboChipBean> tabChips = loadSelectedTabOnView(nSelectedTabIndex);
                            chipsList.clear();
                            for (RoboChipBean bean : tabChips) {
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
            nSelectedTabIndex = tabTitleList.size() - 1;
            ArrayList<RoboChipBean> tabChips = loadSelectedTabOnView(nSelectedTabIndex);
            chipsList.clear();
            for (RoboChipBean bean : tabChips) {
                chipsList.add(bean);
            }

            mCellSelectPosition = 0;
            roboAdapter.nSelectedRow = 0;
            roboAdapter.notifyDataSetChanged();

            saveArrayListToFile(chipsList, nSelectedTabIndex);
            saveProjectFile(null, true);
            tabAddArea.getChildAt(tabTitleList.size() - 1).setBackgroundColor(-12563884);
            tabMain.setBackgroundColor(-13815753);

        } else {
            ArrayList<RoboChipBean> tabChips = loadSelectedTabOnView(nSelectedTabIndex);
            chipsList.clear();
            for (RoboChipBean bean : tabChips) {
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

                        if(nSelectedTabIndex == -1) {
                            insertChipTo(Define.RoboChipTypeFunction, title, sb);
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
                sPortClose();
                if(ServoDialog.servoDialog != null) ServoDialog.servoDialog.onOffImgChange(false);
                if(FirmDownLoadActivity.firmDownLoadActivity != null) if(!FirmDownLoadActivity.firmDownLoadActivity.isFinishing()) FirmDownLoadActivity.firmDownLoadActivity.finish();
                if(SettingActivity.settingActivity != null) if(!SettingActivity.settingActivity.isFinishing()) SettingActivity.settingActivity.sPortDisconnect();
                if(BLEPairingActivity.blePairingActivity != null) if(!BLEPairingActivity.blePairingActivity.isFinishing()) BLEPairingActivity.blePairingActivity.finish();
                if(BTPairingActivity.btPairingActivity != null) if(!BTPairingActivity.btPairingActivity.isFinishing()) BTPairingActivity.btPairingActivity.finish();
                if(mFlag_btn_down || mFlag_btn_run || mFlag_btn_stop) downLoadHandler.sendEmptyMessage(MainActivity.MSG_PROGLG_DISMISS);
            }
        }
    }

    public void stopButtonPressed() {
        SharedPreferences prefs = getSharedPreferences("PREF_CONNECT_SELECT", Context.MODE_PRIVATE);
        String getPrefs = prefs.getString("PREF_CONNECT_SELECT", "");

        if (getPrefs.equals("Bluetooth")) {
            if (Build.VERSION.SDK_INT >= 18) {
                if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) { // Classic
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendStopToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_stop));
                    mFlag_btn_stop = true;

                    downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_FALSE);

                    DownCheckThread downCheckThread = new DownCheckThread();
                    downCheckThread.start();
                } else if (mConnecting && mSelectedDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) { // BLE
                    BLESender bleSender = new BLESender(this);
                    bleSender.sendStopToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_stop));
                    mFlag_btn_stop = true;

                    downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_FALSE);

                    DownCheckThread downCheckThread = new DownCheckThread();
                    downCheckThread.start();
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
                }
            } else if (Build.VERSION.SDK_INT >= 18) {
                return;
            } else {
                if (mConnecting) {
                    mBuffSender = new BuffSender(mBluetoothService.mOutputStream);
                    mBuffSender.sendStopToBt();
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_stop));
                    mFlag_btn_stop = true;

                    downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_FALSE);

                    DownCheckThread downCheckThread = new DownCheckThread();
                    downCheckThread.start();
                } else {
                    mMakeToast.viewMessage(getResources().getString(R.string.msg_not_connected));
                    downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
                }
            }
        } else if (getPrefs.equals("USB")) {
            if (UsbConstants.sPort != null) {
                mBuffSender = new BuffSender(UsbConstants.mSerialIoManager);
                mBuffSender.sendStopToUsb();
                mMakeToast.viewMessage(getResources().getString(R.string.msg_btn_stop));
                mFlag_btn_stop = true;

                downLoadHandler.sendEmptyMessage(MSG_BTN_ENABLE_FALSE);

                DownCheckThread downCheckThread = new DownCheckThread();
                downCheckThread.start();
            } else {
                mMakeToast.viewMessage(getResources().getString(R.string.msg_usb_port_connect_dont));
                downLoadHandler.sendEmptyMessage(MSG_PROGLG_DISMISS);
            }
        }
    }
}
