/*
 * Single-method contract whose refresh call receives a tag string chosen by the caller.
 */
package com.dralenia.tvclient.inter;

public interface RefeshDevicesList {
    public abstract void refresh(String tag);
}
