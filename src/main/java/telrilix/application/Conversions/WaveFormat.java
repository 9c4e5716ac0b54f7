/*
 * Builds a 16-bit PCM WAV file on disk and edits its sample data in place. The constructor deletes
 * any file at the path and opens a fresh one for reading and writing. CreateWaveFile must run
 * next: it writes the 44-byte RIFF, fmt and data header and sizes the file. Write and Merge then
 * place samples at byte offsets counted from the end of that header, with Merge adding new samples
 * onto the stored ones and limiting the sum. GetSound reads back all bytes after the header. The
 * static helpers convert between samples and low-byte-first byte pairs.
 */
package telrilix.application.Conversions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import telrilix.application.SoundEngine.SoundFunctions;
import telrilix.application.helptools.Binary;

public class WaveFormat {
	/**
	 * Stays null when the constructor's open fails, because the FileNotFoundException is only
	 * printed.
	 */
	public RandomAccessFile waveFile=null;
	String SubChunk1ID = "fmt ";
	int Subchunk1Size = 16;
	int AudioFormat = 1;
	public int NumChannels = 2;
	int SampleRate = 22050;
	public int BitsPerSample=16;
	int ByteRate;
	int BlockAlign;
	String m_file = null;
	public WaveFormat(String file){
		try {
			m_file = file;
			File f = new File(m_file);
			// Deleting first makes the file start empty, so no old bytes survive beyond what this
			// object writes.
			if (f.exists())f.delete();
			waveFile = new RandomAccessFile(m_file,"rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	public void CreateWaveFile(int Channels, int BitsPerSamples, int SamplesRate, int TotalDataSamplesLength) throws IOException{
		BitsPerSample = BitsPerSamples;
		NumChannels = Channels;
		SampleRate = SamplesRate;
		// For the defaults of 22050 Hz, two channels and 16 bits: ByteRate = 22050 × 2 × 2 = 88200
		// and BlockAlign = 4.
		ByteRate = SampleRate * NumChannels * (BitsPerSample / 8);
		BlockAlign = NumChannels * (BitsPerSample / 8);
		String ChunkID = "RIFF";
		String Format = "WAVE";
		// This equals 36 plus the data byte count, which is the whole file minus the 8-byte RIFF
		// id and size. For example, 1000 samples per channel in stereo 16-bit give 4000 data bytes
		// and a ChunkSize of 4036.
		int ChunkSize = Subchunk1Size + 8 + 4 + NumChannels * TotalDataSamplesLength * (BitsPerSample / 8) + 8;
        byte[] riff = ChunkID.getBytes();
        waveFile.write(riff, 0, riff.length);
        byte[] chunkSize = Binary.ConvertIntToByteArray(ChunkSize, 4, true);
        waveFile.write(chunkSize, 0, chunkSize.length);
        byte[] wave = Format.getBytes();
        waveFile.write(wave, 0, wave.length);
        byte[] _subchunk1ID = SubChunk1ID.getBytes();
        waveFile.write(_subchunk1ID, 0, _subchunk1ID.length);
        byte[] _subchunk1Size = Binary.ConvertIntToByteArray(Subchunk1Size, 4, true);
        waveFile.write(_subchunk1Size, 0, _subchunk1Size.length);
        byte[] _audioFormat = Binary.ConvertIntToByteArray(AudioFormat, 2, true);
        waveFile.write(_audioFormat, 0, 2);
        byte[] _numChannels = Binary.ConvertIntToByteArray(NumChannels, 2, true);
        waveFile.write(_numChannels, 0, 2);
        byte[] _sampleRate = Binary.ConvertIntToByteArray(SampleRate, 4, true);
        waveFile.write(_sampleRate, 0, _sampleRate.length);
        byte[] _byteRate = Binary.ConvertIntToByteArray(ByteRate, 4, true);
        waveFile.write(_byteRate, 0, _byteRate.length);
        byte[] _blockAlign = Binary.ConvertIntToByteArray(BlockAlign, 2, true);
        waveFile.write(_blockAlign, 0, 2);
        byte[] _bitsPerSample = Binary.ConvertIntToByteArray(BitsPerSample, 2, true);
        waveFile.write(_bitsPerSample, 0, 2);
        int SubChunk2Size = NumChannels * TotalDataSamplesLength * (BitsPerSample / 8);

        String SubChunk2ID = "data";
        byte[] _subChunk2ID = SubChunk2ID.getBytes();
        waveFile.write(_subChunk2ID, 0, _subChunk2ID.length);
        byte[] _subChunk2Size = Binary.ConvertIntToByteArray(SubChunk2Size, 4, true);
        waveFile.write(_subChunk2Size, 0, _subChunk2Size.length);

        // Uses a fixed two bytes per sample, so this matches SubChunk2Size only when BitsPerSample
        // is 16.
        int dataLength = TotalDataSamplesLength*2*NumChannels;
        waveFile.setLength(44 + dataLength);
	}
	
	/**
	 * position is a byte offset into the data area, and 44 skips the header; length counts
	 * samples, and each sample is stored as 2 bytes.
	 */
	public void Write(int[] data,int position,int length) throws IOException{
		waveFile.seek(position+44);
		byte[] byteData = ConvertToBytes(data,length);
		waveFile.write(byteData, 0, byteData.length);

	}
	public void Write(byte[] data,int position,int length) throws IOException{
		waveFile.seek(position+44);
		waveFile.write(data,0,length);
	}
	/**
	 * Merge the data with exist data
	 * @param data the samples that will be added to the existing ones
	 * @param position data position
	 * @param length data length
	 */
	public void Merge(int[] data,int position,int length) throws IOException,java.lang.OutOfMemoryError{
		if (length>data.length)length = data.length;
		if (position < 0){
			// A negative position means the block begins before the data area. Because position is
			// in bytes and samples are 2 bytes, |position|/2 leading samples are dropped; for
			// example, -10 drops 5 samples and the rest is merged at offset 0.
			int remove = (Math.abs(position) / 2);
			if (data.length - remove < 1){
				return;
			}
			int[] newData = new int[data.length - remove];
			for (int i = 0; i < newData.length; i++){
				if (i + remove >= data.length){
					newData[i] = 0;
				}else{
					newData[i] = data[i + remove];
				}
			}
			position = 0;
			data = newData;
			length -= remove;
			if (length < 1) return;
		}				
		waveFile.seek(position+44);
		// Reads the length samples already stored at the target offset. Near the end of the file
		// the read can return fewer bytes, and unread slots stay zero.
		byte[] existingBytes = new byte[length*2];
		waveFile.read(existingBytes,0,length*2);
		int[] existingSamples = ConvertToInts(existingBytes,existingBytes.length);
		System.gc();
		// Adds pairwise only up to the shorter of the two arrays.
		for (int i = 0; i< data.length && i < existingSamples.length;i++){
			existingSamples[i] += (data[i]);			
		}
		System.gc();
		// The limited sum is written back over the same region, so the merge replaces the stored
		// samples.
		existingSamples = SoundFunctions.SpecialLimiter(existingSamples);
		Write(existingSamples,position,length/1);		
	}
	public static byte[] ConvertToBytes(int[] data,int length){
		byte[] byteData = new byte[length*2];
		for (int a=0,i=0;i<length && a<byteData.length;i++){
			// Low byte first, then the high byte. Bits above 16 are dropped, so 0x12345 becomes
			// 0x45, 0x23.
			byteData[a++] =(byte)(data[i]);
			byteData[a++] =(byte)(data[i] >> 8);			
		}
		return byteData;
	}
	public static byte[] ConvertToBytes(short[] data,int length){
		byte[] byteData = new byte[length*2];
		for (int a=0,i=0;i<length && a<byteData.length;i++){
			byteData[a++] =(byte)(data[i]);
			byteData[a++] =(byte)(data[i] >> 8);			
		}
		return byteData;
	}
	public static byte[] ConvertToBytes(short datum){
		byte[] byteData = new byte[2];
		byteData[0] = (byte)((datum));		//First byte of a datum
		byteData[1] = (byte) ((datum) >> 8);//Second byte of a datum
		return byteData;
	}
	public static int[] ConvertToInts(byte[] data,int length) throws java.lang.OutOfMemoryError{
		int[] intData = new int[data.length / 2];  
		int b = 0;
		if (length==-1){
			length = data.length;
		}
		for (int i = 0; i < length && i+1 < data.length && b < intData.length; i+= 2) {  
			// Joins each low/high byte pair and casts to short to restore the sign: 0xFF, 0x7F
			// gives 32767 and 0x00, 0x80 gives -32768. length counts bytes, -1 means the whole
			// array, and an odd trailing byte is ignored.
			intData[b] = (short)((data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8);  
			b ++;
		}  
		return intData;
	}
	public byte[] GetSound() throws IOException{
		// Returns everything after the 44-byte header as raw bytes.
		byte[] buffer = new byte[(int) (waveFile.length()-44)];
		waveFile.seek(44);
		waveFile.read(buffer);
		return buffer;
	}
	public void Close() throws IOException{
		waveFile.close();
	}
	public String GetFileName(){
		return m_file;
	}
}
