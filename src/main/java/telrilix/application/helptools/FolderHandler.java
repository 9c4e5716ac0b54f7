package telrilix.application.helptools;

import android.os.Environment;

import java.io.File;

/**
 * The app's content folder on external storage and the current project name.
 */
public class FolderHandler {
	/** The content folder, ending in "/"; callers append a sub-folder name. */
	public static String StartupPath = GetStartupPath();
	/** The current project name, "Untitled" at start and after a reset. */
	public static String ProjectFile = "Untitled";

	/** The sub-folders that the app reads and writes. */
	private static final String[] SUB_FOLDERS = { "Projects", "Exported waves", "Exported MIDIs", "Audio samples",
			"Instruments", "Instruments looped", "Drums", ".temp" };

	private static String GetStartupPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Telrilix/";
	}

	/** Called at start: creates the content folder and its sub-folders when missing. */
	public static void InitializeContentFolders() {
		// Read again at every start, in case the storage location changed since class loading.
		StartupPath = GetStartupPath();
		ProjectFile = "Untitled";
		new File(StartupPath).mkdirs();
		for (String folder : SUB_FOLDERS) {
			new File(StartupPath + folder).mkdirs();
		}
	}

	/** Deletes the files in .temp (called on quit). */
	public static void ClearTempFiles() {
		File[] files = new File(StartupPath + ".temp").listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isFile()) file.delete();
		}
	}
}
