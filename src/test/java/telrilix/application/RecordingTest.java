package telrilix.application;

import static org.junit.Assert.*;

import android.media.AudioRecord;
import android.view.KeyEvent;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.Forms.FormRecording;

/**
 * Job 14: the record button of the track roll records the microphone (Robolectric's AudioRecord,
 * fed by a source of known samples) into Audio samples.
 */
public class RecordingTest extends AppTest {

	/** Samples a take hands out: half a second. */
	static final int TAKE = 22050;

	@After
	public void clearMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * A microphone that gives sample i = i * 3 (as a short) up to count, then reads of after: 0
	 * (nothing yet) or an error. The shadow asks the provider for the source on every read, so the
	 * provider hands out one source.
	 */
	static void microphone(final int count, final int after) {
		final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
			int given = 0;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				if (given == count) return after;
				int n = Math.min(size, count - given);
				for (int i = 0; i < n; i++) data[offset + i] = (short) ((given + i) * 3);
				given += n;
				return n;
			}
		};
		ShadowAudioRecord.setSourceProvider(record -> source);
	}

	FormRecording form() {
		return area.m_frmRecording;
	}

	/** Opens the form with the record button of the track roll and presses its record button. */
	void record() {
		draw();
		tap(20, 255);
		assertTrue(form().Enable);
		tap(AppTest.<Button>field(form(), "m_button_record"));
		assertNotNull(field(form(), "m_audioRecord"));
	}

	/** Waits until the form shows the given text, as the recording thread moves on. */
	void waitFor(String text) throws InterruptedException {
		for (int i = 0; i < 500 && !drawnTexts().contains(text); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(drawnTexts().contains(text));
	}

	@Test
	public void recordsIntoAudioSamples() throws Exception {
		microphone(TAKE, 0);
		record();
		waitFor("Recording 0:00.5");
		tap(AppTest.<Button>field(form(), "m_button_stop"));
		assertTrue(drawnTexts().contains("Recorded 0:00.5"));
		tap(AppTest.<Button>field(form(), "m_button_form_done"));
		assertFalse(form().Enable);

		// A 44100 Hz 16-bit mono wave of the recorded samples.
		File file = content("Audio samples/Recording 1.wav");
		assertTrue(file.exists());
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(1, wav.getShort(22));
		assertEquals(44100, wav.getInt(24));
		assertEquals(16, wav.getShort(34));
		assertEquals(TAKE * 2, wav.getInt(40));
		assertEquals(44 + TAKE * 2, wav.capacity());
		for (int i = 0; i < TAKE; i++) assertEquals((short) (i * 3), wav.getShort(44 + i * 2));

		// An audio pattern's settings list it: pen a reference, select it, switch it to audio,
		// open its audio settings.
		tap(780, 20); // pen
		tap(200, 90);
		tap(780, 65); // pointer
		tap(200, 90);
		tap(panel.m_button_musicroom_selector_swichToAudio);
		tap(panel.m_button_musicroom_selector_audioSettings);
		assertTrue(area.m_frmAudioSettings.Enable);
		assertTrue(AppTest.<Listbox>field(area.m_frmAudioSettings, "m_listbox_instruments").Items.contains("dRecording 1.wav"));
	}

	@Test
	public void exitDiscardsDoneKeepsEarlierTakesAndQuitReleasesTheRecorder() throws Exception {
		File earlier = wave("Audio samples/Recording 1.wav", 100, 440, 0, 0);
		byte[] earlierBytes = Files.readAllBytes(earlier.toPath());
		File folder = earlier.getParentFile();

		microphone(TAKE, 0);
		record();
		waitFor("Recording 0:00.5");
		tap(AppTest.<Button>field(form(), "m_button_form_exit"));
		assertFalse(form().Enable);
		assertArrayEquals(new String[] { "Recording 1.wav" }, folder.list());

		// A microphone error ends the take by itself; done saves it beside the earlier one.
		microphone(TAKE, AudioRecord.ERROR_INVALID_OPERATION);
		record();
		waitFor("Recorded 0:00.5");
		tap(AppTest.<Button>field(form(), "m_button_form_done"));
		assertArrayEquals(earlierBytes, Files.readAllBytes(earlier.toPath()));
		assertEquals(44 + TAKE * 2, content("Audio samples/Recording 2.wav").length());

		// Quit while recording: the back key, yes.
		microphone(TAKE, 0);
		record();
		AudioRecord recorder = field(form(), "m_audioRecord");
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, recorder.getRecordingState());
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		draw();
		tap(AppTest.<Button>field(area.m_noticeQuestion, "m_button_form_yes"));
		assertTrue(app.isFinishing());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
		assertNull(field(form(), "m_audioRecord"));
		assertEquals(2, folder.list().length);
	}
}
