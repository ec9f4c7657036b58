/*
 * Lists connection states, each pairing a fixed integer code from 0 to 6 with a Chinese
 * description label, both exposed through read-only getters.
 */
package com.caltefen.www.sensor;

public enum BleConnectStatus {

    NOT_CONNECTED(0, "未连接"),
    SCANNING(1, "扫描中"),
    CONNECTING(2, "连接中"),
    CONNECTED(3, "已连接"),
    UNBINDING(4, "解绑中"),
    CLOSE(5, "已解绑"),
    CONNECT_FAILURE(6, "连接失败");

    private final int state;
    private final String desc;

    BleConnectStatus(int state, String desc) {
        this.state = state;
        this.desc = desc;
    }

    public int getState() {
        return state;
    }

    public String getDesc() {
        return desc;
    }

}
