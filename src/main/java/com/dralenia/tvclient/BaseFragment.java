/*
 * Gives fragments one lazily created progress dialog bound to the host activity. The dialog is
 * shown only while that activity is not finishing, and it is dismissed when the user cancels it.
 */
package com.dralenia.tvclient;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dralenia.tvclient.ui.dialog.MyProgressDialog;

public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener {

	public MyProgressDialog mProgressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public final void showProgressDialog () {
		// The dialog is built once and reused on later calls; getActivity() is null before the
		// fragment attaches.
		if (mProgressDialog == null &&  getActivity() != null) {
			mProgressDialog = new MyProgressDialog(getActivity());
		}
		// Not attached to an activity yet, so no dialog can be created
		if (mProgressDialog == null) {
			return;
		}
		
		mProgressDialog.setCanceledOnTouchOutside(false);
		// A back-press cancel calls this fragment's onCancel, which dismisses the dialog.
		mProgressDialog.setOnCancelListener(this);
		
		if (getActivity() != null && !getActivity().isFinishing()) {
			mProgressDialog.show();
		}
	}

	public final boolean isProgressShowing() {
		return mProgressDialog != null ? mProgressDialog.isShowing() : false;
	}

	public final void removeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		removeProgressDialog();
	}
}
