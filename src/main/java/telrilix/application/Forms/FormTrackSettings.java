/*
 * Shows a centred form for editing one Track. It lists instrument folders from three directories,
 * lets the user scroll the selection, set attack and release with two vertical sliders and pick an
 * FX channel from 0 to 15, then writes the choices back to the track when Done is pressed. Show
 * must run before any input, because it binds the track, rebuilds the list and creates both
 * sliders; every input and draw method returns early while Enable is false. OnDraw lays out all
 * controls again on each frame, so the mouse handlers hit-test against the positions from the last
 * draw.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.FormComponents.Slider;
import telrilix.application.R;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

/**
 * The track settings form.
 */
public class FormTrackSettings
{
	
	/** The form panel. */
	Bitmap										m_form_panel										= null;
	/** The m button form sound exit. */
	Button										m_button_form_sound_exit							= null;
	/** The m button form sound done. */
	Button										m_button_form_sound_done							= null;
	/** The m buttonScroll_form_sound_instrument_updown. */
	ButtonScroll								m_buttonScroll_form_sound_instrument_updown			= null;
	/** The m button_form_sound_fx_updown. */
	ButtonScroll								m_button_form_sound_fx_updown						= null;
	
	/** The m listbox_instruments. */
	Listbox										m_listbox_instruments								= null;
	/**
	 * Both sliders stay null until the first Show creates them; the Enable guard in the mouse
	 * methods keeps them from being touched before then.
	 */
	Slider										m_slider_attack										= null;
	Slider										m_slider_release									= null;
	
	/** The enable. */
	public boolean								Enable												= false;

