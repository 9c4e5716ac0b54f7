/*
 * Loads a stretch of 16-bit PCM from a wave file into per-channel int arrays. SetSound skips to
 * the data offset and sizes the read from the frame count and stretch factor. It then decodes
 * little-endian samples, copying mono into both channels. When time is not 1, it stretches both
 * channels through SoundFunctions.TimestretchPitch and rescales the loop points stored on the
 * passed SoundFile.
 */
package telrilix.application.SoundEngine;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class SoundInfo
{
    // The original sound data
    private byte[] SoundData = null;
    // shorts (16 bit) left and right audio data
    public int[] SoundDataShort_left = null;
    public int[] SoundDataShort_right = null;

    // information regarding sound data
    public int SoundDataLength = 0;
    /**
     * Count of 16-bit samples over all channels, half the byte count.
     */
    public int SoundDataLengthShort = 0;

    public int StartPosition = 0;
    public int Length = 0;

    public SoundInfo()
    {

    }

    public void SetSound(SoundFile Wave, float time, int length, boolean looped) throws Exception
    {
        InputStream is = new FileInputStream(Wave);
        DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
        // The stream is closed even when reading fails.
        try
        {
            dis.skip(Wave.DataStartFrom);

            // Frame count after stretching, truncated by the cast: length 1000 at time 1.5 gives
            // 1500, which becomes 1500 * 4 + 8 = 6008 bytes.
            int shortLength = (int)(length * time);
            // A negative length reads the whole data chunk.
            if (length < 0)
                SoundDataLength = Wave.DataLength;
            else
                SoundDataLength = (shortLength * 4) + 8;

            // Only unlooped sounds are clamped to the bytes the file holds; a looped request may
            // ask for more.
            if (!looped && SoundDataLength > Wave.DataLength)
                SoundDataLength = Wave.DataLength;

            SoundData = new byte[SoundDataLength];
            dis.read(SoundData);
        }
        finally
        {
            dis.close();
        }

        // convert to short
        SoundDataLengthShort = (SoundDataLength / 2);
        // One entry a frame: two samples a frame in stereo, one in mono.
        int frames = Wave.Channels == 1 ? SoundDataLengthShort : SoundDataLengthShort / 2;
        SoundDataShort_left = new int[frames];
        SoundDataShort_right = new int[frames];
        int shortarraypos = 0;
        int i = 0;
        if (Wave.Channels == 2)
        {
            // Each pass consumes four bytes, left then right, and the frame bound stops before a
            // partial frame.
            while (i < SoundData.length && shortarraypos < SoundDataShort_left.length)
            {
                // Low byte first; masking stops sign extension, and the short cast turns bytes
                // 0x00, 0x80 into -32768.
                SoundDataShort_left[shortarraypos] = (short)((SoundData[i++] & 0xff) | ((SoundData[i++] & 0xff) << 8));
                SoundDataShort_right[shortarraypos] = (short)((SoundData[i++] & 0xff) | ((SoundData[i++] & 0xff) << 8));
                shortarraypos++;
            }
        }
        else if (Wave.Channels == 1)
        {
            while (i < SoundData.length && shortarraypos < SoundDataShort_left.length)
            {
                SoundDataShort_left[shortarraypos] = (short)((SoundData[i++] & 0xff) | ((SoundData[i++] & 0xff) << 8));
                SoundDataShort_right[shortarraypos] = SoundDataShort_left[shortarraypos];
                shortarraypos++;
            }
        }

        // Adjust the pitch
        if (time != 1.0f)
        {
            SoundDataShort_left = SoundFunctions.TimestretchPitch(SoundDataShort_left, time);
            SoundDataShort_right = SoundFunctions.TimestretchPitch(SoundDataShort_right, time);
        }

        // Scale the loop points to the stretched data
        if (time != 1.0f)
        {
            // A -1 in either original loop point means no loop, and the loop fields are left as
            // they are.
            if (Wave.OriginalLoopStartSample != -1 && Wave.OriginalLoopEndSample != -1)
            {
                // An original start of 3000 with time 1.5 becomes 2000.
                Wave.LoopStartSample = (int)(Wave.OriginalLoopStartSample / time);
                Wave.LoopEndSample = (int)(Wave.OriginalLoopEndSample / time);
            }
        }

        Log.d("SetSound", "SetSound success: soundResource: " + Wave.getName());
        Log.d("SetSound", "SetSound success: SoundDataLength: " + SoundDataLength);
        Log.d("SetSound", "SetSound success: SoundData: " + SoundData.length);
        Log.d("SetSound", "SetSound success: SoundData: " + SoundDataShort_left.length);
    }
}
