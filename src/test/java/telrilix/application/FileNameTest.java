package telrilix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.TextBox;
import telrilix.application.Forms.FormExportSong;
import telrilix.application.Forms.VirtualKeyboard;

/** File name entry (job 15): the virtual keyboard on the save form's name box. */
public class FileNameTest extends AppTest {

	private void key(String text) {
		VirtualKeyboard keyboard = area.m_virtualKeyboard;
		if (text.equals("<-")) {
			tap((Button) field(keyboard, "m_button_key_back"));
		} else if (text.equals(" ")) {
			tap((Button) field(keyboard, "m_button_key_space"));
		} else {
			for (Button key : (Button[]) field(keyboard, "m_button_key")) {
				if (key.Text.equals(text)) tap(key);
			}
		}
	}

	private void type(String... keys) {
		for (String k : keys) key(k);
	}

	@Test
	public void keyboardEditsTheSaveFormsName() {
		menu("Save");
		FormExportSong form = area.m_frmExportSong;
		assertTrue(form.Enable);
		TextBox name = field(form, "m_txt_filename");
		assertEquals("Untitled", name.Text.PointerString);

		// Backspace, typed keys and space; done writes the name back.
		tap(name.X + name.Width / 2, name.Y + name.Height / 2);
		assertTrue(area.m_virtualKeyboard.Enable);
		type("<-", "<-", "<-", "<-", "<-", "<-", "s", " ", "2");
		tap((Button) field(area.m_virtualKeyboard, "m_button_form_sound_done"));
		assertFalse(area.m_virtualKeyboard.Enable);
		assertEquals("Uns 2", name.Text.PointerString);

		// Exit throws an edit away; the form then saves under the name.
		tap(name.X + name.Width / 2, name.Y + name.Height / 2);
		type("x", "_");
		tap((Button) field(area.m_virtualKeyboard, "m_button_form_sound_exit"));
		assertFalse(area.m_virtualKeyboard.Enable);
		assertEquals("Uns 2", name.Text.PointerString);
		tap((Button) field(form, "m_button_form_sound_done"));
		assertFalse(form.Enable);
		assertTrue(content("Projects/Uns 2.mProject").isFile());

		// The form reopens on the saved name. A name emptied (with one backspace more than it
		// has) becomes "Untitled".
		menu("Save");
		tap(name.X + name.Width / 2, name.Y + name.Height / 2);
		type("<-", "<-", "<-");
		tap((Button) field(area.m_virtualKeyboard, "m_button_form_sound_done"));
		assertEquals("Un", name.Text.PointerString);
		tap(name.X + name.Width / 2, name.Y + name.Height / 2);
		type("<-", "<-", "<-");
		tap((Button) field(area.m_virtualKeyboard, "m_button_form_sound_done"));
		assertEquals("Untitled", name.Text.PointerString);
		tap((Button) field(form, "m_button_form_sound_exit"));
		assertFalse(form.Enable);
	}
}
