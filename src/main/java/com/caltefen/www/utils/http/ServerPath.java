package com.caltefen.www.utils.http;

/**
 * Collects the service base addresses and endpoint paths that requests are built from. PATH and
 * DATAPATH are full base addresses and the rest are relative paths. The terminal endpoints carry
 * BASE as their prefix.
 */
public class ServerPath {
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String BASE = "system/terminal/";
    public static final String PATH = "https://api.cloud.service.example/prod-api/";
    public static final String DATAPATH = "https://data.service.example/api/data/";
    public static final String LOGIC = "auth/oauth/token"; //取token
    /**
     * BASE is joined at compile time, so this holds "system/terminal/addTerminal" and
     * RELEASEBLUETOOTH holds "system/terminal/relieveTerminal".
     */
    public static final String SAVEBLUETOOTH = BASE + "addTerminal";//注册蓝牙

    public static final String RELEASEBLUETOOTH = BASE + "relieveTerminal"; // 解绑蓝牙

    public static final String SAVEERRORLOG = "save_error_log";

    public static final String SAVEDEVICEPOWER = "saveDevicePower";//保存电量

    public static final String GETDESKLIST = "getDeskList";//获取台列表

    public static final String GETSTORELIST = "getStoreList"; //获取店列表

    public static final String GETFLOORLIST = "getFloorList";//获取楼层

    public static final String SETUSERDEVICEINFO = "setUserDeviceInfo";


    public static final String SAVEBLUEALERTSTATUS = "saveBlueAlertStatus";

    public static final String GET_PHONE_LIST = "get_all_phone";
    public static final String GET_MAC_ADDRESS_BY_DEVICE_CODE = "get_mac_address_by_device_code";
    public static final String GET_PHONE_INFO_BY_ID = "get_phone_info_by_id";
    public static final String SAVE_BLUE_EXP = "save_blue_exp";
    /**
     * Same value as SAVEERRORLOG, so either constant names the same endpoint.
     */
    public static final String SAVE_ERROR_LOG = "save_error_log";
}
