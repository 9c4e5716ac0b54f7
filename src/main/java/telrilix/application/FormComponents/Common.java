package telrilix.application.FormComponents;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Paints for the piano roll's key labels: black text on the white keys, white text on the black
 * keys. MidiArea sets their text size on every draw.
 */
public class Common {
	public static Paint PaintBlack_size16 = new Paint();
	public static Paint PaintWhite_size16 = new Paint();
	static {
		PaintBlack_size16.setColor(Color.BLACK);
		PaintBlack_size16.setAntiAlias(true);
		PaintBlack_size16.setTextSize(16);
		PaintWhite_size16.setColor(Color.WHITE);
		PaintWhite_size16.setAntiAlias(true);
		PaintWhite_size16.setTextSize(16);
	}
}
