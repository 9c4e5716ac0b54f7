package telrilix.application.Conversions;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The events of one MIDI track (MTrk), kept as bytes: a track name, then note on and note off
 * events on channel 1 with variable-length delta times.
 */
public class MidiFormatTrackData {

	private ByteArrayOutputStream m_events = new ByteArrayOutputStream();

	public MidiFormatTrackData(String name)
	{
		if (name == null) name = "";
		byte[] text = name.getBytes(Charset.forName("UTF-8"));
		// Track name meta event
		WriteVariableLength(m_events, 0);
		m_events.write(0xFF);
		m_events.write(0x03);
		WriteVariableLength(m_events, text.length);
		m_events.write(text, 0, text.length);
	}

	public void noteOn(int delta, int key, int velocity)
	{
		WriteVariableLength(m_events, Math.max(0, delta));
		m_events.write(0x90);
		m_events.write(Clamp7(key));
		m_events.write(Clamp7(velocity));
	}

	public void noteOff(int delta, int key)
	{
		WriteVariableLength(m_events, Math.max(0, delta));
		m_events.write(0x80);
		m_events.write(Clamp7(key));
		m_events.write(0);
	}

	/** The events followed by the end-of-track event, without the chunk header. */
	byte[] GetEvents()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] events = m_events.toByteArray();
		out.write(events, 0, events.length);
		WriteVariableLength(out, 0);
		out.write(0xFF);
		out.write(0x2F);
		out.write(0x00);
		return out.toByteArray();
	}

	/** Seven bits per byte, most significant first, the high bit set on all but the last. */
	static void WriteVariableLength(ByteArrayOutputStream out, int value)
	{
		int buffer = value & 0x7F;
		while ((value >>>= 7) > 0)
		{
			buffer <<= 8;
			buffer |= (value & 0x7F) | 0x80;
		}
		while (true)
		{
			out.write(buffer & 0xFF);
			if ((buffer & 0x80) != 0) buffer >>>= 8;
			else break;
		}
	}

	private static int Clamp7(int value)
	{
		return Math.max(0, Math.min(127, value));
	}
}
