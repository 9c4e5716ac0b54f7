package telrilix.application.SoundEngine.mVE_Plugins;

import java.util.ArrayList;

import telrilix.application.SoundEngine.SoundFunctions;

/**
 * SoundFunctions.Sidechaining: ducks to Volume every Time ms and ramps back up. The default is one
 * beat at the default tempo (2048 × 10 frames). Its offset must be at least 1511 ints, which the
 * 20 ms minimum (1764) keeps.
 */
public class _mVE_Sidechaining extends _mVE_base {

	public _mVE_Sidechaining()
	{
		EffectName = "Sidechain";
		AddAttribute("Time ms", 464, 20, 2000, true);
		AddAttribute("Volume", 0.2f, 0, 1, false);
	}

	@Override
	public int[] Process(int[] sound, ArrayList<String> values)
	{
		return SoundFunctions.Sidechaining(sound, MsToSamples(GetValue(values, 0)), GetValue(values, 1));
	}
}
