package telrilix.application.helptools;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Shared paints. The _SHINE ones are translucent overlays; the text ones are light, for the
 * dark controls, panels and forms they are drawn on.
 */
public class CommonPaints {
	public static Paint BLACK = new Paint();
	public static Paint BLACK_SHINE = new Paint();
	public static Paint BLUE_SHINE = new Paint();
	public static Paint RED_SHINE = new Paint();
	public static Paint Dark_Blue = new Paint();
	public static Paint GRAY = new Paint();
	/** The oscilloscope line and the form titles. */
	public static Paint OscilloscopePaint = new Paint();
	/** NoticeQuestion's message (up to ~47 characters on a ~360 px dialog) and the note settings labels, centred on x. */
	public static Paint TextAlertNotice = new Paint();
	/** Button texts, centred on x. */
	public static Paint TextButton = new Paint();
	/** The time display on the glass panel. */
	public static Paint TextGlass = new Paint();
	/** The virtual keyboard's text, about 9.2 px a character. */
	public static Paint TextGlassMono = new Paint();
	public static Paint TextSmall = new Paint();
	/** Version, memory and tempo on the glass panels: two lines 8 px apart. */
	public static Paint TextSmallGlass = new Paint();
	/** Instrument and FX lines of the track panel, 6 px apart. */
	public static Paint TextSmallMono = new Paint();

	static {
		BLACK.setColor(Color.BLACK);
		BLACK_SHINE.setColor(Color.argb(70, 0, 0, 0));
		BLUE_SHINE.setColor(Color.argb(80, 0, 170, 255));
		RED_SHINE.setColor(Color.argb(45, 255, 40, 40));
		Dark_Blue.setColor(Color.rgb(22, 28, 42));
		GRAY.setColor(Color.rgb(50, 50, 50));

		OscilloscopePaint.setColor(Color.rgb(120, 255, 160));
		OscilloscopePaint.setAntiAlias(true);
		OscilloscopePaint.setTextSize(18);

		Text(TextAlertNotice, Color.WHITE, 14, null);
		TextAlertNotice.setTextAlign(Paint.Align.CENTER);
		Text(TextButton, Color.WHITE, 16, null);
		TextButton.setTextAlign(Paint.Align.CENTER);
		TextButton.setFakeBoldText(true);
		Text(TextGlass, Color.rgb(140, 230, 255), 15, Typeface.MONOSPACE);
		Text(TextGlassMono, Color.rgb(140, 230, 255), 15, Typeface.MONOSPACE);
		Text(TextSmall, Color.WHITE, 11, null);
		Text(TextSmallGlass, Color.rgb(140, 230, 255), 9, null);
		Text(TextSmallMono, Color.rgb(200, 215, 235), 8, Typeface.MONOSPACE);
	}

	private static void Text(Paint paint, int color, float size, Typeface typeface) {
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		if (typeface != null) paint.setTypeface(typeface);
	}
}
