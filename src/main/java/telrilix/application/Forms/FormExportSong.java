/*
 * A modal "Save song" dialog that writes the current song as a project file, a wave file or a MIDI
 * file. The Project, Wave and MIDI buttons act as one exclusive choice; each choice refills the
 * list box from its own folder, tagging every row with a one-letter prefix that is stripped again
 * before a name is shown. Dragging the scroll button moves the list selection and copies the
 * chosen name, without its extension, into the text box. Done builds the target path, asks before
 * overwriting an existing file, and Save then writes the file in the chosen format. Show must run
 * before input is handled. Every handler and OnDraw do nothing while Enable is false. Child
 * positions are set only in OnDraw, so touches are hit-tested against the layout of the last
 * frame.
 */
package telrilix.application.Forms;

import OwnExceptions.StopException;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import telrilix.application.Application;
import telrilix.application.MidiArea;
import telrilix.application.Conversions.MidiFormat;
import telrilix.application.Conversions.MidiFormatTrackData;
import telrilix.application.Conversions.ProjectFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.FormComponents.TextBox;
import telrilix.application.R;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

public class FormExportSong
{
	Bitmap m_form_panel = null;
	
	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;
	Listbox m_listbox_files = null;
	TextBox m_txt_filename = null;

	Button m_button_project = null;
	Button m_button_wave = null;
	Button m_button_midi = null;

	ButtonScroll m_buttonScroll_file_updown = null;
	
	Paint m_button_text = null;
	
	/**
	 * Set by Show and cleared by Close; every input handler and OnDraw check it first.
	 */
	public boolean Enable = false; 
	
