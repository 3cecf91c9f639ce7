/*
 * Animates comment bubbles that slide from right to left across horizontal lanes. Each layout pass
 * moves every bubble left by its own step, refills any bubble that has passed the left edge with
 * the next item from tucaoList, and sometimes starts a bubble in an empty lane. It then sends a
 * handler message that requests another layout, so the motion runs as a repeating layout loop.
 * Items are handed out round-robin, and a placeholder item stays in the list until the first add
 * clears it.
 */
package com.dralenia.tvclient.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvsdk.imageloader.core.assist.FailReason;
import com.dralenia.tvsdk.imageloader.core.listener.ImageLoadingListener;
import com.dralenia.tvsdk.utils.MDMUtils;

import java.util.ArrayList;
import java.util.Random;

public class TuCaoLayout extends FrameLayout {

	/**
	 * Placeholder text that the two-argument constructor seeds into tucaoList; the first add drops
	 * it.
	 */
	public static final String notucaostr = "还没人吐嘈，赶紧抢个沙发吧";
	private Context context;

	public static class TuCaoItem {
		public String image;
		public String text;
		public boolean isme = false;

		public TuCaoItem() {

		}

		public TuCaoItem(String image, String text, boolean isme) {
			this.image = image;
			this.text = text;
			this.isme = isme;
		}
	}

	private class LineViewList {
		public ArrayList<View> views = new ArrayList<View>();
	}
	
	public TuCaoLayout(Context context) {
		super(context);
	}

	/**
	 * Holds one entry per lane. count stays 0 until the first layout sizes the lanes from the view
	 * height.
	 */
	LineViewList[] linesview = null;
	int count = 0;
	int itemheight = 0;

	public TuCaoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		random = new Random();
		View view = inflate(context, R.layout.guess_tucao_item, null);
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemheight = view.getMeasuredHeight();
		
		tucaoList.add(new TuCaoItem("", notucaostr, false));
		
