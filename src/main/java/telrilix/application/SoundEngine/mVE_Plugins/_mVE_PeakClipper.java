/*
 * Wraps the clipper as a mixer effect with one whole-number level setting.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;

/**
 * SoundFunctions.PeakClipper: clips every value to ±Level.
 */
public class _mVE_PeakClipper extends _mVE_base {

	public _mVE_PeakClipper()
	{
		EffectName = "Peak Clip";
		AddAttribute("Level", 16384, 100, 32767, true);
	}

	@Override
	public int[] Process(int[] sound, ArrayList<String> values)
	{
		// The level is clamped to 100..32767 before the cast, so it fits a short; a stored 40000
		// becomes 32767.
		return SoundFunctions.PeakClipper(sound, (short) GetValue(values, 0));
	}
}
