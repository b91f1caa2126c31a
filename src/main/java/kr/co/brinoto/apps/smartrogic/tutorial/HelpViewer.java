/*
 * Shows the help pages full screen in a ViewPager filled by HelpPage, with a "current / total"
 * page counter. A close button finishes the activity, and a list button opens a dialog of page
 * titles that jumps straight to the chosen page. onCreate wires these views and then applies the
 * language taken from preferences or the system. Each time the dialog opens, titleListDialog
 * refills the shared title list through setTitleList and preselects the page last chosen, kept in
 * tempPosition.
 */
package kr.co.brinoto.apps.smartrogic.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.brinoto.apps.smartrogic.R;

public class HelpViewer extends Activity {
    private final String TAG = "HelpViewer";
    private TextView curCount;
    private HelpViewer mHelpViewer = this;
    private ViewPager mViewPager;
    private ArrayList<String> mTitleList;
    private HelpAdapter mHelpAdapter;
    private String language;

    /**
     * Page last picked from the title list. 0 means nothing was picked, so the list opens at the
     * top.
     */
    private int tempPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Small and normal screens are locked to portrait, while larger layouts may still rotate.
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_helpview);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ImageButton closeButotn = (ImageButton) findViewById(R.id.button_close);
        closeButotn.setOnClickListener(v -> {
            mHelpViewer.finish();
        });
        ImageButton listButton = (ImageButton) findViewById(R.id.button_list);
        listButton.setOnClickListener(v -> {
            titleListDialog();
        });
        HelpPage helpPage = new HelpPage(this);
        mViewPager.setAdapter(helpPage);
        // Returning false lets the ViewPager's own touch handling run after this listener. Posting
        // defers reading the current item until that handling has settled the page, so the counter
        // shows the new page and not the old one.
        mViewPager.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Pages are counted from 1, so item 0 shows "1".
                        curCount.setText("" + (mViewPager.getCurrentItem() + 1));
                    }
                });
            }
            return false;
        });

        curCount = (TextView) findViewById(R.id.current_count);
        curCount.setText("1");

        TextView maxCount = (TextView) findViewById(R.id.max_count);
        // The total comes from the adapter, so it follows however many pages HelpPage reports.
        maxCount.setText(String.valueOf(helpPage.getCount()));

        mTitleList = new ArrayList<>();
        // The adapter wraps mTitleList directly, so it stays empty until setTitleList fills that
        // same list.
        mHelpAdapter = new HelpAdapter(this, 0, mTitleList);

        String syslanguage = getResources().getConfiguration().locale.getLanguage(); // 운영체제 언어 확인
        SharedPreferences prefs = getSharedPreferences("PREF_LANGUAGE", MODE_PRIVATE);
        // A stored language overrides the system one. The system language is used only when no
        // value is stored under that key.
        language = prefs.getString("PREF_LANGUAGE", syslanguage);
        // Runs after the layout is inflated, so only strings looked up afterwards can reflect the
        // chosen language.
        setLocale();
        mViewPager.invalidate();
    }

    private void setLocale() {
        // Built from a language code alone, with no country part.
        Locale localeConfig = new Locale(language);
        // Changes the default locale for the whole process, not only for this activity.
        Locale.setDefault(localeConfig);
        Configuration config = new Configuration();
        config.locale = localeConfig;

        // A fresh Configuration carrying only the locale is applied to the application context's
        // resources, together with the current display metrics.
        getApplicationContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void setTitleList() {
        // Clearing first keeps the list at 35 titles each time the dialog reopens, rather than
        // appending another 35.
        mTitleList.clear();
        // help_page1_title through help_page35_title, one per HelpPage page, must all exist. A
        // missing name yields id 0, and getString(0) throws.
        for (int i = 0; i < 35; i++) {
            // For example, i = 0 gives "help_page1_title".
            String name = "help_page" + (i + 1) + "_title";
            int id = getResources().getIdentifier(name, "string", getPackageName());
            mTitleList.add(getResources().getString(id));
        }
    }

    private void titleListDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before setContentView below, because an AlertDialog installs its own
        // layout when first shown, and that would replace content set earlier.
        alertDialog.show();
        Window dialog_window = alertDialog.getWindow();
        if (dialog_window != null) {
            dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog_window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        LayoutInflater mInflater = LayoutInflater.from(this);
        View inflateContent = mInflater.inflate(R.layout.listview_help_title, null);
        ListView titleListView = (ListView) inflateContent.findViewById(R.id.help_title);
        setTitleList();
        titleListView.setAdapter(mHelpAdapter);
        alertDialog.setContentView(inflateContent);
        // Swipes never update tempPosition, so the list reopens at the last title picked from it,
        // not at the page currently on screen.
        if (tempPosition != 0) {
            titleListView.setSelection(tempPosition);
        } else {
            titleListView.setSelectionAfterHeaderView();
        }
        titleListView.setOnItemClickListener((parent, view, position, id) -> {
            // A list position equals the page index. Picking the page already shown only closes
            // the dialog.
            if (mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position);
                // setCurrentItem does not pass through the touch listener, so the counter is
                // updated here.
                curCount.setText(String.valueOf(mViewPager.getCurrentItem() + 1));
                tempPosition = position;
            }
            alertDialog.dismiss();
        });
        TextView title = (TextView) alertDialog.findViewById(R.id.alert_title);
        title.setText("Help List");
    }
}
