package telrilix.application.FormComponents;

/**
 * A string held by reference, so a TextBox and the VirtualKeyboard can edit the same text.
 */
public class PointerString {
	public String PointerString = "";
}
