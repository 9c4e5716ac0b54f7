package telrilix.application.FormComponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * An up/down scroller: press it and drag vertically. Every 10 px of travel counts one step,
 * positive downwards; GetMovingValueAndClearIt hands the counted steps out.
 */
public class ButtonScroll {
	public float X = 0;
	public float Y = 0;
	public float Width = 0;
	public float Height = 0;
	public boolean Pressed = false;
	public Bitmap bitmap = null;
	public Bitmap bitmap_pressed = null;
	// Pixels of vertical travel per step.
	private static final float STEP = 10;
	private float m_lastY = 0;
	private int m_moving = 0;

	public ButtonScroll(Bitmap bitmap, Bitmap pressed, float x, float y) {
		this.bitmap = bitmap;
		this.bitmap_pressed = pressed;
		X = x;
		Y = y;
		if (bitmap != null) {
			Width = bitmap.getWidth();
			Height = bitmap.getHeight();
		}
	}

	public void Mouse_down(float x, float y) {
		if (x >= X && x < X + Width && y >= Y && y < Y + Height) {
			Pressed = true;
			m_lastY = y;
			m_moving = 0;
		}
	}

	public void Mouse_move(float x, float y) {
		if (!Pressed) return;
		// Whole steps only; the rest of the travel is kept for the next move.
		int steps = (int) ((y - m_lastY) / STEP);
		if (steps != 0) {
			m_moving += steps;
			m_lastY += steps * STEP;
		}
	}

	public void Mouse_up(float x, float y) {
		Pressed = false;
		m_moving = 0;
	}

	/** The steps counted since the last call (negative upwards), then zero. */
	public int GetMovingValueAndClearIt() {
		int value = m_moving;
		m_moving = 0;
		return value;
	}

	public static void drawCanvasButtonScroll(ButtonScroll button, Canvas canvas) {
		Bitmap image = button.Pressed && button.bitmap_pressed != null ? button.bitmap_pressed : button.bitmap;
		if (image != null) canvas.drawBitmap(image, button.X, button.Y, null);
	}
}
