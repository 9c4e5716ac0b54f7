/*
 * Holds one note event (start, length, volume, pan and a note number) and derives its octave and
 * pitch factor from that number. A static counter shared by all notes hands each new note the next
 * ID, and SetHighestID lets callers move that counter past IDs already in use.
 * refreshNoteFreqByNote recomputes octave and factor after Note changes, and findNote and
 * removeNote look notes up by ID in a caller's list.
 */
package telrilix.application.SoundEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class Note {
	
	public File Wave;
	private static final float m_key = (float)1/12;
	
	public int ID = -1;
	
	/**
	 * Starts at -1 so the first note gets ID 0; after SetHighestID(n) the next note gets n+1.
	 */
	private static int s_nextID = -1;
	
	public int Start = 0;
	public int Length = 0;
	public float Volyme = 1.0f;
	public float Pan = 0.0f;
	
	
	public int Note = 48;
	public float NoteFreq = 1;
	public int NoteOctave = 1;        // 1 ,2 , 3, 4, 5, 6, 7, 8;
	
	public int _playID = -1;
	public boolean _selected = false;
	
	
	public Note(int start, int length, float volyme, float pan, int note)
	{
		s_nextID++;
		ID = s_nextID;
		Start = start;
		Length = length;
		Volyme = volyme;
		Pan = pan;
		Note = note;
		
		// Subtracts 12 per octave from the field's initial octave 1, e.g. 48 ends as 12 in octave
		// 4, so NoteFreq is 1.05946^11; values of 12 or below are left as they are.
		int tNote = Note;
		
		while (tNote > 12) {
			tNote -= 12;
			NoteOctave++;
		}
		
		NoteFreq = (float) Math.pow (1.05946, tNote - 1);
	}
	public void SetVolyme(float value, float maxDiff, boolean invert)
	{
		// With maxDiff 100 and value 25, invert gives 0.25 and otherwise 0.75.
		if (invert) Volyme = (1/maxDiff)*value;
		else Volyme = -((1/maxDiff)*value) + 1;
	}
	public void SetPan(float value, float maxDiff, boolean invert)
	{
		// With invert, 0..maxDiff maps to -1..1, so 50 of 100 gives 0; without it, to 1..-1.
		if (invert) Pan = (((1/maxDiff)*value)*2)-1;
		else Pan = -(( ((1/maxDiff)*value)*2 )-1);
	}
	public static void SetHighestID(int highestID)
	{
		s_nextID = highestID;
	}
	public static int GetHighestID()
	{
		return s_nextID;
	}
	
	public static Note refreshNoteFreqByNote(Note byNote)
	{
		int tNote = byNote.Note;
		// Reset first so repeated calls don't keep adding to the octave.
		byNote.NoteOctave = 1;
		
		while (tNote > 12) {
			tNote -= 12;
			byNote.NoteOctave++;
		}
		
		// Each semitone position 1..12 gets a fixed factor from 1 up to 1.875; a Note of 0 or
		// below matches none and keeps its old NoteFreq.
		if (tNote == 1) {
			byNote.NoteFreq = 1;
			return byNote; }
		if (tNote == 2) { 
			byNote.NoteFreq = 1.0625f;
			return byNote; }
		if (tNote == 3) { 
			byNote.NoteFreq = 1.125f;
			return byNote; }
		if (tNote == 4) { 
			byNote.NoteFreq = 1.1875f;
			return byNote; }
		if (tNote == 5) { 
			byNote.NoteFreq = 1.25f;
			return byNote; }
		if (tNote == 6) { 
			byNote.NoteFreq = 1.3333334f;
			return byNote;  }
		if (tNote == 7) { 
			byNote.NoteFreq = 1.4166667f;
			return byNote; }
		if (tNote == 8) { 
			byNote.NoteFreq = 1.5f;
			return byNote; }
		if (tNote == 9) { 
			byNote.NoteFreq = 1.5833334f;
			return byNote; }
		if (tNote == 10) { 
			byNote.NoteFreq = 1.6666667f;
			return byNote; }
		if (tNote == 11) { 
			byNote.NoteFreq = 1.7916667f;
			return byNote; }
		if (tNote == 12) { 
			byNote.NoteFreq = 1.875f;
			return byNote; }
		return byNote;
	}
	
	public static Note findNote(int byID, ArrayList<Note> inNotes)
	{
		Iterator<Note> iterator = inNotes.iterator();
        while(iterator.hasNext()) {
            Note note = iterator.next();
            if (note.ID == byID) {
            	return note;
            }
        }
		return null;
	}
	public static void removeNote(int byID, ArrayList<Note> inNotes)
	{
		Note ToDelete = null;
		// Removal waits until after the loop so the list isn't changed while it is iterated; if
		// several notes share the ID, only the last one is removed.
		for (Note note : inNotes)
        {
            if (note.ID == byID)
            {
            	ToDelete = note;
            }
        }
		if (ToDelete != null) inNotes.remove(ToDelete);
	}
}
