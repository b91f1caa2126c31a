/*
 * Shows a grid of up to twelve example project tiles, first as a menu of step books and then as
 * the projects inside one step, and loads the chosen project from a raw resource. mStep names the
 * current page, and imgChange redraws the grid for it. mStepMenuPageCheck tells the shared click
 * handler whether a tap picks a step or a project, and mstepOldCheck tells it whether the old set
 * of steps is in use. Lock flags kept as JSON in shared preferences decide which menu tiles are
 * locked. Picking a project can pass through a key selection dialog and then a load dialog, after
 * which readRaw reads the file and hands its text to MainActivity or SettingActivity. Touching the
 * title area goes back one level.
 */
package kr.co.brinoto.apps.smartrogic;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import kr.co.brinoto.apps.smartrogic.bean.LockBean;

/**
 * Keeps all page state in instance fields. Every slot array is indexed 1 to 12 with index 0 left
 * null, so every slot loop starts at 1.
 */
public class ExampleActivity extends Activity {
	/**
	 * Back arrow in the title area. It is hidden only on the main step menu and shown on every
	 * other page.
	 */
	private ImageView mImgBack;
	private TextView txTitle;

	/**
	 * Six containers of image tiles. Each page sets each one to VISIBLE, INVISIBLE (which keeps
	 * its space) or GONE (which removes its space) to fit its count of tiles.
	 */
	private LinearLayout exam_img_area1;
	private LinearLayout exam_img_area2;
	private LinearLayout exam_img_area3;
	private LinearLayout exam_img_area4;
	private LinearLayout exam_img_area5;
	private LinearLayout exam_img_area6;

	/**
	 * Caption containers that pair one for one with exam_img_area1 to 6. Every page gives each the
	 * same visibility as its matching image container.
	 */
	private LinearLayout exam_tx_area1;
	private LinearLayout exam_tx_area2;
	private LinearLayout exam_tx_area3;
	private LinearLayout exam_tx_area4;
	private LinearLayout exam_tx_area5;
	private LinearLayout exam_tx_area6;

	/**
	 * Title area. Its touch listener in onCreate serves as the back control.
	 */
	private RelativeLayout exam_back_area;
	
	/**
	 * Page keys stored in mStep and switched on in imgChange. STR_STEP_01 to STR_STEP_07 are the
	 * project pages of the current steps.
	 */
	private final String STR_STEP_01 = "Step01";
	private final String STR_STEP_02 = "Step02";
	private final String STR_STEP_03 = "Step03";
	private final String STR_STEP_04 = "Step04";
	private final String STR_STEP_05 = "Step05";
	private final String STR_STEP_06 = "Step06";
	private final String STR_STEP_07 = "Step07";
	
	/**
	 * Project pages of the old steps. They are reached only from the old menu, where mstepOldCheck
	 * is true.
	 */
	private final String STR_OLD_STEP_01 = "OldStep01";
	private final String STR_OLD_STEP_02 = "OldStep02";
	private final String STR_OLD_STEP_03 = "OldStep03";
	private final String STR_OLD_STEP_04 = "OldStep04";
	private final String STR_OLD_STEP_05 = "OldStep05";
	private final String STR_OLD_STEP_06 = "OldStep06";
	
	/**
	 * Keys for the StepR project page, the main step menu and the old step menu. For a project
	 * page, the lower-cased key must equal the first "_" token of its raw resource names. For
	 * example, "OldStep03" becomes "oldstep03".
	 */
	private final String STR_STEP_R 	 = "StepR";
	private final String STR_STEP_None 	 = "None";
	private final String STR_STEP_Old 	 = "Old";
	
	/**
	 * Used both as the name of the preferences file and as the key of the JSON string stored
	 * inside it.
	 */
	private final String PREF_JSON_LOCK ="PREF_JSON_LOCK";
	
	/**
	 * Static reference to the running instance. It is set in onCreate and cleared in onDestroy
	 * only while it still points to that instance.
	 */
	public static ExampleActivity exampleActivity;
	/**
	 * Tile images in slots 1 to 12. onCreate tags them "01" to "12" for matching against raw
	 * resource names.
	 */
	private final ImageView[] mImgViews = new ImageView[13];
	/**
	 * Lock overlays over the same slots. clickInit shows them for locked menu tiles, and viewInit
	 * hides them again for project pages.
	 */
	private final ImageView[] mLockViews = new ImageView[13];
	/**
	 * Year label for each slot, made visible only by the old-step project pages.
	 */
	private final TextView[] yrViews = new TextView[13];
	/**
	 * Caption for each slot. The two menus clear it to "" because their tiles carry no caption.
	 */
	private final TextView[] txViews = new TextView[13];

	/**
	 * Current page key. It starts at the main menu, so the first imgChange in onCreate draws the
	 * step menu.
	 */
	private String mStep = STR_STEP_None;

	/**
	 * True on both menus and false on project pages. It selects which branch of mImgClick handles
	 * a tap.
	 */
	private boolean mStepMenuPageCheck = true;
	/**
	 * Set by the old menu and cleared only by the main menu. It therefore stays true on every page
	 * opened from the old menu, and back navigation uses it to return to the old menu rather than
	 * the main menu.
	 */
	private boolean mstepOldCheck = false;
	/**
	 * Set on touch-down in the title area. It is cleared 300 ms after touch-up, or at once on the
	 * main menu. While it is true, tile taps are ignored so that one press cannot both go back and
	 * pick a tile.
	 */
	private boolean isBackPressed = false;
	/**
	 * The four "_" tokens of the chosen raw resource name: step, slot, name and key. mImgClick
	 * fills them, the key dialog may replace the key, and readRaw joins all four back together
	 * with "_".
	 */
	private String rawFieldName_Step;
	private String rawFieldName_Num;
	private String rawFieldName_Name;
	private String rawFieldName_Key;
	
	/**
	 * Key selection dialog, kept in a field so showRcSelectToDialog does not open a second copy
	 * while one is showing. showLoadToDialog uses its own local dialog instead.
	 */
	private Dialog dialog;
	/**
	 * Lock flags restored from preferences in onCreate. The new-step list drives the main menu and
	 * the old-step list drives the old menu.
	 */
	private LockBean mLockBean;
	
