/*
 * Shows received images as swipeable full-screen pages, with the sender's name and date above
 * them. The launch intent supplies the first message. setDataUrl appends later ones by building a
 * page, raising count and jumping to it. Page changes read the matching message by position to
 * refresh the labels and showImgId. Separately, MyHandler takes what==1 messages carrying a
 * TanmuBean, and showTanmu slides each one as a row from right to left over the images on a
 * randomly chosen line.
 */
package com.dralenia.tvclient;

import com.dralenia.tvclient.base.BaseActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.bean.MsgBean;
import com.dralenia.tvclient.bean.TanmuBean;
import com.dralenia.tvclient.randomcolor.RandomColor;
import com.dralenia.tvclient.utils.AnimationHelper;
import com.dralenia.tvclient.ui.widget.circleimageview.CircleImageView;
import com.dralenia.tvsdk.imageloader.core.assist.FailReason;
import com.dralenia.tvsdk.imageloader.core.listener.ImageLoadingListener;
import com.dralenia.tvsdk.utils.MDMUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Images and their messages live in static lists so setDataUrl can append from outside the
 * activity; each launch empties them and resets count to 0, so it starts again at index 0, and
 * onDestroy empties them only while they are still this instance's.
 */
public class ImageViewPager extends BaseActivity {
  /**
   * Index i in urlList, listViews and msgBeans describes the same page i.
   */
  private static List<String> urlList; // 图片集合
  private static ViewPager image_pager;
  private static TextView cur_count_tv;
  private static TextView count_tv;
  private static TextView user_name;
  private static TextView user_date;

  private static ArrayList<View> listViews;

  private static MyPageAdapter adapter;

  private MsgBean msgBean;

  /**
   * Index of the newest page; count_tv shows count + 1, so one page shows "1".
   */
  private static int count = 0;

  private static List<MsgBean> msgBeans;

  private static LayoutInflater mInflater = null;

  // 有效高度空间
  private int validHeightSpace;
  // 弹幕显示行数
  private int linesCount;

  /**
   * Set true in onResume; only the onDestroy of the instance that still owns the views sets it
   * false, and onPause leaves it unchanged.
   */
  public static boolean isFront = false;

  /**
   * Cleared on every initViews; each finished row removes its own margin from it.
   */
  private static Set<Integer> existMarginValues = new HashSet<Integer>();

  /**
   * filekey of the page last selected or last appended.
   */
  public static String showImgId = "";

  private RelativeLayout danmu_layout;

