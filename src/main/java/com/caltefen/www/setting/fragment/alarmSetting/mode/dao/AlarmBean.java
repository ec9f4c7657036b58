/*
 * Mutable phone-list entry. Only phone_name and is_selected have getters; id and is_del have only
 * setters. is_selected stays 0 until it is set, which reads as not chosen.
 */
package com.caltefen.www.setting.fragment.alarmSetting.mode.dao;

/**
 * A phone model from the backend's phone list; is_selected is 1 for the chosen one.
 */
public class AlarmBean {

    private String id;
    private String phone_name;
    private String is_del;
    private int is_selected;

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone_name() {
        return phone_name;
    }

    public void setPhone_name(String phone_name) {
        this.phone_name = phone_name;
    }

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }

    public int getIs_selected() {
        return is_selected;
    }

    public void setIs_selected(int is_selected) {
        this.is_selected = is_selected;
    }
}
