package kr.co.brinoto.apps.smartrogic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;
import kr.co.brinoto.apps.smartrogic.usbserialport.SerialInputOutputManager;
import kr.co.brinoto.apps.smartrogic.usbserialport.UsbSerialDriver;
import kr.co.brinoto.apps.smartrogic.usbserialport.UsbSerialPort;
import kr.co.brinoto.apps.smartrogic.usbserialport.UsbSerialProber;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

import org.json.JSONArray;

/**
 * Main Activity
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * One worker thread means a newly submitted SerialInputOutputManager waits in the queue until
	 * the previous one's run returns. Stop the old manager before submitting a new one, or the new
	 * one never starts.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private UsbManager mUsbManager;

	private MakeToast mMakeToast;

    private Dialog downLoadDialog;
    private TextView progressText;
    private ProgressBar mProgressBar;

	public int nSelectedTabIndex = -1;

	RelativeLayout minimapArea;
	RoboAdapter roboAdapter;

	LinearLayout minimapLineaArea;

	/**
	 * Accepts an inserted chunk only if it is made entirely of ASCII letters, otherwise it is
	 * dropped whole. For deletions the source is empty, so "" is returned, and that leaves the
	 * deletion in effect.
	 */
	protected InputFilter filterAlphaTx = new InputFilter () {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern ps = Pattern.compile("^[a-zA-Z]+$");
			if (!ps.matcher(source).matches()) {
				return "";
			}
			return null;
		}
	};
	ArrayList<String> tabTitleList = new ArrayList<String>();
	ArrayList<RoboChipBean> chipsList = new ArrayList<RoboChipBean>();
	ArrayList<RoboChipBean> copyChipList = new ArrayList<RoboChipBean>();

	int mCellSelectPosition = 0; //현재 선택된 셀

	private int nTempTabIndex = -1;
	private boolean tabModify = false;

	private String PATH_TO_SAVE = "";
	private Stack<String> undoStack = new Stack<String>();
	private ArrayList<String> redoQueue = new ArrayList<String>();

	/**
	 * Stops before starting, so the single global IO manager is replaced and never duplicated.
	 */
	private void onDeviceStateChange() {
		stopIoManager();
		startIoManager();
	}

	/**
	 * Inserts copies of copyChipList right after the selected cell. A negative selection means
	 * "after the last chip", so with 5 chips the selection becomes 4 and the insert goes at index
	 * 5. With no chips it goes at index 0.
	 */
	private void pasteSelectedChipList() {
		if (copyChipList.size() < 1) return;

		int nTempCellPos  = mCellSelectPosition;
		if(mCellSelectPosition < 0){
			mCellSelectPosition = chipsList.size() - 1;
			nTempCellPos = mCellSelectPosition;
		}
		nTempCellPos = nTempCellPos + 1;
		// Inserting backwards at one fixed index keeps the pasted block in clipboard order.
		// Copying A,B after cell 3 inserts B at 4, then A at 4, giving A at 4 and B at 5.
		for (int i = copyChipList.size() - 1; i >= 0; i--) {
				RoboChipBean chipBean = new RoboChipBean(copyChipList.get(i));
				chipsList.add(nTempCellPos, chipBean);
		}
		// The list is saved and reloaded, so chipsList matches the stored tab data, with every
		// edit selection cleared.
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
		// Passing true pushes an undo snapshot and writes no file, so the null filename is never
		// used here.
		saveProjectFile(null, true);
		// The selection moves to the last pasted chip. For example, a selection of 3 plus 2 pasted
		// chips gives 5.
		mCellSelectPosition = mCellSelectPosition + copyChipList.size();
		roboAdapter.nSelectedRow = mCellSelectPosition;
		roboAdapter.notifyDataSetChanged();
		mMakeToast.viewMessage(getResources().getString(R.string.edit_btn_paste));
	}

	/**
	 * Not cancelable, so the progress dialog stays up until progressBarDlgDismiss. The bar max is
	 * set only when PROGRESS_MAX_SIZE is nonzero; otherwise the ProgressBar default is kept.
	 */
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
        // The reference is cleared only after an actual dismiss, so a dialog that is not showing
        // keeps its reference.
        if (downLoadDialog.isShowing()) {
            downLoadDialog.dismiss();
            downLoadDialog = null;
        }

    }

	// ***************************************************************************************
	// * Undo Redo
	// ***************************************************************************************

	private void redoArrayList() {

		// With nothing to redo, this shows a warning and changes nothing.
		if(redoQueue.size() - 1 < 0) {
			mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cannot_redo));
			return;
		}

		// The newest redo snapshot goes back onto the undo stack before it is reloaded, so a later
		// undo can return to it.
		String str = redoQueue.get(redoQueue.size() - 1);
		undoStack.add(str);
		redoQueue.remove(redoQueue.size() - 1);
		LoadFileParsing(str, true);
	}

	/*  USB MENU  */

	// serial port
	private void sPortClose() {
		// The IO manager is stopped before the port closes, so it is not left running on a closed
		// port.
		stopIoManager();
		if (UsbConstants.sPort != null) {
			try {
				UsbConstants.sPort.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Both globals are cleared together, so startIoManager cannot reuse a manager built on
			// the closed port.
			UsbConstants.sPort =null;
			UsbConstants.mSerialIoManager = null;
		}
	}

	/**
	 * Any failure clears UsbConstants.sPort, so another sPortScan is needed before retrying.
	 */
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
		// This also runs when no port was found. Then it only stops a running IO manager, since
		// startIoManager needs a port.
		onDeviceStateChange();
	}

	/**
	 * Takes port 0 of the first driver with vendor id 4292. If none matches, sPort keeps its
	 * previous value.
	 */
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
		// Project text format: the header "RogicCode" and "004", then one FUNCTION block per tab
		// title in tab order, then a MAIN block built from tab -1. Blocks with no chips are
		// written as bare braces.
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



		// In undo mode the snapshot also carries the selected tab and cell on two trailing lines,
		// with no newline after the last. Once 10 snapshots are held, the oldest is dropped before
		// adding, so the stack never grows past 10.
		if (UNDO) {
			if (undoStack.size() > 0) {
				if (undoStack.size() >= 10)
					undoStack.remove(0);
			}
			str += "nSelectedTabIndex " + nSelectedTabIndex;
			str += "\n";
			str += "mCellSelectPosition " + mCellSelectPosition;
			undoStack.add(str);

			// Any new snapshot invalidates redo history.
			if (redoQueue.size() != 0) {
				redoQueue.clear();
			}
		} else {

			try {

				String location;
				// Constants.mFilePath takes precedence over PATH_TO_SAVE. The file name always
				// gets ".rpj" appended.
				if(Constants.mFilePath == null)
					location = PATH_TO_SAVE + "/";
				else
					location = Constants.mFilePath + "/";
				String content = str;
				File Dir = makeDirectory(location);
				String filenamestr = filename + ".rpj";
				File ImageFile = makeFile(Dir, location + filenamestr);
				if (ImageFile == null) {
					Log.i("FILE", "NULL");
					mMakeToast.viewMessage(getResources().getString(R.string.edit_btn_failed_save));
					return;
				}

				FileOutputStream file = new FileOutputStream(location
						+ filenamestr);
				OutputStreamWriter outputStream = new OutputStreamWriter(file);
				outputStream.write(content);
				outputStream.close();

				// A save started from a load, example or new-project dialog continues that action
				// once the write succeeds. Only a plain save shows the saved message.
				if(Constants.FLAG_SAVE_IN_LOAD_DIALOG || Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG || Constants.FLAG_SAVE_IN_NEW_PROJECT_DIALOG){
					if(Constants.FLAG_SAVE_IN_LOAD_DIALOG){
						if(Constants.checkLoadFileName())
							LoadFileCallBack(Constants.getLoadFileName());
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
        // Function names are at most 6 letters.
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

            // tabModify selects nTempTabIndex as the tab being renamed; otherwise the selected tab
            // is renamed.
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
                    // "main" is reserved because saveProjectFile writes the MAIN block itself, and
                    // duplicate names would give two FUNCTION blocks with the same name.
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
                    // Tab titles are persisted as a JSON array string under "titles" in the
                    // "smartrogic" preferences.
                    SharedPreferences pref = getSharedPreferences("smartrogic", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("titles", title_str);
                    editor.commit();

                    setTabButtonsOnMenus(true);
                } else {
                    if (tabModify) {
                        if (content.equals("main")) {
                            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_same_function));
                            return;
                        }

                        String name = tabTitleList.get(nTempTabIndex);
                        // Keeping the current name gets its own message before the general
                        // duplicate check, which would also match it.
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
                        // The title list is updated before reNameFunction, so the titles it
                        // persists already hold the new name.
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
                // tabModify is reset only when the dialog closes. Early returns keep the dialog
                // open with the same target tab.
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

	/**
	 * Rewrites every chip of type 0 named oldStr to newStr, in the renamed tab and in MAIN (-1),
	 * then persists the title list.
	 */
	private void reNameFunction(String oldStr, String newStr) {
		if (tabModify) {
			ArrayList<RoboChipBean> chips = loadSelectedTabOnView(nTempTabIndex);
			for (int i = 0; chips.size() > i; i++) {
				RoboChipBean bean = chips.get(i);
				if (bean.getType() == 0) {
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

			SharedPreferences pref = getSharedPreferences("smartrogic", 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("titles", title_str);
			editor.commit();
			// The renamed tab's chips are saved before the old name's RoboChips.dat is deleted, so
			// the data is written again before the old copy goes.
			saveArrayListToFile(chips, nTempTabIndex);

			// delete old file
			String folderPath = getFilesDir() + "/" + oldStr + "/";
			File Dir = makeDirectory(folderPath);
			if (Dir == null) {
				Log.i("DIR", "NULL");
			}
			File ImageFile = makeFile(Dir, folderPath + "RoboChips.dat");
			if (ImageFile == null) {
				Log.i("FILE", "NULL");
			}
			ImageFile.delete();
			// MAIN is reloaded after the tab is saved and is written back to tab -1.
			chips = loadSelectedTabOnView(-1);
			for (int i = 0; chips.size() > i; i++) {
				RoboChipBean bean = chips.get(i);
				if (bean.getType() == 0) {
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
				if (bean.getType() == 0) {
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

			SharedPreferences pref = getSharedPreferences("smartrogic", 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("titles", title_str);
			editor.commit();
			saveArrayListToFile(chips, nSelectedTabIndex);

			// delete old file
			String folderPath = getFilesDir() + "/" + oldStr + "/";
			File Dir = makeDirectory(folderPath);
			if (Dir == null) {
				Log.i("DIR", "NULL");
			}
			File ImageFile = makeFile(Dir, folderPath + "RoboChips.dat");
			if (ImageFile == null) {
				Log.i("FILE", "NULL");
			}
			ImageFile.delete();
			chips = loadSelectedTabOnView(-1);
			for (int i = 0; chips.size() > i; i++) {
				RoboChipBean bean = chips.get(i);
				if (bean.getType() == 0) {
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

			// A new manager is built for each start, because stopIoManager discards the old one.
			UsbConstants.mSerialIoManager = new SerialInputOutputManager(UsbConstants.sPort, mListener);
			mExecutor.submit(UsbConstants.mSerialIoManager);
		}
	}

	private void stopIoManager() {
		if (UsbConstants.mSerialIoManager != null) {
			UsbConstants.mSerialIoManager.stop();
			UsbConstants.mSerialIoManager = null;
		}
	}


}
