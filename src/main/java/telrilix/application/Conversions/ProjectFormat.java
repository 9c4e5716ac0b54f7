/*
 * Saves and restores a whole project as a text file of key=value rows, each ended by a colon
 * separator. Save reads the shared application state (header values, mixer FX modules, enabled
 * tracks, patterns with their notes, references) and writes each record as field rows followed by
 * a closing ".add" row. Load first calls ResetProject, then reads the file, splits it on the
 * separator, and holds field values in local variables until the matching ".add" row applies them
 * to the panel or to the static pattern and reference lists. Patterns are written before
 * references so that a reference can find its pattern by ID when the file is loaded.
 */
package telrilix.application.Conversions;

import android.graphics.Paint;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import telrilix.application.Application;
import telrilix.application.SoundEngine.EffectGenerator;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.FolderHandler;

public class ProjectFormat {
	
	/**
	 * The separator is a colon, not a line break, so the whole project is written as one line and
	 * Load splits the joined text on this character.
	 */
	static final String NEWLINE = ":";
	/**
	 * Path of the project file that Save writes and Load reads; the constructor sets it.
	 */
	String m_file = null;
	
	
	public ProjectFormat (String file)
	{	
		m_file = file;
	}
	
	
	/**
	 * Writes every section in a fixed order: header, FX modules, tracks, patterns, references. On
	 * an IOException it shows a short toast with the message, and the rows written before the
	 * failure stay in the file.
	 */
	public void Save() 
	{
		// The writer is closed even when a write fails.
		try (FileWriter file = new FileWriter(m_file)) {
			// write settings
			file.write("## M-Studio Project File ##" + NEWLINE);
			// The highest ID counters are stored so that Load can restore them with SetHighestID
			// after all objects have been rebuilt with their saved IDs.
			file.write("header_highestpatternid=" + Pattern.GetHighestID() + NEWLINE);
			file.write("header_highestnoteid=" + Note.GetHighestID() + NEWLINE);
			file.write("header_highestrefid=" + Reference.GetHighestID() + NEWLINE);
			file.write("header_tempo=" + SoundTracker.Tempo + NEWLINE);
			file.write("header_markerstart=" + Application.This.m_panel.midiArea.Starter_position + NEWLINE);
			file.write("header_markerend=" + Application.This.m_panel.midiArea.Ender_position + NEWLINE);
			
			// write fx data
			int iFX = 0;	
			// iFX counts the modules so that the same index picks the matching entries in the
			// volume and pan slider arrays; Load uses the fx= value to index m_FXModules again.
			for (FXModule fx : Application.This.m_panel.midiArea.m_FXModules) {
				file.write("fx=" + iFX + NEWLINE);
				file.write("fx.on=" + fx.Enable + NEWLINE);
				file.write("fx.vol=" + fx.Volyme + NEWLINE);
				file.write("fx.volp=" + Application.This.m_panel.midiArea.m_slider_volyme[iFX].PositionVertical + NEWLINE);
				file.write("fx.pan=" + fx.Pan + NEWLINE);
				file.write("fx.panp=" + Application.This.m_panel.midiArea.m_slider_pan[iFX].PositionHorizont + NEWLINE);
				
				// Only slots whose RefEffectName is non-null are written. Attribute names and
				// values are paired by position, so the second attribute of slot 2 becomes
				// "fx.fx2.set.<name>=" followed by Values.get(1).
				for (int i = 0; i < fx.Effects.length; ++i) {
					if (fx.Effects[i].RefEffectName != null) {
						file.write("fx.fx" + i + "=" + fx.Effects[i].RefEffectName + NEWLINE);
						
						int valueIndex = 0;
						for (String att : fx.Effects[i].Attributes) {
							file.write("fx.fx" + i + ".set." + att + "=" + fx.Effects[i].Values.get(valueIndex) + NEWLINE);
							++valueIndex;
						}
					}
				}

				// Closes the module block; Load applies the buffered module settings only when it
				// reads this row.
				file.write("fx.add"+NEWLINE);
				++iFX;
			}
			
			
			for (Track track : Application.This.m_panel.midiArea.m_track) {
				// Disabled tracks are skipped. Because ResetProject disables every track, only the
				// tracks listed here are added again on load. The first row joins position and
				// name with ';', for example "track=3;Bass".
				if (track.Enable) {
					file.write("track=" + track.TrackPosition + ";" + track.TrackName + NEWLINE);
					file.write("track.ins=" + track.Instrument+NEWLINE);
					file.write("track.channel=" + track.FXModuleID+NEWLINE);
					file.write("track.attack=" + track.Attack+NEWLINE);
					file.write("track.release=" + track.Release+NEWLINE);
					file.write("track.add"+NEWLINE);
				}
			}
			
			
			
			// The audio file, reversed flag and fade rows are written only when they differ from
			// null, false or 0. Load puts those fields back to the same defaults after each
			// pattern, so an omitted row means the default.
			for (Pattern pattern : Track.m_patterns) {
				file.write("pattern=" + pattern.GetID() + ";" + pattern.Name+NEWLINE);
				// The colour is stored as the Paint's int colour, and Load wraps it in a new
				// Paint.
				file.write("pattern.color=" + pattern.PaintColor.getColor()+NEWLINE);
				file.write("pattern.originalwidth=" + pattern.OriginalWidth+NEWLINE);
				file.write("pattern.type=" + pattern.PatternType+NEWLINE);
				
				if (pattern.AudioFile != null) {
					file.write("pattern.audiof=" + pattern.AudioFile+NEWLINE);
				}
				
				if (pattern.Reversed) {
					file.write("pattern.reversed=true"+NEWLINE);
				}
				
				if (pattern.VolymeStart != 0) {
					file.write("pattern.fadein=" + pattern.VolymeStart+NEWLINE);
				}
				
				if (pattern.VolymeEnd != 0) {
					file.write("pattern.fadeout=" + pattern.VolymeEnd+NEWLINE);
				}
				
				// Note blocks sit inside their pattern block, each closed by pattern.note.add, so
				// every note is buffered before the pattern.add row that attaches it.
				for (Note note : pattern.m_notes) {
					file.write("pattern.note.id=" + note.ID+NEWLINE);
					file.write("pattern.note.start=" + note.Start+NEWLINE);
					file.write("pattern.note.length=" + note.Length+NEWLINE);
					file.write("pattern.note.note=" + note.Note+NEWLINE);
					file.write("pattern.note.frq=" + note.NoteFreq+NEWLINE);
					file.write("pattern.note.oct=" + note.NoteOctave+NEWLINE);
					file.write("pattern.note.pan=" + note.Pan+NEWLINE);
					file.write("pattern.note.vol=" + note.Volyme+NEWLINE);
					file.write("pattern.note.add"+ NEWLINE);
				}
				
				file.write("pattern.add"+NEWLINE);
			}
			
			
			// A reference stores its track by TrackPosition and its pattern by ID rather than as
			// objects. Load resolves them again through the m_track index and
			// Track.GetPatternByID.
			for (Reference ref : Track.m_references) {
				file.write("ref.id=" + ref.ID+NEWLINE);
				file.write("ref.reftrack=" + ref.RefTrack.TrackPosition+NEWLINE );
				file.write("ref.refpattern=" + ref.RefPattern.GetID()+NEWLINE);
				file.write("ref.start=" + ref.Start+NEWLINE);
				file.write("ref.length=" + ref.Width + NEWLINE);
				file.write("ref.add"+NEWLINE);
			}
		}
		catch (IOException e) 
		{
			Toast.makeText(Application.GetContext, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void Load()
	{		
		// The reset happens before the file is opened, so a file that cannot be read leaves an
		// empty project; the IOException is caught without any message.
		ResetProject();
		
		try {
			// Read all settings
			BufferedReader read = new BufferedReader(new FileReader(m_file));
			StringBuilder load = new StringBuilder();
			
			String line;
			try {
				// readLine drops line terminators, and the lines are joined with nothing between
				// them because the rows are separated by colons rather than line breaks.
				while ((line=read.readLine()) != null) {
					load.append(line);
				}
			} finally {
				read.close();
			}
			
			// split
			String[] rows = load.toString().split(NEWLINE);
			
			// states
			int highestpatternID = 0;
			int highestRefID = 0;
			int highestNoteID = 0;
			
			// These locals hold the fields of the block being read until its ".add" row. The FX
			// and track values are not reset afterwards, so a block that lacks a row keeps the
			// value from the previous block.
			int fxID = -1;
			boolean fxEnable = false;
			float fxVolyme = 0.0f;
			int fxVolymeP = 0;
			float fxPan = 0.0f;
			int fxPanP = 0;
			ArrayList<FXmodulePack> fx_effect = new ArrayList<FXmodulePack>();
			FXmodulePack effect = null;
			
			String[] track = null;
			String track_instrument = null;
			int track_channel = -1;
			float track_attack = -1.0f;
			float track_release = -1.0f; 
			
			String[] pattern = null;
			int pattern_color = 0x00000000;
			int pattern_OriginalWidth = 64;
			int pattern_type = 0;
			
			String pattern_audioFile = null;
			boolean pattern_reverse = false;
			float pattern_volymeStart = 0.0f;
			float pattern_volymeEnd = 0.0f;
			
			// Buffers one note's fields. At pattern.note.add a fresh instance replaces it, so the
			// fields of one note never leak into the next.
			class noteInfo {
				public int start;
				public int length;
				public float vol;
				public float pan;
				public int note;
				
				public int id;
				public float freq;
				public int octave;
			}
			
			java.util.ArrayList<noteInfo> noteinfos = new java.util.ArrayList<noteInfo>();
			noteInfo noteinfo = new noteInfo();
					
			// ref
			int ref_id = 0;
			int ref_trackposition = -1;
			int ref_refpattern = -1;
			int ref_start = -1;
			int ref_length = -1;
			
			
			// Each test matches the key together with its '=', so the checks do not swallow one
			// another. For example "fx.volp=3" does not start with "fx.vol=" and falls through to
			// the fx.volp branch, and "fx.on=true" does not start with "fx=".
			for (String row : rows) {
				String value = null;
				
				// Header
				if ((value = _getValueFrom(row, "header_highestpatternid")) != null) {
					highestpatternID = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "header_highestnoteid")) != null) {
					highestNoteID = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "header_highestrefid")) != null) {
					highestRefID = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "header_tempo")) != null) {
					// Parse Tempo
					SoundTracker.Tempo = Float.valueOf(value);
					Application.This.m_panel.UpdateTempoController();
				}
				else if ((value = _getValueFrom(row, "header_markerstart")) != null) {
					Application.This.m_panel.midiArea.Starter_position = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "header_markerend")) != null) {
					Application.This.m_panel.midiArea.Ender_position = Integer.valueOf(value);
				}
				
				// Fx
				else if ((value = _getValueFrom(row, "fx")) != null) {
					fxID = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "fx.on")) != null) {
					fxEnable = Boolean.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "fx.vol")) != null) {
					fxVolyme = Float.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "fx.volp")) != null) {
					fxVolymeP = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "fx.pan")) != null) {
					fxPan = Float.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "fx.panp")) != null) {
					fxPanP = Integer.valueOf(value);
				}
				else if (row.startsWith("fx.fx")) {
					for (int i = 0; i < 4; ++i) {
						if ((value = _getValueFrom(row, "fx.fx"+i)) != null) {
							effect = new FXmodulePack();
							effect.Effect = value;		
							effect.EffectIndex = i;
							
							
							fx_effect.add(effect);
						}
						else if (row.startsWith("fx.fx" + i + ".set.")) {
							String[] attribute = row.substring(11).split("=");
							effect.attributes.add(attribute[0]);
							effect.values.add(attribute[1]);
						}
					}
				}
				else if (row.equals("fx.add")) {
					// Run fx block
					FXModule fx = Application.This.m_panel.midiArea.m_FXModules[fxID];
					fx.Enable = fxEnable;
					Application.This.m_panel.midiArea.m_button_light[fxID].Pressed = fxEnable;
					fx.Volyme = fxVolyme;
					fx.Pan = fxPan;
					
					for (FXmodulePack fxm : fx_effect) {
						// Every buffered slot gets a new EffectGenerator before its attributes are
						// set. Slots not listed in the block keep the state ResetProject left them
						// in.
						fx.Effects[fxm.EffectIndex] = new EffectGenerator();
						fx.Effects[fxm.EffectIndex].CreateEffect(fxm.Effect);
						
						int i = 0;
						for (String att : fxm.attributes) {
							fx.Effects[fxm.EffectIndex].SetAttribute(att, fxm.values.get(i));
							++i;
						}
					}
					
					// Clearing the buffer keeps one module's effects from being applied again to
					// the next module.
					fx_effect.clear();
					
					Application.This.m_panel.midiArea.m_slider_volyme[fxID].PositionVertical = fxVolymeP;
					Application.This.m_panel.midiArea.m_slider_pan[fxID].PositionHorizont = fxPanP;
				}

				// Track
				else if ((value = _getValueFrom(row, "track")) != null) {
					track = value.split(";");
				}
				else if ((value = _getValueFrom(row, "track.ins")) != null) {
					track_instrument = value;
				}
				else if ((value = _getValueFrom(row, "track.channel")) != null) {
					track_channel = Integer.parseInt(value);
				}
				else if ((value = _getValueFrom(row, "track.attack")) != null) {
					track_attack = Float.parseFloat(value);
				}
				else if ((value = _getValueFrom(row, "track.release")) != null) {
					track_release = Float.parseFloat(value);
				}
				else if (row.equals("track.add")) {
					// track[0] is the slot index in m_track and track[1] is the name, as written
					// by Save. If the sound bank fails to load, the track is closed straight after
					// being added.
					int trackIndex = Integer.valueOf(track[0]);
					
					Application.This.m_panel.midiArea.AddTrack(trackIndex, track[1], false);
					Application.This.m_panel.midiArea.m_track[trackIndex].Instrument = track_instrument;
					Application.This.m_panel.midiArea.m_track[trackIndex].FXModuleID = track_channel;
					Application.This.m_panel.midiArea.m_track[trackIndex].Attack = track_attack;
					Application.This.m_panel.midiArea.m_track[trackIndex].Release = track_release;
					
					if (Application.This.m_panel.midiArea.m_track[trackIndex].LoadSoundBank(track_instrument) == false) {
						Application.This.m_panel.midiArea.m_track[trackIndex].Close();
					}
				}

				// Pattern
				else if ((value = _getValueFrom(row, "pattern")) != null) {
					pattern = value.split(";");
				}
				else if ((value = _getValueFrom(row, "pattern.color")) != null) {
					pattern_color = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.originalwidth")) != null) {
					pattern_OriginalWidth = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.type")) != null) {
					pattern_type = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.audiof")) != null) {
					pattern_audioFile = value;
				}
				else if ((value = _getValueFrom(row, "pattern.reversed")) != null) {
					pattern_reverse = Boolean.parseBoolean(value);
				}
				else if ((value = _getValueFrom(row, "pattern.fadein")) != null) {
					pattern_volymeStart = Float.parseFloat(value);
				}
				else if ((value = _getValueFrom(row, "pattern.fadeout")) != null) {
					pattern_volymeEnd = Float.parseFloat(value);
				}
				
				// Notes
				else if ((value = _getValueFrom(row, "pattern.note.id")) != null) {
					noteinfo.id = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.note.start")) != null) {
					noteinfo.start = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.note.length")) != null) {
					noteinfo.length = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.note.note")) != null) {
					noteinfo.note = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.note.frq")) != null) {
					noteinfo.freq = Float.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.note.oct")) != null) {
					noteinfo.octave = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.note.pan")) != null) {
					noteinfo.pan = Float.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "pattern.note.vol")) != null) {
					noteinfo.vol = Float.valueOf(value);
				}
				// end note
				else if (row.equals("pattern.note.add")) {
					noteinfos.add(noteinfo);
					noteinfo = new noteInfo();
				}
				// pattern
				else if (row.equals("pattern.add")) {
					// pattern[0] is the saved ID and pattern[1] the name. Colour, width and type
					// are not reset after use, since Save writes them for every pattern.
					Pattern newPattern = new Pattern();
					newPattern.Name = pattern[1];
					newPattern.SetID(Integer.valueOf(pattern[0]));
					Paint newPaint = new Paint();
					newPaint.setColor(pattern_color);
					newPattern.PaintColor = newPaint;
					newPattern.OriginalWidth = pattern_OriginalWidth;
					newPattern.PatternType = pattern_type;
					
					newPattern.AudioFile = pattern_audioFile;
					// Reset because Save omits this row when there is no audio file, so the next
					// pattern must not inherit it.
					pattern_audioFile = null;
					
					if (newPattern.AudioFile != null) {
						newPattern.CreateAudio(newPattern.AudioFile);
					}
					
					newPattern.Reversed = pattern_reverse;
					pattern_reverse = false;
					
					newPattern.VolymeStart = pattern_volymeStart;
					pattern_volymeStart = 0.0f;
					
					newPattern.VolymeEnd = pattern_volymeEnd;
					pattern_volymeEnd = 0.0f;
					
					// CreateNotes
					for (noteInfo ninfo : noteinfos) {
						Note newNote = new Note(ninfo.start, ninfo.length, ninfo.vol, ninfo.pan, ninfo.note);
						newNote.ID = ninfo.id;
						newNote.NoteFreq = ninfo.freq;
						newNote.NoteOctave = ninfo.octave;
						newPattern.m_notes.add(newNote);
					}
					
					Track.m_patterns.add(newPattern);
					
					noteinfos.clear();
					
				}
				
				// ref
				else if ((value = _getValueFrom(row, "ref.id")) != null) {
					ref_id = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "ref.reftrack")) != null) {
					ref_trackposition = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "ref.refpattern")) != null) {
					ref_refpattern = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "ref.start")) != null) {
					ref_start = Integer.valueOf(value);
				}
				else if ((value = _getValueFrom(row, "ref.length")) != null) {
					ref_length = Integer.valueOf(value);
				}
				
				else if (row.equals("ref.add")) {
					// The track is looked up by its saved position, and the pattern by its ID
					// among patterns already loaded, which works because Save writes every pattern
					// row before any reference row.
					Reference newReference = new Reference(Application.This.m_panel.midiArea.m_track[ref_trackposition]);
					newReference.ID = ref_id;
					newReference.Start = ref_start;
					newReference.Width = ref_length;
					newReference.RefPattern = Track.GetPatternByID(ref_refpattern);
					
					Track.m_references.add(newReference);
				}
			}
			
			
			// The counters are restored after all objects have been created.
			Pattern.SetHighestID(highestpatternID);
			Note.SetHighestID(highestNoteID);
			Reference.SetHighestID(highestRefID);
		}
		catch (IOException e) 
		{
		}
	}
	
	/**
	 * Stops playback, clears the static pattern and reference lists, disables and clears every
	 * track, resets the mixer, tempo and project name. Load calls it before reading a file.
	 */
	public static void ResetProject() 
	{
		Application.This.m_panel.midiArea.StaticStop();
	
		// Clear already existing pattern and references
		Track.m_patterns.clear();
		Track.m_references.clear();
		Application.This.m_panel.midiArea.ResetAllShit();
		
		for (Track track : Application.This.m_panel.midiArea.m_track) {
			track.Release = 0.0f;
			track.Attack = 0.0f;
			track.FXModuleID = 0;
			track.m_renderedPatterns.clear();
			
			track.Instrument = null;
			track.Enable = false;
		}

		// Close/Reset all fx
		for (FXModule fx : Application.This.m_panel.midiArea.m_FXModules)
			for (int i = 0; i < fx.Effects.length; i++)
			{
				// Clear effect
				fx.Effects[i].Clear();
				// These module resets sit inside the slot loop, so they run once per slot and give
				// the same result each time.
				fx.Volyme = 1.0f;
				fx.VolymeOffset = 0;
				fx.Pan = 1.0f;
				fx.PanOffset = 1;
			}
		
		Application.This.m_panel.midiArea.InitializeMixerButtons();
		
		// Midi room reset notes
		if (Application.This.m_panel.midiArea.m_room == 1) {
			Application.This.m_panel.midiArea.m_notes.clear();
			Application.This.m_panel.midiArea.m_room = 2;
		}
		
		// reset tempo
		SoundTracker.Tempo = 10.0f;
		Application.This.m_panel.UpdateTempoController();
		
		// reset file
		FolderHandler.ProjectFile = "Untitled";
	}
	
	/**
	 * Returns the text after "attribute=", or null when the row does not start with that prefix.
	 * For example, ("fx.vol=0.5", "fx.vol") gives "0.5", while ("fx.volp=3", "fx.vol") gives null.
	 */
	private String _getValueFrom(String input, String attribute) 
	{
		return (input.startsWith(attribute + "=")) ? input.substring(attribute.length()+1) : null;
	}
	
	/**
	 * Buffers one effect slot read from the file: its index, effect name, and attribute names
	 * paired by position with their string values.
	 */
	class FXmodulePack {
		public int EffectIndex = 0;
		public String Effect = null;
		ArrayList<String> attributes = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
	}
}
