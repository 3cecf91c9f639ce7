/*
 * Checks the home-appliance dialog's grid in three cases: devices passed in the intent, a recycled
 * cell rebound to a device with empty fields, and, with no devices extra, appliances fetched from
 * the stub server for this box. cell builds a grid cell through the adapter, and text reads a
 * TextView inside it.
 */
package com.dralenia.tvclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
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
		// A null convertView makes the adapter inflate a fresh cell, so each call returns a new
		// view independent of what is on screen.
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
		// "1" shows the auth badge and "0" hides the protect badge, as the asserts below expect.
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

	/** A cell scrolled onto a device with no pictures, model, serial or auth keeps none of the last one's. */
	@Test
	public void aReusedCellShowsOnlyItsNewDevice() {
		HomeDeviceBean a = new HomeDeviceBean();
		a.model = "X1";
		a.serNum = "SN9";
		a.isAuth = "1";
		// putFile returns the address the server serves the 40×30 red picture from.
		a.breedurl = StubServer.boxData().putFile("red", png(40, 30, Color.RED));
		HomeDeviceBean b = new HomeDeviceBean();
		// Only isAuth is set, so model, serial and picture are null.
		b.isAuth = "0";
		ArrayList<HomeDeviceBean> list = new ArrayList<HomeDeviceBean>();
		list.add(a);
		list.add(b);
		HomeDevicesDialog dialog = Robolectric.buildActivity(HomeDevicesDialog.class,
				new Intent().putExtra("devices", list)).setup().get();
		GridView grid = (GridView) dialog.findViewById(R.id.devices_grid);
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView type = (ImageView) cell.findViewById(R.id.device_type);
		// The picture loads asynchronously; the test waits until it shows so the reuse below has
		// real content to clear.
		waitFor("the type picture", () -> middlePixel(type) == Color.RED);
		// Passing the same cell as convertView makes the adapter rebind that view to device b
		// instead of inflating a new one.
		grid.getAdapter().getView(1, cell, grid);
		assertEquals("", text(cell, R.id.model_name));
		assertEquals("", text(cell, R.id.serious_name));
		assertEquals(View.GONE, cell.findViewById(R.id.auth_img).getVisibility());
		assertNotEquals(Color.RED, middlePixel(type));
	}

	@Test
	public void withoutDevicesFetchesThisBoxsAppliances() {
		JSONObject e = new JSONObject();
		e.put("model", "KFR-35");
		e.put("isProtect", "1");
		// Appliances are stored under the box's device type, the key the dialog asks for.
		StubServer.boxData().addElec(MDMUtils.getDevicesType(TvClientApplication.mInstance), e);
		// No devices extra, which sends the dialog to the server.
		HomeDevicesDialog dialog = Robolectric.buildActivity(HomeDevicesDialog.class, new Intent()).setup().get();
		GridView grid = (GridView) dialog.findViewById(R.id.devices_grid);
		waitFor("the appliances", () -> grid.getAdapter().getCount() == 1);
		assertEquals("型号： KFR-35", text(cell(dialog, 0), R.id.model_name));
		// isProtect "1" shows the protect badge.
		assertEquals(View.VISIBLE, cell(dialog, 0).findViewById(R.id.preserve_img).getVisibility());
	}
}
