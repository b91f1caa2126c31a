/*
 * Holds three Boolean check lists, each filled with false up to its size from Constants, and a
 * password that starts empty. The getters return the live lists, so callers share this state and
 * can change it.
 */
package kr.co.brinoto.apps.smartrogic.bean;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.Constants;

public class LockBean {
	
	private final ArrayList<Boolean> listCheck = new ArrayList<>();
	private final ArrayList<Boolean> oldStepCheck;
	private final ArrayList<Boolean> newStepCheck;
	
	private String passsword;
	
	public LockBean() {
		for(int i = 0; i<Constants.LOCKLISTSIZE; i++) {
			listCheck.add(i, false);
		}
		
		oldStepCheck = new ArrayList<>();
		for(int i = 0; i<Constants.OLDSTEPSIZE; i++) {
			oldStepCheck.add(i, false);
		}
		
		newStepCheck = new ArrayList<>();
		for(int i = 0; i<Constants.NEWSTEPSIZE; i++) {
			newStepCheck.add(i, false);
		}
		
		passsword = "";
		
	}
	
	public ArrayList<Boolean> getListCheck() {
		return listCheck;
	}
	
	public ArrayList<Boolean> getNewStepCheck() {
		return newStepCheck;
	}
	
	public ArrayList<Boolean> getOldStepCheck() {
		return oldStepCheck;
	}
	
	public String getPasssword() {
		return passsword;
	}
	
	/**
	 * Leaves all three lists empty rather than false-filled, so later set calls must insert
	 * entries starting from position 0.
	 */
	public void initArray() {
		listCheck.clear();
		oldStepCheck.clear();
		newStepCheck.clear();
	}
	
	public void setListCheck(int position, boolean bIsCheck) {
		// add inserts rather than replaces: later entries shift and the list grows by one, and
		// position must lie between 0 and the current size.
		listCheck.add(position, bIsCheck);
	}
	
	public void setNewStepCheck(int position, boolean bIsCheck) {
		newStepCheck.add(position, bIsCheck);
	}
	
	public void setOldStepCheck(int position, boolean bIsCheck) {
		oldStepCheck.add(position, bIsCheck);
	}
	
	public void setPasssword(String strPasssword) {
		passsword = strPasssword;
	}
}
