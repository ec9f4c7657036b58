/*
 * Holds one snapshot of device, hardware, storage and software details as plain text fields, each
 * read and written through its own getter and setter pair, with toString putting all of them on
 * one line. Every value is a String with no parsing, checks or defaults, so whatever the caller
 * sets, including null or an empty string, is returned and printed as given. The class is
 * package-private, so only code in the same package can create or use it directly.
 */
package com.caltefen.www.utils.views;

// 设备信息：Equipment Information
class EquipmentPO {

    /**
     * Fields start as null because no constructor or initializer assigns them, so a getter called
     * before its setter returns null.
     */
    private String infDeviceNo;         // 设备编号
    private String infBrand;            // 品牌
    /**
     * Kept as text, so the flag has no fixed true/false encoding here, and callers must agree on
     * the values they store and compare.
     */
    private String infBreakFlag;        // 是否越狱
    private String infIp;               // IP
    private String infMac;              // Mac地址

    // CPU信息

    private String infCpuABI;           // CPU ABI
    /**
     * Counts, speeds and sizes in this class are strings, so comparing them as text puts "10"
     * before "9"; parse them first for numeric comparisons or sums.
     */
    private String infCpuCount;         // CPU个数
    private String infCpuHardware;      // CPU硬件名
    private String infCpuSerial;        // 序列号
    private String infCpuSpeed;         // CPU频率

    // 设备信息：Device Information

    private String infUUID;        // 设备唯一ID
    private String infLanguage;     // 系统语言
    private String infModel;        // 设备型号
    private String infNetworkType;  // 网络类型
    private String infResolution;   // 分辨率

    // 存储信息：Storage Information
    private String infTotalStorage; // 总存储空间
    /**
     * No unit is attached or enforced, and nothing ties a free amount to its matching total, so a
     * left value larger than its total is stored unchanged.
     */
    private String infLeftDisk;     // 磁盘可用空间
    private String infTotalMemory;  // 运行内存
    private String infLeftMemory;   // 可用内存

    // 软件信息：Software Information
    private String infTimeZone;     // 系统时区
    private String infAppVersion;   // App版本号
    private String infAndroidVersion;    // Android系统版本号

    /**
     * Volume, temperature, usage and duration are also free text, and whatever format the writer
     * chooses is what toString shows.
     */
    private String infVolume;       // APP音量

    private String infCpuTemp;      // 设备温度
    private String infCpuUsage;     // CPU占用率
    private String infUsageTime;    // 应用使用时长

    /**
     * Each getter returns the stored reference and each setter replaces it, with no copying needed
     * because String is immutable.
     */
    public String getInfDeviceNo() {
        return infDeviceNo;
    }

    /**
     * Setters overwrite without checking, so setting a field twice keeps only the last value.
     */
    public void setInfDeviceNo(String infDeviceNo) {
        this.infDeviceNo = infDeviceNo;
    }

    public String getInfBrand() {
        return infBrand;
    }

    public void setInfBrand(String infBrand) {
        this.infBrand = infBrand;
    }

    public String getInfBreakFlag() {
        return infBreakFlag;
    }

    public void setInfBreakFlag(String infBreakFlag) {
        this.infBreakFlag = infBreakFlag;
    }

    public String getInfIp() {
        return infIp;
    }

    public void setInfIp(String infIp) {
        this.infIp = infIp;
    }

    public String getInfMac() {
        return infMac;
    }

    public void setInfMac(String infMac) {
        this.infMac = infMac;
    }

    public String getInfCpuABI() {
        return infCpuABI;
    }

    public void setInfCpuABI(String infCpuABI) {
        this.infCpuABI = infCpuABI;
    }

    public String getInfCpuCount() {
        return infCpuCount;
    }

    public void setInfCpuCount(String infCpuCount) {
        this.infCpuCount = infCpuCount;
    }

    public String getInfCpuHardware() {
        return infCpuHardware;
    }

    public void setInfCpuHardware(String infCpuHardware) {
        this.infCpuHardware = infCpuHardware;
    }

    public String getInfCpuSerial() {
        return infCpuSerial;
    }

    public void setInfCpuSerial(String infCpuSerial) {
        this.infCpuSerial = infCpuSerial;
    }

    public String getInfCpuSpeed() {
        return infCpuSpeed;
    }

    public void setInfCpuSpeed(String infCpuSpeed) {
        this.infCpuSpeed = infCpuSpeed;
    }

    public String getInfUUID() {
        return infUUID;
    }

    /**
     * The value set here appears in toString under the label infDeviceId, not infUUID, so a search
     * of that output by field name must use infDeviceId.
     */
    public void setInfUUID(String infUUID) {
        this.infUUID = infUUID;
    }

