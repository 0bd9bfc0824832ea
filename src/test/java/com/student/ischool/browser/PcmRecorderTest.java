/*
 * Checks AudioRecorder and PcmToWav against a microphone fed by Robolectric's AudioRecord shadow,
 * with a listener that records only the finish path and the cancel flag. Each recording test
 * drives the recorder in the order it requires (createDefaultAudio, then startRecord, pauseRecord,
 * stopRecord or cancelRecord) and then inspects the files whose paths FileUtils gives for the
 * recording's name. A pause makes the next start write a second segment, named with "1" appended,
 * and stop merges the segments into one WAV and deletes them. The last test calls the merge
 * directly on two hand-written segments and checks every header field.
 */
package com.student.ischool.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.AudioRecord;

import com.student.ischool.TestServers;
import com.student.ischool.audio.AudioRecorder;
import com.student.ischool.audio.AudioStatus;
import com.student.ischool.audio.FileUtils;
import com.student.ischool.audio.PcmToWav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The PCM recorder writes what the microphone gives into .pcm segments (one more after each pause), and on
 * stop joins them into one .wav file with its 44-byte RIFF header; cancel leaves no file.
 */
@RunWith(RobolectricTestRunner.class)
public class PcmRecorderTest {
	/**
	 * Set by recorderDidFinishRecording to the merged WAV path; it stays null after a cancel,
	 * which the cancel test asserts.
	 */
	private final AtomicReference<String> finished = new AtomicReference<>();
	private final AtomicReference<Boolean> cancelled = new AtomicReference<>(false);

	/**
	 * Only the finish and cancel callbacks store anything; the pause, error, meter and progress
	 * callbacks are left empty because no assertion reads them.
	 */
	private final AudioRecorder.AudioRecordListener listener = new AudioRecorder.AudioRecordListener() {
		public void recorderDidPauseRecording() {}
		public void recorderDidCancelRecording() { cancelled.set(true); }
		public void recorderDidErrorRecording(AudioRecord audioRecord) {}
		public void recorderDidUpdateMeters(AudioRecord audioRecord, int timeCount) {}
		public void recorderDidRecording(AudioRecord audioRecord, int timeCount) {}
		public void recorderDidFinishRecording(String filePath, int timeCount) { finished.set(filePath); }
	};

