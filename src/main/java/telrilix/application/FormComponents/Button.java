package telrilix.application.FormComponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import telrilix.application.helptools.CommonPaints;

/**
 * A bitmap button with a plain, a pressed and an optional disabled image. A disabled button
 * answers no touch.
 */
public class Button {
	public float X = 0;
	public float Y = 0;
	public float Width = 0;
	public float Height = 0;
	public boolean Pressed = false;
	public String Text = null;
	public Bitmap bitmap = null;
	public Bitmap bitmap_pressed = null;
	public Bitmap bitmap_dissabled = null;
	private boolean m_dissabled = false;
	// Used only when Text is too wide for the button at the normal size.
	private static Paint s_fitText = new Paint();

	public Button(Bitmap bitmap, Bitmap pressed, float x, float y) {
		this(bitmap, pressed, null, x, y, null);
	}

	public Button(Bitmap bitmap, Bitmap pressed, Bitmap dissabled, float x, float y) {
		this(bitmap, pressed, dissabled, x, y, null);
	}

	public Button(Bitmap bitmap, Bitmap pressed, Bitmap dissabled, float x, float y, String text) {
		this.bitmap = bitmap;
		this.bitmap_pressed = pressed;
		this.bitmap_dissabled = dissabled;
		X = x;
		Y = y;
		Text = text;
		if (bitmap != null) {
			Width = bitmap.getWidth();
			Height = bitmap.getHeight();
		}
	}

	/** True when (x, y) lies on the button and the button is enabled. */
	public boolean IsMouseOver(float x, float y) {
		if (m_dissabled) return false;
		return x >= X && x < X + Width && y >= Y && y < Y + Height;
	}

	/** True when the button is pressed and (x, y) lies on it, as tested on release. */
	public boolean IsPressed(float x, float y) {
		return Pressed && IsMouseOver(x, y);
	}

	/** Presses the button when (x, y) lies on it and says so; otherwise leaves it as it is. */
	public boolean SelectIfMouseOver(float x, float y) {
		if (IsMouseOver(x, y)) {
			Pressed = true;
			return true;
		}
		return false;
	}

	/** Same as SelectIfMouseOver. */
	public boolean JustSelectIfMouseOver(float x, float y) {
		return SelectIfMouseOver(x, y);
	}

	public void Dissable(boolean dissable) {
		m_dissabled = dissable;
	}

	/** Disables or enables, and also releases the button when release is true. */
	public void Dissable(boolean dissable, boolean release) {
		m_dissabled = dissable;
		if (release) Pressed = false;
	}

	public boolean IsDissabled() {
		return m_dissabled;
	}

	public static void drawCanvasButton(Button button, Canvas canvas) {
		Bitmap image = button.bitmap;
		if (button.m_dissabled && button.bitmap_dissabled != null) {
			image = button.bitmap_dissabled;
		} else if (button.Pressed && button.bitmap_pressed != null) {
			image = button.bitmap_pressed;
		}
		if (image != null) canvas.drawBitmap(image, button.X, button.Y, null);

		if (button.Text != null) {
			Paint paint = CommonPaints.TextButton;
			// A text wider than the button is drawn smaller, down to 8 px, so it stays on it.
			float textWidth = paint.measureText(button.Text);
			if (textWidth > button.Width - 4 && textWidth > 0) {
				s_fitText.set(paint);
				s_fitText.setTextSize(Math.max(8, paint.getTextSize() * (button.Width - 4) / textWidth));
				paint = s_fitText;
			}
			// Centred both ways: TextButton is centre-aligned, and the baseline is moved down by
			// half the text's height.
			float baseline = button.Y + button.Height / 2f - (paint.ascent() + paint.descent()) / 2f;
			canvas.drawText(button.Text, button.X + button.Width / 2f, baseline, paint);
		}
	}
}
