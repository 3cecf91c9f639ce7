/*
 * Single-method contract for a no-argument refresh call made by other code.
 */
package com.dralenia.tvclient.inter;

public interface RefreshFriendGroup {
    public abstract void refresh();
}
