/*
 * Feeds a list that shows a tab header in its first row and then two photos per row, each photo
 * taken from the shared beans list by index. getView fills the rows and stores each photo cell's
 * list index in its view tag. onClick reads that tag back to build a SearchEntity and open
 * PicsDetailAct. Clicks on the two header tabs recolour them and report the chosen tab through
 * NoticeAccountFragment. Photos start at list index 1, so row r shows indices 2r-1 and 2r.
 */
package com.dralenia.tvclient.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.MyPicsbean;
import com.dralenia.tvclient.beans.SearchEntity;
import com.dralenia.tvclient.ui.act.PicsDetailAct;
import com.dralenia.tvclient.ui.act.im.NoticeAccountFragment;

import java.util.ArrayList;

/*我的相册数据适配器*/
public class AccMyPicsAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private ArrayList<MyPicsbean> beans;	
	private LayoutInflater inflater; 
	private boolean isGuanZhu = false;
	/**
	 * Told which header tab was picked: false for the my_pics tab, true for contact_me; it must be
	 * non-null before either tab is clicked.
	 */
	private NoticeAccountFragment accountFragment;
	
	public AccMyPicsAdapter(Context context, ArrayList<MyPicsbean> beans,boolean isGuanZhu,NoticeAccountFragment ac) {
		super();
		mContext = context;
		this.beans = beans;
		this.isGuanZhu = isGuanZhu;
		this.accountFragment = ac;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The row count is one header row plus enough two-photo rows for the indices from 1
		// upward: size 5 gives 5/2+1 = 3 rows (header, indices 1-2, indices 3-4), and size 4 also
		// gives 3 rows, with the last row's second cell hidden. Size 0 gives a lone header. Sizes
		// 1 and 2 return the size itself, so size 1 shows only the header and size 2 shows the
		// header and one row holding index 1.
		if(beans.size() == 1 || beans.size() == 2)
			return beans.size();
		else
			return beans.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up once per new row, and the tab listeners are attached
		// only then; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.account_item_layout, null);
			holder = new ViewHolder();
			holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			
			holder.pics_layout1 = (LinearLayout) convertView.findViewById(R.id.pics_layout1);
			holder.pics_layout2 = (LinearLayout) convertView.findViewById(R.id.pics_layout2);
			holder.pics_album1 = (ImageView) convertView.findViewById(R.id.pics_album1);
			holder.like_count_tv1 = (TextView) convertView.findViewById(R.id.like_count_tv1);
			holder.msg_count_tv1 = (TextView) convertView.findViewById(R.id.msg_count_tv1);
			holder.send_date_tv1 = (TextView) convertView.findViewById(R.id.send_date_tv1);
			holder.pics_album2 = (ImageView) convertView.findViewById(R.id.pics_album2);
			holder.like_count_tv2 = (TextView) convertView.findViewById(R.id.like_count_tv2);
			holder.msg_count_tv2 = (TextView) convertView.findViewById(R.id.msg_count_tv2);
			holder.send_date_tv2 = (TextView) convertView.findViewById(R.id.send_date_tv2);		
			
			holder.album_layout = (LinearLayout) convertView.findViewById(R.id.album_layout);
			holder.album_item_layout = (LinearLayout) convertView.findViewById(R.id.album_item_layout);
			holder.contact_me_layout = (LinearLayout) convertView.findViewById(R.id.contact_me_layout);
			holder.my_pics_layout = (LinearLayout) convertView.findViewById(R.id.my_pics_layout);
			holder.my_pics_tv = (TextView) convertView.findViewById(R.id.my_pics_tv);
			holder.contact_me_tv = (TextView) convertView.findViewById(R.id.contact_me_tv);			
			holder.indicator_my_pics = (TextView) convertView.findViewById(R.id.indicator_my_pics);
			holder.indicator_contact_me = (TextView) convertView.findViewById(R.id.indicator_contact_me);

			holder.contact_me_layout.setOnClickListener(this);
			holder.my_pics_layout.setOnClickListener(this);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row 0 is always the tab header and never shows photos.
		if (position == 0) {
			holder.album_layout.setVisibility(View.VISIBLE);
			holder.album_item_layout.setVisibility(View.GONE);
		} else {
			holder.album_layout.setVisibility(View.GONE);
			try {
				// Row r's left cell is index 2r-1, so row 1 shows index 1 and row 2 shows index 3.
				TvClientApplication.mInstance.display(beans.get(position * 2 - 1).filekey, holder.pics_album1, R.drawable.default_pic_photo, null);
				holder.like_count_tv1.setText(""+beans.get(position * 2 - 1).clickpraise_num);
				holder.msg_count_tv1.setText(""+beans.get(position * 2 - 1).tvcomment_num);				
				if(beans.get(position * 2 - 1).push_time!=null){
					// The date shown is the text before the first space with its first five
					// characters dropped. Text shorter than five characters throws, and the
					// exception is caught below.
					String dateTemp1 = beans.get(position * 2 - 1).push_time.split(" ")[0];
					String date1 = dateTemp1.substring(5, dateTemp1.length());
					holder.send_date_tv1.setText(date1);
				}
				
				// The right cell (index 2r) is filled only when the list is long enough. Otherwise
				// it is made INVISIBLE, so it still takes up its space in the layout.
				if (position * 2 < beans.size()) {
					holder.pics_layout2.setVisibility(View.VISIBLE);					
					TvClientApplication.mInstance.display(beans.get(position * 2).filekey, holder.pics_album2, R.drawable.default_pic_photo, null);					
					holder.like_count_tv2.setText(""+beans.get(position * 2).clickpraise_num);
					holder.msg_count_tv2.setText(""+beans.get(position * 2).tvcomment_num);						
					if(beans.get(position * 2).push_time!=null){
						String dateTemp2 = beans.get(position * 2).push_time.split(" ")[0];
						String date2 = dateTemp2.substring(5, dateTemp2.length());
						holder.send_date_tv2.setText(date2);
					}
				} else {
					holder.pics_layout2.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.album_layout.setVisibility(View.GONE);
			holder.album_item_layout.setVisibility(View.VISIBLE);
			// Each bind refreshes the tags with the current indices, so a recycled row opens the
			// photo it now shows; onClick parses these tags back into list indices.
			holder.pics_layout1.setTag(position * 2 - 1);
			holder.pics_layout2.setTag(position * 2);
			holder.pics_layout1.setOnClickListener(this);
			holder.pics_layout2.setOnClickListener(this);
		}
		return convertView;
	}

	public final class ViewHolder {
		public LinearLayout item_layout;
		
		public LinearLayout pics_layout1;//图片图层1													
		public ImageView pics_album1;//图片
		public TextView like_count_tv1;//点赞数
		public TextView msg_count_tv1;//评论数
		public TextView send_date_tv1;//发送时间
		
		public LinearLayout pics_layout2;//图片图层2													
		public ImageView pics_album2;//图片
		public TextView like_count_tv2;//点赞数
		public TextView msg_count_tv2;//评论数
		public TextView send_date_tv2;//发送时间
		public TextView user_name;//用户名
		public TextView url;
		
		public LinearLayout album_layout;
		public LinearLayout album_item_layout;
		public View user_head_layout;		
		
		public LinearLayout contact_me_layout;
		public LinearLayout my_pics_layout;
		
		public TextView my_pics_tv;
		public TextView contact_me_tv;
		
		public TextView indicator_my_pics;
		public TextView indicator_contact_me;
	}
	
	@Override
	public void onClick(View v) {
		// The tab views are looked up from the root view rather than from the clicked view, so
		// their ids are found anywhere in the window.
		final View view = v.getRootView();
		switch (v.getId()) {
			case R.id.my_pics_layout:		
				((TextView) view.findViewById(R.id.my_pics_tv)).setTextColor(Color.parseColor("#D8006F"));
				((TextView) view.findViewById(R.id.contact_me_tv)).setTextColor(Color.parseColor("#656565"));
				
				view.findViewById(R.id.indicator_my_pics).setVisibility(View.VISIBLE);
				view.findViewById(R.id.indicator_contact_me).setVisibility(View.INVISIBLE);				
				accountFragment.noticeData(false);
			break;
			
			case R.id.contact_me_layout:
				((TextView) view.findViewById(R.id.my_pics_tv)).setTextColor(Color.parseColor("#656565"));
				((TextView) view.findViewById(R.id.contact_me_tv)).setTextColor(Color.parseColor("#D8006F"));
				
				view.findViewById(R.id.indicator_my_pics).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.indicator_contact_me).setVisibility(View.VISIBLE);
				accountFragment.noticeData(true);
			break;
			case R.id.pics_layout1:
			case R.id.pics_layout2:				
		        Intent intent = new Intent(mContext, PicsDetailAct.class);
				try {
					SearchEntity searchEntity = new SearchEntity();
					// The tag is the list index set in getView; a parse or index failure skips the
					// launch and is only logged.
					int pos = Integer.parseInt(v.getTag().toString());
					MyPicsbean myPicsbean = beans.get(pos);
					
					// A null bean still opens the detail screen, with an empty SearchEntity.
					if (myPicsbean != null) {
						searchEntity.setHeadimg(myPicsbean.headimg);
						searchEntity.setPushTime(myPicsbean.push_time);
						searchEntity.setFilekey(myPicsbean.filekey);
						searchEntity.setUserName(myPicsbean.dearname);
						searchEntity.setId(myPicsbean.id);
						searchEntity.setUserid(myPicsbean.userid);
						searchEntity.setTvcommentNum(myPicsbean.tvcomment_num);
						searchEntity.setClickpraiseNum(myPicsbean.clickpraise_num);
						searchEntity.setIsopen(myPicsbean.isopen);
						searchEntity.setDevice(myPicsbean.device);
						searchEntity.setUsercommentNum(myPicsbean.usercomment_num);
						searchEntity.setIsClickPraise(myPicsbean.isClickPraise);
						searchEntity.filekeyUrl = myPicsbean.filekeyUrl;
					}
					intent.putExtra("searchentity", searchEntity);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		}		

	}

}
