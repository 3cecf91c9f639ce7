/*
 * Builds a seven-column GridView inside the given container, replacing the container's children,
 * and reports clicks to the listener. Cells 0 to CODES.length-1 deliver an image-backed [name]
 * string from ParseEmojiMsgUtil.faceString, and the one extra cell requests a deletion. With eight
 * emoji the grid has nine cells, so position 8 means delete.
 */
package com.dralenia.tvclient.face;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dralenia.tvclient.R;

/**
 * 表情选择面板：在给定的布局里放一个表情九宫格，最后一格是删除
 */
public class SelectFaceHelper {

	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}

	private final Context ctx;
	private OnFaceOprateListener listener;

	public SelectFaceHelper(Context ctx, View faceToolView) {
		this.ctx = ctx;
		GridView grid = new GridView(ctx);
		grid.setId(R.id.face_grid);
		grid.setNumColumns(7);
		grid.setAdapter(new FaceAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks made before setFaceOpreateListener is called are dropped.
				if (listener == null) {
					return;
				}
				if (position < EmojiParser.CODES.length) {
					listener.onFaceSelected(ParseEmojiMsgUtil.faceString(SelectFaceHelper.this.ctx, position));
				} else {
					listener.onFaceDeleted();
				}
			}
		});
		// The view passed in must be a ViewGroup, otherwise this cast throws ClassCastException.
		ViewGroup tool = (ViewGroup) faceToolView;
		tool.removeAllViews();
		tool.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		this.listener = listener;
	}

	private class FaceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return EmojiParser.CODES.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The root of item_face must be an ImageView; recycled cells are reused and only their
			// image is reset.
			ImageView iv = (ImageView) (convertView == null ? View.inflate(ctx, R.layout.item_face, null) : convertView);
			if (position < EmojiParser.CODES.length) {
				iv.setImageResource(EmojiParser.IMAGES[position]);
			} else {
				iv.setImageResource(R.drawable.face_delete);
			}
			return iv;
		}
	}
}
