/*
 * Shows chat media as picture tiles, with a video overlay on entries that are not plain pictures,
 * and also holds a progress dialog that callers can show and remove. Rows are built once and
 * reused through a ViewHolder tag. The dialog is created on the first showProgressDialog call,
 * kept in mProgressDialog and dismissed by removeProgressDialog. onCancel also calls
 * removeProgressDialog, so the adapter itself can be passed as the cancel listener.
 */
package com.dralenia.tvclient.ui.adapter.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.ShareImgEntity;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;

import java.util.List;

public class ChatPicAdapter extends BaseAdapter implements DialogInterface.OnCancelListener {
	private Context ctx;
	private LayoutInflater inflater;
	private MyProgressDialog mProgressDialog;
	private List<ShareImgEntity> list;
	public ChatPicAdapter(Context ctx,List<ShareImgEntity> list){
		this.ctx=ctx;
		this.list=list;
		inflater=LayoutInflater.from(this.ctx);
	}
	
	/**
	 * Only the reference is swapped and no observers are notified, so callers must call
	 * notifyDataSetChanged to redraw with the new list.
	 */
	public void setList(List<ShareImgEntity> list){
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.item_listv_chatpic, null);
			holder.ivPic = (ImageView) contentView.findViewById(R.id.item_listv_chatpic_ivPic);
			holder.video_icon_img=(RelativeLayout)contentView.findViewById(R.id.video_icon_img);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Type 0 shows the image at url and hides the overlay, while any other type shows the
		// video thumbnail and the overlay. Visibility is set in both branches because rows are
		// reused.
		int type=list.get(position).getResourceType();
		if(type==0){
			TvClientApplication.mInstance.display(list.get(position).url, holder.ivPic,
					R.drawable.default_pic_photo, null);
			holder.video_icon_img.setVisibility(View.GONE);
		}else{
			TvClientApplication.mInstance.display(list.get(position).getVideoimg(), holder.ivPic,
					R.drawable.default_pic_photo, null);
			holder.video_icon_img.setVisibility(View.VISIBLE);
		}
		
		return contentView;
	}

	
	public static class ViewHolder {
		public RelativeLayout video_icon_img;
		public ImageView ivPic;
	}
	
	
	/**
	 * 显示ProgressDialog
	 */
	public final void showProgressDialog(DialogInterface.OnCancelListener mCancel) {
		// The dialog is created once and reused, so later calls only reset its options and show it
		// again.
		if (mProgressDialog == null) {
			mProgressDialog = new MyProgressDialog(ctx);
		}
		// Touches outside the dialog do not cancel it, so it closes only by a cancel such as back,
		// which reaches mCancel, or by removeProgressDialog.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(mCancel);
		// ctx is cast to Activity here, so the constructor needs an Activity context, and showing
		// is skipped while that activity is finishing.
		if (!((Activity) ctx).isFinishing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * ProgressDialog是否显示
	 */
	public final boolean isProgressShowing() {
		// Returns false when the dialog was never created.
		if (mProgressDialog != null)
			return mProgressDialog.isShowing();
		else
			return false;
	}

	/**
	 * 移除ProgressDialog
	 */
	public final void removeProgressDialog() {
		// This is a no-op before the first showProgressDialog call, and the dialog object is kept
		// for reuse after dismissal.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Lets the adapter act as the cancel listener passed to showProgressDialog, so cancelling the
	 * dialog also dismisses it.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
		removeProgressDialog();
	}
}
