/*
 * Tests the remote-control screen against the stub TV box. Play, pause, seek, volume and stop go
 * through the screen's controls, and the screen shows the length, volume and position the TV
 * reports. The screen polls the position through its handler with message 1000. The second test
 * therefore runs the main looper in simulated seconds and checks whether a poll is still queued
 * after a drag starts or the screen goes.
 */
package com.dralenia.tvclient.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralenia.tvclient.AppHarness;
import com.dralenia.tvclient.R;
import com.dralenia.tvclient.push.PushTodevice;

import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayControlActivityTest extends AppHarness {

	private static String text(PlayControlActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void drag(SeekBar bar, int to) {
		// The progress is set first, so the listener sees the dragged value when it gets the touch
		// start and stop.
		bar.setProgress(to);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void remoteControlsTheTvAndShowsWhatItReports() throws Exception {
		Device tv = tvChosen();
		StubServer.tvBox().addMedia("http://cdn.example/film.mp4", 5400);
		new PushTodevice().play("http://cdn.example/film.mp4", tv);
		waitFor("the TV to play", () -> "PLAYING".equals(StubServer.tvBox().transportState()));

		// opened from the video page's remote button
		PlayControlActivity act = Robolectric.buildActivity(PlayControlActivity.class, new Intent()).setup().get();
		SeekBar play = (SeekBar) act.findViewById(R.id.sbPlay);
		SeekBar voice = (SeekBar) act.findViewById(R.id.sbVoice);
		// The stub reports 5400 seconds, shown as 01:30:00 and used as the seek bar's max; the
		// volume reads 30 of 100.
		waitFor("the length and volume", () -> "01:30:00".equals(text(act, R.id.palycontrol_tvAlltime))
				&& voice.getMax() == 100 && voice.getProgress() == 30);
		assertEquals(5400, play.getMax());

		click(act, R.id.playcontrol_btnPlay);
		waitFor("the TV to pause", () -> "PAUSED_PLAYBACK".equals(StubServer.tvBox().transportState()));

		drag(play, 600);
		waitFor("the TV to seek", () -> StubServer.tvBox().position() == 600);
		// Simulated time moves on so the next poll runs; each check idles 200 ms more until 600
		// seconds reads as 00:10:00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("the position read back", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return "00:10:00".equals(text(act, R.id.palycontrol_tvTime)) && play.getProgress() == 600;
		});

		click(act, R.id.playcontrol_btnPlay);
		waitFor("the TV to go on", () -> "PLAYING".equals(StubServer.tvBox().transportState()));
		// A delta of 2 seconds lets the TV move on a little after resuming.
		assertEquals(600, StubServer.tvBox().position(), 2);

		drag(voice, 70);
		waitFor("the volume", () -> StubServer.tvBox().volume() == 70);

		click(act, R.id.playcontrol_stop);
		waitFor("the TV to stop", () -> "STOPPED".equals(StubServer.tvBox().transportState()));
	}

	/** Whether the poll goes on once the position asked for when the screen opened has come back. */
	private static boolean pollGoesOn(PlayControlActivity act) throws Exception {
		// Fifteen simulated seconds, with real sleeps between them so a position reply from the
		// stub server can arrive, then a last pause before checking the queue.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		Thread.sleep(400);
		return act.mHandler.hasMessages(1000);
	}

	/** The screen, opened, once it asks for the next position. */
	private static ActivityController<PlayControlActivity> asking() {
		ActivityController<PlayControlActivity> c = Robolectric.buildActivity(PlayControlActivity.class, new Intent()).setup();
		// Waits until a poll is queued, then runs one simulated second so the position request
		// goes out.
		waitFor("a position", () -> c.get().mHandler.hasMessages(1000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return c;
	}

	@Test
	public void aPositionOnItsWayGoesOnWithNoPollAfterADragStartsOrTheScreenGoes() throws Exception {
		tvChosen();
		ActivityController<PlayControlActivity> c = asking();
		SeekBar play = (SeekBar) c.get().findViewById(R.id.sbPlay);
		// Starting a drag while a position is on its way must leave no poll queued once the reply
		// arrives.
		shadowOf(play).getOnSeekBarChangeListener().onStartTrackingTouch(play);
		assertFalse(pollGoesOn(c.get()));
		c.pause().stop().destroy();

		// The same holds after the screen is paused, stopped and destroyed.
		c = asking().pause().stop().destroy();
		assertFalse(pollGoesOn(c.get()));
	}
}
