/*
 * Gives fragments one lazily created progress dialog plus empty hooks for view and listener setup.
 * showProgressDialog builds the dialog once an activity is attached, makes the fragment its cancel
 * listener, and shows it only while that activity is not finishing. Cancelling runs onCancel,
 * which calls removeProgressDialog; that dismisses the dialog but keeps the instance for the next
 * show.
 */
package com.dralenia.tvclient.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.dralenia.tvclient.ui.dialog.MyProgressDialog;

/**
 * Fragment的基类
 */
public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener {
    public MyProgressDialog mProgressDialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * 显示加载对话框
     */
    public synchronized final void showProgressDialog() {
        // Before the fragment is attached, getActivity() is null, so no dialog is built and the
        // next check returns early.
        if (mProgressDialog == null && getActivity() != null) {
            mProgressDialog = new MyProgressDialog(getActivity());
        }
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(this);
        // Skips show() for a finishing activity, since a dialog cannot be attached to a window
        // that is going away.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 判断加载对话框是否显示
     */
    public final boolean isProgressShowing() {
        // Returns false when no dialog has been created yet, so callers need no null check.
        return mProgressDialog != null ? mProgressDialog.isShowing() : false;
    }

    /**
     * 移除加载对话框
     */
    public final void removeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        removeProgressDialog();
    }

    /**
     * 子类可以重写该方法
     */
    public void initViews() {
    }

    /**
     * 子类可以重写该方法
     */
    public void initListeners() {
    }
}
