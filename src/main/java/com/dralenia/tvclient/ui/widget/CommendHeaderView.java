/*
 * Header carousel: a ViewPager of cover images with a title line that follows the selected page.
 * setDataList swaps the data and refreshes the pager. Each page is an ImageView built on demand
 * that opens PlayActivity with the video address when tapped.
 */
package com.dralenia.tvclient.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.VideoCommend;
import com.dralenia.tvclient.ui.act.PlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页顶部的轮播：置顶视频的封面和标题，点击播放
 */
public class CommendHeaderView extends LinearLayout {
	private ViewPager vpTop;
	private TextView tvTitle;
	private List<VideoCommend> dataList = new ArrayList<VideoCommend>();

	public CommendHeaderView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.commend_header, this);
		setOrientation(VERTICAL);
		vpTop = (ViewPager) findViewById(R.id.commend_header_vp);
		tvTitle = (TextView) findViewById(R.id.commend_header_tvTitle);
		vpTop.setAdapter(new TopAdapter());
		vpTop.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
	}

	public void setDataList(List<VideoCommend> list) {
		// Null becomes an empty list, so getCount and showTitle never see null.
		dataList = list == null ? new ArrayList<VideoCommend>() : list;
		vpTop.getAdapter().notifyDataSetChanged();
		// A data swap fires no page-selected event while the current index stays the same, so the
		// title is refreshed here. The bounds check in showTitle blanks the title if the new list
		// is shorter than the index.
		showTitle(vpTop.getCurrentItem());
	}

	private void showTitle(int position) {
		tvTitle.setText(position < dataList.size() ? dataList.get(position).getTitle() : "");
	}

	private class TopAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a new
			// list replaces all covers.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final VideoCommend vc = dataList.get(position);
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TvClientApplication.mInstance.display(vc.getImg(), iv, R.drawable.default_pic_photo, null);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), PlayActivity.class);
					intent.putExtra("httpUrl", vc.getVideo());
					intent.putExtra("chatorprogram", "program");
					getContext().startActivity(intent);
				}
			});
			// The page view is added to the container and also returned as the page key, which
			// isViewFromObject compares by identity.
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
