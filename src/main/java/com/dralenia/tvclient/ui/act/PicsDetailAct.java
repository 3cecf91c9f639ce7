/*
 * Shows one published picture from the SearchEntity extra, with its poster and its praise state,
 * and toggles praise on the server. praised and praiseCount are copied from the entity at start,
 * changed only after the server confirms, and redrawn by showPraise. After a new praise on a
 * picture opened from the hot list, the static Refresh callback and an ACTION_UPDATE_PRAISE
 * broadcast let that list catch up.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.SearchEntity;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.fragment.SearchHotFragment;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.widget.circleimageview.CircleImageView;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;

import java.util.List;

/**
 * 图片详情：大图、发布人、点赞和点赞的人。从发现页打开时，点赞后通知那个列表
 */
public class PicsDetailAct extends BaseActivity {

	/** 打开详情的列表，点赞后由它更新那一行 */
	public interface Refresh {
		void refreshData();
	}

	/**
	 * Sent with no extras, so receivers learn only that a praise happened.
	 */
	public static final String ACTION_UPDATE_PRAISE = "com.dralenia.tvclient.updatapraisestate";
	/**
	 * Static, so it outlives any one activity and holds whatever setRefresh set last. It may be
	 * null.
	 */
	private static Refresh refresh;

	private SearchEntity entity;
	/** 我是否已赞、点赞数，点赞后在这里改 */
	private boolean praised;
	private int praiseCount;
	private ImageView ivPraise;
	private TextView tvPraiseCount;

	public static void setRefresh(Refresh r) {
		refresh = r;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ui_pics_detail_layout);
		// initParams must run before initViews, because the views are filled from entity and the
		// praise fields.
		initParams();
		initViews();
		initListeners();
	}

	@Override
	protected void initParams() {
		super.initParams();
		entity = (SearchEntity) getIntent().getSerializableExtra("searchentity");
		if (entity == null) {
			// An empty entity lets the later getters run when the extra is missing.
			entity = new SearchEntity();
		}
		// Only the value 1 counts as already praised.
		praised = entity.getIsClickPraise() == 1;
		praiseCount = entity.getClickpraiseNum();
	}

	@Override
	protected void initViews() {
		super.initViews();
		tv_center_title.setText("图片详情");
		ImageView ivPic = (ImageView) findViewById(R.id.pics_detail_img);
		CircleImageView ivHead = (CircleImageView) findViewById(R.id.pics_detail_head);
		TvClientApplication.mInstance.display(entity.getFilekey(), ivPic, R.drawable.default_pic_photo, null);
		TvClientApplication.mInstance.display(entity.getHeadimg(), ivHead, R.drawable.default_head, null);
		((TextView) findViewById(R.id.pics_detail_name)).setText(entity.getUserName() == null ? "" : entity.getUserName());
		((TextView) findViewById(R.id.pics_detail_time)).setText(entity.getPushTime() == null ? "" : entity.getPushTime());
		ivPraise = (ImageView) findViewById(R.id.pics_detail_praise_icon);
		tvPraiseCount = (TextView) findViewById(R.id.pics_detail_praise_count);
		showPraise();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		tv_left_title_layout.setOnClickListener(this);
		findViewById(R.id.pics_detail_praise_layout).setOnClickListener(this);
		findViewById(R.id.pics_detail_praise_persons).setOnClickListener(this);
	}

	private void showPraise() {
		ivPraise.setImageResource(praised ? R.drawable.icon_zan1 : R.drawable.icon_zan);
		tvPraiseCount.setText("" + praiseCount);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		case R.id.pics_detail_praise_layout:
			praise();
			break;
		case R.id.pics_detail_praise_persons:
			Intent intent = new Intent(this, PraseDetailAct.class);
			intent.putExtra("imgId", entity.getId());
			intent.putExtra("user_id", TvClientApplication.getInstanse().getUserId_2());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 点赞，已赞时取消 */
	private void praise() {
		Account account = TvClientApplication.getInstanse().getmAccount();
		if (account == null) {
			Tool.showToast(this, "请先登录");
			return;
		}
		// Captured at click time, so the callback knows which kind of request it answers even if
		// praised has changed since.
		final boolean cancel = praised;
		RequestParams params = new RequestParams();
		params.addBodyParameter("imgpushid", entity.getId());
		params.addBodyParameter("userid", account.getId());
		String url = cancel ? "clickpraiseController/deleteClick.do" : "foundController/clickPostPraisePushImg.do";
		MyHttpRequest.sendPost(params, HttpApi.getUrl(url), new ManagerCallBack<String>() {
			@Override
			public void onSuccess(String returnContent) {
				super.onSuccess(returnContent);
				praised = !cancel;
				// Example: praised with a count of 5, a successful cancel sets praised to false
				// and the count to 4; a new praise from 5 gives 6.
				praiseCount += cancel ? -1 : 1;
				showPraise();
				// Only new praises are reported, and only when this picture is the one at the hot
				// list's saved position.
				if (!cancel && fromHotList()) {
					if (refresh != null) {
						refresh.refreshData();
					}
					sendBroadcast(new Intent(ACTION_UPDATE_PRAISE));
				}
			}

			@Override
			public void onFailure(String msg) {
				super.onFailure(msg);
				// A failed cancel shows the server message; a failed praise shows a fixed text.
				Tool.showToast(PicsDetailAct.this, cancel ? "" + msg : "点赞失败");
			}
		});
	}

	/** 是否从发现页的列表打开：那个列表在 TvClientApplication.position 处就是这张图片 */
	private boolean fromHotList() {
		List<SearchEntity> list = SearchHotFragment.listdata;
		int pos = TvClientApplication.position;
		// Example: position 2 matches only if the list has at least 3 entries and entry 2 has this
		// entity's id. A negative or out-of-range position, or a null id, gives false.
		return pos >= 0 && pos < list.size() && entity.getId() != null && entity.getId().equals(list.get(pos).getId());
	}
}
