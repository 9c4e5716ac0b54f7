package telrilix.application.SoundEngine;

import java.util.ArrayList;

import telrilix.application.SoundEngine.mVE_Plugins._mVE_base;

/**
 * One effect slot of a mixer channel. RefEffectName is null while the slot is empty. Attributes
 * and Values are parallel lists: the plugin's setting names and their values as text.
 */
public class EffectGenerator {

	public String RefEffectName = null;
	public ArrayList<String> Attributes = new ArrayList<String>();
	public ArrayList<String> Values = new ArrayList<String>();
	/** The plugin of RefEffectName, null while empty. */
	public _mVE_base Plugin = null;

	/**
	 * Takes the plugin of that EffectName with its default settings. An unknown name leaves the
	 * slot empty.
	 */
	public void CreateEffect(String name)
	{
		Clear();
		FXModule.InitializeEffectsPlugins();
		for (_mVE_base plugin : FXModule.EffectPlugins) {
			if (plugin.EffectName.equals(name)) {
				Plugin = plugin;
				RefEffectName = plugin.EffectName;
				for (int i = 0; i < plugin.Attributes.size(); i++) {
					Attributes.add(plugin.Attributes.get(i));
					Values.add(plugin.ToText(i, plugin.Defaults.get(i)));
				}
				return;
			}
		}
	}

	/**
	 * Sets the value of the setting with that name; an unknown name is ignored.
	 */
	public void SetAttribute(String name, String value)
	{
		int index = Attributes.indexOf(name);
		if (index >= 0 && value != null)
			Values.set(index, value);
	}

	public void Clear()
	{
		RefEffectName = null;
		Plugin = null;
		Attributes.clear();
		Values.clear();
	}

	/**
	 * Runs the plugin over a stereo interleaved buffer with Values; an empty slot returns the
	 * sound unchanged. May return a new array.
	 */
	public int[] Process(int[] sound)
	{
		if (RefEffectName == null || Plugin == null)
			return sound;
		return Plugin.Process(sound, Values);
	}
}