	/** The microphone: a rising byte pattern, one buffer every few milliseconds as a real one blocks. */
	private static void microphone() {
		// The AudioRecord shadow calls this source for every read the recorder's thread makes, so
		// recording runs without hardware; it stays installed until tearDown clears it.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// One counter for every read, so the bytes keep rising across buffers and segments;
			// the byte cast wraps it every 256 values, e.g. 256 is written as 0.
			int next;
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// The short sleep paces reads like a blocking microphone, so files grow
					// gradually instead of the thread filling them as fast as it can loop.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the recorder's thread can still see it while
					// it is being stopped.
					Thread.currentThread().interrupt();
				}
				// Fills exactly size bytes and reports them all read, so every read is a full
				// buffer.
				for (int i = 0; i < size; i++) data[offset + i] = (byte) next++;
				return size;
			}
		});
	}

	@After
	public void tearDown() {
		// The source is static, so it is cleared to keep it from reaching the next test.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void pausedRecordingIsJoinedIntoOneWavFile() throws Exception {
		microphone();
		final AudioRecorder recorder = AudioRecorder.getInstance();
		// Names the recording "lesson-109" and registers the listener; startRecord is refused
		// until this has run.
		recorder.createDefaultAudio("lesson-109", listener);
		recorder.startRecord();
		// Waits for both the START status and bytes on disk, so the pause below cuts a non-empty
		// first segment.
		assertTrue(TestServers.await(() -> recorder.getStatus() == AudioStatus.STATUS_START
				&& new File(FileUtils.getPcmFileAbsolutePath("lesson-109")).length() > 0, 3000));
		recorder.pauseRecord();
		File first = new File(FileUtils.getPcmFileAbsolutePath("lesson-109"));
		// the recording thread may still write the buffer it was reading when paused
		for (long size = -1; size != first.length(); Thread.sleep(200)) size = first.length();
		// The loop above polls until the segment's size is unchanged over 200 ms, because the
		// thread may still append the buffer it was reading; copying earlier could miss bytes and
		// fail the comparison with the WAV's data.
		byte[] one = Files.readAllBytes(first.toPath());
		// Starting again after a pause writes a new segment, "lesson-109" plus "1", instead of
		// appending to the first one.
		recorder.startRecord();
		assertTrue(TestServers.await(() -> new File(FileUtils.getPcmFileAbsolutePath("lesson-1091")).length() > 0, 3000));
		// Stop merges the segments; the listener hears of it later, hence the wait on finished.
		recorder.stopRecord();
		assertTrue(TestServers.await(() -> finished.get() != null, 3000));

		assertEquals(FileUtils.getWavFileAbsolutePath("lesson-109"), finished.get());
		byte[] wav = Files.readAllBytes(new File(finished.get()).toPath());
		ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// The RIFF size counts everything after its own 8 bytes, and the data size at offset 40
		// everything after the 44-byte header; a file of 44 + N bytes gives 36 + N and N.
		assertEquals(wav.length - 8, h.getInt(4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
		assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
		assertEquals(wav.length - 44, h.getInt(40));
		// the first segment comes first, unchanged, and the segments are gone
		assertArrayEquals(one, Arrays.copyOfRange(wav, 44, 44 + one.length));
		// Strictly longer, so the second segment's bytes follow the first one's.
		assertTrue(wav.length > 44 + one.length);
		assertFalse(first.exists());
		assertFalse(new File(FileUtils.getPcmFileAbsolutePath("lesson-1091")).exists());
		// After stop the recorder is back to NO_READY, so the next recording needs
		// createDefaultAudio again.
		assertEquals(AudioStatus.STATUS_NO_READY, recorder.getStatus());
	}

	@Test
	public void recorderRefusesOutOfOrderCallsAndCancelLeavesNoFile() throws Exception {
		final AudioRecorder recorder = AudioRecorder.getInstance();
		try {
			recorder.startRecord();
			fail("started without an AudioRecord");
		} catch (IllegalStateException expected) {
			// The message is compared exactly, so changing the recorder's text breaks this
			// assertion.
			assertEquals("请检查录音权限", expected.getMessage());
		}
		microphone();
		recorder.createDefaultAudio("lesson-cancel", listener);
		try {
			// After createDefaultAudio but before startRecord, stop is refused with its own
			// message.
			recorder.stopRecord();
			fail("stopped before starting");
		} catch (IllegalStateException expected) {
			assertEquals("录音尚未开始", expected.getMessage());
		}
		recorder.startRecord();
		// Waits for bytes on disk so cancel has a real segment to delete.
		assertTrue(TestServers.await(() -> new File(FileUtils.getPcmFileAbsolutePath("lesson-cancel")).length() > 0, 3000));
		recorder.cancelRecord();
		// The cancel callback and the deletion can land just after cancelRecord returns, hence the
		// short sleep before checking.
		Thread.sleep(50);
		assertTrue(cancelled.get());
		assertFalse(new File(FileUtils.getPcmFileAbsolutePath("lesson-cancel")).exists());
		assertFalse(new File(FileUtils.getWavFileAbsolutePath("lesson-cancel")).exists());
		assertNull(finished.get());
	}

	@Test
	public void pcmFilesBecomeAWavWithTheirBytesAfterTheHeader() throws Exception {
		// Two segments with different lengths and patterns, so both their order and their boundary
		// show in the result: 1000 + 600 = 1600 data bytes.
		byte[] a = new byte[1000], b = new byte[600];
		for (int i = 0; i < a.length; i++) a[i] = (byte) (i * 7);
		for (int i = 0; i < b.length; i++) b[i] = (byte) (255 - i);
		String pa = write("seg-a", a), pb = write("seg-b", b);
		String out = FileUtils.getWavFileAbsolutePath("joined");
		// Only the paths are passed, so every format value in the header comes from PcmToWav
		// itself; true means the merge completed.
		assertTrue(PcmToWav.mergePCMFilesToWAVFile(Arrays.asList(pa, pb), out));

		byte[] wav = Files.readAllBytes(new File(out).toPath());
		assertEquals(44 + 1600, wav.length);
		ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		// 1600 data bytes + 36 = 1636, the RIFF size for a 44-byte header.
		assertEquals(1600 + 36, h.getInt(4));
		// Standard WAV fmt fields: chunk size 16 and format 1 for PCM, 2 channels, 8000 samples a
		// second.
		assertEquals(16, h.getInt(16));
		assertEquals(1, h.getShort(20));
		assertEquals(2, h.getShort(22));
		assertEquals(8000, h.getInt(24));
		// Byte rate 8000 samples × 2 channels × 2 bytes = 32000, block align 2 × 16 / 8 = 4, and
		// 16 bits per sample.
		assertEquals(32000, h.getInt(28));
		assertEquals(4, h.getShort(32));
		assertEquals(16, h.getShort(34));
		assertEquals(1600, h.getInt(40));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(a);
		data.write(b);
		assertArrayEquals(data.toByteArray(), Arrays.copyOfRange(wav, 44, wav.length));
		// The merge deletes its input segments once they are joined.
		assertFalse(new File(pa).exists());
		assertFalse(new File(pb).exists());
	}

	/**
	 * Writes at the path FileUtils gives for a .pcm name, so the merge reads the file where the
	 * recorder would have left it.
	 */
	private static String write(String name, byte[] bytes) throws Exception {
		String path = FileUtils.getPcmFileAbsolutePath(name);
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(bytes);
		}
		return path;
	}
}
