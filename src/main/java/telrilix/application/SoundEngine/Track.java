package telrilix.application.SoundEngine;

import java.util.ArrayList;
import java.util.Iterator;

import telrilix.application.Application;

/**
 * Patterns and references are static and shared by every track. A reference ties a pattern to a
 * track through TrackPosition.
 */
public class Track
{
    // static information
    public static ArrayList<Pattern> m_patterns = new ArrayList<>();
    public static ArrayList<Reference> m_references = new ArrayList<>();

    // Specific per track
    public boolean Enable = false;
    public String TrackName = "Untitled";
    public SoundData soundData = null;

    public String Instrument = null;
    public ArrayList<Pattern> m_renderedPatterns = new ArrayList<>();

    // FX Stuff
    public int FXModuleID = 0;
    public float Attack = 0;
    public float Release = 0;

    public int TrackPosition;

	public Track(int trackPosition)
	{
		TrackPosition = trackPosition;
	}

    public static void Initialize()
    {
        m_patterns.clear();
        m_references.clear();
    }

    /**
     * Applies to every track routed to that FX module.
     */
    public static void TrackChanged(int withFXChannel)
    {
        for (Track track : Application.This.m_panel.midiArea.m_track)
        {
            if (track.FXModuleID == withFXChannel)
                track.TrackChanged();
        }
    }

    /**
     * Drops withPattern from the rendered list of each track that holds a reference to it.
     * Tracks are matched by TrackPosition, not by identity.
     */
    public static void TrackChanged(Pattern withPattern)
    {
        // Check every track that references this pattern
        for (Track track : Application.This.m_panel.midiArea.m_track)
        {
            ArrayList<Reference> referencesPerTrack = new ArrayList<>();
            // Select all references that belongs to this track
            for (Reference ref : m_references)
            {
                if (ref.RefTrack.TrackPosition == track.TrackPosition)
                    referencesPerTrack.add(ref);
            }

            // Put them in an array list of unique pattern
            ArrayList<Pattern> uniquePatternFromReferences = new ArrayList<>();
            for (Reference ref : referencesPerTrack)
            {
                Pattern pat = ref.RefPattern;
                // Removes duplicates, so a pattern referenced many times on one track is checked
                // once.
                if (!uniquePatternFromReferences.contains(pat))
                    uniquePatternFromReferences.add(pat);
            }

            // Check the list if the pattern is in it
            for (Pattern pat : uniquePatternFromReferences)
            {
                if (pat.equals(withPattern) && track.m_renderedPatterns.contains(withPattern))
                    // Remove the pattern if it is
                    track.m_renderedPatterns.remove(withPattern);
            }
        }
    }

    // Called when a change is made to this track.
    // Clears the list of rendered patterns, so each is rendered again.
    public void TrackChanged()
    {
        this.m_renderedPatterns.clear();
    }

    public void PatternChanged(Pattern changedPattern)
    {
        if (this.m_renderedPatterns.contains(changedPattern))
        {
            m_renderedPatterns.remove(changedPattern);
        }
    }

    // Return the sound file to the rendering process
    public SoundFile GetOctaveWave(int noteOctave)
    {
        if (soundData != null)
        {
            // Null when no bank is loaded or the bank has no child for this octave. A negative
            // octave throws.
            if (soundData.Children.size() <= noteOctave)
                return null;
            else
                return soundData.Children.get(noteOctave);
        }
        return null;
    }

    public boolean LoadSoundBank(String bankName)
    {
        Instrument = bankName;
        // The old sound data is replaced even when loading fails.
        soundData = new SoundData();
        return soundData.LoadSoundBank(bankName);
    }

    /**
     * Creates an empty pattern
     *
     * */
    public void AddPattern(int start, int width)
    {
        Pattern newPattern = new Pattern();
        m_patterns.add(newPattern);
    }

    /**
     * Adds an already created pattern with a unique reference
     *
     * */
    public static void AddPatternWithReference(Pattern newPattern, Track inTrack, boolean newReference)
    {
        m_patterns.add(newPattern);
        Reference newRef = new Reference(inTrack);
        // Without newReference the pattern is stored but no reference is kept, so it appears on no
        // track.
        if (newReference)
        {
            newRef.RefPattern = newPattern;
            newRef.Start = 0;
            // New references start at 0 and span 64.
            newRef.Width = 64;
            m_references.add(newRef);
            // References are re-sorted after every insert; AddReference does the same.
            Application.This.m_panel.midiArea.SortReferences();
        }
    }

    /**
     *   Adds an already created pattern
     *
     * */
    public static void AddPattern(Pattern newPattern)
    {
        m_patterns.add(newPattern);
    }

    /**
     * Adds a new reference if a pattern already exists.
     * Providing in the parameter the destination track,
     * start and width of reference.
     *
     * */
    public int AddReference(int start, Track inTrack, Pattern frmPattern, int newWidth)
    {
        Reference newRef = new Reference(inTrack);
        newRef.RefPattern = frmPattern;
        newRef.Start = start;
        newRef.Width = newWidth;
        m_references.add(newRef);
        Application.This.m_panel.midiArea.SortReferences();
        return newRef.ID;
    }

    /**Resets the track and empties all patterns and references*/
    public void Reset()
    {
        // Clears the static lists, so this empties patterns and references for all tracks, not
        // only this one.
        Enable = false;
        TrackName = "Untitled";

        m_patterns.clear();
        m_references.clear();
    }

    /**Gets a pattern by ID*/
    public static Pattern GetPatternByID(int patternID)
    {
        Iterator<Pattern> iterator  = m_patterns.iterator();
        Pattern pat;
        while (iterator.hasNext())
        {
            pat = iterator.next();
            if (pat.GetID() == patternID)
                return pat;
        }
        return null;
    }

    public void FX_next()
    {
        FXModuleID = FXModuleID + 1;
        // FX modules wrap within 0..15.
        if (FXModuleID > 15)
            FXModuleID = 0;
    }

    public void FX_previous()
    {
        FXModuleID = FXModuleID - 1;
        if (FXModuleID < 0)
            FXModuleID = 15;
    }

    public void Close()
    {
        // Attack, Release and the shared patterns are left as they are.
        Enable = false;

        TrackName = "Untitled";
        soundData = null;
        Instrument = null;
        FXModuleID = 0;
    }

    public void SetProperties(float attack, float release)
    {
        Attack = attack;
        Release = release;
    }
}
