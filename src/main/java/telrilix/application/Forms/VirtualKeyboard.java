/*
 * An on-screen keyboard form drawn onto an Android Canvas that edits a working copy of a
 * PointerString's text and writes it back only when the done button is released. Show stores the
 * target, the callback and the starting text, then starts a thread that flips the cursor and
 * requests a redraw every 400 ms until Close clears threadOn. OnDraw does nothing while Enable is
 * false; otherwise it centres the form on the canvas, places every button and draws the text box
 * and cursor. The mouse handlers mark buttons as pressed on down and move, and act on up: append a
 * key, delete, add a space, cancel or commit. Buttons start at position -1,-1, so hit tests only
 * line up with what is on screen after an OnDraw.
 */
package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.PointerString;
import telrilix.application.R;
import telrilix.application.helptools.CommonPaints;

public class VirtualKeyboard {
	
	public boolean				Enable = false;
	
	Bitmap		m_form_panel = null;
	Button		m_button_form_sound_exit;
	Button		m_button_form_sound_done;
	/**
	 * Filled in row order: indexes 0-10 are the digits and "_", 11-21 are q to p and ".", 22-30
	 * are a to l, and 31-37 are z to m, which are the exact ranges OnDraw uses to pick each key's
	 * row.
	 */
	Button[]	m_button_key = new Button[38];
	Button		m_button_key_back;
	Button		m_button_key_space;

	String		formLabel = null;
	/**
	 * Run only on a done release, after the text is written back and the form is closed.
	 */
	private Runnable runAfterMe = null;
	
	Thread renderThread;
	/**
	 * volatile so the blink thread sees Close's write and leaves its loop.
	 */
	volatile boolean threadOn = false;
	/**
	 * Flipped by the blink thread and read by OnDraw to decide whether to draw the cursor line.
	 */
	boolean cursorVisible = false;
	
	public PointerString		CurrentText;
	public String				FromSource;
	/**
	 * Working copy that the keys change; CurrentText is untouched until done is released, so exit
	 * discards every edit.
	 */
	private String				editedText;
	/**
	 * Holds at most the last 18 characters of editedText; OnDraw rebuilds it on every frame.
	 */
	String						displayText = null;
	
	/**
	 * All six geometry values are recomputed by OnDraw from the canvas size and the panel bitmap,
	 * so the layout follows any change in canvas size.
	 */
	float	screenWidth = 0;
	float	screenHeight = 0;
	float	formWidth = 0;
	float	formHeight = 0;
	float	formX = 0;
	float	formY = 0;
	float	padding = 20;
	
