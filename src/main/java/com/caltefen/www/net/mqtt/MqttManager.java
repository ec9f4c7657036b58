/*
 * Keeps one process-wide MQTT connection for a device identified by its serial number, and
 * subscribes to that device's own topic. Incoming JSON commands become Handler messages, stored
 * preferences or calls to registered callbacks. createConnect must run first, because it stores
 * the Context, Handler, serial, options and store/table details that later sends and message
 * handling read. Outgoing requests and event reports are JSON objects. Most send methods check a
 * local connection flag and, when it is false, start a reconnect loop that calls doConnect every
 * five seconds until one call succeeds. Pick-up, alarm and put-down events collect timestamps in a
 * ReportMsg, and setDownTime turns them into durations in seconds.
 */
package com.caltefen.www.net.mqtt;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.caltefen.www.bluetoothOperation.StringUtil;
import com.caltefen.www.sensor.AlarmService;
import com.caltefen.www.sensor.BleHelper;
import com.caltefen.www.utils.LogUtil;
import com.caltefen.www.utils.preference.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {
    private static MqttManager mInstance = null;
    /**
     * Static so the static disConnect, isConnected and release can reach it.
     */
    private static MqttClient client;
    /**
     * Shared alarm identifier: createAlarmId sets it only while it is empty, so repeated alarms
     * reuse one id until clearAlarmId, and setAlarmTime sends it as alertId.
     */
    private static volatile String alarmId = null;
    public static final String TOPIC_REBACK = "t2";
    private String sn;
    private MqttConnectOptions conOpt;
    private Handler mHander;
    /**
     * Handle of the running reconnect loop. While it is non-null and not disposed, reconnect
     * starts no second loop; release and a successful tick dispose it.
     */
    private static Disposable reconnectDisp;
    /**
     * Local connection flag that the send methods test instead of asking the client. It is set
     * from doConnect in createConnect, true in connectComplete and false in connectionLost.
     */
    private boolean isConnected = false;
    /**
     * When true, sendWxfMsg and sendAlertMsg send even without a bound alarm MAC.
     */
    private boolean isSoftAlarm = false;
    private Context context;

    public void setSoftAlarm(boolean softAlarm) {
        isSoftAlarm = softAlarm;
    }

    /**
     * Set to "wxf_" plus the serial in createConnect; used both for the subscription and as the
     * will topic.
     */
    public String topicSubscribe = "";
    private final String model = Build.MODEL;
    /**
     * Each callback field holds only the last callback registered. A reply is delivered to
     * whichever callback is set when it arrives, and is dropped while the field is null.
     */
    private ValueCallback<String> onVersionCallback = null;
    private ValueCallback<JSONArray> storeListCallback = null;
    private ValueCallback<JSONArray> deskListCallback = null;
    /**
     * Store and table identity loaded by initStoreInfo and copied into every report built by
     * sendWxfMsg and sendAlertMsg.
     */
    private Long storeId = null;
    private String storeName = null;
    private Long tableId = null;
    private String tableName = null;
    private String tableIndex = null;


    public void setOnVersionCallback(ValueCallback<String> onVersionCallback) {
        this.onVersionCallback = onVersionCallback;
    }

    /**
     * Builds the single instance on first use; after release the next call builds a new one.
     */
    public static MqttManager getInstance() {
        if (mInstance == null) {
            synchronized (MqttManager.class) {
                if (mInstance == null) {
                    mInstance = new MqttManager();
                }
            }
        }
        return mInstance;
    }

    private MqttManager() {

    }

    /**
     * Drops the instance so getInstance starts fresh, then stops any reconnect loop. Errors are
     * only logged, and the static client object stays assigned.
     */
    public static void release() {
        Log.w("MqttManager", "release mqtt");
        try {
            if (mInstance != null) {
                disConnect();
                mInstance = null;
            }
            dispose();
        } catch (Exception e) {
            Log.e("MqttManager", "release : " + e.toString());
        }
    }

    private static void dispose() {
        if (reconnectDisp != null && !reconnectDisp.isDisposed()) {
            reconnectDisp.dispose();
        }
    }

    /**
     * Returns early before createConnect has stored a Context. The values are read only here, so
     * preference changes reach reports only after this runs again.
     */
    public void initStoreInfo()
    {
         if(context==null)
         {
             return;
         }
        storeId= PreferenceUtil.getLongValue(context, "storeId");
        storeName=PreferenceUtil.getStringValue(context, "storeName");
        tableId= PreferenceUtil.getLongValue(context, "tableId");
        tableName= PreferenceUtil.getStringValue(context, "tableName");
        tableIndex= PreferenceUtil.getStringValue(context, "tableIndex");
    }

    /**
     * An empty serial makes this a no-op. For serial "A1" the client id becomes "yx-A1" and the
     * subscribed topic "wxf_A1".
     */
    public void createConnect(Context context, Handler mHander, String hostUrl, String userName, String passWord, String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        this.context=context;
        initStoreInfo();
        this.mHander = mHander;
        this.sn = sn;
        topicSubscribe = "wxf_" + sn;
        LogUtil.getInstance().writeMqttLog("MQTT--开始创建连接> clientId : " + sn + "  topicSubscribe : " + topicSubscribe);
        String tmpDir = System.getProperty("java.io.tmpdir");
        //定义一个MqttDefaultFilePersistence;历史消息保存在临时文件中
        MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(tmpDir);
        try {
            conOpt = new MqttConnectOptions();
            conOpt.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            // 清除缓存
            conOpt.setCleanSession(true);
            // 设置超时时间，单位为秒
            conOpt.setConnectionTimeout(100);
            // 设置会话心跳时间，单位为秒
            conOpt.setKeepAliveInterval(20);
            // A null or empty user name or password is simply not set on the options.
            if (userName != null && !"".equals(userName)) {
                conOpt.setUserName(userName);
            }
            if (passWord != null && !"".equals(passWord)) {
                conOpt.setPassword(passWord.toCharArray());
            }
            // The retained will message is "close" at QoS 2 on the device's own topic;
            // messageArrived returns early on "close", so that payload never reaches the JSON
            // parser.
            conOpt.setWill(topicSubscribe, "close".getBytes(), 2, true);
            // Paho's own automatic reconnect runs in addition to this class's reconnect loop.
            conOpt.setAutomaticReconnect(true);
            // client is static, so a second createConnect replaces the client every static method
            // works on; the old one is closed first.
            if (client != null) {
                disConnect();
                client.close(true);
            }
            client = new MqttClient(hostUrl, "yx-" + sn, dataStore);
            client.setCallback(mqttCallback);
            // On success doConnect also subscribes; a false result leaves the flag false and
            // starts no reconnect loop.
            isConnected = doConnect();
        } catch (MqttException e) {
            // A connect exception is routed through connectionLost, so the five-second reconnect
            // loop takes over.
            mqttCallback.connectionLost(new Throwable("连接异常,调用connectionLost() 重连!"));
            LogUtil.getInstance().writeMqttLog("---MQTT---连接异常,调用connectionLost() 重连! " + e.getMessage());
            e.printStackTrace();
        }

    }

    //mqtt回调
    private final MqttCallback mqttCallback = new MqttCallbackExtended() {
        // 失去连接，重连
        @Override
        public void connectionLost(Throwable throwable) {
            // Paho calls these methods on its own thread; alarm actions reach the app only through
            // messages sent to mHander.
            Log.e("MqttManager", "connectionLost cause : " + throwable.toString() + " 线程:" + Thread.currentThread().getName());
            // 如果断开连接标志，则执行重新连接
            isConnected = false;
            reconnect();
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            try {
                LogUtil.getInstance().writeMqttLog("收到消息 topic : " + topic + " 消息内容 : " + message.toString());
                Log.d("MqttManager", "topic : " + topic + "\t MqttMessage : " + message.toString());
                if (message.toString().equalsIgnoreCase("close")) {
                    return;
                }
                // A non-JSON payload or a missing required field throws, and the catch below
                // prints the error and drops the message.
                JSONObject jsonObj = new JSONObject(message.toString());
                String action = jsonObj.optString("action");
                // stopAlarm, release and call post AlarmService codes to the Handler; keepSilence
                // and release also silence the tag for 60.
                if ("stopAlarm".equals(action)) {
                    mHander.sendEmptyMessage(AlarmService.STOP_ALARM);
                }
                else if ("keepSilence".equals(action)) {
                    if (AlarmService.IS_CHARGING) {
                        BleHelper.getInstance().keepSilence(60);
                    } else {
                        BleHelper.getInstance().keepSilence(60);
                    }
                } else if ("release".equals(action)) {
                    if (AlarmService.IS_CHARGING) {
                        BleHelper.getInstance().keepSilence(60);
                    } else {
                        BleHelper.getInstance().keepSilence(60);
                    }
                    mHander.sendEmptyMessage(AlarmService.STOP_ALARM);
                } else if ("call".equals(action)) {
                    mHander.sendEmptyMessage(AlarmService.SHOW_CALL);
                }
                // 收到参数上报
                else if ("receiveParam".equals(action)) {
                    // A missing "data" object throws and drops the message. All eight values must
                    // be non-zero: a zero or absent field (optInt gives 0) discards the whole
                    // update, so for example {"warn":3,"alert":0,...} stores nothing.
                    JSONObject data = jsonObj.getJSONObject("data");
                    int warnDistance = data.optInt("warn", 0);
                    int alertDistance = data.optInt("alert", 0);
                    int warnStaticA = data.optInt("staticA", 0);
                    int warnStaticN = data.optInt("staticN", 0);
                    int warnFaceA = data.optInt("faceA", 0);
                    int warnFaceN = data.optInt("faceN", 0);
                    int warnBackA = data.optInt("backA", 0);
                    int warnBackN = data.optInt("backN", 0);
                    if (warnDistance == 0 || alertDistance == 0 || warnStaticA == 0 || warnStaticN == 0 || warnFaceA == 0 || warnFaceN == 0 || warnBackA == 0 || warnBackN == 0) {
                        return;
                    }
                    PreferenceUtil.setIntValue(context, "warnDistance", warnDistance);
                    PreferenceUtil.setIntValue(context, "alertDistance", alertDistance);
                    PreferenceUtil.setIntValue(context, "staticA", warnStaticA);
                    PreferenceUtil.setIntValue(context, "staticN", warnStaticN);
                    PreferenceUtil.setIntValue(context, "faceA", warnFaceA);
                    PreferenceUtil.setIntValue(context, "faceN", warnFaceN);
                    PreferenceUtil.setIntValue(context, "backA", warnBackA);
                    PreferenceUtil.setIntValue(context, "backN", warnBackN);

                    // Posted only after all eight values are stored, so the Handler sees the
                    // complete new set.
                    mHander.sendEmptyMessage(AlarmService.SET_PARAM);

                }else if("getLatestVersion".equals(action))    //收到最新版本号
                {
                    // Reply to sendReqVersionMsg; a missing "version" throws and the message is
                    // dropped.
                    String version = jsonObj.getString("version");
                    if (onVersionCallback!=null)
                    {
                        onVersionCallback.onReceiveValue(version);
                    }

                }else if("getStoreList".equals(action)) //收到门店列表
                {
                    if (storeListCallback!=null)
                    {
                        // Reply to getStoreList; the "list" array is passed on as it is.
                        storeListCallback.onReceiveValue(jsonObj.getJSONArray("list"));
                    }

                }else if("getDeskList".equals(action)) //收到桌子列表信息
                {
                    if (deskListCallback!=null)
                    {
                        // The table-list request is sent with action getTableList, but its reply
                        // is handled under getDeskList.
                        deskListCallback.onReceiveValue(jsonObj.getJSONArray("list"));
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            Log.d("MqttManager", "deliveryComplete token : " + iMqttDeliveryToken.toString());
        }

        @Override
        public void connectComplete(boolean reconnect, String s) {
            // Paho calls this after the first connect and after its automatic reconnects; only the
            // flag is updated here.
            isConnected = true;
            Log.e("MqttManager", "connectComplete connectComplete() --> reconnect: " + reconnect + " serverURI: " + s);
        }
    };


    /**
     * 重连
     */
    private synchronized void reconnect() {
        // 如果重连任务已存在(Disposable 没有 isDispose 则会一直执行)
        if (reconnectDisp != null && !reconnectDisp.isDisposed()) {
            return;
        }
        // The interval fires at once and then every five seconds (ticks 0, 1, 2 at 0 s, 5 s, 10
        // s). subscribeOn(Schedulers.io()) runs the trampoline timer on an IO thread, so the
        // caller returns without waiting.
        Observable.interval(0, 5, TimeUnit.SECONDS, Schedulers.trampoline())
                .doOnSubscribe(disposable -> {
                })
                .subscribeOn(Schedulers.io()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored so that the guard in reconnect and the static dispose can see and stop
                // this loop.
                reconnectDisp = d;
            }

            @Override
            public void onNext(Long aLong) {
                LogUtil.getInstance().writeMqttLog("---MQTT---重连 > " + aLong);
                try {
                    // Calling onComplete after a successful connect disposes the subscription and
                    // ends the ticks; a false result waits for the next tick.
                    if (doConnect()) {
                        onComplete();
                    }
                } catch (Throwable e) {
                    LogUtil.getInstance().writeMqttLog("---MQTT---重连失败 > " + e.getMessage());
                    // Paho's "client already connected": the client is disconnected so the next
                    // tick can connect cleanly.
                    if (e.toString().contains(String.valueOf(MqttException.REASON_CODE_CLIENT_CONNECTED))) {
                        LogUtil.getInstance().writeMqttLog("---MQTT--- 错误码 > 32100 断开连接 " );
                        disConnect();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.d("MqttManager", "重连失败" + e.toString());
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // Disposes the shared reconnectDisp, which is the subscription of this loop.
                dispose();
            }
        });
    }

    /**
     * connectWithResult blocks until the attempt finishes and throws on failure; conOpt must
     * already be built by createConnect. Success is judged by the static client check, and the
     * device topic is then subscribed at QoS 2. Returns false for a null client.
     */
    public boolean doConnect() throws MqttException {
        LogUtil.getInstance().writeMqttLog("---MQTT--开始建立连接");
        if (client != null) {
            IMqttToken token = client.connectWithResult(conOpt);
            if (token.isComplete() && isConnected()) {
                LogUtil.getInstance().writeMqttLog("---MQTT--连接成功");
                LogUtil.getInstance().writeMqttLog("---MQTT--开始订阅" + topicSubscribe);
                subscribe(topicSubscribe, 2);
                Log.d("MqttManager", "SessionPresent:" + token.getSessionPresent() + "\nTopics: " + topicSubscribe + "\ngetTopics: " + Arrays.toString(token.getTopics()));
                return true;
            }
        }
        return false;
    }

    /**
     * Sends raw bytes to the given topic; a disconnected client or a publish error is only logged.
     */
    private void publish(String topicSubscribe, int qos, byte[] data) {
        if (client != null && client.isConnected()) {
            MqttMessage message = new MqttMessage(data);
            message.setPayload(data);
            message.setQos(qos);

            try {
                client.publish(topicSubscribe, message);
            } catch (MqttException e) {
                Log.e("MqttManager", "publish : " + e.toString());
            }
        } else {
            Log.e("MqttManager", "publish 回复失败 --> client==null||client not connect ");
        }
    }

    /**
     * Always publishes to TOPIC_REBACK ("t2") whatever topic is passed, which is why callers pass
     * "". Returns true once the client accepts the message, and false when not connected or on a
     * publish error.
     */
    private boolean publish(String topicSubscribe, int qos, String data) {
        if (client != null && client.isConnected()) {
            MqttMessage message = new MqttMessage(data.getBytes());
            message.setPayload(data.getBytes());
            message.setQos(qos);

            try {
                LogUtil.getInstance().writeMqttLog("MQTT发送数据 Topic:" + MqttManager.TOPIC_REBACK + " DATA:" + data);
                client.publish(MqttManager.TOPIC_REBACK, message);
                return true;
            } catch (MqttException e) {
                Log.e("MqttManager", "publish : " + e.toString());
            }

        } else {
            Log.e("MqttManager", "publish 回复失败 --> client==null||client not connect ");
            LogUtil.getInstance().writeMqttLog("MQTT发送数据" + ":" + "publish 回复失败 --> client==null||client not connect " + ">>>" + data);
        }
        return false;
    }

    /**
     * When not connected only a log line is written; subscribe errors are logged and not thrown.
     */
    public void subscribe(String topic, int qos) {
        if (client != null && client.isConnected()) {
            try {
                //订阅
                IMqttToken iMqttToken = client.subscribeWithResponse(topic, qos);
                LogUtil.getInstance().writeMqttLog("---MQTT--订阅结果>" + iMqttToken.isComplete());
                // receiveParam never stores a zero warnDistance, so 0 here means parameters were
                // never received and are requested after each subscribe. Outside soft-alarm mode
                // the request goes out with the bound tag's MAC, and not while none is bound.
                if (PreferenceUtil.getIntValue(context, "warnDistance", 0) == 0) {
                    getInstance().sendWxfMsg("requestParam", 0L, BleHelper.getInstance().getBindAddress());
                }
            } catch (MqttException e) {
                LogUtil.getInstance().writeMqttLog("---MQTT--订阅异常 >" + e.getMessage());
            }
        } else {
            LogUtil.getInstance().writeMqttLog("---MQTT--订阅失败 > client==null||client not connect ");
        }
    }

    /**
     * Disconnects only a connected client; errors are logged and the client object is kept for
     * reuse.
     */
    public static void disConnect() {
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
                LogUtil.getInstance().writeMqttLog("---MQTT--- 断开连接成功 > " );
            } catch (MqttException e) {
                LogUtil.getInstance().writeMqttLog("---MQTT--- 断开连接异常 > " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the client directly. Inside this class a bare isConnected reads the flag field, while
     * isConnected() calls this method.
     */
    public static boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Replies on the caller-supplied topic at QoS 2; status is only logged.
     */
    public void sendCallResponse(String serverNo, String data, int status) {
        publish(serverNo, 2, data.getBytes());
        Log.d("MqttManager", "serverNo:" + serverNo + "\n" + "data:" + data + "\n" + "status:" + status);

    }
    /**
     * Sends without checking the connection flag or starting a reconnect; false means nothing was
     * published. The reply arrives as getLatestVersion and goes to onVersionCallback.
     */
    public boolean  sendReqVersionMsg()
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "getLatestVersion");
            jsonObject.put("model", model);
            jsonObject.put("sn", sn);
            jsonObject.put("alarmMac", BleHelper.getInstance().getBindAddress());
            return publish("", 2, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the MAC last set through setMac.
     */
    public void sendWxfMsg(String action, Long actionTime) {
        sendWxfMsg(action,actionTime,this.mac);
    }

    /**
     * actionTime carries a duration in seconds for "use" and "alert" reports from setDownTime, and
     * 0 for requestParam.
     */
    public void sendWxfMsg(String action, long actionTime, String alarmMac)
    {
        // Nothing is queued while the flag is false: the report is lost and a reconnect loop is
        // started.
        if (isConnected) {
            if(!isSoftAlarm )
            {
                if(alarmMac==null||alarmMac.equals(""))
                {
                    LogUtil.getInstance().writeMqttLog("MQTT发送数据" + ": " + ">>> " + "未绑定报警器");
                    return;
                }
            }

            String message = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("storeId", storeId);
                jsonObject.put("storeName", storeName);
                jsonObject.put("tableId", tableId);
                jsonObject.put("tableName", tableName);
                jsonObject.put("action", action);
                jsonObject.put("tableIndex", tableIndex);
                jsonObject.put("actionTime", actionTime);
                jsonObject.put("model", model);
                jsonObject.put("sn", sn);
                jsonObject.put("alarmMac", alarmMac);
                message = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            publish("", 2, message);
        } else {
            reconnect();
            Log.e("MqttManager", "连接已经断开，发送失败");
            LogUtil.getInstance().writeMqttLog("MQTT发送数据" + ": " + ">>> " + "连接已经断开，发送失败");
        }
    }

    /**
     * Builds the same fields as sendWxfMsg, with action alertPublish, actionTime 0 and the current
     * alertId.
     */
    private void sendAlertMsg(String alarmMac, String alertId)
    {
        if (isConnected) {
            if (!isSoftAlarm) {
                if (alarmMac == null || alarmMac.equals("")) {
                    LogUtil.getInstance().writeMqttLog("MQTT发送数据" + ": " + ">>> " + "未绑定报警器");
                    return;
                }
            }

            String message = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("storeId", storeId);
                jsonObject.put("storeName", storeName);
                jsonObject.put("tableId", tableId);
                jsonObject.put("tableName", tableName);
                jsonObject.put("action", "alertPublish");  //报警
                jsonObject.put("tableIndex", tableIndex);
                jsonObject.put("actionTime", 0L);
                jsonObject.put("model", model);
                jsonObject.put("alertId", alertId);
                jsonObject.put("sn", sn);
                jsonObject.put("alarmMac", alarmMac);
                message = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            publish("", 2, message);
        } else {
            reconnect();
            Log.e("MqttManager", "连接已经断开，发送失败");
            LogUtil.getInstance().writeMqttLog("MQTT发送数据" + ": " + ">>> " + "连接已经断开，发送失败");
        }
    }


    public void getStoreList(ValueCallback<JSONArray> storeListCallback) {
        // Registered before the connection check, so the callback stays set even when no request
        // goes out.
        this.storeListCallback=storeListCallback;
        if (isConnected) {
            // If building the JSON fails, the bare action string is published in its place.
            String message = "getStoreList";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("model", model);
                jsonObject.put("sn", sn);
                jsonObject.put("action", "getStoreList");
                message = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
             publish("", 2, message);
        } else {
            reconnect();
            Log.e("MqttManager", "连接已经断开，发送失败");
            LogUtil.getInstance().writeMqttLog("MQTT发送数据" + ": " + ">>> " + "连接已经断开，发送失败");
        }
    }

    public void getTableList(Long storeId,ValueCallback<JSONArray> deskListCallback) {
        // The reply is routed to deskListCallback under the action getDeskList.
        this.deskListCallback=deskListCallback;
            if (isConnected) {
                String message = "getTableList";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", "getTableList");
                    jsonObject.put("model", model);
                    jsonObject.put("sn", sn);
                    jsonObject.put("storeId",storeId);
                    message = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            publish("", 2, message);
        } else {
            reconnect();
            Log.e("MqttManager", "连接已经断开，发送失败");
            LogUtil.getInstance().writeMqttLog("MQTT发送数据" + ": " + ">>> " + "连接已经断开，发送失败");
        }
    }

    /**
     * Empty until setMac runs, and an empty MAC blocks reports outside soft-alarm mode.
     */
    private String mac = "";  // 发送给绑定MAC
    /**
     * Holds the timestamps for the current pick-up; setDownTime reports them and then resets them.
     */
    private ReportMsg reportMsg = new ReportMsg();


    public void setMac(String mac) {
        this.mac = mac;
    }  //当前绑定的mac

    public String getMac() {
        return mac;
    }  //当前绑定的mac

    /**
     * The list keeps at most two entries, the first pick-up and the latest: empty, then t1 gives
     * [t1], then t2 gives [t1,t2], then t3 gives [t1,t3].
     */
    public void setHoldTime() {
        Log.e("事件", "拿起");
        long time = new Date().getTime();
        if (reportMsg.getHoldTime().size() > 1) {
            reportMsg.getHoldTime().set(1, time);
        } else {
            reportMsg.getHoldTime().add(time);
        }

    }

    /**
     * Keeps an existing id, so one alarm sequence reports a single id until clearAlarmId.
     */
    public void createAlarmId() {
        if (StringUtil.isEmpty(alarmId)) {
            alarmId = UUID.randomUUID().toString();
            Log.e("MqttManager", "createAlarmId: " + alarmId);
        }

    }

    public void clearAlarmId() {
        alarmId = null;
    }

    /**
     * The first alarm sets both alarm times. Later alarms move lastAlarmTime only when more than
     * 1000 ms have passed, while an alert is sent on every call. For alarms at 0, 500 and 1600 ms,
     * lastAlarmTime goes 0, 0, 1600 and three alerts are sent.
     */
    public void setAlarmTime() {
        Log.e("事件", "报警");
        long time = new Date().getTime();

        if (reportMsg.getAlarmTime() == null) {
            reportMsg.setAlarmTime(time);
            reportMsg.setLastAlarmTime(time);
        } else {
            if (time - reportMsg.getLastAlarmTime() > 1000) {
                Log.e("事件", "报警-上报");
                reportMsg.setLastAlarmTime(time);
            }
        }
        sendAlertMsg(mac, alarmId);
    }


    /**
     * Example: holds [10000, 19500], put down at 20000. The latest pick-up was under 1200 ms ago,
     * so the earlier one is used and use is (20000-10000)/1000 = 10 s.
     */
    public void setDownTime() {
        if (reportMsg != null && reportMsg.getHoldTime() != null && reportMsg.getHoldTime().size() > 0) {
            long time = new Date().getTime();
            List<Long> longs = reportMsg.getHoldTime();
            long holdTime = longs.get(longs.size() - 1);
            if (longs.size() > 1 && time - holdTime < 1200) {
                holdTime = longs.get(longs.size() - 2);
            }
            // Integer division truncates, so a hold shorter than one second gives 0, which is then
            // reported as 1.
            long useTime = (time - holdTime) / 1000;  //本次持有时间
            if (useTime == 0) {
                useTime = 1;
            }
            Log.e("事件", "放下");
            sendWxfMsg("use", useTime, mac);
            if (reportMsg.getAlarmTime() != null) {
                // Alarm duration is measured from the first alarm time of this hold, not from
                // lastAlarmTime.
                long alarmTime = (time - reportMsg.getAlarmTime()) / 1000;
                if (alarmTime == 0) {
                    alarmTime = 1;
                }
                sendWxfMsg("alert", alarmTime, mac);
                Log.e("事件", "报警");
            }
        }
        // The reset also runs when no pick-up was recorded, so any pending alarm time is cleared
        // without being reported.
        reportMsg.setAlarmTime(null);
        reportMsg.setHoldTime(new ArrayList<>());

    }



}
