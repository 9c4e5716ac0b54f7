package telrilix.application.SoundEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import telrilix.application.helptools.FolderHandler;

/**
 * The sound bank of a track: the .wav files of one folder, in name order.
 */
public class SoundData {

	/**
	 * 0 = instrument (one wave per octave), 1 = drum kit (one wave per key), 2 = looped
	 * instrument (one wave per octave, played looped).
	 */
	public int Type = 0;
	public ArrayList<SoundFile> Children = new ArrayList<SoundFile>();

	/**
	 * name is a FormTrackSettings entry: 'i', 'l' or 'd' for the Instruments, Instruments looped
	 * or Drums folder, then the sub-folder. Returns false when the folder is missing or holds no
	 * wave.
	 */
	public boolean LoadSoundBank(String name)
	{
		Children.clear();
		if (name == null || name.length() < 2)
			return false;

		String folder;
		switch (name.charAt(0))
		{
			case 'i':
				folder = "Instruments";
				Type = 0;
				break;
			case 'l':
				folder = "Instruments looped";
				Type = 2;
				break;
			case 'd':
				folder = "Drums";
				Type = 1;
				break;
			default:
				return false;
		}

		String path = FolderHandler.StartupPath + folder + "/" + name.substring(1);
		File dir = new File(path);
		String[] names = dir.list();
		if (!dir.isDirectory() || names == null)
			return false;

		ArrayList<String> waves = new ArrayList<String>();
		for (String n : names)
			if (n.toLowerCase().endsWith(".wav") && new File(path + "/" + n).isFile())
				waves.add(n);
		Collections.sort(waves);

		for (String n : waves)
		{
			SoundFile sound = new SoundFile(path + "/" + n);
			try {
				sound.Generate();
			} catch (Exception e) {
				// Kept in place (silent), so the waves after it keep their keys or octaves.
				e.printStackTrace();
			}
			Children.add(sound);
		}

		return !Children.isEmpty();
	}
}