	/**
	 * Constructor
	 * @param resourceObject
	 */
	public VirtualKeyboard(Resources resourceObject){
	
		// The panel bitmap's own size becomes the form size used for centring and for placing exit
		// and done.
		m_form_panel = BitmapFactory.decodeResource(resourceObject, R.drawable.form_base_400x400);
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		// -1,-1 is only a starting position; OnDraw sets the real X and Y before each draw.
		m_button_form_sound_exit = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_exit),
				  						 	  	BitmapFactory.decodeResource(resourceObject, R.drawable.button_exit_pressed),
				  						 	  	-1f,
				  						 	  	-1f);
		m_button_form_sound_done = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_done),
												BitmapFactory.decodeResource(resourceObject, R.drawable.button_done_pressed),
												-1f,
												-1f);
		
		// K advances with each key, so the order of the constructions below fixes both the array
		// index and the row each key lands on.
		int K = 0;
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"1");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"2");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"3");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"4");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"5");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"6");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"7");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"8");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"9");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"0");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"_");
		
		// Index 11, the first key of the second row.
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"q");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"w");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"e");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"r");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"t");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"y");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"u");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"i");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"o");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"p");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				".");
		
		// Index 22, the first key of the third row.
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"a");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"s");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"d");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"f");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"g");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"h");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"j");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"k");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"l");
		
		// Index 31, the first key of the fourth row; after "m" K reaches 38, the array length.
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"z");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"x");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"c");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"v");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"b");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"n");
		m_button_key[K++] = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"m");
		
		// Back and space are kept out of m_button_key, so the halving loop below skips them and
		// they keep their full width; their Text is only a label, because MouseInput_up handles
		// both in their own branches instead of appending Text.
		m_button_key_back = new Button(	BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"<-");
		m_button_key_space = new Button( BitmapFactory.decodeResource(resourceObject, R.drawable.button_small),
				BitmapFactory.decodeResource(resourceObject, R.drawable.button_small_pressed),
				null,
				-1f,
				-1f,
				"Space");
		
		// Scale down buttons to half width
		for (int K2 = 0; K2 < m_button_key.length; K2++){
			// Scales from the Width and Height fields, not the bitmap's size: a Width of 80 gives
			// a 40-pixel-wide bitmap. Width is halved only after both bitmaps are scaled, because
			// both scaling calls read the old value.
			m_button_key[K2].bitmap = Bitmap.createScaledBitmap(m_button_key[K2].bitmap, (int)(m_button_key[K2].Width/2f), (int)m_button_key[K2].Height, true);
			m_button_key[K2].bitmap_pressed = Bitmap.createScaledBitmap(m_button_key[K2].bitmap_pressed, (int)(m_button_key[K2].Width/2f), (int)m_button_key[K2].Height, true);
			m_button_key[K2].Width = m_button_key[K2].Width / 2f;
		}
		
	}
	
	/**
	 * Show Form - run "formNotify.run()" on okay button press. This callback function won't set CurrentText.PointerString, the pointerString you supply does that
	 * @param pointerString
	 * @param fromSource
	 * @param formNotify
	 */
	public void Show(PointerString pointerString, String fromSource, Runnable formNotify){
		
		// Each call starts a new blink thread and stops the one before it, which Close may not
		// have stopped yet. A thread also stops after Close clears threadOn.
		if (renderThread != null) renderThread.interrupt();
		// The callback replaces any earlier one, so only the latest Show's callback runs on done.
		runAfterMe = formNotify;
		Enable = true;
		FromSource = fromSource;
		CurrentText = pointerString;
		// Starts editing from the caller's current text.
		editedText = pointerString.PointerString;
		formLabel = "Keyboard (" + FromSource + ")";
		// Set before the thread starts so its loop condition is true on the first check.
		threadOn = true;
		
		// Toggles the cursor blink and requests redraws while the form is open
		renderThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// After Close the loop ends at its next wake, up to 400 ms later, unless an
					// interrupt from a later Show ends it sooner.
					while (threadOn == true){
						cursorVisible = !cursorVisible;
						// postInvalidate may be called off the UI thread and only queues a redraw,
						// which runs OnDraw with the new cursor state.
						Application.This.m_panel.postInvalidate();
						Thread.sleep(400);
					}
				} catch (InterruptedException e) {
					// Reached when a later Show interrupts this thread, which ends it.
					e.printStackTrace();
				}
				
			}
		});
		renderThread.start();
		
	}
	
	/**
	 * Leaves editedText and runAfterMe as they are; a later Show overwrites both.
	 */
	public void Close(){
		Enable = false;
		threadOn = false;
		CurrentText = null;
	}
	
	public void MouseInput_down(int x, int y){
		
		// Check for button press
		if (m_button_form_sound_exit.JustSelectIfMouseOver(x, y)) return;
		if (m_button_form_sound_done.JustSelectIfMouseOver(x, y)) return;
		// Every key is tested without stopping early; the rows are spaced by key height and width,
		// so their areas do not overlap.
		for (int K = 0; K < m_button_key.length; K++){
			m_button_key[K].SelectIfMouseOver(x, y); 
		}
		m_button_key_back.SelectIfMouseOver(x, y);
		m_button_key_space.SelectIfMouseOver(x, y);
	}
	
	public void MouseInput_move(int x, int y){
		
		// While exit or done is held, the keys are not tracked. Otherwise a key that the pointer
		// has slid off loses its pressed state, so releasing elsewhere types nothing.
		if (m_button_form_sound_exit.Pressed == false && m_button_form_sound_done.Pressed == false){
			for (int K = 0; K < m_button_key.length; K++){
				if (m_button_key[K].SelectIfMouseOver(x, y) == false) m_button_key[K].Pressed = false;
			}
			if (m_button_key_back.SelectIfMouseOver(x, y) == false) m_button_key_back.Pressed = false;
			if (m_button_key_space.SelectIfMouseOver(x, y) == false) m_button_key_space.Pressed = false;
		}
		
	}
	
	public void MouseInput_up(int x, int y){
		
		// Check for button press
		if (m_button_form_sound_exit.IsPressed(x, y))	{
			// Closes without writing editedText back and without running the callback.
			Close();
			m_button_form_sound_exit.Pressed = false;
		}
		else if (m_button_form_sound_done.IsPressed(x, y))	{
			CurrentText.PointerString = editedText;
			// An empty result is stored as "Untitled", so the target never ends up holding an
			// empty string from this form.
			if (CurrentText.PointerString.length() == 0) CurrentText.PointerString = "Untitled";
			// Closed before the callback runs, so the callback sees Enable false and threadOn
			// false.
			Close();
			if (runAfterMe != null) runAfterMe.run();
			m_button_form_sound_done.Pressed = false;
		}
		else {
			
			// Mouse up on the keypad
			for (int K = 0; K < m_button_key.length; K++){
				if (m_button_key[K].Pressed){
					// Appends the Text of each key still pressed; a key that lost its pressed
					// state in MouseInput_move adds nothing.
					editedText = editedText + m_button_key[K].Text;
				}
				// Every key is reset on release, pressed or not, so no press carries over to the
				// next touch.
				m_button_key[K].Pressed = false;
			}
			if (m_button_key_back.Pressed){
				// Removes the last character; on empty text it does nothing.
				if (editedText.length() > 0)editedText = editedText.substring(0, editedText.length()-1);
				m_button_key_back.Pressed = false;
			}
			else if (m_button_key_space.Pressed){
				editedText = editedText + " ";
				m_button_key_space.Pressed = false;
			}
			
			// Clears exit and done in case a press began on one of them and was released off it.
			m_button_form_sound_exit.Pressed = false;
			m_button_form_sound_done.Pressed = false;
		}
		
	}
	
	public void OnDraw(Canvas canvas){
		
		if (Enable == false) return;
		
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		
		// Centres the form: an 800x480 canvas with a 400x400 panel gives formX = 200 and formY =
		// 40.
		formX = screenWidth/2f - formWidth/2f;
		formY = screenHeight/2f - formHeight/2f;
		
		canvas.drawBitmap(m_form_panel, screenWidth/2f - m_form_panel.getWidth()/2, screenHeight/2f - m_form_panel.getHeight()/2, null);
		
		int K = 0;
		// Row 0 sits 81 pixels below the form top; each key is one halved width to the right of
		// the one before, starting 24 pixels in.
		for (K = 0; K < 11; K++){
			m_button_key[K].Y = formY + 81;
			m_button_key[K].X = formX + 24 + (m_button_key[K].Width * K);
		}
		// Each later row is one key height lower than the row above and starts again at formX +
		// 24, using the index offset from that row's first key.
		float keyY = formY + 81 + m_button_key[0].Height;
		for (; K < 22; K++){
			m_button_key[K].Y = keyY;
			m_button_key[K].X = formX + 24 + (m_button_key[K].Width * (K-11));
		}
		keyY = formY + 81 + (m_button_key[0].Height*2);
		for (; K < 31; K++){
			m_button_key[K].Y = keyY;
			m_button_key[K].X = formX + 24 + (m_button_key[K].Width * (K-22));
		}
		keyY = formY + 81 + (m_button_key[0].Height*3);
		for (; K < 38; K++){
			m_button_key[K].Y = keyY;
			m_button_key[K].X = formX + 24 + (m_button_key[K].Width * (K-31));
		}
		
		// Back sits just right of the text box, whose right edge is at padding + 180, so 200
		// pixels in with the default padding of 20.
		m_button_key_back.Y = formY + padding+ 18;
		m_button_key_back.X = formX + padding + 184;
		m_button_key_space.Y = formY + 81 + (m_button_key_back.Height*2);
		// Space shares the third row's Y. With back's width W equal to twice the halved key width
		// w, X is formX + 24 + 4.5W = formX + 24 + 9w, just past the ninth key, "l".
		m_button_key_space.X = formX + 24 + (m_button_key_back.Width*4) + (m_button_key_back.Width/2);
		
		for (int K2 = 0; K2 < m_button_key.length; K2++){
			Button.drawCanvasButton(m_button_key[K2], canvas);
		}
		Button.drawCanvasButton(m_button_key_back, canvas);
		Button.drawCanvasButton(m_button_key_space, canvas);
		
		// Shows the source name that Show put into formLabel.
		canvas.drawText(formLabel, formX + 20, formY + 30, CommonPaints.OscilloscopePaint);
		
		// Display current string
		canvas.drawRect(formX + padding + 4, formY + padding + 20, formX + padding + 180, formY + padding + 57, CommonPaints.BLACK);
		displayText = editedText;
		int displayLength = displayText.length();
		// Shows only the tail: a 25-character text displays characters 7 through 24.
		if (displayLength > 18) displayText = displayText.substring(displayLength-18);
		canvas.drawText(displayText, formX + padding + 6, formY + padding + 44, CommonPaints.TextGlassMono);
		
		if (cursorVisible == true){
			// Places the cursor after the text at about 9.2 pixels per character: 18 characters
			// give formX + 20 + 10 + 165.6 = formX + 195.6, inside the box's right edge at formX +
			// 200.
			float endOfLine = formX + padding + 10 + (displayText.length() * 9.2f);
			canvas.drawLine(	endOfLine,
								formY + padding + 30,
								endOfLine,
								formY + padding + 49,
								CommonPaints.TextGlassMono);
		}
				
		// Exit and Okay button
		m_button_form_sound_exit.X = formX + formWidth - m_button_form_sound_exit.Width - padding;
		m_button_form_sound_exit.Y = formY + formHeight - m_button_form_sound_exit.Height - padding;
		Button.drawCanvasButton(m_button_form_sound_exit, canvas);
		// Uses exit's width, not done's, so done's X is exactly 40 pixels left of exit's X, on the
		// same line.
		m_button_form_sound_done.X = formX + formWidth - m_button_form_sound_exit.Width - padding - 40;
		m_button_form_sound_done.Y = m_button_form_sound_exit.Y;		
		Button.drawCanvasButton(m_button_form_sound_done, canvas);
	}

}