	/**
	 * Sets tile and lock clickability for a menu. An index of 1 reads the new-step flags and 2
	 * reads the old-step flags; any other value leaves every tile unclickable. List entry i maps
	 * to slot i+1, so the list may hold at most 12 entries. Slots beyond the list's end stay
	 * unclickable from the first loop. For example, flags [false, true] leave slot 1 open and slot
	 * 2 locked.
	 */
	private void clickInit(int index){
		
		// Disables every tile first, so a slot without a flag cannot be tapped.
		for (int i = 1; i < mImgViews.length; i++)
			mImgViews[i].setClickable(false);

		if(index == 1){
			for (int i=0; i<mLockBean.getNewStepCheck().size(); i++)
			{
				// Locked tile: the overlay is raised to the front and becomes clickable, while the
				// tile beneath it stops responding.
				if(mLockBean.getNewStepCheck().get(i) == true)
				{
					mLockViews[i + 1].setVisibility(View.VISIBLE);
					mLockViews[i + 1].bringToFront();
					mLockViews[i + 1].setClickable(true);
					mImgViews[i + 1].setClickable(false);
				}
				else if(mLockBean.getNewStepCheck().get(i) == false)
				{
					// Unlocked tile: the overlay is removed and the tile is raised and made
					// tappable.
					mLockViews[i + 1].setVisibility(View.GONE);
					mLockViews[i + 1].setClickable(false);
					mImgViews[i + 1].bringToFront();
					mImgViews[i + 1].setClickable(true);
				}
			}
		}
		else if(index == 2){
			// Applies the same rules to the old-step list for the old menu.
			for (int i=0; i<mLockBean.getOldStepCheck().size(); i++)
			{
				if(mLockBean.getOldStepCheck().get(i) == true)
				{
					mLockViews[i + 1].setVisibility(View.VISIBLE);
					mLockViews[i + 1].bringToFront();
					mLockViews[i + 1].setClickable(true);
					mImgViews[i + 1].setClickable(false);
				}
				else if(mLockBean.getOldStepCheck().get(i) == false)
				{
					mLockViews[i + 1].setVisibility(View.GONE);
					mLockViews[i + 1].setClickable(false);
					mImgViews[i + 1].bringToFront();
					mImgViews[i + 1].setClickable(true);
				}
			}
		}

	}
	
	/**
	 * Redraws the grid for a page key. A key that matches no case leaves the screen unchanged.
	 */
	private void imgChange(String mStep) {
		switch (mStep) {
		case STR_STEP_01:
			imgChangeStep01();
			break;
		case STR_STEP_02:
			imgChangeStep02();
			break;
		case STR_STEP_03:
			imgChangeStep03();
			break;
		case STR_STEP_04:
			imgChangeStep04();
			break;
		case STR_STEP_05:
			imgChangeStep05();
			break;
		case STR_STEP_06:
			imgChangeStep06();
			break;
		case STR_STEP_07:
			imgChangeStep07();
			break;
			
		case STR_OLD_STEP_01:
			imgChangeOldStep01();
			break;
		case STR_OLD_STEP_02:
			imgChangeOldStep02();
			break;
		case STR_OLD_STEP_03:
			imgChangeOldStep03();
			break;
		case STR_OLD_STEP_04:
			imgChangeOldStep04();
			break;
		case STR_OLD_STEP_05:
			imgChangeOldStep05();
			break;
		case STR_OLD_STEP_06:
			imgChangeOldStep06();
			break;
			
		case STR_STEP_R:
			imgChangeStepR();
			break;
		case STR_STEP_None:
			imgCheckStepNone();
			break;	
		case STR_STEP_Old:
			imgChangeStepOld();
			break;
		}
	}
	
