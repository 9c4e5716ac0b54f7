/*
 * Edits the settings of one effect slot. Show reads the slot's plugin and builds one vertical
 * Slider and one working value per attribute. MouseInput_move turns a dragged slider's position
 * back into a value, and Done writes every value into the slot as text before reporting the track
 * change. Values stay in m_values until Done, so Exit drops the edits. Slider and button places
 * are set in OnDraw, so hit tests use the last drawn frame's layout.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Slider;
import telrilix.application.R;
import telrilix.application.SoundEngine.EffectGenerator;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Track;
import telrilix.application.SoundEngine.mVE_Plugins._mVE_base;
import telrilix.application.helptools.CommonPaints;

/**
 * The settings of one effect: a vertical slider per setting, top = the setting's max. Done writes
 * the values into the slot; exit leaves the effect as it was.
 */
public class FormEffectPanel {
	Bitmap m_form_panel = null; // form_base_400x400.png
	/**
	 * A single knob bitmap is shared by every slider.
	 */
	Bitmap m_knob = null;

	Button m_button_form_sound_exit = null;
	Button m_button_form_sound_done = null;

	/** One per setting of the effect, created in Show. */
	Slider[] m_sliders = new Slider[0];
	/** The values being edited, in the effect's Attributes order. */
	float[] m_values = new float[0];

	public boolean Enable = false;
	public FXModule Channel = null;
	public int FXIndex = -1;
	private int fxmoduleIndex = -1;
	/**
	 * Set by Show and used by input and drawing to read names, ranges and text forms of the
	 * settings.
	 */
	private _mVE_base m_plugin = null;

	/** Slider travel in px. */
	int sliderLength = 120;

	float screenWidth = 0;
	float screenHeight = 0;
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	float padding = 20;

	public FormEffectPanel(Resources resources) {
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.form_base_400x400);
		m_knob = BitmapFactory.decodeResource(resources, R.drawable.button_mix);
		m_button_form_sound_exit = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit),
				BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_sound_done = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done),
				BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1, -1);
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
	}

	public void Show(FXModule channel, int fxIndex, int channelIndex) {
		Channel = channel;
		FXIndex = fxIndex;
		fxmoduleIndex = channelIndex;

		EffectGenerator effect = channel.Effects[fxIndex];
		m_plugin = effect.Plugin;
		// A slot without a plugin leaves Enable false, so the form does not open and the sliders
		// from any earlier Show are kept.
		if (m_plugin == null)
			return;

		// Attributes, Min and Max are all read with the same index i, so the three lists are taken
		// to line up.
		int count = m_plugin.Attributes.size();
		m_sliders = new Slider[count];
		m_values = new float[count];
		for (int i = 0; i < count; i++) {
			// The current value is read from the slot's stored Values through the plugin.
			m_values[i] = m_plugin.GetValue(effect.Values, i);
			m_sliders[i] = new Slider(m_knob, null, -1, -1);
			m_sliders[i].SliderVertical = true;
			m_sliders[i].LengthVertical = sliderLength;
			m_sliders[i].RenderTrack = true;
			// Vertical position is inverted: the top of the slider is the maximum value
			float range = m_plugin.Max.get(i) - m_plugin.Min.get(i);
			// The top of the travel (position 0) stands for Max. For example, Min 0, Max 1 and
			// value 0.25 give round(120 - 0.25 × 120) = 90.
			m_sliders[i].PositionVertical = Math.round(sliderLength - (m_values[i] - m_plugin.Min.get(i)) / range * sliderLength);
		}
		Enable = true;
	}

	public void Close() {
		Enable = false;
	}

	public void MouseInput_down(int x, int y) {
		if (!Enable)
			return;

		// Each slider under the pointer is pressed too, and keeps its grab offset so the knob does
		// not jump under the finger.
		m_button_form_sound_exit.SelectIfMouseOver(x, y);
		m_button_form_sound_done.SelectIfMouseOver(x, y);
		for (Slider slider : m_sliders)
			slider.Mouse_down(x, y);
	}

	public void MouseInput_move(int x, int y) {
		if (!Enable)
			return;

		for (int i = 0; i < m_sliders.length; i++) {
			m_sliders[i].Mouse_move(x, y);
			// Only a pressed slider updates its value. GetValueV without invert gives the full
			// range at the top and 0 at the bottom, so adding Min maps position 0 to Max and 120
			// to Min; for example, Min 0, Max 1 and position 90 give 0.25.
			if (m_sliders[i].Pressed) {
				float min = m_plugin.Min.get(i);
				float value = min + m_sliders[i].GetValueV(m_plugin.Max.get(i) - min, false);
				// Rounded as it will be stored
				m_values[i] = Float.parseFloat(m_plugin.ToText(i, value));
			}
		}
	}

	public void MouseInput_up(int x, int y) {
		if (!Enable)
			return;

		if (m_button_form_sound_exit.IsPressed(x, y)) {
			Close();
		} else if (m_button_form_sound_done.IsPressed(x, y)) {
			// Done writes every attribute in Attributes order, using the same text form that is
			// shown under each slider. It then marks the track changed and closes the form.
			EffectGenerator effect = Channel.Effects[FXIndex];
			for (int i = 0; i < m_values.length; i++)
				effect.SetAttribute(m_plugin.Attributes.get(i), m_plugin.ToText(i, m_values[i]));
			Track.TrackChanged(fxmoduleIndex);
			Close();
		}

		// Sliders and buttons are all released after every up, so a drag ends even when no button
		// was hit.
		for (Slider slider : m_sliders)
			slider.Mouse_up(x, y);
		m_button_form_sound_exit.Pressed = false;
		m_button_form_sound_done.Pressed = false;
	}

	public void OnDraw(Canvas canvas) {
		if (!Enable)
			return;

		// The form is centred again on each draw, using the current canvas size.
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		formX = screenWidth / 2f - formWidth / 2f;
		formY = screenHeight / 2f - formHeight / 2f;
		canvas.drawBitmap(m_form_panel, formX, formY, null);
		canvas.drawText(m_plugin.EffectName + " settings", formX + 20f, formY + 30, CommonPaints.OscilloscopePaint);

		m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
		m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
		Button.drawCanvasButton(m_button_form_sound_exit, canvas);
		// Done is placed 40 px left of Exit's x, which is computed from Exit's width, and on the
		// same row as Exit.
		m_button_form_sound_done.X = formX + formWidth - m_button_form_sound_exit.Width - padding - 40f;
		m_button_form_sound_done.Y = m_button_form_sound_exit.Y;
		Button.drawCanvasButton(m_button_form_sound_done, canvas);

		// Sliders side by side, each with its name and value under it
		float labelY = formY + 60 + sliderLength + m_knob.getHeight() + 15;
		// Sliders are spaced 70 px apart. The labels sit below the lowest point of knob travel:
		// formY + 60 + 120 + knob height + 15, with the value shown 12 px under the name.
		for (int i = 0; i < m_sliders.length; i++) {
			m_sliders[i].X = formX + padding + 10 + i * 70;
			m_sliders[i].Y = formY + 60;
			Slider.drawCanvasSlider(m_sliders[i], canvas);
			canvas.drawText(m_plugin.Attributes.get(i), m_sliders[i].X, labelY, CommonPaints.TextSmall);
			canvas.drawText(m_plugin.ToText(i, m_values[i]), m_sliders[i].X, labelY + 12, CommonPaints.TextSmall);
		}
	}
}
