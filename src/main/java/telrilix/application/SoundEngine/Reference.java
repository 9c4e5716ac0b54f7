package telrilix.application.SoundEngine;

/**
 * A pattern placed on a track. IDs come from a static counter, as for Pattern: it is advanced
 * before use, so the first reference gets ID 1 and after SetHighestID(h) the next one gets h+1.
 */
public class Reference {

	public int ID = -1;
	public Track RefTrack = null;
	public Pattern RefPattern = null;

	// Track units. An audio pattern's Width is stored multiplied by Tempo/10.
	public int Start = 0;
	public int Width = 64;

	public boolean Selected = false;
	// -1 draws with the pattern's own alpha.
	public int ColorAlpha = -1;
	// Track units the piano roll plays, set by MidiArea.PrepearePianoRollRoomContents.
	public int _prepeareWidth = 64;

	private static int s_referenceID = 0;

	public Reference(Track track)
	{
		s_referenceID++;
		ID = s_referenceID;
		RefTrack = track;
	}

	public static void SetHighestID(int highestID)
	{
		s_referenceID = highestID;
	}

	public static int GetHighestID()
	{
		return s_referenceID;
	}
}
