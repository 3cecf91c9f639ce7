/*
 * Gives every Robolectric test one base class. A once-per-class setup starts the stub server and
 * its TV box and points UPnP search at the box, a per-test setup resets the server and the app's
 * statics, and a per-test teardown finishes every screen the test started. Screens are started
 * only through start, which records each controller in the static started list so leaveScreens can
 * close them newest first. waitFor pumps the main looper until a condition holds, next catches a
 * screen the app asked to start, and login, signedIn and welcomeNotFirstRun put the app into a
 * logged-in or repeat-run state.
 */
package com.dralenia.tvclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.tvclient.app.TvClientApplication;
import com.dralenia.tvclient.beans.Account;
import com.dralenia.tvclient.push.AudioVedioPicList;
import com.dralenia.tvclient.push.DLNAContainer;
import com.dralenia.tvclient.push.SearchThread;

import com.dralenia.tvsdk.DbUtils;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared by the job tests: the replacement server runs for the whole run and is cleared before
 * each test; activities are followed the way the app starts them, and left after it.
 */
public abstract class AppHarness {

	/** Whether a picture file was decoded on the test's thread in this run. */
	private static boolean nativeConstantsReady;

	/** The activities this test started, newest last. */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/**
	 * Runs before the first test of each test class; it is not repeated for every test.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
		// The app's UPnP search asks the stand-in TV box on this machine.
		StubServer.tvBox().start();
		// The box must already be started when its ssdpPort is read, so these two lines keep this
		// order.
		System.setProperty(ControlPoint.TARGETS, "localhost:" + StubServer.tvBox().ssdpPort());
	}

	/**
	 * Robolectric's native graphics caches its JNI classes when a picture file is first decoded,
	 * with the JNIEnv of whichever thread came last: two of the app's threads decoding their first
	 * pictures at once can abort the JVM ("JniConstants: Class not found"). The host decodes one
	 * file on its own thread first, once a run (the native runtime is loaded by the first test).
	 */
	private static void makeNativeConstantsReady() throws Exception {
		// The flag is static, so within one JVM only the first test pays for the decode and later
		// tests return here.
		if (nativeConstantsReady) {
			return;
		}
		// A real file is written and decoded because the caching happens on a file's first decode;
		// a 1×1 black PNG is the smallest picture that triggers it.
		File f = File.createTempFile("first", ".png");
		Files.write(f.toPath(), png(1, 1, Color.BLACK));
		BitmapFactory.decodeFile(f.getPath());
		f.delete();
		// Set only after the decode, so if any step throws, the flag stays false and the next test
		// tries again.
		nativeConstantsReady = true;
	}

