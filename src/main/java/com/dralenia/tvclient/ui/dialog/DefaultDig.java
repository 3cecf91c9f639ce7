/*
 * Builds a ProgressDialog with the given title and message but does not show it, so the caller
 * must call show.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class DefaultDig {
    public static ProgressDialog newDig(Context ctx, String title, String msg) {
        ProgressDialog pdg = new ProgressDialog(ctx);
        pdg.setTitle(title);
        pdg.setMessage(msg);
        return pdg;
    }
}
