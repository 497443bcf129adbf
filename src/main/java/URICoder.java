import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes text as UTF-8 for a form body: letters, digits and -_.~ stay, every other byte
 * becomes %XX.
 */
public class URICoder {
	private static final String hex = "0123456789ABCDEF";
	public static String encodeSequence(String s) {
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			b = s.getBytes();
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) >= 0) out.append((char) c);
			else out.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 15));
		}
		return out.toString();
	}
}
