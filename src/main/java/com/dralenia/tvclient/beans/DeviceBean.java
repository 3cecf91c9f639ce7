/*
 * Public fields hold a device's id, IP, UUID, name, MAC, manufacturer and state flag.
 */
package com.dralenia.tvclient.beans;

public class DeviceBean {
    public int id;
    public String deviceIp;
    public String deviceUUID;
    public String deviceName;
    public String deciceMac;
    public String manufacturer;
    public boolean deviceState;
}
