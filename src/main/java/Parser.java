/**
 * Reads the translation service's answer and prepares text for it.
 */
public class Parser {
	/**
	 * The answer is an array whose first element lists the sentence segments, each opening with
	 * its translated text as a quoted string: [[["Salom.","Hello.","",""],...],,"en"]. Returns
	 * those texts joined, with the string escapes undone.
	 */
	public String parseanswer(String s) {
		StringBuffer out = new StringBuffer();
		int depth = 0;
		boolean first = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '[') {
				depth++;
				first = depth == 3;
			} else if (c == ']') {
				if (--depth == 1) break;
			} else if (c == '"') {
				for (i++; (c = s.charAt(i)) != '"'; i++) {
					if (c == '\\') {
						c = s.charAt(++i);
						if (c == 'n') c = '\n';
						else if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						}
					}
					if (first) out.append(c);
				}
				first = false;
			}
		}
		return out.toString();
	}
	/**
	 * A phone keyboard lacks the Ukrainian letters; the Latin look-alikes i and I stand for them.
	 */
	public String parseukr(String s) {
		return s.replace('i', '\u0456').replace('I', '\u0406');
	}
	/**
	 * Full-width Chinese punctuation left in a Russian or Ukrainian translation becomes the plain
	 * marks that a phone font shows.
	 */
	public String chinese(String s) {
		String wide = "\u3002\uff0c\uff01\uff1f\uff1a\uff1b\uff08\uff09\u3001", plain = ".,!?:;(),";
		for (int i = 0; i < wide.length(); i++) s = s.replace(wide.charAt(i), plain.charAt(i));
		return s;
	}
}
