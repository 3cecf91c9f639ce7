/*
 * Holds a generic server reply whose data and obj payloads are kept as raw strings.
 */
package com.dralenia.tvclient.bean;

public class ResponseBean {
    public String msg;
    public boolean success;
    public String attributes;
    public String data;
    public String obj;
}
