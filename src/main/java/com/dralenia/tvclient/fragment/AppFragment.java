/*
 * Switches three page fragments inside one content frame as tabs. The inflated view is kept across
 * view recreations. Once the activity exists, initView wires the three tab layouts to onClick and,
 * on its first run only, adds all pages hidden and then shows the hot page. Each click hides all
 * pages, shows the chosen one and makes its indicator the only visible one. Clicks rely on
 * initView having set the page fields.
 */
package com.dralenia.tvclient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.tvclient.R;

import java.util.ArrayList;
import java.util.List;

public class AppFragment extends Fragment implements View.OnClickListener {
	private TextView tvTitle;
	LinearLayout llInstall,llAll,llClassify;
	List<Fragment> listpage;
	HotFragment hf;
	ClassifyFragment cf;
	AllapplicationFrg allfrg;
	/**
	 * Holds only the latest transaction; initView and each click begin a new one, because a
	 * committed transaction can't be committed again.
	 */
	FragmentTransaction ft;
	View viewAll,viewInstall,viewClassify;
	private View mainView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_app, container, false);
		}
		// A reused view may still sit in its old container, and the framework throws when asked to
		// attach a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView runs here because it needs both mainView and getActivity().
		initView();
	}

	private void initView() {
		viewAll = mainView.findViewById(R.id.app_viewTagAll);
		viewInstall = mainView.findViewById(R.id.app_viewTagInstall);
		viewClassify = mainView.findViewById(R.id.app_viewTagclassify);
		llInstall = (LinearLayout) mainView.findViewById(R.id.tvtagInstall);
		llAll = (LinearLayout) mainView.findViewById(R.id.tvtagAll);
		llClassify = (LinearLayout) mainView.findViewById(R.id.lltagClassify);
		llInstall.setOnClickListener(this);
		llAll.setOnClickListener(this);
		llClassify.setOnClickListener(this);
		// The pages stay in the activity's fragment manager, and their views in the kept view, when
		// this view is created again, so they are added only once.
		if (hf != null) {
			return;
		}
		listpage = new ArrayList<Fragment>();
		ft=getActivity().getSupportFragmentManager().beginTransaction();		
		hf=new HotFragment();
		ft.add(R.id.framelcontent, hf);
		ft.hide(hf);
		cf=new ClassifyFragment();
		ft.add(R.id.framelcontent, cf);
		ft.hide(cf);
		allfrg=new AllapplicationFrg();
		ft.add(R.id.framelcontent, allfrg);
		ft.hide(allfrg);
		ft.show(hf);
		ft.commit();			
	}
	@Override
	public void onClick(View arg0) {
		ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Every page is hidden first, so each case below only has to show one; an id not listed
		// shows none.
		ft.hide(hf);
		ft.hide(cf);
		ft.hide(allfrg);
		switch (arg0.getId()) {
		case R.id.tvtagInstall:
			ft.show(hf);
			viewAll.setVisibility(View.GONE);
			viewInstall.setVisibility(View.VISIBLE);	
			viewClassify.setVisibility(View.GONE);
			break;
			case R.id.tvtagAll:
			ft.show(allfrg);
			viewInstall.setVisibility(View.GONE);
			viewAll.setVisibility(View.VISIBLE);	
			viewClassify.setVisibility(View.GONE);	
			break;
		case R.id.lltagClassify:		
			ft.show(cf);
			viewInstall.setVisibility(View.GONE);
			viewAll.setVisibility(View.GONE);
			viewClassify.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		ft.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
