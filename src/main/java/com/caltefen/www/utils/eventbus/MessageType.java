package com.caltefen.www.utils.eventbus;

/**
 * Holds the string codes that tag messages passed between parts of the app. Most codes are numeric
 * strings, and their comments give the meaning; the later codes spell out their own field name.
 * One field, isBJ, is not final and holds shared page state rather than a code.
 */
public class MessageType {

    /**
     * Keep every value distinct from the rest, since two equal strings would tag two messages the
     * same way. The numeric codes in use are 1 to 29, 31 to 38, 40 to 43, 45 and 51.
     */
    public final static String OPENBLUETOOTHSUCCESS = "1";
    public final static String CLOSEBLUETOOTH = "2";
    public final static String SEARCHBLUETOOTHTYPE = "3";//点击搜索
    public final static String SEARCHCOMPLETEDDATA = "4";//设备搜索完成
    public final static String CONTENTSUCCESS = "28";//下载联系人成功

    public final static String CONTENTTYPE = "5";//下载联系人回调
    public final static String BLUETOOTHCONNECTED = "6";//蓝牙连接成功

    public final static String STARTCALL = "7";//U1来电
    public final static String STOPCALL = "8";//U1结束告警
    public final static String STARTKEEPALIVE = "9";//U1开始保活
    /**
     * STARTKEEPALIVED and STOPKEEPALIVED take 41 and 40, the reverse of their order here, so pick
     * new numbers by value, not by position.
     */
    public final static String STARTKEEPALIVED = "41";
    public final static String STOPKEEPALIVED = "40";//保活过程中，绑定
    public final static String STARTCALLSTATE = "29";//H5与APP连接UI只在看直播，收到电量，及保活线程开启

    /**
     * STOPCALLSTATE and CANCELALARM have the same comment but hold 10 and 17, so they are separate
     * messages and each needs its own handling.
     */
    public final static String STOPCALLSTATE = "10";//取消告警


    public final static String UNBIND = "11";//解绑
    public final static String UNBINDSATTE = "12";//解绑刷新父页面
    public final static String UNBINDSUCCESS = "13";//解绑成功后回到首页

    public final static String LANGUAGE = "14";//切换语言
    public final static String SHOWHINT = "15";//底部是否显示提示
    /**
     * Not final and not a message code. It starts at "0" and any code can reassign it, so every
     * reader sees the single current value.
     */
    public static String isBJ = "0";//判断当前所处页面
    public final static String NOSHOWHINT = "16";//回到后台不再显示
    public final static String CANCELALARM = "17";//取消告警

    public final static String HOMEFINISH = "18";//退出app

    public final static String SEARCHTYPE = "19";//搜索进入直播模式

    public final static String FIRSTLOGINHAVEDATA = "20";//第一次账号登录蓝牙搜索，首页赋值

    public final static String SHOWELECTRICITYWARNING = "21";//底部电量显示

    public final static String CANCELWARNING = "22";//空calss取消告警，断开socket连接


    public final static String STARTALARM = "23";//打开告警
    public final static String SEND = "24";//发送广播
    public final static String RECEIVE = "25";//接受广播
    public final static String LIANJIE = "26";//连接成功改变udp地址，编辑框和标题

    public final static String NEWCONTENT = "27";//上传联系人成功回到群组


    public final static String FinishB = "31";

    public final static String FinishY = "32";

    public final static String CODERESULT = "33";//码里面

    public final static String TIMEOUT = "34";//超时

    /**
     * SEARCH (35) and SEARCHBLUETOOTHTYPE (3) share the same comment but are distinct codes.
     */
    public final static String SEARCH = "35";//点击搜索

    public final static String DEVICENOPOWER = "36";

    public final static String SHOWSETTINGICON = "37";
    public final static String TESTCONTENT = "38";


    public final static String CANCELALARM_MQTT = "45";
    public final static String SWITCH_ALARM_MODE = "51";

