/*
 * Drives a screen that renames, re-rates, pairs, unpairs and factory-resets a serial-attached BLE
 * module, with one command sequence for modules reported as "MICRO" and another for the rest.
 * Button handlers start a worker thread that switches the serial rate through setSPortBaudRate,
 * writes commands through BLEInstruction and, after each write, reads bleFlag or microFlag, which
 * the reply path (newResponseData) sets true when a reply matches the step. Workers report only by
 * posting codes to pairingHandler, which drives the progress dialog, commits moduleName and
 * moduleBaudRate on success, and on a finishing code joins and clears every worker. On the
 * non-MICRO path initReadByte must run before each command so the line parser starts empty.
 */
package kr.co.brinoto.apps.smartrogic.BluetoothPairing;

import android.annotation.SuppressLint;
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
import android.text.InputType;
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

public class BLEPairingActivity extends Activity {
    /**
     * Gates only the logs wrapped in if (DEBUG); most Log.e calls in this class run regardless of
     * it.
     */
    private final boolean DEBUG = true;
    private final String TAG = "BLEPairingActivity";

    private final String whiteColor = "#FFFFFF";
    private final String blueColor = "#569BDA";
    private final String grayColor = "#828282";

    private final String enableColor = "#FFFFFF";
    private final String notEnableColor = "#DDDDDD";

    /**
     * True while the device-module tab is selected, which is the start state. UnpairingThread
     * reads it to pick its messages: unpairing ones in device mode, pairing step-one ones
     * otherwise, whose completion opens moduleChangeDlg and so leads into PairingThread.
     */
    private boolean isDeviceMode = true;

    private RelativeLayout selectModules;
    private RelativeLayout selectDeviceModule;

    private TextView textModules;
    private TextView textDeviceModule;

    private TextView textBaudrate;
    private EditText textModuleName;
    private TextView textCommend;
    private Button btnCancel;
    private Button btnPairing;
    private Button btnSetOption;

    private ProgressDialog progressDialog;

    private CheckBox select9600;
    private CheckBox select57600;
    private CheckBox select115200;

    private Button btnDlgCancel;
    private Button btnDlgApply;

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only if it still
     * points at this instance, so a newer instance that registered first keeps its entry.
     */
    public static BLEPairingActivity blePairingActivity;

    private BLEInstruction bleInstruction;
    private BLEInstruction.BleFlag bleFlag;
    private OptionSettingThread setOption;
    private PairingThread setPairing;
    private BaudRatePairingThread setBaudRatePairing;
    private UnpairingThread setUnPairing;
    private DefaultSettingThread setDefault;

    /**
     * Token object given to BLEInstruction at construction; the reply path passes this same object
     * back to ThreadResume and microThreadResume.
     */
    private Object mObject = "BLEPairingActivity";

    private String moduleVer;
    private String moduleName;
    private String responseName;
    private String newName;
    private String responseBaudRate;
    private String moduleBaudRate;
    private String newBaudRate;
    /**
     * Rate most recently applied by setSPortBaudRate. After PairingThread's rate probe it holds
     * the rate at which a module answered, which moduleUnEqualDlg copies into moduleBaudRate.
     */
    private String portBaudRate;

    /**
     * Non-MICRO reply buffer: READ_BYTE holds up to 128 bytes, READ_BYTE_LENGTH counts the bytes
     * filled, and RESPONSE_FIRST_INDEX marks where the current reply line starts. initReadByte
     * resets all three together.
     */
    private int READ_BYTE_SIZE = 128;
    private int READ_BYTE_LENGTH = 0;
    private int RESPONSE_FIRST_INDEX = 0;
    private byte[] READ_BYTE = new byte[READ_BYTE_SIZE];
    /**
     * Lines cut from READ_BYTE in arrival order; newResponseDataCheck reads the first two as the
     * command line and the reply line, then empties the list.
     */
    private final ArrayList<String> arrResponse = new ArrayList<String>();

    private BLEInstruction.MicroFlag microFlag;
    /**
     * Raw MICRO reply bytes, gathered across calls to microResponse and also handed to
     * BLEInstruction in onCreate, so both work on the same list.
     */
    private final ArrayList<Byte> checkArray = new ArrayList<>();
    /**
     * Text taken from the BTA= field of an Info reply. The module-mode UnpairingThread leaves it
     * set for the PairingThread that follows, which writes it with the ScriptAll step; the other
     * MICRO flows clear it when they finish.
     */
    private String microFirstAddress = "";
    /**
     * Set by the GetVersion reply: true when the version line came without the CMD> prompt, in
     * which case later acknowledgements are matched as AOK plus CRLF alone.
     */
    private boolean notCMD = false;

    /**
     * Accepts an insertion only if all of it is letters, digits, #, _ or -; returning an empty
     * string drops the whole insertion, returning null keeps it. Example: pasting "AB C" inserts
     * nothing because of the space. A deletion passes an empty source, which fails the pattern but
     * is replaced by empty text, so deleting still works.
     */
    protected InputFilter inputFilter = (charSequence, i, i1, spanned, i2, i3) -> {
        String pattern = "^[a-zA-Z0-9#_-]+$";
        if (!Pattern.compile(pattern).matcher(charSequence).matches()) {
            return "";
        }

        return null;
    };

    /**
     * What-codes the workers post to pairingHandler; START codes only open the progress dialog,
     * every other code ends a run and triggers the release block.
     */
    private final int MSG_BAUDRATE_ERROR = 1;
    private final int MSG_SETTING_START = 2;
    private final int MSG_SETTING_COMPLETE = 3;
    private final int MSG_SETTING_ERROR = 4;
    private final int MSG_PAIRING_STEP01_START = 5;
    private final int MSG_PAIRING_STEP01_COMPLETE = 6;
    private final int MSG_PAIRING_STEP01_ERROR = 7;
    private final int MSG_PAIRING_STEP02_START = 8;
    private final int MSG_PAIRING_STEP02_COMPLETE = 9;
    private final int MSG_PAIRING_STEP02_ERROR = 10;
    private final int MSG_PAIRING_MODULE_UNEQUAL = 12;

    private final int MSG_UNPAIRING_START = 13;
    private final int MSG_UNPAIRING_COMPLETE = 14;
    private final int MSG_UNPAIRING_ERROR = 15;

    private final int MSG_DEFAULT_START = 16;
    private final int MSG_DEFAULT_COMPLETE = 17;
    private final int MSG_DEFAULT_ERROR = 18;

