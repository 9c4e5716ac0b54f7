package telrilix.application.helptools;

public class Binary {
	/**
	 * The lowest byteCount bytes of value, least significant first when littleEndian (as RIFF
	 * headers want), else most significant first. For example 44100, 4, true gives 44 AC 00 00.
	 */
	public static byte[] ConvertIntToByteArray(int value, int byteCount, boolean littleEndian) {
		byte[] bytes = new byte[byteCount];
		for (int i = 0; i < byteCount; i++) {
			byte b = (byte) (i < 4 ? (value >>> (8 * i)) & 0xFF : 0);
			if (littleEndian) {
				bytes[i] = b;
			} else {
				bytes[byteCount - 1 - i] = b;
			}
		}
		return bytes;
	}
}
