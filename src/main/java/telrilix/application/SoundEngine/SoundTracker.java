package telrilix.application.SoundEngine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import OwnExceptions.StopException;
import android.media.MediaPlayer;
import telrilix.application.Application;
import telrilix.application.MidiArea;
import telrilix.application.Conversions.WaveFormat;
import telrilix.application.helptools.FolderHandler;

/**
 * The sequencer engine: renders the song (or the piano roll's notes) into a WAV in .temp and
 * plays it with MediaPlayer. All sound is 44100 Hz, 2 channels, 16 bit, interleaved left/right.
 * Time base: one note unit (Note.Start, Length) is 32 × Tempo frames, one track unit
 * (Reference.Start, Width) is 4 note units.
 */
public class SoundTracker {

	public static float Tempo = 10;

	public MediaPlayer mPlayer = null;
	public volatile boolean isPlaying = false;
	// Cleared by MidiArea.StaticStop or Stop to cancel a running render.
	public volatile boolean isGenerating = false;

	private volatile int m_progress = 0;
	// Data bytes of the file being played, for GetOsc
	private byte[] m_sound = null;

	public SoundTracker()
	{
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// The song ends as a press on stop would.
				Application.This.m_panel.midiArea.StaticStop(true);
			}
		});
	}

	/**
	 * Renders the song and plays it: the track roll's range when both markers are set, else from 0
	 * to the end of the last reference.
	 */
	public boolean play(Track[] tracks)
	{
		MidiArea midiArea = Application.This.m_panel.midiArea;
		int from = 0;
		int to = SongEnd(tracks);
		if (midiArea.Starter_position != -1 && midiArea.Ender_position != -1)
		{
			from = Frames(midiArea.Starter_position * 4);
			to = Frames(midiArea.Ender_position * 4);
		}
		if (to <= from) return false;

		isGenerating = true;
		m_progress = 0;
		try
		{
			String file = TempFolder() + "play.wav";
			if (!RenderSong(tracks, from, to - from, file)) return false;
			return Start(file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isPlaying = false;
			return false;
		}
		finally
		{
			isGenerating = false;
		}
	}

	/**
	 * The piano roll's play: midiArea.m_notes on ref's track and channel, over ref._prepeareWidth
	 * track units, within the piano roll's markers (note units) when both are set.
	 */
	public boolean play(Reference ref)
	{
		Track track = ref.RefTrack;
		if (track == null || !track.Enable || track.soundData == null) return false;
		MidiArea midiArea = Application.This.m_panel.midiArea;
		int width = ref._prepeareWidth * 4;
		int from = 0;
		int to = Frames(width);
		if (midiArea.Starter_position != -1 && midiArea.Ender_position != -1)
		{
			from = Frames(midiArea.Starter_position);
			to = Frames(midiArea.Ender_position);
		}
		if (to <= from) return false;

		isGenerating = true;
		m_progress = 0;
		try
		{
			int[] data = RenderNotes(track, midiArea.m_notes, width);
			if (data == null) return false;
			FXModule fx = midiArea.m_FXModules[track.FXModuleID];
			if (fx.Enable)
				data = SoundFunctions.SpecialLimiter(fx.Process(data));
			else
				data = new int[data.length];

			String file = TempFolder() + "play.wav";
			WriteWave(file, data, from, to - from);
			if (!isGenerating) return false;
			return Start(file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isPlaying = false;
			return false;
		}
		finally
		{
			isGenerating = false;
		}
	}

	/**
	 * Renders the whole song into file (the wave export).
	 */
	public void Generate(Track[] tracks, String file) throws StopException
	{
		isGenerating = true;
		m_progress = 0;
		try
		{
			if (!RenderSong(tracks, 0, SongEnd(tracks), file))
				throw new StopException();
		}
		catch (StopException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			isGenerating = false;
		}
	}

	/**
	 * Renders one reference on its track's instrument, without the channel, into file (convert to
	 * audio). False when nothing could be rendered.
	 */
	public boolean GenerateReference(Reference ref, String file)
	{
		if (ref.RefTrack == null || ref.RefTrack.soundData == null || ref.RefPattern == null) return false;
		isGenerating = true;
		try
		{
			int[] data = RenderPattern(ref.RefTrack, ref);
			if (data == null || data.length == 0) return false;
			WriteWave(file, SoundFunctions.SpecialLimiter(data), 0, data.length / 2);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			isGenerating = false;
		}
	}

	public String GetGenerateProcess()
	{
		if (!isGenerating) return null;
		return "Gen " + m_progress + "%";
	}

	/**
	 * Stereo frames (44100 Hz) from the start of what is playing.
	 */
	public int GetPosition()
	{
		if (!isPlaying) return 0;
		try
		{
			return (int)((long)mPlayer.getCurrentPosition() * 44100 / 1000);
		}
		catch (IllegalStateException e)
		{
			return 0;
		}
	}

	/**
	 * count samples from the current position (left and right averaged), each 16-bit value >> 8.
	 */
	public byte[] GetOsc(int count)
	{
		byte[] sound = m_sound;
		if (!isPlaying || sound == null) return new byte[0];
		int pos = GetPosition() * 4;
		int n = Math.max(0, Math.min(count, (sound.length - pos) / 4));
		byte[] osc = new byte[n];
		for (int i = 0; i < n; i++, pos += 4)
		{
			int left = (short)((sound[pos] & 0xff) | (sound[pos + 1] << 8));
			int right = (short)((sound[pos + 2] & 0xff) | (sound[pos + 3] << 8));
			osc[i] = (byte)(((left + right) / 2) >> 8);
		}
		return osc;
	}

	public void Stop()
	{
		isGenerating = false;
		isPlaying = false;
		m_sound = null;
		try
		{
			mPlayer.reset();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	public void ReleaseAll()
	{
		Stop();
		mPlayer.release();
	}

	private boolean Start(String file) throws IOException
	{
		m_sound = ReadData(file);
		mPlayer.reset();
		mPlayer.setDataSource(file);
		mPlayer.prepare();
		isPlaying = true;
		mPlayer.start();
		return true;
	}

	/**
	 * Mixes every reference of the playable tracks that lies in from..from+frames into file.
	 * False when stopped midway.
	 */
	private boolean RenderSong(Track[] tracks, int from, int frames, String file) throws IOException
	{
		MidiArea midiArea = Application.This.m_panel.midiArea;
		ArrayList<Reference> refs = new ArrayList<Reference>();
		for (Reference ref : new ArrayList<Reference>(Track.m_references))
		{
			if (ref.RefPattern != null && Playable(ref.RefTrack, tracks) && ref.RefTrack.soundData != null
					&& Frames(ref.Start * 4) < from + frames && ReferenceEnd(ref) > from)
				refs.add(ref);
		}

		WaveFormat wav = new WaveFormat(file);
		try
		{
			wav.CreateWaveFile(2, 16, 44100, frames);
			for (int i = 0; i < refs.size(); i++)
			{
				if (!isGenerating) return false;
				m_progress = i * 100 / refs.size();
				Reference ref = refs.get(i);
				FXModule fx = midiArea.m_FXModules[ref.RefTrack.FXModuleID];
				// A channel turned off is silent
				if (!fx.Enable) continue;

				int[] data = TrackPattern(ref, fx);
				if (data == null) return false;
				int position = Frames(ref.Start * 4) - from;
				int length = Math.min(data.length, (frames - position) * 2);
				if (length > 0)
					wav.Merge(data, position * 4, length);
			}
			return isGenerating;
		}
		finally
		{
			wav.Close();
		}
	}

	/**
	 * What ref's track renders of its pattern, through the channel fx. Kept in .temp and reused
	 * while the pattern stays in the track's m_renderedPatterns.
	 */
	private int[] TrackPattern(Reference ref, FXModule fx) throws IOException
	{
		Track track = ref.RefTrack;
		Pattern pattern = ref.RefPattern;
		// The pattern open in the piano roll is rendered from midiArea.m_notes and not kept
		boolean open = NotesOf(pattern) != pattern.m_notes;
		String name = "track" + track.TrackPosition + "_pattern" + pattern.GetID() + "_";
		String cache = TempFolder() + name + ref.Width + ".wav";
		boolean rendered = track.m_renderedPatterns.contains(pattern);
		if (rendered && !open && new File(cache).exists())
			return ReadSamples(cache);

		if (!rendered)
		{
			// Renders of other widths are out of date too
			File[] files = new File(TempFolder()).listFiles();
			if (files != null)
				for (File f : files)
					if (f.getName().startsWith(name)) f.delete();
		}

		int[] data = RenderPattern(track, ref);
		if (data == null) return null;
		data = SoundFunctions.SpecialLimiter(fx.Process(data));
		if (!open)
		{
			WriteWave(cache, data, 0, data.length / 2);
			if (!rendered) track.m_renderedPatterns.add(pattern);
		}
		return data;
	}

	/**
	 * ref's pattern from the reference's start, without the channel. Null when stopped.
	 */
	private int[] RenderPattern(Track track, Reference ref)
	{
		Pattern pattern = ref.RefPattern;
		if (pattern.PatternType == 1)
			return RenderAudio(pattern);
		return RenderNotes(track, NotesOf(pattern), ref.Width * 4);
	}

	/**
	 * The audio file at its own speed, reversed when Reversed, faded in and out by VolymeStart and
	 * VolymeEnd note units.
	 */
	private int[] RenderAudio(Pattern pattern)
	{
		if (pattern.AudioFile == null) return new int[0];
		try
		{
			SoundFile file = new SoundFile(pattern.AudioFile);
			file.Generate();
			SoundInfo info = new SoundInfo();
			info.SetSound(file, 1, -1, false);
			int[] left = info.SoundDataShort_left;
			int[] right = info.SoundDataShort_right;
			int n = left.length;
			if (pattern.Reversed)
			{
				for (int i = 0; i < n / 2; i++)
				{
					int t = left[i]; left[i] = left[n - 1 - i]; left[n - 1 - i] = t;
					t = right[i]; right[i] = right[n - 1 - i]; right[n - 1 - i] = t;
				}
			}
			int fadeIn = Math.min(Frames(pattern.VolymeStart), n);
			int fadeOut = Math.min(Frames(pattern.VolymeEnd), n);
			SoundFunctions.FadeInOut(left, fadeIn, fadeOut);
			SoundFunctions.FadeInOut(right, fadeIn, fadeOut);
			return Interleave(left, right);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new int[0];
		}
	}

	/**
	 * Sounds each note that starts before width (note units) on the track's sound bank. The result
	 * lasts width note units, or up to the end of the last note. Null when stopped.
	 */
	private int[] RenderNotes(Track track, ArrayList<Note> noteList, int width)
	{
		ArrayList<Note> notes = new ArrayList<Note>(noteList);
		int units = width;
		for (Note note : notes)
			if (note.Start < width && note.Start + note.Length > units) units = note.Start + note.Length;

		int frames = Frames(units);
		int[] left = new int[frames];
		int[] right = new int[frames];
		int attack = Frames(track.Attack);
		int release = Frames(track.Release);
		boolean looped = track.soundData.Type == 2;
		HashMap<String, NoteWave> waves = new HashMap<String, NoteWave>();

		for (Note note : notes)
		{
			if (!isGenerating) return null;
			if (note.Start < 0 || note.Start >= width || note.Length <= 0) continue;

			NoteWave wave = GetNoteWave(track, note, waves);
			if (wave == null) continue;

			int start = Frames(note.Start);
			int n = Frames(note.Start + note.Length) - start;
			// Other waves end with the note or with their data
			if (!looped) n = Math.min(n, wave.Left.length);
			if (n <= 0 || wave.Left.length == 0) continue;

			int[] l = new int[n];
			int[] r = new int[n];
			for (int i = 0, p = 0; i < n; i++, p++)
			{
				if (looped && p >= wave.LoopEnd) p = wave.LoopStart;
				l[i] = wave.Left[p];
				r[i] = wave.Right[p];
			}

			SoundFunctions.FadeInOut(l, Math.min(attack, n), Math.min(release, n));
			SoundFunctions.FadeInOut(r, Math.min(attack, n), Math.min(release, n));
			SoundFunctions.Volyme(l, note.Volyme);
			SoundFunctions.Volyme(r, note.Volyme);
			SoundFunctions.PanSingle(l, r, note.Pan);

			for (int i = 0; i < n && start + i < frames; i++)
			{
				left[start + i] += l[i];
				right[start + i] += r[i];
			}
		}
		return Interleave(left, right);
	}

	private static class NoteWave
	{
		int[] Left;
		int[] Right;
		// Loop range in frames, LoopEnd exclusive: the whole wave when the file has no loop
		int LoopStart;
		int LoopEnd;
	}

	/**
	 * A drum kit plays wave note.Note - 1 at pitch 1. An instrument plays its octave's wave
	 * stretched by NoteFreq; a missing octave takes the nearest lower wave one octave higher per
	 * step.
	 */
	private NoteWave GetNoteWave(Track track, Note note, HashMap<String, NoteWave> waves)
	{
		SoundFile file = null;
		float time = 1;
		if (track.soundData.Type == 1)
		{
			if (note.Note >= 1) file = track.GetOctaveWave(note.Note - 1);
		}
		else
		{
			time = note.NoteFreq;
			for (int octave = note.NoteOctave - 1; octave >= 0 && file == null; octave--)
			{
				file = track.GetOctaveWave(octave);
				if (file == null) time *= 2;
			}
		}
		if (file == null || time <= 0) return null;

		String key = file.FileAddress + "|" + time;
		NoteWave wave = waves.get(key);
		if (wave != null) return wave;

		wave = new NoteWave();
		try
		{
			SoundInfo info = new SoundInfo();
			info.SetSound(file, time, -1, false);
			wave.Left = info.SoundDataShort_left;
			wave.Right = info.SoundDataShort_right;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			wave.Left = new int[0];
			wave.Right = new int[0];
		}
		wave.LoopStart = 0;
		wave.LoopEnd = wave.Left.length;
		if (file.OriginalLoopStartSample >= 0 && file.OriginalLoopEndSample > file.OriginalLoopStartSample)
		{
			// Loop points follow the stretch, as SoundInfo.SetSound scales them
			wave.LoopStart = Math.min((int)(file.OriginalLoopStartSample / time), wave.Left.length);
			wave.LoopEnd = Math.min((int)((file.OriginalLoopEndSample + 1) / time), wave.Left.length);
			if (wave.LoopEnd <= wave.LoopStart)
			{
				wave.LoopStart = 0;
				wave.LoopEnd = wave.Left.length;
			}
		}
		waves.put(key, wave);
		return wave;
	}

	/**
	 * While the piano roll is open, its pattern's notes are in midiArea.m_notes.
	 */
	private ArrayList<Note> NotesOf(Pattern pattern)
	{
		MidiArea midiArea = Application.This.m_panel.midiArea;
		if (midiArea.m_room == 1 && midiArea.m_referenceHolder != null && midiArea.m_referenceHolder.RefPattern == pattern)
			return midiArea.m_notes;
		return pattern.m_notes;
	}

	private static boolean Playable(Track track, Track[] tracks)
	{
		if (track == null || !track.Enable) return false;
		for (Track t : tracks)
			if (t == track) return true;
		return false;
	}

	/**
	 * End of the last reference on an enabled track, in frames.
	 */
	private static int SongEnd(Track[] tracks)
	{
		int end = 0;
		for (Reference ref : new ArrayList<Reference>(Track.m_references))
		{
			if (ref.RefPattern != null && Playable(ref.RefTrack, tracks))
				end = Math.max(end, ReferenceEnd(ref));
		}
		return end;
	}

	/**
	 * In frames. An audio pattern's Width is stored × Tempo/10.
	 */
	private static int ReferenceEnd(Reference ref)
	{
		float width = ref.Width;
		if (ref.RefPattern.PatternType == 1) width = width * 10f / Tempo;
		return Frames((ref.Start + width) * 4);
	}

	/**
	 * Note units to frames.
	 */
	private static int Frames(float noteUnits)
	{
		return (int)(noteUnits * 32 * Tempo);
	}

	private static int[] Interleave(int[] left, int[] right)
	{
		int[] sound = new int[left.length * 2];
		for (int i = 0, k = 0; i < left.length; i++)
		{
			sound[k++] = left[i];
			sound[k++] = right[i];
		}
		return sound;
	}

	private static String TempFolder()
	{
		String folder = FolderHandler.StartupPath + ".temp/";
		new File(folder).mkdirs();
		return folder;
	}

	/**
	 * Writes frames frames of data, from frame from on, as a WAV; silence where data ends.
	 */
	private static void WriteWave(String file, int[] data, int from, int frames) throws IOException
	{
		WaveFormat wav = new WaveFormat(file);
		try
		{
			wav.CreateWaveFile(2, 16, 44100, frames);
			int length = Math.min(data.length - from * 2, frames * 2);
			if (length > 0)
				wav.Write(Arrays.copyOfRange(data, from * 2, from * 2 + length), 0, length);
		}
		finally
		{
			wav.Close();
		}
	}

	// The data bytes of a WAV that WriteWave or RenderSong wrote
	private static byte[] ReadData(String file) throws IOException
	{
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try
		{
			byte[] data = new byte[(int)Math.max(0, f.length() - 44)];
			f.seek(44);
			f.readFully(data);
			return data;
		}
		finally
		{
			f.close();
		}
	}

	private static int[] ReadSamples(String file) throws IOException
	{
		byte[] data = ReadData(file);
		return WaveFormat.ConvertToInts(data, data.length);
	}
}
