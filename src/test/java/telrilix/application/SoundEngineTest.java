package telrilix.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundData;
import telrilix.application.SoundEngine.SoundFile;
import telrilix.application.SoundEngine.SoundFunctions;
import telrilix.application.SoundEngine.SoundManager;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;

/**
 * Sound banks (issue 4): instrument, drum kit and looped instrument folders chosen in the track
 * settings form, and the RIFF header reading of their waves.
 */
public class SoundEngineTest extends AppTest {

	/** Track i's add button, then the form's up/down scroller moved down steps items, then done. */
	void chooseInstrument(int track, int steps) throws Exception {
		tap(area.m_button_track_add[track]);
		assertTrue(area.m_frmTrackSettings.Enable);
		ButtonScroll updown = field(area.m_frmTrackSettings, "m_buttonScroll_form_sound_instrument_updown");
		float x = updown.X + 5;
		float y = updown.Y + 5;
		if (steps > 0) drag(x, y, x, y + steps * 10 + 5);
		tap((Button) field(area.m_frmTrackSettings, "m_button_form_sound_done"));
		assertFalse(area.m_frmTrackSettings.Enable);
	}

	/** Pen tap on track i (index into m_button_track_add) at screen x; returns the new reference. */
	Reference pen(int track, float x) {
		tap(780, 24);
		tap(x, area.m_button_track_add[track].Y);
		return Track.m_references.get(Track.m_references.size() - 1);
	}

	static ArrayList<String> names(SoundData bank) {
		ArrayList<String> names = new ArrayList<String>();
		for (SoundFile file : bank.Children) names.add(file.getName());
		return names;
	}

	@Test
	public void instrumentLoadsThroughTrackSettingsAndPlaysInThePianoRoll() throws Exception {
		// Written out of name order; a text file in the folder is no wave.
		wave("Instruments/Piano/3.wav", 4000, 880, 0, 0);
		wave("Instruments/Piano/2.wav", 6000, 440, 100, 2000);
		wave("Instruments/Piano/1.wav", 8000, 220, 0, 0);
		new FileOutputStream(content("Instruments/Piano/notes.txt")).close();

		chooseInstrument(15, 0);
		Track track = area.m_track[15];
		assertEquals("iPiano", track.Instrument);
		assertEquals(0, track.soundData.Type);
		assertEquals("[1.wav, 2.wav, 3.wav]", names(track.soundData).toString());
		SoundFile plain = track.soundData.Children.get(0);
		SoundFile looped = track.soundData.Children.get(1);
		assertEquals(2, plain.Channels);
		assertEquals(44, plain.DataStartFrom);
		assertEquals(8000 * 4, plain.DataLength);
		assertEquals(-1, plain.OriginalLoopStartSample);
		assertEquals(-1, plain.LoopEndSample);
		assertEquals(44 + 68, looped.DataStartFrom);
		assertEquals(100, looped.OriginalLoopStartSample);
		assertEquals(2000, looped.OriginalLoopEndSample);
		assertEquals(100, looped.LoopStartSample);

		// The piano roll loads one wave per octave into SoundManager; a pen note plays its octave.
		Reference ref = pen(15, 110);
		tap(780, 69);
		tap(130, area.m_button_track_add[15].Y);
		tap(panel.m_button_musicroom_selector_pianoroll);
		assertEquals(1, area.m_room);
		for (int i = 0; i < 3; i++)
			assertEquals(track.soundData.Children.get(i).FileAddress, SoundManager.GetSoundResource(i));
		tap(780, 24);
		tap(300, 435); // key 30, octave 3
		assertEquals(1, area.m_notes.size());
		assertEquals(3, area.m_notes.get(0).NoteOctave);
		SoundPool pool = field(SoundManager.class, "m_soundPool");
		assertTrue(Shadows.shadowOf(pool).wasPathPlayed(track.soundData.Children.get(2).FileAddress));
		assertTrue(ref.RefPattern.m_notes.isEmpty());
	}

