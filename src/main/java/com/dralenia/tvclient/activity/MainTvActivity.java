/*
 * Hosts three fragments in a single container and swaps which one is visible as focus moves along
 * a bar of three image buttons. onFocusChange hides all three fragments and shows the one that
 * matches the focused button. onKeyDown routes D-pad keys by the id of the focused view. Up from a
 * bar button makes the bar unfocusable and hands the key to a fragment, down from a fragment's
 * lowest view makes the bar focusable again and refocuses its button, and center or enter on an
 * image asks the home fragment to show it. initView builds the fragments and wires the listeners,
 * and both callbacks read the fragments it creates.
 */
package com.dralenia.tvclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.fragment.CustomerServiceFragment;
import com.dralenia.tvclient.fragment.HomePageFragment;
import com.dralenia.tvclient.fragment.QrCodeFragment;
import com.dralenia.tvclient.service.UpdateService;
import com.dralenia.tvsdk.utils.MDMUtils;

public class MainTvActivity extends FragmentActivity implements View.OnFocusChangeListener {

	//0:左上  1：右上  2：左下  3：右下
	public static final int LEFT_TOP=0;
	public static final int RIGHT_TOP=1;
	public static final int LEFT_BOTTOM=2;
	public static final int RIGHT_BOTTOM=3;
	private ImageView qrCodeRadio;
	private ImageView homePageRadio;
	private ImageView customerServiceRadio;
	/**
	 * ft holds only the most recent transaction: each focus change begins a new one, and a
	 * committed transaction cannot be committed again.
	 */
	public FragmentManager fm;
	public FragmentTransaction ft;
	private QrCodeFragment qrCodeFragment;
    private HomePageFragment homePageFragment;
    private CustomerServiceFragment customerSFragment;
    private int currentFocusId=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_layout);
		initView();
        // These metrics are read only for the log line below.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;//屏幕密度（像素比例：0.75/1.0/1.5/2.0）  
        float width = metrics.widthPixels;
        float height = metrics.heightPixels;
        Log.d("MainTvActivity", " xx density = "+density+" width = "+width+" height = "+height);

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With nothing focused the key gets default handling.
		View view=getCurrentFocus();
		if(view==null){
			return super.onKeyDown(keyCode, event);
		}
		if(view.getId()==R.id.home_page_button){
			// Focus leaves the bar only when the home fragment has images. Otherwise up gets
			// default handling.
			if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
                if (homePageFragment.totalImageUrl.size()>0){
                    homePageRadio.setBackgroundResource(R.drawable.ui01_btn_home_3);
                    // The bar buttons are made unfocusable first so focus stays inside the
                    // fragment. The fragment receives LEFT_TOP as its starting position.
                    setFocus(false);
                    homePageFragment.keyDown(keyCode, event, LEFT_TOP);
                }

			}
		}else if(view.getId()==R.id.right_bottom_image||view.getId()==R.id.left_bottom_image||
				view.getId()==R.id.left_top_image&&!homePageFragment.isVisibility(R.id.left_bottom_image)||view.getId()==R.id.right_top_image&&!homePageFragment.isVisibility(R.id.right_bottom_image)){
			// A top image reaches this branch only when no image is below it, so down goes back to
			// the bar; otherwise down moves to the image below and the branches further down
			// handle select.
			if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
				// Focusability must be restored before requestFocus, since an unfocusable view
				// refuses focus.
				setFocus(true);
				homePageRadio.setBackgroundResource(R.drawable.bottom_radio_home_page);
				homePageRadio.requestFocus();
			}else if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER){
				// Select maps the focused image id to its position code, for example
				// left_bottom_image to LEFT_BOTTOM (2).
				if(view.getId()==R.id.right_bottom_image){
					homePageFragment.showImage(RIGHT_BOTTOM);	
				}else if(view.getId()==R.id.left_bottom_image){
					homePageFragment.showImage(LEFT_BOTTOM);
				}else if(view.getId()==R.id.left_top_image){
					homePageFragment.showImage(LEFT_TOP);
				}else if(view.getId()==R.id.right_top_image){
					homePageFragment.showImage(RIGHT_TOP);
				}
			}
		}else if(view.getId()==R.id.customer_service_button){
			// This follows the same pattern as the home button, but the fragment gets the focused
			// view's id instead of a position code.
			if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
				setFocus(false);
				customerServiceRadio.setBackgroundResource(R.drawable.ui01_btn_service_3);
				customerSFragment.keyDown(keyCode,event,view.getId());
			}else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
				// Consuming right here keeps focus from moving right off this button.
				return true;
			}
		}else if(view.getId()==R.id.confirm_call_btn){
            // Down from the call button returns focus to the bar and also tells the fragment, so
            // it can react to leaving.
            if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
            	setFocus(true);
            	customerServiceRadio.setBackgroundResource(R.drawable.bottom_radio_customer_service);
            	customerServiceRadio.requestFocus();
            	customerSFragment.keyDown(keyCode,event,view.getId());
            }
		}else if(view.getId()==R.id.right_top_image){
			if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER){
				homePageFragment.showImage(RIGHT_TOP);
			}
		}else if(view.getId()==R.id.left_top_image){
			if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_ENTER){
				homePageFragment.showImage(LEFT_TOP);
			}
		}
		// Every branch except the consumed right key falls through to here, so default handling
		// also sees keys already acted on above.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * All three fragments go into the same container in one transaction, with two of them hidden.
	 * MDMUtils.initScreenSize runs first so screen sizes are set before the fragments use them.
	 */
	private void initView() {
	    qrCodeRadio=(ImageView) findViewById(R.id.qr_code_button);
	    qrCodeRadio.setOnFocusChangeListener(this);
	    homePageRadio=(ImageView) findViewById(R.id.home_page_button);
	    homePageRadio.setOnFocusChangeListener(this);
	    customerServiceRadio=(ImageView) findViewById(R.id.customer_service_button);
	    customerServiceRadio.setOnFocusChangeListener(this);	
	    MDMUtils.initScreenSize(this);
	    fm=getSupportFragmentManager();
	    ft=fm.beginTransaction();
	    qrCodeFragment=new QrCodeFragment();
	    ft.add(R.id.fragment_view, qrCodeFragment, "qrCodeFragment");	    
	    homePageFragment=new HomePageFragment();
	    ft.add(R.id.fragment_view, homePageFragment, "homePageFragment");	    
	    customerSFragment=new CustomerServiceFragment();
	    ft.add(R.id.fragment_view, customerSFragment, "customerSFragment");
	    ft.hide(qrCodeFragment);
	    ft.hide(customerSFragment);
	    ft.show(homePageFragment);
	    ft.commit();
	    // Requesting focus after the commit triggers onFocusChange, which commits a second
	    // transaction that again shows the home fragment.
	    homePageRadio.requestFocus();
	    currentFocusId=R.id.home_page_button;
	    Intent intent=new Intent(this,UpdateService.class);
	    startService(intent);
	}
	
	
	/**
	 * Both focusable flags are toggled on all three buttons. false keeps D-pad focus inside a
	 * fragment, and true must come before any requestFocus on a button.
	 */
	public void setFocus(boolean flag){
		qrCodeRadio.setFocusable(flag);
		qrCodeRadio.setFocusableInTouchMode(flag);
		homePageRadio.setFocusable(flag);
		homePageRadio.setFocusableInTouchMode(flag);
		customerServiceRadio.setFocusable(flag);
		customerServiceRadio.setFocusableInTouchMode(flag);
		
	}

	/**
	 * hasFocus is not read, so a button losing focus runs this too. The fragment left showing
	 * belongs to whichever button's callback commits last.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ft=fm.beginTransaction();
    	if(qrCodeFragment!=null)ft.hide(qrCodeFragment);
    	if(homePageFragment!=null)ft.hide(homePageFragment);
    	if(customerSFragment!=null)ft.hide(customerSFragment);
		switch (v.getId()) {
		case R.id.qr_code_button:
			 ft.show(qrCodeFragment);
			 break;
		case R.id.home_page_button:
			 ft.show(homePageFragment);
			 break;
		case R.id.customer_service_button:
			 ft.show(customerSFragment);
			 break;
		// A view id outside the three buttons leaves all fragments hidden.
		default:
		}
		ft.commit();
	}

}
