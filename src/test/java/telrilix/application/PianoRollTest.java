package telrilix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.SoundPool;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Slider;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundManager;
import telrilix.application.SoundEngine.Track;

/** Piano roll (job 4) and note settings (job 5), reached from the track roll as a user does. */
public class PianoRollTest extends AppTest {

	/** Screen x of piano-roll position c (zoom 1). */
	private float px(int c) {
		return area.PositionX + c;
	}

	/** Screen y in the middle of key n's row: rows are 15 px, counted up from the bottom. */
	private float row(int n) {
		return area.PositionY + panel.getHeight() - 15 * n + 7;
	}

	private void drag(Button button, float dx, float dy) {
		float x = button.X + button.Width / 2, y = button.Y + button.Height / 2;
		drag(x, y, x + dx / 2, y + dy / 2, x + dx, y + dy);
	}

	private void dragKnob(Slider slider, float dy) {
		float x = slider.X + slider.bitmap.getWidth() / 2f;
		float y = slider.Y + slider.PositionVertical + slider.bitmap.getHeight() / 2f;
		drag(x, y, x, y + dy / 2, x, y + dy);
	}

	/**
	 * Gives the top track Instruments/Piano (three waves, one per octave), places a reference with
	 * the pen, copies it one bar on (same pattern) and opens the copy in the piano roll.
	 */
	private Reference openPianoRoll() throws Exception {
		for (int i = 1; i <= 3; i++) {
			wave("Instruments/Piano/" + i + ".wav", 2000, 110 * i, 0, 0);
		}
		tap(area.m_button_track_add[15]);
		assertTrue(area.m_frmTrackSettings.Enable);
		tap((Button) field(area.m_frmTrackSettings, "m_button_form_sound_done"));
		Track track = area.m_track[15];
		assertTrue(track.Enable);
		assertEquals("iPiano", track.Instrument);

		placeAndCopyReference();
		assertEquals(2, Track.m_references.size());
		Reference copy = area.GetAllSelectedReferences().get(0);
		assertEquals(64, copy.Start);
		assertSame(Track.m_references.get(0).RefPattern, copy.RefPattern);

		tap(panel.m_button_musicroom_selector_pianoroll);
		assertEquals(1, area.m_room);
		assertSame(copy, area.m_referenceHolder);
		return copy;
	}

	@Test
	public void penSelectMoveResizeCopyDeleteAndBack() throws Exception {
		Reference ref = openPianoRoll();
		// One SoundPool slot per octave from the track's bank; the missing octaves are resampled.
		String wave3 = content("Instruments/Piano/3.wav").getPath();
		assertEquals(content("Instruments/Piano/1.wav").getPath(), SoundManager.GetSoundResource(0));
		assertEquals(wave3, SoundManager.GetSoundResource(2));
		assertEquals(content(".temp/synth_padding_3").getPath(), SoundManager.GetSoundResource(3));

		// The pen puts key 35 (octave 3) at the touch, snapped to 16, and stretches it to the drag.
		tap(panel.m_button_musicroom_pen);
		drag(px(85), row(35), px(140), row(35), px(185), row(35));
		assertEquals(1, area.m_notes.size());
		Note note = area.m_notes.get(0);
		assertEquals(35, note.Note);
		assertEquals(80, note.Start);
		assertEquals(96, note.Length);
		ShadowSoundPool pool = Shadow.extract((SoundPool) field(SoundManager.class, "m_soundPool"));
		List<ShadowSoundPool.Playback> played = pool.getPathPlaybacks(wave3);
		assertEquals(1, played.size());
		assertEquals(note.NoteFreq, played.get(0).rate, 1e-6);

		tap(panel.m_button_musicroom_pointer);
		tap(px(120), row(35));
		assertTrue(note._selected);

		// The move button carries the selection: one key up and 64 units right, with a preview
		// of the new key.
		drag(panel.m_button_musicroom_selector_move, 64, -15);
		assertEquals(36, note.Note);
		assertEquals(144, note.Start);
		played = pool.getPathPlaybacks(wave3);
		assertEquals(1.875f, played.get(played.size() - 1).rate, 1e-6);

		drag(panel.m_button_musicroom_selector_resizeright, 32, 0);
		assertEquals(144, note.Start);
		assertEquals(128, note.Length);
		drag(panel.m_button_musicroom_selector_resizeleft, 32, 0);
		assertEquals(176, note.Start);
		assertEquals(96, note.Length);

		// Copy lands 32 units later and takes the selection; delete removes the copy.
		tap(panel.m_button_musicroom_copy);
		assertEquals(2, area.m_notes.size());
		Note copied = area.GetAllSelectedNotes().get(0);
		assertFalse(note._selected);
		assertEquals(208, copied.Start);
		assertEquals(96, copied.Length);
		assertEquals(36, copied.Note);
		tap(panel.m_button_musicroom_recycle);
		assertEquals(1, area.m_notes.size());
		assertSame(note, area.m_notes.get(0));

		// Back: the notes return to the pattern and every reference to it gets the width, in
		// whole bars (the note ends at 272 note units, past the first bar of 256).
		tap(panel.m_button_musicroom_back);
		assertEquals(2, area.m_room);
		assertEquals(1, ref.RefPattern.m_notes.size());
		assertSame(note, ref.RefPattern.m_notes.get(0));
		for (Reference r : Track.m_references) {
			assertEquals(128, r.Width);
		}
	}

