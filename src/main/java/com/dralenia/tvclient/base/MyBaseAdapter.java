/*
 * Abstract BaseAdapter that adds nothing; subclasses implement every adapter method themselves.
 */
package com.dralenia.tvclient.base;

import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {
}
