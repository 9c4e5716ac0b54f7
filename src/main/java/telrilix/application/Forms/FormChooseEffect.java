/*
 * Lets the user choose an effect plugin for one effect slot of an FXModule. Show records the
 * module, the slot index and the module index, and lists the EffectName of each registered plugin.
 * Scrolling steps the selection, and releasing Done creates the chosen effect in that slot and
 * reports the module index as changed, while Exit only hides the form. Every method does nothing
 * while Enable is false. OnDraw recenters the form each frame and positions the controls that the
 * input methods hit-test.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.ButtonScroll;
import telrilix.application.FormComponents.Listbox;
import telrilix.application.R;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Track;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_base;
import telrilix.application.helptools.CommonPaints;

public class FormChooseEffect {
	Bitmap m_form_panel = null; // frm_notice.png

	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;
	Listbox m_listbox_effects = null;
	ButtonScroll m_button_effect_updown = null;

	Paint m_button_text = null;

	public boolean Enable = false;
	public FXModule Channel = null;
	/**
	 * Module index passed to Track.TrackChanged after an effect is created.
	 */
	private int fxmoduleIndex = -1;
	/**
	 * Slot in Channel.Effects that receives the chosen effect.
	 */
	public int FXIndex = -1;

	float screenWidth = 0;
	float screenHeight = 0;
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	float padding = 20;

	public FormChooseEffect(Resources resources) {
		m_form_panel = BitmapFactory.decodeResource(resources,
				R.drawable.frm_notice);
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(
				resources, R.drawable.button_exit), BitmapFactory
				.decodeResource(resources, R.drawable.button_exit_pressed), -1,
				-1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(
				resources, R.drawable.button_done), BitmapFactory
				.decodeResource(resources, R.drawable.button_done_pressed), -1,
				-1);
		m_button_effect_updown = new ButtonScroll(BitmapFactory
				.decodeResource(resources, R.drawable.button_updown),
				BitmapFactory.decodeResource(resources,
						R.drawable.button_updown_pressed), -1, -1);
		m_button_text = new Paint();
		m_listbox_effects = new Listbox();
		m_listbox_effects.SelectorVisible = true;
		m_listbox_effects.TextHorizontOffset = 6;

		// The form size comes from the panel bitmap and drives the layout in OnDraw.
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		m_listbox_effects.Width = 140;
		m_listbox_effects.Height = 110;
		m_listbox_effects.Enable = true;
	}

	public void Show(FXModule channel, int fxIndex, int channelIndex) {
		// Cleared first so each Show lists every plugin only once.
		m_listbox_effects.Clear();

		Channel = channel;
		FXIndex = fxIndex;
		fxmoduleIndex = channelIndex;

		Enable = true;

		m_button_text.setAntiAlias(true);
		m_button_text.setColor(Color.argb(255, 0, 170, 255));
		m_button_text.setTextAlign(Paint.Align.CENTER);

		for (_mVE_base plugin : FXModule.EffectPlugins) {
			m_listbox_effects.Add(plugin.EffectName);
		}
	}

	public void Close() {
		Enable = false;
	}

	public void MouseInput_down(int X, int Y) {
		if (!Enable)
			return;

		// Effect scroller
		m_button_effect_updown.Mouse_down(X, Y);

		// Touching only marks the buttons, and the action happens in MouseInput_up.
		m_button_form_sound_exit.JustSelectIfMouseOver(X, Y);
		m_button_form_sound_done.JustSelectIfMouseOver(X, Y);
	}

	public void MouseInput_move(int X, int Y) {
		if (!Enable)
			return;

		m_button_effect_updown.Mouse_move(X, Y);
		if (m_button_effect_updown.Pressed) {
			// Each unit of accumulated scroll movement is one listbox step, so 2 calls Next twice,
			// and reading the value clears it.
			int size = m_button_effect_updown.GetMovingValueAndClearIt();

			boolean neggative = false;
			if (size < 0)
				neggative = true;

			size = Math.abs(size);
			for (int i = 0; i < size; i++) {
				if (neggative)
					m_listbox_effects.Previous();
				else
					m_listbox_effects.Next();
			}
		}
	}

	public void MouseInput_up(int X, int Y) {
		if (!Enable)
			return;

		m_button_effect_updown.Mouse_up(X, Y);

		// Exit
		if (m_button_form_sound_exit.IsPressed(X, Y)) {
			Close();
		}
		// OK
		else if (m_button_form_sound_done.IsPressed(X, Y)) {
			// Creates the selected plugin, looked up by its name, in the chosen slot and then
			// reports the module index as changed.
			Channel.Effects[FXIndex].CreateEffect(m_listbox_effects
					.GetSelectedItem());
			Track.TrackChanged(fxmoduleIndex);
			Close();
		}

		// Buttons
		m_button_form_sound_exit.Pressed = false;
		// Both buttons are released whatever the outcome, so a drag that ends outside them leaves
		// neither one pressed.
		m_button_form_sound_done.Pressed = false;
	}

	public void OnDraw(Canvas canvas) {
		if (!Enable)
			return;

		// Screen size
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		// Uses the same centering as the panel drawn below, which recomputes it from the bitmap
		// size.
		formX = (screenWidth / 2) - (formWidth / 2);
		formY = (screenHeight / 2) - (formHeight / 2);

		// draw form
		canvas.drawBitmap(m_form_panel, screenWidth / 2 - m_form_panel.getWidth()
				/ 2, screenHeight / 2 - m_form_panel.getHeight() / 2, null);

		// header
		canvas.drawText("Choose effect", formX + 20, formY + 30,
				CommonPaints.OscilloscopePaint);

		// Buttons
		m_button_form_sound_exit.X = formX + formWidth
				- m_button_form_sound_exit.Width - padding;
		m_button_form_sound_exit.Y = formY + formHeight
				- m_button_form_sound_exit.Height - padding;
		Button.drawCanvasButton(m_button_form_sound_exit, canvas);

		m_button_form_sound_done.X = formX + formWidth
				- m_button_form_sound_exit.Width - padding - 40;
		m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
		Button.drawCanvasButton(m_button_form_sound_done, canvas);
		
		// Effect scroller
		m_button_effect_updown.X = formX + formWidth - m_button_effect_updown.Width * 2 - padding;
		m_button_effect_updown.Y = formY + formHeight - m_button_effect_updown.Height * 2  - padding;
		ButtonScroll.drawCanvasButtonScroll(m_button_effect_updown, canvas);

		// Effects
		m_listbox_effects.X = formX + padding;
		m_listbox_effects.Y = formY + padding + 20;
		m_listbox_effects.OnDraw(canvas);
	}
}