	/** A picture of one colour, as a PNG file's bytes. */
	public static byte[] png(int width, int height, int color) {
		// ARGB_8888 keeps the exact colour and PNG is lossless, so png(40, 30, Color.RED) decodes
		// back to pixels that all equal Color.RED.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The middle pixel of the picture that an image view shows, or 0 while it shows none. */
	public static int middlePixel(ImageView iv) {
		// Only a BitmapDrawable yields a bitmap; any other drawable, or none, reads as 0. For a
		// 40×30 picture the pixel read is (20, 15).
		Bitmap b = iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** A fresh server, and the application's statics as a new process has them. */
	@Before
	public void resetServer() throws Exception {
		// Runs first, so the decode on this thread happens before any app thread can decode.
		makeNativeConstantsReady();
		StubServer.reset();
		// These statics outlive a test within one JVM, so each is set to a new process's value;
		// otherwise one test's first-login flag or push target would carry into the next.
		TvClientApplication.isfirstLogin = false;
		AudioVedioPicList.device = null;
		AudioVedioPicList.devicel = null;
		// The container's device list is not emptied between tests, only disconnected, so devices
		// found earlier stay listed but unchosen.
		for (Device d : DLNAContainer.getInstance().getDevices()) {
			d.setConnectState(false);
		}
	}

	/** The stand-in TV, found as the app's search finds it and chosen as the push target. */
	public static Device tvChosen() {
		// The search thread fills the container in the background, so the test polls for it. A
		// device left from an earlier test in the same JVM makes the wait return at once, and
		// get(0) is then that device.
		new SearchThread(new ControlPoint()).start();
		waitFor("the TV to be found", () -> !DLNAContainer.getInstance().getDevices().isEmpty());
		Device tv = DLNAContainer.getInstance().getDevices().get(0);
		tv.setConnectState(true);
		AudioVedioPicList.setDevice(tv);
		return tv;
	}

	/**
	 * The user leaves the test's screens, as a new process would not have them: threads that run
	 * until their screen finishes (PicsGallaryAct's comments, whose SystemClock.sleep moves
	 * Robolectric's shared clock) stop, and no screen outlives its test.
	 */
	@After
	public void leaveScreens() {
		// Newest first, so a screen that another screen started is finished before the screen that
		// started it.
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<?> c = started.get(i);
			// The app may already have finished the screen itself; it is finished only if not.
			if (!c.get().isFinishing()) {
				c.get().finish();
			}
			// close runs the screen's remaining lifecycle down to destroy, which also ends threads
			// that run until their screen finishes.
			c.close();
		}
		// The list is static, so it must be emptied for the next test.
		started.clear();
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is wall-clock time, because idling the looper does not move real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs what is due now on the main looper, including results that background threads
			// posted to it.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that first holds on the
			// last pass still passes.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The pause lets background threads make progress, so ten seconds allow up to
				// about 500 polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The launcher activity the manifest names, started as the launcher starts it. */
	public static Activity launch() throws Exception {
		// Returns null when the manifest declares no launcher activity, hence the assert.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("no launcher activity", intent);
		return start(intent);
	}

	/** The box's home activity the manifest names, started as the box's home intent starts it. */
	public static Activity launchHome() throws Exception {
		// setPackage restricts the lookup to this app, so no other home activity can be chosen.
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
		assertNotNull("no home activity", info);
		// The resolved class is set as the intent's component, which start needs in order to load
		// the activity class.
		return start(home.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	/** Waits until the app starts an activity of the given class, then starts it. */
	public static <T extends Activity> T next(final Class<T> type) throws Exception {
		// A one-element array carries the intent out of the lambda, which may only capture
		// effectively final variables.
		final Intent[] found = new Intent[1];
		waitFor(type.getSimpleName() + " to be started", () -> {
			Intent i;
			// Drains the queue of started intents, so intents for other classes are dropped and a
			// later next will not see them; if several intents match, the last one wins.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return type.cast(start(found[0]));
	}

	/** Starts a screen directly, with the intent its caller gives it, as the others are started. */
	public static <T extends Activity> T open(Class<T> type) throws Exception {
		return type.cast(start(new Intent(RuntimeEnvironment.getApplication(), type)));
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The intent must name a component, otherwise this line throws before anything is built.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		// Recorded before setup, so a screen whose setup throws is still finished and closed after
		// the test.
		started.add(c);
		// setup takes the activity through create, start, resume and visible before returning it.
		return c.setup().get();
	}

	/**
	 * Sets the text directly, with no key events, so only the view's text listeners see the
	 * change.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Runs the main-looper work the click posted, so its effects are visible when click
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the welcome screen's login form, shown after the splash. */
	public static void loginForm(Activity welcome) {
		waitFor("the login form", () -> welcome.findViewById(R.id.welcome_layout_login).getVisibility() == View.VISIBLE);
	}

	/** Logs in through the welcome screen's form. */
	public static void login(Activity welcome, String phone, String password) {
		// Both fields are filled before the click, because the click reads them.
		type(welcome, R.id.etUserName, phone);
		type(welcome, R.id.etPwd, password);
		click(welcome, R.id.btnLogin);
	}

	/** A user on the server, logged in on the phone as a stored account is; returns the user's id. */
	public static String signedIn(String phone, String dearname) throws Exception {
		// The server account gets the fixed password "secret1", and the local Account row and the
		// application's user id are set to the same id, so the phone acts as if it had logged in
		// earlier.
		String id = StubServer.accounts().addUser(phone, "secret1", dearname);
		Account account = new Account();
		account.setId(id);
		account.setPhone(phone);
		account.setDearname(dearname);
		DbUtils.create(TvClientApplication.mInstance).saveOrUpdate(account);
		TvClientApplication.mInstance.setUserId(id);
		return id;
	}

	/** The first-run guide was already seen: the next login goes straight on. */
	public static void welcomeNotFirstRun() {
		// commit writes synchronously, so the flag is stored before the next screen reads it.
		TvClientApplication.mInstance.getSharedPreferences("appinfo", Context.MODE_PRIVATE).edit()
				.putBoolean("isfirst", false).commit();
	}

	/** A content provider that only answers queries: the phone's media store or contacts in a test. */
	public abstract static class QueryProvider extends ContentProvider {
		/**
		 * Subclasses supply only query, which ContentProvider leaves abstract. Every write returns
		 * null or 0, so nothing a test queries can change.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
