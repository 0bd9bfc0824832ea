/*
 * Drives voice playback through the page bridge against Robolectric's MediaPlayer shadow, which
 * plays each URL according to the MediaInfo registered for it in setUp. Tests call bridge methods,
 * move the clock with page.advance, and read page events such as onVoiceStart, onVoicePause,
 * onVoiceComplete and onVoiceError, clearing page.loaded before an event is expected again so
 * await sees the new one. MediaPlayerManager's private player is read by reflection to check its
 * real state. The playlist test also checks WeikePlayManager's room and play buffer and the
 * floating play bar's views as the page and the lecture add items.
 */
package com.student.ischool.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.student.ischool.R;
import com.student.ischool.media.MediaPlayerManager;
import com.student.ischool.media.WeikePlayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * A page plays voice through the bridge (play, pause, resume, seek, stop, audio focus), and a
 * lecture's audio plays as a playlist in the floating play bar, going on to the next item when one ends.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayTest {
	static final String A1 = "https://file.campus.example/lecture/1.mp3";
	static final String A2 = "https://file.campus.example/lecture/2.mp3";
	static final String A3 = "https://file.campus.example/lecture/3.amr";
	static final String BROKEN = "https://file.campus.example/lecture/broken.mp3";

	@Before
	public void setUp() throws Exception {
		BridgePage.freshMedia();
		// Clears media info left by earlier tests, so only the four URLs below can be played.
		ShadowMediaPlayer.resetStaticState();
		// MediaInfo(duration, preparation delay): A1 lasts 3000 ms and is ready at once; A2 lasts
		// 4000 ms and A3 2000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A1), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A2), new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A3), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 0);
		// BROKEN fails 500 ms into playback with an I/O error.
		broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BROKEN), broken);
	}

	/**
	 * Reads the private mMediaPlayer field of the manager singleton by name, so renaming that
	 * field breaks these tests.
	 */
	private static MediaPlayer player() throws Exception {
		Field f = MediaPlayerManager.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(MediaPlayerManager.getInstance(BridgePage.app()));
	}

	private static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	@Test
	public void pagePlaysPausesResumesSeeksAndStopsVoice() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		page.bridge.playVoice("{\"params\":{\"res\":\"" + A1 + "\",\"seekto\":0}}");
		JsonObject start = json(page.await("onVoiceStart", 3000));
		assertEquals(A1, start.get("res").getAsString());
		// On play the event carries the duration in milliseconds, 3000 for A1.
		assertEquals(3000, start.get("duration").getAsInt());
		assertEquals(A1, json(page.await("onVoiceStarting", 3000)).get("res").getAsString());
		assertTrue(player().isPlaying());

		// The shadow keeps the last focus request; its listener is used below to act out focus
		// changes.
		ShadowAudioManager audio = shadowOf((AudioManager) BridgePage.app().getSystemService(Context.AUDIO_SERVICE));
		ShadowAudioManager.AudioFocusRequest focus = audio.getLastAudioFocusRequest();
		assertNotNull("playback asks for audio focus", focus);
		assertEquals(AudioManager.STREAM_MUSIC, focus.streamType);

		page.bridge.pauseVoice();
		assertEquals(A1, json(page.await("onVoicePause", 3000)).get("res").getAsString());
		assertTrue(!player().isPlaying());
		page.loaded.clear();
		page.bridge.startVoice();
		// After a resume the same 3000 ms clip is reported with duration 3, and the assertion
		// holds that value.
		assertEquals(3, json(page.await("onVoiceStart", 3000)).get("duration").getAsInt());
		page.bridge.seekVoice("{\"params\":{\"seekto\":2000}}");
		page.pump();
		// The seek applies once the pump runs; >= allows for playback moving on, and the message
		// shows the actual position.
		assertTrue("" + player().getCurrentPosition(), player().getCurrentPosition() >= 2000);

		// a call takes the focus for a while: the voice pauses, and goes on when the focus comes back
		page.loaded.clear();
		// A transient loss pauses the voice and a gain resumes it, each heard as its own event.
		focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		page.await("onVoicePause", 3000);
		focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		page.await("onVoiceStart", 3000);
		assertTrue(player().isPlaying());

		page.bridge.stopVoice();
		assertEquals(A1, json(page.await("onVoiceStop", 3000)).get("res").getAsString());
		assertEquals(MediaPlayerManager.Status.STOPPED, MediaPlayerManager.getInstance(page.activity).getPlayState());
	}

	@Test
	public void voiceThatFailsToPlayTellsThePage() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		page.bridge.playVoice("{\"params\":{\"res\":\"" + BROKEN + "\",\"seekto\":0}}");
		// Playback must start first because the error is scheduled 500 ms into playing; advancing
		// 600 ms passes it.
		page.await("onVoiceStart", 3000);
		page.advance(600);
		assertEquals(BROKEN, json(page.await("onVoiceError", 3000)).get("res").getAsString());
	}

	@Test
	public void lectureAudioPlaysAsAPlaylistInTheFloatingPlayBar() throws Exception {
		BridgePage page = BridgePage.open(BridgePage.URL);
		// Marks the page as a lecture listener page, so a playVoice carrying a roomid also asks
		// the page for the lecture's audio list.
		page.bridge.setIsWeikeListenerPage("{}");
		page.bridge.playVoice("{\"params\":{\"res\":\"" + A1 + "\",\"title\":\"第一讲\",\"roomid\":\"room-7\",\"seekto\":0}}");
		page.pump();
		// the app asks the page for the lecture's audio list; the page answers
		assertEquals("javascript:getLectureAudioMsg()", page.web().getLastEvaluatedJavascript());
		// The page's answer is a JSON array of URLs; two entries become a play buffer of size 2
		// for room-7.
		page.web().getLastEvaluatedJavascriptCallback().onReceiveValue("[\"" + A1 + "\",\"" + A2 + "\"]");
		assertEquals("room-7", WeikePlayManager.getInstance(page.activity).getRoomid());
		assertEquals(2, WeikePlayManager.getInstance(page.activity).getPlayBuffer().size());
		page.await("onVoiceStart", 3000);

		// The bar shows the title given in playVoice.
		page.bridge.showPlayBar();
		page.pump();
		View bar = page.activity.findViewById(R.id.mediabtn);
		assertNotNull("the play bar floats over the page", bar);
		assertEquals("第一讲", ((TextView) page.activity.findViewById(R.id.title)).getText().toString());

		// the first item ends: the bar goes on to the next one
		page.loaded.clear();
		// 3100 ms passes A1's 3000 ms duration, so A1 completes and A2 starts.
		page.advance(3100);
		assertEquals(A1, json(page.await("onVoiceComplete", 3000)).get("res").getAsString());
		assertEquals(A2, json(page.await("onVoiceStart", 3000)).get("res").getAsString());
		assertEquals(A2, MediaPlayerManager.getInstance(page.activity).getPlayUrl());

		// the last item ends; a voice the lecturer says next is queued and plays on
		page.advance(4100);
		// 4100 ms passes A2's 4000 ms duration, leaving nothing queued.
		assertEquals(A2, json(page.await("onVoiceComplete", 3000)).get("res").getAsString());
		page.loaded.clear();
		// With the list played out, an added item starts playing straight away.
		WeikePlayManager.getInstance(page.activity).addPlay(A3);
		assertEquals(A3, json(page.await("onVoiceStart", 3000)).get("res").getAsString());

		// Hiding removes the bar's view but keeps the lecture, so showing brings it back.
		page.bridge.hidePlayBar();
		page.pump();
		assertNull(page.activity.findViewById(R.id.mediabtn));
		page.bridge.showPlayBar();
		page.pump();
		// closing the bar ends the lecture's playback
		page.activity.findViewById(R.id.close).performClick();
		page.pump();
		assertNull(page.activity.findViewById(R.id.mediabtn));
		// Closing the bar clears the room and the play buffer, not only the view.
		assertNull(WeikePlayManager.getInstance(page.activity).getRoomid());
		assertTrue(WeikePlayManager.getInstance(page.activity).getPlayBuffer().isEmpty());
		// with no lecture, showPlayBar shows nothing
		page.bridge.showPlayBar();
		page.pump();
		assertNull(page.activity.findViewById(R.id.mediabtn));
	}
}
