/*
 * Engineer profile dialog. Callers set the engineer bean, whether to offer a call, and the
 * finished-order list, then call show. Show copies those values into the views just before
 * displaying, so setters called later take effect only on the next show. Tapping the call text
 * dials the engineer's number and closes the dialog.
 */
package com.dralenia.tvclient.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.EngFinishOrderBean;
import com.dralenia.tvclient.beans.NearestEngBean;
import com.dralenia.tvclient.ui.adapter.EngClassifyAdapter;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程师名片：头像、姓名、星级、距离、各类已完成订单数，接单的工程师还可以直接拨打电话
 */
public class EngineInfosDialog extends Dialog implements View.OnClickListener {
	private NearestEngBean bean;
	private boolean showMakeCall;
	/**
	 * Starts empty and is never null, so show can always build the list adapter.
	 */
	private List<EngFinishOrderBean> finishOrderBeans = new ArrayList<EngFinishOrderBean>();
	private ImageView ivHead;
	private TextView tvName, tvStars, tvDistance, tvCall;
	private ListView listv;

	public EngineInfosDialog(Context context) {
		super(context, R.style.shakeDialogStyle);
		setContentView(R.layout.dialog_engine_infos);
		setCanceledOnTouchOutside(true);
		ivHead = (ImageView) findViewById(R.id.engine_info_ivHead);
		tvName = (TextView) findViewById(R.id.engine_info_tvName);
		tvStars = (TextView) findViewById(R.id.engine_info_tvStars);
		tvDistance = (TextView) findViewById(R.id.engine_info_tvDistance);
		tvCall = (TextView) findViewById(R.id.engine_info_tvCall);
		listv = (ListView) findViewById(R.id.engine_info_listv);
		tvCall.setOnClickListener(this);
	}

	public void setNearestEngBean(NearestEngBean bean) {
		this.bean = bean;
	}

	public void setShowMakeCall(boolean showMakeCall) {
		this.showMakeCall = showMakeCall;
	}

	public void setFinishOrderBeans(List<EngFinishOrderBean> finishOrderBeans) {
		// Null is replaced by an empty list to keep that rule.
		this.finishOrderBeans = finishOrderBeans != null ? finishOrderBeans : new ArrayList<EngFinishOrderBean>();
	}

	@Override
	public void show() {
		// Without a bean the text views keep their layout defaults, but call visibility and the
		// order list are still applied.
		if (bean != null) {
			tvName.setText(bean.name);
			// An empty or null stars value shows a rating of 0.
			tvStars.setText("星级：" + (StringUtil.isNotEmpty(bean.stars) ? bean.stars : "0"));
			tvDistance.setText("距离：" + bean.distance + "公里");
			TvClientApplication.getInstanse().display(bean.headImg, ivHead, R.drawable.default_head, null);
			tvCall.setText("拨打 " + bean.phone);
		}
		tvCall.setVisibility(showMakeCall ? View.VISIBLE : View.GONE);
		listv.setAdapter(new EngClassifyAdapter(finishOrderBeans, getContext()));
		super.show();
	}

	@Override
	public void onClick(View v) {
		// The tap acts only when the id matches, a bean is set and its phone is non-empty;
		// otherwise it does nothing.
		if (v.getId() == R.id.engine_info_tvCall && bean != null && StringUtil.isNotEmpty(bean.phone)) {
			// The action string is Intent.ACTION_CALL, which places the call directly instead of
			// opening the dialer.
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + bean.phone));
			getContext().startActivity(intent);
			dismiss();
		}
	}
}