    public String getInfLanguage() {
        return infLanguage;
    }

    /**
     * Although this field is declared just after the UUID, toString prints it after infTimeZone,
     * so output order does not follow declaration order.
     */
    public void setInfLanguage(String infLanguage) {
        this.infLanguage = infLanguage;
    }

    public String getInfModel() {
        return infModel;
    }

    public void setInfModel(String infModel) {
        this.infModel = infModel;
    }

    public String getInfNetworkType() {
        return infNetworkType;
    }

    public void setInfNetworkType(String infNetworkType) {
        this.infNetworkType = infNetworkType;
    }

    public String getInfResolution() {
        return infResolution;
    }

    public void setInfResolution(String infResolution) {
        this.infResolution = infResolution;
    }

    public String getInfTotalStorage() {
        return infTotalStorage;
    }

    public void setInfTotalStorage(String infTotalStorage) {
        this.infTotalStorage = infTotalStorage;
    }

    public String getInfLeftDisk() {
        return infLeftDisk;
    }

    public void setInfLeftDisk(String infLeftDisk) {
        this.infLeftDisk = infLeftDisk;
    }

    public String getInfTotalMemory() {
        return infTotalMemory;
    }

    public void setInfTotalMemory(String infTotalMemory) {
        this.infTotalMemory = infTotalMemory;
    }

    public String getInfLeftMemory() {
        return infLeftMemory;
    }

    public void setInfLeftMemory(String infLeftMemory) {
        this.infLeftMemory = infLeftMemory;
    }

    public String getInfTimeZone() {
        return infTimeZone;
    }

    public void setInfTimeZone(String infTimeZone) {
        this.infTimeZone = infTimeZone;
    }

    public String getInfAppVersion() {
        return infAppVersion;
    }

    public void setInfAppVersion(String infAppVersion) {
        this.infAppVersion = infAppVersion;
    }

    public String getInfAndroidVersion() {
        return infAndroidVersion;
    }

    public void setInfAndroidVersion(String infAndroidVersion) {
        this.infAndroidVersion = infAndroidVersion;
    }

    public String getInfVolume() {
        return infVolume;
    }

    public void setInfVolume(String infVolume) {
        this.infVolume = infVolume;
    }

    public String getInfCpuTemp() {
        return infCpuTemp;
    }

    public void setInfCpuTemp(String infCpuTemp) {
        this.infCpuTemp = infCpuTemp;
    }

    public String getInfCpuUsage() {
        return infCpuUsage;
    }

    public void setInfCpuUsage(String infCpuUsage) {
        this.infCpuUsage = infCpuUsage;
    }

    public String getInfUsageTime() {
        return infUsageTime;
    }

    public void setInfUsageTime(String infUsageTime) {
        this.infUsageTime = infUsageTime;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation in a fixed order and wraps each value in single quotes.
        // A null field prints as 'null' inside the quotes, for example infIp='null', so an unset
        // field and one holding the text null look the same. Quotes inside a value are not
        // escaped, so the output cannot be reliably split back into fields.
        return "EquipmentPO{" +
                "infDeviceNo='" + infDeviceNo + '\'' +
                ", infBrand='" + infBrand + '\'' +
                ", infBreakFlag='" + infBreakFlag + '\'' +
                ", infIp='" + infIp + '\'' +
                ", infMac='" + infMac + '\'' +
                ", infCpuABI='" + infCpuABI + '\'' +
                ", infCpuCount='" + infCpuCount + '\'' +
                ", infCpuHardware='" + infCpuHardware + '\'' +
                ", infCpuSerial='" + infCpuSerial + '\'' +
                ", infCpuSpeed='" + infCpuSpeed + '\'' +
                ", infDeviceId='" + infUUID + '\'' +
                ", infModel='" + infModel + '\'' +
                ", infNetworkType='" + infNetworkType + '\'' +
                ", infResolution='" + infResolution + '\'' +
                ", infTotalStorage='" + infTotalStorage + '\'' +
                ", infLeftDisk='" + infLeftDisk + '\'' +
                ", infTotalMemory='" + infTotalMemory + '\'' +
                ", infLeftMemory='" + infLeftMemory + '\'' +
                ", infTimeZone='" + infTimeZone + '\'' +
                ", infLanguage='" + infLanguage + '\'' +
                ", infAppVersion='" + infAppVersion + '\'' +
                ", infAndroidVersion='" + infAndroidVersion + '\'' +
                ", infVolume='" + infVolume + '\'' +
                ", infCpuTemp='" + infCpuTemp + '\'' +
                ", infCpuUsage='" + infCpuUsage + '\'' +
                ", infUsageTime='" + infUsageTime + '\'' +
                '}';
    }
}
