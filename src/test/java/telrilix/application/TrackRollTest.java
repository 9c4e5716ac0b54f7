package telrilix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.Track;

/**
 * The track roll (job 3), driven by touches: at 800x480 the view settles at TrackPositionX 110,
 * TrackPositionY 1000, so a screen x is content x + 110 and track t's 90 px row starts at
 * y 1390 - 90 t (track 15 at 40, 14 at 130, 13 at 220, 12 at 310).
 */
public class TrackRollTest extends AppTest {

	@Before
	public void settle() {
		// The first draw clamps the view; the second one uses it.
		draw();
	}

	private void tool(int y) {
		tap(780, y);
	}

	private Reference pen(float x, float y) {
		tool(24);
		tap(x, y);
		return area.GetReference(area.LastSelectedReference);
	}

	@Test
	public void penSelectMoveCopyDeleteAndSnap() {
		Reference a = pen(300, 150);
		// A new pattern, started on the bar under the touch (190 -> 128), on track 14.
		assertEquals(128, a.Start);
		assertEquals(64, a.Width);
		assertSame(area.m_track[14], a.RefTrack);
		assertEquals(1, Track.m_patterns.size());
		assertSame(Track.m_patterns.get(0), a.RefPattern);
		// The pen goes on painting the pattern placed last.
		Reference b = pen(500, 150);
		assertEquals(384, b.Start);
		assertSame(a.RefPattern, b.RefPattern);
		Reference c = pen(300, 350);
		assertSame(area.m_track[12], c.RefTrack);
		assertEquals(3, Track.m_references.size());

		// Pointer: a tap toggles the reference under it.
		tool(69);
		tap(270, 150);
		assertTrue(a.Selected);
		assertFalse(b.Selected);
		tap(270, 150);
		assertFalse(a.Selected);
		// A rubber band from track 15's row to track 13's takes what lies wholly inside it.
		drag(200, 100, 620, 240);
		assertTrue(a.Selected);
		assertTrue(b.Selected);
		assertFalse(c.Selected);

		// Snap cycles Beat, Bar/2, Bar and back; the button shows it.
		assertEquals("Beat", panel.m_button_musicroom_snapLevel.Text);
		tap(22, 214);
		assertEquals(32, area.SnapLevel_forTracks);
		assertEquals("Bar/2", panel.m_button_musicroom_snapLevel.Text);
		tap(22, 214);
		assertEquals("Bar", panel.m_button_musicroom_snapLevel.Text);

		// Move: the move button under the selection, dragged a bar right and a track down.
		float mx = panel.m_button_musicroom_selector_move.X + 20;
		float my = panel.m_button_musicroom_selector_move.Y + 20;
		assertEquals(398, mx, 1);
		drag(mx, my, mx + 40, my + 50, mx + 70, my + 90);
		assertEquals(192, a.Start);
		assertEquals(448, b.Start);
		assertSame(area.m_track[13], a.RefTrack);
		assertSame(area.m_track[13], b.RefTrack);
		assertSame(area.m_track[12], c.RefTrack);
		assertTrue(a.Selected && b.Selected);

		tap(22, 214);
		assertEquals(16, area.SnapLevel_forTracks);
		assertEquals("Beat", panel.m_button_musicroom_snapLevel.Text);

		// Copy: one bar later, the same pattern; the copies become the selection.
		tool(159);
		assertEquals(5, Track.m_references.size());
		assertFalse(a.Selected || b.Selected);
		int copies = 0;
		for (Reference r : Track.m_references) {
			if (r.Selected) {
				copies++;
				assertSame(a.RefPattern, r.RefPattern);
				assertSame(area.m_track[13], r.RefTrack);
				assertTrue(r.Start == 256 || r.Start == 512);
			}
		}
		assertEquals(2, copies);

		// Delete takes the selection only.
		tool(204);
		assertEquals(3, Track.m_references.size());
		assertTrue(Track.m_references.contains(a) && Track.m_references.contains(b) && Track.m_references.contains(c));
		assertFalse(area.SelectorRenderable);

		// The pen on the line at the top of track 14's row puts the reference on track 14.
		assertSame(area.m_track[14], pen(700, 130).RefTrack);
	}