	@Test
	public void resizeKeepsTwoUnitsAndMoveStopsAtTheStart() throws Exception {
		openPianoRoll();
		tap(panel.m_button_musicroom_pen);
		drag(px(85), row(35), px(120), row(35));
		Note note = area.m_notes.get(0);
		assertEquals(32, note.Length);
		tap(panel.m_button_musicroom_pointer);
		tap(px(90), row(35));

		// Resizing left past the right edge leaves 2 units ending where the note ended.
		drag(panel.m_button_musicroom_selector_resizeleft, 64, 0);
		assertEquals(110, note.Start);
		assertEquals(2, note.Length);
		// A 2-unit note counts as 0 long when stretched right, so 16 gives 16.
		drag(panel.m_button_musicroom_selector_resizeright, 16, 0);
		assertEquals(16, note.Length);
		drag(panel.m_button_musicroom_selector_resizeright, -64, 0);
		assertEquals(2, note.Length);
		assertEquals(110, note.Start);

		// Moved left of the pattern's start, the note stops at 0.
		Button move = panel.m_button_musicroom_selector_move;
		drag(move, area.Area_X - 40 - move.X, 0);
		assertEquals(0, note.Start);
		assertEquals(35, note.Note);
	}

	@Test
	public void moveAtTheFinestSnapWhenZoomedOut() throws Exception {
		openPianoRoll();
		tap(panel.m_button_musicroom_pen);
		tap(px(85), row(35));
		Note note = area.m_notes.get(0);
		tap(panel.m_button_musicroom_pointer);
		tap(px(90), row(35));
		// Zoom 4 and snap 2: the grid is finer than a screen pixel.
		tap(panel.m_button_musicroom_zoomOut);
		tap(panel.m_button_musicroom_zoomOut);
		for (int i = 0; i < 3; i++) tap(panel.m_button_musicroom_snapLevel);
		assertEquals(4, area.Zoom_PianoRoll);
		assertEquals(2, area.SnapLevel);
		drag(panel.m_button_musicroom_selector_move, 16, 0);
		assertEquals(144, note.Start);
		assertEquals(35, note.Note);
	}

	@Test
	public void noteSettingsSetVolumeAndPanOfTheSelectedNotes() throws Exception {
		openPianoRoll();
		tap(panel.m_button_musicroom_pen);
		tap(px(325), row(34));
		tap(px(85), row(35));
		tap(px(165), row(36));
		// Kept in time order: a, b, c (c was drawn first).
		Note a = area.m_notes.get(0), b = area.m_notes.get(1), c = area.m_notes.get(2);
		assertEquals(160, b.Start);
		assertEquals(320, c.Start);

		// A rubber band over keys 35..37 and units 60..260 takes a and b, not c.
		tap(panel.m_button_musicroom_pointer);
		drag(px(60), row(37) - 10, px(160), row(36), px(260), row(35) + 11);
		assertEquals(2, area.GetAllSelectedNotes().size());
		assertFalse(c._selected);

		tap(panel.m_button_musicroom_selector_noteSettings);
		assertTrue(area.m_frmNoteSettings.Enable);
		Slider volume = field(area.m_frmNoteSettings, "m_slider_volyme");
		Slider pan = field(area.m_frmNoteSettings, "m_slider_pan");
		dragKnob(volume, 55);
		dragKnob(pan, -33);
		tap((Button) field(area.m_frmNoteSettings, "m_button_form_sound_done"));
		assertFalse(area.m_frmNoteSettings.Enable);
		for (Note n : new Note[] { a, b }) {
			assertEquals(0.5f, n.Volyme, 1e-6);
			assertEquals(0.6f, n.Pan, 1e-6);
		}
		assertEquals(1f, c.Volyme, 0);
		assertEquals(0f, c.Pan, 0);

		// A tap takes b out of the selection and marks it as the last touched (drawn highlighted).
		// With one note selected the form opens on its values; exit leaves the note as it was.
		tap(px(170), row(36));
		assertFalse(b._selected);
		assertEquals(b.ID, area.LastSelectedNote);
		tap(panel.m_button_musicroom_selector_noteSettings);
		assertEquals(55, volume.PositionVertical);
		assertEquals(22, pan.PositionVertical);
		dragKnob(volume, -55);
		tap((Button) field(area.m_frmNoteSettings, "m_button_form_sound_exit"));
		assertFalse(area.m_frmNoteSettings.Enable);
		assertEquals(0.5f, a.Volyme, 1e-6);
	}
}
