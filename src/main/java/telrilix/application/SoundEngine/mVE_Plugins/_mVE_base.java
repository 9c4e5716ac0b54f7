package telrilix.application.SoundEngine.mVE_Plugins;

import java.util.ArrayList;

/**
 * Base of an effect plugin. Each setting has a name, a default and a range, kept in step in the
 * lists below. The values themselves live as text in the slot's EffectGenerator, in the same order
 * as Attributes.
 */
public abstract class _mVE_base {

	public String EffectName = null;

	public ArrayList<String> Attributes = new ArrayList<String>();
	public ArrayList<Float> Defaults = new ArrayList<Float>();
	public ArrayList<Float> Min = new ArrayList<Float>();
	public ArrayList<Float> Max = new ArrayList<Float>();
	/** True for settings that take whole numbers only. */
	public ArrayList<Boolean> Whole = new ArrayList<Boolean>();

	protected void AddAttribute(String name, float defaultValue, float min, float max, boolean whole)
	{
		Attributes.add(name);
		Defaults.add(defaultValue);
		Min.add(min);
		Max.add(max);
		Whole.add(whole);
	}

	/**
	 * Runs the effect over a stereo, interleaved buffer with the given values (text, in Attributes
	 * order). May change the array passed in and may return a new one.
	 */
	public abstract int[] Process(int[] sound, ArrayList<String> values);

	/**
	 * Setting index as a number kept within its range; the default when the value is missing or
	 * not a number.
	 */
	public float GetValue(ArrayList<String> values, int index)
	{
		float value = Defaults.get(index);
		if (values != null && index < values.size()) {
			try {
				value = Float.parseFloat(values.get(index));
			} catch (NumberFormatException e) {
			}
		}
		if (value < Min.get(index)) value = Min.get(index);
		if (value > Max.get(index)) value = Max.get(index);
		if (Whole.get(index)) value = Math.round(value);
		return value;
	}

	/**
	 * The text a value is stored and shown as: whole settings without decimals, others rounded to
	 * two decimals.
	 */
	public String ToText(int index, float value)
	{
		if (Whole.get(index)) return String.valueOf(Math.round(value));
		return String.valueOf(Math.round(value * 100) / 100f);
	}

	/**
	 * Milliseconds to a count of ints in a stereo buffer: 44.1 frames per ms, two ints per frame.
	 * Always even, so a shift keeps left on left and right on right.
	 */
	protected static int MsToSamples(float ms)
	{
		return Math.round(ms * 44.1f) * 2;
	}
}
