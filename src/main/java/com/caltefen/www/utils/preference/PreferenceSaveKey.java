/*
 * Names the string keys under which settings are stored and read back, covering language, account
 * and session values, company, store, floor and desk identifiers, and Bluetooth device, connection
 * and alarm state.
 */
package com.caltefen.www.utils.preference;

public class PreferenceSaveKey {
  /**
   * Unlike FLOOR_ID, DESK_ID and ISONE, these fields are not final, so they are not compile-time
   * constants and each use reads the field's current value.
   */
  public static String LANGUAGE = "Language";
  public static String ISLANGUAGE = "isLanguage";
  public static String COMPANY_ID = "company_id";
  public static String STORE_ID = "store_id";
  public static String DEVICE_ID = "device_id";
  public static final String FLOOR_ID = "floor_id";
  public static final String DESK_ID = "desk_id";
  public static final String ISONE = "isone";
  public static String USERID = "user_id";
  public static String USERNAME = "username";
  public static String PASSWORD = "password";
  public static String TOKEN = "token";
  public static String ISFIRSTLOGIN = "isFirstlogin";
  public static String BLUETOOTHSEARCHCOMPLETE = "BluetoothSearchComplete";//蓝牙扫描完成
  public static String ALARMPOSITION = "alarmPosition";//预警下标
  public static String ALARMDISTANCE = "alarmDistance";//警报距离
  public static String WARNINGPOSITION = "warningPosition";//报警下标
  public static String WARNINGISOPEN = "warningIsOpen";//预警开关状态
  /**
   * Its comment matches the one on ALARMDISTANCE, but the key text differs, so the two values are
   * stored under separate entries.
   */
  public static String WARNINGDISTANCE = "warningDistance";//警报距离
  public static String BLUETOOTHMACADDRESS = "bluetoothMacAddress";//蓝牙mac地址
  public static String CONNECTED = "connected";//蓝牙连接
  public static String BLUETOOTHNAME = "bluetoothName";//蓝牙名称
  public static String STRENGTH = "strength";//蓝牙信号强度
  public static String MEDIUM = "medium";//蓝牙介质
  public static String ALARMCONDITION = "alarmCondition";//预警状态
  public static String WARNINGCONDITION = "warningCondition";//报警状态
  public static String ACCURACY = "accuracy";//精确度
  public static String ERRORMSG = "errormsg";//错误信息日志
  /**
   * The key text here is upper case, unlike most keys, and must be matched exactly when reading.
   */
  public static String NAMEPOSITION = "NAMEPOSITION";//蓝牙列表中连接按键的下标。
  public static String ISOPENBOOT = "isopenboot";//监听到开机是否打开app.
  public static String ISRECONNECTSUCCESS = "isreconnectsuccess";//蓝牙是否重连成功
  public static String RELAYTIME = "relayTime";//延迟时间

  /**
   * Keys for stored UUID strings of the TX and RX services and characteristics.
   */
  public static String TX_SERVICE_UUID = "tx_service_uuid";
  public static String RX_SERVICE_UUID = "rx_service_uuid";
  public static String RX_CHAR_UUID = "rx_char_uuid";
  public static String TX_CHAR_UUID = "tx_char_uuid";

  public static String TYPE = "type";//蓝牙链接类型
}
