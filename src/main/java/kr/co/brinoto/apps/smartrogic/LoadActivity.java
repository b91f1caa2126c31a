/*
 * Browses the save folder inside the app's external files directory and shows its subfolders and
 * .rpj project files as a two-column icon grid. From the grid the user can open or save over a
 * project, or manage entries by creating, renaming, copying, cutting, pasting, moving and deleting
 * them. The current folder is kept as the stack dirPathList, joined by filePathMake, and
 * updateFileList rebuilds the grid and the name lists from disk after each change. In edit mode
 * each icon gets a check box whose listener records absolute paths in editFilePathList. The action
 * buttons then read that selection, and copy or cut also remember the source folder in
 * copyCutSavePath for a later paste. Name clashes are compared ignoring case against folder
 * listings and are either numbered automatically by sameFileReName or sent to a rename dialog.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.dialog.FilePathDialog;

/**
 * onClick handles every button of both button bars, while icons and check boxes get their own
 * listeners when setFileImage builds them.
 */
public class LoadActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this instance in onCreate and used as the context for the delete and load dialogs and
     * for toasts.
     */
    public static LoadActivity loadActivity;
    /**
     * Absolute paths of the checked items, each built as the current folder path plus "/" plus the
     * item name. Delete, paste, move and rename read it. Copy, cut and move leave it filled after
     * edit mode closes, so a later paste or fileMove can still use it.
     */
    public ArrayList<String> editFilePathList = new ArrayList<>();
    ScrollViewCustom scrollViewCustom;
    private static int LoadActivityInteger = 200;
    /**
     * Number of icons placed so far in the current refresh. updateFileList resets it and
     * increments it after each icon, and its parity picks the column in setFileImage.
     */
    int fileItemCnt = 0;
    /**
     * Widest horizontal scroll position, computed as content width minus viewport width, e.g. 1500
     * - 1000 = 500. It is measured after the first layout and again whenever scrolling stops.
     */
    int maxScrollX = 0;
    int scrollX = 0;
    /**
     * One shared Toast for every message; each message sets new text on the same object instead of
     * creating another toast.
     */
    Toast toast;
    private ProgressBar progress;
    private ImageView backBtn;

    private RelativeLayout btnBack, btnFoward;
    private Button btnNew, btnPaste, btnSetting;

    /**
     * The normal bar (btnArea) and the edit bar (editBtnArea) are swapped together by
     * closeEditMode, onBackPressed, the folder back button and the settings button.
     */
    private LinearLayout btnArea;
    private RelativeLayout editBtnArea;
    // 이동, 편집모드
    private Button btnCancel, btnCopy, btnCut, btnDelete, btnMove, btnReName;

    private LinearLayout setParentLayoutLeft, setParentLayoutRight;
    /**
     * Read by setFileImage while each icon is built, so a change only shows after updateFileList
     * redraws the grid.
     */
    private boolean editModeCheck = false;
    /**
     * Set by cut and cleared by copy and settings. filePaste treats true as a move and false as a
     * copy, and it clears this after a cut has been pasted.
     */
    private boolean cutModeCheck = false;
    /**
     * Filled by updateFileList with the current folder's contents: .rpj names (extension kept)
     * here and subfolder names in dirNameList. The new-folder and rename checks compare against
     * them ignoring case.
     */
    private final ArrayList<String> fileNameList = new ArrayList<>();
    private final ArrayList<String> dirNameList = new ArrayList<>();
    /**
     * Folder stack: element 0 is the absolute root set in onCreate, and each later element is one
     * subfolder name. Opening a folder pushes, back pops, and filePathMake joins the elements into
     * a path.
     */
    private final ArrayList<String> dirPathList = new ArrayList<>();
    /**
     * Folder that was current when copy or cut was pressed. filePaste compares it with the current
     * folder to choose auto-numbering for a copy, or refusal for a cut.
     */
    private String copyCutSavePath = "";
    private ScrollViewCustom scrollArea;
    /**
     * Runs when an edit-mode check box changes. The tag holds only the item name, so the full path
     * is rebuilt from the current folder.
     */
    private final CompoundButton.OnCheckedChangeListener checkBoxClick = (compoundButton, b) -> {

        String check_tag = compoundButton.getTag().toString();
        String dataPath = (filePathMake() + "/" + check_tag);

        // Unchecking removes the first equal path. The break stops the for-each right after the
        // removal, which could otherwise throw ConcurrentModificationException.
        if (!b) {
            for (String file : editFilePathList) {
                if (file.equals(dataPath)) {
                    editFilePathList.remove(file);
                    break;
                }
            }
        } else {
            // Checking adds the path only if no equal entry exists, so repeated check events still
            // leave a single entry.
            boolean valueCheck = false;

            for (String file : editFilePathList) {
                if (file.equals(dataPath)) {
                    valueCheck = true;
                }
            }

            if (!valueCheck) {
                editFilePathList.add(dataPath);
            }
        }
    };

    /**
     * Confirmation dialog for deleting the selection; only the apply button changes anything.
     */
    private void askFileDeleteDialog() {
        final Dialog modeDialog = new Dialog(loadActivity, android.R.style.Theme_Translucent);
        modeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        modeDialog.setCancelable(true);
        modeDialog.setContentView(R.layout.dialog_textview_btn2);
        final Window window = modeDialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        final TextView title = modeDialog.findViewById(R.id.alert_title);
        final TextView content = modeDialog.findViewById(R.id.alert_content);
        title.setText("File Delete");
        content.setText("파일을 삭제 할 경우 복구 할 수 없습니다. 삭제 하시겠습니까?");

        final Button apply = modeDialog.findViewById(R.id.btn_apply);
        final Button cancel = modeDialog.findViewById(R.id.btn_cancel);

        apply.setText(getResources().getString(R.string._del));
        apply.setOnClickListener(view -> {
            // fileDelete reads the selection before it is cleared, and it runs before
            // closeEditMode so that the redrawn grid no longer shows the deleted items.
            fileDelete();
            closeEditMode();
            editFilePathList.clear();
            modeDialog.dismiss();
        });

        cancel.setOnClickListener(view -> modeDialog.dismiss());


        modeDialog.show();
    }

    /**
     * Leaves edit mode and redraws the grid without check boxes. The selection is kept, which
     * copy, cut and move depend on.
     */
    private void closeEditMode() {
        editModeCheck = false;
        updateFileList();
        btnArea.setVisibility(View.VISIBLE);
        editBtnArea.setVisibility(View.GONE);
    }

    /**
     * Copies one file's bytes to filedest, creating the file first. A null or missing source does
     * nothing, and any exception is printed and ends the copy.
     */
    private void fileCopy(File fileSrc, File filedest) {

        if (fileSrc == null || !fileSrc.exists()) {
            return;
        }

        try {
            filedest.createNewFile();
            FileInputStream input = new FileInputStream(fileSrc);
            FileOutputStream output = new FileOutputStream(filedest);

            // Reads in 1024-byte chunks and writes only len bytes of each, so the last partial
            // chunk is written at its real size, e.g. 300 bytes of a 2348-byte file.
            byte buffer[] = new byte[1024];
            int len;
            while ((len = input.read(buffer, 0, 1024)) != -1) {
                output.write(buffer, 0, len);
            }
            // write 된 것을 disk 에 저장
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each selected path, but only while external storage reports MEDIA_MOUNTED; in any
     * other state nothing happens.
     */
    private void fileDelete() {

        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {

        } else {

            // One try block wraps the whole loop, so an exception on one path is ignored and also
            // stops the remaining paths.
            try {

                for (String filePath : editFilePathList) {
                    File f = new File(filePath);
                    // Folders go through folderDelete because a non-empty directory cannot be
                    // removed with a single delete call.
                    if (f.isDirectory()) {
                        folderDelete(filePath);
                    } else {
                        f.delete();
                    }

                    //type : 파일패스
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            (Uri.fromFile(f))));
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * With fileBool false this creates a folder. With fileBool true it renames modFilePath under
     * the new name into the folder targetPath, or copies it there when copyBool is set. Blank or
     * whitespace-only input does nothing and leaves the dialog open.
     */
    private void fileNameDlg(final boolean fileBool, final String modFilePath, final boolean copyBool, final String targetPath) {
        final Dialog modeDialog = new Dialog(this, android.R.style.Theme_Translucent);
        modeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        modeDialog.setCancelable(true);
        modeDialog.setContentView(R.layout.dialog_edittext_btn2);
        final Window window = modeDialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        final TextView title = modeDialog.findViewById(R.id.alert_title);
        final EditText inputData = modeDialog.findViewById(R.id.alert_content);
        inputData.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        final Button apply = modeDialog.findViewById(R.id.btn_apply);
        final Button cancel = modeDialog.findViewById(R.id.btn_cancel);

        // The hint reads Folder name in both modes; only the title and the apply label tell a new
        // folder from a rename.
        inputData.setHint("Folder name");
        if (!fileBool) {
            title.setText("New Folder");
            apply.setText(getResources().getString(R.string._create));
        } else {
            title.setText("Change File Name");
            apply.setText(getResources().getString(R.string._change));
        }
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String buffer = inputData.getText().toString().trim(); // 값 저장
                // Trimmed input of length 0 returns without dismissing, so the dialog stays open
                // for another try.
                if (buffer.length() < 1) {

                } else {
                    // New folder: refused when any subfolder of the current folder has the same
                    // name ignoring case, e.g. typing data while Data exists.
                    if (!fileBool) {
                        //리스트 비교
                        for (String dirName : dirNameList) {
                            if (buffer.toLowerCase().equals(dirName.toLowerCase())) {

                                if (toast == null) {
                                    toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_samename), Toast.LENGTH_SHORT);
                                } else {
                                    toast.setText(getResources().getString(R.string.dialog_file_samename));
                                }
                                toast.show();
                                return;
                            }
                        }

                        // folderCreate builds its path from the current folder, so targetPath
                        // plays no part in this branch.
                        folderCreate(buffer);

                    } else {
                        File modifyFile = new File(modFilePath);

                        // The lists above hold the current folder; a move's target folder is
                        // another one, so the new name is also checked there.
                        if (new File(targetPath + "/" + buffer + (modifyFile.isDirectory() ? "" : ".rpj")).exists()) {
                            if (toast == null) {
                                toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_samename), Toast.LENGTH_SHORT);
                            } else {
                                toast.setText(getResources().getString(R.string.dialog_file_samename));
                            }
                            toast.show();
                            return;
                        }

                        // Folders are also compared with the current folder's subfolder names, so
                        // a name taken here is refused even when the target is another folder.
                        if (modifyFile.isDirectory()) {
                            //리스트 비교
                            for (String dirName : dirNameList) {
                                if (buffer.toLowerCase().equals(dirName.toLowerCase())) {

                                    if (toast == null) {
                                        toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_samename), Toast.LENGTH_SHORT);
                                    } else {
                                        toast.setText(getResources().getString(R.string.dialog_file_samename));
                                    }
                                    toast.show();
                                    return;
                                }
                            }

                            File changedDir = new File(targetPath + "/" + buffer);

                            // A copy creates the new folder first and then fills it recursively;
                            // otherwise renameTo moves or renames the folder in one step.
                            if (copyBool) { // copy
                                changedDir.mkdir();
                                folderCopy(modifyFile, changedDir);

                            } else {
                                modifyFile.renameTo(changedDir);
                            }

                        } else {

                            //리스트 비교
                            for (String fileName : fileNameList) {
                                // Files compare the typed name with each .rpj name minus its
                                // extension, so typing plan clashes with Plan.rpj.
                                if (buffer.toLowerCase().equals(fileName.replace(".rpj", "").toLowerCase())) {

                                    if (toast == null) {
                                        toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_samename), Toast.LENGTH_SHORT);
                                    } else {
                                        toast.setText(getResources().getString(R.string.dialog_file_samename));
                                    }
                                    toast.show();
                                    return;
                                }
                            }

                            // Only .rpj sources get a new name. For any other file nothing is
                            // written, yet the list is still refreshed and the dialog closed.
                            if (modFilePath.endsWith(".rpj")) {
                                File changedFile = new File(targetPath + "/" + buffer + ".rpj");

                                if (copyBool) { // copy
                                    fileCopy(modifyFile, changedFile);
                                } else {
                                    modifyFile.renameTo(changedFile);
                                }
                            }
                        }
                    }
                    // Reached after every branch that did not return early: the grid is redrawn
                    // and only then is the dialog closed.
                    updateFileList();
                    modeDialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                modeDialog.dismiss();
            }
        });

        modeDialog.show();
    }

    /**
     * Pastes every selected path into the current folder, as copies when cutBool is false and as
     * moves when it is true. Items with a clash that cannot be numbered automatically each get
     * their own sameNameFileSaveDlg.
     */
    private void filePaste(boolean cutBool) {
        if (editFilePathList.size() != 0) {
            //파일 복사, 잘라내기

            for (String filePath : editFilePathList) {

                File pasteFile = new File(filePath);
                String fileName = pasteFile.getName();

                if (!cutBool) { // copy

                    if (pasteFile.isDirectory()) {
                        // 현재 위치가 복사할 폴더 자신이거나 그 하위 폴더인지 확인
                        boolean isChild = false;

                        String nowPath = "";

                        // Rebuilds each ancestor of the current folder from the root down and
                        // flags the copy if the source folder is one of them. Index 0 is skipped
                        // because the root is never shown as a selectable item. Example: copying
                        // <root>/A while viewing <root>/A/B matches at index 1.
                        for (int index = 0; index < dirPathList.size(); index++) {
                            if (index > 0) { // root path 가 아닐 경우
                                nowPath += "/";
                            }
                            nowPath += dirPathList.get(index);

                            if (index > 0 && filePath.equals(nowPath)) {
                                isChild = true;
                                break;
                            }
                        }

                        // A folder pasted into itself or below itself is skipped with a toast,
                        // because the copy would be created inside the folder being read. The loop
                        // then goes on with the next item.
                        if (isChild) {
                            if (toast == null) {
                                toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_subdirectory), Toast.LENGTH_SHORT);
                            } else {
                                toast.setText(getResources().getString(R.string.dialog_file_subdirectory));
                            }
                            toast.show();
                            continue;
                        }

                        //디렉토리 복사
                        // 같은 장소내에 디렉토리 생성
                        if (copyCutSavePath.equals(filePathMake())) {

                            // Pasting back into the source folder always numbers the copy, e.g.
                            // Data becomes Data (1) when Data already exists.
                            String name = sameFileReName(fileName);

                            File targetFile = new File(filePathMake() + "/" + name);
                            targetFile.mkdir();

                            folderCopy(pasteFile, targetFile); //  targetLocation복사할 위치, sourceLocation 디렉토리 경로
                            continue;

                        } else {
                            // In another folder, sameFileReName returning the name unchanged means
                            // there is no clash, so the folder is copied under its own name. A
                            // changed name falls through to the rename dialog below.
                            if (fileName.equals(sameFileReName(fileName))) {
                                // 붙여넣기 장소로
                                File targetFile = new File(filePathMake() + "/" + fileName);
                                targetFile.mkdir();

                                folderCopy(pasteFile, targetFile); //  targetLocation복사할 위치, sourceLocation 디렉토리 경로
                                continue;
                            }
                        }

                    } else {
                        // 같은 장소내에 파일 새성
                        if (copyCutSavePath.equals(filePathMake())) {

                            // Same rule for files in the source folder: x.rpj is copied as x
                            // (1).rpj when x.rpj exists.
                            String name = sameFileReName(fileName);

                            fileCopy(pasteFile, new File(filePathMake() + "/" + name));

                            continue;

                        } else {
                            // An unchanged name means the target folder has no entry with this
                            // name, so the file keeps its name. Otherwise control falls through to
                            // the rename dialog.
                            if (fileName.equals(sameFileReName(fileName))) {
                                //이동경로에 파일이 존재하지 않는 경우
                                File targetFile = new File(filePathMake() + "/" + fileName);
                                fileCopy(pasteFile, targetFile);
                                continue;
                            }
                        }
                    }

                    // 이름을 변경하도록 dialog 보여주기
                    sameNameFileSaveDlg(fileName, filePath, true, filePathMake());

                } else { // cut

                    // 같은 장소내 이동 불가
                    if (copyCutSavePath.equals(filePathMake())) {
                        // Moving an item into the folder it came from is refused with a toast. The
                        // return ends the whole paste and leaves the selection and cut mode
                        // untouched.
                        if (toast == null) {
                            toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_currentdirectory), Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(getResources().getString(R.string.dialog_file_currentdirectory));
                        }
                        toast.show();
                        return;
                    }


                    // With no clash the item is moved by renameTo. A clash opens the dialog, whose
                    // change button moves the item under a new name.
                    if (fileName.equals(sameFileReName(fileName))) {
                        File targetFile = new File(filePathMake() + "/" + fileName);
                        pasteFile.renameTo(targetFile);
                        continue;
                    } else {
                        sameNameFileSaveDlg(fileName, filePath, false, filePathMake());
                        continue;
                    }

                }
            }


            // Only a cut clears the selection and returns to copy mode. After a copy the same
            // paths stay selected, so paste can be pressed again.
            if (cutModeCheck) { // 다중 선택 이동 후 초기화
                editFilePathList.clear();
                cutModeCheck = false;
            }

        } else {
            if (toast == null) {
                toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_unselected), Toast.LENGTH_SHORT);
            } else {
                toast.setText(getResources().getString(R.string.dialog_file_unselected));
            }
            toast.show();
        }
    }

    private void filePathDlg() {
        FilePathDialog fileDialog = new FilePathDialog(this);
        fileDialog.show();
    }

    /**
     * Recursively copies the contents of sourceLocation into the existing folder targetLocation.
     * Subfolders are created and descended into, and files are streamed in 4 KB chunks. Both
     * streams are closed in finally even when a copy fails.
     */
    private void folderCopy(File sourceLocation, File targetLocation) {

        for (File f : sourceLocation.listFiles()) {
            File newFile = new File(targetLocation.getAbsolutePath() + File.separator + f.getName());

            if (f.isDirectory()) {
                newFile.mkdir();
                folderCopy(f, newFile);

            } else {

                FileInputStream inStream = null;
                FileOutputStream outStream = null;
                try {
                    inStream = new FileInputStream(f);
                    outStream = new FileOutputStream(newFile);

                    byte[] buf = new byte[4096];

                    int count;

                    while ((count = inStream.read(buf)) != -1) {
                        outStream.write(buf, 0, count);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Creates the named folder under the current folder if it is absent, using mkdirs. An existing
     * folder is left as it is but is still sent to the media scanner.
     */
    private void folderCreate(String folderName) {

        String createPath = filePathMake() + "/" + folderName;
        File folder = new File(createPath);

        if (!folder.exists()) {
            folder.mkdirs();
        }
        //MediaScanner 함수를 실행 시키는 인텐트

        //type : 디렉토리 패스
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, (Uri.fromFile(folder))));


    }

    /**
     * Deletes depth-first: files and subfolders are removed first, recursing into each subfolder,
     * and then the folder itself, since delete only removes an empty directory.
     */
    private void folderDelete(String folderPath) {

        File file = new File(folderPath);

        for (File files : file.listFiles()) {
            //하위 파일을 재귀호출해서 가져옴
            if (files.isDirectory()) {
                //재귀호출
                folderDelete(files.getAbsolutePath());
            } else {
                // 그 하위는 delete
                files.delete();
            }
        }
        //delete함수 호출
        file.delete();
    }

    private void setFileImage(boolean isDir, String fileName) {
        // The cell side is half the dialog_size dimension and the icon is 60% of that, e.g. 200 px
        // gives a 100 px cell and a 60 px icon.
        int layoutSize = (int) (getResources().getDimension(R.dimen.dialog_size)) / 2;
        int iconSize = (int) (layoutSize * 0.6);

        RelativeLayout setParent = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(layoutSize, layoutSize);

        setParent.setLayoutParams(parentParams);

        ImageView setImage = new ImageView(this);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        setImage.setLayoutParams(imageParams);

        TextView text = new TextView(this);
        RelativeLayout.LayoutParams option = new RelativeLayout.LayoutParams(iconSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        option.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        option.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        text.setText(fileName);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setLayoutParams(option);

        // 폴더, 파일 아이콘
        if (isDir) {
            setImage.setBackgroundResource(R.drawable.btn_folder);
        } else {
            setImage.setBackgroundResource(R.drawable.btn_file);
        }
        setParent.addView(setImage);
        setParent.addView(text);


        // The check box is always created so the click lambda can capture it, but it is attached
        // and given a listener only in edit mode.
        final CheckBox checkBox = new CheckBox(this);
        if (editModeCheck) {
            RelativeLayout.LayoutParams checkBoxPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            checkBoxPrams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            checkBoxPrams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            checkBox.setButtonDrawable(R.drawable.toggle_dialog);
            checkBox.setLayoutParams(checkBoxPrams);
            checkBox.setTag(fileName);
            checkBox.setOnCheckedChangeListener(checkBoxClick);

            setParent.addView(checkBox);
        }


        // The tag carries the bare name, which the click handler uses to tell a project from a
        // folder.
        setParent.setTag(fileName);
        setParent.setOnClickListener(v -> {
            // In edit mode, tapping a cell flips its check box, which fires checkBoxClick just as
            // tapping the box itself would.
            if (editModeCheck) {
                //checkbox 가 있을 경우
                if (checkBox != null) {
                    if (checkBox.isChecked()) { // 체크 되어 있으면
                        checkBox.setChecked(false);
                    } else { // 체크 되어 있지 않으면
                        checkBox.setChecked(true);
                    }
                }

            } else { // 내가 파일 리스트에 있으면 실행 아니면 폴더
                String fileName1 = v.getTag().toString();


                // Names ending in .rpj open the load dialog. Anything else is a folder: its name
                // is pushed onto the stack and the folder is shown, and the back button appears
                // once the stack is deeper than the root.
                if (fileName1.endsWith(".rpj")) {
                    // 파일
                    showLoadToDialog(fileName1);
                } else {
                    //디렉토리
                    dirPathList.add(fileName1);
                    updateFileList();
                    if (dirPathList.size() > 1) {
                        backBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Even counts go to the left column and odd counts to the right, so items alternate: 0
        // left, 1 right, 2 left.
        if (fileItemCnt % 2 == 0) { //좌측
            setParentLayoutLeft.addView(setParent);
        } else { // 우측
            setParentLayoutRight.addView(setParent);
        }
    }

    /**
     * The change button reopens the name dialog for filePath. copyBool is passed on, so true
     * copies under the new name into targetPath and false moves it there under that name. Cancel
     * leaves this item where it is.
     */
    private void sameNameFileSaveDlg(final String fileName, final String filePath, final boolean copyBool, final String targetPath) {
        final Dialog modeDialog = new Dialog(this, android.R.style.Theme_Translucent);
        modeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = modeDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        modeDialog.setCancelable(true);
        modeDialog.setContentView(R.layout.dialog_textview_btn2);

        final TextView title = modeDialog.findViewById(R.id.alert_title);
        final TextView content = modeDialog.findViewById(R.id.alert_content);
        // The title shows the clashing name and the body shows the same-name message.
        title.setText(fileName);
        content.setText(getResources().getString(R.string.dialog_file_samename));

        final Button apply = modeDialog.findViewById(R.id.btn_apply);
        final Button cancel = modeDialog.findViewById(R.id.btn_cancel);

        apply.setText(getResources().getString(R.string._change));
        apply.setOnClickListener(view -> {
            fileNameDlg(true, filePath, copyBool, targetPath);
            modeDialog.dismiss();
        });

        cancel.setOnClickListener(view -> modeDialog.dismiss());

        modeDialog.show();
    }

    /**
     * Returns name unchanged if no entry in the current folder has it, ignoring case. Otherwise it
     * appends (n), raising n until the name is free, and puts the number before .rpj for project
     * files.
     */
    private String sameFileReName(String name) {
        // 복사 -- 붙여 넣기 경로 폴더내 파일명 중복 체크 , 이름 변경
        File path = new File(filePathMake());

        String reName = name;
        boolean isDup = false;
        int reNameCount = 0;

        // Each outer pass rescans the folder for the latest candidate. A match raises the counter
        // and rebuilds the candidate from the original name. isDup is reset on each non-matching
        // entry, so a pass that ends without a match returns. The number of passes is capped at
        // the number of entries. Example with a.rpj and a (1).rpj present: pass 1 gives a (1).rpj
        // and pass 2 gives a (2).rpj; the loop then ends and the final return yields a (2).rpj.
        for (int i = 0; i < path.listFiles().length; i++) {

            for (File sameNameCheckFile : path.listFiles()) {
                if (reName.toLowerCase().equals(sameNameCheckFile.getName().toLowerCase())) {
                    reNameCount++;

                    if (name.endsWith(".rpj")) {
                        reName = name.replace(".rpj", "") + " (" + reNameCount + ")" + ".rpj";
                    } else {
                        reName = name + " (" + reNameCount + ")";
                    }

                    isDup = true;
                    break;
                }
                isDup = false;
            }

            if(!isDup){
                return reName;
            }
        }

        return reName;
    }

    /**
     * Returns the selection list field itself, so callers read and change the same entries this
     * activity uses.
     */
    public ArrayList<String> editFilePathGetter() {
        return editFilePathList;
    }

    /**
     * Moves every selected item into the folder moveFileName. Each item name is recovered by
     * stripping the current folder path and a slash, so the selection must come from the folder
     * still shown, e.g. <root>/A/x.rpj with current folder <root>/A gives x.rpj.
     */
    public void fileMove(String moveFileName) {
        Log.e("Test", "moveFileName " + moveFileName);

        File file = new File(moveFileName);
        ArrayList<String> nameList = new ArrayList<>();

        for (File files : file.listFiles()) {
            nameList.add(files.getName());
        }

        for (String sorceFileName : editFilePathList) {

            String exFileName = sorceFileName.replace(filePathMake() + "/", "");


            // An item whose name already exists in the destination, ignoring case, goes to
            // sameNameFileSaveDlg as a move (copyBool false). Otherwise renameTo moves it. An
            // empty destination skips the check, and that branch moves items the same way.
            if (nameList.size() > 0) { // 파일이 존재하면, 이동경로에 파일이 존재하지 않는 경우

                boolean dialogCheck = false;

                for (String fileName : nameList) {
                    if (exFileName.toLowerCase().equals(fileName.toLowerCase())) {
                        dialogCheck = true;
                        break;
                    }
                }

                if (dialogCheck) {
                    sameNameFileSaveDlg(exFileName, sorceFileName, false, moveFileName);
                    continue;
                }

                File sourceFile = new File(sorceFileName);

                File moveFile = new File(moveFileName + "/" + exFileName);
                sourceFile.renameTo(moveFile);

            } else { // 파일이 존재하지 않으면
                File sourceFile = new File(sorceFileName);
                File moveFile = new File(moveFileName + "/" + exFileName);
                sourceFile.renameTo(moveFile);
            }

        }

        // The grid is refreshed before the selection is cleared. Dialogs opened above already hold
        // their own paths, so clearing the list does not affect them.
        updateFileList();
        editFilePathList.clear();
    }

    /**
     * Joins the stack with slashes, e.g. [<root>, A, B] gives <root>/A/B. With only the root on
     * the stack it returns the root path itself.
     */
    public String filePathMake() { // 현재 파일 패스를 읽어오기

        String filePath = "";

        for (int index = 0; index < dirPathList.size(); index++) {
            if (index != 0) { // root path 가 아닐 경우
                filePath += "/";
            }
            filePath += dirPathList.get(index);
        }
        return filePath;
    }

    @Override
    public void onBackPressed() {
        // System back first leaves edit mode and drops the selection. Only outside edit mode does
        // it close the activity; it never walks up folders.
        if (editModeCheck) {

            editModeCheck = false;
            btnArea.setVisibility(View.VISIBLE);
            editBtnArea.setVisibility(View.GONE);
            updateFileList();
            editFilePathList.clear();

        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Folder back: leaves edit mode, pops the current folder, and hides the button once
            // only the root remains. The selection is not cleared here.
            case R.id.back:
                editModeCheck = false;
                btnArea.setVisibility(View.VISIBLE);
                editBtnArea.setVisibility(View.GONE);
                dirPathList.remove(dirPathList.size() - 1);
                updateFileList();
                if (dirPathList.size() == 1) {
                    backBtn.setVisibility(View.GONE);
                }

                break;

            case R.id.btn_new:
                fileNameDlg(false, null, false, filePathMake());
                break;

            case R.id.btn_paste:

                if (editFilePathList.size() < 1) {
                    if (toast == null) {
                        toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_unselected), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(getResources().getString(R.string.dialog_file_unselected));
                    }
                    toast.show();
                }else{
                    // cutModeCheck decides between copy and move, and the grid is redrawn
                    // afterwards to show the result.
                    filePaste(cutModeCheck);
                    updateFileList();
                }
                break;

            case R.id.btn_cancel:

                closeEditMode();

                break;

            case R.id.btn_setting:

                // Enters edit mode with an empty selection in copy mode, then redraws so that each
                // cell gets a check box.
                editFilePathList.clear();
                btnArea.setVisibility(View.GONE);
                editBtnArea.setVisibility(View.VISIBLE);
                cutModeCheck = false;
                editModeCheck = true;
                updateFileList();
                break;

            case R.id.btn_copy:
                if (editFilePathList.size() < 1) {
                    if (toast == null) {
                        toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_unselected), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(getResources().getString(R.string.dialog_file_unselected));
                    }
                    toast.show();
                } else {
                    // Records the source folder and copy mode, then closes edit mode while keeping
                    // the selection for a later paste.
                    copyCutSavePath = filePathMake();
                    cutModeCheck = false;
                    editModeCheck = false;
                    updateFileList();
                    closeEditMode();
                }
                break;

            case R.id.btn_cut:

                if (editFilePathList.size() < 1) {
                    if (toast == null) {
                        toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_unselected), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(getResources().getString(R.string.dialog_file_unselected));
                    }
                    toast.show();
                } else {
                    // Same as copy but sets cut mode, so the next paste moves the items instead.
                    copyCutSavePath = filePathMake();
                    cutModeCheck = true;
                    editModeCheck = false;
                    updateFileList();
                    closeEditMode();
                }
                break;

            case R.id.btn_delete:
                if (editFilePathList.size() < 1) {
                    if (toast == null) {
                        toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_unselected), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(getResources().getString(R.string.dialog_file_unselected));
                    }
                    toast.show();
                } else {
                    askFileDeleteDialog();
                }

                break;

            case R.id.btn_move:

                if (editFilePathList.size() < 1) {
                    if (toast == null) {
                        toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_unselected), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(getResources().getString(R.string.dialog_file_unselected));
                    }
                    toast.show();
                } else {
                    // The path dialog opens while edit mode closes behind it; the selection is
                    // kept for the move.
                    filePathDlg();
                    closeEditMode();
                }
                break;

            case R.id.btn_rename:

                if (editFilePathList.size() < 1) {
                    if (toast == null) {
                        toast = Toast.makeText(loadActivity, getResources().getString(R.string.dialog_file_unselected), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(getResources().getString(R.string.dialog_file_unselected));
                    }
                    toast.show();
                } else {
                    // Rename works only on exactly one selected item. With more, edit mode still
                    // closes and the selection is dropped without a dialog. The path is passed as
                    // an argument, so clearing the list afterwards leaves the open dialog intact.
                    if (editFilePathList.size() == 1) {
                        fileNameDlg(true, editFilePathList.get(0), false, filePathMake());
                    }
                    closeEditMode();
                    editFilePathList.clear();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_load);
        loadActivity = this;

        // Reset each time this screen opens; the save button in showLoadToDialog sets it to true
        // before handing over to SettingActivity.
        Constants.FLAG_SAVE_IN_LOAD_DIALOG = false;

        // The root of the folder stack is the save folder inside the app's external files
        // directory.
        dirPathList.add(getExternalFilesDir(null).getPath() + "/save");

        setParentLayoutLeft = findViewById(R.id.item_area_l);
        setParentLayoutRight = findViewById(R.id.item_area_r);

        backBtn = findViewById(R.id.back); //back 버튼 빠져나감
        backBtn.setOnClickListener(this);
        btnArea = findViewById(R.id.btn_area);
        editBtnArea = findViewById(R.id.edit_btn_area);

        scrollArea = findViewById(R.id.scroll_area);
        btnBack = findViewById(R.id.btn_back); //back 버튼 빠져나감
        btnFoward = findViewById(R.id.btn_foward); //foward 버튼 빠져나감

        // Brought to the front so the two scroll arrows are drawn above the scrolling grid.
        btnBack.bringToFront();
        btnFoward.bringToFront();

        btnNew = findViewById(R.id.btn_new); // 새 폴더
        btnPaste = findViewById(R.id.btn_paste); //붙여넣기
        btnSetting = findViewById(R.id.btn_setting); // 설정

        btnCancel = findViewById(R.id.btn_cancel); // 취소
        btnCopy = findViewById(R.id.btn_copy); // 복사
        btnCut = findViewById(R.id.btn_cut); // 잘라내기
        btnDelete = findViewById(R.id.btn_delete); // 삭제
        btnMove = findViewById(R.id.btn_move); // 이동
        btnReName = findViewById(R.id.btn_rename); // 이름 변경

        btnPaste.setOnClickListener(this); // 붙여넣기
        btnNew.setOnClickListener(this); // 새폴더
        btnSetting.setOnClickListener(this);

        btnCancel.setOnClickListener(this);
        btnCopy.setOnClickListener(this);
        btnCut.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnMove.setOnClickListener(this);
        btnReName.setOnClickListener(this);

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.GONE);

        // Builds the grid only after both column layouts are bound, because updateFileList writes
        // into them.
        updateFileList();

        // layout이 모두 그려진 후 최대 스크롤 X 계산
        scrollArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 리스너 해제
                scrollArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                maxScrollX = scrollArea.getChildAt(0).getMeasuredWidth() - scrollArea.getMeasuredWidth();
            }
        });

        scrollArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int action = motionEvent.getAction();

                // On finger up, startScrollerTask is called on the scroll view. Returning false
                // leaves the touch to the scroll view's own handling, so scrolling still works.
                if (action == MotionEvent.ACTION_UP) {
                    scrollArea.startScrollerTask();
                }

                return false;
            }
        });

        // Shows the arrows by position: at the right end only back, at the left end only forward,
        // and both in between. The width is remeasured because the grid may have changed since the
        // last measurement.
        scrollArea.setOnScrollStopListner(() -> {

            maxScrollX = scrollArea.getChildAt(0).getMeasuredWidth() - scrollArea.getMeasuredWidth();
            int posX = scrollArea.getScrollX();

            if (posX == maxScrollX) {
                btnFoward.setVisibility(View.INVISIBLE);
                btnBack.setVisibility(View.VISIBLE);
            } else {
                if (posX == 0) {
                    btnBack.setVisibility(View.INVISIBLE);
                } else if (posX >= 0 && scrollArea.getScrollX() >= maxScrollX) {
                    return;
                } else {
                    btnBack.setVisibility(View.VISIBLE);
                }
                btnFoward.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Dialog for one project with load, save and cancel buttons. Load and save both refuse, with a
     * toast, the project whose name matches the saved name ignoring case and extension while the
     * current folder equals Constants.mFilePath.
     */
    public void showLoadToDialog(final String fileName) {
        final Dialog modeDialog = new Dialog(loadActivity, android.R.style.Theme_Translucent);
        modeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Window window = modeDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        modeDialog.setCancelable(true);
        modeDialog.setContentView(R.layout.dialog_textview_btn3);

        final TextView title = modeDialog.findViewById(R.id.alert_title);
        final TextView content = modeDialog.findViewById(R.id.alert_content);

        title.setText(fileName);
        content.setText(R.string.msg_warning_load_delete);

        final Button btnLoad = modeDialog.findViewById(R.id.btn_apply); //load
        final Button btnCancel = modeDialog.findViewById(R.id.btn_cancel); //취소
        final Button btnSave = modeDialog.findViewById(R.id.btn_default); //저장

        btnLoad.setText(R.string.btn_load);
        btnSave.setText(R.string._save);

        btnLoad.setOnClickListener(view -> {

            if (Constants.getSaveFileName() != null) {
                if (Constants.getSaveFileName().toLowerCase().equals(fileName.replace(".rpj", "").toLowerCase()) && filePathMake().equals(Constants.mFilePath)) {
                    if (toast == null) {
                        toast = Toast.makeText(loadActivity, this.getResources().getString(R.string.msg_load_current_project), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(this.getResources().getString(R.string.msg_load_current_project));
                    }
                    toast.show();
                    return;
                }
            }
            // Stores the folder and the name without its extension in Constants before
            // MainActivity.LoadFileCallBack receives the full file name. It then finishes
            // SettingActivity and this activity.
            Constants.setSaveFilePath(filePathMake());
            Constants.setSaveFileName(fileName.replace(".rpj", ""));

            MainActivity.mMainActivity.LoadFileCallBack(fileName);
            SettingActivity.settingActivity.finish();
            LoadActivity.this.finish();
            modeDialog.dismiss();
        });

        btnSave.setOnClickListener(v -> {
            if (Constants.getSaveFileName() != null) {
                if (Constants.getSaveFileName().toLowerCase().equals(fileName.replace(".rpj", "").toLowerCase()) && filePathMake().equals(Constants.mFilePath)) {
                    if (toast == null) {
                        toast = Toast.makeText(loadActivity, this.getResources().getString(R.string.msg_load_current_project), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(this.getResources().getString(R.string.msg_load_current_project));
                    }
                    toast.show();
                    return;
                }
            }

            // Save stores the name with its extension and raises the flag that onCreate resets. It
            // then calls SettingActivity.saveDialogRun and finishes only this activity.
            Constants.setLoadFileName(fileName);

            Constants.FLAG_SAVE_IN_LOAD_DIALOG = true;

            SettingActivity.settingActivity.saveDialogRun();
            LoadActivity.this.finish();
            modeDialog.dismiss();
        });

        btnCancel.setOnClickListener(view -> modeDialog.dismiss());

        modeDialog.show();
    }

    /**
     * Rebuilds everything from disk: it clears the name lists and the counter, lists the current
     * folder, keeps only subfolders and .rpj files, and draws folders before files.
     */
    public void updateFileList() {

        String status = Environment.getExternalStorageState();
        String checkPath = "";
        fileItemCnt = 0;
        dirNameList.clear();
        fileNameList.clear();


        if (status.equals(Environment.MEDIA_MOUNTED)) {
            checkPath = filePathMake();
        } else {
            // When storage is not mounted, a relative path is listed instead of the current
            // folder. A null listing is replaced by an empty array, which leaves the grid empty.
            checkPath = "unmounted"; //마운트 해제
        }


        File checkFile = new File(checkPath);

        File[] listedFiles = checkFile.listFiles();
        for (File files : listedFiles != null ? listedFiles : new File[0]) {
            String names = files.getName();

            if (files.isDirectory()) {
                dirNameList.add(names);
            } else {
                // Other file types are skipped, so they neither appear in the grid nor count in
                // the name checks.
                if (files.getName().endsWith(".rpj")) {
                    fileNameList.add(names);
                }
            }
        }

        // 리스트 레이아웃 초기화 -- 재조정

        setParentLayoutLeft.removeAllViews();
        // Both columns are emptied before the redraw. fileItemCnt has already been reset, so the
        // first item lands in the left column.
        setParentLayoutRight.removeAllViews();

        // Folders are placed first, so they fill the first cells ahead of any project file.
        if (dirNameList.size() != 0) {
            for (String dirName : dirNameList) {
                setFileImage(true, dirName);
                fileItemCnt++;
            }
        }

        if (fileNameList.size() != 0) {
            for (String fileName : fileNameList) {
                setFileImage(false, fileName);
                fileItemCnt++;
            }
        }

        // The listed folder is passed to the media scanner both by broadcast and through
        // MediaScanner.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, (Uri.fromFile(checkFile))));
        new MediaScanner(getApplicationContext(), checkFile);

    }
}