	@Test
	public void makeUniqueAndNewPattern() {
		Reference a = pen(300, 150);
		Reference b = pen(500, 150);
		a.RefPattern.m_notes.add(new Note(0, 32, 1f, 0f, 60));
		tool(69);
		tap(270, 150);
		assertTrue(a.Selected);

		// Make unique: the reference gets a copy of its pattern, notes included.
		float ux = panel.m_button_musicroom_selector_makeUniq.X + 20;
		float uy = panel.m_button_musicroom_selector_makeUniq.Y + 20;
		tap(ux, uy);
		assertNotSame(b.RefPattern, a.RefPattern);
		assertEquals(1, a.RefPattern.m_notes.size());
		assertNotSame(b.RefPattern.m_notes.get(0), a.RefPattern.m_notes.get(0));
		assertEquals(60, a.RefPattern.m_notes.get(0).Note);
		assertEquals(1, b.RefPattern.m_notes.size());
		assertEquals(2, Track.m_patterns.size());
		assertFalse(a.Selected);

		// New: an empty pattern of one bar; the unique one, now unused, is dropped.
		a.Width = 128;
		tap(270, 150);
		java.util.ArrayList<Object> before = new java.util.ArrayList<Object>(Track.m_patterns);
		tap(panel.m_button_musicroom_selector_new.X + 20, panel.m_button_musicroom_selector_new.Y + 20);
		assertFalse(before.contains(a.RefPattern));
		assertTrue(a.RefPattern.m_notes.isEmpty());
		assertEquals(64, a.Width);
		assertEquals(2, Track.m_patterns.size());
		assertTrue(Track.m_patterns.contains(a.RefPattern) && Track.m_patterns.contains(b.RefPattern));
		assertEquals(1, b.RefPattern.m_notes.size());
	}

	@Test
	public void rangeMarkersAndZoom() {
		Reference a = pen(300, 150);

		// Range markers (pan tool): a drag in the y 30..50 strip sets start and end, snapped.
		tool(114);
		drag(238, 40, 330, 40, 430, 40);
		assertEquals(128, area.Starter_position);
		assertEquals(320, area.Ender_position);
		// Each marker is dragged by itself, and the view does not pan meanwhile.
		drag(430, 40, 500, 40);
		assertEquals(384, area.Ender_position);
		drag(240, 40, 174, 40);
		assertEquals(64, area.Starter_position);
		assertEquals(384, area.Ender_position);
		draw();
		assertEquals(110, area.TrackPositionX);
		// The end cannot pass the start; an empty range is dropped.
		drag(494, 40, 100, 40);
		assertEquals(-1, area.Starter_position);
		assertEquals(-1, area.Ender_position);

		// Zoom out 1 -> 2 -> 4 (and no further), in 4 -> 2 -> 1.
		tap(22, 164);
		assertEquals(2, area.Zoom_TrackRoll);
		// At zoom 2 the reference is drawn at half size: a tap with the pointer where it is drawn
		// finds it.
		tool(69);
		int row = area.TrackPositionY + 480 - area.track_Height * 15;
		tap(area.TrackPositionX + a.Start / 2 + 16, row + 10);
		assertTrue(a.Selected);
		// The track buttons answer only at zoom 1.
		tap(area.m_button_track_add[14]);
		assertFalse(area.m_frmTrackSettings.Enable);
		tap(22, 164);
		tap(22, 164);
		assertEquals(4, area.Zoom_TrackRoll);
		int centre = (400 - area.TrackPositionX) * 4;
		// Zooming in keeps the content under the screen's centre there.
		tap(22, 119);
		assertEquals(2, area.Zoom_TrackRoll);
		assertEquals(centre, (400 - area.TrackPositionX) * 2);
		tap(22, 119);
		tap(22, 119);
		assertEquals(1, area.Zoom_TrackRoll);
		assertEquals(centre, 400 - area.TrackPositionX);
	}
}
