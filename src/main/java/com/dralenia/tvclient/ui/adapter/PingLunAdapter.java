/*
 * Lists comment or like entries from PingLunBean, each row showing a user name, a date, an avatar
 * and the related work's image. judgeFlag is fixed at construction and picks the action label
 * shown on every row. Clicking the work image builds a SearchEntity from the bean and opens
 * PicsDetailAct under the key "searchentity". Clicking the avatar opens AccountAct with the bean's
 * userid under "user_id". Both listeners are set again on each getView, so they always point at
 * the position bound last.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.PingLunBean;
import com.dralenia.tvclient.beans.SearchEntity;
import com.dralenia.tvclient.ui.act.AccountAct;
import com.dralenia.tvclient.ui.act.PicsDetailAct;

import java.util.ArrayList;

/**
 * 
 * @ClassName: PingLunAdapter 
 * @Description: 评论适配器
 */
public class PingLunAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<PingLunBean> beans;
	/**
	 * 0 labels every row "评论", and any other value labels it "赞了".
	 */
	private int judgeFlag = 0;

	public PingLunAdapter(Context context, ArrayList<PingLunBean> beans, int flag) {
		this.mContext = context;
		this.beans = beans;
		this.judgeFlag = flag;
		this.inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return beans.size();
	}

	public Object getItem(int position) {
		return beans.get(position);
	}

	public long getItemId(int position) {
		// The item id is the row position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pingluns_item_layout, null);
			holder = new ViewHolder();
			holder.opers_pics = (TextView) convertView.findViewById(R.id.opers_pics);
			// Setting the tag before the remaining lookups is harmless, because the tag holds the
			// same holder object that is filled in next.
			convertView.setTag(holder);

			holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.zan_date = (TextView) convertView.findViewById(R.id.zan_date);
			holder.pics_index = (ImageView) convertView.findViewById(R.id.pics_index);
			holder.user_head_img = (ImageView) convertView.findViewById(R.id.user_head_img);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 作品详情页面
		holder.pics_index.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PicsDetailAct.class);
				try {
					SearchEntity searchEntity = new SearchEntity();
					// position is the final value captured at bind time, so a recycled view's
					// listener reads the row it currently shows.
					PingLunBean myPicsbean = beans.get(position);
					// A null bean still launches the detail screen, but with an empty
					// SearchEntity.
					if (myPicsbean != null) {
						searchEntity.setHeadimg(myPicsbean.headimg);
						searchEntity.setPushTime(myPicsbean.push_time);
						searchEntity.setFilekey(myPicsbean.filekey);
						searchEntity.setUserName(myPicsbean.dearname);
						searchEntity.setId(myPicsbean.imgpushid);
						searchEntity.setUserid(myPicsbean.userid);
					}
					intent.putExtra("searchentity", searchEntity);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 用户头像
		holder.user_head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到用户信息
				Intent intent = new Intent(mContext, AccountAct.class);
				// The bean's userid is passed as "user_id".
				intent.putExtra("user_id", beans.get(position).userid);
				mContext.startActivity(intent);
			}
		});

		// The label is rewritten on every bind, so recycled rows never keep stale text.
		if (judgeFlag == 0) {
			holder.opers_pics.setText("评论");
		} else {
			holder.opers_pics.setText("赞了");
		}
		// A failure while binding text or images is logged, which can leave a recycled row partly
		// showing the old data.
		try {
			holder.user_name_tv.setText(beans.get(position).dearname);
			holder.zan_date.setText(beans.get(position).date);
			TvClientApplication.mInstance.display(beans.get(position).headimg,
					holder.user_head_img, R.drawable.default_head, null);
			// filekey is used as the work image's address, and the same value is passed to the
			// detail screen as Filekey.
			TvClientApplication.mInstance.display(beans.get(position).filekey, holder.pics_index,
					R.drawable.default_pic_photo, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

	public final class ViewHolder {

		public ImageView user_head_img, pics_index;
		public TextView user_name_tv, my_pics_tv, contact_me_tv, indicator_my_pics,
				indicator_contact_me, user_name, zan_date, opers_pics;
		public LinearLayout album_item_layout, album_layout, my_pics_layout, contact_me_layout;
		public View user_head_layout;

	}
}
