package telrilix.application.Conversions;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundTracker;

/**
 * Writes a standard MIDI file (format 1, 16 ticks per quarter note, one tick per track unit):
 * a tempo track, then one track per entry of TrackDataEvents.
 */
public class MidiFormat {

	static final int DIVISION = 16;

	public ArrayList<MidiFormatTrackData> TrackDataEvents = new ArrayList<MidiFormatTrackData>();
	private float m_bpm = 120;

	public MidiFormat()
	{
	}

	public void SetBPM(float bpm)
	{
		m_bpm = bpm;
	}

	/**
	 * A track unit is 128 × Tempo frames at 44100 Hz and a beat is 16 track units, so Tempo 10
	 * gives about 129 bpm.
	 */
	public static float GetBPM_byUnit()
	{
		return 44100f * 60f / (2048f * SoundTracker.Tempo);
	}

	public void writeToFile(String path) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Header
		WriteText(out, "MThd");
		WriteInt(out, 6, 4);
		WriteInt(out, 1, 2);                          // format 1
		WriteInt(out, TrackDataEvents.size() + 1, 2); // tempo track + one per pattern
		WriteInt(out, DIVISION, 2);

		// Tempo track: set tempo in microseconds per quarter note, then end of track
		int microseconds = Math.round(60000000f / m_bpm);
		microseconds = Math.max(1, Math.min(0xFFFFFF, microseconds));
		ByteArrayOutputStream tempo = new ByteArrayOutputStream();
		tempo.write(0x00);
		tempo.write(0xFF);
		tempo.write(0x51);
		tempo.write(0x03);
		WriteInt(tempo, microseconds, 3);
		tempo.write(0x00);
		tempo.write(0xFF);
		tempo.write(0x2F);
		tempo.write(0x00);
		WriteTrack(out, tempo.toByteArray());

		for (MidiFormatTrackData track : TrackDataEvents)
			WriteTrack(out, track.GetEvents());

		FileOutputStream file = new FileOutputStream(path);
		try {
			out.writeTo(file);
		}
		finally {
			file.close();
		}
	}

	private static void WriteTrack(ByteArrayOutputStream out, byte[] events)
	{
		WriteText(out, "MTrk");
		WriteInt(out, events.length, 4);
		out.write(events, 0, events.length);
	}

	private static void WriteText(ByteArrayOutputStream out, String text)
	{
		for (int i = 0; i < text.length(); i++)
			out.write(text.charAt(i));
	}

	// Big-endian, as MIDI files store numbers
	private static void WriteInt(ByteArrayOutputStream out, int value, int byteCount)
	{
		for (int i = byteCount - 1; i >= 0; i--)
			out.write((value >> (8 * i)) & 0xFF);
	}
}
