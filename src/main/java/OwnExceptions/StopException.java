package OwnExceptions;

/**
 * Thrown by SoundTracker.Generate when a running generation is stopped (MidiArea.StaticStop
 * clears isGenerating).
 */
public class StopException extends Exception {

	private static final long serialVersionUID = 1L;

	public StopException()
	{
		super("Generation stopped");
	}

	public StopException(String message)
	{
		super(message);
	}
}
