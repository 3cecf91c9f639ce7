/*
 * Single-method contract for a no-argument refreshData call made by other code.
 */
package com.dralenia.tvclient.inter;

public interface RefreshPicsInterface {
    public abstract void refreshData();
}