    /**
     * From here on, most codes hold the same text as their field name, so a logged value shows
     * which constant it is. Request codes such as GET_ALARM_LIST have _OK and _FAIL partners that
     * carry the result.
     */
    public final static String GO_LOGIN_PAGE = "GO_LOGIN_PAGE";
    public final static String GET_CLUSTER_LIST = "GET_CLUSTER_LIST";
    public final static String GET_CLUSTER_LIST_OK = "GET_CLUSTER_LIST_OK";
    public final static String GET_CLUSTER_LIST_FAIL = "GET_CLUSTER_LIST_FAIL";
    public final static String GET_ALARM_LIST = "GET_ALARM_LIST";
    public final static String GET_ALARM_LIST_OK = "GET_ALARM_LIST_OK";
    public final static String GET_ALARM_LIST_FAIL = "GET_ALARM_LIST_FAIL";
    public final static String GET_HOST_PHONE_LIST = "GET_HOST_PHONE_LIST";
    public final static String GET_HOST_PHONE_LIST_OK = "GET_HOST_PHONE_LIST_OK";
    public final static String GET_HOST_PHONE_LIST_FAIL = "GET_HOST_PHONE_LIST_FAIL";
    public final static String GET_PHONE_LIST = "GET_PHONE_LIST";
    public final static String GET_PHONE_LIST_OK = "GET_PHONE_LIST_OK";
    public final static String GET_PHONE_LIST_FAIL = "GET_PHONE_LIST_FAIL";
    public final static String GET_INFO_BY_PHONE_ID_OK = "GET_INFO_BY_PHONE_ID_OK";
    public final static String GET_INFO_BY_PHONE_ID = "GET_INFO_BY_PHONE_ID";
    public final static String SHOW_CLUSTER_EDIT = "SHOW_CLUSTER_EDIT";
    public final static String MQTT_CONNECT_SUCCESS = "MQTT_CONNECT_SUCCESS";
    public final static String GET_HOST_LIST_OK = "GET_HOST_LIST_OK";
    public final static String GET_HOST_LIST = "GET_HOST_LIST";
    public final static String GET_HOST_LIST_FAIL = "GET_HOST_LIST_FAIL";
    public final static String CHECK_UPDATE = "CHECK_UPDATE";
    /**
     * SENSOR_CONFIG and SHOW_TEST_DATA are numeric even though they sit among named codes; they
     * use 43 and 42.
     */
    public final static String SENSOR_CONFIG = "43";
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    public final static String SHOW_TEST_DATA = "42";
    public final static String BT_SCAN_RESULT = "BT_SCAN_RESULT";
    public final static String RSSI_VALUE = "RSSI_VALUE";
    public final static String BT_GATT_CONNECT_OK = "BT_GATT_CONNECT_OK";
    public final static String OPEN_BT_DISCOVERABLE_SERVICE = "OPEN_BT_DISCOVERABLE_SERVICE";
    public final static String CLOSE_BT_DISCOVERABLE_SERVICE = "CLOSE_BT_DISCOVERABLE_SERVICE";
    public final static String BT_SOCKET_RECEIVE = "BT_SOCKET_RECEIVE";
    public final static String BT_SOCKET_CLOSE = "BT_SOCKET_CLOSE";
    public final static String SET_BT_DISCOVERABLE = "SET_BT_DISCOVERABLE";
    public final static String BT_CONNECT_DEVICE = "BT_CONNECT_DEVICE";
    public final static String BT_START_SCAN = "BT_START_SCAN";
    public final static String BT_STOP_SCAN = "BT_STOP_SCAN";
    public final static String ENABLE_WIFI = "ENABLE_WIFI";
    public final static String DISABLE_WIFI = "DISABLE_WIFI";
    public final static String ENABLE_BLUETOOTH = "ENABLE_BLUETOOTH";
    public final static String DISABLE_BLUETOOTH = "DISABLE_BLUETOOTH";
    public final static String BT_SOCKET_SEND = "BT_SOCKET_SEND";
    public final static String BT_DISCONNECT_DEVICE = "BT_DISCONNECT_DEVICE";

}
