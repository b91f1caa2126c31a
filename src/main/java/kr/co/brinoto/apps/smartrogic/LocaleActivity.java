/*
 * Lets the user pick the app language from a fixed list of codes shown through LoadAdapter.
 * Tapping the current language only shows a toast. Any other code is applied through
 * MainActivity.langChange and saved in the PREF_LANGUAGE preferences file under the same key, and
 * then the screen closes.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class LocaleActivity extends Activity {
    public static LocaleActivity localeActivity = null;
    ListView listView;
    LoadAdapter loadAdapter;
    Toast toast;

    ArrayList<String> fileNameList = new ArrayList<>();

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private final String PREF_LANGUAGE = "PREF_LANGUAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_locale);

        localeActivity = this;

        listView = findViewById(R.id.listview);
        updateFileList();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Compares the current locale's language code with the tapped code; list positions
            // follow the order of fileNameList.
            if (getResources().getConfiguration().locale.getLanguage().equals(fileNameList.get(position))) {
                // One toast is kept and its text reset, so repeated taps do not stack new toasts.
                if (toast == null) {
                    toast = Toast.makeText(MainActivity.mMainActivity, getResources().getString(R.string.dialog_language), Toast.LENGTH_SHORT);
                } else {
                    toast.setText(getResources().getString(R.string.dialog_language));
                }
                toast.show();
            } else {
                MainActivity.mMainActivity.langChange(fileNameList.get(position));

                pref = getSharedPreferences(PREF_LANGUAGE, 0);
                editor = pref.edit();
                editor.putString(PREF_LANGUAGE, fileNameList.get(position));
                // commit writes synchronously, so the choice is stored before the activity
                // finishes.
                editor.commit();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points to this instance, so a newer instance's handle
        // is kept.
        if (localeActivity == this) {
            localeActivity = null;
        }
    }

    public void updateFileList() { // 언어 목록을 리스트 변수에 저장하고 어댑터를 설정하는 메소드
        // The order of these adds sets the row positions that the click listener reads back.
        fileNameList.add("en");
        fileNameList.add("ko");
        fileNameList.add("zh");

        loadAdapter = new LoadAdapter(this, fileNameList);
        listView.setAdapter(loadAdapter);
    }
}
