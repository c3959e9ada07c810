/*
 * Holds one device's details as Gson maps them from the JSON keys named in each SerializedName
 * annotation. DeviceInfoBean carries it as its data field, and IVTXTDeviceInfoListener hands it to
 * callers on success. Numeric fields are boxed Integer, so a key missing from the JSON leaves null
 * rather than 0. Timestamps stay as strings and are never parsed here.
 */
package com.dravaren.vtxtdevicesdk.Bean;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    /**
     * Boxed, like every numeric field here, so an absent key is distinguishable from zero.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("partnerId")
    private Integer partnerId;
    @SerializedName("partnerName")
    private String partnerName;
    @SerializedName("appId")
    private Integer appId;

    /**
     * Kept as the raw string from the JSON; no format check or normalisation happens in this
     * class.
     */
    @SerializedName("macAddr")
    private String macAddr;
    /**
     * Pairs with hdTypeName, which carries text for the same field; nothing here keeps the two
     * consistent.
     */
    @SerializedName("hdType")
    private Integer hdType;
    @SerializedName("hdTypeName")
    private String hdTypeName;
    @SerializedName("serialNumber")
    private String serialNumber;
    @SerializedName("modelType")
    private String modelType;
    @SerializedName("version")
    private String version;
    /**
     * Stored as received; this class gives the number no meaning of its own.
     */
    @SerializedName("updateType")
    private Integer updateType;

    @SerializedName("status")
    private Integer status;
    @SerializedName("reset")
    private Integer reset;
    /**
     * createTime and updateTime are plain strings, so any date comparison must parse them first.
     */
    @SerializedName("createTime")
    private String createTime;
    @SerializedName("updateTime")
    private String updateTime;

    /**
     * Returns null when the JSON had no id; assigning the result to an int unboxes it and throws
     * NullPointerException in that case.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Integer partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public Integer getHdType() {
        return hdType;
    }

    public void setHdType(Integer hdType) {
        this.hdType = hdType;
    }

    public String getHdTypeName() {
        return hdTypeName;
    }

    public void setHdTypeName(String hdTypeName) {
        this.hdTypeName = hdTypeName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getUpdateType() {
        return updateType;
    }

    public void setUpdateType(Integer updateType) {
        this.updateType = updateType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getReset() {
        return reset;
    }

    public void setReset(Integer reset) {
        this.reset = reset;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
