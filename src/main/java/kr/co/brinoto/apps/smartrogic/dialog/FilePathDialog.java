/*
 * Lets the user browse folders under the app's external files "save" directory and choose one as a
 * target. The list shows subfolders first, then ".rpj" files. mDirPathList works as a navigation
 * stack, and its joined form (filePathMake) is the current folder: tapping a folder pushes onto it
 * and the back button pops. After each change updateFileList refills mTotalFileNameList in place,
 * and the adapter shares that list, so it only needs notifyDataSetChanged. The save and cancel
 * actions depend on which static activity instance created the dialog: LoadActivity gets the
 * folder through fileMove, while SettingActivity takes it as the save path after a name clash
 * check. A nested prompt from fileNameDlg creates folders, and can also copy or rename entries,
 * inside the current folder.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.Constants;
import kr.co.brinoto.apps.smartrogic.LoadActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.SettingActivity;

public class FilePathDialog extends Dialog
{
    /**
     * The creating activity, compared by equals against LoadActivity.loadActivity and
     * SettingActivity.settingActivity to pick which save, cancel and row-marking behavior applies.
     */
    private final Context mContext;
    private FilePathAdapter mFilePathAdapter;
    /**
     * Names of ".rpj" files in the current folder, used for duplicate-name checks when renaming or
     * copying a file.
     */
    private final ArrayList<String> mFileNameList = new ArrayList<>();
    /**
     * Names of subfolders in the current folder, used for case-insensitive duplicate checks when
     * creating, renaming or copying a folder.
     */
    private final ArrayList<String> mDirNameList = new ArrayList<>();
    /**
     * Navigation stack: element 0 is the absolute base path and later elements are folder names
     * pushed on tap. Example: [".../files/save", "A", "B"] joins to ".../files/save/A/B".
     */
    private final ArrayList<String> mDirPathList = new ArrayList<>();
    /**
     * Rows shown by the list: all folder names, then all ".rpj" names, so a row position indexes
     * this list. The adapter holds this same object, which is why it is cleared and refilled
     * rather than replaced.
     */
    private final ArrayList<String> mTotalFileNameList = new ArrayList<>();
    /**
     * Row positions whose full path matches an entry of LoadActivity's edit list. getView fills it
     * as rows render and each refresh clears it, so it covers only rows drawn since the last
     * updateFileList.
     */
    private final ArrayList<Integer> mSamePathPosition = new ArrayList<>();
    /**
     * One toast is reused for every message, so a new message replaces the old text instead of
     * queuing another toast.
     */
    private Toast mToast;
    private TextView mDialogTitle;
    private ImageView mBtnBack;

    public FilePathDialog(Context context)
    {
        super(context);
        mContext = context;
    }

    /**
     * Handles a row tap: a marked row shows a toast and stops, a ".rpj" row is ignored, and any
     * other row is treated as a folder and entered.
     */
    private final AdapterView.OnItemClickListener mFilePathClick = new AdapterView.OnItemClickListener()
    {
        @SuppressLint("SetTextI18n")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Rows in mSamePathPosition are items LoadActivity is currently moving, so entering
            // them is refused.
            for (Integer index : mSamePathPosition)
            {
                if (index == position)
                {
                    if(mToast==null)
                    {
                        mToast = Toast.makeText(mContext, view.getResources().getString(R.string.dialog_samepath), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        mToast.setText(view.getResources().getString(R.string.dialog_samepath));
                    }
                    mToast.show();
                    return;
                }
            }

            // Names not ending in ".rpj" come from mDirNameList, because updateFileList adds only
            // folders and ".rpj" files.
            if (!mTotalFileNameList.get(position).endsWith(".rpj"))
            {
                // Pushing the folder name adds one segment to filePathMake. The list is rebuilt
                // for that folder before the adapter is notified.
                mDirPathList.add(mTotalFileNameList.get(position));
                updateFileList();
                mFilePathAdapter.notifyDataSetChanged();
                // The title shows only the last segment, the folder's own name. The back button is
                // revealed because the stack now has at least two entries.
                mDialogTitle.setText(mDirPathList.get(mDirPathList.size()-1));
                mBtnBack.setVisibility(View.VISIBLE);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView. The transparent background
        // lets the layout draw its own frame.
        Window window = getWindow();
        if (window!=null)
        {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setContentView(R.layout.dialog_filepath); 

        mDialogTitle = findViewById(R.id.alert_title);

        Button btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(v ->
        {
            // The save action depends on the creating activity; for any other activity the dialog
            // just closes.
            if (mContext.equals(LoadActivity.loadActivity))
            {
                // The comparison ignores letter case. Choosing the source folder keeps the dialog
                // open with a toast instead of moving.
                if(LoadActivity.loadActivity.filePathMake().toLowerCase().equals(filePathMake().toLowerCase()))
                {
                    if (mToast == null)
                    {
                        mToast = Toast.makeText(mContext, v.getResources().getString(R.string.dialog_currentpath), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        mToast.setText(v.getResources().getString(R.string.dialog_currentpath));
                    }
                    mToast.show();
                    return;
                }
                else
                {
                    // Otherwise the current folder path is passed to LoadActivity, which performs
                    // the move.
                    LoadActivity.loadActivity.fileMove(filePathMake());
                }
            }
            else if (mContext.equals(SettingActivity.settingActivity))
            {
                // 중복저장 확인
                String tempFileName = sameFileReName(SettingActivity.settingActivity.saveAsFileName + ".rpj");
                // sameFileReName returns its input unchanged only when no entry in the current
                // folder matches "<name>.rpj" ignoring case, so equality means the name is free.
                // Example: saving "plan" where "Plan.rpj" exists yields "plan (1).rpj", which
                // differs, so the overwrite prompt is shown.
                if (tempFileName.equals(SettingActivity.settingActivity.saveAsFileName + ".rpj"))
                {
                    Constants.setSaveFilePath(filePathMake());
                    SettingActivity.settingActivity.setSaveFileName();
                }
                else
                {
                    // The prompt is built on SettingActivity itself, so it stays on screen after
                    // this dialog is dismissed just below.
                    askSameNameSaveDialog(SettingActivity.settingActivity.saveAsFileName);
                }
            }
            // Reached after every branch except the same-folder refusal, which returns earlier.
            dismiss();
        });
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v ->
        {
            // Cancelling drops LoadActivity's pending move list, or SettingActivity's pending save
            // name.
            if (mContext.equals(LoadActivity.loadActivity))
            {
                LoadActivity.loadActivity.editFilePathList.clear();
            }
            else if (mContext.equals(SettingActivity.settingActivity))
            {
                SettingActivity.settingActivity.setSaveFileNameNull();
            }
            dismiss();
        });

        // For SettingActivity the confirm button is relabelled as a save and the cancel button is
        // tagged "New".
        if(mContext.equals(SettingActivity.settingActivity)){
            btnSave.setText(R.string._save);
            btnCancel.setTag("New");
        }

        Button btn_new = findViewById(R.id.btn_new);
        // Passing bFile false opens the name prompt in new-folder mode; fileName and bCopy are not
        // read in that mode.
        btn_new.setOnClickListener(view -> fileNameDlg(false, null, false));

        mBtnBack = findViewById(R.id.back);
        // The back button is visible only while the stack holds more than the base entry, so the
        // pop never removes the base path.
        mBtnBack.setOnClickListener(v ->
        {
            mDirPathList.remove(mDirPathList.size()-1);
            updateFileList();
            mFilePathAdapter.notifyDataSetChanged();
            // Back at the base folder the title reverts to "SmartRogic" and the button hides,
            // since popping again would empty the stack.
            if(mDirPathList.size() == 1)
            {
                mBtnBack.setVisibility(View.GONE);
                mDialogTitle.setText("SmartRogic");
            }
            else if(mDirPathList.size()>1)
            {
                mDialogTitle.setText(mDirPathList.get(mDirPathList.size()-1));
            }
        });

        ListView filepath_list = findViewById(R.id.list_item_area);

        // The stack starts at the base folder, and the list is filled before the adapter exists so
        // the first draw shows its contents.
        mDirPathList.add(mContext.getExternalFilesDir(null).getPath() + "/save");
        updateFileList();

        // The adapter keeps a reference to mTotalFileNameList, so later refreshes only need
        // notifyDataSetChanged.
        mFilePathAdapter = new FilePathAdapter(mContext, mTotalFileNameList);
        filepath_list.setAdapter(mFilePathAdapter);
        filepath_list.setOnItemClickListener(mFilePathClick);
    }

    /**
     * Adapter over a list of names. It picks a file or folder icon per row and, for LoadActivity,
     * records rows whose paths are being moved.
     */
    public class FilePathAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList<String> fileNameList;

        public FilePathAdapter(Context context, ArrayList<String> fileNameList)
        {
            inflater = LayoutInflater.from(context);
            this.fileNameList = fileNameList;
        }

        @Override
        public int getCount()
        {
            return fileNameList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return fileNameList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated on every call, so convertView is never reused.
            @SuppressLint({"ViewHolder", "InflateParams"}) View view = inflater.inflate(R.layout.listview_item_filepath, null);
            TextView textView = view.findViewById(R.id.file_name);
            ImageView imgView = view.findViewById(R.id.file_img);
            // The icon depends on the ".rpj" suffix alone, matching how updateFileList splits
            // files from folders.
            imgView.setBackgroundResource(fileNameList.get(position).endsWith(".rpj") ? R.drawable.btn_file : R.drawable.btn_folder);

            textView.setTextSize(17);
            textView.setLineSpacing(15, 1);
            textView.setText(fileNameList.get(position));
            if (mContext.equals(LoadActivity.loadActivity))
            {
                for (String tempFile : LoadActivity.loadActivity.editFilePathGetter())
                {
                    // The full path is compared exactly, with case. Example: in folder
                    // ".../save/A", row "x.rpj" matches edit entry ".../save/A/x.rpj", so that
                    // position is recorded and later refused on tap.
                    if (tempFile.equals(filePathMake() + "/" + fileNameList.get(position)))
                    {
                        if (!mSamePathPosition.contains(position)) mSamePathPosition.add(position);
                    }
                }
            }
            return view;
        }
    }

    /**
     * Joins the stack with "/" to form the current folder path; the result is "" only when the
     * stack is empty.
     */
    private String filePathMake()
    {
        StringBuilder filepath = new StringBuilder();
        for(int i=0; i<mDirPathList.size(); i++)
        {
            if(i!=0) filepath.append("/");
            filepath.append(mDirPathList.get(i));
        }
        return filepath.toString();
    }

    // 폴더 생성
    private void folderCreate(String folderName)
    {
        // The folder is created inside the folder currently browsed. mkdirs also creates missing
        // parents, and an existing folder is left as it is.
        String tempName = filePathMake() + "/" + folderName;
        File path = new File(tempName);
        if (!path.exists())
        {
            path.mkdirs();
        }

        // Afterwards a media scanner scan-file broadcast is sent for the folder's path.
        mContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(path)));
    }

    // 이름 변경, 폴더 생성 다이얼로그, 복사 유무
    @SuppressLint("SetTextI18n")
    private void fileNameDlg(boolean bFile, String fileName, boolean bCopy)
    {
        // 커스텀 다이얼로그를 생성한다.
        Dialog alertDialog = new Dialog(getContext(), android.R.style.Theme_Translucent); 
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(true);

        // 커스텀 다이얼로그의 레이아웃을 로딩한다.
        alertDialog.setContentView(R.layout.dialog_edittext_btn2);
        if(alertDialog.getWindow()!=null)
        {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // One text field serves every mode, and the hint stays "Folder name" even when a file is
        // renamed.
        EditText content = alertDialog.findViewById(R.id.alert_content);
        content.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        content.setHint("Folder name");

        TextView title = alertDialog.findViewById(R.id.alert_title);
        Button btn_apply = alertDialog.findViewById(R.id.btn_apply);
        // bFile selects folder creation (false) or renaming or copying fileName (true); in the
        // second case bCopy picks copy over rename.
        btn_apply.setText(!bFile ? R.string._create : R.string._change);
        title.setText(!bFile ? "New Folder" : "Change File Name");
        btn_apply.setOnClickListener(v ->
        {
            String name = content.getText().toString().trim();

            // A name that is empty after trimming leaves the prompt open and does nothing.
            if (name.length() < 1) return;

            // 폴더 이름 생성일 경우
            if (!bFile)
            {
                // Duplicates are found by comparing lowercase names, so "Docs" is refused when
                // "docs" exists; the prompt stays open after the toast.
                for (String tmpFile : mDirNameList)
                {
                    if (name.toLowerCase().equals(tmpFile.toLowerCase()))
                    {
                        if(mToast==null)
                        {
                            mToast = Toast.makeText(mContext, mContext.getResources().getString(R.string.dialog_file_samename), Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            mToast.setText(mContext.getString(R.string.dialog_file_samename));
                        }
                        mToast.show();
                        return;
                    }
                }
                folderCreate(name);
                updateFileList();
                mFilePathAdapter.notifyDataSetChanged();
                alertDialog.dismiss();
            }
            else // 파일 복사 or 이름변경인 경우
            {
                // fileName is a full path. Whether it is a folder decides which name list the new
                // name is checked against.
                File file = new File(fileName);
                File dest;
                if (file.isDirectory()) // 폴더일 경우
                {
                    for (String tmpFile : mDirNameList)
                    {
                        if (name.toLowerCase().equals(tmpFile.toLowerCase()))
                        {
                            if(mToast==null)
                            {
                                mToast = Toast.makeText(mContext, mContext.getResources().getString(R.string.dialog_file_samename), Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                mToast.setText(mContext.getResources().getString(R.string.dialog_file_samename));
                            }
                            mToast.show();
                            return;
                        }
                    }
                    // The destination is in the folder currently browsed, which need not be the
                    // source's folder, so a rename here can also move the entry.
                    String tempName = filePathMake() + "/" + name;
                    dest = new File(tempName);

                    // A copy first creates the empty target folder and then fills it recursively;
                    // a rename moves the whole folder in one call.
                    if (bCopy)
                    {
                        dest.mkdir();
                        folderCopy(file, dest);
                    }
                    else
                    {
                        file.renameTo(dest);
                    }
                    updateFileList();
                    mFilePathAdapter.notifyDataSetChanged();
                    alertDialog.dismiss();

                }
                else // 파일인 경우
                {
                    for (String tmp_file : mFileNameList)
                    {
                        // The stored names keep their ".rpj" suffix, so it is stripped before
                        // comparing with the typed name, which has none.
                        if (name.toLowerCase().equals(tmp_file.replace(".rpj", "").toLowerCase()))
                        {
                            if(mToast==null)
                            {
                                mToast = Toast.makeText(mContext, mContext.getResources().getString(R.string.dialog_file_samename), Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                mToast.setText(mContext.getResources().getString(R.string.dialog_file_samename));
                            }
                            mToast.show();
                            return;
                        }
                    }
                    // Only ".rpj" sources are copied or renamed, with the suffix added back to the
                    // typed name. Other files reach the refresh and dismissal with no change.
                    if (fileName.endsWith(".rpj"))
                    {
                        String tempName = filePathMake() + "/" + name + ".rpj";
                        dest = new File(tempName);
                        if (bCopy)
                        {
                            fileCopy(file, dest);
                        }
                        else
                        {
                            file.renameTo(dest);
                        }

                    }
                    // The list is refreshed so the new or renamed entry appears.
                    updateFileList();
                    mFilePathAdapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                }
            }
        });
        Button btn_cancel =  alertDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
    }

    // 폴더 복사
    private void folderCopy(File src, File dest)
    {
        // Walks the source folder one level at a time and mirrors each entry under dest with the
        // same name. Each subfolder is created before the walk recurses into it.
        for (File tmpFile : src.listFiles())
        {
            File destF = new File(dest.getAbsolutePath() + File.separator + tmpFile.getName());
            if (tmpFile.isDirectory())
            {
                destF.mkdir();
                folderCopy(tmpFile, destF);
            }
            else
            {
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;

                try
                {
                    inputStream = new FileInputStream(tmpFile);
                    outputStream = new FileOutputStream(destF);
                    // 버퍼 설정
                    byte[] bytes = new byte[4096];
                    // Copies in 4096-byte chunks, writing only as many bytes as each read returns.
                    int length;
                    while ((length = inputStream.read(bytes)) != -1)
                    {
                        outputStream.write(bytes, 0, length);
                    }
                }
                catch (Exception e)
                {
                    // A failed copy of one file is printed and skipped, and the walk continues
                    // with the remaining entries.
                    e.printStackTrace();
                }
                finally
                {
                    // Both streams are closed whether or not the copy succeeded.
                    try
                    {
                        if (inputStream != null) inputStream.close();
                        if (outputStream != null) outputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 파일 복사
    private void fileCopy(File src, File dest)
    {
        // Nothing happens for a null or missing source.
        if (src != null && src.exists())
        {
            try
            {
                // createNewFile makes an empty target if none exists; opening the output stream
                // then truncates any existing content.
                dest.createNewFile();
                FileInputStream inputStream = new FileInputStream(src);
                FileOutputStream outputStream = new FileOutputStream(dest);
                // 버퍼 설정
                byte[] bytes = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1. A failure is printed and the
                // method returns without rethrowing.
                while ((length = inputStream.read(bytes, 0, 1024)) != -1)
                {
                    outputStream.write(bytes, 0, length);
                }
                outputStream.close();
                inputStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // ReName
    private String sameFileReName(String file)
    {

        // Builds a name that matches no entry in the current folder, ignoring case, by appending "
        // (n)" with rising n. Example: with "plan.rpj" and "plan (1).rpj" present, "plan.rpj"
        // becomes "plan (1).rpj" on the first pass and "plan (2).rpj" on the second. The third
        // pass finds no match and returns it.
        String tempFile = file;
        int fileNum = 0;

        boolean outBreak = false;
        File path = new File(filePathMake());
        // Each outer pass rescans the whole folder for the current candidate, with at most one
        // pass per entry. An empty folder returns the input unchanged.
        for (int i = 0; i < path.listFiles().length; i++)
        {
            for (File tmpFile : path.listFiles())
            {
                // On a match the candidate is rebuilt from the original name with the next number,
                // and the next outer pass restarts the scan.
                if (tempFile.toLowerCase().equals(tmpFile.getName().toLowerCase()))
                { // 복제
                    if (file.endsWith(".rpj"))
                    {
                        fileNum++;
                        // For ".rpj" names the number goes before the suffix; any other name gets
                        // it appended at the end.
                        tempFile = file.replace(".rpj", "") + " (" + fileNum + ").rpj";
                        outBreak = false;
                        break;
                    }
                    else
                    {
                        fileNum++;
                        tempFile = file + " (" + fileNum +")";
                        outBreak = false;
                        break;
                    }
                }
                // Set after each non-matching entry, so it stays true only when a full scan ends
                // without a match.
                outBreak = true;
            }
            if (outBreak)
            {
                return tempFile;
            }
        }
        // Reached when the pass limit runs out, and returns the last candidate built.
        return tempFile;
    }

    // 중복시 다른이름 저장 유도
    @SuppressLint("SetTextI18n")
    private void askSameNameSaveDialog(final String tmp_file)
    {
        // The SettingActivity instance owns this dialog and receives every button action, so
        // nothing is shown without it.
        if (SettingActivity.settingActivity == null) return;

        // 커스텀 다이얼로그를 생성한다.
        final Dialog alertDialog = new Dialog(SettingActivity.settingActivity, android.R.style.Theme_Translucent);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCancelable(true);

        // 커스텀 다이얼로그의 레이아웃을 로딩한다.
        alertDialog.setContentView(R.layout.dialog_textview_btn3);

        if(alertDialog.getWindow()!=null)
        {
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        TextView title = alertDialog.findViewById(R.id.alert_title);
        title.setText("Save to");
        TextView content = alertDialog.findViewById(R.id.alert_content);
        content.setText(R.string.msg_save_overlap);

        Button btn_apply =  alertDialog.findViewById(R.id.btn_apply);

        btn_apply.setText(R.string._save);
        // The current folder is read at click time. Dismissing the folder dialog earlier does not
        // clear mDirPathList, so this is still the folder the user chose.
        btn_apply.setOnClickListener(v ->
        {
            // Saving here keeps the original name in the chosen folder even though a file with
            // that name already exists. All three buttons close both dialogs.
            Constants.setSaveFilePath(filePathMake());
            // The name arrives without ".rpj", exactly as the save button passed it.
            SettingActivity.settingActivity.saveFunctionsToFile(tmp_file);
            alertDialog.dismiss();
            dismiss();
        });
        Button btn_cancel =  alertDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v ->
        {
            SettingActivity.settingActivity.setSaveFileNameNull();
            alertDialog.dismiss();
            dismiss();
        });
        Button btn_default = alertDialog.findViewById(R.id.btn_default);
        btn_default.setText(R.string._change);
        btn_default.setOnClickListener(v ->
        {
            alertDialog.dismiss();
            dismiss();
            // The change button lets the user enter a different name through SettingActivity's
            // save-as dialog.
            SettingActivity.settingActivity.showSaveAsToDialog();
        });

        alertDialog.show();
    }

    public void updateFileList()
    {
        // Rebuilds all lists for the current folder. mSamePathPosition is cleared too, because row
        // positions change.
        String state = Environment.getExternalStorageState();
        mDirNameList.clear();
        mFileNameList.clear();
        mTotalFileNameList.clear();
        mSamePathPosition.clear();
        String localePath;
        // When external storage is not mounted, the literal "unmounted" is listed instead of the
        // stack path.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            localePath = filePathMake();
        }
        else
        {
            localePath = "unmounted";
        }

        // The path is empty only when the stack is empty, and then the lists stay cleared.
        if (localePath.isEmpty()) return;

        File root = new File(localePath);

        File[] files = root.listFiles();
        // listFiles returns null for a missing or unreadable folder; the lists then stay empty and
        // no rows are shown.
        if (files == null) return;
        // Only folders and ".rpj" files are kept, and other files are skipped. Order within each
        // group follows listFiles, which guarantees none.
        for (File tmpFile : files)
        {
            if (tmpFile.isDirectory())
            {
                mDirNameList.add(tmpFile.getName());
            }
            else if(tmpFile.getName().endsWith(".rpj"))
            {
                mFileNameList.add(tmpFile.getName());
            }
           
        }
        // Folders go first, so with d folders rows 0 to d-1 are folders and later rows are files.
        if (mDirNameList.size() != 0)
        {
            mTotalFileNameList.addAll(mDirNameList);
        }
        if (mFileNameList.size() != 0)
        {
            mTotalFileNameList.addAll(mFileNameList);
        }
    }
}
