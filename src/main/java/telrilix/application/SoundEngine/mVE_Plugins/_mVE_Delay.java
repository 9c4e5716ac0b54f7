/*
 * Wraps the feedback echo as a mixer effect: the constructor registers four settings, and Process
 * reads them back by index, clamped to range, and turns the time into an even count of interleaved
 * ints.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;

/**
 * SoundFunctions.Delay: feedback echo, each echo filtered with the low and high gains.
 */
public class _mVE_Delay extends _mVE_base {

	public _mVE_Delay()
	{
		EffectName = "Delay";
		AddAttribute("Time ms", 250, 1, 1000, true);
		AddAttribute("Decay", 0.4f, 0, 0.9f, false);
		AddAttribute("Low", 0.8f, 0, 1, false);
		AddAttribute("High", 0.5f, 0, 1, false);
	}

	@Override
	public int[] Process(int[] sound, ArrayList<String> values)
	{
		// The indexes follow the AddAttribute order; the default 250 ms becomes round(250 × 44.1)
		// × 2 = 22050 ints.
		return SoundFunctions.Delay(sound, MsToSamples(GetValue(values, 0)), GetValue(values, 1),
				GetValue(values, 2), GetValue(values, 3), false);
	}
}
