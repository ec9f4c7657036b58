/*
 * Plain mutable holder of UI texts. Each String field carries one text, written through its setter
 * and read through its getter, with no validation or fallback. A field that was never set stays
 * null, so its getter returns null.
 */
package com.caltefen.www.utils.languageUtils.dao;

/**
 * Texts read from the language files under assets/lang, one field per text.
 */
public class LanguageBean {

    /**
     * Fields and accessors run in the same mostly alphabetical order. add_device_by_scanning,
     * alert_settings, click_add_device, level_1_as_the_maximum_search_completed,
     * login_failed_please_check_if_network_is_normal, meter, preset, select_alarm_strength,
     * select_distance, select_warning_strength, selected_language and
     * the_warning_distance_cannot_be_greater_than_the_alarm have only setters, so no accessor here
     * reads them back.
     */
    private String add_device_by_scanning;
    private String alarm_settings;
    private String alert_settings;
    private String burglar_alarm;
    private String calling_test;
    private String cancel;
    private String check;
    private String click_add_device;
    private String click_search;
    private String connectable_device;
    private String connected;
    private String connecting;
    private String correct_password;
    private String current_bluetooth_no_signal;
    private String current_version;
    private String currently_connecting_please_wait;
    private String device_name;
    private String device_settings;
    private String enter_password;
    private String language;
    private String level_1_as_the_maximum_search_completed;
    private String login_failed_please_check_if_network_is_normal;
    private String mac_address;
    private String meter;
    private String my_equipment;
    private String ok;
    private String password;
    private String password_error;
    private String please_remove_the_currently_connected_device;
    private String preset;
    private String save_settings;
    /**
     * saveSuccess is the one camelCase name among the snake_case fields; its accessors keep that
     * spelling as getSaveSuccess and setSaveSuccess.
     */
    private String saveSuccess;
    private String search_operation_is_currently_under_way;
    private String searching;
    private String select_alarm_strength;
    private String select_distance;
    private String select_warning_strength;
    private String selected_language;
    private String stop_calling;
    private String system_settings;
    private String the_device_is_currently_connected;
    private String the_warning_distance_cannot_be_greater_than_the_alarm;
    private String unconnected;
    private String unlink;
    private String you_are_preparing_to_unlink_the_device;

    /**
     * Each setter replaces the previous text outright; passing null returns the field to its unset
     * state.
     */
    public void setAdd_device_by_scanning(String add_device_by_scanning) {
        this.add_device_by_scanning = add_device_by_scanning;
    }

    /**
     * Each getter returns the stored reference exactly as its setter last received it, null
     * included.
     */
    public String getAlarm_settings() {
        return alarm_settings;
    }

    public void setAlarm_settings(String alarm_settings) {
        this.alarm_settings = alarm_settings;
    }

    public void setAlert_settings(String alert_settings) {
        this.alert_settings = alert_settings;
    }

    public String getBurglar_alarm() {
        return burglar_alarm;
    }

    public void setBurglar_alarm(String burglar_alarm) {
        this.burglar_alarm = burglar_alarm;
    }

    public String getCalling_test() {
        return calling_test;
    }

