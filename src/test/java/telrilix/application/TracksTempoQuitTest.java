package telrilix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.FormComponents.Slider;
import telrilix.application.SoundEngine.SoundManager;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;

/**
 * Start (job 1), tempo (job 7), the track settings (job 2) and quit (job 16), driven by touches
 * and the back key.
 */
public class TracksTempoQuitTest extends AppTest {

	/** The texts the panel draws. */
	private void dragKnob(Slider slider, float dx, float dy) {
		float x = slider.X + slider.SliderOffsetX + (slider.SliderHorizont ? slider.PositionHorizont : 0) + slider.bitmap.getWidth() / 2;
		float y = slider.Y + (slider.SliderVertical ? slider.PositionVertical : 0) + slider.bitmap.getHeight() / 2;
		drag(x, y, x + dx / 2, y + dy / 2, x + dx, y + dy);
	}

	@Test
	public void startsFullScreenOnTrackRoll_tempoSliderSetsTempoAndBpm() {
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(app.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(2, area.m_room);

		// The knob's left end is the slowest unit (value 120 -> Tempo 17, 76 bpm), its right end
		// the fastest (value 0 -> Tempo 5, 258 bpm).
		dragKnob(panel.m_slider_tempo, -100, 0);
		assertEquals(0, panel.m_slider_tempo.PositionHorizont);
		assertEquals(17, SoundTracker.Tempo, 0);
		assertTrue(drawnTexts().contains("Tempo: 76 bpm"));
		dragKnob(panel.m_slider_tempo, 100, 0);
		assertEquals(50, panel.m_slider_tempo.PositionHorizont);
		assertEquals(5, SoundTracker.Tempo, 0);
		assertTrue(drawnTexts().contains("Tempo: 258 bpm"));
	}

	/** Tempo is static: later tests start from the default. */
	@After
	public void resetTempo() {
		SoundTracker.Tempo = 10;
	}

	@Test
	public void trackSettingsChooseInstrumentNoneAndExit() throws Exception {
		wave("Instruments/Bass/1.wav", 2000, 110, 0, 0);
		wave("Instruments/Piano/1.wav", 2000, 220, 0, 0);
		wave("Instruments/Piano/2.wav", 2000, 440, 0, 0);
		draw();
		Object form = area.m_frmTrackSettings;
		Track track1 = area.m_track[15];

		tap(area.m_button_track_add[15]);
		assertTrue(area.m_frmTrackSettings.Enable);
		assertTrue(track1.Enable);
		assertEquals("Track 1", track1.TrackName);
		// While the form is open, the panel's buttons ignore touches.
		tap(22, 164);
		assertEquals(1, area.Zoom_TrackRoll);
		tap(area.m_button_track_add[14]);
		assertFalse(area.m_track[14].Enable);

		// Scroller: 10 px down is one step, from the first instrument (Bass) to Piano; 30 px up on
		// the FX scroller raises the channel by three. The attack knob dragged to the top is 256.
		ButtonScroll list = field(form, "m_buttonScroll_form_sound_instrument_updown");
		float lx = list.X + 12, ly = list.Y + 18;
		drag(lx, ly, lx, ly + 6, lx, ly + 12);
		ButtonScroll fx = field(form, "m_button_form_sound_fx_updown");
		float fx0 = fx.X + 12, fy0 = fx.Y + 18;
		drag(fx0, fy0, fx0, fy0 - 15, fx0, fy0 - 30);
		dragKnob((Slider) field(form, "m_slider_attack"), 0, -60);
		tap((Button) field(form, "m_button_form_sound_done"));
		assertFalse(area.m_frmTrackSettings.Enable);
		assertTrue(track1.Enable);
		assertEquals("iPiano", track1.Instrument);
		assertEquals(2, track1.soundData.Children.size());
		assertEquals(3, track1.FXModuleID);
		assertEquals(256, track1.Attack, 0);
		assertSame(area.image_edit, area.m_button_track_add[15].bitmap);

		// The edit button reopens it on Piano; two steps up pass the header to "none".
		tap(area.m_button_track_add[15]);
		assertTrue(area.m_frmTrackSettings.Enable);
		drag(lx, ly, lx, ly - 10, lx, ly - 20);
		tap((Button) field(form, "m_button_form_sound_done"));
		assertFalse(track1.Enable);
		assertNull(track1.Instrument);
		assertNotSame(area.image_edit, area.m_button_track_add[15].bitmap);

		// Exit without an instrument leaves the track off.
		tap(area.m_button_track_add[14]);
		assertTrue(area.m_frmTrackSettings.Enable);
		tap((Button) field(form, "m_button_form_sound_exit"));
		assertFalse(area.m_frmTrackSettings.Enable);
		assertFalse(area.m_track[14].Enable);
		assertNotSame(area.image_edit, area.m_button_track_add[14].bitmap);
	}

	@Test
	public void trackSettingsOpenWhenTheFoldersCannotBeListed() throws Exception {
		// Each instrument folder is a plain file: the form opens with the headers alone.
		for (String folder : new String[] { "Instruments", "Instruments looped", "Drums" }) {
			assertTrue(content(folder).delete());
			assertTrue(content(folder).createNewFile());
		}
		tap(area.m_button_track_add[15]);
		assertTrue(area.m_frmTrackSettings.Enable);
		Listbox list = field(area.m_frmTrackSettings, "m_listbox_instruments");
		assertEquals(java.util.Arrays.asList("none", ".Instruments:", ".Looped instruments:", ".Drums:"), list.Items);
	}

	@Test
	public void listSelectionFindsEveryItem() {
		// The list's selection finds an item before the current one, survives a shorter refill,
		// and stays on an item when nothing matches.
		Listbox list = new Listbox();
		list.Add("a");
		list.Add("b");
		list.Add("c");
		list.SelectedItem = 2;
		list.TrySelect("a");
		assertEquals("a", list.GetSelectedItem());
		list.SelectedItem = 2;
		list.Clear();
		list.Add("only");
		list.TrySelect("only");
		assertEquals("only", list.GetSelectedItem());
		list.TrySelect("x");
		assertEquals("only", list.GetSelectedItem());
	}

	@Test
	public void backKeyAsksAndYesReleasesEverything() throws Exception {
		File temp = content(".temp/play.wav");
		assertTrue(temp.createNewFile());
		// The record slot at y 239 is shared with the piano roll's back button, which is disabled
		// here, so the touch opens the recording form; its record button starts the microphone.
		tap(22, 259);
		Object recording = area.m_frmRecording;
		assertTrue(area.m_frmRecording.Enable);
		tap((Button) field(recording, "m_button_record"));
		AudioRecord recorder = field(recording, "m_audioRecord");
		assertNotNull(recorder);

		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(area.m_noticeQuestion.Enable);
		draw();
		tap((Button) field(area.m_noticeQuestion, "m_button_form_no"));
		assertFalse(area.m_noticeQuestion.Enable);
		assertFalse(app.isFinishing());
		assertSame(recorder, field(recording, "m_audioRecord"));
		assertNotNull(field(SoundManager.class, "m_soundPool"));
		assertTrue(temp.exists());

		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		draw();
		tap((Button) field(area.m_noticeQuestion, "m_button_form_yes"));
		assertTrue(app.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(area.m_soundTracker.mPlayer).getState());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
		assertNull(field(recording, "m_audioRecord"));
		assertNull(field(SoundManager.class, "m_soundPool"));
		assertFalse(temp.exists());
	}
}
