/*
 * Shows the device's push history as a paged grid of four tiles per page on a TV screen. getData
 * posts the device tag to the server, keeps the returned list in totalImageUrl and inflates one
 * empty page view per group of four into tempList. It then goes through mHandler to set a fresh
 * MyPagerAdapter. instantiateItem fills each page as it is needed, through initView,
 * setImageOrVideo and setHeadImageAndName. onPageSelected and showImage both work from
 * currentPageNo, mapping a page and tile slot back to an index in totalImageUrl.
 */
package com.dralenia.tvclient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.BaseFragment;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.activity.ShowImageActivity;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.bean.PushHistoryBean;
import com.dralenia.tvclient.bean.ResponseBean;
import com.dralenia.tvclient.ui.widget.circleimageview.CircleImageView;
import com.dralenia.tvclient.widget.MyViewPager;
import com.dralenia.tvsdk.HttpUtils;
import com.dralenia.tvsdk.exception.HttpException;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.http.ResponseInfo;
import com.dralenia.tvsdk.http.callback.RequestCallBack;
import com.dralenia.tvsdk.http.client.HttpRequest;
import com.dralenia.tvsdk.utils.MDMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.videolan.vlc.gui.PlayerActivity;

public class HomePageFragment extends BaseFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Message code that mHandler handles by installing a new adapter once the page views exist.
	 */
	private static final int URL_SCAN_OK = 0;
	/**
	 * Tiles per page; page math, list indexing and showImage all assume four fixed slots.
	 */
	private static final int PAGE_IMAGE_COUNT = 4;


	/**
	 * Every pushed item in server order; item n lives on page n / 4 in slot n % 4.
	 */
	public List<PushHistoryBean> totalImageUrl = new ArrayList<PushHistoryBean>();
	private LayoutInflater mInflater;
	/**
	 * One inflated page view per page, indexed by page number; instantiateItem, destroyItem and
	 * isVisibility all look pages up here.
	 */
	private List<View> tempList = new ArrayList<View>();
	private int totalUrlSize = 0;
	private int pageCount = 0;
	/**
	 * Image key to target view for the page being built, filled by setImageOrVideo and drained at
	 * the end of instantiateItem.
	 */
	HashMap<String,ImageView> ha = new HashMap<String, ImageView>();
	private int IMAGE_TYPE = 0;
	private int VIDEO_TYPE = 1;
	private String TAG = "HomePageFragment";


	private MyViewPager mViewPager;
	private MyPagerAdapter myPagerAdapter;
	private View mainView;
	private CircleImageView headImage_lt;
	private CircleImageView headImage_rt;
	private CircleImageView headImage_lb;
	private CircleImageView headImage_rb;
	private TextView userName_lt;
	private TextView userName_rt;
	private TextView userName_lb;
	private TextView userName_rb;
	private TextView date_lt;
	private TextView date_rt;
	private TextView date_lb;
	private TextView date_rb;
	private TextView src_lt;
	private TextView src_rt;
	private TextView src_lb;
	private TextView src_rb;
	private TextView dst_lt;
	private TextView dst_rt;
	private TextView dst_lb;
	private TextView dst_rb;
	private ImageView iv_lt;
	private ImageView iv_rt;
	private ImageView iv_lb;
	private ImageView iv_rb;
	private FrameLayout lt_frame;
	private FrameLayout rt_frame;
	private FrameLayout lb_frame;
	private FrameLayout rb_frame;
	private ImageView play_image_rt;
	private ImageView play_image_rb;
	private ImageView play_image_lt;
	private ImageView play_image_lb;
	private TextView space_lt;
	private TextView space_rt;
	private TextView space_lb;
	private TextView space_rb;
	/**
	 * 第几页
	 */
	private int currentPageNo = 0;
	/**
	 * 图片
	 */
	private ImageView previousImage;
	/**
	 * 图片
	 */
	private ImageView nextImage;

	HttpUtils httpUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept across view recreation, so only the first call inflates; the
		// lookups below still run every time.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_home_page, container,
					false);
		}

		mViewPager = (MyViewPager) mainView.findViewById(R.id.view_pager);

		previousImage = (ImageView) mainView.findViewById(R.id.pre_btn_img);
		previousImage.setVisibility(View.INVISIBLE);

		nextImage = (ImageView) mainView.findViewById(R.id.next_btn_img);
		nextImage.setVisibility(View.INVISIBLE);

		mInflater = LayoutInflater.from(getActivity());
		mViewPager.setOnPageChangeListener(this);

		// A network fetch starts on every view creation, so coming back to this fragment reloads
		// the whole history.
		getData();
		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Arrows show where more pages lie; with pageCount 3, page 0 shows only next, page 1 shows
	 * both and page 2 shows only previous.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPageNo = position;

		if (pageCount == 1) {
			previousImage.setVisibility(View.INVISIBLE);
			nextImage.setVisibility(View.INVISIBLE);
		} else if (currentPageNo == 0) {
			previousImage.setVisibility(View.INVISIBLE);
			nextImage.setVisibility(View.VISIBLE);
		} else if (currentPageNo == pageCount - 1) {
			nextImage.setVisibility(View.INVISIBLE);
			previousImage.setVisibility(View.VISIBLE);
		} else {
			nextImage.setVisibility(View.VISIBLE);
			previousImage.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The reply wraps a string field obj that is itself a JSON array of PushHistoryBean. A null
	 * list leaves the current pages untouched, and a failure is only logged.
	 */
	public void getData(){
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String deviceTagId = MDMUtils.getDevicesType(getActivity());
		params.addBodyParameter("deviceTag", deviceTagId);
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://tvclient.example:8080/zhiKey/foundController/getImgsAndVideos.do",
				params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ResponseBean responseBean = JSON.parseObject(responseInfo.result.toString(), ResponseBean.class);
						List<PushHistoryBean> list = JSON.parseArray(responseBean.obj,PushHistoryBean.class);

						if (list != null) {
							// the reply is the whole history: a view created again fetches it again
							totalImageUrl.clear();
							tempList.clear();
							totalImageUrl.addAll(list);


							totalUrlSize = totalImageUrl.size();

							// Ceiling division; 9 items gives 9 % 4 = 1, so 9 / 4 + 1 = 3 pages,
							// while 8 items gives exactly 2.
							pageCount = (totalUrlSize % PAGE_IMAGE_COUNT == 0) ? (totalUrlSize
									/ PAGE_IMAGE_COUNT)
									: (totalUrlSize / PAGE_IMAGE_COUNT + 1);

							for (int i = 0; i < pageCount; i++) {
								View view = mInflater.inflate(
										R.layout.push_history_page, null);
								tempList.add(view);
							}

							// The adapter is installed through mHandler so that it runs on the
							// looper of the thread that built the handler, not inside the network
							// callback.
							mHandler.sendEmptyMessage(URL_SCAN_OK);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG,"xxx getData   onFailure  error: "+error.toString());
					}
				});
	}

	/**
	 * Focus moves to the pager only when there is at least one item, so an empty screen keeps its
	 * current focus.
	 */
	public void keyDown(int keyCode , KeyEvent event  , int currentId){
		if(totalImageUrl.size()>0){
			mViewPager.requestFocus();
		}
	}

	/**
	 * Points the shared tile fields at the widgets of the given page. Every instantiated page
	 * overwrites them, so they always refer to the page built last.
	 */
	private void initView(View mainView){
		iv_lt = (ImageView)mainView.findViewById(R.id.left_top_image);
		iv_rt = (ImageView)mainView.findViewById(R.id.right_top_image);
		iv_lb = (ImageView)mainView.findViewById(R.id.left_bottom_image);
		iv_rb = (ImageView)mainView.findViewById(R.id.right_bottom_image);

		headImage_lt = (CircleImageView)mainView.findViewById(R.id.lt_head_img);
		headImage_rt = (CircleImageView)mainView.findViewById(R.id.rt_head_img);
		headImage_lb = (CircleImageView)mainView.findViewById(R.id.lb_head_img);
		headImage_rb = (CircleImageView)mainView.findViewById(R.id.rb_head_img);

		userName_lt = (TextView)mainView.findViewById(R.id.lt_user_name);
		userName_rt = (TextView)mainView.findViewById(R.id.rt_user_name);
		userName_lb = (TextView)mainView.findViewById(R.id.lb_user_name);
		userName_rb = (TextView)mainView.findViewById(R.id.rb_user_name);


		date_lt = (TextView)mainView.findViewById(R.id.lt_time_text);
		date_rt = (TextView)mainView.findViewById(R.id.rt_time_text);
		date_lb = (TextView)mainView.findViewById(R.id.lb_time_text);
		date_rb = (TextView)mainView.findViewById(R.id.rb_time_text);


		src_lt = (TextView)mainView.findViewById(R.id.lt_lbs_src);
		src_rt = (TextView)mainView.findViewById(R.id.rt_lbs_src);
		src_lb = (TextView)mainView.findViewById(R.id.lb_lbs_src);
		src_rb = (TextView)mainView.findViewById(R.id.rb_lbs_src);

		dst_lt = (TextView)mainView.findViewById(R.id.lt_lbs_dst);
		dst_rt = (TextView)mainView.findViewById(R.id.rt_lbs_dst);
		dst_lb = (TextView)mainView.findViewById(R.id.lb_lbs_dst);
		dst_rb = (TextView)mainView.findViewById(R.id.rb_lbs_dst);

		play_image_lt = (ImageView)mainView.findViewById(R.id.play_image_lt);
		play_image_rt = (ImageView)mainView.findViewById(R.id.play_image_rt);
		play_image_lb = (ImageView)mainView.findViewById(R.id.play_image_lb);
		play_image_rb = (ImageView)mainView.findViewById(R.id.play_image_rb);

		space_lt = (TextView)mainView.findViewById(R.id.lt_space_text);
		space_rt = (TextView)mainView.findViewById(R.id.rt_space_text);
		space_lb = (TextView)mainView.findViewById(R.id.lb_space_text);
		space_rb = (TextView)mainView.findViewById(R.id.rb_space_text);
		
		lt_frame = (FrameLayout)mainView.findViewById(R.id.left_top_framelayout);
		rt_frame = (FrameLayout)mainView.findViewById(R.id.right_top_framelayout);
		lb_frame = (FrameLayout)mainView.findViewById(R.id.left_bottom_framelayout);
		rb_frame = (FrameLayout)mainView.findViewById(R.id.right_bottom_framelayout);

	}

	public class MyPagerAdapter extends PagerAdapter {
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// remaining = totalUrlSize - position * 4 picks the layout. With 9 items, page 2 has 9
			// - 8 = 1 left, so case 1 fills the top-left tile and hides the other three frames.
			// Four or more remaining fills every slot.
			View view = tempList.get(position);
			initView(view);
			PushHistoryBean phb = null;
			phb = totalImageUrl.get(position * PAGE_IMAGE_COUNT);
			int start = 0;

			// Cleared so that the loader loop below fetches only this page's images, not those of
			// neighbouring pages built earlier.
			ha.clear();
			if (totalUrlSize - position * PAGE_IMAGE_COUNT < PAGE_IMAGE_COUNT) {
				switch (totalUrlSize - position * PAGE_IMAGE_COUNT) {
					case 1:
						start = position * PAGE_IMAGE_COUNT;
						PushHistoryBean phb1 = totalImageUrl.get(start);
						setImageOrVideo(play_image_lt, iv_lt, phb1);
						setHeadImageAndName(headImage_lt,userName_lt,date_lt,src_lt,dst_lt,space_lt, phb1);
						rt_frame.setVisibility(View.INVISIBLE);
						lb_frame.setVisibility(View.INVISIBLE);
						rb_frame.setVisibility(View.INVISIBLE);
						break;
					case 2:
						start = position * PAGE_IMAGE_COUNT;
						PushHistoryBean phb1_1 = totalImageUrl.get(start);
						setImageOrVideo(play_image_lt, iv_lt, phb1_1);
						setHeadImageAndName(headImage_lt,userName_lt,date_lt,src_lt,dst_lt,space_lt, phb1_1);

						PushHistoryBean phb1_2 = totalImageUrl.get(start + 1);
						setImageOrVideo(play_image_rt, iv_rt, phb1_2);
						setHeadImageAndName(headImage_rt,userName_rt,date_rt,src_rt,dst_rt,space_rt, phb1_2);
						lb_frame.setVisibility(View.INVISIBLE);
						rb_frame.setVisibility(View.INVISIBLE);
						break;
					case 3:
						start = position * PAGE_IMAGE_COUNT;
						setImageOrVideo(play_image_lt, iv_lt, phb);
						setHeadImageAndName(headImage_lt,userName_lt,date_lt,src_lt,dst_lt,space_lt, phb);
						PushHistoryBean phb2_1 = totalImageUrl.get(start + 1);
						setImageOrVideo(play_image_rt, iv_rt, phb2_1);
						setHeadImageAndName(headImage_rt,userName_rt,date_rt,src_rt,dst_rt,space_rt, phb2_1);
						PushHistoryBean phb2_2 = totalImageUrl.get(start + 2);
						setImageOrVideo(play_image_lb, iv_lb, phb2_2);
						setHeadImageAndName(headImage_lb,userName_lb,date_lb,src_lb,dst_lb,space_lb, phb2_2);
						rb_frame.setVisibility(View.INVISIBLE);
						break;
				}

			} else {
				start = position * PAGE_IMAGE_COUNT;
				PushHistoryBean phb4_1 =  totalImageUrl.get(start);
				setImageOrVideo(play_image_lt, iv_lt, phb4_1);
				setHeadImageAndName(headImage_lt,userName_lt,date_lt,src_lt,dst_lt,space_lt, phb4_1);

				PushHistoryBean phb4_2 =  totalImageUrl.get(start+1);
				setImageOrVideo(play_image_rt, iv_rt, phb4_2);
				setHeadImageAndName(headImage_rt,userName_rt,date_rt,src_rt,dst_rt,space_rt, phb4_2);

				PushHistoryBean phb4_3 = totalImageUrl.get(start+2);
				setImageOrVideo(play_image_lb, iv_lb, phb4_3);
				setHeadImageAndName(headImage_lb,userName_lb,date_lb,src_lb,dst_lb,space_lb, phb4_3);

				PushHistoryBean phb4_4 = totalImageUrl.get(start+3);
				setImageOrVideo(play_image_rb, iv_rb, phb4_4);
				setHeadImageAndName(headImage_rb,userName_rb,date_rb,src_rb,dst_rb,space_rb, phb4_4);

			}

			// Runs after all slots are filled, loading each collected key into its view with
			// ui01_img2 as the placeholder.
			Iterator it = ha.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry) it.next();
				Log.d(TAG," entry.getKey() = " + (String)pair.getKey());
				TvClientApplication.getIns().display((String)pair.getKey(), (ImageView)pair.getValue(), R.drawable.ui01_img2, null);
			}

			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView(tempList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Read from the field on each call, so the pager sees a new count only after a new
			// adapter is set.
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved or restored for the pager; after recreation the pages come from the
			// re-fetch in getData.
			return null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case URL_SCAN_OK:
				// With fewer than two pages there is nowhere to go forward, so the next arrow
				// stays hidden.
				if (pageCount<2){
					nextImage.setVisibility(View.INVISIBLE);
				}else{
					nextImage.setVisibility(View.VISIBLE);
				}
				myPagerAdapter = new MyPagerAdapter();
				mViewPager.setAdapter(myPagerAdapter);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Video items show the play overlay and load their videoimg thumbnail; image items hide the
	 * overlay and load filekey. Any other resourceType registers nothing and leaves the overlay as
	 * it was.
	 */
	private void setImageOrVideo(ImageView iv_play,ImageView iv,PushHistoryBean phb){
		if( VIDEO_TYPE == phb.resourceType){
			iv_play.setVisibility(View.VISIBLE);
			ha.put(phb.videoimg, iv);
		}else if(IMAGE_TYPE == phb.resourceType){
			ha.put(phb.filekey, iv);
			iv_play.setVisibility(View.GONE);
		}
	}

	/**
	 * The avatar loads with headpic as its placeholder. The spacer is hidden when there is no
	 * source location.
	 */
	private void setHeadImageAndName(CircleImageView cv,TextView userName,TextView date,TextView src,TextView dst,TextView space,PushHistoryBean phb){
		TvClientApplication.getIns().display(phb.headimg, cv, R.drawable.headpic, null);

		userName.setText(phb.dearname);
		date.setText(phb.push_time);
		if(phb.lbs_src == null)
			space.setVisibility(View.GONE);
		src.setText(phb.lbs_src);
		dst.setText(phb.lbs_dst);
	}

	/**
	 * index is the slot on the current page (0 to 3); on page 2, slot 3 opens item 2 * 4 + 3 = 11.
	 * Videos go to PlayerActivity and everything else goes to ShowImageActivity, with the whole
	 * bean passed under url.
	 */
	public void showImage(int index) {
		Log.e("currentPageNo  xxx", ""+ currentPageNo + " index = " + index);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Context contxt = getActivity();
		PushHistoryBean phb = totalImageUrl.get(currentPageNo*PAGE_IMAGE_COUNT+index);
		if(VIDEO_TYPE == phb.resourceType)
			intent.setClass(contxt, PlayerActivity.class);
		else
			intent.setClass(contxt, ShowImageActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("url", phb);
		bundle.putString("fromWhere", "fromLocal");
		intent.putExtras(bundle);
		contxt.startActivity(intent);
	}
	
	/**
	 * Returns false when the bottom frame matching id is hidden on the current page. Any id other
	 * than left_bottom_image checks the bottom-right frame.
	 */
	public boolean isVisibility(int id){
		boolean isV = true;
		// the frames of the page on screen; the fields hold the page built last
		View page = tempList.get(currentPageNo);
		FrameLayout lb_frame = (FrameLayout) page.findViewById(R.id.left_bottom_framelayout);
		FrameLayout rb_frame = (FrameLayout) page.findViewById(R.id.right_bottom_framelayout);
		if(id == R.id.left_bottom_image){
			if(lb_frame.getVisibility()!=View.VISIBLE){
				isV = false;
			}
		}else{
			if(rb_frame.getVisibility()!=View.VISIBLE)
				isV = false;
		}
		return isV;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
}
