package telrilix.application.SoundEngine;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrapper around one SoundPool. Initialize must run before any other call, and again after
 * Release.
 */
public class SoundManager
{
    private static SoundPool m_soundPool;
    private static HashMap<Integer, SoundHolder> m_soundPoolMap;

    /** Create the SoundPool and the sound map*/
    public static void Initialize()
    {
        // At most 4 sounds play at once.
        m_soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        m_soundPoolMap = new HashMap<Integer, SoundHolder>();
    }

    /** Load a sound file into the pool under the given index */
    public synchronized static void AddSound(int index, String SoundFile)
    {
        m_soundPoolMap.put(index, new SoundHolder(m_soundPool.load(SoundFile, 1), SoundFile));
    }

    /**Get sound resource for an index*/
    public synchronized static String GetSoundResource(int byIndex)
    {
        return m_soundPoolMap.get(byIndex).SoundID;
    }

    /**
     * 1-arg play sound method,
     * */
    public synchronized static int PlaySound(int index)
    {
        // Throws NullPointerException for an index never added; only the 3-arg overload checks and
        // returns -1.
        return m_soundPool.play(m_soundPoolMap.get(index).Index, 1, 1, 1, 0, 1f);
    }

    /**
     * Play a given sound in the sound pool
     * */
    public synchronized static int PlaySound(int index, float freq, float volyme)
    {
        if (m_soundPoolMap.containsKey(index))
            return m_soundPool.play(m_soundPoolMap.get(index).Index, volyme, volyme, 1, 0, freq);
        else
            return -1;
    }

    /**
     * 1-arg method to play a sound on a looped mode
     * */
    public synchronized static int PlayLoopedSound(int index)
    {
        // Loop count -1 repeats until stopped; 0 plays once.
        return m_soundPool.play(m_soundPoolMap.get(index).Index, 1, 1, 1, -1, 1f);
    }

    /**
     * 2-arg method to play a sound once at the given rate
     * */
    public synchronized static int PlayLoopedSound(int index, float freq)
    {
        return m_soundPool.play(m_soundPoolMap.get(index).Index, 1, 1, 1, 0, freq);
    }

    /**
     * 2-arg method to play a muted sound on a looped mode
     * */
    public synchronized static int PlayLoopedSoundMute(int index, float freq)
    {
        // Starts silent, so PlayLoopedSoundContinue can bring it in later without restarting it.
        return m_soundPool.play(m_soundPoolMap.get(index).Index, 0, 0, 1, -1, freq);
    }

    /**
     * 1-arg method to unmute a looped mode sound
     * */
    public synchronized static void PlayLoopedSoundContinue(int playID)
    {
        m_soundPool.setVolume(playID, 1, 1);
    }

    /** 1-arg method to stop a playing sound */
    public synchronized static void StopSound(int playID)
    {
        // The stream is not stopped: it stops repeating and finishes its current pass at zero
        // volume.
        m_soundPool.setLoop(playID, 0);
        m_soundPool.setVolume(playID, 0, 0);
    }

    /** Unload all sounds from the sound pool */
    public static void ClearAllSound()
    {
        // Map entries stay, so indexes still resolve to unloaded sounds until Release clears the
        // map.
        for (Map.Entry<Integer, SoundHolder> entry : m_soundPoolMap.entrySet())
            m_soundPool.unload(entry.getValue().Index);
    }

    /** Release method,clear all sounds on the map and the map itself */
    public static void Release()
    {

        ClearAllSound();
        // Sounds are unloaded first, then the pool itself is freed.
        m_soundPool.release();
        m_soundPool = null;
        m_soundPoolMap.clear();
        m_soundPoolMap = null;
    }
}
