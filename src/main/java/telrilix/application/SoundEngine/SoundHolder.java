package telrilix.application.SoundEngine;

/**
 * One entry of SoundManager's map: the SoundPool sound id and the file it was loaded from.
 */
public class SoundHolder {

	public int Index;
	public String SoundID;

	public SoundHolder(int index, String soundID)
	{
		Index = index;
		SoundID = soundID;
	}
}
