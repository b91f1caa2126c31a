package kr.co.brinoto.apps.smartrogic;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Stack;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;
import kr.co.brinoto.apps.smartrogic.bluetooth.BluetoothService;
import kr.co.brinoto.apps.smartrogic.utils.CustomListView;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

import org.json.JSONArray;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    public static MainActivity mMainActivity;				// MainActivity 외부 접근용, CViewerParsing.java 에서 사용됨
    private static final String TAG = MainActivity.class.getSimpleName();
    private MakeToast mMakeToast;							// Toast Message 사용용

    // Main Layout
    RelativeLayout funcArea, chipsArea, delayArea, whileArea, ifelseArea, sensorArea, minimapArea;		// chips layout
    LinearLayout minimapLineaArea;															// 미니맵에 선 들어가는 layout
    CustomListView listView;																// chip, viewer 목록 표시
    Button viewerBtn;																		// viewer 버튼
    Animation dropUp = null;																// 애니메이션, 사라질때 사용

    // Adapter
    RoboAdapter roboAdapter; 																// robots chip adapter
    CViewerAdapter viewerAdapter;															// cviewer adapter

    // ArrayList, Bean
    ArrayList<String> tabTitleList = new ArrayList<>();										// Tab 별 이름 list
    ArrayList<RoboChipBean> chipsList = new ArrayList<>();									// robots chip 리스트(저장)
    ArrayList<String> arrayLoadVariableNames = new ArrayList<>();							// Load 시 Variable 명 저장용

    private ArrayList<String> cViewerStr = new ArrayList<>();								// CViewer 문자열 리스트
    private ArrayList<String> redoQueue = new ArrayList<>();								// Undo redo 리스트
    private Stack<String> undoStack = new Stack<>();										// Undo 스택

    // Etc
    public int nSelectedTabIndex = -1;														// 현재 선택된 tab index
    int mCellSelectPosition = 0;															// 현재 선택된 cell index
    int undoRedoCellPosition = -1;															// redo시 cell index 저장용
    private String PATH_TO_SAVE = "";														// 저장할 디렉토리 경로
    private boolean flagCViewer = false;													// cViewer에 있는지(mode 변경용)

    public BluetoothService mBluetoothService;												// Bluetooth Service

    /**
     * Undo 함수.
     * Stack에 저장된 문자열로 예전 상태 불러옴
     */
    private void undoArrayList() {

        int nUndoIndex = undoStack.size() - 2;   // 스택 index
        if(nUndoIndex < 0) {
            mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cannot_undo)); // 되돌릴것이 없습니다.
        } else {

            String strXml = undoStack.get(undoStack.size() - 1);        // stack에 있는 마지막 문자열 (백업)
            String strRestore = undoStack.get(undoStack.size() - 2);    // 되돌리기로 불러올 문자열

            redoQueue.add(strXml);							            // 백업을 redo 리스트에 저장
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
        String strXml = "";

        try {
            File file = new File((Constants.mFilePath == null ? PATH_TO_SAVE : Constants.mFilePath) + "/" + strPath);
            if(file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String str = null;

                while ((str = br.readLine()) != null) {
                    strXml += str + "\n";
                }
            } else {
                mMakeToast.viewMessage(getResources().getString(R.string.edit_btn_error_load));
            }
        } catch (Exception e) {

        }

        // 실제 파일 적용해주는 함수
        LoadFileParsing(strXml, false);
    }

    /**
     * 실제 파일 적용해주는 함수
     * @param strXml            저장된 프로젝트 문자열
     * @param setUndo           Undo 여부
     */
    public void LoadFileParsing(String strXml, boolean setUndo) {

        allDeleteArr(setUndo);      // 현재 로드 되어있는 상태 삭제
        arrayLoadVariableNames.clear();

        // 문자열 파싱해주는 부분
        if (strXml.length() > 0)
        {
            boolean bMainFlag = false;


            ArrayList<String> lines = new ArrayList<>();
            String str = strXml.replaceAll("\r", "");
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

                        SharedPreferences pref = getSharedPreferences("smartrogic", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("titles", strTitle);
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

                    SharedPreferences pref = getSharedPreferences("pref", 0); // 기존 값 불러오기
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("variable", name);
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
     * @param nPosition      변경하려는 cell 위치
     * @param oSettingBean   저장 될 bean
     */
    public void SettingDialogCallBack(int nPosition, SettingBean oSettingBean) {

        chipsList.get(nPosition).setSetting(oSettingBean); // 새로 만든 설정 계약서(재계약)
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
        SharedPreferences pref = getSharedPreferences("smartrogic", 0);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("titles", null);
        editor.commit();

        setTabButtonsOnMenus(false);

        // 현재 view에 보이는 것 삭제
        loadSelectedTabOnView(nSelectedTabIndex);

        // variable 저장되어 있는 것 삭제
        arrayLoadVariableNames.clear();

        SharedPreferences pref2 = getSharedPreferences("pref", 0); // 기존 값 불러오기
        SharedPreferences.Editor editor2 = pref2.edit();
        editor2.putString("variable", null);
        editor2.commit();

        // 모두 지우고 추가로 처리 해주는 부분
        chipsList.clear(); // 전체 다 지우고, 초기화 해주는데
        saveArrayListToFile(chipsList, -1);

        // 기본적으로 시작은 main으로 하기 위해서 초기화 시킴
        RoboChipBean temp = new RoboChipBean();
        temp.setType(-1);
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
        downLoadHandler.sendEmptyMessage(200);
        mBluetoothService.disconnect();
        mMakeToast.viewMessage(getResources().getString(R.string.msg_bt_disconnected));
    }
}
