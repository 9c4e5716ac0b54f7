package telrilix.application.SoundEngine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One WAV file of a sound bank or an audio pattern. Generate reads its RIFF header.
 */
public class SoundFile extends File {

	private static final long serialVersionUID = 1L;

	public String FileAddress = null;

	public int Channels = 0;
	// Byte offset of the PCM data in the file, and its byte count.
	public int DataStartFrom = 0;
	public int DataLength = 0;

	// Loop points in sample frames from the first loop of the "smpl" chunk, -1 when there is none.
	public int OriginalLoopStartSample = -1;
	public int OriginalLoopEndSample = -1;
	// SoundInfo.SetSound rescales these when it stretches the pitch.
	public int LoopStartSample = -1;
	public int LoopEndSample = -1;

	public SoundFile(String path)
	{
		super(path);
		FileAddress = path;
	}

	/**
	 * Walks the RIFF chunks by their sizes (odd sizes carry a pad byte), so other chunks (LIST,
	 * fact, ...) are skipped. A data chunk that claims more than the file holds is cut to the file.
	 */
	public void Generate() throws IOException
	{
		Channels = 0;
		DataStartFrom = 0;
		DataLength = 0;
		OriginalLoopStartSample = -1;
		OriginalLoopEndSample = -1;

		RandomAccessFile file = new RandomAccessFile(this, "r");
		try {
			long fileLength = file.length();
			byte[] id = new byte[4];
			file.readFully(id);
			if (!new String(id, "US-ASCII").equals("RIFF"))
				throw new IOException("Not a RIFF file: " + FileAddress);
			file.skipBytes(4);
			file.readFully(id);
			if (!new String(id, "US-ASCII").equals("WAVE"))
				throw new IOException("Not a WAVE file: " + FileAddress);

			boolean foundData = false;
			long pos = 12;
			while (pos + 8 <= fileLength)
			{
				file.seek(pos);
				file.readFully(id);
				String chunkID = new String(id, "US-ASCII");
				long size = readInt(file) & 0xffffffffL;
				long start = pos + 8;

				if (chunkID.equals("fmt ") && size >= 4)
				{
					file.skipBytes(2); // audio format
					Channels = readShort(file);
				}
				else if (chunkID.equals("data"))
				{
					foundData = true;
					DataStartFrom = (int)start;
					long length = Math.min(size, fileLength - start);
					DataLength = (int)Math.min(length, Integer.MAX_VALUE);
				}
				else if (chunkID.equals("smpl") && size >= 60)
				{
					// 36 bytes of sampler fields (the loop count at 28), then 24 bytes per loop:
					// cue id, type, start, end, fraction, play count.
					file.seek(start + 28);
					int loops = readInt(file);
					if (loops > 0)
					{
						file.seek(start + 36 + 8);
						OriginalLoopStartSample = readInt(file);
						OriginalLoopEndSample = readInt(file);
					}
				}

				pos = start + size + (size & 1);
			}

			if (!foundData)
				throw new IOException("No data chunk: " + FileAddress);
		}
		finally {
			file.close();
		}

		LoopStartSample = OriginalLoopStartSample;
		LoopEndSample = OriginalLoopEndSample;
	}

	// Little-endian reads
	private static int readInt(RandomAccessFile file) throws IOException
	{
		int b0 = file.read(), b1 = file.read(), b2 = file.read(), b3 = file.read();
		if ((b0 | b1 | b2 | b3) < 0) throw new IOException("Unexpected end of file");
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	private static int readShort(RandomAccessFile file) throws IOException
	{
		int b0 = file.read(), b1 = file.read();
		if ((b0 | b1) < 0) throw new IOException("Unexpected end of file");
		return b0 | (b1 << 8);
	}
}
