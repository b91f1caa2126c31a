/*
 * Backs an expandable list of three checkable groups: one with no children, six old steps, and
 * eight new steps (seven numbered steps plus "- Step R"). Check state is kept in three boolean
 * arrays rather than in the views, so recycled rows are re-bound from those arrays on every
 * getChildView and getGroupView call. A child click toggles one step flag and recomputes its group
 * flag. A group click sets or clears every step of that group. After most changes the adapter
 * calls listInit on SettingActivity's static instance; callers read results through the getTemp
 * methods or preload them with setCheckInit.
 */
package kr.co.brinoto.apps.smartrogic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class StepAdapter extends BaseExpandableListAdapter {

	/**
	 * One flag per group, indexed by group position 0 to 2.
	 */
	private boolean groupChecked[];
	/**
	 * Step flags are sized from the lists in setGroupList: six for old steps and eight for new
	 * steps, including the R step.
	 */
	private boolean oldStepChecked[];
	private boolean newStepChecked[];

	private ArrayList<String> mLockGroupList;
	private ArrayList<ArrayList<String>> mLockChildList;
	/**
	 * Empty child list for group 0, so that group expands to nothing.
	 */
	private ArrayList<String> notList;

	private LayoutInflater mLayoutInflater;
	private GroupViewHolder mGroupViewHolder;
	private ChildViewHolder mChildViewHolder;
	private Context mContext;

	private ArrayList<String> mOldStepListContent;
	private ArrayList<String> mNewStepListContent;

	/**
	 * Group position of the row last bound in getChildView; it picks which flag array sets that
	 * checkbox's state.
	 */
	private int groupId;

	public StepAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mLockGroupList = new ArrayList<String>();
		mLockChildList = new ArrayList<ArrayList<String>>();
		notList = new ArrayList<String>();

		mOldStepListContent = new ArrayList<String>();
		mNewStepListContent = new ArrayList<String>();

		// The flag arrays are allocated in setGroupList from the list sizes, so it must run before
		// any view or flag method.
		setGroupList();
	}

	/**
	 * Collects the indices of true entries, e.g. {true, false, true} gives [0, 2]; callers only
	 * use the size, as a count of checked steps.
	 */
	private ArrayList<Integer> getChildChecked(boolean[] temp) {
        int size = temp.length;
        ArrayList<Integer> chk = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            if (temp[i]) {
                chk.add(i);
            }
        }
        return chk;
    }

    private void setGroupList() {
		mLockGroupList.add(mContext.getResources().getString(R.string.btn_load));
		mLockGroupList.add(mContext.getResources().getString(R.string.book_schoolkits_old));
		mLockGroupList.add(mContext.getResources().getString(R.string.book_schoolkits_new));

		// Labels are built by string concatenation, so i = 6 gives "- Step 06".
		for (int i = 1; i <= 6; i++) {
			mOldStepListContent.add("- Step 0"+i);
		}

		for (int i = 1; i <= 7; i++) {
			mNewStepListContent.add("- Step 0"+i);
		}
		// The list holds seven entries at this point, so inserting at index 7 appends the R step,
		// leaving eight entries.
		mNewStepListContent.add(7, "- Step R");

		// Child lists are added in group order, so indices 0, 1 and 2 here match the group titles
		// above.
		mLockChildList.add(notList);
		mLockChildList.add(mOldStepListContent);
		mLockChildList.add(mNewStepListContent);

		groupChecked = new boolean[mLockGroupList.size()];
		oldStepChecked = new boolean[mOldStepListContent.size()];
		newStepChecked = new boolean[mNewStepListContent.size()];
	}

	public String getChild(int groupPosition, int childPosition) {
		return mLockChildList.get(groupPosition).get(childPosition);
	}

	/**
	 * Child ids equal positions, which lets the click handler use the id directly as an index into
	 * a flag array.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused; the holder kept in the tag avoids repeated
		// findViewById calls.
		if (convertView == null) {
			mChildViewHolder = new ChildViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.listview_item_lock_child, null);
			mChildViewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.child_name);
			convertView.setTag(mChildViewHolder);
		} else {
			mChildViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Each bind replaces the click listener so it captures this row's current positions;
		// otherwise a recycled view would toggle a different step.
		mChildViewHolder.checkBox.setText(getChild(groupPosition, childPosition));
		groupId = groupPosition;
		
		mChildViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int cId = (int) getChildId(groupPosition, childPosition);
                // Group 1 toggles an old-step flag and group 2 a new-step flag; any other group
                // returns before listInit is reached.
                if (groupPosition == 1) {
                    if (oldStepChecked[cId]) {
                        oldStepChecked[cId] = false;
                    } else {
                        if (oldStepChecked[cId] == false) {
                            oldStepChecked[cId] = true;
                        }
                    }
                    // The group flag follows its children: it becomes true only when the count of
                    // checked steps equals the group's step-size constant, and false as soon as
                    // one step is cleared.
                    if (getChildChecked(oldStepChecked).size() == Constants.OLDSTEPSIZE) {
                        groupChecked[groupPosition] = true;
                    } else {
                        groupChecked[groupPosition] = false;
                    }
                } else if (groupPosition == 2) {
                    if (newStepChecked[cId]) {
                        newStepChecked[cId] = false;
                    } else {
                        if (newStepChecked[cId] == false) {
                            newStepChecked[cId] = true;
                        }
                    }
                    if (getChildChecked(newStepChecked).size() == Constants.NEWSTEPSIZE) {
                        groupChecked[groupPosition] = true;
                    } else {
                        groupChecked[groupPosition] = false;
                    }
                } else {
                    return;
                }
                SettingActivity.settingActivity.listInit();
            }
        });
		
		// State is re-applied from the arrays on every bind, because a reused view keeps whatever
		// state it showed last.
		if(groupId == 0){
			
		}else if(groupId == 1){
			mChildViewHolder.checkBox.setChecked(oldStepChecked[childPosition]);
		}else if(groupId == 2){
			mChildViewHolder.checkBox.setChecked(newStepChecked[childPosition]);
		}
		return convertView;
	}

	/**
	 * Returns 0 for group 0, because its list is empty.
	 */
	public int getChildrenCount(int groupPosition) {
		return mLockChildList.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return mLockGroupList.get(groupPosition);
	}

	public int getGroupCount() {
		return mLockGroupList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			mGroupViewHolder = new GroupViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.listview_item_lock_group, parent, false);
			mGroupViewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.group_check);
			mGroupViewHolder.nameView = (TextView) convertView
					.findViewById(R.id.group_name);
			convertView.setTag(mGroupViewHolder);
		} else {
			mGroupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		mGroupViewHolder.nameView.setText("" + getGroup(groupPosition));
		// As with children, the listener is replaced on each bind so it captures the current group
		// position.
		mGroupViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int gId = (int) getGroupId(groupPosition);
				// Flips the group flag; the step flags below are then forced to match it.
				if (groupChecked[gId]) {
					groupChecked[gId] = false;
				} else {
					if (groupChecked[gId] == false) {
						groupChecked[gId] = true;
					}
				}
				if(groupChecked[groupPosition]){
					// Group 1 fills or clears all old steps, calls listInit, and then leaves at
					// the return below because its position is not 2. Group 2 skips that block,
					// sets all new steps, and reaches the listInit call at the end. Group 0 only
					// flips its own flag and returns without calling listInit.
					if(groupPosition == 1){
						for(int i = 0; i < Constants.OLDSTEPSIZE; i++){
							oldStepChecked[i] = true;
						}
						SettingActivity.settingActivity.listInit();
					}
					if(groupPosition != 2){
						return;
					}
					for(int i = 0; i < Constants.NEWSTEPSIZE; i++){
						newStepChecked[i] = true;
					}
				}else{
					if(!groupChecked[groupPosition]){
						if(groupPosition == 1){
							for(int i = 0; i < Constants.OLDSTEPSIZE; i++){
								oldStepChecked[i] = false;
							}
							SettingActivity.settingActivity.listInit();
						}
						if(groupPosition != 2){
							return;
						}
						for(int i = 0; i < Constants.NEWSTEPSIZE; i++){
							newStepChecked[i] = false;
						}
					}
				}
				SettingActivity.settingActivity.listInit();
			}
		});
		// Binds the stored flag, overwriting whatever a recycled view last showed.
		mGroupViewHolder.checkBox.setChecked(groupChecked[groupPosition]);
		return convertView;
	}
	
	/**
	 * Indexed by group position 0 to 2, the same as groupChecked.
	 */
	public boolean getTempListChecked(int groupPosition){
		return groupChecked[groupPosition];
	}
	
	/**
	 * The argument indexes the new-step flags, 0 to 7.
	 */
	public boolean getTempNewStepChecked(int stepPosition){
		return newStepChecked[stepPosition];
	}
	
	/**
	 * Valid positions are 0 to 5, one per old step.
	 */
	public boolean getTempOldStepChecked(int stepPosition){
		return oldStepChecked[stepPosition];
	}

	/**
	 * Ids are the positions themselves, which stay fixed because no shown method changes the lists
	 * after construction.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Clears every group and step flag rather than setting them, then calls listInit on the
	 * activity.
	 */
	public void setAllChecked() {
        for (int i = 0; i < groupChecked.length; i++) {
            groupChecked[i] = false;
        }
        for (int i = 0; i < oldStepChecked.length; i++) {
            oldStepChecked[i] = false;
        }
        for (int i = 0; i < newStepChecked.length; i++) {
            newStepChecked[i] = false;
        }
        SettingActivity.settingActivity.listInit();
    }

	/**
	 * The group argument is 1-based and selects an array, not a group position: 1 writes
	 * groupChecked, 2 an old step, 3 a new step, and any other value does nothing. For example,
	 * (7, true, 3) marks the R step. Unlike the click paths, it neither recomputes group flags nor
	 * calls listInit.
	 */
	public void setCheckInit(int pos, boolean checked, int group){
		if(group == 1){
			groupChecked[pos] = checked; 
		}else if(group == 2){
			oldStepChecked[pos] = checked;
		}else if(group == 3){
			newStepChecked[pos] = checked;
		}
	}

	class GroupViewHolder {
		public TextView nameView;
		public CheckBox checkBox;
	}

	class ChildViewHolder {
		public CheckBox checkBox;
	}

	
}