	/**
	 * Tap handler shared by all twelve tiles. On a menu it turns the tapped tile into a page key
	 * and redraws. On a project page it finds the raw resource for the tapped slot and opens a
	 * dialog.
	 */
	private View.OnClickListener mImgClick = new View.OnClickListener() {

		public void onClick(View view) {
			// Drops taps that arrive while the title area is pressed or within 300 ms of its
			// release.
			if (isBackPressed)
				return;

			if (mStepMenuPageCheck) {

				// On the old menu, tiles 1 to 6 open the old step pages. Tiles 7, 8 and 9 always
				// open Step07, StepR and the old menu, whatever mstepOldCheck is.
				if (view.getId() == R.id.exam_img1) {
					if(mstepOldCheck){
						mStep = STR_OLD_STEP_01;
					}else {
						mStep = STR_STEP_01;
					}
					
				} else if (view.getId() == R.id.exam_img2) {
					if(mstepOldCheck){
						mStep = STR_OLD_STEP_02;
					}else {
						mStep = STR_STEP_02;
					}
				} else if (view.getId() == R.id.exam_img3) {
					if(mstepOldCheck){
						mStep = STR_OLD_STEP_03;
					}else {
						mStep = STR_STEP_03;
					}
				} else if (view.getId() == R.id.exam_img4) {
					if(mstepOldCheck){
						mStep = STR_OLD_STEP_04;
					}else {
						mStep = STR_STEP_04;
					}
				} else if (view.getId() == R.id.exam_img5) {
					if(mstepOldCheck){
						mStep = STR_OLD_STEP_05;
					}else {
						mStep = STR_STEP_05;
					}
				} else if (view.getId() == R.id.exam_img6) {
					if(mstepOldCheck){
						mStep = STR_OLD_STEP_06;
					}else {
						mStep = STR_STEP_06;
					}
				} else if (view.getId() == R.id.exam_img7) {
					mStep = STR_STEP_07;
				}  else if (view.getId() == R.id.exam_img8) {
					mStep = STR_STEP_R;
				}  else if (view.getId() == R.id.exam_img9) {
					mStep = STR_STEP_Old;
				} 
				// A tile with no case above, such as 10 to 12, leaves mStep unchanged, so the
				// current menu is simply redrawn.
				imgChange(mStep);
			} else {
				// Example Raw File Valid Check
				Field fields[] = R.raw.class.getFields();

				for (Field field : fields) {
					String name = field.getName();

					// This one field is skipped by name. Every other field name must hold at least
					// two "_" tokens, or nextToken throws NoSuchElementException.
					if (!name.equals("$change")) {
						StringTokenizer tokens = new StringTokenizer(name, "_");
						rawFieldName_Step = tokens.nextToken();
						rawFieldName_Num = tokens.nextToken();

						// For example, on page "Step05", tapping the tile tagged "03" matches a
						// name whose first two tokens are "step05" and "03". The step and slot
						// fields are overwritten for every name scanned, so they describe the
						// chosen file only after a match. If nothing matches, no dialog opens.
						if (rawFieldName_Step.equals(mStep.toLowerCase())) {
							if (rawFieldName_Num.equals(view.getTag())) {
								rawFieldName_Name = tokens.nextToken();
								rawFieldName_Key = tokens.nextToken();
								// A matching name needs four tokens. A key of "none" goes straight
								// to the load dialog. Any other key sends the user to the key
								// dialog first, which replaces rawFieldName_Key with the chosen
								// key.
								if (rawFieldName_Key.equals("none")) {
									showLoadToDialog();
									break;
								} else {
									showRcSelectToDialog();
									break;
								}
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Each old-step page builder calls viewInit first to clear the menu's locks. It then fits the
	 * containers to its tile count, fills the slots from 1 upward with image, caption and year,
	 * and sets mStepMenuPageCheck to false so the next tap loads a file. Here only two tiles are
	 * needed: containers 2 and 3 keep their space, and 4 to 6 collapse.
	 */
	private void imgChangeOldStep01() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.INVISIBLE);
		exam_img_area3.setVisibility(View.INVISIBLE);
		exam_img_area4.setVisibility(View.GONE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.INVISIBLE);
		exam_tx_area3.setVisibility(View.INVISIBLE);
		exam_tx_area4.setVisibility(View.GONE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.oldstep01_09_ssireumbot);
		mImgViews[2].setImageResource(R.drawable.oldstep01_11_carriagebot);

		txViews[1].setText("09 SsireumBot");
		txViews[2].setText("11 CarriageBot");

		yrViews[1].setVisibility(View.VISIBLE);
		yrViews[2].setVisibility(View.VISIBLE);
		yrViews[1].setText("2014");
		yrViews[2].setText("2014");
		// Shows year labels for slots 1 to 2, matching the two tiles filled above.
		setYearText(2);
		
		txTitle.setText("Old Project : Step01");
		mStepMenuPageCheck = false;
	}

	private void imgChangeOldStep02() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.INVISIBLE);
		exam_img_area3.setVisibility(View.INVISIBLE);
		exam_img_area4.setVisibility(View.GONE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.INVISIBLE);
		exam_tx_area3.setVisibility(View.INVISIBLE);
		exam_tx_area4.setVisibility(View.GONE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.oldstep02_05_jetbot);
		mImgViews[2].setImageResource(R.drawable.oldstep02_11_folkliftbot);

		txViews[1].setText("05 JetBot");
		txViews[2].setText("11 FolkliftBot");

		yrViews[1].setVisibility(View.VISIBLE);
		yrViews[2].setVisibility(View.VISIBLE);
		yrViews[1].setText("2014");
		yrViews[2].setText("2014");
		setYearText(2);
		
		txTitle.setText("Old Project : Step02");
		mStepMenuPageCheck = false;
	}

	private void imgChangeOldStep03() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.INVISIBLE);
		exam_img_area4.setVisibility(View.GONE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.INVISIBLE);
		exam_tx_area4.setVisibility(View.GONE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		// Four tiles, so the first two containers are shown and the third only keeps its space.
		mImgViews[1].setImageResource(R.drawable.oldstep03_04_scooterbot);
		mImgViews[2].setImageResource(R.drawable.oldstep03_06_sweepbot);
		mImgViews[3].setImageResource(R.drawable.oldstep03_07_blazebot);
		mImgViews[4].setImageResource(R.drawable.oldstep03_11_humanbot);

		txViews[1].setText("04 ScooterBot");
		txViews[2].setText("06 SweepBot");
		txViews[3].setText("07 BlazeBot");
		txViews[4].setText("11 HumanBot");

		yrViews[1].setVisibility(View.VISIBLE);
		yrViews[2].setVisibility(View.VISIBLE);
		yrViews[3].setVisibility(View.VISIBLE);
		yrViews[4].setVisibility(View.VISIBLE);
		yrViews[1].setText("2014");
		yrViews[2].setText("2014");
		yrViews[3].setText("2014");
		yrViews[4].setText("2014");

		setYearText(4);
		
		txTitle.setText("Old Project : Step03");
		mStepMenuPageCheck = false;
	}

	private void imgChangeOldStep04() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.INVISIBLE);
		exam_img_area4.setVisibility(View.GONE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.INVISIBLE);
		exam_tx_area4.setVisibility(View.GONE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.oldstep04_04_dancingbot);
		mImgViews[2]
				.setImageResource(R.drawable.oldstep04_06_supercrocodilebot);
		mImgViews[3].setImageResource(R.drawable.oldstep04_07_bullbot);
		mImgViews[4].setImageResource(R.drawable.oldstep04_08_liftgrabbot);

		txViews[1].setText("04 DancingBot");
		txViews[2].setText("06 SupercrocodileBot");
		txViews[3].setText("07 BullBot");
		txViews[4].setText("08 LiftgrabBot");

		yrViews[1].setVisibility(View.VISIBLE);
		yrViews[2].setVisibility(View.VISIBLE);
		yrViews[3].setVisibility(View.VISIBLE);
		yrViews[4].setVisibility(View.VISIBLE);
		yrViews[1].setText("2014");
		yrViews[2].setText("2014");
		yrViews[3].setText("2014");
		yrViews[4].setText("2014");
		setYearText(4);
		
		txTitle.setText("Old Project : Step04");
		mStepMenuPageCheck = false;
	}

	private void imgChangeOldStep05() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.VISIBLE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.VISIBLE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		// Seven projects fill slots 1 to 7 across four visible containers.
		mImgViews[1].setImageResource(R.drawable.oldstep05_02_twinsbot);
		mImgViews[2].setImageResource(R.drawable.oldstep05_03_bumblebeebot);
		mImgViews[3].setImageResource(R.drawable.oldstep05_04_pushbot);
		mImgViews[4].setImageResource(R.drawable.oldstep05_05_pitchingbot);
		mImgViews[5].setImageResource(R.drawable.oldstep05_06_drumbot);
		mImgViews[6].setImageResource(R.drawable.oldstep05_07_hammerbot);
		mImgViews[7].setImageResource(R.drawable.oldstep05_08_hemirebot);
		// Slot 8 has no project on this page. Resource id 0 clears any image left from an earlier
		// page, and the caption is emptied to match.
		mImgViews[8].setImageResource(0);

		txViews[1].setText("02 TwinsBot");
		txViews[2].setText("03 BumblebeeBot");
		txViews[3].setText("04 PushBot");
		txViews[4].setText("05 PitchingBot");
		txViews[5].setText("06 DrumBot");
		txViews[6].setText("07 HammerBot");
		txViews[7].setText("08 HemireBot");
		txViews[8].setText("");

		yrViews[1].setVisibility(View.VISIBLE);
		yrViews[2].setVisibility(View.VISIBLE);
		yrViews[3].setVisibility(View.VISIBLE);
		yrViews[4].setVisibility(View.VISIBLE);
		yrViews[5].setVisibility(View.VISIBLE);
		yrViews[6].setVisibility(View.VISIBLE);
		yrViews[7].setVisibility(View.VISIBLE);
		yrViews[1].setText("2014");
		yrViews[2].setText("2014");
		yrViews[3].setText("2014");
		yrViews[4].setText("2014");
		yrViews[5].setText("2014");
		yrViews[6].setText("2014");
		yrViews[7].setText("2014");
		setYearText(7);
		
