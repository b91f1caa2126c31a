package kr.co.brinoto.apps.smartrogic;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothService;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.utils.CustomListView;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout bottomMenu;
    Animation bottomdropDown;
    private String language;
    CustomListView listView;
    private MakeToast mMakeToast;
    RelativeLayout minimapArea;
    LinearLayout minimapLineaArea;
    RoboAdapter roboAdapter;
    public int nSelectedTabIndex = -1;
    ArrayList<String> tabTitleList = new ArrayList<>();
    ArrayList<RoboChipBean> chipsList = new ArrayList<>();
    int mCellSelectPosition = 0;
    ArrayList<HashMap> arrayFunctionHashMap = new ArrayList<>();
    private boolean mFlag_btn_down = false;

    /**
     * Polls FLAG_DOWN_SUCCESS every 20 ms. On success it sends 201 if the download button started
     * it, then always 200, and clears both flags so the thread ends. Clearing isDownInterrupt from
     * outside also stops the loop.
     */
    private class DownCheckThread extends Thread {
        @Override
        public void run() {
            super.run();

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

    public boolean mConnecting = false;

    /**
     * Deletes the selected function tab, or clears the main list when no tab is selected (-1).
     * Falls back to "main" and index -1 if the stored titles can't be parsed.
     */
    public void deleteArr() {

        String tabName = "main";

        if (nSelectedTabIndex > -1) {
            SharedPreferences proPrefs = getSharedPreferences("smartrogic", Context.MODE_PRIVATE);
            String title_name = proPrefs.getString("titles", "");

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
                                // The break is required: removing from tabTitleList while the
                                // for-each continued would throw ConcurrentModificationException.
                                // Only the first title with this name is removed.
                                tabTitleList.remove(tabTitle);
                                break;
                            }
                        }

                        JSONArray titles = new JSONArray();
                        // With no titles left the loop never runs, so an empty string is stored
                        // rather than "[]".
                        String strJson = "";
                        for (int i = 0; i < tabTitleList.size(); i++) {
                            titles.put(tabTitleList.get(i));
                            strJson = titles.toString();
                        }

                        SharedPreferences proPrefs = getSharedPreferences("smartrogic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = proPrefs.edit();
                        editor.putString("titles", strJson);
                        editor.commit();

                        setTabButtonsOnMenus(false);

                        int rmIndex = 0;
                        ArrayList<RoboChipBean> allList = loadSelectedTabOnView(-1);
                        // Type-0 chips naming the deleted function are removed from the main list.
                        // The index does not advance after a removal because the next chip shifts
                        // into the same slot.
                        while (allList.size() > rmIndex) {

                            boolean isBreak = false;
                            RoboChipBean bean = allList.get(rmIndex);

                            // Remove the tab entry of the deleted function from the main list
                            if (bean.getType() == 0) {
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
                    // The empty list is saved first, then the in-memory list gets the type -1
                    // "main" header back, matching what loadArrayListFromFile returns.
                    chipsList.clear();
                    saveArrayListToFile(chipsList, -1);

                    RoboChipBean bean = new RoboChipBean();
                    bean.setType(-1);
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
                // The edit selection cleared just above is saved to the current tab's file as
                // well.
                saveArrayListToFile(chipsList, nSelectedTabIndex);

                roboAdapter.nSelectedRow = mCellSelectPosition;
                roboAdapter.notifyDataSetChanged();
                dlg.dismiss();
            }
        });

        btn_cancel.setOnClickListener(v -> cancelDeleteDialog(dlg, v));

        dlg.show();
    }

    public void downloadButtonPressed() {
        boolean isSetting = true;
        String msg = "";
        // A connection type other than Bluetooth or USB returns with no message and no progress
        // update.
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

        // When not connected, message 200 is sent, the same one DownCheckThread sends when it
        // finishes.
        if (isSetting) {
            mMakeToast.viewMessage(msg);
            downLoadHandler.sendEmptyMessage(200);
            return;
        }

        // Frame header: 0x01, 0x00 and a length byte that stays 3 when no function tab has chips.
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

                // Chips are compiled against the current frame size as their base offset, so every
                // section must be appended in exactly this order.
                ArrayList<Byte> retTabBytes = makeHexForChips(chipsLists, arryList.size());

                if (retTabBytes.size() > 0) {
                    HashMap<String, String> tabHashMap = new HashMap<String, String>();
                    tabHashMap.put("Name", tabName);
                    // Value is the function's start offset in the final frame. After a 3-byte
                    // header, a first function of 10 bytes starts at 3, and a second starts at
                    // 3+10+1 = 14 because of the 49 return byte.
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

        // The variable section is built from the comma-separated "variable" preference. Each entry
        // becomes 80, its list position, 0. The position is cast to a byte, so entries past 127
        // wrap negative. A null or empty preference adds nothing.
        SharedPreferences proPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String variable = proPrefs.getString("variable", null);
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

        // The main list goes last, after functions and variables, followed by the 31 footer byte.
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
            chksumList.add(Byte.valueOf(arryList.get(i).byteValue()));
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

        // The size check counts 16-byte pages: the body plus zero filler up to 16, plus one
        // checksum byte per page. A 40-byte body gives 40+8+3 = 51. A 480-byte body gives 510 and
        // fits, while 481 gives 481+15+31 = 527 and is refused.
        int resultAllLngth = resultBodyLength + resultChksumLength + resultFillerLength;

        if (resultAllLngth > 512) {
            volumeNoticeDlg();
            return;
        }

        // The progress maximum is the padded framed length, not body.length.
        UsbConstants.PROGRESS_MAX_SIZE = resultAllLngth;
        UsbConstants.COUNT_STEP = 0;

        boolean isBLE = false;

        if (connType.equals("Bluetooth")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // On API 18 and up, LE devices use BLESender and classic devices the stream
                // sender. Dual-mode or unknown devices return here with nothing sent, no toast and
                // no progress dialog. Below API 18 the classic stream is always used.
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

        // The down flag must be set before the check thread starts, so that it sends 201 ahead of
        // 200 on success.
        progressBarDlg();
        mFlag_btn_down = true;
        downLoadHandler.sendEmptyMessage(203);
        mDownCheckThread = new DownCheckThread();
        mDownCheckThread.start();
    }

    /**
     * Drops the sender so the next download builds a fresh one for the current output.
     */
    public void initBuffSender() {
        mBuffSender = null;
    }

    private DownCheckThread mDownCheckThread;
    private static final byte[] CHIP_HEX_RET = new byte[]{49};
    private static final byte[] CHIP_HEX_VAR = new byte[]{80};

    public BluetoothService mBluetoothService;
    public BluetoothDevice mSelectedDevice;
    private BuffSender mBuffSender;

    public void insertChipTo(int newType, String symbol, SettingBean newSetting) {
        // Inserts after the selected cell. A selection of -1 inserts at index 0; only positions
        // below -1 append at the end.
        int firstInsertIndex = mCellSelectPosition + 1;

        if (firstInsertIndex < 0) firstInsertIndex = chipsList.size();

        if (newType == 12) {
            int lastPosition = 0;
            int tempFor = 0;

            // Count the open loops above the insert position
            for (RoboChipBean rcb : chipsList) {
                if (rcb.getType() == 11) {
                    tempFor--;
                } else if (rcb.getType() == 10) {
                    tempFor++;
                }

                if (lastPosition == firstInsertIndex - 1) {
                    break;
                }
                lastPosition++;
            }

            // Break is refused unless at least one loop is still open above the insert point;
            // nothing is inserted in that case.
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
        // Every open type added here must also appear in the open list in loadArrayListFromFile,
        // and its closer in the close list. Otherwise depths in every reloaded list nest wrongly.
        chipsList.add(firstInsertIndex, rcb);

        // Block chips get their closing chip inserted right after them
        if (newType == 15) {
            RoboChipBean elseRcb = new RoboChipBean();
            elseRcb.setName("Else");
            elseRcb.setType(16);
            chipsList.add(firstInsertIndex + 1, elseRcb);
            RoboChipBean endIfRcb = new RoboChipBean();
            endIfRcb.setType(17);
            chipsList.add(firstInsertIndex + 2, endIfRcb);
        } else if (newType == 10) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(11);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 13) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(14);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 18) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(19);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 20) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(21);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 22) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(23);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 24) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(25);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 26) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(27);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 28) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(29);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 30) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(31);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 32) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(33);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 34) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(35);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 36) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(37);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 38) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(39);
            chipsList.add(firstInsertIndex + 1, endRcb);
        } else if (newType == 40) {
            RoboChipBean endRcb = new RoboChipBean();
            endRcb.setType(41);
            chipsList.add(firstInsertIndex + 1, endRcb);
        }

        // Selection moves onto the newly inserted chip.
        mCellSelectPosition = mCellSelectPosition > -1 ? mCellSelectPosition + 1 : chipsList.size();

        saveArrayListToFile(chipsList, nSelectedTabIndex);

        // Reloading through loadArrayListFromFile recomputes every chip's arrayDepth after the
        // insert; the in-memory beans are not re-nested otherwise.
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

    /**
     * Updates the default locale and the base context's configuration. Android N and up use
     * setLocale; older versions set the locale field.
     */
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

        // An open SettingActivity is finished, since its views were built under the old locale.
        Activity settingActivity = SettingActivity.settingActivity;
        if (settingActivity != null) settingActivity.finish();

    }


    /**
     * Always returns a list that starts with a type -1 header named fileName, even if reading
     * fails, so a missing or unreadable file yields only the header. The file holds an int count
     * followed by that many serialized RoboChipBean objects.
     */
    public ArrayList<RoboChipBean> loadArrayListFromFile(String fileName) {
        ArrayList<RoboChipBean> aList = new ArrayList<RoboChipBean>();

        try {
            RoboChipBean mainRcb = new RoboChipBean();
            mainRcb.setType(-1);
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
            FileInputStream fis = new FileInputStream(dirPath + "RoboChips.dat");
            ObjectInputStream ois = new ObjectInputStream(fis);
            int size = ois.readInt();

            if (size > 0) {
                // Types of the open blocks enclosing the current chip
                ArrayList<Integer> tempArrayDepth = new ArrayList<Integer>();

                for (int i = 0; i < size; i++) {
                    try {
                        RoboChipBean bean = (RoboChipBean) ois.readObject();

                        // Closing types are popped before the chip's depth is taken, so a closer
                        // lines up with its opener. The pop is skipped on an empty stack, so a
                        // stray closer stays at top level. Type 16 is in both lists: it pops its
                        // 15 and pushes itself, so Else aligns with its If and the following 17
                        // pops the Else.
                        if ((bean.getType() == 11
                                || bean.getType() == 16
                                || bean.getType() == 17
                                || bean.getType() == 14
                                || bean.getType() == 19
                                || bean.getType() == 21
                                || bean.getType() == 25
                                || bean.getType() == 23
                                || bean.getType() == 27
                                || bean.getType() == 29
                                || bean.getType() == 31
                                || bean.getType() == 33
                                || bean.getType() == 35
                                || bean.getType() == 37
                                || bean.getType() == 39
                                || bean.getType() == 41) && tempArrayDepth.size() > 0) {
                            tempArrayDepth.remove(tempArrayDepth.size() - 1);
                        }

                        // Each chip gets its own copy of the stack, so later pushes and pops don't
                        // change depths already assigned.
                        ArrayList<Integer> arrayDepth = new ArrayList<Integer>();

                        for (Integer depth : tempArrayDepth) {
                            arrayDepth.add(Integer.valueOf(depth));
                        }

                        bean.setArrayDepth(arrayDepth);

                        // Edit selection is kept only while the adapter is in set mode.
                        if (roboAdapter.isSetMode == false) bean.setEditSelect(false);

                        aList.add(bean);

                        // Opening types are pushed after the chip is added, so only the chips that
                        // follow sit one level deeper. For example, types [10, 5, 11] get depths
                        // [], [10], [].
                        if (bean.getType() == 10
                                || bean.getType() == 15
                                || bean.getType() == 16
                                || bean.getType() == 13
                                || bean.getType() == 18
                                || bean.getType() == 20
                                || bean.getType() == 24
                                || bean.getType() == 22
                                || bean.getType() == 26
                                || bean.getType() == 28
                                || bean.getType() == 30
                                || bean.getType() == 32
                                || bean.getType() == 34
                                || bean.getType() == 36
                                || bean.getType() == 38
                                || bean.getType() == 40) {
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
        }
        return aList;
    }

}