	@Test
	public void drumKitAndLoopedInstrumentTakeTheirType() throws Exception {
		wave("Drums/Kit/snare.wav", 2000, 300, 0, 0);
		wave("Drums/Kit/kick.wav", 2000, 60, 0, 0);
		wave("Drums/Kit/hat.wav", 2000, 5000, 0, 0);
		File pad = wave("Instruments looped/Pad/pad.wav", 4410, 441, 1005, 2000);
		wave("Instruments/Piano/1.wav", 4410, 441, 1005, 2000);

		// List: none, .Instruments:, iPiano, .Looped instruments:, lPad, .Drums:, dKit
		chooseInstrument(14, 2);
		assertEquals("dKit", area.m_track[14].Instrument);
		assertEquals(1, area.m_track[14].soundData.Type);
		assertEquals("[hat.wav, kick.wav, snare.wav]", names(area.m_track[14].soundData).toString());
		chooseInstrument(13, 1);
		assertEquals("lPad", area.m_track[13].Instrument);
		int loopedType = area.m_track[13].soundData.Type;
		assertTrue(loopedType != 0 && loopedType != 1);
		chooseInstrument(12, 0);

		// One pattern on both tracks, a note twice as long as the wave (28 note units = 8960
		// frames at Tempo 10), rendered by "convert to audio". The looped instrument repeats its
		// smpl loop (1005..2000, end included) up to the note's end; the plain instrument plays
		// the same wave straight through its data, then is silent.
		SoundTracker.Tempo = 10;
		Reference looped = pen(13, 110);
		Reference plain = pen(12, 110);
		looped.RefPattern.m_notes.add(new Note(0, 28, 1, 0, 1));
		short[] source = left(pad, 44 + 68);
		short[] loopedSound = converted(looped);
		short[] plainSound = converted(plain);
		assertArrayEquals(Arrays.copyOf(source, 4410), Arrays.copyOf(plainSound, 4410));
		assertEquals(0, peak(plainSound, 4410, plainSound.length));
		assertArrayEquals(Arrays.copyOf(source, 2001), Arrays.copyOf(loopedSound, 2001));
		assertArrayEquals(Arrays.copyOfRange(source, 1005, 2001), Arrays.copyOfRange(loopedSound, 2001, 2997));
		assertTrue(peak(loopedSound, 8000, 8960) > 10000);
		assertEquals(0, peak(loopedSound, 8960, loopedSound.length));
	}

	short[] converted(Reference ref) throws IOException {
		area.ConvertToAudio(ref);
		assertEquals(1, ref.RefPattern.PatternType);
		return left(new File(ref.RefPattern.AudioFile), 44);
	}

	/** The left channel of a stereo WAV whose data starts at byte start. */
	static short[] left(File file, int start) throws IOException {
		byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
		ByteBuffer b = ByteBuffer.wrap(bytes, start, bytes.length - start).order(ByteOrder.LITTLE_ENDIAN);
		short[] left = new short[(bytes.length - start) / 4];
		for (int i = 0; i < left.length; i++) {
			left[i] = b.getShort();
			b.getShort();
		}
		return left;
	}

	static int peak(short[] sound, int from, int to) {
		int peak = 0;
		for (int i = from; i < to && i < sound.length; i++) peak = Math.max(peak, Math.abs(sound[i]));
		return peak;
	}

	@Test
	public void limiterBringsTheLastHalfWavesIntoRange() {
		// Left channel: three half waves over the 16-bit range, the last two at the end.
		int[] sound = SoundFunctions.SpecialLimiter(new int[] { 100, 1, 40000, 1, -100, 1, -40000, 1, 100, 1, 50000, 1 });
		for (int i = 0; i < sound.length; i += 2) {
			assertTrue(sound[i] + " at " + i, sound[i] >= -32768 && sound[i] <= 32767);
		}
	}

	@Test
	public void headerChunksAreWalkedBySize() throws Exception {
		// Mono; an odd-sized LIST chunk (with its pad byte) and a smpl loop before data, a data
		// chunk that claims more than the file holds.
		ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(0).put("WAVE".getBytes());
		b.put("LIST".getBytes()).putInt(5).put("INFOx".getBytes()).put((byte) 0);
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(44100)
				.putInt(88200).putShort((short) 2).putShort((short) 16);
		b.put("smpl".getBytes()).putInt(60);
		for (int i = 0; i < 7; i++) b.putInt(0);
		b.putInt(1).putInt(0).putInt(0).putInt(0).putInt(10).putInt(20).putInt(0).putInt(0);
		b.put("data".getBytes()).putInt(1000);
		int dataStart = b.position();
		for (int i = 0; b.position() < 200; i++) b.putShort((short) (i + 1));
		File file = content("odd.wav");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		SoundFile sound = new SoundFile(file.getPath());
		sound.Generate();
		assertEquals(1, sound.Channels);
		assertEquals(dataStart, sound.DataStartFrom);
		assertEquals(200 - dataStart, sound.DataLength);
		assertArrayEquals(new int[] { 10, 20, 10, 20 }, new int[] { sound.OriginalLoopStartSample,
				sound.OriginalLoopEndSample, sound.LoopStartSample, sound.LoopEndSample });

		// Not a wave: Generate throws; a bank that is missing or holds no wave does not load.
		File text = content("Instruments/Text/a.wav");
		text.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("just some text, no RIFF".getBytes());
		}
		try {
			new SoundFile(text.getPath()).Generate();
			fail();
		} catch (IOException expected) {
		}
		content("Instruments/Empty").mkdirs();
		assertFalse(new SoundData().LoadSoundBank("iEmpty"));
		assertFalse(new SoundData().LoadSoundBank("iMissing"));
		assertFalse(new SoundData().LoadSoundBank("dEmty"));
	}
}
