/*
 * Shows a centred panel for one filled effect slot, with three actions and an exit. Show records
 * the FXModule, slot index and track index that the actions apply to. OnDraw lays out every button
 * again on each frame, so hit tests follow the layout of the last drawn frame. MouseInput_down
 * only marks presses; MouseInput_up acts when the release lands on a pressed button. Remove clears
 * the slot and reports the track change, while Settings and Change pass the same three values on
 * to the midiArea's forms.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.R;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;

/**
 * Opened for a filled effect slot. Settings opens the effect panel on the slot, Change the effect
 * chooser on the same slot, Remove empties it. The form closes itself first, since the Application
 * routes input to the chooser before this form and to this form before the effect panel.
 */
public class FormChangeEffect {
	Bitmap m_form_panel = null; // frm_notice.png

	Button m_button_form_sound_exit = null;
	Button m_button_settings = null;
	Button m_button_change = null;
	Button m_button_remove = null;

	public boolean Enable = false;
	/**
	 * OnDraw and Remove both read Channel.Effects[FXIndex], so Show must set these before the form
	 * is drawn or touched.
	 */
	public FXModule Channel = null;
	public int FXIndex = -1;
	/**
	 * The track index passed to Track.TrackChanged and to the forms opened from here; it is -1
	 * until Show runs.
	 */
	private int fxmoduleIndex = -1;

	float screenWidth = 0;
	float screenHeight = 0;
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	float padding = 20;

	public FormChangeEffect(Resources resources) {
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.frm_notice);
		// Every button starts at (-1, -1) and gets its real place only in OnDraw, so no press can
		// match before the form has been drawn once.
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit),
				BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1, -1);

		m_button_settings = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_big_black),
				BitmapFactory.decodeResource(resources, R.drawable.button_big_black_pressed), -1, -1);
		m_button_settings.Text = "Settings";

		m_button_change = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_big_black),
				BitmapFactory.decodeResource(resources, R.drawable.button_big_black_pressed), -1, -1);
		m_button_change.Text = "Change";

		m_button_remove = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_big_black),
				BitmapFactory.decodeResource(resources, R.drawable.button_big_black_pressed), -1, -1);
		m_button_remove.Text = "Remove";

		// The panel size is fixed here; OnDraw centres the panel from these values on each frame.
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
	}

	public void Show(FXModule channel, int fxIndex, int channelIndex) {
		Channel = channel;
		FXIndex = fxIndex;
		fxmoduleIndex = channelIndex;
		Enable = true;
	}

	public void Close() {
		Enable = false;
	}

	public void MouseInput_down(int x, int y) {
		if (!Enable)
			return;

		// Pressing only marks the buttons under the pointer; the matching action waits for the
		// release.
		m_button_form_sound_exit.JustSelectIfMouseOver(x, y);
		m_button_settings.JustSelectIfMouseOver(x, y);
		m_button_change.JustSelectIfMouseOver(x, y);
		m_button_remove.JustSelectIfMouseOver(x, y);
	}

	public void MouseInput_move(int x, int y) {
	}

	public void MouseInput_up(int x, int y) {
		if (!Enable)
			return;

		// An action runs only when the release lands on a button that was pressed on down. The
		// else-if chain means one release triggers at most one action, checked in this order.
		if (m_button_form_sound_exit.IsPressed(x, y)) {
			Close();
		} else if (m_button_settings.IsPressed(x, y)) {
			Close();
			Application.This.m_panel.midiArea.m_frmEffectPanel.Show(Channel, FXIndex, fxmoduleIndex);
		} else if (m_button_change.IsPressed(x, y)) {
			Close();
			Application.This.m_panel.midiArea.m_frmChooseEffect.Show(Channel, FXIndex, fxmoduleIndex);
		} else if (m_button_remove.IsPressed(x, y)) {
			// The slot is cleared in place, then TrackChanged is told which track changed.
			Channel.Effects[FXIndex].Clear();
			Track.TrackChanged(fxmoduleIndex);
			Close();
		}

		// All buttons are released after every up, whether an action ran or not, so a press that
		// slid off its button does not linger.
		m_button_form_sound_exit.Pressed = false;
		m_button_settings.Pressed = false;
		m_button_change.Pressed = false;
		m_button_remove.Pressed = false;
	}

	public void OnDraw(Canvas canvas) {
		if (!Enable)
			return;

		// The position is recomputed on each draw, so the form stays centred if the canvas size
		// changes. For example, a 1280 px canvas and a 400 px panel give formX = 440.
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		formX = (screenWidth / 2) - (formWidth / 2);
		formY = (screenHeight / 2) - (formHeight / 2);

		canvas.drawBitmap(m_form_panel, formX, formY, null);

		// header
		canvas.drawText("Effect: " + Channel.Effects[FXIndex].RefEffectName, formX + 20, formY + 30,
				CommonPaints.OscilloscopePaint);

		// The three buttons in a row under the header
		m_button_settings.X = formX + padding;
		// With padding 20 this is formY + 45, just under the header text drawn at formY + 30.
		m_button_settings.Y = formY + padding * 2 + 5;
		Button.drawCanvasButton(m_button_settings, canvas);

		// Each button in the row sits 4 px to the right of the previous button's right edge.
		m_button_change.X = m_button_settings.X + m_button_settings.Width + 4;
		m_button_change.Y = m_button_settings.Y;
		Button.drawCanvasButton(m_button_change, canvas);

		m_button_remove.X = m_button_change.X + m_button_change.Width + 4;
		m_button_remove.Y = m_button_settings.Y;
		Button.drawCanvasButton(m_button_remove, canvas);

		// Exit
		m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
		// Exit is placed in the bottom-right corner, inset by padding on both sides.
		m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
		Button.drawCanvasButton(m_button_form_sound_exit, canvas);
	}
}
