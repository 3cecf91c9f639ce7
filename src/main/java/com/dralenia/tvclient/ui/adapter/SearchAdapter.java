/*
 * Binds each SearchEntity in a shared list to a recycled grid row. A row shows the poster's avatar
 * and name, the post time, start and end places with a distance, the picture, a comment total and
 * the like state. Taps on the like area send a like or unlike POST and, on success, update the
 * entity and redraw through setDataList. The share icon asks a server for shareable devices and
 * opens ShareDevDialog when any come back, while the avatar and push area start AccountAct or
 * PicsDetailAct. The list is held by reference, so setDataList, setshowFirst and updataState
 * change it and then call notifyDataSetChanged to redraw.
 */
package com.dralenia.tvclient.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.base.MyBaseAdapter;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.beans.ResponseBean;
import com.dralenia.tvclient.beans.SearchEntity;
import com.dralenia.tvclient.constants.HttpApi;
import com.dralenia.tvclient.manager.ManagerCallBack;
import com.dralenia.tvclient.manager.MyHttpRequest;
import com.dralenia.tvclient.ui.act.AccountAct;
import com.dralenia.tvclient.ui.act.PicsDetailAct;
import com.dralenia.tvclient.ui.dialog.MyProgressDialog;
import com.dralenia.tvclient.ui.dialog.ShareDevDialog;
import com.dralenia.tvclient.ui.widget.circleimageview.CircleImageView;
import com.dralenia.tvclient.utils.DateFormatConfig;
import com.dralenia.tvclient.utils.Tool;
import com.dralenia.tvsdk.http.RequestParams;
import com.dralenia.tvsdk.imageloader.core.assist.FailReason;
import com.dralenia.tvsdk.imageloader.core.listener.ImageLoadingListener;
import com.dralenia.tvsdk.utils.StringUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class SearchAdapter extends MyBaseAdapter {
	private final String tag = SearchAdapter.class.getSimpleName();
	private Context ctx;
	/**
	 * Backing list for every row. Click handlers look up entries by position in whatever list this
	 * field holds at click time, not at bind time.
	 */
	public List<SearchEntity> listdata;
	private LayoutInflater inflater;
    private LinearLayout.LayoutParams wmParams;
    private int picWidth ;
    private boolean showFirst = true;
    private IWXAPI api;
    private Activity act;
    private ShareDevDialog sdd;
    private MyProgressDialog myProgressDialog;
	public interface RefreshData{
		public void refresh();
	}
    
	/**
	 * Replaces the backing list and redraws. The like callbacks pass the same list back in only to
	 * trigger that redraw after changing an entry.
	 */
	public void setDataList(List<SearchEntity> listdata) {
		this.listdata = listdata;
		notifyDataSetChanged();
	}

	/**
	 * picWidth sets the picture height used by every row. The progress dialog is created once here
	 * and reused by every share tap.
	 */
	public SearchAdapter(Context ctx, List<SearchEntity> listdata,int picWidth, Activity act){
		this.ctx = ctx;
		this.listdata = listdata;
		this.picWidth = picWidth;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The picture gets a 16:9 box at full row width. The integer division runs first, so a
        // picWidth of 1080 gives 1080 / 16 = 67, then 67 * 9 = 603 pixels rather than 607.
        wmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, picWidth / 16 * 9);
        this.act = act;
        myProgressDialog = new MyProgressDialog(ctx);
	}
	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a row and caches its views in a ViewHolder on first use. On every call it rebinds
	 * all fields and listeners from the entity at position, because a recycled view still carries
	 * the previous row's state; for the same reason each visibility is set in both branches.
	 */
	@Override
	public View getView(final int position, View currentView, final ViewGroup parent) {
		final ViewHolder holder;
		if (currentView == null) {
			 holder = new ViewHolder();
			 currentView = inflater.inflate(R.layout.gridview_item_search, null);
			 holder.tvCount = (TextView) currentView.findViewById(R.id.item_search_tvCount);
			 holder.tvNickname = (TextView) currentView.findViewById(R.id.item_search_tvNickname);
			 holder.tvTime = (TextView) currentView.findViewById(R.id.item_search_tvTime);
			 holder.ivHead = (CircleImageView) currentView.findViewById(R.id.item_search_ivHead);
			 holder.ivPic = (ImageView) currentView.findViewById(R.id.item_search_ivPic);
			 // Layout params are set once per inflated view, and the shared wmParams object gives
			 // every picture the same size.
			 holder.ivPic.setLayoutParams(wmParams);
			 holder.llPush = (LinearLayout) currentView.findViewById(R.id.item_search_llPush);
			 holder.ivPush = (ImageView) currentView.findViewById(R.id.item_search_ivpush);
			 holder.ivParise = (ImageView) currentView.findViewById(R.id.item_search_ivParise);
			 holder.llParise = (LinearLayout) currentView.findViewById(R.id.item_search_llParise);
			 holder.ivPlane = (ImageView) currentView.findViewById(R.id.item_search_ivPlane);
			 holder.tvPariseCount = (TextView) currentView.findViewById(R.id.item_search_tvParise);
			 holder.ivShare = (ImageView) currentView.findViewById(R.id.item_search_ivShare);
			 holder.tvPlaceEnd = (TextView) currentView.findViewById(R.id.item_search_tvPlaceEnd);
			 holder.tvPlaceStart = (TextView) currentView.findViewById(R.id.item_search_tvPlaceStart);
			 holder.tvDistance = (TextView) currentView.findViewById(R.id.item_search_tvDistance);
			 currentView.setTag(holder);
		}else{
			 holder = (ViewHolder) currentView.getTag();
		}
		 
		// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
		// the flag changes.
		boolean  isShowImg=listdata.get(position).isShowimg();
		if(!isShowImg){//不显示状态时 隐藏消息提示小图标
		    holder.ivPush.setVisibility(View.INVISIBLE);
		}else{
			holder.ivPush.setVisibility(View.VISIBLE);
		}
		holder.tvPlaceStart.setText(""+listdata.get(position).getLbsSrc());
		holder.tvPlaceEnd.setText(""+listdata.get(position).getLbsDst());
        // If either place equals the literal in this check, the distance is hidden whatever its
        // value.
        if(listdata.get(position).getLbsSrc().equals("保密")||listdata.get(position).getLbsDst().equals("保密")){
        	holder.tvDistance.setVisibility(View.INVISIBLE);
        }else{
        	// With an empty distance, the distance is hidden.
        	if(StringUtil.isNotEmpty(listdata.get(position).getDistance())){
                holder.tvDistance.setVisibility(View.VISIBLE);
        		// split takes a regex, so the dot is escaped, and index 0 keeps the whole-number
        		// part: "12.75" becomes "12km" and "8" stays "8km".
        		holder.tvDistance.setText(""+listdata.get(position).getDistance().split("\\.")[0]+"km");
        	}else{
        		holder.tvDistance.setVisibility(View.INVISIBLE);
        	}
        }
        
        //显示点赞状态
        int isclickparse=listdata.get(position).getIsClickPraise();
        // 0 shows the empty like icon, and any other value shows the filled one.
        if(isclickparse ==0){
        	holder.ivParise.setImageResource(R.drawable.icon_zan);
        }else{
        	holder.ivParise.setImageResource(R.drawable.icon_zan1);
        }
        //点赞数量
        holder.tvPariseCount.setText(""+listdata.get(position).getClickpraiseNum());
        // The listener reads the entity's like flag when tapped, so after earlier taps the branch
        // follows the latest local state.
        holder.llParise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { // 点赞和取消点赞
				// Liked (1): the icon switches back before the request is sent, and the stored
				// flag and count drop by one only after the server reports success.
				if(listdata.get(position).getIsClickPraise()==1){
					holder.ivParise.setImageResource(R.drawable.icon_zan);
					RequestParams params = new RequestParams();
	                params.addBodyParameter("imgpushid", listdata.get(position).getId());
	                // userid comes from the signed-in account held by the application singleton,
	                // so getmAccount() must be non-null when this runs.
	                params.addBodyParameter("userid", TvClientApplication.getInstanse().getmAccount().getId());
	                MyHttpRequest.sendPost(params, HttpApi.getUrl("clickpraiseController/deleteClick.do"), new ManagerCallBack<String>() {

	                    @Override
	                    public void onSuccess(String returnContent) {
	                        super.onSuccess(returnContent);
	                        Log.d(tag, "取消点赞成功");
	                        Tool.showToast(ctx, "取消点赞成功");
	                        listdata.get(position).setIsClickPraise(0);
	                        listdata.get(position).setClickpraiseNum(listdata.get(position).getClickpraiseNum() - 1);
	                        // Passing the same list back only triggers notifyDataSetChanged, so
	                        // the row redraws with the new count.
	                        setDataList(listdata);
	                       
	                    }

	                    @Override
	                    public void onFailure(String msg) {
	                        super.onFailure(msg);
	                       Tool.showToast(ctx, msg);
	                    }
	                });
	                
				}else{
					// Not liked: nothing on screen changes until the server confirms; then the
					// filled icon is set and scaled, and the count rises by one.
					RequestParams params = new RequestParams();
	                params.addBodyParameter("imgpushid", listdata.get(position).getId());
	                params.addBodyParameter("userid", TvClientApplication.getInstanse().getmAccount().getId());
	                MyHttpRequest.sendPost(params, HttpApi.getUrl("foundController/clickPostPraisePushImg.do"), new ManagerCallBack<String>() {

	                    @Override
	                    public void onSuccess(String returnContent) {
	                        super.onSuccess(returnContent);
	                        holder.ivParise.setImageResource(R.drawable.icon_zan1);
	                        // Scales from 1.0 to 1.5 on both axes about a pivot at the view's
	                        // right and bottom edges (1.0 relative to self), over 300 ms.
	                        ScaleAnimation sa = new ScaleAnimation(1.0f,1.5f,1.0f,1.5f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,1.0f);
					        sa.setDuration(300);
					        holder.ivParise.setAnimation(sa);
					        holder.ivParise.startAnimation(sa);
					        // Without this local update, the redraw from setDataList would rebind
					        // the old icon and count. updataState below applies the same change.
					        listdata.get(position).setIsClickPraise(1);
					        listdata.get(position).setClickpraiseNum(listdata.get(position).getClickpraiseNum()+1);
					        setDataList(listdata);
	                    }

	                    @Override
	                    public void onFailure(String msg) {
	                        super.onFailure(msg);
	                        Log.d(tag, "点赞失败"+msg);
	                        
	                        // On failure, the icon and the stored state are left as they were.
	                        Tool.showToast(ctx, "点赞失败");
	                    }
	                });
	                
				}
			}
		});
        
        //分享
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 分享功能
				Account account=TvClientApplication.getInstanse().getmAccount();
				// The request carries the signed-in user and the post's author as the target user.
				RequestParams requestParams=new RequestParams();
				requestParams.addBodyParameter("userId",account.getId());
		        requestParams.addBodyParameter("toUserId",listdata.get(position).getUserid());
		        requestParams.requestId=2;
		        // The dialog is recreated if null and shown only if it is not already showing, so
		        // a second tap during a pending request keeps the single dialog up.
		        if(myProgressDialog==null)
		        	myProgressDialog=new MyProgressDialog(ctx);
		        if(!myProgressDialog.isShowing()){
		        	myProgressDialog.show();
		        }
		        MyHttpRequest.sendPost(requestParams,"http://share-server.example:8080/zhiKey/foundController/getCanSharedDevices.do", new ManagerCallBack<String>() {
					@Override
					public void onSuccess(String returnContent) {
					    super.onSuccess(returnContent);
					    // Both callbacks cancel the dialog first, so it closes on either outcome.
					    myProgressDialog.cancel();
					    ResponseBean responseBean=JSON.parseObject(returnContent,ResponseBean.class);
				                   // obj is parsed as a JSON array and only its size decides the
				                   // outcome: an empty array gives a toast instead of the dialog.
				                   if(JSON.parseArray(responseBean.obj).size()>0){
				                	   // A new ShareDevDialog is built on each tap for the post's
				                	   // author, and the sdd field keeps only the latest one.
				                	   sdd=new ShareDevDialog(ctx, listdata.get(position).getUserid());
				       				   sdd.show();
				                   }else{
				                	   Tool.showToast(ctx, "没有可分享设备");
				                   }
					}
					@Override
					public void onFailure(String msg) {
					    super.onFailure(msg);
					    myProgressDialog.cancel();
					    Tool.showToast(ctx, msg);
					}
				});
			}
		});
        
		String pushtime = listdata.get(position).getPushTime();
        String time = "";
        // A null or empty pushTime leaves time as "", so a recycled row's old time is cleared.
        if (pushtime != null && !"".equals(pushtime)) {
			try {
				// The day count from Tool.getBetweenDay between the parsed time and now picks the
				// label. 0 gives the today prefix plus five characters from index 11, 1 gives the
				// yesterday prefix, and anything else gives those five characters, three spaces,
				// then the first ten characters.
				int day = Tool.getBetweenDay(DateFormatConfig.SDF_YMDHMS.parse(pushtime), new Date());
				if (day==0){
					 // substring(11, 16) takes the characters at indexes 11 to 15. A string
					 // shorter than 16 throws StringIndexOutOfBoundsException, which the
					 // ParseException catch does not cover.
					 time = "今天"+pushtime.substring(11, 16);
				}else if (day==1){
					time = "昨天"+pushtime.substring(11, 16);
				}else{
					time = pushtime.substring(11, 16) +"   " + pushtime.substring(0, 10);
				}

			} catch (ParseException e) {
				// A parse failure leaves time as the empty string.
				e.printStackTrace();
			}
        }
        holder.tvTime.setText(time);
        if(StringUtil.isNotEmpty(listdata.get(position).getUserName())){
        	holder.tvNickname.setVisibility(View.VISIBLE);
            holder.tvNickname.setText(""+listdata.get(position).getUserName());
        }else{
        	holder.tvNickname.setVisibility(View.GONE);
        }
        // The parentheses make the two counts add as numbers before the string join, so 3 and 4
        // show "7", not "34".
        holder.tvCount.setText(""+(listdata.get(position).getTvcommentNum()+listdata.get(position).getUsercommentNum()));
        // The avatar click-through to AccountAct is bound only when a head image exists. Otherwise
        // the placeholder is shown and a tap on it opens nothing.
        if(listdata.get(position).getHeadimg()!=null){
        	// All four loader callbacks are empty, so nothing here reacts to the load outcome.
        	TvClientApplication.mInstance.display(listdata.get(position).getHeadimg(), holder.ivHead, R.drawable.default_pic_photo, new ImageLoadingListener() {
 				@Override
 				public void onLoadingStarted(String imageUri, View view) {
 				}
 				@Override
 				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
 				}
 				@Override
 				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
 				}
 				@Override
 				public void onLoadingCancelled(String imageUri, View view) {
 				}

 			});
        	holder.ivHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, AccountAct.class);
					intent.putExtra("user_id",listdata.get(position).getUserid());
					ctx.startActivity(intent);
				}
			});
        
        }else{
            holder.ivHead.setImageResource(R.drawable.default_pic_photo);
            // Clearing the listener stops a recycled row from keeping the previous user's avatar
            // click.
            holder.ivHead.setOnClickListener(null);
        }
        // The post picture loads from the entity's file key with the same drawable resource passed
        // in, and again no callback acts on the result.
        TvClientApplication.mInstance.display(listdata.get(position).getFilekey(), holder.ivPic, R.drawable.default_pic_photo, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
		});
		
        holder.llPush.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records an analytics event and stores the tapped position in a static field on
				// the application class before opening PicsDetailAct.
				MobclickAgent.onEvent(ctx, "push_local_pics");
				TvClientApplication.position=position;
	        	Intent intent = new Intent(ctx, PicsDetailAct.class);
    			Bundle bundle = new Bundle();
		        SearchEntity se=listdata.get(position);
		        // The whole entity goes into the intent as a Serializable under the key
		        // "searchentity".
		        bundle.putSerializable("searchentity",se);
				intent.putExtras(bundle);
				ctx.startActivity(intent);
			}
		});

		return currentView;
	}

	/**
	 * Holds a row's child views, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		CircleImageView ivHead; // 微信头像
		TextView tvNickname; // 微信昵称
		TextView tvTime; // 时间
		TextView tvCount; // 评论数量
		TextView tvPlaceEnd; // 地点-终
		TextView tvPlaceStart; // 地点-始
		TextView tvDistance; //  距离
		ImageView ivPic; // 图片
		LinearLayout  llPush; // 包含消息小图标的容器
		ImageView ivPush; // 可推送提示
		ImageView ivParise; // 点赞
		ImageView ivPlane; // 飞机
		LinearLayout  llParise;
		TextView tvPariseCount; // 点赞数量
		ImageView ivShare; // 分享
	}
	
	/**
	 * 保存标志，并让第一条显示提示图标
	 */
	public void setshowFirst(boolean showfirst){
		this.showFirst = showfirst;
		// Only the first entry's showimg flag is set to true. An empty list is skipped, and no
		// other entry is cleared.
		if(listdata.size()>0){
			listdata.get(0).setShowimg(true);
		}
		notifyDataSetChanged();
	}
	/**
	 * Marks the entry at position as liked and adds one to its count without any server call, then
	 * redraws. position must be within the list.
	 */
	public void updataState(int position){
		listdata.get(position).setIsClickPraise(1);
        listdata.get(position).setClickpraiseNum(listdata.get(position).getClickpraiseNum()+1);
        setDataList(listdata);
	}
	/**
	 * A message with what == 1 triggers a redraw, and every other code is ignored.
	 */
	private Handler handler =  new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				
				notifyDataSetChanged();
				
				break;
			}
		}
	};
}
