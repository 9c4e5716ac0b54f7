/*
 * Holds one pattern, either a list of notes (type 0) or an audio file (type 1) with a coarse
 * waveform preview in m_audio_osc. A static counter shared by all patterns gives each new or
 * renewed pattern the next ID and a matching default name. CreateAudio switches a pattern to audio
 * and builds the preview, and DestroyAudio switches it back.
 */
package telrilix.application.SoundEngine;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Random;

public class Pattern {

	public int PatternType = 0; // 0 = Noting, 1 = Audio
	
	public String AudioFile = null;
	public byte[] m_audio_osc = null;
	public boolean Reversed = false;
	public float VolymeStart = 0.0f;
	public float VolymeEnd = 0.0f;
	
	public ArrayList<Note> m_notes = new ArrayList<Note>();
	
	public String Name = null;
	public Paint PaintColor = new Paint();
	private int ID; 
	private static int patternID = 0;
	public int OriginalWidth = 64;
	
	public Pattern()
	{
		patternID++;
		ID = patternID;
		Name = "Pattern "+patternID; 
        
		// Each channel is drawn from 30..129, and alpha is 170.
		Random random = new Random();
		int r = random.nextInt(100)+30; 
		int g = random.nextInt(100)+30; 
		int b = random.nextInt(100)+30; 
		PaintColor.setColor(Color.rgb(r, g, b));
		PaintColor.setAlpha(170);
	}
	public static void SetHighestID(int highestID)
	{
		patternID = highestID;
	}
	public static int GetHighestID()
	{
		return patternID;
	}
	public void ReNewID()
	{
		patternID++;
		ID = patternID;
		Name = "Pattern "+patternID; 
	}
	
	public void GenerateSoundData(ArrayList<Note> notes, String instrument)
	{
	}
	
	public int GetID()
	{
		return ID;
	}
	public void SetID(int id)
	{
		ID = id;
	}

	public void CreateAudio(String inputAudio)
	{
		try {
			PatternType = 1;
			m_notes.clear();
			
			AudioFile = inputAudio;
			
			// create Audio OSC
			SoundFile soundfile = new SoundFile(AudioFile);
			soundfile.Generate();
			
			SoundInfo audioData = new SoundInfo();
			audioData.SetSound(soundfile, 1, -1, false);
			
			// One preview byte per 1280 left-channel samples, rounded down: 128000 samples give
			// 100 entries, and the last one reads sample 126720, so ix stays in range. Each byte
			// is the sample divided by 512, so 32767 becomes 63.
			OriginalWidth = audioData.SoundDataShort_left.length/32/10/4;
			m_audio_osc = new byte[OriginalWidth];

			for (int i = 0; i < m_audio_osc.length; i++) {
				if ((i*32)*2 >= audioData.SoundDataShort_left.length) break;
				int ix = (i*32)*10*4;
				m_audio_osc[i] = (byte) ((audioData.SoundDataShort_left[ix])/256/2);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void DestroyAudio() {
		PatternType = 0;
		AudioFile = null;
		m_audio_osc = null;
	}
}