		txTitle.setText("Old Project : Step05");
		mStepMenuPageCheck = false;
	}
	private void imgChangeOldStep06() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.INVISIBLE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.INVISIBLE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.oldstep06_01_gatlingbot);
		mImgViews[2].setImageResource(R.drawable.oldstep06_02_bigmouthbot);
		mImgViews[3].setImageResource(R.drawable.oldstep06_04_weaponbot);
		mImgViews[4].setImageResource(R.drawable.oldstep06_05_shootingbot);
		mImgViews[5].setImageResource(R.drawable.oldstep06_08_gumdobot);
		// Only five projects exist here, so slot 6 is cleared the same way.
		mImgViews[6].setImageResource(0);

		txViews[1].setText("01 GatlingBot");
		txViews[2].setText("02 BigmouthBot");
		txViews[3].setText("04 WeaponBot");
		txViews[4].setText("05 ShootingBot");
		txViews[5].setText("08 GumdoBot");
		txViews[6].setText("");

		yrViews[1].setVisibility(View.VISIBLE);
		yrViews[2].setVisibility(View.VISIBLE);
		yrViews[3].setVisibility(View.VISIBLE);
		yrViews[4].setVisibility(View.VISIBLE);
		yrViews[5].setVisibility(View.VISIBLE);
		yrViews[1].setText("2014");
		yrViews[2].setText("2014");
		yrViews[3].setText("2014");
		yrViews[4].setText("2014");
		yrViews[5].setText("2014");
		setYearText(5);
		
		txTitle.setText("Old Project : Step06");
		mStepMenuPageCheck = false;
	}
	
	/**
	 * Step01 fills slots 3 to 11 only and hides the first image and caption containers.
	 */
	private void imgChangeStep01() {
		viewInit();

		exam_img_area1.setVisibility(View.GONE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.VISIBLE);
		exam_img_area5.setVisibility(View.VISIBLE);
		exam_img_area6.setVisibility(View.VISIBLE);

		exam_tx_area1.setVisibility(View.GONE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.VISIBLE);
		exam_tx_area5.setVisibility(View.VISIBLE);
		exam_tx_area6.setVisibility(View.VISIBLE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[3].setImageResource(R.drawable.step01_03_housebot);
		mImgViews[4].setImageResource(R.drawable.step01_04_helicopterbot);
		mImgViews[5].setImageResource(R.drawable.step01_05_racebot);
		mImgViews[6].setImageResource(R.drawable.step01_06_rabbitbot);
		mImgViews[7].setImageResource(R.drawable.step01_07_controlbot);
		mImgViews[8].setImageResource(R.drawable.step01_08_hittingbot);
		mImgViews[9].setImageResource(R.drawable.step01_09_deliverybot);
		mImgViews[10].setImageResource(R.drawable.step01_10_sensingbot);
		mImgViews[11].setImageResource(R.drawable.step01_11_snailbot);

		txViews[3].setText("03 HouseBot");
		txViews[4].setText("04 HelicopterBot");
		txViews[5].setText("05 RaceBot");
		txViews[6].setText("06 RabbitBot");
		txViews[7].setText("07 ControlBot");
		txViews[8].setText("08 HittingBot");
		txViews[9].setText("09 DeliveryBot");
		txViews[10].setText("10 SensingBot");
		txViews[11].setText("11 SnailBot");

		// Hides year labels that an old-step page may have left visible in these slots.
		yrViews[3].setVisibility(View.GONE);
		yrViews[4].setVisibility(View.GONE);
		yrViews[5].setVisibility(View.GONE);
		yrViews[6].setVisibility(View.GONE);
		yrViews[7].setVisibility(View.GONE);
		yrViews[8].setVisibility(View.GONE);
		yrViews[9].setVisibility(View.GONE);
		yrViews[10].setVisibility(View.GONE);
		yrViews[11].setVisibility(View.GONE);
		
		txTitle.setText("Example Project : Step01");
		mStepMenuPageCheck = false;
	}

	private void imgChangeStep02() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.VISIBLE);
		exam_img_area5.setVisibility(View.VISIBLE);
		exam_img_area6.setVisibility(View.VISIBLE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.VISIBLE);
		exam_tx_area5.setVisibility(View.VISIBLE);
		exam_tx_area6.setVisibility(View.VISIBLE);

		mImgBack.setVisibility(View.VISIBLE);

		// Step02 uses all eleven slots across all six containers, so no slot needs clearing.
		mImgViews[1].setImageResource(R.drawable.step02_01_kartbot);
		mImgViews[2].setImageResource(R.drawable.step02_02_canbot);
		mImgViews[3].setImageResource(R.drawable.step02_03_turtlebot);
		mImgViews[4].setImageResource(R.drawable.step02_04_servobot);
		mImgViews[5].setImageResource(R.drawable.step02_05_attackbot);
		mImgViews[6].setImageResource(R.drawable.step02_06_avoidbot);
		mImgViews[7].setImageResource(R.drawable.step02_07_fortressbot);
		mImgViews[8].setImageResource(R.drawable.step02_08_raybot);
		mImgViews[9].setImageResource(R.drawable.step02_09_axebot);
		mImgViews[10].setImageResource(R.drawable.step02_10_grabbot);
		mImgViews[11].setImageResource(R.drawable.step02_11_loaderbot);

		txViews[1].setText("01 KartBot");
		txViews[2].setText("02 CanBot");
		txViews[3].setText("03 TurtleBot");
		txViews[4].setText("04 ServoBot");
		txViews[5].setText("05 AttackBot");
		txViews[6].setText("06 AvoidBot");
		txViews[7].setText("07 FortressBot");
		txViews[8].setText("08 RayBot");
		txViews[9].setText("09 AxeBot");
		txViews[10].setText("10 GrabBot");
		txViews[11].setText("11 LoaderBot");
		
		txTitle.setText("Example Project : Step02");
		mStepMenuPageCheck = false;
	}

	private void imgChangeStep03() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.VISIBLE);
		exam_img_area5.setVisibility(View.VISIBLE);
		exam_img_area6.setVisibility(View.VISIBLE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.VISIBLE);
		exam_tx_area5.setVisibility(View.VISIBLE);
		exam_tx_area6.setVisibility(View.VISIBLE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.step03_01_invertbot);
		mImgViews[2].setImageResource(R.drawable.step03_02_combatbot);
		mImgViews[3].setImageResource(R.drawable.step03_03_frogbot);
		mImgViews[4].setImageResource(R.drawable.step03_04_lancerbot);
		mImgViews[5].setImageResource(R.drawable.step03_05_jeepbot);
		mImgViews[6].setImageResource(R.drawable.step03_06_cannonbot);
		mImgViews[7].setImageResource(R.drawable.step03_07_dinobot);
		mImgViews[8].setImageResource(R.drawable.step03_08_tornadobot);
		mImgViews[9].setImageResource(R.drawable.step03_09_superbikebot);
		mImgViews[10].setImageResource(R.drawable.step03_10_climbbot);
		mImgViews[11].setImageResource(R.drawable.step03_11_larvabot);

		txViews[1].setText("01 InvertBot");
		txViews[2].setText("02 CombatBot");
		txViews[3].setText("03 FrogBot");
		txViews[4].setText("04 LancerBot");
		txViews[5].setText("05 JeepBot");
		txViews[6].setText("06 CannonBot");
		txViews[7].setText("07 DinoBot");
		txViews[8].setText("08 TornadoBot");
		txViews[9].setText("09 SuperBikeBot");
		txViews[10].setText("10 ClimbBot");
		txViews[11].setText("11 LarvaBot");
		txTitle.setText("Example Project : Step03");
		mStepMenuPageCheck = false;
	}

	private void imgChangeStep04() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.VISIBLE);
		exam_img_area5.setVisibility(View.VISIBLE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.VISIBLE);
		exam_tx_area5.setVisibility(View.VISIBLE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.step04_01_soccerbot);
		mImgViews[2].setImageResource(R.drawable.step04_02_dicebot);
		mImgViews[3].setImageResource(R.drawable.step04_03_spikebot);
		mImgViews[4].setImageResource(R.drawable.step04_04_bugbot);
		mImgViews[5].setImageResource(R.drawable.step04_05_formulabot);
		mImgViews[6].setImageResource(R.drawable.step04_06_topbot);
		mImgViews[7].setImageResource(R.drawable.step04_07_boxingbot);
		mImgViews[8].setImageResource(R.drawable.step04_08_spacebot);
		mImgViews[9].setImageResource(R.drawable.step04_09_dragonbot);
		// Nine projects here, so slot 10 in the fifth container is cleared.
		mImgViews[10].setImageResource(0);

		txViews[1].setText("01 SoccerBot");
		txViews[2].setText("02 DiceBot");
		txViews[3].setText("03 SpikeBot");
		txViews[4].setText("04 BugBot");
		txViews[5].setText("05 FormulaBot");
		txViews[6].setText("06 TopBot");
		txViews[7].setText("07 BoxingBot");
		txViews[8].setText("08 SpaceBot");
		txViews[9].setText("09 DragonBot");
		txViews[10].setText("");
		
		txTitle.setText("Example Project : Step04");
		mStepMenuPageCheck = false;
	}

	private void imgChangeStep05() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.VISIBLE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.VISIBLE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.step05_01_riflebot);
		mImgViews[2].setImageResource(R.drawable.step05_02_supergrabbot);
		mImgViews[3].setImageResource(R.drawable.step05_03_supertankbot);
		mImgViews[4].setImageResource(R.drawable.step05_04_vikingbot);
		mImgViews[5].setImageResource(R.drawable.step05_05_dancingbot);
		mImgViews[6].setImageResource(R.drawable.step05_06_driftbot);
		mImgViews[7].setImageResource(R.drawable.step05_07_bowlingbot);
		// Eight projects exactly fill four containers, so nothing is cleared.
		mImgViews[8].setImageResource(R.drawable.step05_08_pelicanbot);

		txViews[1].setText("01 RifleBot");
		txViews[2].setText("02 SupergrabBot");
		txViews[3].setText("03 SupertankBot");
		txViews[4].setText("04 VikingBot");
		txViews[5].setText("05 DancingBot");
		txViews[6].setText("06 DriftBot");
		txViews[7].setText("07 BowlingBot");
		txViews[8].setText("08 PelicanBot");
		
		txTitle.setText("Example Project : Step05");
		mStepMenuPageCheck = false;
	}

	private void imgChangeStep06() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.VISIBLE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.VISIBLE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.step06_01_spinbot);
		mImgViews[2].setImageResource(R.drawable.step06_02_lizardbot);
		mImgViews[3].setImageResource(R.drawable.step06_03_golfbot);
		mImgViews[4].setImageResource(R.drawable.step06_04_crazybot);
		mImgViews[5].setImageResource(R.drawable.step06_05_shootingbot);
		mImgViews[6].setImageResource(R.drawable.step06_06_windbikebot);
		mImgViews[7].setImageResource(R.drawable.step06_07_nerobot);
		mImgViews[8].setImageResource(R.drawable.step06_08_scorpionbot);

		txViews[1].setText("01 SpinBot");
		txViews[2].setText("02 LizardBot");
		txViews[3].setText("03 GolfBot");
		txViews[4].setText("04 CrazyBot");
		txViews[5].setText("05 ShootingBot");
		txViews[6].setText("06 WindbikeBot");
		txViews[7].setText("07 NeroBot");
		txViews[8].setText("08 ScorpionBot");
		
		txTitle.setText("Example Project : Step06");
		mStepMenuPageCheck = false;
	}

	private void imgChangeStep07() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.GONE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.GONE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.step07_01_giantcarbot);
		mImgViews[2].setImageResource(R.drawable.step07_02_vendingmachinebot);
		mImgViews[3].setImageResource(R.drawable.step07_03_powerbattlebot);
		mImgViews[4].setImageResource(R.drawable.step07_04_gumdobot);
		mImgViews[5].setImageResource(R.drawable.step07_05_automationbot);
		// Five projects, so slot 6 is cleared.
		mImgViews[6].setImageResource(0);

		txViews[1].setText("01 GiantCarBot");
		txViews[2].setText("02 VendingMachineBot");
		txViews[3].setText("03 PowerBattleBot");
		txViews[4].setText("04 GumdoBot");
		txViews[5].setText("05 AutomationBot");
		txViews[6].setText("");
		
		txTitle.setText("Example Project : Step07");
		mStepMenuPageCheck = false;
	}

	/**
	 * Old step menu with six tiles. It calls viewInit, then clickInit(2), so the lock states from
	 * the old-step flags are the ones that remain. It sets both flags to true, so taps open old
	 * step pages and back returns to the main menu.
	 */
	private void imgChangeStepOld() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.GONE);
		exam_img_area5.setVisibility(View.GONE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.GONE);
		exam_tx_area5.setVisibility(View.GONE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgViews[1].setImageResource(R.drawable.step01);
		mImgViews[2].setImageResource(R.drawable.step02);
		mImgViews[3].setImageResource(R.drawable.step03);
		mImgViews[4].setImageResource(R.drawable.step04);
		mImgViews[5].setImageResource(R.drawable.step05);
		mImgViews[6].setImageResource(R.drawable.step06);

		clickInit(2);
		
		// Menu tiles carry no captions or years, so these are cleared.
		txViews[1].setText("");
		txViews[2].setText("");
		txViews[3].setText("");
		txViews[4].setText("");
		txViews[5].setText("");
		txViews[6].setText("");

		yrViews[1].setVisibility(View.GONE);
		yrViews[2].setVisibility(View.GONE);
		yrViews[3].setVisibility(View.GONE);
		yrViews[4].setVisibility(View.GONE);
		yrViews[5].setVisibility(View.GONE);
		yrViews[6].setVisibility(View.GONE);
		yrViews[7].setVisibility(View.GONE);
		yrViews[8].setVisibility(View.GONE);

		txTitle.setText("Old Example Project");
		mStepMenuPageCheck = true;
		mstepOldCheck = true;
		mImgBack.setVisibility(View.VISIBLE);
	}
	
	private void imgChangeStepR() {
		viewInit();

		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.VISIBLE);
		exam_img_area5.setVisibility(View.VISIBLE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.VISIBLE);
		exam_tx_area5.setVisibility(View.VISIBLE);
		exam_tx_area6.setVisibility(View.GONE);

		mImgBack.setVisibility(View.VISIBLE);

		mImgViews[1].setImageResource(R.drawable.stepr_01_bowbot);
		mImgViews[2].setImageResource(R.drawable.stepr_02_bulldozerbot);
		mImgViews[3].setImageResource(R.drawable.stepr_03_offroadbot);
		mImgViews[4].setImageResource(R.drawable.stepr_04_rubbergunbot);
		mImgViews[5].setImageResource(R.drawable.stepr_05_loaderbot);
		mImgViews[6].setImageResource(R.drawable.stepr_06_penguinbot);
		mImgViews[7].setImageResource(R.drawable.stepr_07_errandbot);
		mImgViews[8].setImageResource(R.drawable.stepr_08_tractorbot);
		mImgViews[9].setImageResource(R.drawable.stepr_09_cranebot);
		// Nine StepR projects, so slot 10 is cleared.
		mImgViews[10].setImageResource(0);

		txViews[1].setText("01 BowBot");
		txViews[2].setText("02 BulldozerBot");
		txViews[3].setText("03 OffroadBot");
		txViews[4].setText("04 RubbergunBot");
		txViews[5].setText("05 LoaderBot");
		txViews[6].setText("06 PenguinBot");
		txViews[7].setText("07 ErrandBot");
		txViews[8].setText("08 TractorBot");
		txViews[9].setText("09 CraneBot");
		txViews[10].setText("");
		
		txTitle.setText("Example Project : StepR");
		mStepMenuPageCheck = false;
	}

	/**
	 * Main step menu. It does not call viewInit, because clickInit(1) resets clickability and lock
	 * overlays itself.
	 */
	private void imgCheckStepNone() {
		exam_img_area1.setVisibility(View.VISIBLE);
		exam_img_area2.setVisibility(View.VISIBLE);
		exam_img_area3.setVisibility(View.VISIBLE);
		exam_img_area4.setVisibility(View.VISIBLE);
		exam_img_area5.setVisibility(View.VISIBLE);
		exam_img_area6.setVisibility(View.GONE);

		exam_tx_area1.setVisibility(View.VISIBLE);
		exam_tx_area2.setVisibility(View.VISIBLE);
		exam_tx_area3.setVisibility(View.VISIBLE);
		exam_tx_area4.setVisibility(View.VISIBLE);
		exam_tx_area5.setVisibility(View.VISIBLE);
		exam_tx_area6.setVisibility(View.GONE);

		// The top level has nowhere to go back to, so the back arrow is hidden.
		mImgBack.setVisibility(View.GONE);

		mImgViews[1].setImageResource(R.drawable.step01);
		mImgViews[2].setImageResource(R.drawable.step02);
		mImgViews[3].setImageResource(R.drawable.step03);
		mImgViews[4].setImageResource(R.drawable.step04);
		mImgViews[5].setImageResource(R.drawable.step05);
		mImgViews[6].setImageResource(R.drawable.step06);
		mImgViews[7].setImageResource(R.drawable.step07);
		mImgViews[8].setImageResource(R.drawable.stepr);
		mImgViews[9].setImageResource(R.drawable.step_old);
		
		clickInit(1);
		
		// Tiles 8 and 9 are made clickable after clickInit, which would otherwise leave them
		// unclickable when the new-step list has fewer than 8 or 9 entries.
		mImgViews[8].setClickable(true);
		mImgViews[9].setClickable(true);
		
		txViews[1].setText("");
		txViews[2].setText("");
		txViews[3].setText("");
		txViews[4].setText("");
		txViews[5].setText("");
		txViews[6].setText("");
		txViews[7].setText("");
		txViews[8].setText("");
		txViews[9].setText("");

		yrViews[1].setVisibility(View.GONE);
		yrViews[2].setVisibility(View.GONE);
		yrViews[3].setVisibility(View.GONE);
		yrViews[4].setVisibility(View.GONE);
		yrViews[5].setVisibility(View.GONE);
		yrViews[6].setVisibility(View.GONE);
		yrViews[7].setVisibility(View.GONE);
		yrViews[8].setVisibility(View.GONE);
		yrViews[9].setVisibility(View.GONE);
		
		txTitle.setText("Example Project");
		// Clears the old flag so later taps on tiles 1 to 6 open the new step pages.
		mStepMenuPageCheck = true;
		mstepOldCheck = false;
	}

	/**
	 * Rebuilds the raw name from the four tokens, finds its field in R.raw by reflection, reads
	 * that file as UTF-8 and passes its text on. If no field matches, it does nothing at all.
	 */
	private void readRaw() {
		String rawName = rawFieldName_Step + "_" + rawFieldName_Num + "_" + rawFieldName_Name + "_" + rawFieldName_Key;
		
		Field fields[] = R.raw.class.getFields();

		for (Field field : fields) {
			if (field.getName().equals(rawName)) {
				InputStream is = null;
				try {
					// getInt on a static field ignores its argument and returns the resource id.
					int resId = field.getInt(field);
					is = this.getResources().openRawResource(resId);
					InputStreamReader isr = new InputStreamReader(is, "utf-8");
					BufferedReader br = new BufferedReader(isr);
					StringBuilder sBuffer = new StringBuilder();
					String line;

					// Lines are joined with single spaces, so line breaks become spaces and the
					// text ends with one trailing space. For example, lines "a" and "b" give "a b
					// ".
					while ((line = br.readLine()) != null) {
						sBuffer.append(line);
						sBuffer.append(" ");
					}
					
					// The text is stored before the branch, so it is held in Constants whichever
					// path runs next.
					Constants.setLoadExampleFile(sBuffer.toString());

					// The Save button of the load dialog sets this flag. When it is false, the
					// text is parsed into MainActivity at once and the stored save name is
					// cleared. When it is true, SettingActivity's save dialog runs instead.
					if(!Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG){
						
						MainActivity.mMainActivity.LoadFileParsing(sBuffer.toString(), false);
						Constants.setSaveFileName(null);
						
					} else {
						
						SettingActivity.settingActivity.saveDialogRun();
						
					}
					
					// Closing here happens only on success, just before returning.
					is.close();
					return;
				} catch (Exception e) {
					Log.e("ExampleActivity", "Failed to load example " + rawName, e);
					if (is != null) {
						try {
							is.close();
						} catch (Exception ignored) {
						}
					}
					Toast.makeText(getApplicationContext(), R.string.edit_btn_failed_load, Toast.LENGTH_SHORT).show();
				}
				// Only one field can carry the name, so the scan stops after a failure as well.
				break;
			}
		}

	}
	
	/**
	 * Shows the year labels for slots 1 to num. num must be at most 12 to stay within yrViews.
	 */
	private void setYearText(int num) {
		for (int i = 1; i <= num; i++) {
			yrViews[i].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Undoes the menu state before a project page is drawn. All lock overlays are hidden and every
	 * tile becomes tappable, because project pages have no locks.
	 */
	private void viewInit() {
		for (int i = 1; i < mLockViews.length; i++) {
			mLockViews[i].setVisibility(View.GONE);
		}
		
		for (int i = 1; i < mImgViews.length; i++) {
			mImgViews[i].setClickable(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_example);
		
		exampleActivity = this;

		// A fresh bean is used when nothing is stored. The default string "null" returned by
		// getString marks that case.
		mLockBean = new LockBean();
		Gson jsonHelper = new Gson();
		SharedPreferences pref = getSharedPreferences(PREF_JSON_LOCK, 
		        android.content.Context.MODE_PRIVATE);
		String str = pref.getString(PREF_JSON_LOCK, "null");
		
		if(!str.equals("null")){
			// Replaces the fresh bean with the stored flags parsed by Gson.
			mLockBean = jsonHelper.fromJson(str, LockBean.class);
			
			// Logs each entry of the three flag lists for debugging.
			for(int i=0; i<mLockBean.getListCheck().size(); i++) {
				Log.e("test", "리스트 " + i + "번: " + mLockBean.getListCheck().get(i));
			}
			for(int i=0; i<mLockBean.getOldStepCheck().size(); i++) {
				Log.e("test", "구교재 " + i + "번: " + mLockBean.getOldStepCheck().get(i));
			}
			for(int i=0; i<mLockBean.getNewStepCheck().size(); i++) {
				Log.e("test", "신교재 " + i + "번: " + mLockBean.getNewStepCheck().get(i));
			}
		}
		// the password itself is never written to the log
		Log.e("test", "패스워드: " + (mLockBean.getPasssword() == null ? "null" : "****"));
		
		// Slot 0 of every array stays null. All loops and pages use slots 1 to 12.
		mImgViews[0] = null;
		mImgViews[1] = (ImageView) findViewById(R.id.exam_img1);
		mImgViews[2] = (ImageView) findViewById(R.id.exam_img2);
		mImgViews[3] = (ImageView) findViewById(R.id.exam_img3);
		mImgViews[4] = (ImageView) findViewById(R.id.exam_img4);
		mImgViews[5] = (ImageView) findViewById(R.id.exam_img5);
		mImgViews[6] = (ImageView) findViewById(R.id.exam_img6);
		mImgViews[7] = (ImageView) findViewById(R.id.exam_img7);
		mImgViews[8] = (ImageView) findViewById(R.id.exam_img8);
		mImgViews[9] = (ImageView) findViewById(R.id.exam_img9);
		mImgViews[10] = (ImageView) findViewById(R.id.exam_img10);
		mImgViews[11] = (ImageView) findViewById(R.id.exam_img11);
		mImgViews[12] = (ImageView) findViewById(R.id.exam_img12);

		yrViews[0] = null;
		yrViews[1] = (TextView) findViewById(R.id.exam_txt1);
		yrViews[2] = (TextView) findViewById(R.id.exam_txt2);
		yrViews[3] = (TextView) findViewById(R.id.exam_txt3);
		yrViews[4] = (TextView) findViewById(R.id.exam_txt4);
		yrViews[5] = (TextView) findViewById(R.id.exam_txt5);
		yrViews[6] = (TextView) findViewById(R.id.exam_txt6);
		yrViews[7] = (TextView) findViewById(R.id.exam_txt7);
		yrViews[8] = (TextView) findViewById(R.id.exam_txt8);
		yrViews[9] = (TextView) findViewById(R.id.exam_txt9);
		yrViews[10] = (TextView) findViewById(R.id.exam_txt10);
		yrViews[11] = (TextView) findViewById(R.id.exam_txt11);
		yrViews[12] = (TextView) findViewById(R.id.exam_txt12);

		txViews[0] = null;
		txViews[1] = (TextView) findViewById(R.id.exam_tx1);
		txViews[2] = (TextView) findViewById(R.id.exam_tx2);
		txViews[3] = (TextView) findViewById(R.id.exam_tx3);
		txViews[4] = (TextView) findViewById(R.id.exam_tx4);
		txViews[5] = (TextView) findViewById(R.id.exam_tx5);
		txViews[6] = (TextView) findViewById(R.id.exam_tx6);
		txViews[7] = (TextView) findViewById(R.id.exam_tx7);
		txViews[8] = (TextView) findViewById(R.id.exam_tx8);
		txViews[9] = (TextView) findViewById(R.id.exam_tx9);
		txViews[10] = (TextView) findViewById(R.id.exam_tx10);
		txViews[11] = (TextView) findViewById(R.id.exam_tx11);
		txViews[12] = (TextView) findViewById(R.id.exam_tx12);

		mLockViews[0] = null;
		mLockViews[1] = (ImageView) findViewById(R.id.lock_img1);
		mLockViews[2] = (ImageView) findViewById(R.id.lock_img2);
		mLockViews[3] = (ImageView) findViewById(R.id.lock_img3);
		mLockViews[4] = (ImageView) findViewById(R.id.lock_img4);
		mLockViews[5] = (ImageView) findViewById(R.id.lock_img5);
		mLockViews[6] = (ImageView) findViewById(R.id.lock_img6);
		mLockViews[7] = (ImageView) findViewById(R.id.lock_img7);
		mLockViews[8] = (ImageView) findViewById(R.id.lock_img8);
		mLockViews[9] = (ImageView) findViewById(R.id.lock_img9);
		mLockViews[10] = (ImageView) findViewById(R.id.lock_img10);
		mLockViews[11] = (ImageView) findViewById(R.id.lock_img11);
		mLockViews[12] = (ImageView) findViewById(R.id.lock_img12);
		
		mImgBack = (ImageView) findViewById(R.id.back);

		txTitle = (TextView) findViewById(R.id.alert_title);

		exam_img_area1 = (LinearLayout) findViewById(R.id.exam_img_area1);
		exam_img_area2 = (LinearLayout) findViewById(R.id.exam_img_area2);
		exam_img_area3 = (LinearLayout) findViewById(R.id.exam_img_area3);
		exam_img_area4 = (LinearLayout) findViewById(R.id.exam_img_area4);
		exam_img_area5 = (LinearLayout) findViewById(R.id.exam_img_area5);
		exam_img_area6 = (LinearLayout) findViewById(R.id.exam_img_area6);

		exam_tx_area1 = (LinearLayout) findViewById(R.id.exam_tx_area1);
		exam_tx_area2 = (LinearLayout) findViewById(R.id.exam_tx_area2);
		exam_tx_area3 = (LinearLayout) findViewById(R.id.exam_tx_area3);
		exam_tx_area4 = (LinearLayout) findViewById(R.id.exam_tx_area4);
		exam_tx_area5 = (LinearLayout) findViewById(R.id.exam_tx_area5);
		exam_tx_area6 = (LinearLayout) findViewById(R.id.exam_tx_area6);

		exam_back_area = (RelativeLayout) findViewById(R.id.title_area);
		
		// Draws the main menu. It must follow the view lookups because it touches every slot and
		// container.
		imgChange(mStep);
		
		// Back control. Returning true consumes the touch-down, so the matching touch-up is also
		// delivered here.
		exam_back_area.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Blocks tile taps while the title area is held down.
					isBackPressed = true;
					break;

				case MotionEvent.ACTION_UP:
					// On the main menu there is nothing to go back to, so only the flag is
					// cleared.
					if (!mStep.equals(STR_STEP_None)) {

						// Clears the flag after 300 ms, so a tile tap right after release is still
						// ignored.
						BackPressResetThread thread = new BackPressResetThread();
						thread.start();

						// mStep is never "None" here, so only mstepOldCheck decides this branch.
						// From any page opened from the old menu, the old menu is redrawn and the
						// switch exits. From the old menu itself, the empty branch falls through
						// to the main menu. For example, back from OldStep03 goes to Old, and back
						// again goes to None.
						if (mStep.equals(STR_STEP_None) || mstepOldCheck) {
							if (!mStep.equals(STR_STEP_Old)) {
								if (mstepOldCheck) {
									mStep = STR_STEP_Old;
									imgChange(mStep);
									break;
								}
							} else if (mStep.equals(STR_STEP_Old)) {
								if (mstepOldCheck) {
								} else {
									break;
								}
							} else {
								break;
							}
						}
						// New step project pages and the old menu both return to the main menu.
						mStep = STR_STEP_None;
						imgChange(mStep);
					} else {
						isBackPressed = false;
					}
					break;
				}
				return true;
			}
		});

		// Wires every slot to the shared tap handler and tags it with its two-digit number, such
		// as 5 to "05" and 12 to "12". This matches the slot token in raw names.
		for (int i = 1; i < mImgViews.length; i++) {
			mImgViews[i].setOnClickListener(mImgClick);
			txViews[i].setTextColor(Color.BLACK);

			if (i < 10)
				mImgViews[i].setTag("0" + i);
			else
				mImgViews[i].setTag("" + i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if no newer instance has already replaced it.
		if (exampleActivity == this) {
			exampleActivity = null;
		}
	}

	/**
	 * Load dialog with Load, Cancel and Save buttons. It uses a local dialog rather than the
	 * field, so the key dialog's open check is unaffected.
	 */
	public void showLoadToDialog() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_textview_btn3);

		Window window = dialog.getWindow();
		if (window != null) {
			// Runs the translucent dialog fullscreen, with the window resizing for the soft
			// keyboard.
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		TextView textTitle = (TextView) dialog.findViewById(R.id.alert_title);
		TextView textContent = (TextView) dialog.findViewById(R.id.alert_content);
		
		textTitle.setText("Example Project Load");
		textContent.setText(R.string.msg_warning_load_delete);

		Button btnApply = (Button) dialog.findViewById(R.id.btn_apply);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btnDefault = (Button) dialog.findViewById(R.id.btn_default);
		
		btnApply.setText(R.string.btn_load);

		// Load runs readRaw first, so the text is handed on before SettingActivity and this
		// activity are finished. readRaw takes whichever branch the flag currently selects.
		btnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				readRaw();
				SettingActivity.settingActivity.finish();
				finish();
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btnDefault.setText(R.string._save);
		
		// Save sets the flag before readRaw, so readRaw takes the save branch and runs
		// SettingActivity's save dialog. SettingActivity is not finished on this path.
		btnDefault.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Constants.FLAG_SAVE_IN_EXAMPLE_DIALOG = true;
				readRaw();
				finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Key dialog shown when the chosen project's file name carries a key other than "none". Its
	 * choice replaces rawFieldName_Key, and it then opens the load dialog.
	 */
	public void showRcSelectToDialog() {
		// Stops a second key dialog from opening while one is already showing.
		if (dialog != null && dialog.isShowing())
			return;

		dialog = new Dialog(this, android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_example_rc_key);

		Window window = dialog.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		CheckBox check1 = (CheckBox) dialog.findViewById(R.id.check1);
		CheckBox check2 = (CheckBox) dialog.findViewById(R.id.check2);
		CheckBox check3 = (CheckBox) dialog.findViewById(R.id.check3);
		CheckBox check4 = (CheckBox) dialog.findViewById(R.id.check4);

		LinearLayout linearChecks1 = (LinearLayout) dialog.findViewById(R.id.linear1);
		LinearLayout linearChecks2 = (LinearLayout) dialog.findViewById(R.id.linear2);

		// Steps 02 to 04, StepR and OldStep02 to 04 show only the first group, with check1 preset.
		// Steps 05 and 06 and OldStep05 to 06 show both groups, with check3 preset. Any other page
		// takes neither branch, so the layout's own visibility applies and nothing is preset.
		if (mStep.equals(STR_STEP_02) || mStep.equals(STR_STEP_03) || mStep.equals(STR_STEP_04) || mStep.equals(STR_STEP_R)
				|| mStep.equals(STR_OLD_STEP_02) || mStep.equals(STR_OLD_STEP_03) || mStep.equals(STR_OLD_STEP_04)) {
			linearChecks1.setVisibility(View.VISIBLE);
			linearChecks2.setVisibility(View.GONE);
			check1.setChecked(true);
			check2.setChecked(false);

		} else if (mStep.equals(STR_STEP_05) || mStep.equals(STR_STEP_06) || mStep.equals(STR_OLD_STEP_05) || mStep.equals(STR_OLD_STEP_06)) {
			linearChecks1.setVisibility(View.VISIBLE);
			linearChecks2.setVisibility(View.VISIBLE);
			check3.setChecked(true);
			check4.setChecked(false);
		}

		Button btnApply = (Button) dialog.findViewById(R.id.btn_apply);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

		btnApply.setText(R.string.btn_load);

		// The four boxes behave as one radio group: each click checks its own box and clears the
		// other three.
		check1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check1.setChecked(true);
				check2.setChecked(false);
				check3.setChecked(false);
				check4.setChecked(false);
			}
		});

		check2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check1.setChecked(false);
				check2.setChecked(true);
				check3.setChecked(false);
				check4.setChecked(false);
			}
		});

		check3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check1.setChecked(false);
				check2.setChecked(false);
				check3.setChecked(true);
				check4.setChecked(false);
			}
		});

		check4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check1.setChecked(false);
				check2.setChecked(false);
				check3.setChecked(false);
				check4.setChecked(true);
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Each box maps to a key token. If no box is checked, the key read from the
				// resource name is kept. For example, on Step05 with check3 preset, Apply sets
				// "bt10", and readRaw then looks for the name ending in "_bt10".
				if (check1.isChecked()) {
					rawFieldName_Key = "ir8";
				} else if (check2.isChecked()) {
					rawFieldName_Key = "ir5";
				} else if (check3.isChecked()) {
					rawFieldName_Key = "bt10";
				} else if (check4.isChecked()) {
					rawFieldName_Key = "bt12";
				}

				// The load dialog opens next, and this one is dismissed so the open check allows a
				// fresh key dialog later.
				showLoadToDialog();
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Background thread that clears isBackPressed 300 ms after it starts. It is an inner class so
	 * it can write the activity's field.
	 */
	class BackPressResetThread extends Thread {

		@Override
		public void run() {
			super.run();

			try {
				// If the sleep is interrupted, the stack trace is printed and the flag is still
				// cleared below.
				sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isBackPressed = false;
		}
	}
}
