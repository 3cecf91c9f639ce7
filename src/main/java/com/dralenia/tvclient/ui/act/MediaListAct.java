/*
 * Lists the phone's music or its videos from MediaStore, chosen by the "flag" extra, and registers
 * each file's path in AudioVedioPicList under its MediaStore _id next to a local URL built from
 * that id. onCreate starts WebService, then runs the base initViews before initView, because
 * initView uses the title views set up there. Each list row is a map read by MedialistAdapter. The
 * right-title "remote" button opens PlayControlActivity only once AudioVedioPicList has a device,
 * while the floating control icon opens it without that check.
 */
package com.dralenia.tvclient.ui.act;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.httpserver.WebService;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.ui.adapter.MedialistAdapter;
import com.dralenia.tvclient.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaListAct extends BaseActivity implements View.OnClickListener {
	private final String tag = MediaListAct.class.getSimpleName();
	/**
	 * 音乐列表
	 */
	List<HashMap<String, Object>> listmusic;
	/**
	 * 视频列表
	 */
	List<HashMap<String, Object>> listvedio;
	/**
	 * listview
	 */
	ListView listv;
	Context ctx;
	/**
	 * 内容提供器
	 */
	ContentResolver contentResolver;
	/**
	 * 音乐控制按钮
	 */
	ImageView ivControl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medialist);
		ctx = this;
		// 手机的媒体服务器：电视从这里取推送的本地文件
		startService(new Intent(this, WebService.class));
		initViews();
		initView();

	}

	/**
	 * 初始化 初始化 监听 初始化 ui
	 */
	private void initView() {
		tv_left_title_layout.setOnClickListener(this);

		tv_right_title = (TextView) this.findViewById(R.id.tvRight);
		// Only this second lookup is kept; the value from the line above is overwritten.
		tv_right_title = (TextView) this.findViewById(R.id.tv_right_title);
		tv_right_title.setText("遥控器");
		tv_right_title.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// A device is present only after something has been pushed; until then the user is
				// asked to push a video first.
				if (AudioVedioPicList.getDevice() != null) {
					Intent intent = new Intent(getApplicationContext(),
							PlayControlActivity.class);
					startActivity(intent);
				} else {
					Tool.showToast(ctx, "请先推送视频");
				}
			}
		});
		listv = (ListView) findViewById(R.id.activity_medialist_listv);
		ivControl = (ImageView) findViewById(R.id.midialistact_ivControl);
		ivControl.setOnClickListener(this);
		ivControl.bringToFront();
		// The intent must carry extras or getExtras() returns null; a flag of 0 loads music and
		// any other value loads videos.
		int flag = getIntent().getExtras().getInt("flag");
		contentResolver = getContentResolver();
		if (flag == 0) {
			loadmusic();
			tv_center_title.setText("我的音乐");
		} else {
			loadvedio();
			tv_center_title.setText("我的视频");
		}
	}

	/**
	 * 加载视频
	 */
	private void loadvedio() {
		// Queries every external video sorted by title; each row map holds artist, title, url and
		// thumb.
		listvedio = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				null, null, "title");
		cursor.moveToFirst();
		int fileNum = cursor.getCount();
		// Runs getCount() times, advancing the cursor at the end of each pass; an empty result
		// skips the loop and leaves an empty list.
		for (int counter = 0; counter < fileNum; counter++) {
			HashMap<String, Object> ha = new HashMap<String, Object>();
			// The artist slot holds the file size in whole megabytes by integer division:
			// 5,767,168 bytes / 1024 / 1024 = 5, giving "5M"; files under 1 MB show "0M".
			ha.put("artist",
					Long.parseLong(
							cursor.getString(cursor.getColumnIndex("_size")))
							/ 1024 / 1024 + "M");

			ha.put("title", cursor.getString(cursor.getColumnIndex("title")));

			// 设置播放地址
			ha.put("url", AudioVedioPicList.getLocalUrl(ctx, cursor
					.getInt(cursor.getColumnIndex("_id"))));
			listvedio.add(ha);
			// 把视频地址存到本地map
			AudioVedioPicList.addMap("" + cursor.getInt(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("_data")));
			// Thumbnails are decoded as RGB_565 without dithering, 2 bytes per pixel instead of 4
			// for ARGB_8888; all of them are decoded here on the UI thread and kept in the list.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					contentResolver,
					cursor.getInt(cursor.getColumnIndex("_id")),
					MediaStore.Video.Thumbnails.MINI_KIND, options);
			ha.put("thumb", bitmap);

			cursor.moveToNext();
		}
		MedialistAdapter mla = new MedialistAdapter(ctx, listvedio);
		listv.setAdapter(mla);
		cursor.close();
	}

	/**
	 * 加载音乐
	 */
	private void loadmusic() {
		// Same cursor walk as loadvedio over external audio sorted by title; row maps hold artist,
		// title and url but no thumbnail.
		listmusic = new ArrayList<HashMap<String, Object>>();
		// 获取数据库游标
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				null, null, "title");
		cursor.moveToFirst();
		int fileNum = cursor.getCount();
		// 一一获取歌曲属性
		for (int counter = 0; counter < fileNum; counter++) {
			HashMap<String, Object> ha = new HashMap<String, Object>();
			String artist = cursor.getString(cursor.getColumnIndex("artist"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String album = cursor.getString(cursor.getColumnIndex("album"));
			// 把不合法的数据修改
			if (artist == null || artist.equals("") || artist.equals("unkonwn")) {
				Uri uri = ContentUris.withAppendedId(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						cursor.getInt(cursor.getColumnIndex("_id")));
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Artists.ARTIST, "未知");
				getContentResolver().update(uri, values, null, null);
			}
			// Likewise rewrites an empty or "download" album to "other" in MediaStore; album is
			// not put into the row map.
			if (album == null || album.equals("") || album.equals("download")) {
				Uri uri = ContentUris.withAppendedId(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						cursor.getInt(cursor.getColumnIndex("_id")));
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Media.ALBUM, "other");
				getContentResolver().update(uri, values, null, null);
			}
			Log.d(tag, "" + artist);
			ha.put("artist", artist);
			ha.put("title", title);

			// 设置播放地址
			ha.put("url", AudioVedioPicList.getLocalUrl(ctx, cursor
					.getInt(cursor.getColumnIndex("_id"))));
			listmusic.add(ha);
			// 把音乐地址存到本地map
			AudioVedioPicList.addMap("" + cursor.getInt(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("_data")));

			cursor.moveToNext();
		}
		MedialistAdapter mla = new MedialistAdapter(ctx, listmusic);
		listv.setAdapter(mla);
		cursor.close();
	}

	protected void onStart() {
		super.onStart();
	};

	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * 处理控件事件
	 */
	public void onClick(View arg0) {
		// The control icon opens the player remote without the device check used by the
		// right-title button.
		switch (arg0.getId()) {
		// 跳转控制界面
		case R.id.midialistact_ivControl:
			startActivity(new Intent(this, PlayControlActivity.class));
			break;
		case R.id.tv_left_title_layout:
			finish();
			break;
		default:
			break;
		}

	}

}
