/*
 * Wraps the damped echo as a mixer effect, with time, decay and volume settings that Process reads
 * back by index.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;

/**
 * SoundFunctions.DelayAdvance: a damped feedback echo mixed in at its own volume.
 */
public class _mVE_DelayAdvance extends _mVE_base {

	public _mVE_DelayAdvance()
	{
		EffectName = "Delay Adv";
		AddAttribute("Time ms", 300, 1, 1000, true);
		AddAttribute("Decay", 0.5f, 0, 0.9f, false);
		AddAttribute("Volume", 0.5f, 0, 1, false);
	}

	@Override
	public int[] Process(int[] sound, ArrayList<String> values)
	{
		// The default 300 ms gives round(300 × 44.1) × 2 = 26460 ints, an even count, so echoes
		// stay on their own channel.
		return SoundFunctions.DelayAdvance(sound, MsToSamples(GetValue(values, 0)), GetValue(values, 1),
				GetValue(values, 2));
	}
}
