package telrilix.application.Forms;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import telrilix.application.Application;
import telrilix.application.FormComponents.Button;
import telrilix.application.R;
import telrilix.application.helptools.CommonPaints;

/**
 * A yes/no question notice form.
 */
public class NoticeQuestion
{
	
	/** The form panel. */
	Bitmap	m_form_panel					= null;
	/** The no button. */
	Button	m_button_form_no				= null;
	/** The yes button. */
	Button	m_button_form_yes				= null;
	Paint	m_button_text					= null;
	
	/** The enable. */
	public boolean		Enable					= false;
	
	/** The run when accept. */
	private Runnable	runWhenAccept			= null;
	private String		m_message				= "";
	private String		m_label					= "";
	
	/**
	 * Instantiates a new question notice.
	 *
	 * @param resources the resources
	 */
	public NoticeQuestion(Resources resources)
	{
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.frm_notice);
		m_button_form_no = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit), BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1f, -1f);
		m_button_form_yes = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done), BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1f, -1f);
		
		m_button_text = new Paint();
		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
		
	}
	
	/**
	 * Show.
	 *
	 * @param runnable the action run when the question is accepted
	 * @param message the message
	 * @param label the label
	 */
	public void Show(Runnable runnable, String message, String label)
	{
		// A null runnable is allowed; accepting then only closes the notice.
		runWhenAccept = runnable;
		m_message = message;
		m_label = label;
		Enable = true;
		
		m_button_text.setAntiAlias(true);
		m_button_text.setColor(Color.argb(255, 0, 170, 255));
		m_button_text.setTextAlign(Paint.Align.CENTER);
		// postInvalidate may be called off the UI thread and asks for a redraw, so the notice
		// appears without waiting for other input.
		Application.This.m_panel.postInvalidate();
	}
	
	/**
	 * Close.
	 */
	public void Close()
	{
		Enable = false;
	}
	
	/**
	 * Mouse input_down.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void MouseInput_down(int x, int y)
	{
		if (!Enable)
			return;
		m_button_form_no.JustSelectIfMouseOver(x, y);
		m_button_form_yes.JustSelectIfMouseOver(x, y);
	}
	
	/**
	 * Mouse input_move.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void MouseInput_move(int x, int y)
	{
		if (!Enable)
			return;
	}
	
	/**
	 * Mouse input_up.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void MouseInput_up(int x, int y)
	{
		if (!Enable)
			return;
		
		if (m_button_form_no.IsPressed(x, y))
		{
			Close();
		}
		else
			if (m_button_form_yes.IsPressed(x, y))
			{
				// The runnable runs before Close while Enable is still true. A runnable that opens
				// another question through Show has that question hidden by the Close that
				// follows.
				if (runWhenAccept != null)
					runWhenAccept.run();
				Close();
			}
		// Cleared on every release, even when the release lands outside both buttons.
		m_button_form_no.Pressed = false;
		m_button_form_yes.Pressed = false;
	}
	
	/** The screen width. */
	float	screenWidth		= 0;
	/** The screen height. */
	float	screenHeight	= 0;
	/** The form width. */
	float	formWidth		= 0;
	/** The form height. */
	float	formHeight		= 0;
	/** The form X. */
	float	formX			= 0;
	/** The form Y. */
	float	formY			= 0;
	/** The padding. */
	float	padding			= 20;
	
	/**
	 * On draw.
	 *
	 * @param canvas the canvas
	 */
	public void OnDraw(Canvas canvas)
	{
		if (!Enable)
			return;
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		
		formX = screenWidth / 2f - formWidth / 2f;
		formY = screenHeight / 2f - formHeight / 2f;
		
		// Integer halving of the bitmap size can put the panel half a pixel off formX and formY.
		// For example, width 401 gives 200 here against 200.5 in formX.
		canvas.drawBitmap(m_form_panel, screenWidth / 2f - m_form_panel.getWidth() / 2, screenHeight / 2f - m_form_panel.getHeight() / 2, null);
		// The x coordinate is the form's horizontal centre.
		canvas.drawText(m_message, formX + formWidth / 2f, formY + 75, CommonPaints.TextAlertNotice);
		canvas.drawText(m_label, formX + 20f, formY + 30, CommonPaints.OscilloscopePaint);
		
		m_button_form_no.X = formX + formWidth - m_button_form_no.Width - padding;
		m_button_form_no.Y = formY + formHeight - m_button_form_no.Height - padding;
		Button.drawCanvasButton(m_button_form_no, canvas);
		
		// The yes button is placed six button widths in from the right edge, on the same row as
		// no.
		m_button_form_yes.X = formX + formWidth - m_button_form_yes.Width * 6 - padding;
		m_button_form_yes.Y = m_button_form_no.Y;
		Button.drawCanvasButton(m_button_form_yes, canvas);
	}
}
