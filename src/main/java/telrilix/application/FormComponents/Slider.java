package telrilix.application.FormComponents;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A knob that runs along a horizontal and/or vertical line. Position is the knob's offset in px
 * from X (horizontal) or Y (vertical), kept within 0..Length.
 */
public class Slider {
	public float X = 0;
	public float Y = 0;
	public boolean SliderHorizont = false;
	public boolean SliderVertical = false;
	/** Draws the line the knob runs on (or the track bitmap, when there is one). */
	public boolean RenderTrack = false;
	public int LengthHorizont = 0;
	public int LengthVertical = 0;
	public int PositionHorizont = 0;
	public int PositionVertical = 0;
	public boolean Pressed = false;
	/** Px added to the knob's x where it is drawn and hit. */
	public float SliderOffsetX = 0;
	public Bitmap bitmap = null;
	public Bitmap bitmap_track = null;
	// Where the knob was grabbed, relative to its corner, so it does not jump under the finger.
	private float m_grabX = 0;
	private float m_grabY = 0;
	private static Paint s_trackPaint = new Paint();
	static {
		s_trackPaint.setColor(Color.argb(255, 120, 130, 140));
		s_trackPaint.setStrokeWidth(3f);
		s_trackPaint.setAntiAlias(true);
	}

	public Slider(Bitmap knob, Bitmap track, float x, float y) {
		bitmap = knob;
		bitmap_track = track;
		X = x;
		Y = y;
	}

	private float KnobX() {
		return X + SliderOffsetX + (SliderHorizont ? PositionHorizont : 0);
	}

	private float KnobY() {
		return Y + (SliderVertical ? PositionVertical : 0);
	}

	/** Presses the slider when (x, y) lies on the knob. */
	public void Mouse_down(float x, float y) {
		float kx = KnobX();
		float ky = KnobY();
		if (x >= kx && x < kx + bitmap.getWidth() && y >= ky && y < ky + bitmap.getHeight()) {
			Pressed = true;
			m_grabX = x - kx;
			m_grabY = y - ky;
		}
	}

	/** Moves a pressed knob with the pointer, within 0..Length. */
	public void Mouse_move(float x, float y) {
		if (!Pressed) return;
		if (SliderHorizont) {
			PositionHorizont = Math.round(x - m_grabX - X - SliderOffsetX);
			if (PositionHorizont < 0) PositionHorizont = 0;
			if (PositionHorizont > LengthHorizont) PositionHorizont = LengthHorizont;
		}
		if (SliderVertical) {
			PositionVertical = Math.round(y - m_grabY - Y);
			if (PositionVertical < 0) PositionVertical = 0;
			if (PositionVertical > LengthVertical) PositionVertical = LengthVertical;
		}
	}

	public void Mouse_up(float x, float y) {
		Pressed = false;
	}

	/**
	 * max × (Length - Position) / Length, so the left end gives max and the right end 0; with
	 * invert, max × Position / Length.
	 */
	public float GetValueH(float max, boolean invert) {
		return GetValue(max, PositionHorizont, LengthHorizont, invert);
	}

	/** As GetValueH: not inverted, the top gives max and the bottom 0. */
	public float GetValueV(float max, boolean invert) {
		return GetValue(max, PositionVertical, LengthVertical, invert);
	}

	private static float GetValue(float max, int position, int length, boolean invert) {
		if (length == 0) return 0;
		if (invert) return max * position / length;
		return max * (length - position) / length;
	}

	public static void drawCanvasSlider(Slider slider, Canvas canvas) {
		float halfW = slider.bitmap.getWidth() / 2f;
		float halfH = slider.bitmap.getHeight() / 2f;
		if (slider.RenderTrack) {
			if (slider.bitmap_track != null) {
				canvas.drawBitmap(slider.bitmap_track, slider.X, slider.Y, null);
			} else {
				// The line runs through the knob's centre over its whole travel.
				float sx = slider.X + slider.SliderOffsetX + halfW;
				float sy = slider.Y + halfH;
				if (slider.SliderHorizont) canvas.drawLine(sx, sy, sx + slider.LengthHorizont, sy, s_trackPaint);
				if (slider.SliderVertical) canvas.drawLine(sx, sy, sx, sy + slider.LengthVertical, s_trackPaint);
			}
		}
		canvas.drawBitmap(slider.bitmap, slider.KnobX(), slider.KnobY(), null);
	}
}
