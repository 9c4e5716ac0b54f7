package telrilix.application;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;

import telrilix.application.helptools.FolderHandler;

/**
 * Starts the app on Robolectric, the host that stands in for the device: AppTest builds the
 * activity on an 800x480 landscape screen; this draws its window to target/start.png and prints
 * the content folder. Run with: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawn to target/start.png; content folder: " + FolderHandler.StartupPath);
	}
}
