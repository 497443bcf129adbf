// Stand-in for the translation service and the update site, for tries and tests only; not the real
// service. It translates word by word through the few pairs below; unknown words pass through.
// Run: java stubs/TranslateStub.java PORT JAD_VERSION
// The emulator reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so requests
// arrive with the full URL. Each translation request is logged as "sl>tl: text".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TranslateStub {
	/** Source, target, word, translation. */
	static final String[] PAIRS = {
		"en sq hello tungjatjeta", "en sq world botë", "en sq good mirë", "en sq bye mirupafshim",
		"en ru hello привет", "en ru world мир", "en uz hello salom", "en uz world dunyo",
		"uk en і and", "uk en кіт cat", "zh-CN ru 你好 привет", "zh-CN ru 世界 мир",
	};

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/translate_a/t", ex -> {
			Map<String, String> form = new HashMap<>();
			for (String field : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = field.split("=", 2);
				form.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
			}
			String sl = form.getOrDefault("sl", "auto"), tl = form.getOrDefault("tl", "en"), text = form.getOrDefault("text", "");
			System.out.println(sl + ">" + tl + ": " + text);
			StringBuilder out = new StringBuilder("[[");
			Matcher sentence = Pattern.compile("(?s).+?(?:[.!?\u3002\uff01\uff1f]+\\s*|$)").matcher(text);
			while (sentence.find()) {
				String source = sentence.group();
				String target = Pattern.compile("\\p{L}+").matcher(source).replaceAll(w -> Matcher.quoteReplacement(word(w.group(), sl, tl)));
				out.append(out.length() > 2 ? "," : "").append('[').append(quote(target)).append(',').append(quote(source)).append(",\"\",\"\"]");
			}
			send(ex, out.append("],,").append(quote(sl)).append(']').toString());
		});
		server.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().endsWith(".jad")) send(ex, "MIDlet-Name: Goole tarjimon\nMIDlet-Version: " + args[1] + "\n");
			else ex.sendResponseHeaders(404, -1);
		});
		server.start();
	}

	/** One word's translation from sl to tl; sl "auto" takes the first source that knows the word. */
	static String word(String w, String sl, String tl) {
		for (String pair : PAIRS) {
			String[] p = pair.split(" ");
			if ((p[0].equals(sl) || sl.equals("auto")) && p[1].equals(tl) && p[2].equals(w.toLowerCase()))
				return Character.isUpperCase(w.charAt(0)) ? Character.toUpperCase(p[3].charAt(0)) + p[3].substring(1) : p[3];
		}
		return w;
	}

	static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
	}

	static void send(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
