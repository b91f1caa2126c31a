/*
 * Serializable record for one chip: a name, an int type starting at Define.RoboChipTypeNone, an
 * edit-selection flag, a SettingBean that starts null, and a list of depth integers.
 */
package kr.co.brinoto.apps.smartrogic.bean;

import java.io.Serializable;
import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.Define;

public class RoboChipBean implements Serializable {

    private String name = "";
    private boolean isEditSelect = false;
    private int type = Define.RoboChipTypeNone;
    private SettingBean setting = null;
    private ArrayList<Integer> arrayDepth = new ArrayList<>();

    public RoboChipBean() {
    }

    /**
     * Copies name and type by value but shares the depth list and SettingBean by reference, so
     * edits made through either bean show in both; isEditSelect is not copied and stays false.
     */
    public RoboChipBean(RoboChipBean data) {
        setName(data.getName());
        setType(data.getType());
        setArrayDepth(data.arrayDepth);
        setSetting(data.setting);
    }

    public ArrayList<Integer> getArrayDepth() {
        return arrayDepth;
    }

    public String getName() {
        return name;
    }

    public SettingBean getSetting() {
        return setting;
    }

    public int getType() {
        return type;
    }

    public boolean isEditSelect() {
        return isEditSelect;
    }

    /**
     * Stores the given list itself, so the caller keeps a shared handle to it.
     */
    public void setArrayDepth(ArrayList<Integer> arrayDepth) {
        this.arrayDepth = arrayDepth;
    }

    public void setEditSelect(boolean isEditSelect) {
        this.isEditSelect = isEditSelect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSetting(SettingBean setting) {
        this.setting = setting;
    }

    public void setType(int type) {
        this.type = type;
    }
}
