/*
 * Builds the 35 pages of an in-app help ViewPager. Each page inflates one shared layout and looks
 * up its title, headline, main image, title image and numbered content text and image slots. A
 * switch on the page position then fills those slots with drawables and strings, picking drawable
 * variants by the device language for en, ko and zh. Two private helpers write through fields set
 * during that lookup, so they only affect the page being built. Image sizes are given in abstract
 * units times a density-derived scale, and each page's own view serves as its pager key.
 */
package kr.co.brinoto.apps.smartrogic.tutorial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;

/**
 * Per-page view references live in fields rather than locals and are overwritten on every
 * instantiateItem call. After a call they point at the most recently built page, which may be a
 * neighbour the pager pre-built rather than the one on screen.
 */
public class HelpPage extends PagerAdapter{
    /**
     * Created once from the constructor's context and reused to inflate every page.
     */
    private final LayoutInflater mInflater;
    /**
     * Stays null until the first instantiateItem. setBackground reads resources through it, so the
     * helpers must only run after inflation in the same call.
     */
    private View mView = null;
    private TextView mTitle;
    private TextView mHeadline;
    private ImageView mMainImage;
    private ImageView mTitleImage;
    /**
     * Six text slots. The lookup loop in instantiateItem assigns indices 0 to 4 from the ids
     * content0 to content4, and the switch cases write into whichever of those they need.
     */
    private final TextView[] content;
    /**
     * Image slots parallel to content: index i pairs with the view found under the id imagei, so
     * contentImage[i] and content[i] describe one help item.
     */
    private final ImageView[] contentImage;
    /**
     * Scratch array of drawable ids for the current page. Every case that reads it assigns a fresh
     * array first, so a value left over from a previous page is never read.
     */
    private int[] imageResources;
    /**
     * Multiplier applied by layoutRatio to convert abstract size units into pixels. It is fixed
     * once in the constructor from the display density.
     */
    private float scale;



    /**
     * Shared scratch LayoutParams, last written by whichever of setBackground or layoutRatio ran
     * most recently. Page 6 relies on this: it reuses the params left by the preceding layoutRatio
     * call.
     */
    private ViewGroup.LayoutParams params;

    /**
     * Needs a Context that can return the window service, because the screen density is read from
     * the default display here.
     */
    public HelpPage(Context context){
        mInflater = LayoutInflater.from(context);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        // Both arrays are allocated once and only their elements are replaced on each page build,
        // so they can stay final.
        this.content = new TextView[6];
        this.contentImage = new ImageView[6];
        // Density values of exactly 3, 4 and 5 are halved to 1.5, 2 and 2.5. Other values, such as
        // 1.0, 2.0 or 2.625, pass through unchanged. For example, on a density-3 screen
        // layoutRatio(image, 120, 40) yields 180 by 60 pixels instead of 360 by 120.
        this.scale = metrics.density;
        if(scale == 3)
            scale = 1.5f;
        else if(scale == 4)
            scale = 2f;
        else if(scale==5)
            scale = 2.5f;
    }

    /**
     * The pager asks for positions 0 to 34, which map one-to-one onto the 35 cases of the switch
     * in instantiateItem.
     */
    @Override
    public int getCount() {
        return 35;
    }