  /**
   * Guarded by its own monitor in every method that touches it.
   */
  private List<TanmuBean> tanMuBeans = new ArrayList<TanmuBean>();
  private String[] test = {
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶,我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶,我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~",
      "我勒个去，这个软件太有意思了，顶我勒个去，这个软件太有意思了，顶我勒个去，这个软件太有意思了，顶我勒个去，这个软件太有意思了，顶我勒个去，这个软件太有意思了，顶我勒个去，这个软件太有意思了，顶我勒个去，这个软件太有意思了，顶",
      "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc",
      "你是个大流氓", "神仙姐姐在哪里", "大家快来看优衣库~~~~", "我勒个去，这个软件太有意思了，顶", "顶楼上，使劲顶，顶死", "我ccccccccccccccc" };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // dealIntent must run before initViews, because initViews reads msgBean and adds to the lists
    // that dealIntent creates and empties.
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.image_view_pager);
    dealIntent();
    initViews();
    initParams();
  }

  @Override
  protected void onPause() {
    super.onPause();
    JPushInterface.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    JPushInterface.onResume(this);
    isFront = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A newer instance has already taken over the static lists and views; they stay its own.
    if (image_pager != findViewById(R.id.image_pager)) {
      return;
    }
    isFront = false;
    urlList.clear();
    listViews.clear();
    msgBeans.clear();
    count = 0;
  }

  @Override
  protected void initViews() {
    super.initViews();
    // Stored statically so the static initListViews can inflate pages when called from setDataUrl.
    mInflater = getLayoutInflater();
    danmu_layout = (RelativeLayout) findViewById(R.id.danmu_layout);
    cur_count_tv = (TextView) findViewById(R.id.cur_count_tv);
    count_tv = (TextView) findViewById(R.id.count_tv);
    user_date = (TextView) findViewById(R.id.user_date);
    user_name = (TextView) findViewById(R.id.user_name);
    // Public and static so messages can be posted to it from outside; created on the main thread,
    // so the default Handler constructor binds it to the main looper.
    handler = new MyHandler();

    if (msgBean != null) {
      urlList.add(msgBean.imgurl);
      user_name.setText(msgBean.dearname);
      user_date.setText("发送于" + msgBean.date);
    }

    image_pager = (ViewPager) findViewById(R.id.image_pager);
    image_pager.setOnPageChangeListener(pageChangeListener);
    // Reads urlList.get(count); count is 0 here, and the URL added above sits at index 0 because
    // dealIntent cleared the list.
    initListViews(count);
    cur_count_tv.setText("1");
    count_tv.setText("1");
    // The adapter records the list size now (1) and reports that size until setListViews is
    // called.
    adapter = new MyPageAdapter(listViews);
    RandomColor color=new RandomColor();
	color.randomColor(30);
    image_pager.setAdapter(adapter);
    existMarginValues.clear();
    // 解析前一个界面传过来的数据
    msgBeans.add(msgBean);
    showImgId = msgBeans.get(0).filekey;
  }

  @Override
  protected void initParams() {
    super.initParams();
  }

  @Override
  protected void initListeners() {
    super.initListeners();

  }

  public static MyHandler handler;

  /**
   * Messages with what 1 must carry a TanmuBean in obj; any other what is ignored.
   */
  public class MyHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          TanmuBean tanmuBean = (TanmuBean) msg.obj;
          showTanmu(tanmuBean);
          break;

        default:
          break;
      }
    }

  }

  public void addToCaoList(ArrayList<TanmuBean> list) {
    synchronized (tanMuBeans) {
      // Unlike addDanMu, this bulk add has no size cap.
      tanMuBeans.addAll(list);
    }
  }

  public void clearDanMu() {
    synchronized (tanMuBeans) {
      tanMuBeans.clear();
    }
  }

  /**
   * 添加弹幕数据
   */
  public void addDanMu(TanmuBean item) {
    if (item != null) {
      synchronized (tanMuBeans) {
        // The cap is checked before adding, so the list settles at 31 items: at 31 the oldest is
        // dropped and the new one added.
        if (tanMuBeans.size() > 30){
          tanMuBeans.remove(0);
        }
        tanMuBeans.add(item);
      }
    }
  }

  /**
   * 移除弹幕数据
   */
  public void removeDanMu(TanmuBean item) {
    if (item != null) {
      synchronized (tanMuBeans) {
        tanMuBeans.remove(item);
      }
    }
  }

  public void removeDanMu() {
    synchronized (tanMuBeans) {
      // Drops the oldest item; does nothing on an empty list.
      if (tanMuBeans.size() > 0){
        tanMuBeans.remove(0);
      }
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
    
    }
  }

  @Override
  protected void dealIntent() {
    super.dealIntent();
    // Created lazily on the first launch, then reused by later instances and by setDataUrl.
    if (listViews == null) {
      listViews = new ArrayList<View>();
    }
    if (urlList == null) {
      urlList = new ArrayList<String>();
    }
    if (msgBeans == null) {
      msgBeans = new ArrayList<MsgBean>();
    }

    msgBeans.clear();
    // An earlier instance may not be destroyed yet, so its pages are dropped here.
    urlList.clear();
    listViews.clear();
    count = 0;
    Intent intent = getIntent();
    // The "url" extra carries a serialized MsgBean, not a string; it is null when the extra is
    // absent.
    msgBean = (MsgBean) intent.getSerializableExtra("url");
  }

  /**
   * 初始化数据
   */
  private static void initListViews(int count) {
    // The parameter hides the static count; it picks the URL to load, while the page is always
    // appended at the end, so callers pass the new last index.
    View v = mInflater.inflate(R.layout.image_item_layout, null);
    ImageView imageView = (ImageView) v.findViewById(R.id.image_item);
    final ProgressBar progressBar = (ProgressBar) v
        .findViewById(R.id.loading_pics_bar);

    // Loading is asynchronous: the progress bar shows when loading starts and hides on success or
    // failure; a cancel leaves it as it is.
    TvClientApplication.getIns().display(urlList.get(count), imageView,
        R.drawable.default_pic_photo, new ImageLoadingListener() {

          @Override
          public void onLoadingStarted(String arg0, View arg1) {
            progressBar.setVisibility(View.VISIBLE);
          }

          @Override
          public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            progressBar.setVisibility(View.GONE);
          }

          @Override
          public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            progressBar.setVisibility(View.GONE);
          }

          @Override
          public void onLoadingCancelled(String arg0, View arg1) {
          }
        });
    listViews.add(v);
  }

  /**
   * 数据更新
   */
  public static void setDataUrl(MsgBean msgBean) {
    // Needs an instance's initViews to have run, since it writes to the static views, msgBeans and
    // adapter. Example: after launch with one page, a call makes count 1, sets count_tv to "2",
    // loads urlList.get(1) into a new page, grows the adapter to 2 pages and moves to page 1.
    if (urlList == null) {
      urlList = new ArrayList<String>();
    }
    urlList.add(msgBean.imgurl);
    msgBeans.add(msgBean);
    showImgId = msgBean.filekey;
    count++;
    count_tv.setText((count + 1) + "");
    
    user_name.setText(msgBean.dearname);
    user_date.setText("发送于" + msgBean.date);

    initListViews(count);
    // Needed because the adapter caches its size; without it, notifyDataSetChanged would still see
    // the old count.
    adapter.setListViews(listViews);
    adapter.notifyDataSetChanged();

    // Selecting the new page fires onPageSelected, which sets cur_count_tv and the labels to the
    // new message.
    image_pager.setCurrentItem(count);
  }

  private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

    @Override
    public void onPageSelected(int position) {
      // position starts at 0, so the first page shows "1".
      cur_count_tv.setText((position + 1) + "");
      user_date.setText("发送于" + msgBeans.get(position).date);
      user_name.setText(msgBeans.get(position).dearname);
      showImgId = msgBeans.get(position).filekey;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
        int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }
  };

  // 显示弹幕
  private void showTanmu(TanmuBean tanmuBean) {
    // Each row gets its own view, which is removed again when its animation ends.
    final View view = LayoutInflater.from(this).inflate(
        R.layout.guess_tucao_item, null);
    TextView user_name = (TextView)view.findViewById(R.id.tucao_user_name);
    final TextView textView = (TextView) view.findViewById(R.id.tucao_text);
    final CircleImageView head = (CircleImageView) view.findViewById(R.id.tucao_head_image);
    TvClientApplication.getIns().display(tanmuBean.headimg, head,
        R.drawable.headpic, null);

    
    user_name.setText(tanmuBean.dearname);
    user_name.setMaxEms(5);
    user_name.setSingleLine();
    user_name.setEllipsize(TextUtils.TruncateAt.END);
    
    textView.setText(" "+tanmuBean.getContent());
    textView.setSingleLine();
    textView.setEllipsize(TextUtils.TruncateAt.END);

    // 控制此view在屏幕的横向位置,使其从屏幕右边移动到左边
    int translateLeft = danmu_layout.getRight() - danmu_layout.getLeft()
        - danmu_layout.getPaddingLeft();

    // 控制此view在屏幕的纵向位置,使其不要和其它的view重叠
    int marginTop = getRandomTopMargin();

    // 保存此view的位置,在动画结束后将其移除
    textView.setTag(marginTop);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    params.topMargin = marginTop;

    view.setLayoutParams(params);
    Animation mAnimation = AnimationHelper.createTranslateAnim(this,
        translateLeft, -MDMUtils.mScreenWidth);

    mAnimation.setAnimationListener(new Animation.AnimationListener() {

      public void onAnimationStart(Animation animation) {
      }

      public void onAnimationEnd(Animation animation) {
        // Removing the view keeps finished rows from piling up in danmu_layout.
        danmu_layout.removeView(view);
        // 移除已经存在的位置(留下空位)
        int value = Integer.parseInt(textView.getTag().toString());
        existMarginValues.remove(value);
      }

      public void onAnimationRepeat(Animation animation) {
      }
    });
    // 开始动画
    view.startAnimation(mAnimation);
    danmu_layout.addView(view);
  }

  /**
   * 获得随机的顶部边距
   */
  private int getRandomTopMargin() {
    // 计算出有效高度空间
    if (validHeightSpace == 0) {
      // Measured once and cached; before layout the value is 0, so the margin is 0 and the next
      // call measures again.
      validHeightSpace = danmu_layout.getBottom() - danmu_layout.getTop()
          - danmu_layout.getPaddingTop() - danmu_layout.getPaddingBottom();
    }
    int margin = 0;
    // 将有效的空间分成N行,再随机取其中一行的纵向位置
    if (validHeightSpace > 0) {
      if (linesCount == 0) {
        // Splits the height into 60dp lines; for example 600px at 3px per dp gives 600 / 180 = 3
        // lines.
        linesCount = validHeightSpace / MDMUtils.dip2px(60);
      }
      // Math.random() is below 1, so line falls in 0..linesCount-1; with 3 lines and 600px the
      // margin is 0, 200 or 400.
      int line = (int) (Math.random() * linesCount);

      margin = line * (validHeightSpace / linesCount);
    }
    return margin;
  }

  // 填充ImageView的数据适配器
  class MyPageAdapter extends PagerAdapter {
    /**
     * The size is cached apart from the list, so it changes only through the constructor or
     * setListViews.
     */
    private ArrayList<View> listViews;
    private int size;

    /**
     * 初始化数据
     */
    public MyPageAdapter(ArrayList<View> listViews) {
      this.listViews = listViews;
      size = listViews == null ? 0 : listViews.size();
    }

    /**
     * 更新数据
     */
    public void setListViews(ArrayList<View> listViews) {
      this.listViews = listViews;
      size = listViews == null ? 0 : listViews.size();
    }

    @Override
    public int getCount() {
      return size;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
      ((ViewPager) container).removeView(listViews.get(position % size));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
      // If addView throws, the error is logged and the same view is still returned as the page
      // key.
      try {
        ((ViewPager) container).addView(listViews.get(position % size), 0);
      } catch (Exception e) {
        Log.e("ImageViewPager", "exception：" + e.getMessage());
      }
      return listViews.get(position % size);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      // Each page's key is its own view, so the view and the key match only for that same page.
      return arg0 == arg1;
    }
  }
}
