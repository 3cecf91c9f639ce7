/*
 * Shows a full-screen pager of the images passed in through the intent, with a horizontal
 * thumbnail strip kept in step with it, and floats the current image's comments over the page one
 * at a time. Swipes and thumbnail taps both go through setThumbSelectPos and update pos. Each page
 * change clears commentList and fetches it again through getAllComments and requestData. A
 * background thread started in onCreate walks commentList and hands each entry to myhandler every
 * 2000 ms, and the handler replaces the single commentView bubble on the current page. A comment
 * box with an emoji panel and a keyboard toggle posts new comments, and after each post the list
 * is fetched again.
 */
package com.dralenia.tvclient.ui.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.beans.CommentEntity;
import com.dralenia.tvclient.beans.ImageBean;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.face.EmojiParser;
import com.dralenia.tvclient.face.ParseEmojiMsgUtil;
import com.dralenia.tvclient.face.SelectFaceHelper;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.adapter.PicsThumbnailAdapter;
import com.dralenia.tvclient.ui.dialog.CustomToast;
import com.dralenia.tvclient.ui.widget.horizontalListview.HorizontalListView;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.DbUtils;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.utils.MDMUtils;
import com.dralenia.tvsdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 活动集详情相册
 */
public class PicsGallaryAct extends BaseActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, TextWatcher, DialogInterface.OnCancelListener, View.OnLayoutChangeListener, Runnable{
	
	
    private ImageView biaoqing_img;

    private RelativeLayout root_view;
    private LinearLayout title_layout;
    /**
     * Set by myhandler to the current page's pics_item_layout on every bubble it shows; the other
     * removals use whichever page it last pointed at.
     */
    private FrameLayout item_layout;
	private ViewPager pics_view_pager;
	private HorizontalListView pics_album_list;
	
	private EditText mEditTextContent;//评论内容
	private Button btnComment, btnSendComment, btnFace,btnKeyboard;//评论//评论发送
	private SelectFaceHelper mFaceHelper;
	
	private LinearLayout image_layout1, image_layout2, image_layout3, image_layout4;
    private View commentView;//评论窗
	private PicsThumbnailAdapter picsThumbAdapter;
	/**
	 * Page whose image was last clicked, or -1 before any click; onPageSelected uses it to find
	 * the page whose judgeItemView must be removed.
	 */
	private int lastSelectPos = -1;


	private TextView judge_item_content;// 评论Content
	private View judgeItemView = null;// 评论页面
	private int thumbItemWidth = 0;//缩略图宽度

	// 存放要展示的view
	private List<View> viewList;//viewList
	private MyViewPagerAdapter myViewPagerAdapter;
	private int pos = 0;// 传递过来展示的位置
	private int picsSize = 0;// 总的图片数量
	/**
	 * Shared with the run thread: the main thread clears and refills it while run reads it, so it
	 * is wrapped as a synchronized list.
	 */
	private List<CommentEntity> commentList = Collections.synchronizedList(new ArrayList<CommentEntity>());// 存放评论列表
	
	private int x = 0, y = 0;// 点击位置
	private SharedPreferences mySharedPreferences;//配置文件类
	public String userId = "";// 用户ID
	public DbUtils dbUtils = null;
	private int screenHeight = 0;// 屏幕高度
	/**
	 * A third of the screen height, set in initViews; onLayoutChange treats a bottom edge change
	 * larger than this as the soft keyboard opening or closing.
	 */
	private int keyHeight = 0;// 软件盘高度
	private boolean isVisbilityFace;//判断表情是否显示
	private boolean showInputMethod;//判断键盘是否显示
	private Thread commentThread = null;
	/**
	 * Toggled by clicks on a page: true after a click has opened the comment input, false after
	 * the next click closes it or after a send.
	 */
	public boolean showBoard = false;
	/** 表情选择布局 */
	private View addFaceToolView;
	
