package telrilix.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import telrilix.application.FormComponents.Button;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.FolderHandler;

/** Projects (job 10): save, new and open through the menu, and the overwrite question. */
public class ProjectTest extends AppTest {

	/** Menu Save, the project format, done; the name box holds the project's name. */
	private void save() {
		menu("Save");
		assertTrue(area.m_frmExportSong.Enable);
		tap((Button) field(area.m_frmExportSong, "m_button_project"));
		tap((Button) field(area.m_frmExportSong, "m_button_form_sound_done"));
	}

	private void answer(String button) {
		assertTrue(area.m_noticeQuestion.Enable);
		tap((Button) field(area.m_noticeQuestion, button));
		assertFalse(area.m_noticeQuestion.Enable);
	}

	private void setTempo(float tempo) {
		SoundTracker.Tempo = tempo;
		panel.UpdateTempoController();
	}

	@Test
	public void saveNewAndOpenBringBackTheSong() throws Exception {
		// Track 1 on channel 3 with a sine instrument; one pattern of two notes, used by two
		// references; the range markers; tempo 12; channel 3 off, at half volume, panned left,
		// with a reverb in its second slot.
		wave("Instruments/Sine/a.wav", 4410, 440, 0, 0);
		area.AddTrack(15, "Lead", false);
		Track track = area.m_track[15];
		assertTrue(track.LoadSoundBank("iSine"));
		track.FXModuleID = 2;
		track.SetProperties(3, 5);
		Pattern pattern = new Pattern();
		pattern.m_notes.add(new Note(0, 8, 0.5f, -0.25f, 13));
		pattern.m_notes.add(new Note(8, 4, 1f, 0.5f, 20));
		Track.AddPatternWithReference(pattern, track, true);
		track.AddReference(64, track, pattern, 32);
		area.Starter_position = 16;
		area.Ender_position = 96;
		setTempo(12);
		FXModule fx = area.m_FXModules[2];
		fx.Enable = false;
		fx.SetVolyme(75, 150, false);
		fx.SetPan(0, 46, true);
		area.m_slider_volyme[2].PositionVertical = 75;
		area.m_slider_pan[2].PositionHorizont = 0;
		fx.Effects[1].CreateEffect("Reverb");
		fx.Effects[1].SetAttribute("Decay", "0.7");
		int patternId = pattern.GetID();
		int highestNote = Note.GetHighestID();
		int highestRef = Reference.GetHighestID();

		// The save form offers the project's name: the song was opened as "Song" before.
		FolderHandler.ProjectFile = "Song";
		save();
		assertFalse(area.m_frmExportSong.Enable);
		assertTrue(content("Projects/Song.mProject").isFile());

		// New asks first; no keeps the song, yes resets to an empty one.
		menu("New");
		answer("m_button_form_no");
		assertEquals(2, Track.m_references.size());
		menu("New");
		answer("m_button_form_yes");
		assertTrue(Track.m_patterns.isEmpty());
		assertTrue(Track.m_references.isEmpty());
		for (int i = 0; i < 16; i++) {
			assertFalse(area.m_track[i].Enable);
			assertTrue(area.m_FXModules[i].Enable);
			assertEquals(1f, area.m_FXModules[i].GetVolymeWidthOffset(), 1e-3f);
			assertNull(area.m_FXModules[i].Effects[1].RefEffectName);
		}
		assertEquals(-1, area.Starter_position);
		assertEquals(10f, SoundTracker.Tempo, 0);
		assertEquals("Untitled", FolderHandler.ProjectFile);

		// Open lists the project; done loads it back.
		menu("Open");
		assertTrue(area.m_frmOpenSong.Enable);
		tap((Button) field(area.m_frmOpenSong, "m_button_form_sound_done"));
		assertFalse(area.m_frmOpenSong.Enable);
		assertEquals("Song", FolderHandler.ProjectFile);

		track = area.m_track[15];
		assertTrue(track.Enable);
		assertEquals("Lead", track.TrackName);
		assertEquals("iSine", track.Instrument);
		assertEquals(1, track.soundData.Children.size());
		assertEquals(2, track.FXModuleID);
		assertEquals(3f, track.Attack, 0);
		assertEquals(5f, track.Release, 0);
		assertFalse(area.m_track[14].Enable);

		assertEquals(1, Track.m_patterns.size());
		Pattern loaded = Track.m_patterns.get(0);
		assertEquals(patternId, loaded.GetID());
		assertEquals(2, loaded.m_notes.size());
		Note note = loaded.m_notes.get(1);
		assertEquals(8, note.Start);
		assertEquals(4, note.Length);
		assertEquals(20, note.Note);
		assertEquals(0.5f, note.Pan, 0);
		assertEquals(-0.25f, loaded.m_notes.get(0).Pan, 0);
		assertEquals(0.5f, loaded.m_notes.get(0).Volyme, 0);

		assertEquals(2, Track.m_references.size());
		Reference second = Track.m_references.get(1);
		assertSame(track, second.RefTrack);
		assertSame(loaded, second.RefPattern);
		assertSame(loaded, Track.m_references.get(0).RefPattern);
		assertEquals(64, second.Start);
		assertEquals(32, second.Width);
		// New patterns, notes and references go on numbering after the loaded ones.
		assertEquals(patternId, Pattern.GetHighestID());
		assertEquals(highestNote, Note.GetHighestID());
		assertEquals(highestRef, Reference.GetHighestID());

		assertEquals(16, area.Starter_position);
		assertEquals(96, area.Ender_position);
		assertEquals(12f, SoundTracker.Tempo, 0);

		fx = area.m_FXModules[2];
		assertFalse(fx.Enable);
		assertFalse(area.m_button_light[2].Pressed);
		assertEquals(0.5f, fx.Volyme, 1e-4f);
		assertEquals(0.6f, fx.GetVolymeWidthOffset(), 1e-4f);
		assertEquals(-1f, fx.Pan, 1e-4f);
		assertEquals(75, area.m_slider_volyme[2].PositionVertical);
		assertEquals(0, area.m_slider_pan[2].PositionHorizont);
		assertEquals("Reverb", fx.Effects[1].RefEffectName);
		assertEquals(Arrays.asList("Time", "Decay", "Taps", "Volume"), fx.Effects[1].Attributes);
		assertEquals(Arrays.asList("20", "0.7", "6", "0.3"), fx.Effects[1].Values);
		assertNull(fx.Effects[0].RefEffectName);
		assertTrue(area.m_FXModules[0].Enable);
	}

