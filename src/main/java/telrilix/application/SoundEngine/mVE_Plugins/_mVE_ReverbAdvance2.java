package telrilix.application.SoundEngine.mVE_Plugins;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;

/**
 * SoundFunctions.ReverbAdvance2: Taps delayed echoes, the first after Time (units of 44.1
 * samples), the others spread after it.
 */
public class _mVE_ReverbAdvance2 extends _mVE_base {

	public _mVE_ReverbAdvance2()
	{
		EffectName = "Reverb";
		AddAttribute("Time", 20, 1, 100, true);
		AddAttribute("Decay", 0.5f, 0, 0.9f, false);
		AddAttribute("Taps", 6, 1, 16, true);
		AddAttribute("Volume", 0.3f, 0, 1, false);
	}

	@Override
	public int[] Process(int[] sound, ArrayList<String> values)
	{
		return SoundFunctions.ReverbAdvance2(sound, GetValue(values, 0), GetValue(values, 1),
				GetValue(values, 2), GetValue(values, 3), false);
	}
}
