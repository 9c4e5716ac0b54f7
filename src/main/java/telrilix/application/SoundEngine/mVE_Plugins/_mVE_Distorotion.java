/*
 * Wraps tanh saturation as a mixer effect with a gain setting and an output setting.
 */
package telrilix.application.SoundEngine.mVE_Plugins;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;

/**
 * SoundFunctions.Distorotion: tanh saturation driven by Gain, scaled by Output.
 */
public class _mVE_Distorotion extends _mVE_base {

	public _mVE_Distorotion()
	{
		EffectName = "Distortion";
		AddAttribute("Gain", 4, 1, 20, false);
		AddAttribute("Output", 0.5f, 0, 1, false);
	}

	@Override
	public int[] Process(int[] sound, ArrayList<String> values)
	{
		// Both values arrive as clamped floats, not rounded; a stored gain of 30 reaches the
		// function as 20, the top of its range.
		return SoundFunctions.Distorotion(sound, GetValue(values, 0), GetValue(values, 1));
	}
}
