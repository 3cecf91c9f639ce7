/*
 * Starts the app in Robolectric against the stub server, either as the phone reaching its login
 * form or as the TV box reaching home after its IM login. It then draws the whole window into a
 * PNG under target and prints each visible text. show renders the decor view, and printTexts walks
 * the view tree depth first.
 */
package com.dralenia.tvclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: runs the app in its host (Robolectric) against the replacement server,
 * saves a screenshot of the screen and prints the texts it shows. Not part of the test run;
 * started by name: mvn test -Dtest=AppStart#phone (the phone) or AppStart#tv (the box)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

	@Test
	public void phone() throws Exception {
		Activity welcome = launch();
		loginForm(welcome);
		show(welcome, "target/phone-start.png");
	}

	@Test
	@Config(qualifiers = "w800dp-h450dp-land-television")
	public void tv() throws Exception {
		Activity home = launchHome();
		// The box counts as started only once it has an IM user, so the screenshot shows its
		// logged-in state.
		waitFor("the box's IM login", () -> EMChatManager.getInstance().getCurrentUser() != null);
		show(home, "target/tv-start.png");
	}

	private static void show(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view has its size after setup; a width or height of 0 would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ", saved to " + new File(png).getAbsolutePath());
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field prints its hint in parentheses, for example the password hint; a view
			// with neither text nor hint prints nothing.
			String text = tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : "(" + tv.getHint() + ")";
			if (!text.isEmpty()) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