		// A pixel value of 5 dip, which CreatView uses to derive each bubble's step per pass.
		this.speed = MDMUtils.dip2px(5);
		
	}

	public TuCaoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	int heigtoffset = 0;
	int margin = 10;

	/**
	 * The first add from either method clears the placeholder and hides the bubbles on screen.
	 * Unlike addToCao, this method appends with no size cap.
	 */
	public void addToCaoList(ArrayList<TuCaoItem> items) {
		synchronized (tucaoList) {
			if (isfirstadd) {
				clearToCao();
				isfirstadd = false;
			}
			tucaoList.addAll(items);
		}
	}

	public void clearToCao() {
		synchronized (tucaoList) {
			tucaoList.clear();
			for (int i = 0; i < count; i++) {
				ArrayList<View> views = linesview[i].views;
				for (int m = 0; m < views.size(); m++) {
					View view = views.get(m);
					view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public void addToCao(TuCaoItem item) {
		if (item != null) {
			synchronized (tucaoList) {
				if (isfirstadd) {
					clearToCao();
					isfirstadd = false;
				}
				// The oldest entry is dropped first, e.g. 31 entries become 30 and then 31 again,
				// so this method never grows a list that already holds more than 30.
				if (tucaoList.size() > 30) {
					tucaoList.remove(0);
				}
				tucaoList.add(item);
			}
		}
	}

	public void removeTuCao(TuCaoItem item) {
		if (item != null) {
			synchronized (tucaoList) {
				tucaoList.remove(item);
			}
		}
	}

	public void removeTuCao() {
		synchronized (tucaoList) {
			if (tucaoList.size() > 0) {
				tucaoList.remove(0);
			}
		}
	}

	int cleft;
	int ctop;
	int cright;
	int cbottom;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		LayoutChild(changed, left, top, right, bottom);
	}

	private void LayoutChild(boolean changed, int left, int top, int right,
			int bottom) {
		if (count == 0) {
			// Example: height 500, itemheight 60 and margin 10 give 500/70+1 = 8 lanes and a gap
			// of (500-480)/9 = 2 pixels.
			count = (bottom - top) / (itemheight + margin) + 1;
			linesview = new LineViewList[count];
			for (int i = 0; i < linesview.length; i++) {
				linesview[i] = new LineViewList();
			}
			heigtoffset = (bottom - top - itemheight * count) / (count + 1);
			// When changed is true, no message is sent here, so the loop starts only on a later
			// layout pass.
			if (!changed) {
				handler.sendEmptyMessage(0);
			}
		} else {
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					ArrayList<View> views = linesview[i].views;
					for (int m = 0; m < views.size(); m++) {
						View view = views.get(m);
						// A bubble lying wholly left of the view is refilled and re-measured, then
						// placed at the right edge in the same lane.
						if (view.getRight() < left) {
							view = CreatView(view);
							cleft = right;
							ctop = view.getTop();
							cright = cleft + view.getMeasuredWidth();
							cbottom = view.getBottom();
							view.layout(cleft, ctop, cright, cbottom);
						} else {
							int offsetx = 10;
							Object object = view.getTag();
							if (object != null) {
								offsetx = (Integer) object;
							}
							view.layout(view.getLeft() - offsetx, view.getTop(),
									view.getRight() - offsetx,
									view.getBottom());
						}
					}
				}
				// add one view
				int scanindex = random.nextInt(count * 2);
				// scanindex spans twice the lane count, so about half the passes add nothing. A
				// view is added only to an empty lane and is never removed, so each lane holds at
				// most one bubble, and that bubble is recycled.
				if (scanindex < count) {
					ArrayList<View> views = linesview[scanindex].views;
					if (views.size() == 0) {
						View view = CreatView(null);
						views.add(view);
						addView(view);
						cleft = right + random.nextInt(10);
						// Example: lane 2 with itemheight 60 and a gap of 2 sits at 2 + 62*2 =
						// 126.
						ctop = heigtoffset + (itemheight + heigtoffset)
								* scanindex;
						cright = cleft + view.getMeasuredWidth();
						cbottom = ctop + view.getMeasuredHeight();
						view.layout(cleft, ctop, cright, cbottom);
					}
				}
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Uses the looper of the thread that built the view. Each message calls requestLayout, which
	 * leads to the next onLayout.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			requestLayout();
		};
	};

	private View CreatView(View view) {
		if (view == null) {
			view = inflate(getContext(), R.layout.guess_tucao_item, null);
		}
		TuCaoItem item = getTuCaoItem();
		view.setVisibility(View.INVISIBLE);

		if (item != null) {
			if (!TextUtils.isEmpty(item.text)) {
				// This rewrites the stored item, so the stripped text stays for later rounds.
				item.text = item.text.replace("\n", "").trim();
			}

			if (!TextUtils.isEmpty(item.text)) {
				view.setVisibility(View.VISIBLE);
				TextView tucao_text = (TextView) view
						.findViewById(R.id.tucao_text);
				ImageView tucao_head_image = (ImageView) view
						.findViewById(R.id.tucao_head_image);
				tucao_text.setText(item.text);
				tucao_head_image.setImageResource(R.drawable.headpic);
				if (!TextUtils.isEmpty(item.image)) {
					TvClientApplication.getIns().display(item.image,
							tucao_head_image, R.drawable.headpic,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}

							});
				}
				
				if (item.isme) {
					tucao_text.setTextColor(0xcc000000);
					tucao_text.setBackgroundResource(R.drawable.guess_tucao_text_bg_me);
					tucao_head_image.setBackgroundResource(R.drawable.guess_tucao_image_bg_me);
				}else {
					tucao_text.setTextColor(0xffffffff);
					tucao_text.setBackgroundResource(R.drawable.guess_tucao_text_bg);
					tucao_head_image.setBackgroundResource(R.drawable.guess_tucao_image_bg);
				}
				
			}
		}
		int offsetx = random.nextInt(10);
		// Example: speed 10 and random 3 give 9 + 3 + 10 = 22 pixels per pass. The result is never
		// below 1.
		offsetx = (speed - 1) + offsetx + 10;
		if (offsetx < 1)
			offsetx = 1;
		// Measuring with no constraints and then fixing the layout params gives the width and
		// height that LayoutChild uses to place the bubble.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setLayoutParams(params);
		view.setTag(offsetx);
		return view;
	}

	private Random random = null;
	private ArrayList<TuCaoItem> tucaoList = new ArrayList<TuCaoItem>();
	private int tucaooffset = 0;
	int speed = 5;

	private TuCaoItem getTuCaoItem() {
		TuCaoItem item = null;
		if (tucaoList.size() > 0) {
			// Taking the modulo before the read keeps the index valid after the list shrinks. For
			// example, offset 5 on 3 items reads index 2 and leaves the offset at 3.
			tucaooffset = (tucaooffset % tucaoList.size());
			item = tucaoList.get(tucaooffset);
			tucaooffset = tucaooffset + 1;
		}
		return item;
	}

	private boolean isfirstadd = true;
}