    /**
     * instantiateItem returns the page view itself as its key, so plain reference identity is
     * enough to match a view to its key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }


    /**
     * Uses the older View-container overload. The container is cast to ViewPager for addView, so
     * it must be a ViewPager. Every page starts from the same layout and differs only in what the
     * switch writes into its slots.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        // Package name for the getIdentifier lookups below. It comes from the static
        // MainActivity.mMainActivity, so that field must be set before any help page is built.
        final String PACKAGE_NAME = MainActivity.mMainActivity.getPackageName();
        // Inflated with a null root, so the layout's root layout_ attributes are not applied here.
        // The pager supplies the page's layout params when the view is added.
        mView = mInflater.inflate(R.layout.temp_helpview, null);
        mTitle = (TextView) mView.findViewById(R.id.title_letter);
        mHeadline = (TextView) mView.findViewById(R.id.headline);
        mMainImage = (ImageView) mView.findViewById(R.id.image);
        mTitleImage = (ImageView) mView.findViewById(R.id.title_image);

        // Two-letter language code of the current locale, such as "en", "ko" or "zh". Cases
        // compare it with equals, and for any other code the per-language branches do not run, so
        // those slots keep what the layout defines.
        final String language = mView.getResources().getConfiguration().locale.getLanguage();
        // English-only text and image slots. They are filled and shown only on page 23, where they
        // replace generic slots 0 and 2.
        final TextView content0en = (TextView) mView.findViewById(R.id.content0en);
        final TextView content2en = (TextView) mView.findViewById(R.id.content2en);
        final ImageView image0en = (ImageView) mView.findViewById(R.id.image0en);
        final ImageView image2en = (ImageView) mView.findViewById(R.id.image2en);

        // Finds slots by building id names at run time. For example, i=3 resolves "content3" and
        // "image3" in this package. getIdentifier yields 0 when no such id exists.
        for(int i = 0; i<5; i++){
            String id = "content"+i;
            int resId = mView.getResources().getIdentifier(id, "id", PACKAGE_NAME);
            this.content[i] = (TextView) mView.findViewById(resId);
            String imageId = "image"+i;
            int imageResId = mView.getResources().getIdentifier(imageId, "id", PACKAGE_NAME);
            this.contentImage[i] = (ImageView) mView.findViewById(imageResId);
        }

        // Positions are zero-based, while the string resources are numbered from 1. Position n
        // uses help_page(n+1)_title, help_page(n+1)_headline and help_page(n+1)_contentK.
        switch(position){
            case 0:
                // Title icon sized 50 by 50 units. At scale 2.0 that is 100 by 100 pixels.
                setBackground(R.drawable.help_screen, R.drawable.help_mainicon, R.string.help_page1_title, R.string.help_page1_headlne);
                layoutRatio(mTitleImage, 50, 50);
                break;
            case 1:
                // A title image id of 0 tells setBackground to leave the layout's own title image
                // in place.
                setBackground(R.drawable.help_program, 0, R.string.help_page2_title, R.string.help_page2_headline);
                break;
            case 2:
                setBackground(R.drawable.help_function, R.drawable.help_chips_functions, R.string.help_page3_title, R.string.help_page3_headline);
                // Two explained items. The second icon is resized to 120 by 40 units, while the
                // first keeps its layout size.
                contentImage[0].setImageResource(R.drawable.help_function_add);
                contentImage[1].setImageResource(R.drawable.help_function_tab);
                layoutRatio(contentImage[1], 120, 40);
                content[0].setText(mView.getResources().getString(R.string.help_page3_content1));
                content[1].setText(mView.getResources().getString(R.string.help_page3_content2));
                break;
            case 3:
                setBackground(R.drawable.help_option_screen, R.drawable.help_option_icon, R.string.help_page4_title, R.string.help_page4_headline);
                layoutRatio(mTitleImage, 50, 50);
                // Five option icons in the same order as the strings help_page4_content1 to
                // help_page4_content5.
                imageResources = new int[]{R.drawable.help_option_back, R.drawable.help_option_copy, R.drawable.help_option_cut, R.drawable.help_option_paste, R.drawable.help_option_del};
                // i indexes the slot and icon array while j is always i+1 for the 1-based string
                // name. For example, i=0 pairs help_option_back with help_page4_content1. All five
                // slots 0 to 4 are used.
                for(int i = 0, j=1; i<5; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    String id = "help_page4_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 4:
                setBackground(R.drawable.help_option_bottom, 0, R.string.help_page5_title, R.string.help_page5_headline);
                // Four bottom-bar icons, filling slots 0 to 3 with help_page5_content1 to
                // help_page5_content4.
                imageResources = new int[]{R.drawable.help_option_bottom_cviewer, R.drawable.help_option_bottom_undo, R.drawable.help_option_bottom_redo, R.drawable.help_option_bottom_del};
                for(int i = 0, j=1; i<4; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    String id = "help_page5_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 5:
                // Only the main screenshot differs per language. Title icon, title and headline
                // are the same resources in every branch.
                if (language.equals("en"))
                    setBackground(R.drawable.help_setting_en, R.drawable.help_setting_icon, R.string.help_page6_title, R.string.help_page6_headline);
                else if (language.equals("ko"))
                    setBackground(R.drawable.help_setting, R.drawable.help_setting_icon, R.string.help_page6_title, R.string.help_page6_headline);
                else if (language.equals("zh"))
                    setBackground(R.drawable.help_setting_zh, R.drawable.help_setting_icon, R.string.help_page6_title, R.string.help_page6_headline);
                layoutRatio(mTitleImage, 50, 50);
                break;
            case 6:
                if (language.equals("en")) {
                    // Each language supplies its own screenshot and its own pair of connection
                    // icons for slots 0 and 1.
                    setBackground(R.drawable.help_setting_bluetooth_en, 0, R.string.help_page7_title, R.string.help_page7_headline);
                    contentImage[0].setImageResource(R.drawable.help_setting_icon_ble_en);
                    contentImage[1].setImageResource(R.drawable.help_setting_icon_otg_en);
                } else if (language.equals("ko")) {
                    setBackground(R.drawable.help_setting_bluetooth, 0, R.string.help_page7_title, R.string.help_page7_headline);
                    contentImage[0].setImageResource(R.drawable.help_setting_icon_ble);
                    contentImage[1].setImageResource(R.drawable.help_setting_icon_otg);

                } else if (language.equals("zh")) {
                    setBackground(R.drawable.help_setting_bluetooth_zh, 0, R.string.help_page7_title, R.string.help_page7_headline);
                    contentImage[0].setImageResource(R.drawable.help_setting_icon_ble_zh);
                    contentImage[1].setImageResource(R.drawable.help_setting_icon_otg_zh);
                }
                // layoutRatio leaves params pointing at contentImage[0]'s LayoutParams, now 100 by
                // 50 units. Both images are then given that same object, so slot 1 takes the
                // identical size.
                layoutRatio(contentImage[0], 100, 50);
                contentImage[0].setLayoutParams(params);
                contentImage[1].setLayoutParams(params);
                // Text for the two icons does not vary by language in code. The string resources
                // themselves resolve per locale.
                content[0].setText(mView.getResources().getString(R.string.help_page7_content1));
                content[1].setText(mView.getResources().getString(R.string.help_page7_content2));
                break;
            case 7:
                // The Korean icon set is assigned first, so the loop below still has four ids when
                // the language is none of en, ko or zh.
                imageResources = new int[]{R.drawable.help_setting_icon_newfile, R.drawable.help_setting_icon_save, R.drawable.help_setting_icon_saveas, R.drawable.help_setting_icon_load};
                if(language.equals("en")) {
                    setBackground(R.drawable.help_setting_save_en, 0, R.string.help_page8_title, R.string.help_page8_headline);
                    imageResources = new int[]{R.drawable.help_setting_icon_newfile_en, R.drawable.help_setting_icon_save_en, R.drawable.help_setting_icon_saveas_en, R.drawable.help_setting_icon_load_en};
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_setting_save, 0, R.string.help_page8_title, R.string.help_page8_headline);
                    imageResources = new int[]{R.drawable.help_setting_icon_newfile, R.drawable.help_setting_icon_save, R.drawable.help_setting_icon_saveas, R.drawable.help_setting_icon_load};
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_setting_save_zh, 0, R.string.help_page8_title, R.string.help_page8_headline);
                    imageResources = new int[]{R.drawable.help_setting_icon_newfile_zh, R.drawable.help_setting_icon_save_zh, R.drawable.help_setting_icon_saveas_zh, R.drawable.help_setting_icon_load_zh};
                }
                // Four save-and-load items. Each icon is resized to 120 by 40 units and paired
                // with help_page8_content1 to help_page8_content4.
                for(int i = 0, j=1; i<4; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    params = contentImage[i].getLayoutParams();
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page8_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 8:
                // Screenshot, title and headline only. The content slots keep whatever the layout
                // defines.
                setBackground(R.drawable.help_setting_ex, 0, R.string.help_page9_title, R.string.help_page9_headline);
                break;
            case 9:
                if(language.equals("en")) {
                    // Language-specific screenshot with no title icon and no content items.
                    setBackground(R.drawable.help_lock_en, 0, R.string.help_page10_title, R.string.help_page10_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_lock, 0, R.string.help_page10_title, R.string.help_page10_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_lock_zh, 0, R.string.help_page10_title, R.string.help_page10_headline);
                }
                break;
            case 10:
                if(language.equals("en")) {
                    // Same pattern as the previous page: one localized screenshot, with title and
                    // headline shared across languages.
                    setBackground(R.drawable.help_setting_firmware_en, 0, R.string.help_page11_title, R.string.help_page11_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_setting_firmware, 0, R.string.help_page11_title, R.string.help_page11_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_setting_firmware_zh, 0, R.string.help_page11_title, R.string.help_page11_headline);
                }
                break;
            case 11:
                if(language.equals("en")) {
                    // Localized main screenshot. The margin adjustment and three items below apply
                    // in every language.
                    setBackground(R.drawable.help_robot_en, 0, R.string.help_page12_title, R.string.help_page12_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_robot, 0, R.string.help_page12_title, R.string.help_page12_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_robot_zh, 0, R.string.help_page12_title, R.string.help_page12_headline);
                }
                // The cast requires the main image's layout params to be margin params, or it
                // throws ClassCastException. Margins are 10 units per side, so 15 pixels each at
                // scale 1.5.
                ViewGroup.MarginLayoutParams mainLayout = (ViewGroup.MarginLayoutParams) mMainImage.getLayoutParams();
                mainLayout.setMargins((int)(10*scale), (int)(10*scale), (int)(10*scale), (int)(10*scale));
                mMainImage.setLayoutParams(mainLayout);
                // Three run-control icons for slots 0 to 2, matched with help_page12_content1 to
                // help_page12_content3.
                imageResources = new int[]{R.drawable.help_main_down, R.drawable.help_main_run, R.drawable.help_main_stop};
                for(int i = 0, j=1; i<3; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    String id = "help_page12_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 12:
                // From here on most pages show a chip's dialog as the main image and the chip
                // itself as the title image.
                setBackground(R.drawable.help_chips_dc_dialog, R.drawable.help_chips_dc, R.string.help_page13_title, R.string.help_page13_headline);
                imageResources = new int[]{R.drawable.help_chips_check, R.drawable.help_chips_dc_fb, R.drawable.help_chips_gauge};
                for(int i = 0, j=1; i<3; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    String id = "help_page13_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                // The resizes happen after the loop and touch only slots 1 and 2. Slot 1 becomes
                // 120 by 40 units and slot 2 becomes 170 by 40, a wider shape for the gauge image;
                // slot 0 keeps its layout size.
                layoutRatio(contentImage[1], 120, 40);
                layoutRatio(contentImage[2], 170, 40);
                break;
            case 13:
                setBackground(R.drawable.help_chips_servo_dialog, R.drawable.help_chips_servo, R.string.help_page14_title, R.string.help_page14_headline);
                // Same check and gauge icons as the previous page, but only two items. The gauge
                // now sits in slot 1 and is widened to 170 by 40 units.
                imageResources = new int[]{R.drawable.help_chips_check, R.drawable.help_chips_gauge};
                for(int i = 0, j=1; i<2; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    String id = "help_page14_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                layoutRatio(contentImage[1], 170, 40);
                break;
            case 14:
                if(language.equals("en")) {
                    // The chip icon is the same in every branch. Only the dialog screenshot is
                    // localized.
                    setBackground(R.drawable.help_chips_voice_dialog_en, R.drawable.help_chips_voice, R.string.help_page15_title, R.string.help_page15_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_voice_dialog, R.drawable.help_chips_voice, R.string.help_page15_title, R.string.help_page15_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_voice_dialog_zh, R.drawable.help_chips_voice, R.string.help_page15_title, R.string.help_page15_headline);
                }
                // Single item using the shared check icon at its layout size, with
                // help_page15_content1.
                contentImage[0].setImageResource(R.drawable.help_chips_check);
                content[0].setText(mView.getResources().getString(R.string.help_page15_content1));
                break;
            case 15:
                if(language.equals("en")) {
                    // Same one-item structure as the previous page: localized dialog screenshot,
                    // shared chip icon and a single check item.
                    setBackground(R.drawable.help_chips_on_dialog_en, R.drawable.help_chips_on, R.string.help_page16_title, R.string.help_page16_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_on_dialog, R.drawable.help_chips_on, R.string.help_page16_title, R.string.help_page16_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_on_dialog_zh, R.drawable.help_chips_on, R.string.help_page16_title, R.string.help_page16_headline);
                }
                contentImage[0].setImageResource(R.drawable.help_chips_check);
                content[0].setText(mView.getResources().getString(R.string.help_page16_content1));
                break;
            case 16:
                if(language.equals("en")) {
                    // Same one-item structure again, with a localized dialog and one check item
                    // text.
                    setBackground(R.drawable.help_chips_off_dialog_en, R.drawable.help_chips_off, R.string.help_page17_title, R.string.help_page17_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_off_dialog, R.drawable.help_chips_off, R.string.help_page17_title, R.string.help_page17_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_off_dialog_zh, R.drawable.help_chips_off, R.string.help_page17_title, R.string.help_page17_headline);
                }
                contentImage[0].setImageResource(R.drawable.help_chips_check);
                content[0].setText(mView.getResources().getString(R.string.help_page17_content1));
                break;
            case 17:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_variable_dialog_en, R.drawable.help_chips_variable, R.string.help_page18_title, R.string.help_page18_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_variable_dialog, R.drawable.help_chips_variable, R.string.help_page18_title, R.string.help_page18_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_variable_dialog_zh, R.drawable.help_chips_variable, R.string.help_page18_title, R.string.help_page18_headline);
                }
                // Name and value field images, each resized to 120 by 40 units inside the loop,
                // paired with help_page18_content1 and help_page18_content2.
                imageResources = new int[]{R.drawable.help_chips_variable_name, R.drawable.help_chips_variable_value};
                for(int i = 0, j=1; i<2; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page18_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 18:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_calculate_dialog_en, R.drawable.help_chips_calculate, R.string.help_page19_title, R.string.help_page19_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_calculate_dialog, R.drawable.help_chips_calculate, R.string.help_page19_title, R.string.help_page19_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_calculate_dialog_zh, R.drawable.help_chips_calculate, R.string.help_page19_title, R.string.help_page19_headline);
                }
                // Three items for tab, operator and save-to. Each is resized to 120 by 40 units
                // and paired with help_page19_content1 to help_page19_content3.
                imageResources = new int[]{R.drawable.help_chips_calculate_tab, R.drawable.help_chips_calculate_operator, R.drawable.help_chips_calculate_saveto};
                for(int i = 0, j=1; i<3; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    params = contentImage[i].getLayoutParams();
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page19_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 19:
                // Screenshot, chip icon, title and headline only, identical for every language.
                setBackground(R.drawable.help_chips_delay_dialog, R.drawable.help_chips_delay, R.string.help_page20_title, R.string.help_page20_headline);
                break;
            case 20:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_while_dialog_en, R.drawable.help_chips_while, R.string.help_page21_title, R.string.help_page21_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_while_dialog, R.drawable.help_chips_while, R.string.help_page21_title, R.string.help_page21_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_while_dialog_zh, R.drawable.help_chips_while, R.string.help_page21_title, R.string.help_page21_headline);
                }
                // The loop bound of 2 means only the first two ids, tab and operator, are placed.
                // They go into slots 0 and 1 with help_page21_content1 and help_page21_content2.
                imageResources = new int[]{R.drawable.help_chips_calculate_tab, R.drawable.help_chips_calculate_operator, R.drawable.help_chips_calculate_saveto};
                for(int i = 0, j=1; i<2; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    params = contentImage[i].getLayoutParams();
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page21_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 21:
                // Screenshot, chip icon, title and headline only, with no content items.
                setBackground(R.drawable.help_chips_loop_dialog, R.drawable.help_chips_loop, R.string.help_page22_title, R.string.help_page22_headline);
                break;
            case 22:
                setBackground(R.drawable.help_chips_break_dialog, R.drawable.help_chips_break, R.string.help_page23_title, R.string.help_page23_headline);
                break;
            case 23:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_ifelse_dialog_en, R.drawable.help_chips_ifelse, R.string.help_page24_title, R.string.help_page24_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_ifelse_dialog, R.drawable.help_chips_ifelse, R.string.help_page24_title, R.string.help_page24_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_ifelse_dialog_zh, R.drawable.help_chips_ifelse, R.string.help_page24_title, R.string.help_page24_headline);
                }
                // For English, slots 0 and 2 move to the dedicated en views and the generic slot 0
                // and 2 views are set to GONE, so they take up no layout space. The other
                // languages fill the generic slots directly.
                if(language.equals("en")){
                    image0en.setVisibility(View.VISIBLE);
                    content0en.setVisibility(View.VISIBLE);
                    image0en.setImageResource(R.drawable.help_chips_ifelse_port);
                    content0en.setText(mView.getResources().getString(R.string.help_page24_content1));
                    image2en.setVisibility(View.VISIBLE);
                    content2en.setVisibility(View.VISIBLE);
                    image2en.setImageResource(R.drawable.help_chips_ifelse_compare);
                    content2en.setText(mView.getResources().getString(R.string.help_page24_content3));
                    // The English replacement images are given the same 120 by 40 unit size as the
                    // generic icons.
                    layoutRatio(image0en, 120, 40);
                    layoutRatio(image2en, 120, 40);
                    contentImage[0].setVisibility(View.GONE);
                    contentImage[2].setVisibility(View.GONE);
                    content[0].setVisibility(View.GONE);
                    content[2].setVisibility(View.GONE);
                }
                else{
                    // Non-English path: the port and compare icons go into generic slots 0 and 2
                    // and are resized the same way.
                    contentImage[0].setImageResource(R.drawable.help_chips_ifelse_port);
                    layoutRatio(contentImage[0], 120, 40);
                    contentImage[2].setImageResource(R.drawable.help_chips_ifelse_compare);
                    layoutRatio(contentImage[2], 120, 40);
                }
                // Slots 1, 3 and 4 are filled identically for every language, each at 120 by 40
                // units.
                contentImage[1].setImageResource(R.drawable.help_chips_icon_portcheck);
                layoutRatio(contentImage[1], 120, 40);
                contentImage[3].setImageResource(R.drawable.help_chips_calculate_tab);
                layoutRatio(contentImage[3], 120, 40);
                contentImage[4].setImageResource(R.drawable.help_chips_calculate_operator);
                layoutRatio(contentImage[4], 120, 40);
                // Writes help_page24_content1 to help_page24_content5 into all five generic text
                // slots. For English, slots 0 and 2 also receive text even though those views are
                // GONE, and their visible copies already hold content1 and content3.
                for(int i = 0, j=1; i<5; i++, j++){
                    String id = "help_page24_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 24:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_ir5_dialog_en, R.drawable.help_chips_ir5, R.string.help_page25_title, R.string.help_page25_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_ir5_dialog, R.drawable.help_chips_ir5, R.string.help_page25_title, R.string.help_page25_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_ir5_dialog_zh, R.drawable.help_chips_ir5, R.string.help_page25_title, R.string.help_page25_headline);
                }
                // One port-setting item at 120 by 40 units with help_page25_content1.
                contentImage[0].setImageResource(R.drawable.help_chips_icon_portsetting);
                layoutRatio(contentImage[0], 120, 40);
                content[0].setText(mView.getResources().getString(R.string.help_page25_content1));
                break;
            case 25:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_ir8_dialog_en, R.drawable.help_chips_ir8, R.string.help_page26_title, R.string.help_page26_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_ir8_dialog, R.drawable.help_chips_ir8, R.string.help_page26_title, R.string.help_page26_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_ir8_dialog_zh, R.drawable.help_chips_ir8, R.string.help_page26_title, R.string.help_page26_headline);
                }
                // Same single port-setting item as the previous page, with help_page26_content1.
                contentImage[0].setImageResource(R.drawable.help_chips_icon_portsetting);
                layoutRatio(contentImage[0], 120, 40);
                content[0].setText(mView.getResources().getString(R.string.help_page26_content1));
                break;
            case 26:
                // Dialog, chip icon, title and headline only. Nothing is written into the content
                // slots.
                if(language.equals("en"))
                    setBackground(R.drawable.help_chips_ble12_dialog_en, R.drawable.help_chips_ble12, R.string.help_page27_title, R.string.help_page27_headline);
                else if(language.equals("ko"))
                    setBackground(R.drawable.help_chips_ble12_dialog, R.drawable.help_chips_ble12, R.string.help_page27_title, R.string.help_page27_headline);
                else if(language.equals("zh"))
                    setBackground(R.drawable.help_chips_ble12_dialog_zh, R.drawable.help_chips_ble12, R.string.help_page27_title, R.string.help_page27_headline);
                break;
            case 27:
                // Same background-only pattern, using this chip's dialog and icon.
                if(language.equals("en"))
                    setBackground(R.drawable.help_chips_ble10_dialog_en, R.drawable.help_chips_ble10, R.string.help_page28_title, R.string.help_page28_headline);
                else if(language.equals("ko"))
                    setBackground(R.drawable.help_chips_ble10_dialog, R.drawable.help_chips_ble10, R.string.help_page28_title, R.string.help_page28_headline);
                else if(language.equals("zh"))
                    setBackground(R.drawable.help_chips_ble10_dialog_zh, R.drawable.help_chips_ble10, R.string.help_page28_title, R.string.help_page28_headline);
                break;
            case 28:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_contact_dialog_en, R.drawable.help_chips_contact, R.string.help_page29_title, R.string.help_page29_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_contact_dialog, R.drawable.help_chips_contact, R.string.help_page29_title, R.string.help_page29_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_contact_dialog_zh, R.drawable.help_chips_contact, R.string.help_page29_title, R.string.help_page29_headline);
                }
                // Port and on/off icons, each 120 by 40 units, paired with help_page29_content1
                // and help_page29_content2. This two-item shape repeats for the next several
                // sensor chips.
                imageResources = new int[]{R.drawable.help_chips_icon_port, R.drawable.help_chips_icon_onoff};
                for(int i = 0, j=1; i<2; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    params = contentImage[i].getLayoutParams();
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page29_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 29:
                // Background only, identical across languages.
                setBackground(R.drawable.help_chips_rand_dialog, R.drawable.help_chips_rand, R.string.help_page30_title, R.string.help_page30_headline);
                break;
            case 30:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_ir_dialog_en, R.drawable.help_chips_ir, R.string.help_page31_title, R.string.help_page31_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_ir_dialog, R.drawable.help_chips_ir, R.string.help_page31_title, R.string.help_page31_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_ir_dialog_zh, R.drawable.help_chips_ir, R.string.help_page31_title, R.string.help_page31_headline);
                }
                // Same two-item port and on/off layout as the contact chip page, with help_page31
                // strings.
                imageResources = new int[]{R.drawable.help_chips_icon_port, R.drawable.help_chips_icon_onoff};
                for(int i = 0, j=1; i<2; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    params = contentImage[i].getLayoutParams();
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page31_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 31:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_magnetic_dialog_en, R.drawable.help_chips_magnetic, R.string.help_page32_title, R.string.help_page32_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_magnetic_dialog, R.drawable.help_chips_magnetic, R.string.help_page32_title, R.string.help_page32_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_magnetic_dialog_zh, R.drawable.help_chips_magnetic, R.string.help_page32_title, R.string.help_page32_headline);
                }
                // Same two-item port and on/off layout, with help_page32 strings.
                imageResources = new int[]{R.drawable.help_chips_icon_port, R.drawable.help_chips_icon_onoff};
                for(int i = 0, j=1; i<2; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    params = contentImage[i].getLayoutParams();
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page32_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 32:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_pir_dialog_en, R.drawable.help_chips_pir, R.string.help_page33_title, R.string.help_page33_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_pir_dialog, R.drawable.help_chips_pir, R.string.help_page33_title, R.string.help_page33_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_pir_dialog_zh, R.drawable.help_chips_pir, R.string.help_page33_title, R.string.help_page33_headline);
                }
                // Same two-item port and on/off layout, with help_page33 strings.
                imageResources = new int[]{R.drawable.help_chips_icon_port, R.drawable.help_chips_icon_onoff};
                for(int i = 0, j=1; i<2; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    params = contentImage[i].getLayoutParams();
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page33_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 33:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_tilt_dialog_en, R.drawable.help_chips_tilt, R.string.help_page34_title, R.string.help_page34_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_tilt_dialog, R.drawable.help_chips_tilt, R.string.help_page34_title, R.string.help_page34_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_tilt_dialog_zh, R.drawable.help_chips_tilt, R.string.help_page34_title, R.string.help_page34_headline);
                }
                // Same two-item port and on/off layout, with help_page34 strings.
                imageResources = new int[]{R.drawable.help_chips_icon_port, R.drawable.help_chips_icon_onoff};
                for(int i = 0, j=1; i<2; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    params = contentImage[i].getLayoutParams();
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page34_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            case 34:
                if(language.equals("en")) {
                    setBackground(R.drawable.help_chips_color_dialog_en, R.drawable.help_chips_color, R.string.help_page35_title, R.string.help_page35_headline);
                }
                else if(language.equals("ko")) {
                    setBackground(R.drawable.help_chips_color_dialog, R.drawable.help_chips_color, R.string.help_page35_title, R.string.help_page35_headline);
                }
                else if(language.equals("zh")) {
                    setBackground(R.drawable.help_chips_color_dialog_zh, R.drawable.help_chips_color, R.string.help_page35_title, R.string.help_page35_headline);
                }
                // The second icon here is a colour image instead of the on/off icon. Both are
                // sized 120 by 40 units.
                imageResources = new int[]{R.drawable.help_chips_icon_port, R.drawable.help_chips_color_color};
                for(int i = 0, j=1; i<2; i++, j++){
                    contentImage[i].setImageResource(imageResources[i]);
                    params = contentImage[i].getLayoutParams();
                    layoutRatio(contentImage[i], 120, 40);
                    String id = "help_page35_content"+j;
                    int resId = mView.getResources().getIdentifier(id, "string", PACKAGE_NAME);
                    content[i].setText(mView.getResources().getString(resId));
                }
                break;
            // Reached only for positions outside 0 to 34, which getCount keeps the pager from
            // requesting. The page would then show the bare layout.
            default:
                break;

        }
        ((ViewPager)container).addView(mView, null);
        // The same view that was just added to the pager is returned as the key, which
        // isViewFromObject and destroyItem depend on.
        return mView;
    }
    /**
     * Fills the four fixed header slots of the current page. It must run after instantiateItem's
     * lookups, because it writes through mMainImage, mTitleImage, mTitle, mHeadline and mView.
     */
    private void setBackground(int mainImage, int titleImage, int title, int headline){
        mMainImage.setImageResource(mainImage);
        // Zero means "no title image", and in that case the layout's default title image stays
        // untouched.
        if(titleImage!=0) mTitleImage.setImageResource(titleImage);
        mTitle.setText(mView.getResources().getString(title));
        mHeadline.setText(mView.getResources().getString(headline));
        // The headline's layout height is forced to 0 pixels after its text is set. This also
        // leaves the shared params field pointing at the headline's params until the next helper
        // call.
        params = mHeadline.getLayoutParams();
        params.height = 0;
        mHeadline.setLayoutParams(params);
    }
    /**
     * Converts a size in abstract units to pixels by multiplying each side by scale and
     * truncating. For example, at scale 1.5, 170 by 40 becomes 255 by 60. It leaves params
     * pointing at this image's LayoutParams.
     */
    private void layoutRatio(ImageView image, int width, int height){
        params = image.getLayoutParams();
        params.width = (int)(width * scale);
        params.height = (int)(height * scale);
        image.setLayoutParams(params);
    }

    /**
     * The object is the view returned by instantiateItem, so casting it back to View and removing
     * it from the pager undoes that call's addView.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }
}