	/** The ref track. */
	private Track								RefTrack											= null;
	/** The m attack. */
	private float								m_attack											= 0;
	/** The m release. */
	private float								m_release											= 0;
	/**
	 * Working FX channel, held between 0 and 15 by MouseInput_move and shown one-based in OnDraw.
	 */
	private int									m_fxChannel											= 0;
	/**
	 * Full-scale value for attack and release, mapped onto the 50-pixel slider travel.
	 */
	float valueMax=256f;
	/**
	 * Instantiates a new track settings form.
	 * 
	 * @param resources
	 *            the resources
	 */
	public FormTrackSettings(Resources resources)
	{
		// The panel bitmap's size sets formWidth and formHeight, which OnDraw uses to centre the
		// form.
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.form_base_400x400);
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit), BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1f, -1f);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done), BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1f, -1f);
		m_listbox_instruments = new Listbox();
		m_listbox_instruments.Width = 145;
		m_listbox_instruments.Height = 206;
		m_listbox_instruments.Enable = true;
		m_buttonScroll_form_sound_instrument_updown = new ButtonScroll(BitmapFactory.decodeResource(resources, R.drawable.button_updown), BitmapFactory.decodeResource(resources, R.drawable.button_updown_pressed), -1f, -1f);
		m_button_form_sound_fx_updown = new ButtonScroll(BitmapFactory.decodeResource(resources, R.drawable.button_updown), BitmapFactory.decodeResource(resources, R.drawable.button_updown_pressed), -1f, -1f);
	}

	/**
	 * Show.
	 * 
	 * @param refTrack
	 *            the track to edit
	 */
	public void Show(Track refTrack)
	{
		Enable = true;
		RefTrack = refTrack;
		// The list is rebuilt on every Show, so folders added since the last call appear; "none"
		// always sits at index 0.
		m_listbox_instruments.Clear();
		m_listbox_instruments.Add("none");
		LoadInstruments();
		LoadInstrumentsLooped();
		LoadDrums();
		// Index 0 is "none" and index 1 is the ".Instruments:" header, so index 2 is the first
		// instrument folder or "iEmty" when that folder exists. TrySelect then overrides this when
		// the track already has an instrument.
		m_listbox_instruments.SelectedItem = 2;
		if (refTrack.Instrument != null)
			m_listbox_instruments.TrySelect(refTrack.Instrument);
		
		// These are working copies; the track is changed only in MouseInput_up when Done is
		// pressed.
		m_fxChannel = refTrack.FXModuleID;
		m_attack = RefTrack.Attack;
		m_release = RefTrack.Release;
		// New sliders are built on each Show, so no drag state carries over from a previous edit.
		m_slider_attack = new Slider(BitmapFactory.decodeResource(Application.GetResources, R.drawable.button_mix), null, -1f, -1f);
		m_slider_attack.SliderVertical = true;
		m_slider_attack.LengthVertical = 50;
		// Vertical position is inverted: the top of the slider is the maximum value
		m_slider_attack.PositionVertical = (int) ((50f / valueMax *  valueMax) - (50f / valueMax * m_attack));
		m_slider_attack.RenderTrack = true;
		m_slider_release = new Slider(BitmapFactory.decodeResource(Application.GetResources, R.drawable.button_mix), null, -1f, -1f);
		m_slider_release.SliderVertical = true;
		m_slider_release.LengthVertical = 50;
		m_slider_release.PositionVertical = (int) ((50f / valueMax *  valueMax) - (50f / valueMax * m_release));
		m_slider_release.RenderTrack = true;
	}

	/**
	 * Close.
	 */
	public void Close()
	{
		Enable = false;
	}

	/**
	 * Load instruments.
	 */
	private void LoadInstruments()
	{
		m_listbox_instruments.Add(".Instruments:");
		String Folder = FolderHandler.StartupPath + "Instruments";
		File dir = new File(Folder);
		// A missing folder leaves only the header in the list, with no "iEmty" placeholder.
		if ((dir == null) || (dir.exists() == false))
			return;
		
		String[] names = dir.list();
		// A folder that cannot be listed, or a plain file, adds no entries, as a missing one.
		if (names == null)
			return;
		// Only subdirectories count as instruments; plain files in the folder are skipped.
		ArrayList<String> children = new ArrayList<String>();
		
		for (int i = 0; i < names.length; i++)
			if (new File(Folder + "/" + names[i]).isDirectory())
				children.add(names[i]);
		
		// The sort is by natural String order, which is case-sensitive, so "Zither" comes before
		// "bass".
		Collections.sort(children);
		
		boolean isEmty = true;
		for (int i = 0; i < children.size(); i++)
		{
			isEmty = false;
			// The one-letter prefix marks the category, so folder "Piano" becomes "iPiano". This
			// prefixed string is what Done passes to LoadSoundBank.
			m_listbox_instruments.Add("i" + children.get(i));
		}
		// Placeholder added when the folder exists but holds no subdirectories.
		if (isEmty)
			m_listbox_instruments.Add("iEmty");
	}

	/**
	 * Load instruments looped.
	 */
	private void LoadInstrumentsLooped()
	{
		// Same steps as LoadInstruments, for the looped folder, with the prefix "l".
		m_listbox_instruments.Add(".Looped instruments:");
		String Folder = FolderHandler.StartupPath + "Instruments looped";
		File dir = new File(Folder);
		if ((dir == null) || (dir.exists() == false))
			return;
		
		String[] names = dir.list();
		if (names == null)
			return;
		ArrayList<String> children = new ArrayList<String>();
		
		for (int i = 0; i < names.length; i++)
			if (new File(Folder + "/" + names[i]).isDirectory())
				children.add(names[i]);
		
		Collections.sort(children);
		
		boolean isEmty = true;
		for (int i = 0; i < children.size(); i++)
		{
			isEmty = false;
			m_listbox_instruments.Add("l" + children.get(i));
		}
		if (isEmty)
			m_listbox_instruments.Add("lEmty");
	}

	/**
	 * Load drums.
	 */
	private void LoadDrums()
	{
		// Same steps as LoadInstruments, for the drums folder, with the prefix "d".
		m_listbox_instruments.Add(".Drums:");
		String Folder = FolderHandler.StartupPath + "Drums";
		File dir = new File(Folder);
		if ((dir == null) || (dir.exists() == false))
			return;
		
		String[] names = dir.list();
		if (names == null)
			return;
		ArrayList<String> children = new ArrayList<String>();
		
		for (int i = 0; i < names.length; i++)
			if (new File(Folder + "/" + names[i]).isDirectory())
				children.add(names[i]);
		
		Collections.sort(children);
		
		boolean isEmty = true;
		for (int i = 0; i < children.size(); i++)
		{
			isEmty = false;
			m_listbox_instruments.Add("d" + children.get(i));
		}
		if (isEmty)
			m_listbox_instruments.Add("dEmty");
	}

	/**
	 * Mouse input_down.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	public void MouseInput_down(int x, int y)
	{
		if (!Enable)
			return;
		
		// Every control receives the press, and each one hit-tests it for itself.
		m_button_form_sound_exit.SelectIfMouseOver(x, y);
		m_button_form_sound_done.SelectIfMouseOver(x, y);
		m_buttonScroll_form_sound_instrument_updown.Mouse_down(x, y);
		m_button_form_sound_fx_updown.Mouse_down(x, y);
		m_slider_attack.Mouse_down(x, y);
		m_slider_release.Mouse_down(x, y);
	}

	/**
	 * Mouse input_move.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	public void MouseInput_move(int x, int y)
	{
		if (!Enable)
			return;
		
		m_buttonScroll_form_sound_instrument_updown.Mouse_move(x, y);
		if (m_buttonScroll_form_sound_instrument_updown.Pressed)
		{
			// The signed step count moves the selection one item per step; for example -3 calls
			// Previous three times.
			int size = m_buttonScroll_form_sound_instrument_updown.GetMovingValueAndClearIt();
			boolean neggative = false;
			if (size < 0)
				neggative = true;
			size = Math.abs(size);
			for (int i = 0; i < size; i++)
				if (neggative)
					m_listbox_instruments.Previous();
				else
					m_listbox_instruments.Next();
		}
		
		m_slider_attack.Mouse_move(x, y);
		if (m_slider_attack.Pressed)
			m_attack = Math.round(m_slider_attack.GetValueV( valueMax, false));
		m_slider_release.Mouse_move(x, y);
		if (m_slider_release.Pressed)
			m_release = Math.round(m_slider_release.GetValueV( valueMax, false));
		m_button_form_sound_fx_updown.Mouse_move(x, y);
		if (m_button_form_sound_fx_updown.Pressed)
		{
			int size = m_button_form_sound_fx_updown.GetMovingValueAndClearIt();
			// A positive step lowers the channel. The result is clamped, so channel 14 with a step
			// of -3 gives 17, which is clamped to 15.
			m_fxChannel -= size;
			if (m_fxChannel > 15)
				m_fxChannel = 15;
			else
				if (m_fxChannel < 0)
					m_fxChannel = 0;
		}
	}

	/**
	 * Mouse input_up.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 */
	public void MouseInput_up(int x, int y)
	{
		if (!Enable)
			return;
		
		if (m_button_form_sound_exit.IsPressed(x, y))
		{
			// Exit throws away the edits, but if the track has no instrument it is disabled and
			// its button is reset, so an unconfigured track does not stay active.
			if (RefTrack.Instrument == null || RefTrack.Instrument.length() < 1)
			{
				RefTrack.Enable = false;
				Application.This.m_panel.midiArea.ResetTrackButton(RefTrack.TrackPosition);
			}
			Close();
		}
		else if (m_button_form_sound_done.IsPressed(x, y))
		{
			// Choosing "none" disables the track and clears its instrument; FX, attack and release
			// are not written in this case.
			if (m_listbox_instruments.GetSelectedItem().equals("none"))
			{
				RefTrack.Enable = false;
				RefTrack.Instrument = null;
				Application.This.m_panel.midiArea.ResetTrackButton(RefTrack.TrackPosition);
			}
			else
			{
				// The FX id, sound bank, attack and release are applied in that order before
				// TrackChanged is called.
				RefTrack.FXModuleID = m_fxChannel;
				RefTrack.LoadSoundBank(m_listbox_instruments.GetSelectedItem());
				RefTrack.SetProperties(m_attack, m_release);
				RefTrack.TrackChanged();
				// The working copies are reset here, although the next Show reloads them from the
				// track anyway.
				m_attack = 0;
				m_release = 0;
				m_fxChannel = 0;
			}
			Close();
		}
		
		// The release is passed on even after the form has closed, so a scroll button or slider
		// that is still held stops dragging.
		m_buttonScroll_form_sound_instrument_updown.Mouse_up(x, y);
		m_button_form_sound_fx_updown.Mouse_up(x, y);
		m_slider_attack.Mouse_up(x, y);
		m_slider_release.Mouse_up(x, y);
		// The pressed flags are cleared on every release, whether or not a button fired.
		m_button_form_sound_exit.Pressed = false;
		m_button_form_sound_done.Pressed = false;
	}

	/** The screen width. */
	float									screenWidth										= 0;
	/** The screen height. */
	float									screenHeight									= 0;
	/** The form width. */
	float									formWidth										= 0;
	/** The form height. */
	float									formHeight										= 0;
	/** The form X. */
	float									formX											= 0;
	/** The form Y. */
	float									formY											= 0;
	/** The padding. */
	float									padding											= 20;

	/**
	 * On draw.
	 * 
	 * @param canvas
	 *            the canvas
	 */
	public void OnDraw(Canvas canvas)
	{
		if (!Enable)
			return;
		
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// Centres the panel; for example a 400-pixel-wide panel on a 1280-wide canvas gives formX
		// = 640 - 200 = 440.
		formX = screenWidth / 2f - formWidth / 2f;
		formY = screenHeight / 2f - formHeight / 2f;
		canvas.drawBitmap(m_form_panel, formX, formY, null);
		canvas.drawText("Track settings", formX + 20f, formY + 30, CommonPaints.OscilloscopePaint);
		// Exit is anchored to the bottom-right corner, inset by padding.
		m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
		m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
		Button.drawCanvasButton(m_button_form_sound_exit, canvas);
		// Done sits 40 pixels left of Exit's slot; its x comes from Exit's width, not its own.
		m_button_form_sound_done.X = formX + formWidth - m_button_form_sound_exit.Width - padding - 40f;
		m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
		Button.drawCanvasButton(m_button_form_sound_done, canvas);
		m_buttonScroll_form_sound_instrument_updown.X = m_button_form_sound_done.X;
		m_buttonScroll_form_sound_instrument_updown.Y = formY + padding + 18f;
		ButtonScroll.drawCanvasButtonScroll(m_buttonScroll_form_sound_instrument_updown, canvas);
		m_button_form_sound_fx_updown.X = formX + formWidth - m_button_form_sound_fx_updown.Width - padding;
		m_button_form_sound_fx_updown.Y = m_buttonScroll_form_sound_instrument_updown.Y;
		ButtonScroll.drawCanvasButtonScroll(m_button_form_sound_fx_updown, canvas);
		// The channel is stored zero-based but shown one-based, so channel 0 reads "FX: 1".
		canvas.drawText("FX: " + (m_fxChannel + 1), m_button_form_sound_fx_updown.X + 20f, m_button_form_sound_fx_updown.Y + 22, CommonPaints.TextButton);
		// Both sliders are placed from the instrument scroll button's column, and release sits 38
		// pixels to the right of attack.
		m_slider_attack.X = m_buttonScroll_form_sound_instrument_updown.X - 10f;
		m_slider_attack.Y = formY + 76;
		canvas.drawText("Attack", m_slider_attack.X + 35, m_slider_attack.Y + 110, CommonPaints.TextSmall);
		canvas.drawText("" + m_attack, m_slider_attack.X + 35, m_slider_attack.Y + 120, CommonPaints.TextSmall);
		Slider.drawCanvasSlider(m_slider_attack, canvas);
		m_slider_release.X = m_slider_attack.X + 38;
		m_slider_release.Y = m_slider_attack.Y;
		canvas.drawText("Release", m_slider_release.X + 35, m_slider_release.Y + 110, CommonPaints.TextSmall);
		canvas.drawText("" + m_release, m_slider_release.X + 35, m_slider_release.Y + 120, CommonPaints.TextSmall);
		Slider.drawCanvasSlider(m_slider_release, canvas);
		// The listbox fills the top-left area, 20 pixels below the padding line so the title stays
		// clear.
		m_listbox_instruments.X = formX + padding;
		m_listbox_instruments.Y = formY + padding + 20f;
		m_listbox_instruments.OnDraw(canvas);
	}
}
