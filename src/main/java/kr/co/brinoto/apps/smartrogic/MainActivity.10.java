package kr.co.brinoto.apps.smartrogic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Locale;
import kr.co.brinoto.apps.smartrogic.bean.RoboChipBean;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;
import kr.co.brinoto.apps.smartrogic.utils.MakeToast;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Main editing screen: chip palette panels, tab bar, minimap edit mode and settings launch; every
 * button's click is handled in onClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * -1 means the main tab, stored in the file "main"; 0 and up index into the saved tab title
	 * list.
	 */
	public int nSelectedTabIndex = -1;

	private static LinearLayout tabAddArea;
	View tabMain;
	ArrayList<String> tabTitleList = new ArrayList<String>();
	ArrayList<RoboChipBean> chipsList = new ArrayList<RoboChipBean>();
    RoboAdapter roboAdapter;
	RelativeLayout bottomMenu, chipsArea, funcArea, delayArea, whileArea,
	ifelseArea, sensorArea, minimapArea;
    LinearLayout minimapLineaArea, leftArea;
	RelativeLayout rightArea;
	Animation dropDown, dropUp, bottomdropDown, bottomdropUp;
	int mCellSelectPosition = 0;

    private MakeToast mMakeToast;
    private ExitController backPressButtonControl;
    private boolean flagCViewer = false;	// default 는 flip 기능이 작동 되지 않는 off 상태로 한다.
    private String mDeviceName = "";
    private boolean mConnected = false;

    private String language;

	/**
	 * Returns the chips for a tab. Falls back to "main" when the index is -1, no titles are saved,
	 * the JSON cannot be parsed, or the index is past the end of the array.
	 */
	public ArrayList<RoboChipBean> loadSelectedTabOnView(int selectedTabIndex)
	{
		String fileName = "main";
		if(selectedTabIndex > -1)
		{
        	SharedPreferences sharedPref = getSharedPreferences("smartrogic", Context.MODE_PRIVATE);
        	// Titles are kept as one JSON array string under "titles"; each entry is also the file
        	// name for that tab.
        	String tabTitle = sharedPref.getString("titles", "");

        	if(tabTitle.length() > 0)
        	{
	        	JSONArray obJSONArray;
				try
				{
					obJSONArray = new JSONArray(tabTitle);
					// JSONArray.get throws JSONException for an index out of range, so a stale
					// index ends up loading "main".
					fileName = obJSONArray.get(selectedTabIndex).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
		}
		return loadArrayListFromFile(fileName);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 means settings was opened while disconnected, and 2 means while
		// connected; the choice is made in the setting case of onClick.
		switch (requestCode) {
			case 1:
				{
                    // 101 asks to save under the name in EXTRAS_SAVE_FILE_NAME, so data must carry
                    // that extra.
                    if (resultCode == 101) {
                    	saveProjectFile(data.getStringExtra("EXTRAS_SAVE_FILE_NAME"), false);
                    } else if (resultCode == 102) {
                    	// Only the disconnected path also closes the function panel before
                    	// clearing.
                    	funcArea.setVisibility(View.GONE);
                    	// Clearing the file name first marks that no project is open before the
                    	// chips are deleted.
                    	Constants.setSaveFileName(null);		// 프로젝트 Open 상태 초기화
                    	allDeleteArr(false);
                    }

                    break;
				}
			case 2:
				{
                    if (resultCode == 101) {
                    	saveProjectFile(data.getStringExtra("EXTRAS_SAVE_FILE_NAME"), false);
                    }
                    else if (resultCode == 102) {
                    	Constants.setSaveFileName(null);		// 프로젝트 Open 상태 초기화
                    	allDeleteArr(false);
                    }
					break;
				}

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
	    // The framework handling runs before the exit controller is told.
	    super.onBackPressed();
        backPressButtonControl.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		Handler mhandler;
		Runnable mRunnable;
		switch (id) {
		case R.id.tabMain:			// 탭을 초기화 한다.
			{
		    	// Selecting the main tab resets the index to -1 so the "main" file is loaded.
		    	nSelectedTabIndex = -1;

		    	ArrayList<RoboChipBean> onviewChipList;
		    	onviewChipList = loadSelectedTabOnView(nSelectedTabIndex);
		    	// The list is refilled in place rather than reassigned, so every existing
		    	// reference to chipsList sees the new chips.
		    	chipsList.clear();
				for(RoboChipBean chip: onviewChipList)
					chipsList.add(chip);

				mCellSelectPosition = 0; // 0번째 칩 선택으로 초기화
	             roboAdapter.nSelectedRow = 0;
	             roboAdapter.notifyDataSetChanged();

				tabMain.setBackgroundColor(-12563884);
				// This assumes tabAddArea has at least one child per title. getChildAt returns
				// null past the child count, and that would fail here.
				for(int nIndex = 0; nIndex < tabTitleList.size(); nIndex++)
				{
					tabAddArea.getChildAt(nIndex).setBackgroundColor(-13815753);
				}
				for (int i = 0; i < chipsList.size(); i++) { // 편집-> 완료 , 수정상태 초기화
					RoboChipBean chipsBean = chipsList.get(i);
					chipsBean.setEditSelect(false);
				}
				// The current viewer state is reapplied after the reset so the view matches
				// flagCViewer.
				this.viewerBtnPressed(flagCViewer);
				minimapArea.setVisibility(View.VISIBLE);
				minimapLineaArea.setVisibility(View.GONE);
				bottomMenu.setVisibility(View.VISIBLE);
				bottomMenu.startAnimation(this.bottomdropDown);
				break;
			}

		case R.id.viewer:			// 뷰어 모드 버튼 스위치
			{
				// reverse flagCViewer value
				flagCViewer ^= true;
				this.viewerBtnPressed(flagCViewer);
				break;
			}

		case R.id.add:
			{
				// Viewer mode blocks every editing action; each such case shows a toast instead.
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_function));
				}
				else
				{
					showTabAddEditDialog(false/*isEdit*/);
				}
				break;
			}
        case R.id.copy_area:
            copySelectedChipList();
            break;
        case R.id.cut_area:
            cutSelectedChipList();
            break;
        case R.id.paste_area:
            pasteSelectedChipList();
            break;
		case R.id.delete_area:
			deleteSelectedChipList();
			break;
		case R.id.delete:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_use));
				}
				else
				{
					deleteArr();
				}
				break;
			}
		case R.id.undo:		// 직전 Action 되돌리기
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_use));
				}
				else
				{
					undoArrayList();
				}
				break;
			}
		case R.id.redo:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_use));
				}
				else
				{
					redoArrayList();
				}
				break;
			}

		case R.id.func_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					if (funcArea.getVisibility() == View.GONE)
					{
						// 탭의 크기가 존재하는 경우에만 함수 추가 에 접근 가능
				    	if(tabTitleList.size() > 0)
				    	{
					        funcArea.setVisibility(View.VISIBLE);
					        // Opening one palette panel closes the other five. They animate up now
					        // and are hidden below.
					        funcArea.startAnimation(dropDown);
					        chipsArea.startAnimation(dropUp);
					        delayArea.startAnimation(dropUp);
					        whileArea.startAnimation(dropUp);
					        ifelseArea.startAnimation(dropUp);
					        sensorArea.startAnimation(dropUp);
					        // The Handler is bound to the main looper because onClick runs there.
					        // Hiding is delayed 100 ms so the dropUp animation starts on a
					        // still-visible view, because setting GONE right away would skip it.
					        mhandler = new Handler();
					        mRunnable = new Runnable() {

					           @Override
					           public void run() {
					        	   chipsArea.setVisibility(View.GONE);
					               delayArea.setVisibility(View.GONE);
					               whileArea.setVisibility(View.GONE);
					               ifelseArea.setVisibility(View.GONE);
					               sensorArea.setVisibility(View.GONE);
					           }
					        };
					        mhandler.postDelayed(mRunnable, 100);
					    }
				    	else
				    	{
				    		mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_function_not_exist));
				    	}
					}
					else
					{
						// Closing follows the same rule: animate first, then GONE after 100 ms.
						funcArea.startAnimation(dropUp);
						mhandler = new Handler();
				        mRunnable = new Runnable() {
				           @Override
				           public void run() {
				        	   funcArea.setVisibility(View.GONE);
				           }
				        };
				        mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		case R.id.download:
			downloadButtonPressed();
			break;
		case R.id.stop:
			stopButtonPressed();
			break;

		case R.id.run:
			runButtonPressed();
			break;
		case R.id.setting:
			{
				// If a setting activity is already open (i.e. already exists), close that before launch a new activity ..
				if(SettingActivity.settingActivity != null)
					SettingActivity.settingActivity.finish();
				Intent intent = new Intent(this, SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("CONNECTED", mConnected);
				intent.putExtra("DEVICE_NAME", mDeviceName);

                // The request code records the connection state so onActivityResult can tell the
                // two cases apart.
                if(mConnected)
					startActivityForResult(intent, 2);
				else
					startActivityForResult(intent, 1);
				break;
			}

		case R.id.chips_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					// This matches the func_btn flow: the chips panel opens and the other five
					// close.
					if (chipsArea.getVisibility() == View.GONE)
					{
						chipsArea.setVisibility(View.VISIBLE);
						chipsArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						delayArea.startAnimation(dropUp);
						whileArea.startAnimation(dropUp);
						ifelseArea.startAnimation(dropUp);
						sensorArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
							   funcArea.setVisibility(View.GONE);
							   delayArea.setVisibility(View.GONE);
							   whileArea.setVisibility(View.GONE);
							   ifelseArea.setVisibility(View.GONE);
							   sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						chipsArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   chipsArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		// Chip Dimension/Motor
		case R.id.dc_motor:
			{
			      // All four speed values start at the same 15.
			      SettingBean motorSetBean = new SettingBean();
			      int nSpeed = 15;
			      motorSetBean.setnSpeedDegree1(nSpeed);
			      motorSetBean.setnSpeedDegree2(nSpeed);
			      motorSetBean.setnSpeedDegree3(nSpeed);
			      motorSetBean.setnSpeedDegree4(nSpeed);
			      // The first argument is the chip type number and the second is its label. Each
			      // button passes a fixed pair.
			      this.insertChipTo(1, "DC Motor", motorSetBean);
				  break;
			}
		case R.id.servo:
			{
		 		SettingBean servoSetBean = new SettingBean();
		 		this.insertChipTo(2, "Servo", servoSetBean);
				break;
			}
		// Chip IO
		case R.id.on:
			{
				this.insertChipTo(5, "ON", new SettingBean());
				break;
			}
		case R.id.off:
			{
				this.insertChipTo(6, "OFF", new SettingBean());
				break;
			}

		// Chip Tones/Effects
        case R.id.voice:
            this.insertChipTo(3, "Voice", new SettingBean());
			break;

		// Chip Display
		case R.id.dot_matrix:
		{
			this.insertChipTo(4, "Dot Matrix", new SettingBean());
			break;
		}

		// Chip Sensor
		case R.id.ir:
		{
			this.insertChipTo(30, "IR Sensor", new SettingBean());
			break;
		}
		case R.id.pir:
		{
			this.insertChipTo(34, "PIR Sensor", new SettingBean());
			break;
		}

        case R.id.contact:
			this.insertChipTo(26, "Contact S/W", new SettingBean());
			break;
		case R.id.magnetic:
			this.insertChipTo(32, "Magnetic", new SettingBean());
			break;
        case R.id.tilt:
			this.insertChipTo(36, "Tilt Sensor", new SettingBean());
			break;
		case R.id.color:
		{
			this.insertChipTo(38, "Color Sensor", new SettingBean());
			break;
		}

		case R.id.newcolor:
			this.insertChipTo(40, "New Color Sensor", new SettingBean());
			break;

		// Chip Wireless
 		case R.id.rc8:
 		{
	 		SettingBean rc8SetBean = new SettingBean();
	 		// Both IR remote chips start with port 7 set. Every other chip starts with a default
	 		// SettingBean.
	 		rc8SetBean.setnPort(7);
	 		this.insertChipTo(20, "IR R/C 8", rc8SetBean);
 			break;
 		}

 		case R.id.rc5:
	 	{
	 		SettingBean rc5SetBean = new SettingBean();
	 		rc5SetBean.setnPort(7);
	 		this.insertChipTo(18, "IR R/C 5", rc5SetBean);
	 		break;
	 	}
 		case R.id.rc10:
		{
			this.insertChipTo(24, "Bluetooth R/C 10", new SettingBean());
			break;
		}
 		case R.id.rc12:
 		{
			this.insertChipTo(22, "Bluetooth R/C 12", new SettingBean());
	 		break;
	 	}

		// Chip Logic
		case R.id.delay:
			this.insertChipTo(9, "Delay", new SettingBean());
			break;
		case R.id.while1:
			this.insertChipTo(10, "While", new SettingBean());
			break;
		case R.id.break1:
			this.insertChipTo(12, "Break", new SettingBean());
			break;
		case R.id.loop:
			this.insertChipTo(13, "Loop", new SettingBean());
			break;
		case R.id.variable:
			this.insertChipTo(7, "Variable", new SettingBean());
			break;
		case R.id.ifelse:
			this.insertChipTo(15, "IF", new SettingBean());
			break;

		case R.id.calculate:
			this.insertChipTo(8, "Calculate", new SettingBean());
			break;
		case R.id.rand:
			this.insertChipTo(28, "Rand", new SettingBean());
			break;
		case R.id.ifelse_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					// This matches the func_btn flow, with the if/else panel as the one that
					// opens.
					if (ifelseArea.getVisibility() == View.GONE)
					{
						ifelseArea.setVisibility(View.VISIBLE);
						ifelseArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						chipsArea.startAnimation(dropUp);
						delayArea.startAnimation(dropUp);
						whileArea.startAnimation(dropUp);
						sensorArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                		      funcArea.setVisibility(View.GONE);
                		      chipsArea.setVisibility(View.GONE);
                              delayArea.setVisibility(View.GONE);
                              whileArea.setVisibility(View.GONE);
                              sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						ifelseArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   ifelseArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		case R.id.while_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					// This matches the func_btn flow, with the while panel as the one that opens.
					if (whileArea.getVisibility() == View.GONE)
					{
						whileArea.setVisibility(View.VISIBLE);
						whileArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						chipsArea.startAnimation(dropUp);
						delayArea.startAnimation(dropUp);
						ifelseArea.startAnimation(dropUp);
						sensorArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                		      funcArea.setVisibility(View.GONE);
                		      chipsArea.setVisibility(View.GONE);
                              delayArea.setVisibility(View.GONE);
                              ifelseArea.setVisibility(View.GONE);
                              sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						whileArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   whileArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable,100);
					}
				}
				break;
			}
		case R.id.delay_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					// This matches the func_btn flow, with the delay panel as the one that opens.
					if (delayArea.getVisibility() == View.GONE)
					{
						delayArea.setVisibility(View.VISIBLE);
						delayArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						chipsArea.startAnimation(dropUp);
						whileArea.startAnimation(dropUp);
						ifelseArea.startAnimation(dropUp);
						sensorArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                		      funcArea.setVisibility(View.GONE);
                		      chipsArea.setVisibility(View.GONE);
                              whileArea.setVisibility(View.GONE);
                              ifelseArea.setVisibility(View.GONE);
                              sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						delayArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   delayArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		case R.id.sensor_btn:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_add_chip));
				}
				else
				{
					// This matches the func_btn flow, with the sensor panel as the one that opens.
					if (sensorArea.getVisibility() == View.GONE)
					{
						sensorArea.setVisibility(View.VISIBLE);
						sensorArea.startAnimation(dropDown);
						funcArea.startAnimation(dropUp);
						chipsArea.startAnimation(dropUp);
						delayArea.startAnimation(dropUp);
						whileArea.startAnimation(dropUp);
						ifelseArea.startAnimation(dropUp);

						mhandler = new Handler();
						mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                		      funcArea.setVisibility(View.GONE);
                		      chipsArea.setVisibility(View.GONE);
                              delayArea.setVisibility(View.GONE);
                              whileArea.setVisibility(View.GONE);
                              ifelseArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
					else
					{
						sensorArea.startAnimation(dropUp);
						mhandler = new Handler();
                		mRunnable = new Runnable() {
                		   @Override
                		   public void run() {
                			   sensorArea.setVisibility(View.GONE);
                		   }
                		};
                		mhandler.postDelayed(mRunnable, 100);
					}
				}
				break;
			}
		case R.id.minimap_edit:
			{
				if(flagCViewer)
				{
					mMakeToast.viewMessage(getResources().getString(R.string.msg_warning_cviewer_cannot_use));
				}
				else
				{
					// Entering edit mode swaps the minimap for the edit bar and hides the bottom
					// menu.
					minimapLineaArea.setVisibility(View.VISIBLE);
					minimapLineaArea.startAnimation(dropDown);
					minimapArea.setVisibility(View.GONE);
					bottomMenu.setVisibility(View.GONE);
					bottomMenu.startAnimation(this.bottomdropUp);
					// Edit selections are cleared so the edit session starts with nothing marked.
					for (int i = 0; i < chipsList.size(); i++) { // 편집-> 완료 , 수정상태 초기화
						RoboChipBean chipsBean = chipsList.get(i);
						chipsBean.setEditSelect(false);
					}

					roboAdapter.isSetMode = true;
		            // The adapter keeps the row that was selected before editing.
		            roboAdapter.nSelectedRow = mCellSelectPosition;
		            roboAdapter.notifyDataSetChanged();
				}
				break;
			}

		case R.id.done_area:
			minimapArea.setVisibility(View.VISIBLE);
			minimapLineaArea.setVisibility(View.GONE);
			bottomMenu.setVisibility(View.VISIBLE);
			bottomMenu.startAnimation(this.bottomdropDown);
			for (int i = 0; i < chipsList.size(); i++) { // 편집-> 완료 , 수정상태 초기화
				RoboChipBean chipsBean = chipsList.get(i);
				chipsBean.setEditSelect(false);
			}
			// Leaving edit mode turns the adapter's edit flag off before the list is saved.
			roboAdapter.isSetMode = false;
			
			// The edited list is written to the file of the current tab, which is "main" when the
			// index is -1.
			saveArrayListToFile(chipsList, nSelectedTabIndex);
			
            roboAdapter.nSelectedRow = mCellSelectPosition;
            roboAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
		// The app language is reapplied on each configuration change. language must be set by now,
		// because new Locale(null) throws.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration configuration = getBaseContext().getResources().getConfiguration();

		// setLocale exists from API 24. Older versions take the locale field instead.
		if (Build.VERSION.SDK_INT >= 24) {
			configuration.setLocale(locale);
		} else {
			configuration.locale = locale;
		}

		getBaseContext().getResources().updateConfiguration(configuration,
				getBaseContext().getResources().getDisplayMetrics());

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // With width 0, only the weights split the row: 28/72 in portrait and 18/82 in
            // landscape, out of 100. Other orientations keep their current layout.
            leftArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 28));
            rightArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 72));
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 18));
            rightArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 82));
        }
    }

}