    /**
     * Posted to SettingActivity's mPairingHandler when no module answered; this screen's handler
     * has no case for it.
     */
    private final int MSG_MODUEL_RECHECK_ASK = 104;

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that creates the
     * activity, the main thread; workers touch the UI only by posting these codes. Each START case
     * only retitles and shows the progress dialog, and every other case sets releaseFlag.
     */
    public Handler pairingHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            // A worker that outlives the screen reports to no dialog and starts no other step.
            if (isDestroyed()) return;
            boolean releaseFlag = false;
            switch (msg.what) {
                // No module answered at any rate tried: SettingActivity is asked to recheck and
                // this screen closes, after which onDestroy puts the port back to 9600.
                case MSG_BAUDRATE_ERROR:
                    Log.e(TAG, "MSG_BAUDRATE_ERROR");
                    SettingActivity.settingActivity.mPairingHandler.sendEmptyMessage(MSG_MODUEL_RECHECK_ASK);
                    BLEPairingActivity.this.finish();
                    releaseFlag = true;
                    break;
                case MSG_SETTING_START:
                    Log.e(TAG, "MSG_SETTING_START");
                    progressDialog.setTitle(R.string.ble_pairing_setting_module_progress);
                    progressDialog.show();
                    break;
                case MSG_SETTING_COMPLETE:
                    Log.e(TAG, "MSG_SETTING_COMPLETE");
                    // The requested values become the module's values only now, and the port moves
                    // to the new rate because the module rebooted with it. setSPortBaudRate runs
                    // here on the main thread, including its 100 ms pause.
                    moduleBaudRate = newBaudRate;
                    moduleName = newName;
                    setSPortBaudRate(moduleBaudRate);
                    Toast.makeText(BLEPairingActivity.this, R.string.ble_pairing_setting_module_complete, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    releaseFlag = true;
                    break;
                case MSG_SETTING_ERROR:
                    Log.e(TAG, "MSG_SETTING_ERROR");
                    Toast.makeText(BLEPairingActivity.this, R.string.ble_pairing_setting_module_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    releaseFlag = true;
                    break;
                case MSG_PAIRING_STEP01_START:
                    Log.e(TAG, "MSG_PAIRING_STEP01_START");
                    progressDialog.setTitle(R.string.ble_pairing_pairing);
                    progressDialog.show();
                    break;
                case MSG_PAIRING_STEP01_COMPLETE:
                    Log.e(TAG, "MSG_PAIRING_STEP01_COMPLETE");
                    // Step one in module mode is done: values are committed and moduleChangeDlg
                    // asks whether to go on; its confirm button starts PairingThread later, after
                    // this message's release block has cleared the worker fields.
                    moduleBaudRate = newBaudRate;
                    moduleName = newName;
                    releaseFlag = true;
                    moduleChangeDlg();
                    progressDialog.dismiss();
                    break;
                case MSG_PAIRING_STEP01_ERROR:
                    Log.e(TAG, "MSG_PAIRING_STEP01_ERROR");
                    Toast.makeText(BLEPairingActivity.this, R.string.ble_pairing_pairing_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    releaseFlag = true;
                    break;
                case MSG_PAIRING_STEP02_START:
                    Log.e(TAG, "MSG_PAIRING_STEP02_START");
                    progressDialog.setTitle(R.string.ble_pairing_pairing);
                    progressDialog.show();
                    break;
                case MSG_PAIRING_STEP02_COMPLETE:
                    Log.e(TAG, "MSG_PAIRING_STEP02_COMPLETE");
                    Toast.makeText(BLEPairingActivity.this, R.string.ble_pairing_pairing_complete, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    releaseFlag = true;
                    break;
                case MSG_PAIRING_STEP02_ERROR:
                    Log.e(TAG, "MSG_PAIRING_STEP02_ERROR");
                    Toast.makeText(BLEPairingActivity.this, R.string.ble_pairing_pairing_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    releaseFlag = true;
                    break;
                // Non-MICRO PairingThread found a module answering at a rate other than
                // moduleBaudRate; moduleUnEqualDlg lets the user pair at that rate or change the
                // module back to moduleBaudRate.
                case MSG_PAIRING_MODULE_UNEQUAL:
                    Log.e(TAG, "MSG_PAIRING_MODULE_UNEQUAL");
                    progressDialog.dismiss();
                    moduleUnEqualDlg();
                    releaseFlag = true;
                    break;
                case MSG_UNPAIRING_START:
                    Log.e(TAG, "MSG_UNPAIRING_START");
                    progressDialog.setTitle(R.string.ble_pairing_unpairing);
                    progressDialog.show();
                    break;
                case MSG_UNPAIRING_COMPLETE:
                    Log.e(TAG, "MSG_UNPAIRING_COMPLETE");
                    // Unpairing commits the requested name and rate, but unlike
                    // MSG_SETTING_COMPLETE it does not move the port.
                    moduleBaudRate = newBaudRate;
                    moduleName = newName;
                    Toast.makeText(BLEPairingActivity.this, R.string.ble_pairing_unpairing_complete, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    releaseFlag = true;
                    break;
                case MSG_UNPAIRING_ERROR:
                    Log.e(TAG, "MSG_UNPAIRING_ERROR");
                    Toast.makeText(BLEPairingActivity.this, R.string.ble_pairing_unpairing_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    releaseFlag = true;
                    break;
                case MSG_DEFAULT_START:
                    Log.e(TAG, "MSG_DEFAULT_START");
                    progressDialog.setTitle(R.string.ble_pairing_module_Initializing);
                    progressDialog.show();
                    break;
                case MSG_DEFAULT_COMPLETE:
                    Log.e(TAG, "MSG_DEFAULT_COMPLETE");
                    Toast.makeText(BLEPairingActivity.this, R.string.ble_pairing_module_initialization_complete, Toast.LENGTH_SHORT).show();
                    // responseName holds the GetName reply on the non-MICRO path, and the name
                    // copied when the SetName acknowledgement matched on the MICRO path. setText
                    // also fires the TextWatcher, so newName follows it; the rate has no watcher.
                    String defaultRate = moduleVer.equals("MICRO") ? newBaudRate : "9600";
                    textBaudrate.setText(defaultRate);
                    textModuleName.setText(responseName);
                    moduleBaudRate = defaultRate;
                    newBaudRate = defaultRate;
                    moduleName = responseName;
                    progressDialog.dismiss();
                    releaseFlag = true;
                    break;
                case MSG_DEFAULT_ERROR:
                    Log.e(TAG, "MSG_DEFAULT_ERROR");
                    Toast.makeText(BLEPairingActivity.this, R.string.ble_pairing_module_initialization_fail, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    releaseFlag = true;
                    break;
                // Unknown codes also run the release block.
                default:
                    releaseFlag = true;
                    break;
            }

            // Each worker posts its finishing code as its last action, so joining here only waits
            // for that worker to return. The join runs on the main thread and blocks it while a
            // worker is still alive.
            if (releaseFlag) {
                // Drops the flag of the last non-MICRO command so the next run does not start from
                // an old success.
                bleFlag = null;

                if ((setUnPairing != null) && (setUnPairing.isAlive())) {
                    threadJoin(setUnPairing);
                }
                if ((setPairing != null) && (setPairing.isAlive())) {
                    threadJoin(setPairing);
                }
                if ((setOption != null) && (setOption.isAlive())) {
                    threadJoin(setOption);
                }
                if ((setBaudRatePairing != null) && (setBaudRatePairing.isAlive())) {
                    threadJoin(setBaudRatePairing);
                }
                if ((setDefault != null) && (setDefault.isAlive())) {
                    threadJoin(setDefault);
                }

                // Fields are nulled so the next button press creates fresh Thread objects; a
                // Thread can be started only once.
                setUnPairing = null;
                setPairing = null;
                setOption = null;
                setBaudRatePairing = null;
                setDefault = null;
            }
        }
    };

    /**
     * Entry point for serial replies, synchronized on the activity so it never overlaps the reset
     * inside initReadByte. A null chunk is ignored; otherwise the module family read in onCreate
     * picks the parser, so moduleVer must already be set.
     */
    public synchronized void newResponseData(byte[] requestData) {
        if (requestData == null) {
            return;
        }

        if (moduleVer.equals("MICRO")) {
            microResponse(requestData);
        } else {
            otherResponse(requestData);
        }
    }

    /**
     * Appends the chunk to checkArray, decodes everything gathered so far and compares it with the
     * reply expected for the current microFlag. Most checks are exact equality, so a reply split
     * over several chunks matches only once its last byte has arrived, and extra bytes left in
     * checkArray keep an equality check from matching.
     */
    private void microResponse(byte[] requestData) {
        for (byte b : requestData) {
            checkArray.add(b);
        }

        // Reached only when both the list and the new chunk are empty.
        if (checkArray.size() == 0) {
            return;
        }

        // Copies the list into an array for decoding; the list keeps its bytes for the next call.
        byte[] temp = new byte[checkArray.size()];
        for (int i = 0; i < checkArray.size(); i++) {
            temp[i] = checkArray.get(i);
        }

        String tempString = null;
        try {
            // MS949 is the Korean Windows code page; if the runtime lacks it the exception is
            // printed, tempString stays null and the chunk is only stored.
            tempString = new String(temp, "MS949");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((tempString == null) || (tempString.length() == 0)) {
            return;
        }

        if (bleInstruction == null) {
            return;
        }

        boolean flagCheck = false;
        // Acknowledgement for setting commands: AOK followed by the CMD> prompt, or AOK alone once
        // GetVersion has found the module replying without prompts.
        String MicroCMD = "AOK\r\nCMD> ";
        if (notCMD) {
            MicroCMD = "AOK\r\n";
        }

        // The CMD step succeeds only on the bare prompt. checkBaudRate sends it at each rate in
        // turn, so this match is what shows the port rate is right.
        if (BLEInstruction.MicroFlag.CMD.equals(microFlag)) {
            if (tempString.equals("CMD> ")) {
                flagCheck = true;
            }

        } else if (BLEInstruction.MicroFlag.GetVersion.equals(microFlag)) {
            // Both version forms are accepted; which one arrives sets notCMD for every later
            // acknowledgement until the next GetVersion reply.
            if (tempString.equals("RN487x\r\nCMD> ")) {
                notCMD = false;
                flagCheck = true;
            } else if (tempString.equals("RN487x\r\n")) {
                notCMD = true;
                flagCheck = true;
            }

        } else if (BLEInstruction.MicroFlag.Reset.equals(microFlag)) {
            // Only the start is compared, so bytes after the reset banner do not stop the match.
            if (tempString.startsWith("Reboot after Factory Reset")) {
                flagCheck = true;
            }

        } else if ((BLEInstruction.MicroFlag.UARTSetting.equals(microFlag))
                || (BLEInstruction.MicroFlag.SetBaudRate.equals(microFlag))
                || (BLEInstruction.MicroFlag.IntervalSetting.equals(microFlag))
                || (BLEInstruction.MicroFlag.ScriptPwRun.equals(microFlag))
                || (BLEInstruction.MicroFlag.ScriptClear.equals(microFlag))) {
            // These five steps share one acknowledgement form.
            if (tempString.equals(MicroCMD)) {
                flagCheck = true;
            }

        } else if (BLEInstruction.MicroFlag.ScriptAll.equals(microFlag)) {
            // ScriptAll is compared with AOK plus CRLF whatever notCMD holds.
            if (tempString.equals("AOK\r\n")) {
                flagCheck = true;
            }

        } else if (BLEInstruction.MicroFlag.SetName.equals(microFlag)) {
            // On acknowledgement the requested name is recorded as responseName, which
            // MSG_DEFAULT_COMPLETE later shows.
            if (tempString.equals(MicroCMD)) {
                responseName = newName;
                flagCheck = true;
            }

        } else if (BLEInstruction.MicroFlag.Rebooting.equals(microFlag)) {
            if (tempString.equals("Rebooting\r\n")) {
                flagCheck = true;
            }

        } else if (BLEInstruction.MicroFlag.Info.equals(microFlag)) {
            // The Info reply counts only when the prompt and all six fields are present, so a
            // partial reply keeps waiting for more bytes.
            if (tempString.contains("CMD> ") &&
                    (tempString.contains("BTA=")) && (tempString.contains("Name=")) && (tempString.contains("Connected=")) &&
                    (tempString.contains("Authen=")) && (tempString.contains("Features=")) && (tempString.contains("Services="))) {
                flagCheck = true;
                // Takes the text from BTA= up to the line break before Name= and strips the label.
                // Example: ...BTA=001122\r\nName=X... gives BTA=001122, then 001122.
                microFirstAddress = tempString.substring(tempString.indexOf("BTA="), tempString.indexOf("\r\nName="));
                microFirstAddress = microFirstAddress.replace("BTA=", "");
            }
        } else if (BLEInstruction.MicroFlag.ScriptRun.equals(microFlag)) {
            // A script run is recognised by the start of its status line.
            if (tempString.startsWith("%S_RUN:c,0,")) {
                flagCheck = true;
            }
        }

        // Marks the step's flag and wakes the worker through BLEInstruction; with no match nothing
        // changes and the worker is not woken here.
        if (flagCheck) {
            microFlag.setFlag(true);
            bleInstruction.microThreadResume(mObject);
        }
    }

    /**
     * Non-MICRO parser: appends the chunk to READ_BYTE, then cuts out each line that ends right
     * before a CR and adds it to arrResponse. Because the scan restarts at RESPONSE_FIRST_INDEX on
     * every call, a line whose CR arrives in a later chunk is cut on that later call.
     */
    private void otherResponse(byte[] requestData) {
        // Caps the copy at the free space: with 120 bytes already held and a 20-byte chunk, only 8
        // bytes are kept and the rest of the chunk is dropped.
        int copyLength = Math.min(requestData.length, READ_BYTE.length - READ_BYTE_LENGTH);
        for (int i = 0; i < copyLength; i++) {
            READ_BYTE[READ_BYTE_LENGTH + i] = requestData[i];
            Log.e(TAG, "input Data : " + requestData[i]);
        }

        READ_BYTE_LENGTH = READ_BYTE_LENGTH + copyLength;

        // Example: bytes X1\r\nY2\r\n. At i=1 the next byte is CR, so X1 (indices 0 to 1) is cut;
        // the CR at 2 and LF at 3 move the start to 4; at i=5 Y2 is cut, leaving two lines in
        // arrResponse.
        for(int i = RESPONSE_FIRST_INDEX ; i < READ_BYTE_LENGTH ; i++) {
            if ((READ_BYTE[i] == (byte) 0x0D) || (READ_BYTE[i] == (byte) 0x0A)) {
                RESPONSE_FIRST_INDEX = (i + 1);

            } else if ((i > 0) && (i + 1 < READ_BYTE.length) && (READ_BYTE[i+1] == (byte) 0x0D)) {
                // readLength is the index distance from the line start, one less than the line's
                // byte count; the i > 0 test means a one-byte line at index 0 is never cut.
                int readLength = i - RESPONSE_FIRST_INDEX;

                if (readLength >= 0) {
                    byte[] temp = new byte[readLength + 1];
                    System.arraycopy(READ_BYTE, RESPONSE_FIRST_INDEX, temp, 0, (readLength + 1));

                    try {
                        String tempString = new String(temp, "MS949");
                        arrResponse.add(tempString);

                        // The check runs once two lines are held, or early when a line holds the
                        // CMD> prompt or a BTA= field.
                        if ((arrResponse.size() == 2) || (tempString.contains("CMD>")) || (tempString.contains("BTA="))) {
                            newResponseDataCheck(arrResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Treats the first line as the command text and the second as the module's reply, empties the
     * list for the next exchange, and decides success by which command the first line contains;
     * only the first matching branch applies. On success it sets the flag BLEInstruction reports,
     * which the waiting worker then reads as bleFlag, and resumes that worker.
     */
    private void newResponseDataCheck(ArrayList<String> response) {
        String command = response.get(0);
        String responseData = response.get(1);
        response.clear();

        boolean flagCheck = false;
        // bleFlag is replaced with the flag object BLEInstruction currently reports, so the
        // worker's next check reads this object.
        bleFlag = bleInstruction.getBleFlag();

        if (DEBUG) Log.e(TAG, "IN Response Data Check :  command - " + command + " response - " + responseData);

        // A version reply counts when it contains either of the two accepted product strings.
        if (command.contains(BLEInstruction.BleFlag.GetVer.getCommand())) {
            Log.e(TAG, "IN ver");
            if (responseData.contains("Safetrack") || responseData.contains("TruConnect")) {
                flagCheck = true;
                Log.e(TAG, "IN TruConnect");
            }
        } else if (command.contains(BLEInstruction.BleFlag.SetZero.getCommand()) ||
                command.contains(BLEInstruction.BleFlag.SetStream.getCommand()) ||
                command.contains(BLEInstruction.BleFlag.SetEdge.getCommand()) ||
                command.contains(BLEInstruction.BleFlag.Set242424.getCommand()) ||
                command.contains(BLEInstruction.BleFlag.GfuNone.getCommand()) ||
                command.contains(BLEInstruction.BleFlag.GfuLed.getCommand()) ||
                command.contains(BLEInstruction.BleFlag.SetName.getCommand()) ||
                command.contains(BLEInstruction.BleFlag.SetBaudRate.getCommand()) ||
                command.contains(BLEInstruction.BleFlag.Save.getCommand()) ||
                command.contains(BLEInstruction.BleFlag.Pairing.getCommand())) {
            // All setting commands share one rule: the reply must contain Success.
            if (responseData.contains("Success")) {
                flagCheck = true;
                Log.e(TAG, "IN Success");
            }
        } else if (command.contains(BLEInstruction.BleFlag.GetName.getCommand())) {
            // Any reply to GetName counts and is kept as responseName for MSG_DEFAULT_COMPLETE.
            Log.e(TAG, "IN get sy d n");
            flagCheck = true;
            responseName = responseData;
        } else if (command.contains(BLEInstruction.BleFlag.GetBaudRate.getCommand())) {
            // A rate reply counts unless it reports an error or an unknown command.
            Log.e(TAG, "IN get ua b");
            if ((!responseData.contains("ERROR")) && (!responseData.contains("Unknown command"))) {
                flagCheck = true;
                responseBaudRate = responseData;
            }
        }

        if (flagCheck) {
            bleFlag.setFlag(true);
            bleInstruction.ThreadResume(mObject);
        }
    }

    /**
     * Builds the screen: BLEInstruction gets the token and the shared checkArray, the static
     * handle points here, and the module family, name and rate come from the VER, NAME and
     * BAUDRATE extras, which also seed newName and newBaudRate. Each button only starts a worker
     * or opens a dialog, so no command is sent until one is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_blepairing);

        bleInstruction = new BLEInstruction(mObject);
        bleInstruction.setCheckArray(checkArray);
        microFlag = BLEInstruction.MicroFlag.NONE;

        blePairingActivity = this;

        // With no extras getExtras() returns null and the resulting exception is caught; finish()
        // only schedules the close, so the rest of onCreate still runs.
        Intent intent = getIntent();
        try {
            moduleVer = intent.getExtras().getString("VER");
            moduleName = intent.getExtras().getString("NAME");
            moduleBaudRate = intent.getExtras().getString("BAUDRATE");
            newBaudRate = moduleBaudRate;
            newName = moduleName;
        } catch (RuntimeException e) {
            finish();
        }

        selectModules = findViewById(R.id.c_img1);
        selectDeviceModule = findViewById(R.id.c_img2);

        textModules = findViewById(R.id.c_text1);
        textDeviceModule = findViewById(R.id.c_text2);

        textModuleName = findViewById(R.id.modulename_text);
        textBaudrate = findViewById(R.id.baudrate_text);
        textCommend = findViewById(R.id.commend_text);

        btnCancel = findViewById(R.id.btn_cancel);
        btnSetOption = findViewById(R.id.btn_default);
        btnPairing = findViewById(R.id.btn_apply);

        // Names are capped at 8 characters and limited to the filter's character set; "ROBO-###"
        // in DefaultSettingThread fits exactly.
        textModuleName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8), inputFilter});
        textModuleName.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        textBaudrate.setText(moduleBaudRate);
        // The watcher is attached further down, so this first setText does not touch newName,
        // which already holds the extra's value.
        textModuleName.setText(moduleName);

        // Module tab: name, rate and the option button are disabled, and clearing isDeviceMode
        // makes the apply button run pairing step one.
        selectModules.setOnClickListener(v -> {
            selectDeviceModule.setBackgroundColor(Color.parseColor(whiteColor));
            selectModules.setBackgroundColor(Color.parseColor(blueColor));
            textDeviceModule.setTextColor(Color.parseColor(grayColor));
            textModules.setTextColor(Color.parseColor(whiteColor));

            textBaudrate.setEnabled(false);
            textModuleName.setEnabled(false);
            btnSetOption.setEnabled(false);

            textBaudrate.setBackgroundColor(Color.parseColor(notEnableColor));
            textModuleName.setBackgroundColor(Color.parseColor(notEnableColor));

            textCommend.setText(R.string.ble_pairing_setup_module);
            isDeviceMode = false;
        });

        // Device tab: editing comes back, and a rate picked but never sent is discarded by
        // resetting newBaudRate to the module's rate; the typed name is kept.
        selectDeviceModule.setOnClickListener(v -> {
            selectDeviceModule.setBackgroundColor(Color.parseColor(blueColor));
            selectModules.setBackgroundColor(Color.parseColor(whiteColor));
            textDeviceModule.setTextColor(Color.parseColor(whiteColor));
            textModules.setTextColor(Color.parseColor(grayColor));

            textBaudrate.setEnabled(true);
            textModuleName.setEnabled(true);
            btnSetOption.setEnabled(true);

            textBaudrate.setBackgroundColor(Color.parseColor(enableColor));
            textModuleName.setBackgroundColor(Color.parseColor(enableColor));
            newBaudRate = moduleBaudRate;
            textBaudrate.setText(moduleBaudRate);

            textCommend.setText(R.string.ble_pairing_setting_connect);
            isDeviceMode = true;
        });

        textBaudrate.setOnClickListener(v -> selectBaudRateDlg());

        // Keeps newName in step with every edit, including setText calls made by the handler.
        textModuleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                newName = s.toString();
            }
        });

        btnCancel.setOnClickListener(v -> finish());

        // A tap runs OptionSettingThread to write the edited name and rate; a long press asks
        // first and then runs the factory-default flow.
        btnSetOption.setOnClickListener(v -> {
            setOption = new OptionSettingThread();
            setOption.start();
        });

        btnSetOption.setOnLongClickListener(v -> {
            moduleDefaultDlg();
            return true;
        });

        // Apply always starts UnpairingThread; isDeviceMode decides whether that run is an
        // unpairing or pairing step one.
        btnPairing.setOnClickListener(v -> {
            setUnPairing = new UnpairingThread();
            setUnPairing.start();
        });

        // One progress dialog is reused for every worker message; touches outside it do not close
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Whatever rate a worker left, the port returns to 9600 when the screen goes.
        MainActivity.mMainActivity.sPortParamChange(9600);
        // SettingActivity hands replies to this screen while the field is set, ahead of a BT
        // pairing screen.
        if (blePairingActivity == this) {
            blePairingActivity = null;
        }
    }

    /**
     * Picker for newBaudRate, built as a new dialog on each call. The boxes act as one group: each
     * click listener checks its own box and clears the other two, so exactly one is checked after
     * any click. Apply copies the choice into newBaudRate and the rate text; nothing reaches the
     * module until a worker runs.
     */
    public void selectBaudRateDlg() {
        Dialog baudrateDialog = new Dialog(this, android.R.style.Theme_Translucent);
        baudrateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        baudrateDialog.setContentView(R.layout.dialog_baudrate);
        baudrateDialog.setCanceledOnTouchOutside(true);
        baudrateDialog.setCancelable(true);

        final Window dialogWindow = baudrateDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        select9600 = baudrateDialog.findViewById(R.id.check1);
        select57600 = baudrateDialog.findViewById(R.id.check2);
        select115200 = baudrateDialog.findViewById(R.id.check3);

        btnDlgCancel = baudrateDialog.findViewById(R.id.btn_cancel);
        btnDlgApply = baudrateDialog.findViewById(R.id.btn_apply);

        // Preselects the pending rate; anything other than the three known strings shows as 9600.
        if (newBaudRate.equals("9600")) {
            select9600.setChecked(true);
        } else if (newBaudRate.equals("57600")) {
            select57600.setChecked(true);
        } else if (newBaudRate.equals("115200")) {
            select115200.setChecked(true);
        } else {
            select9600.setChecked(true);
        }

        select9600.setOnClickListener(v -> {
            select9600.setChecked(true);
            select57600.setChecked(false);
            select115200.setChecked(false);
        });

        select57600.setOnClickListener(v -> {
            select9600.setChecked(false);
            select57600.setChecked(true);
            select115200.setChecked(false);
        });

        select115200.setOnClickListener(v -> {
            select9600.setChecked(false);
            select57600.setChecked(false);
            select115200.setChecked(true);
        });

        btnDlgCancel.setOnClickListener(v -> {
            baudrateDialog.dismiss();
        });

        // One box is always checked, so one of these branches always assigns.
        btnDlgApply.setOnClickListener(v -> {
            if (select9600.isChecked()) newBaudRate = "9600";
            else if (select57600.isChecked()) newBaudRate = "57600";
            else if (select115200.isChecked()) newBaudRate = "115200";

            textBaudrate.setText(newBaudRate);

            baudrateDialog.dismiss();
        });

        baudrateDialog.show();
    }

    /**
     * Asks whether to go on after step one; confirm starts PairingThread with the values step one
     * committed, cancel stops there.
     */
    @SuppressLint("SetTextI18n")
    private void moduleChangeDlg() {
        Dialog moduleDialog = new Dialog(this, android.R.style.Theme_Translucent);
        moduleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        moduleDialog.setCancelable(true);
        moduleDialog.setContentView(R.layout.dialog_textview_btn2);

        final Window dialogWindow = moduleDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView alertTitle = moduleDialog.findViewById(R.id.alert_title);
        TextView alertContent = moduleDialog.findViewById(R.id.alert_content);

        alertTitle.setText("Module Change");
        alertContent.setText(R.string.ble_pairing_module_remove);

        Button btnPaired = moduleDialog.findViewById(R.id.btn_apply);
        btnPaired.setText(R.string.ble_pairing_progress);
        btnPaired.setOnClickListener(v -> {
            setPairing = new PairingThread();
            setPairing.start();
            moduleDialog.dismiss();
        });

        Button btnCancel = moduleDialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> moduleDialog.dismiss());

        moduleDialog.show();
   }

    /**
     * Confirm dialog for the factory-default flow; its apply button starts DefaultSettingThread.
     */
    private void moduleDefaultDlg() {
        Dialog baudrateDialog = new Dialog(this, android.R.style.Theme_Translucent);
        baudrateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        baudrateDialog.setCancelable(true);
        baudrateDialog.setContentView(R.layout.dialog_textview_btn2);

        final Window dialogWindow = baudrateDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView alertTitle = baudrateDialog.findViewById(R.id.alert_title);
        TextView alertContent = baudrateDialog.findViewById(R.id.alert_content);

        alertTitle.setText("Module Change");
        alertContent.setText(R.string.ble_pairing_module_initialization_question);

        Button btnDefault = baudrateDialog.findViewById(R.id.btn_apply); // 초기화
        btnDefault.setText(getResources().getString(R.string._default));
        btnDefault.setOnClickListener(v -> {
            setDefault = new DefaultSettingThread();
            setDefault.start();
            baudrateDialog.dismiss();
        });

        Button btnCancel = baudrateDialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> baudrateDialog.dismiss());

        baudrateDialog.show();
    }

    /**
     * Three-way choice after a rate mismatch: proceed pairs at the rate the module answered at,
     * change keeps moduleBaudRate and has BaudRatePairingThread rewrite the module to it, cancel
     * only closes the dialog.
     */
    private void moduleUnEqualDlg() {
        Dialog baudrateDialog = new Dialog(this, android.R.style.Theme_Translucent);
        baudrateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        baudrateDialog.setCancelable(true);
        baudrateDialog.setContentView(R.layout.dialog_textview_btn3);

        final Window dialogWindow = baudrateDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextView alertTitle = baudrateDialog.findViewById(R.id.alert_title);
        TextView alertContent = baudrateDialog.findViewById(R.id.alert_content);

        alertTitle.setText("Module UnEqual");
        alertContent.setText(R.string.ble_pairing_error_module_speed);

        Button btnPair = baudrateDialog.findViewById(R.id.btn_apply); // 그냥진행
        btnPair.setText(R.string.ble_pairing_progress);
        btnPair.setOnClickListener(v -> {
            // Adopting portBaudRate makes PairingThread's first setSPortBaudRate(moduleBaudRate)
            // open the port at the rate the probe found.
            moduleBaudRate = portBaudRate;
            setPairing = new PairingThread();
            setPairing.start();
            baudrateDialog.dismiss();
        });

        Button btnDefault = baudrateDialog.findViewById(R.id.btn_default); // 바꾸기
        btnDefault.setText(R.string.ble_pairing_change);
        // BaudRatePairingThread does not set the port, so it talks at portBaudRate where the probe
        // left it and then sets the module to moduleBaudRate.
        btnDefault.setOnClickListener(v -> {
            setBaudRatePairing = new BaudRatePairingThread();
            setBaudRatePairing.start();
            baudrateDialog.dismiss();
        });

        Button btnCancel = baudrateDialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> baudrateDialog.dismiss());

        baudrateDialog.show();
    }

    /**
     * Finds the MICRO module's rate by sending the CMD step at 9600, then 57600, then 115200,
     * stopping at the first one whose flag is set. It returns nothing: callers read microFlag, and
     * the port and reply delay stay at the last rate tried. Example: a module at 57600 is found on
     * the second attempt and the port stays at 57600.
     */
    private void checkBaudRate() {
        setSPortBaudRate("9600");

        microFlag = BLEInstruction.MicroFlag.CMD;
        bleInstruction.writeMicroCommand(microFlag, null, false);
        if ((microFlag == null) || (!microFlag.getFlag())) {
            setSPortBaudRate("57600");
            microFlag = BLEInstruction.MicroFlag.CMD;
            bleInstruction.writeMicroCommand(microFlag, null, false);
            if ((microFlag == null) || (!microFlag.getFlag())) {
                setSPortBaudRate("115200");
                microFlag = BLEInstruction.MicroFlag.CMD;
                bleInstruction.writeMicroCommand(microFlag, null, false);
            }
        }
    }

    /**
     * Writes the edited name and rate to the module. Non-MICRO: a rate check at moduleBaudRate
     * with up to two tries, SetName and SetBaudRate only for changed values, then Save and ReBoot.
     * MICRO: rate detection, GetVersion, changed name and rate, Rebooting. Both end with
     * MSG_SETTING_COMPLETE, whose handler commits the values and moves the port.
     */
    class OptionSettingThread extends Thread {
        @Override
        public void run() {
            super.run();

            pairingHandler.sendEmptyMessage(MSG_SETTING_START);

            // The port starts at the rate the module is believed to use.
            setSPortBaudRate(moduleBaudRate);

            if (!moduleVer.equals("MICRO")) {
                // 기존 모듈 속도 확인
                for (int i = 0; i < 2; i++) {
                    // Each try clears the parser first so only this exchange's lines are read.
                    initReadByte();
                    if (DEBUG) Log.e(TAG, "Run commandGetBaudRate");
                    bleInstruction.writeCommand(BLEInstruction.BleFlag.GetBaudRate);
                    if ((bleFlag != null) && (bleFlag.getFlag())) {
                        if (DEBUG) Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }
                // bleFlag is still null here when neither try got a valid reply, because
                // initReadByte cleared it.
                if ((bleFlag == null) || (!bleFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
                    return;
                }

                if (DEBUG) Log.e(TAG, "RUN commandSetName");
                // Unchanged values are not rewritten.
                if (!moduleName.equals(newName)) {
                    initReadByte();
                    bleInstruction.writeCommand(BLEInstruction.BleFlag.SetName, newName);
                    if ((bleFlag == null) || (!bleFlag.getFlag())) {
                        pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                        return;
                    }
                }

                if (DEBUG) Log.e(TAG, "RUN commandSetBaudRate");
                if (!moduleBaudRate.equals(newBaudRate)) {
                    initReadByte();
                    bleInstruction.writeCommand(BLEInstruction.BleFlag.SetBaudRate, newBaudRate);
                    if ((bleFlag == null) || (!bleFlag.getFlag())) {
                        pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                        return;
                    }
                }

                if (DEBUG) Log.e(TAG, "RUN commandSave");
                initReadByte();
                bleInstruction.writeCommand(BLEInstruction.BleFlag.Save);
                if ((bleFlag == null) || (!bleFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                    return;
                }

                if (DEBUG) Log.e(TAG, "RUN commandReBoot");
                // ReBoot's reply is not checked; the worker pauses 500 ms and then reports
                // completion.
                bleInstruction.writeCommand(BLEInstruction.BleFlag.ReBoot);
                threadSleep(500);

                pairingHandler.sendEmptyMessage(MSG_SETTING_COMPLETE);

            } else {
                // The MICRO path finds the rate by probing, since checkBaudRate starts at 9600
                // whatever setSPortBaudRate set above.
                checkBaudRate();
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
                    return;
                }

                // GetVersion also sets notCMD, which decides how later acknowledgements are
                // matched.
                microFlag = BLEInstruction.MicroFlag.GetVersion;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                    return;
                }

                if (!moduleName.equals(newName)) {
                    microFlag = BLEInstruction.MicroFlag.SetName;
                    bleInstruction.writeMicroCommand(microFlag, newName, true);
                    if ((microFlag == null) || (!microFlag.getFlag())) {
                        pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                        return;
                    }
                }

                if (!moduleBaudRate.equals(newBaudRate)) {
                    String baudRate;

                    // The three known rates map to their codes; any other value gets the same code
                    // as 9600.
                    switch (newBaudRate) {
                        case "9600":
                        default:
                            baudRate = "09";
                            break;
                        case "57600":
                            baudRate = "04";
                            break;
                        case "115200":
                            baudRate = "03";
                            break;
                    }

                    microFlag = BLEInstruction.MicroFlag.SetBaudRate;
                    bleInstruction.writeMicroCommand(microFlag, baudRate, true);
                    if ((microFlag == null) || (!microFlag.getFlag())) {
                        pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                        return;
                    }
                }

                // Rebooting's reply is checked, then after a 1 s pause the step state and stored
                // address are cleared.
                microFlag = BLEInstruction.MicroFlag.Rebooting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_SETTING_ERROR);
                    return;
                }

                threadSleep(1000);
                microFlag = BLEInstruction.MicroFlag.NONE;
                microFirstAddress = "";
                pairingHandler.sendEmptyMessage(MSG_SETTING_COMPLETE);
            }
        }
    }

    /**
     * Pairs the module with moduleName. Non-MICRO: if the module does not answer at moduleBaudRate
     * it is probed at each of the three rates, two tries each, and an answer anywhere ends in
     * MSG_PAIRING_MODULE_UNEQUAL; otherwise Pairing, Save and ReBoot follow. MICRO: factory reset,
     * UART, rate and interval settings and a reboot, then the script steps that write the address
     * kept in microFirstAddress.
     */
    class PairingThread extends Thread {
        @Override
        public void run() {
            super.run();

            pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_START);

            setSPortBaudRate(moduleBaudRate);

            if (!moduleVer.equals("MICRO")) {
                // 기존 모듈 속도 확인
                for (int i = 0; i < 2; i++) {
                    initReadByte();
                    if (DEBUG) Log.e(TAG, "Run commandGetBaudRate");
                    bleInstruction.writeCommand(BLEInstruction.BleFlag.GetBaudRate);
                    if ((bleFlag != null) && (bleFlag.getFlag())) {
                        if (DEBUG) Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }

                if ((bleFlag == null) || (!bleFlag.getFlag())) { // 모듈이 없거나 매칭을 제거해야하는 시리얼 속도가 다르다면...
                    if (DEBUG) Log.e(TAG, "RUN commandGetBaudRate");

                    // 9600에서 확인
                    setSPortBaudRate("9600");
                    // Probe order is 9600, 57600, 115200; the first rate that answers stays in
                    // portBaudRate for moduleUnEqualDlg.
                    for (int i = 0; i < 2; i++) {
                        initReadByte();
                        Log.e(TAG, "New Module run 9600");
                        bleInstruction.writeCommand(BLEInstruction.BleFlag.GetBaudRate);
                        if ((bleFlag != null) && (bleFlag.getFlag())) {
                            Log.e(TAG, "New Module BaudRate Check complete");
                            pairingHandler.sendEmptyMessage(MSG_PAIRING_MODULE_UNEQUAL);
                            return; // 매칭 제거 메소드 종료
                        }
                    }

                    // 57600에서 확인
                    setSPortBaudRate("57600");
                    for (int i = 0; i < 2; i++) {
                        initReadByte();
                        Log.e(TAG, "New Module run 57600");
                        bleInstruction.writeCommand(BLEInstruction.BleFlag.GetBaudRate);
                        if ((bleFlag != null) && (bleFlag.getFlag())) {
                            Log.e(TAG, "New Module BaudRate Check complete");
                            pairingHandler.sendEmptyMessage(MSG_PAIRING_MODULE_UNEQUAL);
                            return; // 매칭 제거 메소드 종료
                        }
                    }

                    // 115200에서 확인
                    setSPortBaudRate("115200");
                    for (int i = 0; i < 2; i++) {
                        initReadByte();
                        Log.e(TAG, "New Module run 115200");
                        bleInstruction.writeCommand(BLEInstruction.BleFlag.GetBaudRate);
                        if ((bleFlag != null) && (bleFlag.getFlag())) {
                            Log.e(TAG, "New Module BaudRate Check complete");
                            pairingHandler.sendEmptyMessage(MSG_PAIRING_MODULE_UNEQUAL);
                            return; // 매칭 제거 메소드 종료
                        }
                    }

                    // Nothing answered at any rate, which is reported the same way as a missing
                    // module.
                    pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
                    return; // 매칭 제거 메소드 종료
                }

                // 매칭 진행
                if (DEBUG) Log.e(TAG, "RUN commandPairing");
                initReadByte();
                // Pairing takes moduleName, the name committed by step one or by a settings run.
                bleInstruction.writeCommand(BLEInstruction.BleFlag.Pairing, moduleName);
                if ((bleFlag == null) || (!bleFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                if (DEBUG) Log.e(TAG, "RUN commandSave");
                initReadByte();
                bleInstruction.writeCommand(BLEInstruction.BleFlag.Save);
                if ((bleFlag == null) || (!bleFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                if (DEBUG) Log.e(TAG, "RUN commandReBoot");
                bleInstruction.writeCommand(BLEInstruction.BleFlag.ReBoot);
                threadSleep(500);

                pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_COMPLETE);

            } else {
                // MICRO path: locate the rate, factory reset, wait 1 s and locate the rate again
                // before configuring.
                checkBaudRate();
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    microFirstAddress = "";
                    pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.Reset;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                threadSleep(1000);
                checkBaudRate();
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.UARTSetting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                String baudRate;

                // Same rate-to-code mapping as the other MICRO flows, driven by newBaudRate.
                switch (newBaudRate) {
                    case "9600":
                    default:
                        baudRate = "09";
                        break;
                    case "57600":
                        baudRate = "04";
                        break;
                    case "115200":
                        baudRate = "03";
                        break;
                }

                microFlag = BLEInstruction.MicroFlag.SetBaudRate;
                bleInstruction.writeMicroCommand(microFlag, baudRate, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                // IntervalSetting uses the shared AOK acknowledgement.
                microFlag = BLEInstruction.MicroFlag.IntervalSetting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.Rebooting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                // threadSleep(1000) gives the reboot 1 s before the port is switched below.
                threadSleep(1000);
                // After the reboot the module is reached at the rate just set and must answer the
                // CMD step before the script steps.
                setSPortBaudRate(newBaudRate);
                microFlag = BLEInstruction.MicroFlag.CMD;
                bleInstruction.writeMicroCommand(microFlag, null, false);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                // Script setup runs in this order: ScriptPwRun and ScriptClear, a reboot and CMD
                // check, then ScriptAll with the stored address and ScriptRun.
                microFlag = BLEInstruction.MicroFlag.ScriptPwRun;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.ScriptClear;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.Rebooting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                threadSleep(1000);
                // The port still sits at newBaudRate from before the first reboot, so CMD is sent
                // at that rate.
                microFlag = BLEInstruction.MicroFlag.CMD;
                bleInstruction.writeMicroCommand(microFlag, null, false);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.ScriptAll;
                // writeMicroScript sends the stored Info address; on this flow it is the one the
                // module-mode UnpairingThread read.
                bleInstruction.writeMicroScript(microFlag, microFirstAddress);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.ScriptRun;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    return;
                }

                threadSleep(1000);
                // This last reboot is not checked; completion is reported after 1 s and the stored
                // address is cleared.
                microFlag = BLEInstruction.MicroFlag.Rebooting;
                bleInstruction.writeMicroCommand(microFlag, null, true);

                threadSleep(1000);
                microFirstAddress = "";
                microFlag = BLEInstruction.MicroFlag.NONE;
                pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_COMPLETE);
            }
        }
    }

    /**
     * Runs only on non-MICRO modules, since MSG_PAIRING_MODULE_UNEQUAL comes only from
     * PairingThread's non-MICRO branch. It talks at the port rate left by the probe, sets the
     * module to moduleBaudRate, then sends Pairing, Save and ReBoot; a failed rate check posts
     * MSG_BAUDRATE_ERROR and any later failure MSG_PAIRING_STEP02_ERROR.
     */
    class BaudRatePairingThread extends Thread {
        @Override
        public void run() {
            super.run();

            pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_START);

            // 기존 모듈 속도 확인
            for (int i = 0; i < 2; i++) {
                initReadByte();
                if (DEBUG) Log.e(TAG, "Run commandGetBaudRate");
                bleInstruction.writeCommand(BLEInstruction.BleFlag.GetBaudRate);
                if ((bleFlag != null) && (bleFlag.getFlag())) {
                    if (DEBUG) Log.e(TAG, "Run Module BaudRate Check complete");
                    break;
                }
            }

            // Each step runs only if the previous one's flag is set.
            if ((bleFlag != null) && (bleFlag.getFlag())) {
                if (DEBUG) Log.e(TAG, "RUN commandSetBaudRate");
                initReadByte();
                bleInstruction.writeCommand(BLEInstruction.BleFlag.SetBaudRate, moduleBaudRate);
                if ((bleFlag != null) && (bleFlag.getFlag())) {
                    if (DEBUG) Log.e(TAG, "RUN commandPairing");
                    initReadByte();
                    bleInstruction.writeCommand(BLEInstruction.BleFlag.Pairing, moduleName);
                    if ((bleFlag != null) && (bleFlag.getFlag())) {
                        if (DEBUG) Log.e(TAG, "RUN commandSave");
                        initReadByte();
                        bleInstruction.writeCommand(BLEInstruction.BleFlag.Save);
                        if ((bleFlag != null) && (bleFlag.getFlag())) {
                            if (DEBUG) Log.e(TAG, "RUN commandReBoot");
                            bleInstruction.writeCommand(BLEInstruction.BleFlag.ReBoot);
                            threadSleep(500);

                            pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_COMPLETE);
                            return; // 매칭 메소드 종료
                        }
                        else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                    }
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);
                }
                else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP02_ERROR);

            } else pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
        }
    }

    /**
     * Non-MICRO: writes the name and, if changed, the rate, then sends Pairing with 0 and saves.
     * MICRO: factory-resets and reconfigures the module and reads its address with Info.
     * isDeviceMode picks the report: unpairing messages, or pairing step-one messages that lead to
     * moduleChangeDlg.
     */
    class UnpairingThread extends Thread {
        @Override
        public void run() {
            super.run();

            // The start message only sets the progress title; both modes run the same steps.
            if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_START);
            else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_START);

            setSPortBaudRate(moduleBaudRate);

            if (!moduleVer.equals("MICRO")) {
                // 기존 모듈 속도 확인
                for (int i = 0; i < 2; i++) {
                    initReadByte();
                    if (DEBUG) Log.e(TAG, "Run commandGetBaudRate");
                    bleInstruction.writeCommand(BLEInstruction.BleFlag.GetBaudRate);
                    if ((bleFlag != null) && (bleFlag.getFlag())) {
                        if (DEBUG) Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }
                if ((bleFlag == null) || (!bleFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
                    return;
                }

                if (DEBUG) Log.e(TAG, "RUN commandSetName");
                initReadByte();
                // SetName is sent even when the name is unchanged, unlike in OptionSettingThread.
                bleInstruction.writeCommand(BLEInstruction.BleFlag.SetName, newName);
                if ((bleFlag != null) && (bleFlag.getFlag())) {
                    if (DEBUG) Log.e(TAG, "RUN commandSetBaudRate");
                    // When the rate is unchanged no command is sent and the check below sees
                    // SetName's flag.
                    if (!moduleBaudRate.equals(newBaudRate)) {
                        initReadByte();
                        bleInstruction.writeCommand(BLEInstruction.BleFlag.SetBaudRate, newBaudRate);
                    }
                    if ((bleFlag != null) && (bleFlag.getFlag())) {
                        if (DEBUG) Log.e(TAG, "RUN commandUnPair");
                        initReadByte();
                        // The same Pairing command PairingThread uses, given 0 instead of
                        // moduleName.
                        bleInstruction.writeCommand(BLEInstruction.BleFlag.Pairing, "0");
                        if ((bleFlag != null) && (bleFlag.getFlag())) {
                            if (DEBUG) Log.e(TAG, "RUN commandSave");
                            initReadByte();
                            bleInstruction.writeCommand(BLEInstruction.BleFlag.Save);
                            if ((bleFlag != null) && (bleFlag.getFlag())) {
                                if (DEBUG) Log.e(TAG, "RUN commandReBoot");
                                bleInstruction.writeCommand(BLEInstruction.BleFlag.ReBoot);
                                threadSleep(500);

                                if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_COMPLETE);
                                else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_COMPLETE);
                                return; // 메소드 종료
                            }
                        }
                    }
                }

            } else {
                // MICRO path: the same reset-and-configure sequence as PairingThread up to the
                // reboot, then CMD and Info at the new rate.
                checkBaudRate();
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    microFirstAddress = "";
                    pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.Reset;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
                    return;
                }

                threadSleep(1000);
                checkBaudRate();
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.UARTSetting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
                    return;
                }

                String baudRate;

                switch (newBaudRate) {
                    case "9600":
                    default:
                        baudRate = "09";
                        break;
                    case "57600":
                        baudRate = "04";
                        break;
                    case "115200":
                        baudRate = "03";
                        break;
                }

                microFlag = BLEInstruction.MicroFlag.SetBaudRate;
                bleInstruction.writeMicroCommand(microFlag, baudRate, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.IntervalSetting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.Rebooting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
                    return;
                }

                threadSleep(1000);
                // After the reboot the port follows newBaudRate, the rate just written, before CMD
                // and Info.
                setSPortBaudRate(newBaudRate);
                microFlag = BLEInstruction.MicroFlag.CMD;
                bleInstruction.writeMicroCommand(microFlag, null, false);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
                    return;
                }

                // On a match Info stores the address in microFirstAddress.
                microFlag = BLEInstruction.MicroFlag.Info;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.Rebooting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
                    else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
                    return;
                }

                threadSleep(1000);
                microFlag = BLEInstruction.MicroFlag.NONE;
                // Only device mode clears the address; module mode keeps it for the PairingThread
                // that moduleChangeDlg can start.
                if (isDeviceMode) {
                    microFirstAddress = "";
                    pairingHandler.sendEmptyMessage(MSG_UNPAIRING_COMPLETE);
                } else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_COMPLETE);
                return; // 메소드 종료
            }

            // Reached when any non-MICRO step after the rate check fails.
            if (isDeviceMode) pairingHandler.sendEmptyMessage(MSG_UNPAIRING_ERROR);
            else pairingHandler.sendEmptyMessage(MSG_PAIRING_STEP01_ERROR);
        }
    }

    /**
     * Factory-default flow. Non-MICRO: a chain of setting commands ending with name ROBO-### and
     * rate 9600, Save, ReBoot, then GetName at 9600 whose reply becomes responseName. MICRO:
     * reset, UART setting, rate from newBaudRate, name ROBO, interval, reboot.
     * MSG_DEFAULT_COMPLETE then shows and commits those values.
     */
    class DefaultSettingThread extends Thread {
        @Override
        public void run() {
            super.run();

            pairingHandler.sendEmptyMessage(MSG_DEFAULT_START);

            // Only the non-MICRO check runs at moduleBaudRate; the MICRO path probes the rate
            // anyway.
            setSPortBaudRate(moduleBaudRate);

            if (!moduleVer.equals("MICRO")) {
                // 기존 모듈 속도 확인
                for (int i = 0; i < 2; i++) {
                    initReadByte();
                    if (DEBUG) Log.e(TAG, "Run commandGetBaudRate");
                    bleInstruction.writeCommand(BLEInstruction.BleFlag.GetBaudRate);
                    if ((bleFlag != null) && (bleFlag.getFlag())) {
                        if (DEBUG) Log.e(TAG, "Run Module BaudRate Check complete");
                        break;
                    }
                }

                // Each command runs only if the previous one's flag is set; the first failure
                // drops out of the nest to MSG_DEFAULT_ERROR at the end.
                if ((bleFlag != null) && (bleFlag.getFlag())) {
                    if (DEBUG) Log.e(TAG, "RUN commandSetZero");
                    initReadByte();
                    bleInstruction.writeCommand(BLEInstruction.BleFlag.SetZero);
                    if ((bleFlag != null) && (bleFlag.getFlag())) {
                        if (DEBUG) Log.e(TAG, "RUN commandSetStream");
                        initReadByte();
                        bleInstruction.writeCommand(BLEInstruction.BleFlag.SetStream);
                        if ((bleFlag != null) && (bleFlag.getFlag())) {
                            if (DEBUG) Log.e(TAG, "RUN commandSetEdge");
                            initReadByte();
                            bleInstruction.writeCommand(BLEInstruction.BleFlag.SetEdge);
                            if ((bleFlag != null) && (bleFlag.getFlag())) {
                                if (DEBUG) Log.e(TAG, "RUN commandSet242424");
                                initReadByte();
                                bleInstruction.writeCommand(BLEInstruction.BleFlag.Set242424);
                                if ((bleFlag != null) && (bleFlag.getFlag())) {
                                    if (DEBUG) Log.e(TAG, "RUN commandGfuNone");
                                    initReadByte();
                                    bleInstruction.writeCommand(BLEInstruction.BleFlag.GfuNone);
                                    if ((bleFlag != null) && (bleFlag.getFlag())) {
                                        if (DEBUG) Log.e(TAG, "RUN commandGfuLed");
                                        initReadByte();
                                        bleInstruction.writeCommand(BLEInstruction.BleFlag.GfuLed);
                                        if ((bleFlag != null) && (bleFlag.getFlag())) {
                                            if (DEBUG) Log.e(TAG, "RUN commandSetName");
                                            initReadByte();
                                            bleInstruction.writeCommand(BLEInstruction.BleFlag.SetName, "ROBO-###");
                                            if ((bleFlag != null) && (bleFlag.getFlag())) {
                                                if (DEBUG) Log.e(TAG, "RUN commandSetBaudRate");
                                                initReadByte();
                                                // The non-MICRO default always sets 9600, matching
                                                // the rate the handler shows for this path.
                                                bleInstruction.writeCommand(BLEInstruction.BleFlag.SetBaudRate, "9600");
                                                if ((bleFlag != null) && (bleFlag.getFlag())) {
                                                    if (DEBUG) Log.e(TAG, "RUN commandSave");
                                                    initReadByte();
                                                    bleInstruction.writeCommand(BLEInstruction.BleFlag.Save);
                                                    if ((bleFlag != null) && (bleFlag.getFlag())) {
                                                        if (DEBUG) Log.e(TAG, "RUN commandReBoot");
                                                        bleInstruction.writeCommand(BLEInstruction.BleFlag.ReBoot);
                                                        threadSleep(500);

                                                        // Read back the module name after the reboot,
                                                        // at the 9600 it now talks at.
                                                        setSPortBaudRate("9600");
                                                        initReadByte();
                                                        bleInstruction.writeCommand(BLEInstruction.BleFlag.GetName);
                                                        if ((bleFlag != null) && (bleFlag.getFlag())) {
                                                            pairingHandler.sendEmptyMessage(MSG_DEFAULT_COMPLETE);
                                                            return; // 메소드 종료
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
                } else {
                    pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
                    return;
                }

            } else {
                checkBaudRate();
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_BAUDRATE_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.Reset;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_DEFAULT_ERROR);
                    return;
                }

                threadSleep(1000);
                checkBaudRate();
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_DEFAULT_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.UARTSetting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_DEFAULT_ERROR);
                    return;
                }

                String baudRate;

                // The MICRO default keeps the pending rate rather than forcing 9600, which is why
                // the handler shows newBaudRate for MICRO modules.
                switch (newBaudRate) {
                    case "9600":
                    default:
                        baudRate = "09";
                        break;
                    case "57600":
                        baudRate = "04";
                        break;
                    case "115200":
                        baudRate = "03";
                        break;
                }

                microFlag = BLEInstruction.MicroFlag.SetBaudRate;
                bleInstruction.writeMicroCommand(microFlag, baudRate, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_DEFAULT_ERROR);
                    return;
                }

                // Set before SetName so the acknowledgement copies it into responseName; this also
                // replaces the pending name the watcher tracks.
                newName = "ROBO";

                microFlag = BLEInstruction.MicroFlag.SetName;
                bleInstruction.writeMicroCommand(microFlag, newName, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_DEFAULT_ERROR);
                    return;
                }

                microFlag = BLEInstruction.MicroFlag.IntervalSetting;
                bleInstruction.writeMicroCommand(microFlag, null, true);
                if ((microFlag == null) || (!microFlag.getFlag())) {
                    pairingHandler.sendEmptyMessage(MSG_DEFAULT_ERROR);
                    return;
                }

                // The reboot result is not checked; completion follows a 1 s pause.
                microFlag = BLEInstruction.MicroFlag.Rebooting;
                bleInstruction.writeMicroCommand(microFlag, null, true);

                threadSleep(1000);
                microFlag = BLEInstruction.MicroFlag.NONE;
                microFirstAddress = "";

                pairingHandler.sendEmptyMessage(MSG_DEFAULT_COMPLETE);
                return; // 메소드 종료
            }

            // Reached when any non-MICRO step after the rate check fails.
            pairingHandler.sendEmptyMessage(MSG_DEFAULT_ERROR);
        }
    }

    /**
     * Resets the non-MICRO parser before each command: a 50 ms pause, then, under the same lock as
     * newResponseData, a fresh buffer, an empty line list and a null bleFlag. Bytes that arrived
     * before the reset are discarded with the old buffer.
     */
    private void initReadByte() {
        threadSleep(50);
        synchronized (this) {
            READ_BYTE = new byte[READ_BYTE_SIZE];
            READ_BYTE_LENGTH = 0;
            RESPONSE_FIRST_INDEX = 0;
            arrResponse.clear();
            bleFlag = null;
        }
    }

    /**
     * Switches the serial port and the reply-wait delay together. Slower rates get a longer delay:
     * 500 ms at 9600, 200 ms at 57600 and 100 ms at 115200. Any other string leaves both
     * unchanged. Once the screen is destroyed the port stays at the 9600 that onDestroy set.
     */
    private void setSPortBaudRate(String rate) {
        if (isDestroyed()) return;
        if (rate.equals("9600")) {
            MainActivity.mMainActivity.sPortParamChange(9600);
            bleInstruction.setBleCheckDelay(500);
            portBaudRate = rate;

        } else if (rate.equals("57600")) {
            MainActivity.mMainActivity.sPortParamChange(57600);
            bleInstruction.setBleCheckDelay(200);
            portBaudRate = rate;

        } else if (rate.equals("115200")) {
            MainActivity.mMainActivity.sPortParamChange(115200);
            bleInstruction.setBleCheckDelay(100);
            portBaudRate = rate;
        }

        // Each call on a live screen pauses 100 ms, even when the rate string is not recognised.
        threadSleep(100);
    }

    /**
     * Waits for a worker to end; an interruption is printed and the wait abandoned.
     */
    private void threadJoin(Thread tempThread) {
        try {
            tempThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleeps on the calling thread, which is the main thread when reached from the handler through
     * setSPortBaudRate; an interruption is printed and the rest of the pause skipped.
     */
    private void threadSleep(int tempMilliSec) {
        try {
            Thread.sleep(tempMilliSec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