	@Test
	public void savingInThePianoRollKeepsItsNotes() throws Exception {
		wave("Instruments/Sine/a.wav", 4410, 440, 0, 0);
		tap(area.m_button_track_add[15]);
		tap((Button) field(area.m_frmTrackSettings, "m_button_form_sound_done"));
		placeAndCopyReference();
		tap(panel.m_button_musicroom_selector_pianoroll);
		tap(panel.m_button_musicroom_pen);
		tap(area.PositionX + 85, area.PositionY + panel.getHeight() - 15 * 35 + 7);
		assertEquals(1, area.m_notes.size());
		FolderHandler.ProjectFile = "Song";
		save();
		assertTrue(new String(Files.readAllBytes(content("Projects/Song.mProject").toPath())).contains("pattern.note.note=35:"));
	}

	@Test
	public void savingOverAnExistingNameAsksFirst_aFailedSaveSaysSo() throws Exception {
		FolderHandler.ProjectFile = "Song";
		setTempo(12);
		save();
		File file = content("Projects/Song.mProject");
		byte[] first = Files.readAllBytes(file.toPath());

		// Same name again: the question; no leaves the file and the save form as they were.
		setTempo(14);
		save();
		assertTrue(area.m_frmExportSong.Enable);
		answer("m_button_form_no");
		assertTrue(area.m_frmExportSong.Enable);
		assertArrayEquals(first, Files.readAllBytes(file.toPath()));

		// Done again and yes: written over, and every form closed.
		tap((Button) field(area.m_frmExportSong, "m_button_form_sound_done"));
		answer("m_button_form_yes");
		assertFalse(area.m_frmExportSong.Enable);
		assertEquals("Song", FolderHandler.ProjectFile);
		assertEquals(1, file.getParentFile().list().length);
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("header_tempo=14.0:"));

		// With the Projects folder gone the save fails, and says so.
		assertTrue(file.delete() && file.getParentFile().delete());
		save();
		assertFalse(file.exists());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
	}
}
