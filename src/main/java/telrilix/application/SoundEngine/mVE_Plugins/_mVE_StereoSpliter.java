package telrilix.application.SoundEngine.mVE_Plugins;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;

/**
 * SoundFunctions.StereoSpliter: delays the right channel by Split ms (the left one when negative).
 */
public class _mVE_StereoSpliter extends _mVE_base {

	public _mVE_StereoSpliter()
	{
		EffectName = "Stereo Split";
		AddAttribute("Split ms", 10, -30, 30, true);
	}

	@Override
	public int[] Process(int[] sound, ArrayList<String> values)
	{
		// The function takes frames and zeroes the first 2 × frames ints, so keep that inside the
		// buffer.
		int frames = Math.round(GetValue(values, 0) * 44.1f);
		int most = sound.length / 2;
		if (frames > most) frames = most;
		if (frames < -most) frames = -most;
		return SoundFunctions.StereoSpliter(sound, frames);
	}
}