    public void setCalling_test(String calling_test) {
        this.calling_test = calling_test;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setClick_add_device(String click_add_device) {
        this.click_add_device = click_add_device;
    }

    public String getClick_search() {
        return click_search;
    }

    public void setClick_search(String click_search) {
        this.click_search = click_search;
    }

    public String getConnectable_device() {
        return connectable_device;
    }

    public void setConnectable_device(String connectable_device) {
        this.connectable_device = connectable_device;
    }

    public String getConnected() {
        return connected;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public String getConnecting() {
        return connecting;
    }

    public void setConnecting(String connecting) {
        this.connecting = connecting;
    }

    public String getCorrect_password() {
        return correct_password;
    }

    public void setCorrect_password(String correct_password) {
        this.correct_password = correct_password;
    }

    public String getCurrent_bluetooth_no_signal() {
        return current_bluetooth_no_signal;
    }

    public void setCurrent_bluetooth_no_signal(String current_bluetooth_no_signal) {
        this.current_bluetooth_no_signal = current_bluetooth_no_signal;
    }

    public String getCurrent_version() {
        return current_version;
    }

    public void setCurrent_version(String current_version) {
        this.current_version = current_version;
    }

    public String getCurrently_connecting_please_wait() {
        return currently_connecting_please_wait;
    }

    public void setCurrently_connecting_please_wait(String currently_connecting_please_wait) {
        this.currently_connecting_please_wait = currently_connecting_please_wait;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_settings() {
        return device_settings;
    }

    public void setDevice_settings(String device_settings) {
        this.device_settings = device_settings;
    }

    public String getEnter_password() {
        return enter_password;
    }

    public void setEnter_password(String enter_password) {
        this.enter_password = enter_password;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLevel_1_as_the_maximum_search_completed(String level_1_as_the_maximum_search_completed) {
        this.level_1_as_the_maximum_search_completed = level_1_as_the_maximum_search_completed;
    }

    public void setLogin_failed_please_check_if_network_is_normal(String login_failed_please_check_if_network_is_normal) {
        this.login_failed_please_check_if_network_is_normal = login_failed_please_check_if_network_is_normal;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    public String getMy_equipment() {
        return my_equipment;
    }

    public void setMy_equipment(String my_equipment) {
        this.my_equipment = my_equipment;
    }

    public String getOk() {
        return ok;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword_error() {
        return password_error;
    }

    public void setPassword_error(String password_error) {
        this.password_error = password_error;
    }

    public String getPlease_remove_the_currently_connected_device() {
        return please_remove_the_currently_connected_device;
    }

    public void setPlease_remove_the_currently_connected_device(String please_remove_the_currently_connected_device) {
        this.please_remove_the_currently_connected_device = please_remove_the_currently_connected_device;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public String getSave_settings() {
        return save_settings;
    }

    public void setSave_settings(String save_settings) {
        this.save_settings = save_settings;
    }

    public String getSaveSuccess() {
        return saveSuccess;
    }

    public void setSaveSuccess(String saveSuccess) {
        this.saveSuccess = saveSuccess;
    }

    public String getSearch_operation_is_currently_under_way() {
        return search_operation_is_currently_under_way;
    }

    public void setSearch_operation_is_currently_under_way(String search_operation_is_currently_under_way) {
        this.search_operation_is_currently_under_way = search_operation_is_currently_under_way;
    }

    public String getSearching() {
        return searching;
    }

    public void setSearching(String searching) {
        this.searching = searching;
    }

    public void setSelect_alarm_strength(String select_alarm_strength) {
        this.select_alarm_strength = select_alarm_strength;
    }

    public void setSelect_distance(String select_distance) {
        this.select_distance = select_distance;
    }

    public void setSelect_warning_strength(String select_warning_strength) {
        this.select_warning_strength = select_warning_strength;
    }

    public void setSelected_language(String selected_language) {
        this.selected_language = selected_language;
    }

    public String getStop_calling() {
        return stop_calling;
    }

    public void setStop_calling(String stop_calling) {
        this.stop_calling = stop_calling;
    }

    public String getSystem_settings() {
        return system_settings;
    }

    public void setSystem_settings(String system_settings) {
        this.system_settings = system_settings;
    }

    public String getThe_device_is_currently_connected() {
        return the_device_is_currently_connected;
    }

    public void setThe_device_is_currently_connected(String the_device_is_currently_connected) {
        this.the_device_is_currently_connected = the_device_is_currently_connected;
    }

    public void setThe_warning_distance_cannot_be_greater_than_the_alarm(String the_warning_distance_cannot_be_greater_than_the_alarm) {
        this.the_warning_distance_cannot_be_greater_than_the_alarm = the_warning_distance_cannot_be_greater_than_the_alarm;
    }

    public String getUnconnected() {
        return unconnected;
    }

    public void setUnconnected(String unconnected) {
        this.unconnected = unconnected;
    }

    public String getUnlink() {
        return unlink;
    }

    public void setUnlink(String unlink) {
        this.unlink = unlink;
    }

    public String getYou_are_preparing_to_unlink_the_device() {
        return you_are_preparing_to_unlink_the_device;
    }

    public void setYou_are_preparing_to_unlink_the_device(String you_are_preparing_to_unlink_the_device) {
        this.you_are_preparing_to_unlink_the_device = you_are_preparing_to_unlink_the_device;
    }
}