	/**
	 * Recomputed on every OnDraw from the canvas size; formWidth and formHeight come from the
	 * panel bitmap in the constructor.
	 */
	float screenWidth = 0;
	float screenHeight = 0;
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	float padding = 20;

	
 	public FormExportSong(Resources resources)
	{
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.form_base_400x400);
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit), 
											  BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done),
											  BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1, -1);

		m_button_project = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_big_black),
									  BitmapFactory.decodeResource(resources, R.drawable.button_big_black_pressed), -1, -1);
		m_button_project.Text = "Project";

		m_button_wave = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_big_black),
				  				   BitmapFactory.decodeResource(resources, R.drawable.button_big_black_pressed), -1, -1);
		m_button_wave.Text = "Wave";

		m_button_midi = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_big_black),
				   				   BitmapFactory.decodeResource(resources, R.drawable.button_big_black_pressed), -1, -1);
		m_button_midi.Text = "MIDI";
		
		m_button_text = new Paint();
		
		m_listbox_files = new Listbox();
		// The selector stays hidden until the user scrolls, so a freshly loaded list shows no
		// highlighted row.
		m_listbox_files.SelectorVisible = false;
		m_listbox_files.TextHorizontOffset = -6;
		m_txt_filename = new TextBox("Save song file");

		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		
		m_listbox_files.Width = 145;
		m_listbox_files.Height = 180;
		m_listbox_files.Enable = true;
		m_listbox_files.MaxIndexViewPerPage = 11;
		
		m_txt_filename.Width = 145;
		m_txt_filename.Enable = true;
		
		m_buttonScroll_file_updown = new ButtonScroll(BitmapFactory.decodeResource(resources, R.drawable.button_updown), 
					 BitmapFactory.decodeResource(resources, R.drawable.button_updown_pressed), -1, -1);
	}
	
	/**
	 * Opens with an empty list, the current project name in the text box and Project as the chosen
	 * format, then lists the project folder.
	 */
	public void Show()
	{
		Enable = true;
		m_listbox_files.Clear();
		m_button_text.setAntiAlias(true);
		m_button_text.setColor(Color.argb(255, 0, 170, 255));
		m_button_text.setTextAlign(Paint.Align.CENTER);
		// Seeding with the current project name lets a plain Done save under that name.
		m_txt_filename.Text.PointerString = FolderHandler.ProjectFile;
		m_txt_filename.StartRender();
		// Project is the default on every open, because Close clears all three format buttons.
		m_button_project.Pressed = true;
		LoadProjectFiles();
	}
	
	public void Close()
	{
		Enable = false;
		m_txt_filename.StopRender();
		m_button_project.Pressed = false;
		m_button_wave.Pressed = false;
		m_button_midi.Pressed = false;
	}
	
	public void MouseInput_down(int x, int y)
	{
		if (Enable)
		{
			if (m_txt_filename.Enable)
				m_txt_filename.MouseInput_down(x, y);
			
			m_button_form_sound_exit.JustSelectIfMouseOver(x, y);
			m_button_form_sound_done.JustSelectIfMouseOver(x, y);
			
			// The else-if chain lets at most one format button react to a touch. The other two are
			// released and the list is reloaded from the matching folder.
			if (m_button_project.JustSelectIfMouseOver(x, y))
			{
				m_button_wave.Pressed = false;
				m_button_midi.Pressed = false;
				LoadProjectFiles();
			}
			else
			if (m_button_wave.JustSelectIfMouseOver(x, y))
			{
				m_button_project.Pressed = false;
				m_button_midi.Pressed = false;
				LoadWaveFiles();
			}
			else
			if (m_button_midi.JustSelectIfMouseOver(x, y))
			{
				m_button_project.Pressed = false;
				m_button_wave.Pressed = false;
				LoadMidiFiles();
			}
			
			m_buttonScroll_file_updown.Mouse_down(x, y);
		}
	}

	/**
	 * While the scroll button is held, its movement is drained and replayed as list steps. A value
	 * of -3 gives three Previous calls and a value of 2 gives two Next calls.
	 */
	public void MouseInput_move(int x, int y)
	{
		if (Enable)
		{
			if (m_txt_filename.Enable)
				m_txt_filename.MouseInput_move(x, y);
			
			m_buttonScroll_file_updown.Mouse_move(x, y);
			// This guard keeps GetSelectedItem from running on an empty list.
			if (m_buttonScroll_file_updown.Pressed)
				if (m_listbox_files.Items.size() > 0)
				{
					m_listbox_files.SelectorVisible = true;
					
					// scrolling item
					int size = m_buttonScroll_file_updown.GetMovingValueAndClearIt();
					boolean neggative = false;
					if (size < 0) neggative = true;
					size = Math.abs(size);
					
					for(int i = 0; i < size; i++)
					{
						if (neggative)
						{
							m_listbox_files.Previous();
						}
						else
						{
							m_listbox_files.Next();
						}
					}
					
					// substring(1) drops the format tag added by LoadFiles. For example,
					// "pSong.mProject" becomes "Song.mProject" and then "Song".
					m_txt_filename.Text.PointerString = GetOnlyFileName(m_listbox_files.GetSelectedItem().substring(1));
				}
		}
	}
	
	/**
	 * Cuts at the last dot, so "my.song.wav" gives "my.song".
	 */
	public String GetOnlyFileName(String fileName)
	{
		int dot = fileName.lastIndexOf(".");
		// file names without an extension are returned unchanged
		if (dot < 0) return fileName;
		return fileName.substring(0, dot);
	}

	/**
	 * Exit closes without saving. Done builds the path from the pressed format's folder, the text
	 * box name and that format's extension. Exit and Done are released at the end in every case.
	 */
	public void MouseInput_up(int x, int y)
	{
		if (Enable)
		{
			if (m_txt_filename.Enable)
				m_txt_filename.MouseInput_up(x, y);
			
			if (m_button_form_sound_exit.IsPressed(x, y))
			{
				Close();
			}
			else if (m_button_form_sound_done.IsPressed(x, y))
			{
				String path = "";
				if (m_button_project.Pressed) path = FolderHandler.StartupPath + "Projects/" + m_txt_filename.Text.PointerString + ".mProject";
				else
				if (m_button_wave.Pressed) path = FolderHandler.StartupPath + "Exported waves/" + m_txt_filename.Text.PointerString + ".wav";
				else
				if (m_button_midi.Pressed) path = FolderHandler.StartupPath + "Exported MIDIs/" + m_txt_filename.Text.PointerString + ".mid";
				// A final copy is needed so the anonymous Runnable can capture the path.
				final String filename = path;
				if (new File(filename).exists())
				{
					// overwrite?
					Application.This.m_panel.midiArea.m_noticeQuestion.Show(
							new Runnable() {
								@Override
								public void run() {
									// This runs only if the user confirms the question; until then
									// nothing is written.
									Application.This.m_panel.midiArea.m_frmExportSong.SaveAndClose(filename);
									Application.This.CloseAllOtherForms();
									// The project name is updated after the overwrite has been
									// confirmed and saved, as after a save under a new name.
									FolderHandler.ProjectFile = m_txt_filename.Text.PointerString;
								}
				    		}, 
				    		"File already exists. Overwrite file?", 
				    		"Overwrite file");
				}
				else
				{
					SaveAndClose(filename);
					// The typed name becomes the project name whichever format was saved, so the
					// next Show offers it again.
					FolderHandler.ProjectFile = m_txt_filename.Text.PointerString;
				}
			}
			else
			if (!m_button_project.IsPressed(x, y))
				if (!m_button_wave.IsPressed(x, y))
					if (!m_button_midi.IsPressed(x, y));
			
			// Releasing both buttons here keeps them from staying drawn as pressed after the
			// finger lifts.
			m_button_form_sound_exit.Pressed = false;
			m_button_form_sound_done.Pressed = false;
			m_buttonScroll_file_updown.Mouse_up(x, y);
		}
	}
	
	/**
	 * For Wave, Save only starts threads, so the dialog closes while the file is still being
	 * generated.
	 */
	public void SaveAndClose(String filename)
	{
		Save(filename);
		Close();
	}
	
	public void Save(String filename)
	{
		// While the piano roll is open, its pattern's notes are in midiArea.m_notes; the pattern
		// takes them before a project or MIDI file is written.
		MidiArea midiArea = Application.This.m_panel.midiArea;
		if (midiArea.m_room == 1 && midiArea.m_referenceHolder != null)
		{
			midiArea.m_referenceHolder.RefPattern.m_notes.clear();
			midiArea.m_referenceHolder.RefPattern.m_notes.addAll(midiArea.m_notes);
		}
		if (m_button_project.Pressed)
		{
			// Project format: ProjectFormat writes the whole file synchronously to the given path.
			new ProjectFormat(filename).Save();
		}
		else
		if (m_button_wave.Pressed)
		{
			// render screen for this thread
	    	new Thread(
			new Runnable() {
				public void run() {
					try
					{
						// Waits up to 50 × 10 ms = 500 ms for the generate process to appear,
						// since the generating thread starts after this one. It then redraws every
						// 60 ms until that process ends.
						for(int w = 0; w < 50 && Application.This.m_panel.midiArea.m_soundTracker.GetGenerateProcess() == null; w++) Thread.sleep(10);
						while(Application.This.m_panel.midiArea.m_soundTracker.GetGenerateProcess() != null)
						{
							Application.This.m_panel.RenderFromAntoherThread();

							Thread.sleep(60);
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}).start();
			
	    	// save song
	    	new Thread(
	    	new Runnable() {
	    		public void run()
				{
					// Buttons stay disabled during Generate. They are re-enabled afterwards even
					// when a StopException ends it, because the catch block falls through.
					Application.This.m_panel.DissableAllButtons();
					
					try {
						Application.This.m_panel.midiArea.m_soundTracker.Generate(
								Application.This.m_panel.midiArea.m_track, 
								FolderHandler.StartupPath + "Exported waves/" + m_txt_filename.Text.PointerString + ".wav");
					} catch (StopException e) {
						e.printStackTrace();
					}
					
					Application.This.m_panel.EnableAllButtons();
				}
			}).start();
		}
		else
		if (m_button_midi.Pressed)
		{
			// save midi
			MidiFormat midiFile = new MidiFormat();
			midiFile.SetBPM(MidiFormat.GetBPM_byUnit());
			
			// foreach patterns => tracks => mididatatrack
			int currentLastNoteOffset = 0;
			int step = 0;
			for(Pattern pattern : Track.m_patterns)
			{
				MidiFormatTrackData trackdata = new MidiFormatTrackData(pattern.Name);
				currentLastNoteOffset = 0;
				
				// Steps run from 0 to OriginalWidth inclusive. On each step, every note is checked
				// for a start and for an end at that step.
				for(step = 0; step <= pattern.OriginalWidth; step++)
				{
					for(Note note : pattern.m_notes)
					{
						// Example: a note with Start 8 and Length 4 starts at step 8/4 = 2, giving
						// noteOn delta 2 − 0 = 2. It ends at step 12/4 = 3, giving noteOff delta 3
						// − 2 = 1. Later events in the same step get delta 0.
						if (note.Start / 4 == step)
						{
							// The pitch is Note − 1 + 12, so Note 1 becomes 12. The velocity is
							// Volyme × 127 cast to int, so 0.5 gives 63.
							trackdata.noteOn(step - currentLastNoteOffset, note.Note - 1 + 12, (int)(note.Volyme * 127));
							currentLastNoteOffset = step;
						}
						
						if ((note.Start + note.Length) / 4 == step)
						{
							trackdata.noteOff(step - currentLastNoteOffset, note.Note - 1 + 12);
							currentLastNoteOffset = step;
						}
					}
				}
				
				// Tracks are added in the order of Track.m_patterns.
				midiFile.TrackDataEvents.add(trackdata);
			}
			try {
				midiFile.writeToFile(FolderHandler.StartupPath + "Exported MIDIs/" + m_txt_filename.Text.PointerString + ".mid");
			} catch (IOException e) {
				// A write failure is reported with a Toast and not rethrown, so the dialog still
				// closes.
				e.printStackTrace();
				Toast.makeText(Application.GetContext, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Each loader resets the selection to the first row and hides the selector before refilling
	 * the list.
	 */
	private void LoadProjectFiles()
	{
		m_listbox_files.SelectedItem = 0;
		m_listbox_files.SelectorVisible = false;
		LoadFiles(FolderHandler.StartupPath + "Projects", "p");
	}
	
	private void LoadWaveFiles()
	{
		m_listbox_files.SelectedItem = 0;
		m_listbox_files.SelectorVisible = false;
		LoadFiles(FolderHandler.StartupPath + "Exported waves", "w");
	}
	
	private void LoadMidiFiles()
	{
		m_listbox_files.SelectedItem = 0;
		m_listbox_files.SelectorVisible = false;
		LoadFiles(FolderHandler.StartupPath + "Exported MIDIs", "m");
	}
	
	/**
	 * Lists only the plain files of the folder and prefixes each with ID, for example "wSong.wav".
	 * A missing folder leaves the list empty.
	 */
	private void LoadFiles(String folder, String ID)
	{
		m_listbox_files.Clear();
		File dir = new File(folder);
		if (dir != null)
		if (dir.exists())
		{
			String[] names = dir.list();
			// A folder that cannot be listed, or a plain file, offers nothing.
			if (names == null) return;
			ArrayList<String> children = new ArrayList<String>();
			for (int i = 0; i < names.length; i++)
				if (!(new File(folder + "/" + names[i]).isDirectory()))
					children.add(names[i]);

			for (int i = 0; i < children.size(); i++)
				m_listbox_files.Add(ID + children.get(i));
		}
	}
	
	public void OnDraw(Canvas canvas)
	{
		if (Enable)
		{
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();

			formX = (screenWidth / 2) - (formWidth / 2);
			formY = (screenHeight / 2) - (formHeight / 2);

			canvas.drawBitmap(m_form_panel,
					(screenWidth / 2) - (m_form_panel.getWidth() / 2),
					(screenHeight / 2) - (m_form_panel.getHeight() / 2), null);

			// Once the text box differs from the selected row, for example after typing a new
			// name, the highlight is hidden.
			if (m_listbox_files.Items.size() > 0)
			if (!m_txt_filename.Text.PointerString.equals(GetOnlyFileName(m_listbox_files.GetSelectedItem().substring(1))))
				m_listbox_files.SelectorVisible = false;
			
			canvas.drawText("Save song", formX + 20, formY + 30, CommonPaints.OscilloscopePaint);

			m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
			m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
			Button.drawCanvasButton(m_button_form_sound_exit, canvas);
			
			// Done sits 40 px left of Exit, offset by Exit's width.
			m_button_form_sound_done.X = formX + formWidth - m_button_form_sound_exit.Width - padding - 40;
			m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
			Button.drawCanvasButton(m_button_form_sound_done, canvas);

			m_button_project.X = formX + formWidth - m_button_form_sound_exit.Width*2 - padding - 2;
			m_button_project.Y = formY + padding*2;
			Button.drawCanvasButton(m_button_project, canvas);
			
			m_button_wave.X = m_button_project.X;
			// Wave and MIDI stack below Project, one and two button heights down, sharing its X.
			m_button_wave.Y = formY + padding*2 + m_button_wave.Height;
			Button.drawCanvasButton(m_button_wave, canvas);
			
			m_button_midi.X = m_button_project.X;
			m_button_midi.Y = formY + padding*2 + m_button_wave.Height*2;
			Button.drawCanvasButton(m_button_midi, canvas);
			
			m_buttonScroll_file_updown.X = formX + formWidth - m_button_form_sound_exit.Width*2 - padding;
			m_buttonScroll_file_updown.Y = formY + formHeight - m_button_form_sound_exit.Height*2 - padding;
			ButtonScroll.drawCanvasButtonScroll(m_buttonScroll_file_updown, canvas);
			
			m_listbox_files.X = formX + padding;
			m_listbox_files.Y = formY + padding + 45;
			m_listbox_files.OnDraw(canvas);

			m_txt_filename.X = formX + padding;
			m_txt_filename.Y = formY + padding + 20;
			m_txt_filename.OnDraw(canvas);
		}
	}

}
