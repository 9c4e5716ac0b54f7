/*
 * Shows a centred dialog that lists the plain files in the Projects folder under
 * FolderHandler.StartupPath and loads the one the user picks. Show enables the dialog and refills
 * the list. The mouse handlers and OnDraw do nothing while Enable is false. Each draw recomputes
 * the layout from the canvas size, so button hit tests use positions from the latest frame. A
 * press selects a button, a drag on the scroll button steps the list selection, and a release
 * triggers Exit or Done.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.util.ArrayList;

import telrilix.application.Application;
import telrilix.application.Conversions.ProjectFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.R;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

public class FormOpenSong {
	Bitmap m_form_panel = null;
	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;
	Listbox m_listbox_files = null;
	ButtonScroll m_buttonScroll_file_updown = null;
	Paint m_button_text = null;
	
	public boolean Enable = false;
	float screenWidth = 0;
	float screenHeight = 0;
	
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	/**
	 * Gap in pixels between the panel's edges and the buttons and list placed inside it.
	 */
	float padding = 20;
	
	public FormOpenSong(Resources resources)
	{
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.form_base_400x400);
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit), BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done), BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1, -1);
		m_button_text = new Paint();
		
		m_listbox_files = new Listbox();
		
		// The form's size comes from the panel bitmap, so a different image changes the whole
		// layout.
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		
		m_listbox_files.Width = 145;
		m_listbox_files.Height = 205;
		m_listbox_files.Enable = true;
		m_listbox_files.TextHorizontOffset = -6;
		
		m_buttonScroll_file_updown = new ButtonScroll(BitmapFactory.decodeResource(resources, R.drawable.button_updown), BitmapFactory.decodeResource(resources, R.drawable.button_updown_pressed), -1, -1);
	}
	public void Show()
	{
		Enable = true;
		m_listbox_files.Clear();
		
		m_button_text.setAntiAlias(true);
		m_button_text.setColor(Color.argb(255, 0, 170, 255));
		m_button_text.setTextAlign(Paint.Align.CENTER);
		LoadProjectFiles();
	}
	
	public void Close()
	{
		Enable = false;
	}
	
	public void MouseInput_down(int x, int y)
	{
		if(Enable)
		{
			m_button_form_sound_exit.SelectIfMouseOver(x, y);
			m_button_form_sound_done.SelectIfMouseOver(x, y);
			m_buttonScroll_file_updown.Mouse_down(x, y);
		}
	}
	public void MouseInput_move(int x, int y)
	{
		if(Enable)
		{
			m_buttonScroll_file_updown.Mouse_move(x, y);

			// The scroll button's accumulated movement is read and cleared on each move, so each
			// step is applied once. For example, a value of -3 calls Previous three times. An
			// empty list is skipped.
			if(m_buttonScroll_file_updown.Pressed == true && m_listbox_files.Items.size() > 0)
			{
				int size = m_buttonScroll_file_updown.GetMovingValueAndClearIt();
				boolean neggative = false;
				if(size < 0)
				{
					neggative = true;
				}
				size = Math.abs(size);
				
				for(int i = 0; i < size; i++)
				{
					if(neggative == true)
					{
						m_listbox_files.Previous();
					}
					else
					{
						m_listbox_files.Next();
					}
				}
			}
		}
	}
	public void MouseInput_up(int x, int y)
	{
		if(Enable)
		{
			// Exit is tested first. Done only opens when the list has items, so Open always has an
			// entry to read. Both flags are then reset so the next press starts unpressed.
			if(m_button_form_sound_exit.IsPressed(x, y))
			{
				Close();
			}
			else if(m_button_form_sound_done.IsPressed(x, y) && m_listbox_files.Items.size() > 0)
			{
				Open();
				Close();
			}
			
			m_buttonScroll_file_updown.Mouse_up(x, y);
			m_button_form_sound_exit.Pressed = false;
			m_button_form_sound_done.Pressed = false;
		}
	}
	
	public void Open()
	{
		// Playback is stopped before a new project is loaded over the current one.
		Application.This.m_panel.midiArea.m_soundTracker.Stop();
		
		ProjectFormat projectFile;
		String value = m_listbox_files.GetSelectedItem();
		
		// Each list entry carries the one-letter prefix added in LoadFiles, and substring(1)
		// strips it off. For "psong.abc", the file loaded is "song.abc" and ProjectFile becomes
		// "song". The dot index is taken on the prefixed string, so substring(1, dot) already
		// skips the prefix. For "pa.b.c" it gives "a.b". With no dot, the whole filename is kept.
		if(value.startsWith("p"))//If is project file
		{
			String filename = value.substring(1);
			projectFile = new ProjectFormat(FolderHandler.StartupPath + "Projects/" + filename);
			projectFile.Load();
			int dot = value.lastIndexOf(".");
			FolderHandler.ProjectFile = dot < 0 ? filename : value.substring(1, dot);
		}
	}
	
	private void LoadProjectFiles()
	{
		LoadFiles(FolderHandler.StartupPath + "Projects", "p");
	}
	private void LoadFiles(String folder, String ID)
	{
		m_listbox_files.Clear();
		
		File dir = new File(folder);
		// A missing folder leaves the list empty.
		if(dir != null && dir.exists())
		{
			String[] names = dir.list();
			// A folder that cannot be listed, or a plain file, offers nothing.
			if (names == null) return;
	        ArrayList<String> children = new ArrayList<String>();
	        for (int i = 0; i < names.length; i++)
	        {
	            // Subfolders are left out, and files are added in the order dir.list returns them.
	            String filename = new File(folder + "/" + names[i]).toString();
	            if (!new File(filename).isDirectory()){
	                children.add(names[i]);
	            }
	        }
			for(int i = 0; i < children.size(); i++){
				m_listbox_files.Add(ID + children.get(i));
			}
		}
	}
	
	public void OnDraw(Canvas canvas)
	{
		if(Enable)
		{
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			// For example, an 800x480 canvas and a 400x400 panel give formX = 200 and formY = 40.
			formX = (screenWidth / 2) - formWidth / 2;
			formY = (screenHeight / 2) - formHeight / 2;
			
			canvas.drawBitmap(m_form_panel, (screenWidth / 2) - (m_form_panel.getWidth() / 2), (screenHeight / 2) - (m_form_panel.getHeight() / 2), null);
			canvas.drawText("Open song", formX + 20, formY + 30, CommonPaints.OscilloscopePaint);
			
			//Buttons
			m_button_form_sound_exit.X = (formX + formWidth) - (m_button_form_sound_exit.Width + padding);
			m_button_form_sound_exit.Y = (formY + formHeight) - (m_button_form_sound_exit.Height + padding);
			Button.drawCanvasButton(m_button_form_sound_exit, canvas);
			
			// The Done button sits 40 pixels left of Exit, positioned with Exit's width.
			m_button_form_sound_done.X = (formX + formWidth) - (m_button_form_sound_exit.Width + padding) - 40;
			m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
			Button.drawCanvasButton(m_button_form_sound_done, canvas);
			
			// The scroll button is offset by twice Exit's size, which places it up and to the left
			// of Exit.
			m_buttonScroll_file_updown.X = (formX + formWidth) - ((m_button_form_sound_exit.Width * 2) + padding);
			m_buttonScroll_file_updown.Y = (formY + formHeight) - ((m_button_form_sound_exit.Height * 2) + padding);
			ButtonScroll.drawCanvasButtonScroll(m_buttonScroll_file_updown, canvas);
			
			//File list
			m_listbox_files.X = formX + padding;
			// The extra 20 pixels keep the list below the "Open song" title drawn at formY + 30.
			m_listbox_files.Y = formY + padding + 20;
			m_listbox_files.OnDraw(canvas);
			
		}
	}
}
