package telrilix.application;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static telrilix.application.SoundEngineTest.left;
import static telrilix.application.SoundEngineTest.peak;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import telrilix.application.FormComponents.Button;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.FolderHandler;

/**
 * Play and stop (job 6), the wave export (job 11) and "convert to audio" (job 13), heard in the
 * files the sound engine renders.
 */
public class PlaybackTest extends AppTest {
	/** Frames of one note unit; a track unit is four note units. */
	int unit;
	int channels = 2;
	Reference first, second;

	/**
	 * Track 1 on the Piano instrument (a 1 s sine), two references of one pattern placed with the
	 * pen at track units 0 and 64, one note at note unit 16 in the pattern.
	 */
	void song() throws Exception {
		unit = (int) (32 * SoundTracker.Tempo);
		wave("Instruments/Piano/1.wav", 44100, 441, 0, 0, channels);
		tap(area.m_button_track_add[15]);
		tap((Button) field(area.m_frmTrackSettings, "m_button_form_sound_done"));
		tap(780, 24);
		tap(110, area.m_button_track_add[15].Y);
		tap(180, area.m_button_track_add[15].Y);
		first = Track.m_references.get(0);
		second = Track.m_references.get(1);
		assertEquals(64, second.Start);
		assertEquals(first.RefPattern, second.RefPattern);
		first.RefPattern.m_notes.add(new Note(16, 128, 1, 0, 1));
	}

	/** Selects the first reference (x 110..174) with the pointer. */
	void selectFirst() {
		tap(780, 69);
		tap(130, area.m_button_track_add[15].Y);
		assertEquals(first, area.GetAllSelectedReferences().get(0));
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Menu Save, the wave button, done; waits for Exported waves/NAME.wav and returns its left channel. */
	short[] export(String name) throws Exception {
		FolderHandler.ProjectFile = name;
		menu("Save");
		assertTrue(area.m_frmExportSong.Enable);
		tap((Button) field(area.m_frmExportSong, "m_button_wave"));
		tap((Button) field(area.m_frmExportSong, "m_button_form_sound_done"));
		final File file = content("Exported waves/" + name + ".wav");
		// The export disables the buttons before it writes the file and enables them when done
		waitFor(() -> file.exists() && area.m_soundTracker.GetGenerateProcess() == null
				&& !panel.m_button_musicroom_play.IsDissabled());
		return left(file, 44);
	}

	int threads;

	@Before
	public void countThreads() {
		threads = Thread.activeCount();
	}

	/** Lets the render, play and redraw threads end before the next test starts the activity. */
	@After
	public void threadsEnd() throws InterruptedException {
		waitFor(() -> Thread.activeCount() <= threads);
		SoundTracker.Tempo = 10;
	}

	@Test
	public void playInTheTrackRollRunsToTheEnd() throws Exception {
		song();
		final int frames = 2 * 64 * 4 * unit;
		final int ms = (int) (frames * 1000L / 44100);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms, 0));
		final String atStart = area.GetTime();
		tap(22, 24);
		waitFor(() -> area.m_soundTracker.isPlaying);
		assertTrue(panel.m_button_musicroom_play.IsDissabled());
		// The whole song is rendered
		assertEquals(frames, left(content(".temp/play.wav"), 44).length);

		// Half a second in: the time display, the position and the oscilloscope move
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		waitFor(() -> !area.GetTime().equals(atStart));
		int position = area.m_soundTracker.GetPosition();
		assertTrue(position >= 22050 && position < 22050 + 4410);
		byte[] osc = area.m_soundTracker.GetOsc(80);
		assertEquals(80, osc.length);
		int top = 0;
		for (byte b : osc) top = Math.max(top, Math.abs(b));
		assertTrue(top > 30);
		draw();