	/**
	 * Read from the intent in dealIntent; index pos selects the image whose comments are fetched
	 * and posted to, and each isSelect flag marks the highlighted thumbnail.
	 */
	private ArrayList<ImageBean> imgs;
	
	
	/**
	 * Returns the view's screen coordinates as [x, y]; myhandler uses index 1, the top edge of the
	 * page's layout, to bound the bubble's vertical position.
	 */
	public int[] getLocation(View v){
		int[] location = new int[2]; // 1.x, 2.y
		v.getLocationOnScreen(location);
		return location; //e.g. location[1] 表示控件距离顶部的距离.
	}

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ui_pics_gallary_layout);
		dealIntent();
		initViews();
		initListeners();
		showProgressDialog(this);
		// Expects dealIntent to have found a non-empty list with pos inside it; the progress
		// dialog opened just before is closed by requestData's callbacks.
		getAllComments(imgs.get(pos).id);//发送imgId，
		// Starts the comment loop in run, which keeps going until the activity finishes or is
		// destroyed.
		new Thread(this).start();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// 初始化数据库
		dbUtils = DbUtils.create(this);
		title_layout = (LinearLayout) findViewById(R.id.title_layout);
		title_layout.setBackgroundColor(Color.parseColor("#000000"));
		iv_left_title.setImageResource(R.drawable.pics_back_btn_click);
		// Shows a 1-based position, so pos 0 of 5 images reads "1/5".
		tv_center_title.setText((pos + 1) + "/" + picsSize);
		tv_center_title.setTextColor(Color.parseColor("#ffffff"));
		tv_center_title.setTextSize(30);
		
		pics_view_pager = (ViewPager) findViewById(R.id.pics_view_pager);
		pics_album_list = (HorizontalListView) findViewById(R.id.pics_album_list);
		
		
		mEditTextContent = (EditText) findViewById(R.id.txtMessage);
		//评论
		 btnComment = (Button) findViewById(R.id.pinglun_submit_btn);
		
		btnSendComment = (Button) findViewById(R.id.btnSend);
		btnFace = (Button) findViewById(R.id.btn_to_face);
		btnKeyboard = (Button) findViewById(R.id.btn_to_keyboad);
		root_view = (RelativeLayout) findViewById(R.id.root_view);
		addFaceToolView = findViewById(R.id.add_tool);
		
		
		
		root_view.addOnLayoutChangeListener(this);
		// 初始化view
		viewList = new ArrayList<View>();
		// Builds one page view per image up front; the pager adapter reuses these same views
		// rather than inflating new ones per page.
		for (int i = 0; i < picsSize; i++) {
			View view = getLayoutInflater().inflate(R.layout.act_ui_pics_item_layout, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic_img);
			TvClientApplication.mInstance.display(imgs.get(i).filekey, imageView, R.drawable.default_pic_photo, null);
			viewList.add(view);
		}
		
		// 适配器
		myViewPagerAdapter = new MyViewPagerAdapter(viewList);
		pics_view_pager.setAdapter(myViewPagerAdapter);
		picsThumbAdapter = new PicsThumbnailAdapter(this, imgs);
		pics_album_list.setAdapter(picsThumbAdapter);
		
		// Must run after the thumbnail adapter is set, since getItemWidth measures the adapter's
		// first row, and before setPos, which scrolls by this width.
		thumbItemWidth = getItemWidth();

		// 设置当前显示的位置
		setPos();
		// 获取屏幕的高度
		screenHeight = MDMUtils.mScreenHeight;
		// With a screen height of 1080 the threshold is 360 px.
		keyHeight = screenHeight / 3;

	}


	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			// Missing extras leave pos at 0 and imgs null; any exception is only printed.
			pos = getIntent().getIntExtra("postion", 0);
			imgs = (ArrayList<ImageBean>) getIntent().getSerializableExtra("imgsList");
			if(imgs != null){
				picsSize = imgs.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 设置当前显示的位置
	 */
	public void setPos() {
		pics_view_pager.setCurrentItem(pos);
		imgs.get(pos).isSelect = true;
		// Scrolls the strip so the selected thumbnail starts at the left edge, e.g. pos 3 with 200
		// px items scrolls to 600.
		pics_album_list.scrollTo(pos * thumbItemWidth);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		iv_left_title.setOnClickListener(this);
		pics_view_pager.setOnPageChangeListener(this);
		pics_album_list.setOnItemClickListener(this);
		btnComment.setOnClickListener(this);
		btnSendComment.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		btnKeyboard.setOnClickListener(this);

		// Touching the input switches from the emoji panel back to keyboard mode and marks the
		// input as open.
		mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showBoard = true;
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
				btnFace.setVisibility(View.VISIBLE);
				btnKeyboard.setVisibility(View.GONE);
				// Returning false lets the EditText still handle the touch itself and take focus.
				return false;
			}
		});
		// This anonymous watcher is the one registered on the input; the activity's own
		// TextWatcher methods below use other drawables and a trimmed check.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (judge_item_content != null) {
					judge_item_content.setText(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(StringUtil.isEmpty(s)){
           			btnSendComment.setBackgroundResource(R.drawable.commentsend);
           		}else {
           			btnSendComment.setBackgroundResource(R.drawable.commentsend1);
           		}

			}
		});
	}
	
	/** 软件盘隐藏 */
	public static void hideKeyboard(View v) {
		// isActive is checked first so the hide request is only sent while the input method is
		// active.
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}
	
	/** 显示软键盘 */
	public static void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.pics_album_list:// 缩略图点击事件
			// Updates the title and highlight before switching pages; setCurrentItem then also
			// fires onPageSelected when the page actually changes.
			setThumbSelectPos(position);
			pics_view_pager.setCurrentItem(position);
			break;

		}

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// Hides the keyboard through whichever view has focus, then closes the emoji panel if it
		// is showing.
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (isVisbilityFace){
			isVisbilityFace = false;
			addFaceToolView.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 设置缩略图选中位置
	 */
	public void setThumbSelectPos(int position) {
		tv_center_title.setText((position + 1) + "/" + picsSize);// 设置当前位置
		// Exactly one image ends up selected; every other flag is cleared so an earlier highlight
		// does not linger.
		for (int i = 0; i < imgs.size(); i++) {
			if (position == i) {
				imgs.get(i).isSelect = true;
			} else {
				imgs.get(i).isSelect = false;
			}
		}
		picsThumbAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 移除评论内容
	 */
	public void removeViewAt(int pos) {
		
		// Looks up the FrameLayout inside the page at the given index, which can differ from the
		// page now shown.
		FrameLayout item_layout = (FrameLayout) myViewPagerAdapter.mListViews.get(pos).findViewById(R.id.pics_item_layout);
		item_layout.removeView(judgeItemView);
		judgeItemView = null;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0){
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		setThumbSelectPos(position);
		//移除评论区域内容
		
		commentList.clear();
		// pos must change before the fetch and the bubble removal so later sends and bubbles refer
		// to the new image.
		pos = position;// 当前位置
   		getAllComments(imgs.get(position).id);
   		//移除评论条
		if (commentView != null) {
    		// Removes the bubble from the layout it was added to, i.e. the previous page's layout,
    		// since item_layout is not refreshed until the next bubble.
    		item_layout.removeView(commentView);
        }
		if(lastSelectPos>=0&&judgeItemView != null){
			removeViewAt(lastSelectPos);		
		}
		// 缩略图列表滚动到当前位置
		pics_album_list.scrollTo(thumbItemWidth * position);
		hideInput();
	}
	
	/**
	 * 获取picsList子项的宽度
	 * 
	 * @return
	 */
	public int getItemWidth() {
		int width = 0;
		ListAdapter adapter = pics_album_list.getAdapter();
		if (adapter != null) {
			// Measures row 0 with 0 specs, which means unspecified size, so the row reports its
			// natural width; every thumbnail is taken to be this wide, and 0 is returned when
			// there is no adapter.
			View listItem = adapter.getView(0, null, pics_album_list);
			listItem.measure(0, 0);
			width = listItem.getMeasuredWidth();
		}
		return width;
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Mirrors the typed text into judge_item_content when that view exists.
		if (judge_item_content != null) {
			judge_item_content.setText(s);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only text counts as empty here, so the send button keeps its grey look.
		if (s.toString().trim().length() > 0) {
    		btnSendComment.setBackgroundResource(R.drawable.judge_send_btn_click);
    	} else {
    		btnSendComment.setBackgroundResource(R.drawable.fasonganniu_hui);
    	}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first drops the comment view and clears the input; the event then goes to the
			// default handling.
			if (judgeItemView != null) {
				item_layout.removeView(judgeItemView);
				judgeItemView = null;
			}
			hideInput();

		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 隐藏键盘布局，并清空text
	 */
	public void hideInput() {
		// Clears both texts and closes the emoji panel but does not hide the soft keyboard itself.
		if (judge_item_content != null) {
			judge_item_content.setText("");
		}
		if (mEditTextContent != null) {
			mEditTextContent.setText("");
		}
		isVisbilityFace = false;
		addFaceToolView.setVisibility(View.GONE);
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clears any unsent text whenever the screen is paused.
		hideInput();
	}
	

	@Override
	/** 点击事件处理  */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left_title:
			finish();
			break;
		case R.id.btn_to_face:// 点击表情按钮
			// The face helper is built on first use and bound to addFaceToolView, then reused for
			// every later toggle.
			if (mFaceHelper == null){
				mFaceHelper = new SelectFaceHelper(PicsGallaryAct.this,addFaceToolView);
				mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
			}
			if(isVisbilityFace){//如果选择表情的布局是显示的
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
			}else {
				isVisbilityFace = true;
				addFaceToolView.setVisibility(View.VISIBLE);
				hideKeyboard(mEditTextContent);
				Tool.hiddenSoftKeyboard(this, mEditTextContent);
			}
			// Whether the panel opened or closed, the face button is swapped for the keyboard
			// button.
			btnFace.setVisibility(View.GONE);
			btnKeyboard.setVisibility(View.VISIBLE);

			break;
		case R.id.btn_to_keyboad:
			// The input is made focusable and focused before showSoftInput, which needs a focused
			// view to attach the keyboard to.
			mEditTextContent.setFocusable(true);
			mEditTextContent.setFocusableInTouchMode(true);
			mEditTextContent.requestFocus();
			InputMethodManager im = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
			im.showSoftInput(mEditTextContent,0);
			if (isVisbilityFace){
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
			}
			btnFace.setVisibility(View.VISIBLE);
			btnKeyboard.setVisibility(View.GONE);
			break;
		case R.id.btnSend:// 点击发送按钮
			sendComment();
			break;

		}
	}
	
	/*************************************************************************************************************************
	 * 网络请求************************************************************************************************************
	 *************************************************************************************************************************/
	public  void requestData(final RequestParams params,String url) {
	        MyHttpRequest.sendPost(params, url, new ManagerCallBack<String>() {
	            @Override
	            public void onSuccess(String returnContent) {
	                super.onSuccess(returnContent);
	            	// The dialog is closed for both request kinds; requestId then selects the
	            	// handling, where 1 is a posted comment and 2 a fetched comment list.
	            	removeProgressDialog();
	                ResponseBean responseBean = JSON.parseObject(returnContent, ResponseBean.class);
					//1、发送评论  2、获取评论列表
	                if (params.requestId == 1) {
	                    	//先移除评论窗
	            			if(judgeItemView != null){
	            				item_layout.removeView(judgeItemView);
	            				judgeItemView = null;
	            			}
	            			hideInput();
	                        btnSendComment.setClickable(true);
	                    	CustomToast.show("评论成功", Toast.LENGTH_SHORT);
	                    	// Re-fetches the list for the current image so the new comment joins
	                    	// the rotation shown by run.
	                    	getAllComments(imgs.get(pos).id);  //发送imgId，
	                }else if(params.requestId == 2){
	                    // When obj is empty the previous list stays in place; otherwise it is
	                    // replaced wholesale with the parsed entries.
	                    if (responseBean != null&& StringUtil.isNotEmpty(responseBean.obj)) {
	                        List<CommentEntity> entitys = JSON.parseArray(responseBean.obj, CommentEntity.class);
	                        commentList.clear();
	                        commentList.addAll(entitys);
	                    }
	                }
	            }
	            @Override
	            public void onFailure(String msg) {
	                super.onFailure(msg);
	                removeProgressDialog();
	                // Only a failed post is reported and re-enables the send button; a failed
	                // fetch leaves commentList as it was.
	                if (params.requestId == 1) {
	                    Tool.showToast(PicsGallaryAct.this, "评论失败" + msg);
	                    btnSendComment.setClickable(true);
	                }

	            }
	        });
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog just closes it; a pending request still runs its callback
		// later.
		removeProgressDialog();
	}

	
	/*************************************************************************************************************************
	 * MyViewPagerAdapter************************************************************************************************************
	 *************************************************************************************************************************/
	// ViewPager适配器
	public class MyViewPagerAdapter extends PagerAdapter {

		/**
		 * The page views built in initViews; index equals the image index in imgs.
		 */
		public List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Detaches the view without discarding it, so instantiateItem can add the same
			// instance back later.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) { // 这个方法用来实例化页卡
			View v = mListViews.get(position);
			// 记录点击位置
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Records where the page was touched; the touch is not consumed, so the click
					// listener still fires.
					x = (int) event.getX();
					y = (int) event.getY();
					return false;
				}
			});
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					mEditTextContent.setText("");
					// Remembers the clicked page so onPageSelected can later remove its comment
					// view.
					lastSelectPos = position;// 当前选择
					if (commentView != null) {
						//移除评论条
                		item_layout.removeView(commentView);
                    }
					// Each click toggles between closing the comment input and opening it, based
					// on showBoard.
					if(showBoard){
						// 软键盘已显示：隐藏键盘和表情布局，并刷新评论
						showBoard = false;
						hideKeyboard(mEditTextContent);
						Tool.hiddenSoftKeyboard(PicsGallaryAct.this,mEditTextContent);
						InputMethodManager imm = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
				        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				        if (isVisbilityFace){
				        	isVisbilityFace = false;
				        	addFaceToolView.setVisibility(View.GONE);
				        }
						// 移除评论区域布局
						if(judgeItemView != null){
							item_layout.removeView(judgeItemView);
							judgeItemView = null;
						}
						// 获取评论内容
						getAllComments(imgs.get(pos).id);
					}else {
						// Opening: if the emoji panel was up it is closed and the bubble removed
						// without showing the keyboard; otherwise the soft keyboard is shown.
						showBoard = true;
						mEditTextContent.requestFocus();
						if(isVisbilityFace){//当选择表情的布局是显示的时候，点击评论按钮就隐藏 
							isVisbilityFace = false;
							addFaceToolView.setVisibility(View.GONE);
	                        if (commentView != null) {
	                    		item_layout.removeView(commentView);
	                        }
						}else {
							Tool.showSoftKeyboard(PicsGallaryAct.this, mEditTextContent);
						}
					}
				}
			});
			// The prebuilt view itself is returned as the page key, which isViewFromObject then
			// matches by identity.
			container.addView(v, 0);
			return v;
		}
		@Override
		public int getCount() {
			return mListViews.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

	}

	// 评论
	private void sendComment() {
		// The raw text decides emptiness, while msgStr, taken before the box is cleared, holds the
		// emoji-converted form that is actually sent.
		String content = mEditTextContent.getText().toString();
		String msgStr = ParseEmojiMsgUtil.convertToMsg(mEditTextContent.getText(), PicsGallaryAct.this);
		// 如果输入的文字为空
		if (StringUtil.isEmpty(content)) {
			Tool.showToast(PicsGallaryAct.this, "请输入评论内容");
		} else {
			//提交评论时，重置软键盘显示状态
			showBoard = false;
			//弹出提示框
			showProgressDialog(this);
			/** 隐藏软件盘并清空输入框 */
			hideKeyboard(mEditTextContent);
			mEditTextContent.setText("");
			// The send button stays disabled until requestData's success or failure callback turns
			// it back on, which blocks repeated posts.
			btnSendComment.setClickable(false);
			RequestParams params = new RequestParams();
			// requestId 1 tells requestData's callback this is a posted comment.
			params.requestId = 1;
			
			String userId = TvClientApplication.getInstanse().getUserId_2();
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("context", msgStr);
			// The image's owner id goes as relationUserId and the image id as imgpushid, both read
			// from the image at pos.
			params.addBodyParameter("relationUserId", imgs.get(pos).userid);
			params.addBodyParameter("type", "1");//默认1 图片
			params.addBodyParameter("imgpushid", imgs.get(pos).id);
			requestData(params,HttpApi.getUrl1("commentController/addComment.do"));
			
		}

	}
	
    /**
     * 评论内容
     */
    public void getAllComments(String imgId) {
    	RequestParams params = new RequestParams();
        // requestId 2 makes requestData's callback replace commentList with the parsed result.
        params.requestId = 2;
        params.addBodyParameter("imgId", imgId);
        requestData(params, "http://api.tvclient.example:8080/zhiKey/commentController/getAllCommentsById.do");
    }

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Both bottoms must be non-zero so the first layout pass is ignored; e.g. with keyHeight
		// 360, a bottom going from 600 to 1080 grows by 480 and counts as the keyboard closing.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			// 软键盘弹出
		}else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
			// 软键盘收起，移除评论窗
			if(judgeItemView != null){
				item_layout.removeView(judgeItemView);
				judgeItemView = null;
			}
		}
	}
	@Override
	public void run() {
		// Each pass posts every comment once, 2000 ms apart. Five comments take about 10 s per
		// cycle before starting over, and the list read is whatever the latest fetch left in
		// commentList. With no comments it waits as long before looking again, and it ends with
		// the screen, also when the screen is destroyed without finishing (a rotation).
		while (!isFinishing() && !isDestroyed()) {
				if (commentList.isEmpty()) {
					SystemClock.sleep(2000);
				}
				// The size is re-read on every pass, so a refill during the loop changes how many
				// entries this cycle posts.
				for (int i = 0; i < commentList.size(); i++) {
					Message msg = new Message();
					msg.what = 1;
					// The main thread clears and refills the list on a page change: size and get
					// are read together.
					synchronized (commentList) {
						if (i >= commentList.size()) {
							break;
						}
						msg.obj = commentList.get(i);
					}
					// myhandler was created on the main thread with the activity, so handleMessage
					// runs there and may change views.
					myhandler.sendMessage(msg);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		}
	}
	/**
	 * Shows one bubble per message: the previous commentView is removed before a new one is
	 * inflated, so at most one is visible.
	 */
	private Handler myhandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CommentEntity commentEntity = (CommentEntity) msg.obj;
                //获取动态的item_layout
				item_layout = (FrameLayout) viewList.get(pos).findViewById(R.id.pics_item_layout);
                if (commentView != null) {
                	item_layout.removeView(commentView);
                }
                int yLocation = getLocation(item_layout)[1];
                // The top margin falls between 50 and yLocation - 230; for a layout top at 400
                // that is 50 to 170.
                int yPos = (int) Math.round(Math.random() * (yLocation - 280) + 50);
                
                int xLocation = MDMUtils.mScreenWidth;
                int x = xLocation*2/3;// 评论横坐标最大位置
               
                // For a 1920 px screen x is 1280, so xPos falls between 50 and 1330.
                int xPos = (int) Math.round(Math.random() * x + 50);
                // Bubbles starting in the left third, below 640 px on a 1920 px screen, use the
                // right-pointing layout; all others use the left one.
                if (xPos < xLocation/3) {
                	commentView = getLayoutInflater().inflate(R.layout.act_ui_judge_item_layout_right, null);
                } else {
                	commentView = getLayoutInflater().inflate(R.layout.act_ui_judge_item_layout_left, null);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = xPos;
                params.topMargin = yPos;
                //设置内容
				TextView contentTv = (TextView) commentView.findViewById(R.id.judge_item_content);
                // The stored text is converted to emoji unicode first, then turned into a span
                // with expression images for display.
                String unicode = EmojiParser.getInstance(PicsGallaryAct.this).parseEmoji(commentEntity.getContext());
              //插入表情
                SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(PicsGallaryAct.this, unicode);
				contentTv.setText(spannableString);
				ImageView headImg = (ImageView) commentView.findViewById(R.id.judge_item_user_head);
				// Without a head image URL the layout's own default image is kept.
				if (StringUtil.isNotEmpty(commentEntity.getHeadimg())) {
					TvClientApplication.getInstanse().display(commentEntity.getHeadimg(), headImg, R.drawable.default_head, null);
				}
	            item_layout.addView(commentView, params);
			}
				
		}
	};
	
	
	/**
	 * 选择表情回调
	 */
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				// Appends the emoji at the end of the text, not at the cursor.
				mEditTextContent.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			int selection = mEditTextContent.getSelectionStart();
			String text = mEditTextContent.getText().toString();
			if (selection > 0) {
				// This matches only when the cursor is at the end, the last character is "]" and
				// a "[" comes before it. Then everything from the last "[" to the cursor goes.
				// "hi[smile]" with the cursor at 9 deletes 2..9.
				String text2 = text.substring(selection - 1);
				if ("]".equals(text2) && text.contains("[")) {
					int start = text.lastIndexOf("[");
					int end = selection;
					mEditTextContent.getText().delete(start, end);
					return;
				}
				// Otherwise a single character before the cursor is removed; at cursor 0 nothing
				// is deleted.
				mEditTextContent.getText().delete(selection - 1, selection);
			}
		}
	};
}
