package com.dralenia.tvclient.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.bean.HomeDeviceBean;
import com.dralenia.tvsdk.utils.MDMUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeDevicesDialogTest extends AppHarness {

	private static View cell(HomeDevicesDialog d, int i) {
		GridView grid = (GridView) d.findViewById(R.id.devices_grid);
		return grid.getAdapter().getView(i, null, grid);
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheDevicesItsIntentCarries() {
		HomeDeviceBean d = new HomeDeviceBean();
		d.model = "X1";
		d.serNum = "SN9";
		d.isAuth = "1";
		d.isProtect = "0";
		ArrayList<HomeDeviceBean> list = new ArrayList<HomeDeviceBean>();
		list.add(d);
		HomeDevicesDialog dialog = Robolectric.buildActivity(HomeDevicesDialog.class,
				new Intent().putExtra("devices", list)).setup().get();
		View cell = cell(dialog, 0);
		assertEquals("型号： X1", text(cell, R.id.model_name));
		assertEquals("序列号： SN9", text(cell, R.id.serious_name));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.auth_img).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.preserve_img).getVisibility());
	}

	@Test
	public void withoutDevicesFetchesThisBoxsAppliances() {
		JSONObject e = new JSONObject();
		e.put("model", "KFR-35");
		e.put("isProtect", "1");
		StubServer.boxData().addElec(MDMUtils.getDevicesType(TvClientApplication.mInstance), e);
		HomeDevicesDialog dialog = Robolectric.buildActivity(HomeDevicesDialog.class, new Intent()).setup().get();
		GridView grid = (GridView) dialog.findViewById(R.id.devices_grid);
		waitFor("the appliances", () -> grid.getAdapter().getCount() == 1);
		assertEquals("型号： KFR-35", text(cell(dialog, 0), R.id.model_name));
		assertEquals(View.VISIBLE, cell(dialog, 0).findViewById(R.id.preserve_img).getVisibility());
	}
}
