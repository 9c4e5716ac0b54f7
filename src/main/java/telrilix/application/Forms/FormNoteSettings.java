/*
 * A modal dialog that sets volume and pan on a group of notes with two vertical sliders. Show
 * receives the notes and sets the sliders from the note when there is only one, or to defaults
 * when there are several. Dragging copies each slider's position into m_volyme or m_pan. Done
 * writes both values to every note, and Exit drops them. A slider position of 0 is the top, which
 * the display reads as 100% volume or +100% pan.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Slider;
import telrilix.application.R;
import telrilix.application.SoundEngine.Note;
import telrilix.application.helptools.CommonPaints;

public class FormNoteSettings
{
	Bitmap m_form_panel = null;
	
	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;

	Slider m_slider_volyme = null;
	Slider m_slider_pan = null;
	
	private Paint m_paint_text = new Paint();
	private float m_volyme = 0;
	private float m_pan = 0;
	
	public boolean Enable = false; 
	/**
	 * Show replaces this list; Done changes the Note objects in it.
	 */
	private ArrayList<Note> m_notes = new ArrayList<Note>();
	
	float screenWidth = 0;
	float screenHeight = 0;
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	float padding = 20;

	
 	public FormNoteSettings(Resources resources)
	{
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.form_base_400x400);
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();

		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit), 
											  BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done),
											  BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1, -1);

		m_slider_volyme = new Slider(BitmapFactory.decodeResource(resources, R.drawable.button_mix), null, -1, -1);
		m_slider_volyme.SliderVertical = true;
		m_slider_volyme.LengthVertical = 110;
		m_slider_volyme.PositionVertical = 0;
		m_slider_volyme.RenderTrack = true;
		
		m_slider_pan = new Slider(BitmapFactory.decodeResource(resources, R.drawable.button_mix), null, -1, -1);
		m_slider_pan.SliderVertical = true;
		m_slider_pan.LengthVertical = 110;
		m_slider_pan.PositionVertical = m_slider_pan.LengthVertical / 2;
		m_slider_pan.RenderTrack = true;
	}
	
	/**
	 * For a single note, positions are inverted from its values (L = 110). Volyme 0.75 gives 110 −
	 * 82.5 = 27.5, stored in the slider as 27. Pan 0 gives 110 − 55 = 55, the middle; Pan 1 gives
	 * 0 and Pan −1 gives 110.
	 */
	public void Show(ArrayList<Note> notes)
	{
		// The caller's list itself is kept, not a copy.
		m_notes = notes;
		Enable = true;
		m_paint_text.setAntiAlias(true);
		m_paint_text.setTextSize(10);

		if (m_notes.size() == 1)
		{
			Note aNote = m_notes.get(0);
			m_volyme = m_slider_volyme.LengthVertical - (aNote.Volyme * m_slider_volyme.LengthVertical);
			m_pan = m_slider_pan.LengthVertical - ((aNote.Pan + 1) * m_slider_pan.LengthVertical/2);
			
			m_slider_volyme.PositionVertical = (int)m_volyme;
			m_slider_pan.PositionVertical = (int)m_pan;
		}
		else
		{
			// With several notes, the sliders start at the top for volume and in the middle for
			// pan.
			m_volyme = 0;
			m_pan = m_slider_pan.LengthVertical/2;
			m_slider_volyme.PositionVertical = 0;
			m_slider_pan.PositionVertical = (int)m_pan;
		}
	}
	
	public void Close()
	{
		Enable = false;
	}
	
	public void MouseInput_down(int x, int y)
	{
		if (Enable)
		{
			m_slider_volyme.Mouse_down(x, y);
			m_slider_pan.Mouse_down(x, y);
			
			m_button_form_sound_exit.SelectIfMouseOver(x, y);
			m_button_form_sound_done.SelectIfMouseOver(x, y);
		}
	}

	public void MouseInput_move(int x, int y)
	{
		if (Enable)
		{
			m_slider_volyme.Mouse_move(x, y);
			if (m_slider_volyme.Pressed)
			{
				// The value changes only while the slider is held, so touches elsewhere leave it
				// as it was.
				m_volyme = m_slider_volyme.PositionVertical;
			}

			m_slider_pan.Mouse_move(x, y);
			if (m_slider_pan.Pressed)
			{
				m_pan = m_slider_pan.PositionVertical;
			}
		}
	}
	
	public void MouseInput_up(int x, int y)
	{
		if (Enable)
		{
			m_slider_volyme.Mouse_up(x, y);
			m_slider_pan.Mouse_up(x, y);
			
			if (m_button_form_sound_exit.IsPressed(x, y))
			{
				Close();
			}
			else if (m_button_form_sound_done.IsPressed(x, y))
			{
				for(Note note : m_notes)
				{
					note.SetVolyme(m_volyme, m_slider_volyme.LengthVertical, false);
					// Pan is passed as L − m_pan, so the top of the slider (position 0) sends the
					// full length L.
					note.SetPan(m_slider_pan.LengthVertical - m_pan, m_slider_pan.LengthVertical, true);
				}
				
				Close();
			}
			
			m_button_form_sound_exit.Pressed = false;
			m_button_form_sound_done.Pressed = false;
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
					formX,
					formY,
					null);

			canvas.drawText("Note settings", formX + 20, formY + 30, CommonPaints.OscilloscopePaint);

			//volyme
			canvas.drawText("Volyme", formX + 15 + 32, formY + 55, CommonPaints.TextAlertNotice);

			
			m_slider_volyme.X = formX + 15;
			m_slider_volyme.Y = formY + 55;
			Slider.drawCanvasSlider(m_slider_volyme, canvas);

			// slider position 0..110 mapped to percent
			float newValue = 100 - (100f / m_slider_volyme.LengthVertical) * m_volyme;

			// Position 27 shows 100 − 24.55 ≈ 75%.
			canvas.drawText(Math.round(newValue) + "%", formX + 15 + 32, formY + 240, CommonPaints.TextAlertNotice);
			// panorama
			canvas.drawText("Pan", formX + 85 + 32, formY + 55, CommonPaints.TextAlertNotice);

			m_slider_pan.X = formX + 85;
			m_slider_pan.Y = formY + 55;
			Slider.drawCanvasSlider(m_slider_pan, canvas);

			// Pan is shown as ((100 − 100/L·pos) − 50) × 2. Position 0 shows 100%, position 55
			// shows 0% and position 110 shows −100%.
			newValue = 100 - (100f / m_slider_pan.LengthVertical) * m_pan;
			newValue -= 50;
			newValue *= 2;

			canvas.drawText(Math.round(newValue) + "%", formX + 85 + 32, formY + 240, CommonPaints.TextAlertNotice);

			m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
			m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
			Button.drawCanvasButton(m_button_form_sound_exit, canvas);
			
			// Done sits 40 px left of Exit and shares its row.
			m_button_form_sound_done.X = formX + formWidth - m_button_form_sound_exit.Width - padding - 40;
			m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
			Button.drawCanvasButton(m_button_form_sound_done, canvas);
		}
	}
}
