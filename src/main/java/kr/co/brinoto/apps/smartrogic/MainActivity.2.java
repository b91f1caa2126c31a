package kr.co.brinoto.apps.smartrogic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import java.io.File;
import java.util.ArrayList;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;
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
import kr.co.brinoto.apps.smartrogic.dialog.TiltsensorDialog;
import kr.co.brinoto.apps.smartrogic.dialog.VariableDialog;
import kr.co.brinoto.apps.smartrogic.dialog.VoiceDialog;
import kr.co.brinoto.apps.smartrogic.dialog.WhileDialog;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialInputOutputManager;
import kr.co.brinoto.apps.smartrogic.utils.CustomListView;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    CustomListView listView;
    RoboAdapter roboAdapter;

    /**
     * -1 means no tab is selected; the add/edit dialog for type -1 chips is then suppressed.
     */
    public int nSelectedTabIndex = -1;

    ArrayList<String> tabTitleList = new ArrayList<String>();
    ArrayList<RoboChipBean> chipsList = new ArrayList<RoboChipBean>();
    ArrayList<RoboChipBean> copyChipList = new ArrayList<RoboChipBean>();

    /**
     * Kept equal to roboAdapter.nSelectedRow by both tap handlers.
     */
    int mCellSelectPosition = 0;

    private boolean flagCViewer = false;

    private MakeToast mMakeToast;

    private CustomListView.OnItemTapLister itemTapLister = new CustomListView.OnItemTapLister() {


        @Override
        public void OnDoubleTap(final AdapterView<?> parent, View view, int position, long id) {
            // Double taps do nothing in set mode or while flagCViewer is on. Single taps still
            // move the selection.
            if ((!roboAdapter.isSetMode) && (!flagCViewer)) {
                RoboChipBean chip = chipsList.get(position);
                mCellSelectPosition = position;

                roboAdapter.nSelectedRow = position;
                roboAdapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(position);
                SettingBean settingBean = chip.getSetting();
                // Type -1 opens the tab add/edit dialog, but only when a tab is already selected.
                if (chip.getType() == -1) {
                    if (nSelectedTabIndex > -1) {
                        showTabAddEditDialog(true);
                    }
                } else if (chip.getType() == 0) {
                    //TAB
                    for (int i = 0; i < tabTitleList.size(); i++) {
                        if (tabTitleList.get(i).equals(chip.getName())) {
                            nSelectedTabIndex = i;
                        }
                    }
                    setTabButtonsOnMenus(false);
                } else {
                    FragmentTransaction dialogFt = null;
                    DialogFragment newFragment = null;
                    // Every branch follows the same pattern. Any fragment tagged "dialog" is
                    // removed in the same transaction, so only one settings dialog is ever
                    // showing. Adding to the back stack lets Back undo the show.
                    if (chip.getType() == 1) { //Dc Motor
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = DcMotorDialog.newInstance(settingBean);
                    } else if (chip.getType() == 2) { //Servo
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = ServoDialog.newInstance(settingBean);
                    } else if (chip.getType() == 3) { //Voice
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = VoiceDialog.newInstance(settingBean);
                    } else if (chip.getType() == 4) { //Dot Matrix
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = DotMatrixMainDialog.newInstance(settingBean);
                    } else if (chip.getType() == 5) { //ON
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = OnDialog.newInstance(settingBean);
                    } else if (chip.getType() == 6) { //OFF
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = OffDialog.newInstance(settingBean);
                    } else if (chip.getType() == 7) { //Variable
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = VariableDialog.newInstance(settingBean);
                    } else if (chip.getType() == 8) { //Calculator
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = CalculatorDialog.newInstance(settingBean);
                    } else if (chip.getType() == 9) { //Delay
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = DelayDialog.newInstance(settingBean);
                    } else if (chip.getType() == 10) { //While
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = WhileDialog.newInstance(settingBean);
                    } else if (chip.getType() == 13) { //Loop
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = LoopDialog.newInstance(settingBean);
                    } else if (chip.getType() == 15) { //If
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = IfDialog.newInstance(settingBean);
                    } else if (chip.getType() == 18) { //rc5
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = IRrc5Dialog.newInstance(settingBean);
                    } else if (chip.getType() == 20) { //rc8
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = IRrc8Dialog.newInstance(settingBean);
                    } else if (chip.getType() == 22) { //rc12
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = BluetoothRC12Dialog.newInstance(settingBean);
                    } else if (chip.getType() == 24) { //rc10
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = BluetoothRC10Dialog.newInstance(settingBean);
                    } else if (chip.getType() == 26) { //contactSwitch
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = ContactSwDialog.newInstance(settingBean);
                    } else if (chip.getType() == 28) { //rand
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = RandDialog.newInstance(settingBean);
                    } else if (chip.getType() == 30) { //irSensor
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = IRsensorDialog.newInstance(settingBean);
                    } else if (chip.getType() == 32) { //magnetic
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = MagneticDialog.newInstance(settingBean);
                    } else if (chip.getType() == 34) { //PIR
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = PIRsensorDialog.newInstance(settingBean);
                    } else if (chip.getType() == 36) { //tilt
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = TiltsensorDialog.newInstance(settingBean);
                    } else if (chip.getType() == 38) { //color
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = ColorSensorDialog.newInstance(settingBean);
                    } else if (chip.getType() == 40) { //new color
                        dialogFt = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            dialogFt.remove(prev);
                        }
                        dialogFt.addToBackStack(null);
                        newFragment = NewColorSensorDialog.newInstance(settingBean);
                    } else {
                        // Types without a dialog return here and show nothing. This covers the end
                        // chips (11, 14, 17, ...) and any unlisted type. Without this return,
                        // newFragment would be null below.
                        return;
                    }
                    // The "dialog" tag is what the findFragmentByTag lookups above rely on to find
                    // the previous dialog.
                    newFragment.show(dialogFt, "dialog");

                }
            }
        }

        @Override
        public void OnSingleTap(final AdapterView<?> parent, View view, int position, long id) {

            mCellSelectPosition = position;
            roboAdapter.nSelectedRow = position;
            roboAdapter.notifyDataSetChanged();

            listView.smoothScrollToPosition(position);
        }
    };

    /**
     * An interrupt ends the sleep early and is only printed, so the caller cannot tell how long it
     * actually slept.
     */
    private void ThreadSleep(int period) {
        try {
            Thread.sleep(period);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void addBeginFolder() {
        String strNewPath = getExternalFilesDir(null).getPath() + "/save/";
        File file = new File(strNewPath);
        // mkdirs also creates any missing parents. The existence check keeps repeat calls from
        // doing that work again.
        if (!file.exists()) {
            file.mkdirs();
        }
        // Asks the media scanner to index the folder, so that it becomes visible to other apps
        // that browse media.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
    }

    private String mDeviceName = "";
    private String mDeviceAddress = "";
    private boolean mConnected = false;

    private BuffSender mBuffSender;

    public final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onRunError(Exception e) {
        }

        @Override
        public void onNewData(final byte[] data) {
            // Serial data arrives off the UI thread. Routing is posted to the UI thread so that
            // the receivers can touch views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Priority order: a running firmware download takes all data. Otherwise
                    // mBuffSender gets it, but only while the settings screen is closed. Otherwise
                    // the settings screen gets it. When none of these exist, the data is dropped.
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

    public static String byteArrayToHex(byte[] ba) {
        // Null and empty input both return null, not an empty string.
        if (ba == null || ba.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            // Masking with 0xff stops negative bytes from sign-extending. The leading "0" plus
            // taking the last two characters pads to two digits. For example, {0x05, (byte) 0xF0}
            // gives "05f0".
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
        // Any stored type other than exactly "DIGITAL" takes the first branch, and so does a
        // missing key, because the default is "DIGITALRS". For example, v = 108 with no zero
        // adjustment gives 108 + 2.64 = 110.64, which becomes 110. v = 0 gives -95 - 11.44 +
        // 110.64 = 4.2, which becomes 4.
        SharedPreferences sharedPreferences = getSharedPreferences("PREF_SERVO_DETAILED_SETTINGS", 0);
        boolean servo_type = !sharedPreferences.getString("PREF_SERVO_TYPE", "DIGITALRS").equals("DIGITAL");

        int servo_offset = sharedPreferences.getInt("PREF_SERVO_ZEROADJUSTMENT", 0);

        float _offset = servo_type ? 108f : 102f;
        float _range = servo_type ? 95f : 92f;

        float offset = _offset;
        float range = _range;
        float expand_range = 220f;


        // From here on, range is a slope, not a width: 95/108 ≈ 0.880, or 92/102 ≈ 0.902 for
        // "DIGITAL". offet_3 is three times that slope.
        range = range / offset;

        float offet_3 = range * 3f;
        float value = 0;

        value = ((v - offset) * range);


        // Beyond ±_range from the centre, the excess is added again in the same direction. The
        // slope there is twice the slope in the middle.
        if (Math.abs(v - offset) > _range) {
            float offset_value = ((Math.abs(v - offset) - _range) * range);
            if (value <= 0) {
                value = value + (offset_value * -1f);
            } else {
                value = value + offset_value;
            }
        }

        // The zero adjustment is scaled by the same slope. Adjustment 10 on the default type
        // shifts the output by about 8.8.
        value = value + offset + offet_3 + ((float) servo_offset * range);
        float target_value = 0;
        if (servo_type) {
            target_value = value;
        } else {
            // "DIGITAL" only: the extra term grows with the input. At v = 102 the output is 104.71
            // + 3.81 = 108.52, which becomes 108.
            target_value = value + (v / 214f) * 8f;
        }

        // The value is clamped before the int cast, so the result always lies in 0..220. The cast
        // then truncates the fraction.
        int finalValue = (int) Math.max(0, Math.min(expand_range, target_value));
        return finalValue;
    }

    /**
     * Rebuilds copyChipList from scratch, so a copy always replaces the previous one.
     */
    private void copySelectedChipList() {
        copyChipList.clear();
        for (int i = 0; chipsList.size() > i; i++) {
            RoboChipBean chipBean = chipsList.get(i);
            if (chipBean.isEditSelect()) {
                int type = chipBean.getType();
                int depth = chipBean.getArrayDepth().size();

                // Tab chips (type 0) are never copied. They are only counted after the reload so
                // that a warning can be shown.
                if (type != 0) {
                    copyChipList.add(chipBean);
                }

                // Opening chips with a matching end chip. The end type is the opening type + 1,
                // except for if (15), which closes with 17.
                if (type == 10 || type == 15 || type == 13 || type == 18 || type == 20 ||
                        type == 24 || type == 22 || type == 26 || type == 28 || type == 30 ||
                        type == 32 || type == 34 || type == 36 || type == 38 || type == 40) {
                    // Block chips: copy everything up to the matching end chip at the same depth.

                    int _nType = -1;
                    if (type == 10) { //while
                        _nType = 11;
                    } else if (type == 15) { //if
                        _nType = 17;
                    } else if (type == 13) { //loop
                        _nType = 14;
                    } else if (type == 18) { //rc5
                        _nType = 19;
                    } else if (type == 20) { //rc8
                        _nType = 21;
                    } else if (type == 24) { //rc10
                        _nType = 25;
                    } else if (type == 22) { //rc12
                        _nType = 23;
                    } else if (type == 26) { //contact-switch
                        _nType = 27;
                    } else if (type == 28) { //rand
                        _nType = 29;
                    } else if (type == 30) { //IRsensor
                        _nType = 31;
                    } else if (type == 32) { //Magnetic
                        _nType = 33;
                    } else if (type == 34) { //PIRsensor
                        _nType = 35;
                    } else if (type == 36) { //Tilt
                        _nType = 37;
                    } else if (type == 38) { //colorSensor
                        _nType = 39;
                    } else if (type == 40) { //new ColorSensor
                        _nType = 41;
                    }

                    int endType;
                    int endDepth;
                    // Copies every chip after the opening chip, whether or not it is selected,
                    // until an end chip of the paired type at the same depth. The shared i means
                    // the outer loop resumes after that end chip, so nested chips are never copied
                    // twice. If no end chip is found, copying stops at the end of the list.
                    do {
                        i++;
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

        // The tab is saved and reloaded before the selection flags are changed. chipsList is
        // rebuilt from the reloaded list, not from the objects copied above.
        saveArrayListToFile(chipsList, nSelectedTabIndex);

        ArrayList<RoboChipBean> temp = loadSelectedTabOnView(nSelectedTabIndex);

        chipsList.clear();
        int tabCount = 0;
        int checkedCount = 0;
        for (RoboChipBean chip : temp) {
            // Only tab chips lose their selection here. Other chips keep the flag they had when
            // loaded.
            if (chip.isEditSelect() && chip.getType() == 0) { //TAB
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
            // A selected tab means the copy result is reported as partial. Chips may still have
            // been copied.
            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_function_cannot_copy));
        } else {
            mMakeToast.viewMessage((getResources().getString(R.string.edit_btn_copy)));
        }
    }

}
