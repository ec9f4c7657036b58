/*
 * Holds single-byte Bluetooth command codes. CANCEL_ALERT needs a cast because 0x88 exceeds the
 * byte range and wraps to a negative value.
 */
package com.caltefen.www.bluetoothOperation;

public class BluetoothInstruction {
    //复位
    public static final byte RESET = 0x33;
    //警戒
    public static final byte ALERT = 0x77;
    //解除警戒
    public static final byte CANCEL_ALERT = (byte) (0x88 & 0xff);
    //安全check
    public static final byte SAFE = 0x22;
    public static final byte CHECK_VERSION = 0x35;
    //解除绑定
    public static final byte UNBIND = 0x66;
    public static final byte CALL = 0x44;
}
