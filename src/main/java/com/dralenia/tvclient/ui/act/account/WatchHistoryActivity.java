/*
 * Shows the locally stored watch history as a swipe list. Each time the screen starts, every
 * VideoRecent row is read through DbUtils into the list field and handed to one adapter, and the
 * swipe menu and click listeners are attached again. Tapping a row opens PlayActivity with that
 * entry's video as "httpUrl". Swiping shows one delete item that asks for confirmation, then
 * removes the entry from the database and the list and refreshes the adapter. All listeners index
 * the list field, so positions refer to whatever list was read last.
 */
package com.dralenia.tvclient.ui.act.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.VideoRecent;
import com.dralenia.tvclient.ui.act.PlayActivity;
import com.dralenia.tvclient.ui.adapter.WatchHistoryAdapter;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class WatchHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	private final String tag = WatchHistoryActivity.class.getSimpleName();
	private SwipeMenuListView smListv;
	private Context ctx;
	private WatchHistoryAdapter wha;
	DbUtils dbUtils;
	List<VideoRecent> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watchhistory);
		initViews();
		initView();
	}

	private void initView() {
		// ctx must be set here, since onStart runs after onCreate and loadSMListview uses ctx for
		// DbUtils, the adapter and the menu items.
		ctx = this;
		tv_center_title.setText("观看历史");
		tv_left_title_layout.setOnClickListener(this);

		smListv = (SwipeMenuListView) findViewById(R.id.smListv);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading in onStart rereads the table whenever the screen becomes visible again, for
		// example after returning from playback.
		loadSMListview();
	}

	/**
	 * 加载列表
	 */
	private void loadSMListview() {
		dbUtils = DbUtils.create(ctx);
		list = new ArrayList<VideoRecent>();
		try {
			// A null result or a DbException leaves the fresh empty list, so list is never null
			// for size(), the adapter or the listeners.
			if (dbUtils.findAll(VideoRecent.class) != null) {
				list = dbUtils.findAll(VideoRecent.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		Log.d(tag, "播放历史记录数量   " + list.size());
		dataChanged();
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem smi = new SwipeMenuItem(ctx);
				smi.setIcon(R.drawable.icon_delete);
				smi.setWidth(150);
				smi.setBackground(new ColorDrawable(Color.GRAY));
				smi.setTitle("删除");
				smi.setTitleColor(Color.RED);
				menu.addMenuItem(smi);
			}
		};
		smListv.setMenuCreator(creator);
		smListv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				// Index 0 is the only item the creator adds, the delete item.
				case 0:// 删除
					deleteWatchrecent(list.get(position));
					break;
				default:
					break;
				}
			}
		});

		smListv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

		smListv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ctx, PlayActivity.class);
				// Positions map straight onto list indexes: position 2 plays list.get(2).
				intent.putExtra("httpUrl", list.get(position).getVideo());
				startActivity(intent);
			}
		});

	}

	private void deleteWatchrecent(final VideoRecent vr) {
		AlertDialog dig = new AlertDialog.Builder(ctx)
				.setTitle("你确定要删除该历史记录吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dbUtils.delete(vr);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// The entry leaves the in-memory list whether or not the database delete
						// succeeded; the next onStart rereads the table.
						list.remove(vr);
						dataChanged();
						Tool.showToast(ctx, "删除成功");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dig.show();
	}

	
	/**
	 * The adapter is created once; later calls hand it the list read last.
	 */
	private void dataChanged(){
		if (wha==null) {
			wha = new WatchHistoryAdapter(ctx,list);
			smListv.setAdapter(wha);
		}else {
			wha.setDatelist(list);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Only the left title area is handled; other clicks do nothing.
		switch (view.getId()) {
		case R.id.tv_left_title_layout:
			finish();
			break;
		}
	}

}
