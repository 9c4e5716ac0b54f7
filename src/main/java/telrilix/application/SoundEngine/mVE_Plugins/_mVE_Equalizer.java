package telrilix.application.SoundEngine.mVE_Plugins;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;

/**
 * SoundFunctions.Equalizer: three bands split at Low freq and High freq. Its third frequency is
 * the mix rate of each channel (init_3band_state), so 44100 is passed there.
 */
public class _mVE_Equalizer extends _mVE_base {

	public _mVE_Equalizer()
	{
		EffectName = "Equalizer";
		AddAttribute("Low freq", 880, 20, 2000, true);
		AddAttribute("High freq", 5000, 1000, 16000, true);
		AddAttribute("Low gain", 1, 0, 2, false);
		AddAttribute("Mid gain", 1, 0, 2, false);
		AddAttribute("High gain", 1, 0, 2, false);
	}

	@Override
	public int[] Process(int[] sound, ArrayList<String> values)
	{
		return SoundFunctions.Equalizer(sound, (int) GetValue(values, 0), (int) GetValue(values, 1), 44100,
				GetValue(values, 2), GetValue(values, 3), GetValue(values, 4));
	}
}
