package telrilix.application;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;

import org.junit.After;
import org.junit.Test;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.TextBox;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;

/**
 * Job 12: the song's patterns saved as a standard MIDI file from the save form, read back with
 * javax.sound.midi; and the bpm shown on the Panel.
 */
public class MidiExportTest extends AppTest {

	@After
	public void resetTempo() {
		SoundTracker.Tempo = 10;
	}

	@Test
	public void savesPatternsAsMidiAndShowsBpm() throws Exception {
		// The tempo slider sets the tempo the file gets; the panel shows its bpm,
		// 44100 × 60 / (2048 × Tempo).
		draw();
		float knob = panel.m_slider_tempo.X + panel.m_slider_tempo.PositionHorizont + 8;
		drag(knob, 8, knob - 10, 8, knob - 20, 8);
		assertNotEquals(10, SoundTracker.Tempo, 0);
		assertTrue(drawnTexts().contains("Tempo: " + Math.round(44100 * 60 / (2048 * SoundTracker.Tempo)) + " bpm"));

		// Track 1 gets an instrument; the pen places a reference and the piano roll gets two notes:
		// one of 140 ticks (a two-byte delta) and a short one after it on another key.
		wave("Instruments/Piano/1.wav", 4410, 440, 0, 0);
		tap(area.m_button_track_add[15]);
		tap(field(area.m_frmTrackSettings, "m_button_form_sound_done"));
		tap(780, 20); // pen
		tap(200, 90);
		tap(780, 65); // pointer
		tap(200, 90);
		tap(panel.m_button_musicroom_selector_pianoroll);
		assertEquals(1, area.m_room);
		tap(780, 20);
		drag(130, 300, 400, 300, 690, 300);
		drag(730, 250, 750, 250);
		tap(20, 255); // back
		// A second reference on Track 2 shares the pattern; make unique gives it a pattern of its own.
		tap(780, 20);
		tap(200, 175);
		tap(780, 65);
		tap(200, 175);
		tap(panel.m_button_musicroom_selector_makeUniq);
		assertEquals(2, Track.m_patterns.size());

		// Save, MIDI, name box, key "1", done on the keyboard, done on the form.
		menu("Save");
		tap(field(area.m_frmExportSong, "m_button_midi"));
		TextBox box = field(area.m_frmExportSong, "m_txt_filename");
		tap(box.X + 10, box.Y + 10);
		tap(AppTest.<Button[]>field(area.m_virtualKeyboard, "m_button_key")[0]);
		tap(field(area.m_virtualKeyboard, "m_button_form_sound_done"));
		tap(field(area.m_frmExportSong, "m_button_form_sound_done"));
		assertFalse(area.m_frmExportSong.Enable);

		File file = content("Exported MIDIs/Untitled1.mid");
		assertTrue(file.exists());
		Sequence sequence = MidiSystem.getSequence(file);
		assertEquals(Sequence.PPQ, sequence.getDivisionType(), 0);
		assertEquals(16, sequence.getResolution());
		assertEquals(1 + Track.m_patterns.size(), sequence.getTracks().length);

		// Tempo track: microseconds per quarter note = 60,000,000 / bpm.
		int tempo = -1;
		javax.sound.midi.Track tempoTrack = sequence.getTracks()[0];
		for (int i = 0; i < tempoTrack.size(); i++) {
			if (tempoTrack.get(i).getMessage() instanceof MetaMessage) {
				MetaMessage meta = (MetaMessage) tempoTrack.get(i).getMessage();
				byte[] d = meta.getData();
				if (meta.getType() == 0x51) tempo = (d[0] & 0xFF) << 16 | (d[1] & 0xFF) << 8 | (d[2] & 0xFF);
			}
		}
		assertEquals(Math.round(2048 * SoundTracker.Tempo * 1000000 / 44100), tempo);

		// One track per pattern, each note as the piano roll holds it, its deltas counted from the
		// start of its own track.
		for (int p = 0; p < Track.m_patterns.size(); p++) {
			Pattern pattern = Track.m_patterns.get(p);
			assertEquals(2, pattern.m_notes.size());
			assertTrue(pattern.m_notes.get(0).Start > 0 && pattern.m_notes.get(0).Length / 4 > 127);
			List<String> expected = new ArrayList<String>();
			for (Note note : pattern.m_notes) {
				expected.add("on " + (note.Note - 1 + 12) + " " + (int) (note.Volyme * 127) + " " + note.Start / 4);
				expected.add("off " + (note.Note - 1 + 12) + " " + (note.Start + note.Length) / 4);
			}
			List<String> read = new ArrayList<String>();
			javax.sound.midi.Track track = sequence.getTracks()[p + 1];
			String name = null;
			for (int i = 0; i < track.size(); i++) {
				MidiEvent event = track.get(i);
				if (event.getMessage() instanceof ShortMessage) {
					ShortMessage m = (ShortMessage) event.getMessage();
					assertEquals(0, m.getChannel());
					if (m.getCommand() == ShortMessage.NOTE_ON)
						read.add("on " + m.getData1() + " " + m.getData2() + " " + event.getTick());
					else if (m.getCommand() == ShortMessage.NOTE_OFF)
						read.add("off " + m.getData1() + " " + event.getTick());
				} else if (((MetaMessage) event.getMessage()).getType() == 3) {
					name = new String(((MetaMessage) event.getMessage()).getData(), "UTF-8");
				}
			}
			assertEquals(pattern.Name, name);
			assertTrue(read.containsAll(expected));
			assertEquals(expected.size(), read.size());
		}
	}
}
