package telrilix.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import telrilix.application.FormComponents.Button;
import telrilix.application.helptools.FolderHandler;

/**
 * Starts the app as Start does and drives it as a user would: touches on the Panel, the options
 * menu and the back key. Also makes the wave files a user would put in the content folders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class AppTest {
	protected Application app;
	protected Application.Panel panel;
	protected MidiArea area;

	@Before
	public void startApp() {
		app = Robolectric.buildActivity(Application.class).setup().get();
		panel = app.m_panel;
		area = panel.midiArea;
		draw();
	}

	/** Lays out and draws the window, as the device does after every touch, and returns it. */
	protected Bitmap draw() {
		View root = app.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 480);
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		panel.dispatchTouchEvent(event);
		event.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		draw();
	}

	/** Presses at the first point, moves through the others and lets go at the last. */
	protected void drag(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		draw();
	}

	protected void tap(Button button) {
		tap(button.X + button.Width / 2, button.Y + button.Height / 2);
	}

	/** Places a reference on the top track with the pen, then copies it a bar on with the pointer. */
	protected void placeAndCopyReference() {
		float rowY = area.m_button_track_add[15].Y - 38 + 45;
		tap(panel.m_button_musicroom_pen);
		tap(area.TrackPositionX + 40, rowY);
		tap(panel.m_button_musicroom_pointer);
		tap(area.TrackPositionX + 40, rowY);
		tap(panel.m_button_musicroom_copy);
	}

	/** Picks an options menu item by its title. */
	protected void menu(String title) {
		RoboMenu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				((RoboMenuItem) menu.getItem(i)).click();
			}
		}
		draw();
	}

	/**
	 * Reads a field the test's package cannot see (a form's buttons and sliders); owner is the
	 * object, or the class for a static field.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts the Panel draws, in drawing order. */
	protected java.util.List<String> drawnTexts() {
		final java.util.List<String> texts = new java.util.ArrayList<String>();
		panel.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	protected static File content(String path) {
		return new File(FolderHandler.StartupPath + path);
	}

	/**
	 * Writes a 44100 Hz 16-bit stereo sine wave of the given frames, with a smpl loop over
	 * loopStart..loopEnd when loopEnd > 0.
	 */
	protected static File wave(String path, int frames, double hz, int loopStart, int loopEnd) throws IOException {
		return wave(path, frames, hz, loopStart, loopEnd, 2);
	}

	protected static File wave(String path, int frames, double hz, int loopStart, int loopEnd, int channels) throws IOException {
		File file = content(path);
		file.getParentFile().mkdirs();
		int data = frames * 2 * channels;
		int smpl = loopEnd > 0 ? 8 + 60 : 0;
		ByteBuffer b = ByteBuffer.allocate(44 + smpl + data).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + smpl + data).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(44100)
				.putInt(44100 * 2 * channels).putShort((short) (2 * channels)).putShort((short) 16);
		if (loopEnd > 0) {
			b.put("smpl".getBytes()).putInt(60);
			for (int i = 0; i < 7; i++) b.putInt(0);
			b.putInt(1).putInt(0);
			b.putInt(0).putInt(0).putInt(loopStart).putInt(loopEnd).putInt(0).putInt(0);
		}
		b.put("data".getBytes()).putInt(data);
		for (int i = 0; i < frames; i++) {
			short s = (short) (Math.sin(2 * Math.PI * hz * i / 44100) * 12000);
			for (int c = 0; c < channels; c++) b.putShort(s);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}
}
