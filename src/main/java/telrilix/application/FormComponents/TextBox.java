/*
 * A one-line text field drawn on a canvas whose text lives in a shared PointerString. StartRender
 * runs a thread that flips cursorVisible about every 400 ms and asks the application panel to
 * redraw. StopRender ends that loop. Releasing a touch inside the box opens the virtual keyboard
 * on the same PointerString, and OnDraw draws the shortened text and, while visible, the cursor.
 */
package telrilix.application.FormComponents;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import telrilix.application.Application;

public class TextBox {
	Thread renderThread = null;
	public boolean Enable = false;
	public float X = 0;
	public float Y = 0;
	public float Width = 0;
	public float Height = 20;
	public PointerString Text = new PointerString();// shared text, edited through the virtual keyboard
	public String TextboxName = "Textbox";
	private Paint m_backcolor = new Paint();
	private Paint m_selectcolor = new Paint();
	private Paint m_textcolor = new Paint();
	public TextBox(String textboxName) {
		TextboxName = textboxName;
		m_backcolor.setColor(Color.BLACK);
		m_textcolor.setColor(Color.argb(255, 0, 170, 255));
		m_selectcolor.setColor(Color.argb(100, 0, 170, 255));
		m_textcolor.setTextSize(14);
		m_textcolor.setAntiAlias(true);
		m_textcolor.setTypeface(Typeface.MONOSPACE);
	}
	/**
	 * Volatile so the render thread sees the false written by StopRender.
	 */
	volatile boolean threadOn = false;
	boolean cursorVisible = false;
	/**
	 * Each call starts a new thread. All running loops read the same threadOn, so one StopRender
	 * ends them all.
	 */
	public void StartRender() {
		threadOn = true;
		// toggles the cursor blink every 400 ms and requests a redraw
		renderThread = new Thread(new Runnable() {
			long time = 1;
			long hold = 400;
			long old_time = 0;

			@Override
			public void run() {
				// Polls the clock without sleeping and flips the cursor only once more than 400 ms
				// have passed. Because old_time starts at 0, the first pass flips at once.
				while (threadOn) {
					time = System.currentTimeMillis();
					if (time > old_time + hold) {
						cursorVisible = !cursorVisible;
						Application.This.m_panel.postInvalidate();
						old_time = time;
					}
				}
			}
		});
		renderThread.start();
	}

	public void StopRender() {
		threadOn = false;
	}

	public void MouseInput_down(int x, int y) {
		if (!Enable)
			return;
	}

	public void MouseInput_move(int x, int y) {
		if (!Enable)
			return;

	}

	public void MouseInput_up(int x, int y) {
		if (!Enable)
			return;
		// Strict comparisons, so a touch exactly on the edge does not count. Only the release
		// opens the keyboard.
		if (x > X && x < X + Width) {
			if (y > Y && y < Y + Height) {
				// The Text object itself is passed, so keyboard edits change this box's text.
				Application.This.m_panel.midiArea.m_virtualKeyboard.Show(Text,"save file",null);
			}
		}
	}

	public void OnDraw(Canvas canvas) {
		if (Enable) {
			canvas.drawRect(X, Y, X + Width, Y + Height, m_backcolor);
			String renderText = Text.PointerString;
			// Text longer than 15 characters is shown as its first 13 characters plus "~".
			if (Text.PointerString.length() > 15) {
				renderText = Text.PointerString.substring(0, 13) + "~";
			}
			canvas.drawText(renderText, X + 3, Y + 14, m_textcolor);
			
			if (cursorVisible){
				// Places the cursor at about 8.7 px per monospace character; five characters put
				// it at X + 47.5.
				float cursorX = X + 4 + renderText.length() * 8.7f;
				canvas.drawLine(cursorX, 2 + Y,cursorX,Y + 16, m_textcolor);
			}
		}
	}
}
