/*
 * Lets the user pick an audio sample file and set fade-in, fade-out and reverse for the pattern of
 * one Reference, then applies them. Show fills the listbox from the samples folder and preselects
 * the pattern's current file. It also copies the pattern's fades and reverse flag into local
 * fields and freshly built sliders. The MouseInput methods route touches to the buttons, scroller
 * and sliders, which edit only those local values. On release, Done writes the values back to the
 * pattern and to every track reference sharing it, while Exit drops them. OnDraw recenters the
 * form each frame and places every control, so hit tests use the positions from the last draw.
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
import java.util.Collections;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.FormComponents.Slider;
import telrilix.application.R;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

public class FormAudioSettings {
	Bitmap m_form_panel = null; // form_base_400x400.png

	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;
	ButtonScroll m_buttonScroll_form_sound_instrument_updown = null;
	Button m_button_form_revers = null;
	Listbox m_listbox_instruments = null;
	Slider m_slider_attack = null;
	Slider m_slider_release = null;
	private Paint m_paint_text = new Paint();

	public boolean Enable = false;
	/**
	 * Reference being edited; Show sets it, and it is written to only when Done is released.
	 */
	private Reference RefReference = null;
	/**
	 * Fade values edited on the form, on the 0 to valueMax scale; Show copies them from the
	 * pattern and only Done copies them back.
	 */
	private float m_volymeUp = 0;
	private float m_volymeDown = 0;
	private boolean m_reversed = false;

	/**
	 * Full scale of the fade values; the sliders map their position onto 0 to this value.
	 */
	float valueMax = 256;

	float screenWidth = 0;
	float screenHeight = 0;
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	float padding = 20;

	/**
	 * Decodes all bitmaps once, and the panel bitmap's size fixes the form layout used in OnDraw.
	 * The sliders are not built here but in Show.
	 */
	public FormAudioSettings(Resources resources) {
		m_form_panel = BitmapFactory.decodeResource(resources,
				R.drawable.form_base_400x400);
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();

		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(
				resources, R.drawable.button_exit), BitmapFactory
				.decodeResource(resources, R.drawable.button_exit_pressed), -1,
				-1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(
				resources, R.drawable.button_done), BitmapFactory
				.decodeResource(resources, R.drawable.button_done_pressed), -1,
				-1);
		m_listbox_instruments = new Listbox();
		m_listbox_instruments.Width = 140;
		m_listbox_instruments.Height = 206;
		m_listbox_instruments.Enable = true;

		m_buttonScroll_form_sound_instrument_updown = new ButtonScroll(
				BitmapFactory.decodeResource(resources, R.drawable.button_updown),
				BitmapFactory.decodeResource(resources,
						R.drawable.button_updown_pressed), -1, -1);
		m_button_form_revers = new Button(BitmapFactory.decodeResource(resources,
				R.drawable.button_reverse), BitmapFactory.decodeResource(
				resources, R.drawable.button_reverse_pressed), -1, -1);

	}

	/**
	 * Must run before any input or drawing, because the sliders stay null until here and Enable
	 * gates every other method.
	 */
	public void Show(Reference reference) {
		Enable = true;
		RefReference = reference;
		// Clearing first keeps repeated Show calls from stacking duplicate entries.
		m_listbox_instruments.Clear();
		LoadAudio();
		// Index 0 is the header that LoadAudio adds, so 1 is the first file when the folder has
		// any.
		m_listbox_instruments.SelectedItem = 1;

		if (reference.RefPattern.AudioFile != null) {
			boolean finded = false;
			final int size = m_listbox_instruments.Items.size();
			for (int i = 0; i < size; i++) {
				// Entries carry a one-character prefix, so substring(1) turns "dkick.wav" into
				// "kick.wav" before the full path is compared with the stored one.
				String findFile = FolderHandler.StartupPath + "Audio samples/"
						+ m_listbox_instruments.Items
								.get(m_listbox_instruments.SelectedItem)
								.substring(1);
				if (findFile.equals(reference.RefPattern.AudioFile)) {
					finded = true;
					break;
				} else {
					// Moves to the next entry so the following pass tests it; the loop runs at
					// most once per listbox item.
					m_listbox_instruments.Next();
				}
			}

			// Falls back to the first file when no entry matches the stored path.
			if (!finded) {
				m_listbox_instruments.SelectedItem = 1;
			}
		}

		m_paint_text.setAntiAlias(true);
		m_paint_text.setTextSize(9);
		m_paint_text.setColor(Color.WHITE);
		m_paint_text.setFakeBoldText(true);

		m_volymeUp = reference.RefPattern.VolymeStart;
		m_volymeDown = reference.RefPattern.VolymeEnd;
		m_reversed = reference.RefPattern.Reversed;
		m_button_form_revers.Pressed = m_reversed;

		// Sliders are rebuilt on every Show so their positions reflect the pattern just opened.
		m_slider_attack = new Slider(BitmapFactory.decodeResource(
				Application.GetResources, R.drawable.button_mix_small), null,
				-1, -1);
		m_slider_attack.SliderVertical = true;
		m_slider_attack.LengthVertical = 50;
		// Maps the fade onto the 50 pixel track inverted as 50 - volume*50/256, so 0 gives 50, 128
		// gives 25 and 256 gives 0.
		m_slider_attack.PositionVertical = (int) ((50f / valueMax * valueMax) - ((50f / valueMax) * m_volymeUp));
		m_slider_attack.RenderTrack = true;

		m_slider_release = new Slider(BitmapFactory.decodeResource(
				Application.GetResources, R.drawable.button_mix_small), null,
				-1, -1);
		m_slider_release.SliderVertical = true;
		m_slider_release.LengthVertical = 50;
		m_slider_release.PositionVertical = (int) ((50f / valueMax * valueMax) - ((50f / valueMax) * m_volymeDown));
		m_slider_release.RenderTrack = true;
	}

	public void Close() {
		Enable = false;
	}

	/**
	 * Adds a ".Audio:" header, then each plain file of the samples folder prefixed with "d", which
	 * callers strip with substring(1). A missing folder leaves only the header.
	 */
	private void LoadAudio() {
		m_listbox_instruments.Add(".Audio:");

		String Folder = FolderHandler.StartupPath + "Audio samples";

		File dir = new File(Folder);

		if (dir == null || dir.exists() == false)
			return;

		String[] names = dir.list();
		// A folder that cannot be listed, or a plain file, adds no files.
		if (names == null)
			return;
		ArrayList<String> children = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			// Skip directories, keep only files
			if (new File(Folder + "/" + names[i]).isDirectory() == false) {
				children.add(names[i]);
			}
		}
		// Sorts in natural String order, so upper-case names come before lower-case ones.
		Collections.sort(children);
		for (int i = 0; i < children.size(); i++) {
			m_listbox_instruments.Add("d" + children.get(i));
		}
	}

	public void MouseInput_down(int X, int Y) {
		if (!Enable)
			return;

		m_button_form_sound_exit.SelectIfMouseOver(X, Y);
		m_button_form_sound_done.SelectIfMouseOver(X, Y);
		// Reverse toggles on touch down, not on release, and only the local flag changes until
		// Done.
		if (m_button_form_revers.IsMouseOver(X, Y)) {
			m_reversed = m_reversed ? false : true;
			m_button_form_revers.Pressed = m_reversed;
		}

		// Audio file scroller
		m_buttonScroll_form_sound_instrument_updown.Mouse_down(X, Y);
		m_slider_attack.Mouse_down(X, Y);
		m_slider_release.Mouse_down(X, Y);
	}

	public void MouseInput_move(int X, int Y) {
		if (!Enable)
			return;

		m_buttonScroll_form_sound_instrument_updown.Mouse_move(X, Y);
		// Each unit of the scroller's accumulated movement is one listbox step, so -3 gives three
		// Previous calls. Reading the value clears it, so the same motion is not applied twice.
		if (m_buttonScroll_form_sound_instrument_updown.Pressed) {
			int size = m_buttonScroll_form_sound_instrument_updown
					.GetMovingValueAndClearIt();

			boolean neggative = false;
			if (size < 0)
				neggative = true;

			size = Math.abs(size);
			for (int i = 0; i < size; i++) {
				if (neggative)
					m_listbox_instruments.Previous();
				else
					m_listbox_instruments.Next();
			}

		}

		// Fade sliders
		m_slider_attack.Mouse_move(X, Y);
		if (m_slider_attack.Pressed) {
			// The value is rounded to a whole number from 0 to valueMax, and only a slider being
			// dragged updates its value.
			m_volymeUp = Math.round(m_slider_attack.GetValueV(valueMax,
					false));
		}

		m_slider_release.Mouse_move(X, Y);
		if (m_slider_release.Pressed) {
			m_volymeDown = Math.round(m_slider_release.GetValueV(
					valueMax, false));
		}
	}

	public void MouseInput_up(int X, int Y) {
		if (!Enable)
			return;

		// Exit
		if (m_button_form_sound_exit.IsPressed(X, Y)) {
			// Exit discards the edited file, fades and reverse flag.
			Close();
		} else if (m_button_form_sound_done.IsPressed(X, Y)) {
			// Sett single reference
			RefReference.RefPattern.CreateAudio(FolderHandler.StartupPath
					+ "Audio samples/"
					+ m_listbox_instruments.GetSelectedItem().substring(1));
			// Sett width, fades and direction
			RefReference.Width = RefReference.RefPattern.OriginalWidth;
			// Fades and direction are stored on the pattern, so every reference using that pattern
			// shares them.
			RefReference.RefPattern.VolymeStart = m_volymeUp;
			RefReference.RefPattern.VolymeEnd = m_volymeDown;
			RefReference.RefPattern.Reversed = m_reversed;

			// Sett all referens using this pattern
			for (Reference ref : Track.m_references) {
				// Other references to the same pattern, matched with equals, also get the
				// pattern's OriginalWidth.
				if (ref.RefPattern.equals(RefReference.RefPattern)) {
					ref.Width = RefReference.RefPattern.OriginalWidth;
				}
			}

			// Notifies the track of the changed pattern and refreshes the selection before the
			// form hides.
			Track.TrackChanged(RefReference.RefPattern);
			Application.This.m_panel.midiArea.UpdateSelection_forTracks();

			Close();
		}

		// Audio file scroller
		m_buttonScroll_form_sound_instrument_updown.Mouse_up(X, Y);

		// Fade sliders
		m_slider_attack.Mouse_up(X, Y);
		// Runs even after Exit or Done has closed the form, so no control stays pressed for the
		// next Show.
		m_slider_release.Mouse_up(X, Y);

		// Buttons
		m_button_form_sound_exit.Pressed = false;
		m_button_form_sound_done.Pressed = false;
	}

	public void OnDraw(Canvas canvas) {
		if (!Enable)
			return;

		// Screen size
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// Centers the form; for example, an 800x480 canvas with a 400x400 panel gives formX 200
		// and formY 40.
		formX = (screenWidth / 2) - (formWidth / 2);
		formY = (screenHeight / 2) - (formHeight / 2);

		// draw form
		canvas.drawBitmap(m_form_panel, formX, formY, null);
		
		// header	
		canvas.drawText("Audio settings", formX + 20, formY + 30, CommonPaints.OscilloscopePaint);

		// Buttons
		m_button_form_sound_exit.X = formX + formWidth
				- m_button_form_sound_exit.Width - padding;
		// Exit is anchored at the bottom-right corner, inset by padding.
		m_button_form_sound_exit.Y = formY + formHeight
				- m_button_form_sound_exit.Height - padding;
		Button.drawCanvasButton(m_button_form_sound_exit, canvas);

		// Done sits 40 pixels further left, with its offset measured from the exit button's width.
		m_button_form_sound_done.X = formX + formWidth
				- m_button_form_sound_exit.Width - padding - 40;
		m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
		Button.drawCanvasButton(m_button_form_sound_done, canvas);

		// Audio file scroller
		m_buttonScroll_form_sound_instrument_updown.X = formX + padding + 140;
		// The scroller sits right beside the listbox, whose 140 pixel width starts at formX +
		// padding.
		m_buttonScroll_form_sound_instrument_updown.Y = formY + padding + 18;
		ButtonScroll.drawCanvasButtonScroll(
				m_buttonScroll_form_sound_instrument_updown, canvas);

		m_button_form_revers.X = formX + formWidth
				- m_button_form_revers.Width - padding;
		m_button_form_revers.Y = m_buttonScroll_form_sound_instrument_updown.Y;
		Button.drawCanvasButton(m_button_form_revers, canvas);

		// Fade sliders
		m_slider_attack.X = m_buttonScroll_form_sound_instrument_updown.X - 3;
		m_slider_attack.Y = formY + 82;
		canvas.drawText("Fade in", m_slider_attack.X + 25,
				m_slider_attack.Y + 104, CommonPaints.TextSmall);
		// The float is printed with a decimal part, for example 128.0.
		canvas.drawText(m_volymeUp + "", m_slider_attack.X + 25,
				m_slider_attack.Y + 114, CommonPaints.TextSmall);
		Slider.drawCanvasSlider(m_slider_attack, canvas);

		// Fade out sits 38 pixels right of fade in, on the same row.
		m_slider_release.X = m_slider_attack.X + 38;
		m_slider_release.Y = m_slider_attack.Y;
		canvas.drawText("Fade out", m_slider_release.X + 25,
				m_slider_release.Y + 104, CommonPaints.TextSmall);
		canvas.drawText(m_volymeDown + "", m_slider_release.X + 25,
				m_slider_release.Y + 114, CommonPaints.TextSmall);
		Slider.drawCanvasSlider(m_slider_release, canvas);

		// Audio files
		m_listbox_instruments.X = formX + padding;
		m_listbox_instruments.Y = formY + padding + 20;
		m_listbox_instruments.OnDraw(canvas);
	}
}
