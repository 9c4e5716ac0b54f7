package telrilix.application.SoundEngine;

import java.util.ArrayList;

import telrilix.application.SoundEngine.mVE_Plugins._mVE_Delay;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_DelayAdvance;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_Distorotion;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_Equalizer;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_PeakClipper;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_ReverbAdvance2;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_Sidechaining;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_StereoSpliter;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_base;

/**
 * One mixer channel: an on/off light, volume, pan and four effect slots, run in slot order.
 */
public class FXModule {

	/** Every effect plugin, in the order FormChooseEffect lists them. */
	public static ArrayList<_mVE_base> EffectPlugins = new ArrayList<_mVE_base>();

	public boolean Enable = true;
	public float Volyme = 0.8333333f;
	/** GetVolymeWidthOffset scales Volyme by this, so the slider's 0.8333 plays at 100%. */
	public float VolymeOffset = 1.2f;
	/** -1 (left) .. 1 (right). */
	public float Pan = 0;
	/** Kept for the project reset; Process pans by Pan alone. */
	public float PanOffset = 1;

	public EffectGenerator[] Effects = new EffectGenerator[4];

	public FXModule()
	{
		for (int i = 0; i < Effects.length; i++)
			Effects[i] = new EffectGenerator();
	}

	/**
	 * Fills EffectPlugins once.
	 */
	public static void InitializeEffectsPlugins()
	{
		if (!EffectPlugins.isEmpty())
			return;
		EffectPlugins.add(new _mVE_Delay());
		EffectPlugins.add(new _mVE_DelayAdvance());
		EffectPlugins.add(new _mVE_ReverbAdvance2());
		EffectPlugins.add(new _mVE_Equalizer());
		EffectPlugins.add(new _mVE_Distorotion());
		EffectPlugins.add(new _mVE_Sidechaining());
		EffectPlugins.add(new _mVE_StereoSpliter());
		EffectPlugins.add(new _mVE_PeakClipper());
	}

	/**
	 * Slider position to Volyme, as Note.SetVolyme: without invert 0..length maps to 1..0 (25 of 150
	 * gives 0.8333), with invert to 0..1.
	 */
	public void SetVolyme(float position, float length, boolean invert)
	{
		if (invert) Volyme = (1 / length) * position;
		else Volyme = -((1 / length) * position) + 1;
	}

	/**
	 * Slider position to Pan: with invert 0..length maps to -1..1 (23 of 46 gives 0), as
	 * Note.SetPan; without invert to 1..-1.
	 */
	public void SetPan(float position, float length, boolean invert)
	{
		if (invert) Pan = (((1 / length) * position) * 2) - 1;
		else Pan = -((((1 / length) * position) * 2) - 1);
	}

	public float GetVolymeWidthOffset()
	{
		return Volyme * VolymeOffset;
	}

	/**
	 * Runs the channel over a stereo interleaved buffer: the effects in slots 0..3, then the volume
	 * and the pan. Returns the result, which may be the same array. Enable is checked by the
	 * caller.
	 */
	public int[] Process(int[] sound)
	{
		for (int i = 0; i < Effects.length; i++) {
			if (Effects[i] != null)
				sound = Effects[i].Process(sound);
		}
		sound = SoundFunctions.Volyme(sound, GetVolymeWidthOffset());
		sound = SoundFunctions.Pan(sound, Pan);
		return sound;
	}
}
