package telrilix.application.Forms;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import telrilix.application.Application;
import telrilix.application.Conversions.WaveFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.R;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

/**
 * Modal dialog that records the microphone into Audio samples. Record takes mono 16-bit sound at
 * 44100 Hz on a thread of its own into a temporary file, Stop ends it, Done writes it as
 * "Recording N.wav" and Exit throws it away. Record after Stop starts a new take.
 */
public class FormRecording
{
	Bitmap m_form_panel = null;

	Button m_button_record = null;
	Button m_button_stop = null;
	Button m_button_form_exit = null;
	Button m_button_form_done = null;

	public boolean Enable = false;

	static final int SAMPLE_RATE = 44100;

	AudioRecord m_audioRecord = null;
	Thread m_recordThread = null;
	volatile boolean m_isRecording = false;
	/** Mono samples taken in the current take. */
	volatile int m_recordedSamples = 0;
	/** Raw little-endian 16-bit mono samples of the current take. */
	String m_tempFile = null;

	float screenWidth = 0;
	float screenHeight = 0;
	float formWidth = 0;
	float formHeight = 0;
	float formX = 0;
	float formY = 0;
	float padding = 20;

	public FormRecording(Resources resources)
	{
		m_form_panel = BitmapFactory.decodeResource(resources, R.drawable.frm_notice);
		m_button_record = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_record),
									 BitmapFactory.decodeResource(resources, R.drawable.button_record_pressed),
									 BitmapFactory.decodeResource(resources, R.drawable.button_record_dissable), -1, -1);
		m_button_stop = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_stop),
								   BitmapFactory.decodeResource(resources, R.drawable.button_stop_pressed),
								   BitmapFactory.decodeResource(resources, R.drawable.button_stop_dissable), -1, -1);
		m_button_form_exit = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_exit),
										BitmapFactory.decodeResource(resources, R.drawable.button_exit_pressed), -1, -1);
		m_button_form_done = new Button(BitmapFactory.decodeResource(resources, R.drawable.button_done),
										BitmapFactory.decodeResource(resources, R.drawable.button_done_pressed), -1, -1);

		formWidth = m_form_panel.getWidth();
		formHeight = m_form_panel.getHeight();
	}

	public void Show()
	{
		Enable = true;
		m_tempFile = FolderHandler.StartupPath + ".temp/recording.raw";
		DiscardRecording();
		UpdateButtons();

		// RECORD_AUDIO is a runtime permission from Android 6; without it the recorder does not
		// initialize and Record does nothing.
		if (Application.This != null && Build.VERSION.SDK_INT >= 23
				&& Application.This.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			Application.This.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 1);

		Redraw();
	}

	/**
	 * Closing without Done throws the recording away.
	 */
	public void Close()
	{
		StopRecording();
		DiscardRecording();
		Enable = false;
		m_button_record.Pressed = false;
		m_button_stop.Pressed = false;
		m_button_form_exit.Pressed = false;
		m_button_form_done.Pressed = false;
	}

	/**
	 * Stops a running recording and releases the recorder (called on quit, before SoundManager
	 * is released).
	 */
	public void ReleaseAll()
	{
		StopRecording();
	}

	public void MouseInput_down(int x, int y)
	{
		if (!Enable)
			return;
		m_button_record.SelectIfMouseOver(x, y);
		m_button_stop.SelectIfMouseOver(x, y);
		m_button_form_exit.SelectIfMouseOver(x, y);
		m_button_form_done.SelectIfMouseOver(x, y);
	}

	public void MouseInput_move(int x, int y)
	{
		if (!Enable)
			return;
	}

	public void MouseInput_up(int x, int y)
	{
		if (!Enable)
			return;

		if (m_button_record.IsPressed(x, y))
		{
			StartRecording();
		}
		else if (m_button_stop.IsPressed(x, y))
		{
			StopRecording();
		}
		else if (m_button_form_exit.IsPressed(x, y))
		{
			Close();
		}
		else if (m_button_form_done.IsPressed(x, y))
		{
			StopRecording();
			SaveRecording();
			Close();
		}

		m_button_record.Pressed = false;
		m_button_stop.Pressed = false;
		m_button_form_exit.Pressed = false;
		m_button_form_done.Pressed = false;
		Redraw();
	}

	private void StartRecording()
	{
		if (m_audioRecord != null)
			return;
		DiscardRecording();

		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0)
			return;
		try {
			m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} catch (Exception e) {
			// A missing permission or a busy microphone
			e.printStackTrace();
			m_audioRecord = null;
			return;
		}
		if (m_audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
		{
			m_audioRecord.release();
			m_audioRecord = null;
			return;
		}

		final OutputStream out;
		try {
			new File(FolderHandler.StartupPath + ".temp").mkdirs();
			out = new BufferedOutputStream(new FileOutputStream(m_tempFile));
		} catch (IOException e) {
			e.printStackTrace();
			m_audioRecord.release();
			m_audioRecord = null;
			return;
		}

		final AudioRecord recorder = m_audioRecord;
		// Reads half the buffer at a time, so the recorder's buffer never runs full.
		final short[] buffer = new short[Math.max(bufferSize / 4, 1)];
		m_isRecording = true;
		recorder.startRecording();

		m_recordThread = new Thread(new Runnable() {
			public void run()
			{
				long lastRedraw = 0;
				try {
					while (m_isRecording)
					{
						int read = recorder.read(buffer, 0, buffer.length);
						if (read < 0)
							break; // recorder error, the take ends here
						if (read == 0)
						{
							Thread.sleep(10);
							continue;
						}
						out.write(WaveFormat.ConvertToBytes(buffer, read));
						m_recordedSamples += read;

						// The shown time is refreshed about ten times a second.
						long now = System.currentTimeMillis();
						if (now - lastRedraw >= 100)
						{
							lastRedraw = now;
							Redraw();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				m_isRecording = false;
				Redraw();
			}
		});
		m_recordThread.start();
		UpdateButtons();
	}

	/**
	 * Ends the thread, then stops and releases the recorder. The take stays in the temporary file.
	 */
	private void StopRecording()
	{
		m_isRecording = false;
		if (m_recordThread != null)
		{
			try {
				m_recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_recordThread = null;
		}
		if (m_audioRecord != null)
		{
			try {
				m_audioRecord.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			m_audioRecord.release();
			m_audioRecord = null;
		}
		UpdateButtons();
	}

	private void DiscardRecording()
	{
		m_recordedSamples = 0;
		if (m_tempFile != null)
			new File(m_tempFile).delete();
	}

	/**
	 * Writes the take as a 44100 Hz 16-bit mono "Recording N.wav" with the first free N.
	 */
	private void SaveRecording()
	{
		File temp = new File(m_tempFile);
		int samples = (int) (temp.length() / 2);
		if (samples <= 0)
			return;

		String folder = FolderHandler.StartupPath + "Audio samples/";
		new File(folder).mkdirs();
		int number = 1;
		while (new File(folder + "Recording " + number + ".wav").exists())
			number++;

		RandomAccessFile in = null;
		WaveFormat wave = new WaveFormat(folder + "Recording " + number + ".wav");
		try {
			wave.CreateWaveFile(1, 16, SAMPLE_RATE, samples);
			in = new RandomAccessFile(temp, "r");
			byte[] mono = new byte[8192];
			int position = 0;
			int remaining = samples * 2;
			while (remaining > 0)
			{
				int length = Math.min(mono.length, remaining);
				in.readFully(mono, 0, length);
				wave.Write(mono, position, length);
				position += length;
				remaining -= length;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (wave.waveFile != null)
					wave.Close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void UpdateButtons()
	{
		boolean recording = m_audioRecord != null;
		m_button_record.Dissable(recording, true);
		m_button_stop.Dissable(!recording, true);
	}

	private void Redraw()
	{
		if (Application.This != null && Application.This.m_panel != null)
			Application.This.m_panel.RenderFromAntoherThread();
	}

	/**
	 * The recorded time as m:ss.t, from the sample count.
	 */
	String GetTimeText()
	{
		int tenths = (int) ((long) m_recordedSamples * 10 / SAMPLE_RATE);
		int seconds = tenths / 10;
		return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60) + "." + (tenths % 10);
	}

	public void OnDraw(Canvas canvas)
	{
		if (!Enable)
			return;
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();

		formX = screenWidth / 2f - formWidth / 2f;
		formY = screenHeight / 2f - formHeight / 2f;

		canvas.drawBitmap(m_form_panel, formX, formY, null);
		canvas.drawText("Record audio", formX + 20f, formY + 30, CommonPaints.OscilloscopePaint);
		canvas.drawText((m_isRecording ? "Recording " : "Recorded ") + GetTimeText(),
				formX + formWidth / 2f, formY + 75, CommonPaints.TextAlertNotice);

		m_button_form_exit.X = formX + formWidth - m_button_form_exit.Width - padding;
		m_button_form_exit.Y = formY + formHeight - m_button_form_exit.Height - padding;
		Button.drawCanvasButton(m_button_form_exit, canvas);

		// Done sits 40 px left of Exit, as in the other forms.
		m_button_form_done.X = m_button_form_exit.X - 40;
		m_button_form_done.Y = m_button_form_exit.Y;
		Button.drawCanvasButton(m_button_form_done, canvas);

		// Record and Stop sit at the left end of the same row.
		m_button_record.X = formX + padding;
		m_button_record.Y = m_button_form_exit.Y;
		Button.drawCanvasButton(m_button_record, canvas);

		m_button_stop.X = m_button_record.X + m_button_record.Width + 10;
		m_button_stop.Y = m_button_form_exit.Y;
		Button.drawCanvasButton(m_button_stop, canvas);
	}
}