		// The player completes: the song stops by itself
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
		waitFor(() -> !area.m_isPlaying);
		assertFalse(area.m_soundTracker.isPlaying);
		assertFalse(panel.m_button_musicroom_play.IsDissabled());
		assertEquals(0, area.m_soundTracker.GetOsc(80).length);
	}

	@Test
	public void playInThePianoRollPlaysTheOpenNotesWithinTheMarkers() throws Exception {
		song();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		selectFirst();
		tap(panel.m_button_musicroom_selector_pianoroll);
		assertEquals(1, area.m_room);

		tap(22, 24);
		waitFor(() -> area.m_soundTracker.isPlaying);
		short[] played = left(content(".temp/play.wav"), 44);
		assertEquals(64 * 4 * unit, played.length);
		assertEquals(0, peak(played, 0, 16 * unit + 1));
		assertTrue(peak(played, 16 * unit, 17 * unit) > 10000);
		// Stop: the buttons come back
		tap(22, 69);
		assertFalse(area.m_soundTracker.isPlaying);
		assertFalse(area.m_isPlaying);
		assertFalse(panel.m_button_musicroom_play.IsDissabled());

		// Markers at note units 32..96 (pan tool, drag in the marker strip)
		tap(780, 114);
		drag(110 + 32, 40, 110 + 96, 40);
		assertEquals(32, (int) area.Starter_position);
		assertEquals(96, (int) area.Ender_position);
		tap(22, 24);
		waitFor(() -> area.m_soundTracker.isPlaying);
		played = left(content(".temp/play.wav"), 44);
		assertEquals(64 * unit, played.length);
		assertTrue(peak(played, 0, 100) > 10000);
		tap(22, 69);
		assertFalse(panel.m_button_musicroom_play.IsDissabled());
	}

	@Test
	public void waveExportStartsWhereTheNotesStart() throws Exception {
		song();
		short[] sound = export("song");
		assertEquals(2 * 64 * 4 * unit, sound.length);
		int start = 16 * unit;
		assertEquals(0, peak(sound, 0, start + 1)); // the sine starts at 0
		assertNotEquals(0, sound[start + 1]);
		// The wave (1 s) ends; the second reference sounds from track unit 64
		int second = (64 * 4 + 16) * unit;
		assertEquals(0, peak(sound, start + 44100, second + 1));
		assertTrue(peak(sound, second, second + 100) > 10000);

		// The tempo slider dragged to its slow end renders the same song at Tempo 17
		drag(129, 14, 60, 14, 40, 14);
		assertEquals(17, SoundTracker.Tempo, 0);
		sound = export("slow");
		unit = 32 * 17;
		assertEquals(2 * 64 * 4 * unit, sound.length);
		assertEquals(0, peak(sound, 0, 16 * unit + 1));
		assertNotEquals(0, sound[16 * unit + 1]);
	}

	@Test
	public void silentNotesExportSilence() throws Exception {
		song();
		// Note settings set the volume to 0 and mark the pattern changed (a muted channel is
		// MixerTest's)
		first.RefPattern.m_notes.get(0).Volyme = 0;
		Track.TrackChanged(first.RefPattern);
		short[] sound = export("quiet");
		assertEquals(2 * 64 * 4 * unit, sound.length);
		assertEquals(0, peak(sound, 0, sound.length));
	}

	@Test
	public void convertToAudioMakesAnAudioPatternOfTheRender() throws Exception {
		song();
		short[] before = export("before");
		selectFirst();
		// The button sits left of the reference's middle, partly over the track panel (x < 99),
		// where touches do not reach it: tapped on its right part.
		Button convert = panel.m_button_musicroom_selector_convertToAudio;
		tap(convert.X + convert.Width - 5, convert.Y + convert.Height / 2);

		assertEquals(1, first.RefPattern.PatternType);
		assertEquals(0, second.RefPattern.PatternType);
		File audio = new File(first.RefPattern.AudioFile);
		assertEquals(content("Audio samples"), audio.getParentFile());
		short[] sound = left(audio, 44);
		assertEquals(64 * 4 * unit, sound.length);
		assertEquals(0, peak(sound, 0, 16 * unit + 1));
		assertTrue(peak(sound, 16 * unit, 17 * unit) > 10000);
		assertEquals(sound.length / 1280, first.RefPattern.OriginalWidth);
		assertEquals(first.RefPattern.OriginalWidth, first.Width);
		assertTrue(first.RefPattern.m_audio_osc.length > 0);

		// The audio pattern plays its file from the reference's start: the song sounds the same
		assertArrayEquals(before, export("after"));
	}

	@Test
	public void monoWavesSoundWhole() throws Exception {
		channels = 1;
		song();
		wave("Audio samples/mono.wav", 44100, 441, 0, 0, 1);
		// The first reference gets a new pattern, switched to audio on the mono wave.
		selectFirst();
		tap(panel.m_button_musicroom_selector_new.X + 20, panel.m_button_musicroom_selector_new.Y + 20);
		Button audio = panel.m_button_musicroom_selector_swichToAudio; // where convert to audio is
		tap(audio.X + audio.Width - 5, audio.Y + audio.Height / 2);
		tap(panel.m_button_musicroom_selector_audioSettings);
		tap((Button) field(area.m_frmAudioSettings, "m_button_form_sound_done"));
		assertEquals(34, first.RefPattern.OriginalWidth);
		assertEquals(34, first.Width);

		// Both waves sound for their whole second: the audio pattern from 0, the note's, made
		// longer than the wave, from its start
		second.RefPattern.m_notes.get(0).Length = 200;
		Track.TrackChanged(second.RefPattern);
		short[] sound = export("mono");
		int note = (64 * 4 + 16) * unit;
		assertTrue(peak(sound, 44000, 44100) > 10000);
		assertEquals(0, peak(sound, 44100, note + 1));
		assertTrue(peak(sound, note + 44000, note + 44100) > 10000);
		assertEquals(0, peak(sound, note + 44100, sound.length));
	}
}
