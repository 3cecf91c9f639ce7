/*
 * Hosts five tab fragments under a RadioGroup. Each fragment is created the first time its tab is
 * checked and is afterwards only hidden or shown, so every tab keeps its state. Checking the
 * service tab also has the service fragment reload for the saved address and start its animation;
 * leaving that tab stops the animation.
 */
package com.dralenia.tvclient.ui.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dralenia.tvclient.R;
import com.dralenia.tvclient.base.BaseActivity;
import com.dralenia.tvclient.fragment.AccountFragment;
import com.dralenia.tvclient.fragment.AppFragment;
import com.dralenia.tvclient.fragment.ProgramFragment;
import com.dralenia.tvclient.fragment.SearchFragment;
import com.dralenia.tvclient.fragment.ServiceFragment;

/**
 * 手机端主界面：发现、节目、应用、服务、我的五个标签页
 */
public class MainAct extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private static final int[] TAB_IDS = { R.id.main_tab_search, R.id.main_tab_program, R.id.main_tab_app,
			R.id.main_tab_service, R.id.main_tab_account };
	/**
	 * Indexed like TAB_IDS; a null slot means that tab has not been opened yet.
	 */
	private Fragment[] fragments = new Fragment[TAB_IDS.length];
	private RadioGroup rgTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rgTabs = (RadioGroup) findViewById(R.id.main_rg_tabs);
		rgTabs.setOnCheckedChangeListener(this);
		// When this changes the selection it runs onCheckedChanged, which is what adds the first
		// fragment.
		rgTabs.check(R.id.main_tab_search);
	}

	/** 标签页的 Fragment，还没有的返回 null */
	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new SearchFragment();
		case 1:
			return new ProgramFragment();
		case 2:
			return new AppFragment();
		case 3:
			return new ServiceFragment();
		case 4:
			return new AccountFragment();
		default:
			return null;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// A fragment is created and added only on the first check of its tab. If newTab
			// returns null, the tab stays empty and is tried again on the next check.
			if (TAB_IDS[i] == checkedId && fragments[i] == null) {
				fragments[i] = newTab(i);
				if (fragments[i] != null) {
					ft.add(R.id.main_content, fragments[i]);
				}
			}
			if (fragments[i] != null) {
				if (TAB_IDS[i] == checkedId) {
					ft.show(fragments[i]);
				} else {
					ft.hide(fragments[i]);
				}
			}
		}
		ft.commitAllowingStateLoss();
		// Index 3 is the service tab, matching TAB_IDS and newTab.
		if (fragments[3] != null) {
			ServiceFragment service = (ServiceFragment) fragments[3];
			// executePendingTransactions runs the add and show committed above, so a fragment
			// created in this same call is attached before refresh and startAnim use it. An empty
			// addressId is passed when none is saved.
			if (checkedId == R.id.main_tab_service) {
				// 服务页显示时载入当前家庭地址的电器，并找附近的工程师
				getSupportFragmentManager().executePendingTransactions();
				service.refresh(getSharedPreferences("userinfo", MODE_PRIVATE).getString("addressId", ""));
				service.startAnim();
			} else if (service.getView() != null) {
				service.stopAnim();
			}
		}
	}
}
