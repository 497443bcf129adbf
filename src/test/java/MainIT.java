/*
 * Two stub processes are started once for the class: one reports the app's own version and one
 * reports a newer one. Each test then boots a fresh app through start(port), so the proxy port it
 * sets decides which stub the app's requests reach. The tests read the running app's screens and
 * state straight from Main's static fields. The helpers pick, act and await stand in for key
 * presses and for watching the display, and field reaches private Command and listener fields by
 * reflection.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the built app (Main with target/tarjimon.jad) in MicroEmulator's Headless host with an
 * in-memory RMS, its HTTP requests sent through the stand-in server from stubs/, and drives its
 * screens through their own commandAction.
 */
public class MainIT {
	/**
	 * The same-version stub reports this value and the newer stub appends ".1", so it should equal
	 * the MIDlet-Version the app reads for itself.
	 */
	static final String VERSION = System.getProperty("app.version");
	/**
	 * The stub's standard output lands here, one "sl>tl: text" line per translation request, and
	 * the source and target tests search it.
	 */
	static final File LOG = new File("target/stub.log");
	static Process stub, newerStub;
	static int port, newerPort;

	@BeforeClass
	public static void stubs() throws Exception {
		// The host is set once; start(port) chooses the port, so every HTTP request the app makes
		// goes to one of the local stubs.
		System.setProperty("http.proxyHost", "127.0.0.1");
		port = freePort();
		stub = stub(port, VERSION, LOG);
		newerPort = freePort();
		newerStub = stub(newerPort, VERSION + ".1", new File("target/newer-stub.log"));
	}

	@AfterClass
	public static void stopStubs() {
		stub.destroy();
		newerStub.destroy();
	}

	@Before
	public void start() throws Exception {
		start(port);
	}

	@Test
	public void startShowsMenuWithThreeItems() throws Exception {
		assertEquals("Goole tarjimon", Menu.menu1.getTitle());
		assertEquals(3, Menu.menu1.size());
		for (int i = 0; i < 3; i++) assertNotNull(Image.createImage("/" + i + ".png"));
	}

	@Test
	public void aboutShowsVersionAndOkGoesBack() throws Exception {
		pick(Menu.menu1, 1);
		Form about = (Form) await(field(Main.menu, "form"));
		assertTrue(((StringItem) about.get(0)).getText().contains(VERSION));
		act(Main.menu, "ok", about);
		await(Menu.menu1);
	}

	@Test
	public void exitEndsTheApp() throws Exception {
		pick(Menu.menu1, 2);
		// After Exit the emulator's current MIDlet is no longer this app; the app is then started
		// again so the exit command can be tested as well.
		assertNotSame(Main.main, MIDletBridge.getCurrentMIDlet());
		start(port);
		act(Main.menu, "exit", Menu.menu1);
		assertNotSame(Main.main, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void translateShowsTheServiceAnswerUnderTargetName() throws Exception {
		assertEquals("Tungjatjeta botë. Mirë mirupafshim!", translate("Hello world. Good bye!", "albancha"));
	}

	@Test
	public void emptyBoxShowsErrorAndGoesBack() throws Exception {
		TextBox box = box();
		act(Main.translator, "ok", box);
		Displayable error = await("Iyaa, topilmadi.");
		act(Main.translator, "ok2", error);
		await(box);
	}

	@Test
	public void resultScreenGoesToMenuOrPutsAnswerInBox() throws Exception {
		translate("Hello", "albancha");
		act(Main.translator, "edit", Main.disp.getCurrent());
		assertEquals("Tungjatjeta", ((TextBox) await(box())).getString());
		translate("Hello", "albancha");
		act(Main.translator, "ok2", Main.disp.getCurrent());
		await(Menu.menu1);
	}

	@Test
	public void failedRequestShowsOnlyTheErrorAndEditKeepsTheText() throws Exception {
		translate("Hello", "albancha");
		act(Main.translator, "ok2", Main.disp.getCurrent());
		// Nothing listens on a fresh free port, so this request fails. The error form's title
		// starts with the text passed as the target name.
		System.setProperty("http.proxyPort", String.valueOf(freePort()));
		translate("Hello", "Xato!");
		// The pause gives any late result time to show, so the size check proves that only the
		// error item is on the form.
		Thread.sleep(500);
		Form error = (Form) await("Xato!");
		assertEquals(1, error.size());
		act(Main.translator, "edit", error);
		assertEquals("Hello", ((TextBox) await("Tarjima so'zi")).getString());
	}

	@Test
	public void sourcePickIsSentShownAndKept() throws Exception {
		TextBox box = box();
		act(Main.translator, "fromc", box);
		// Index 42 of the source list is the language the title then shows as uk.
		pick((List) await("dan tarjima qilish"), 42);
		await(box);
		assertTrue(box.getTitle().endsWith(" uk=>sq"));
		translate("pes i kot", "albancha");
		// The Latin i typed in the box reaches the service as the Ukrainian letter, through
		// parseukr.
		assertTrue(Files.readString(LOG.toPath()).contains("uk>sq: pes і kot"));
		// Resetting the field and reading the record store again shows that the choice was saved,
		// not just held in memory.
		Main.translator.from = 0;
		Main.translator.readrms();
		assertEquals("uk", Main.translator.from_ind[Main.translator.from]);
	}

	@Test
	public void targetPickIsSentShownAndKept() throws Exception {
		TextBox box = box();
		act(Main.translator, "toc", box);
		pick((List) await("ga tarjima qilish"), 1);
		await(box);
		assertTrue(box.getTitle().endsWith("auto=>en"));
		translate("Hello", "inglizcha");
		assertTrue(Files.readString(LOG.toPath()).contains("auto>en: Hello"));
		Main.translator.to = 0;
		Main.translator.readrms();
		assertEquals("en", Main.translator.to_ind[Main.translator.to]);
	}

	@Test
	public void ukrainianSourceGoesThroughParseukr() throws Exception {
		Main.translator.from = 42;
		Main.translator.to = 1;
		assertEquals("Kot and pes", translate("Kot i pes", "inglizcha"));
	}

	@Test
	public void chineseToRussianGoesThroughChinese() throws Exception {
		Main.translator.from = 21;
		Main.translator.to = 33;
		// The stub keeps the full-width comma and full stop of the source, so the plain marks here
		// come from the app's own conversion.
		assertEquals("привет,мир.", translate("你好，世界。", "ruscha"));
	}

	@Test
	public void clearEmptiesTheBox() throws Exception {
		TextBox box = box();
		box.setString("Hello");
		act(Main.translator, "clear", box);
		assertEquals("", box.getString());
	}

	@Test
	public void languageSettingsKeepOnlyCheckedLanguages() throws Exception {
		act(Main.translator, "set", box());
		List set = (List) await("Tillar");
		act(Main.settings, "des_all", set);
		set.setSelectedIndex(33, true);
		set.setSelectedIndex(41, true);
		act(Main.settings, "ok", set);
		await(box());
		assertArrayEquals(new String[] {"ruscha", "ukraincha"}, Main.translator.to_title);
		Main.settings.start();
		act(Main.settings, "des_all", set);
		act(Main.settings, "ok", set);
		// With no box checked, the target list falls back to the single entry inglizcha.
		assertArrayEquals(new String[] {"inglizcha"}, Main.translator.to_title);
		act(Main.translator, "toc", box());
		assertEquals(1, ((List) await("ga tarjima qilish")).size());
	}

	@Test
	public void newerVersionOffersUpdateAndOrqagaGoesBack() throws Exception {
		start(newerPort);
		Displayable update = await("Yangilash mumkin");
		act((CommandListener) field(update, "listener"), "back", update);
		await(Menu.menu1);
	}

	@Test
	public void sameVersionOffersNoUpdate() throws Exception {
		// The pause lets the version check finish; with an equal version the menu must still be
		// the current screen.
		Thread.sleep(1500);
		assertSame(Menu.menu1, Main.disp.getCurrent());
	}

	@Test
	public void parseanswerJoinsSegmentsAndUndoesEscapes() {
		// "Hi [x]." is skipped because it is the second string of its segment, and its brackets
		// sit inside quotes, so the depth does not change. The trailing [["no"]] is never read
		// because the loop stops once the depth falls back to 1.
		assertEquals("Salom \"do'st\".\nA\\b\u0416!", new Parser().parseanswer(
				"[[[\"Salom \\\"do'st\\\".\",\"Hi [x].\",\"\",\"\"],[\"\\nA\\\\b\\u0416!\",\"B\",\"\",\"\"]],,\"en\",[[\"no\"]]]"));
	}

	@Test
	public void encodeSequenceEncodesUtf8Bytes() {
		// д is the two UTF-8 bytes D0 B4, and the space, & and = are each encoded as a single
		// byte.
		assertEquals("a-_.~%20%D0%B4%26%3D", URICoder.encodeSequence("a-_.~ д&="));
	}

	static String translate(String text, String target) throws Exception {
		TextBox box = box();
		box.setString(text);
		act(Main.translator, "ok", box);
		Form result = (Form) await(target);
		return ((StringItem) result.get(0)).getText();
	}

	static void start(int proxyPort) throws Exception {
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		// The system class loader makes the Main whose static fields the tests read the same one
		// the emulator runs.
		Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "target/tarjimon.jad", "Main"});
		await(Menu.menu1);
	}

	static TextBox box() throws Exception {
		pick(Menu.menu1, 0);
		return (TextBox) await("Tarjima so'zi");
	}

	static void pick(List list, int index) throws Exception {
		// The list's own listener receives SELECT_COMMAND, as it would from a key press on the
		// chosen row.
		list.setSelectedIndex(index, true);
		((CommandListener) field(list, "listener")).commandAction(List.SELECT_COMMAND, list);
	}

	/**
	 * The Command is the object stored in the listener's field of that name, so the string must
	 * match the field name exactly.
	 */
	static void act(Object listener, String command, Displayable d) throws Exception {
		((CommandListener) listener).commandAction((Command) field(listener, command), d);
	}

	/** Waits for the current screen: this one, or one whose title starts with this text. */
	static Displayable await(Object screen) throws Exception {
		// Up to 200 tries 50 ms apart, about 10 seconds. A Displayable argument matches by
		// identity, and a string argument matches as a title prefix.
		for (int i = 0; i < 200; i++) {
			Displayable d = Main.disp.getCurrent();
			if (d != null && (d == screen || d.getTitle() != null && d.getTitle().startsWith(String.valueOf(screen)))) return d;
			Thread.sleep(50);
		}
		throw new AssertionError("not shown: " + screen + ", current: " + Main.disp.getCurrent());
	}

	static Object field(Object owner, String name) throws Exception {
		// The search climbs the superclasses because a field such as listener may be declared in a
		// parent class, and it rethrows once the root class is reached.
		for (Class<?> c = owner.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick a port; the socket is closed on return, so the port is known
		// to be free only at that moment.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static Process stub(int port, String version, File log) throws Exception {
		// The stub runs as a single-file source program with the JVM running the tests, and all of
		// its output goes to the given log.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TranslateStub.java", String.valueOf(port), version)
				.redirectErrorStream(true).redirectOutput(log).start();
		// Waits up to about 10 seconds, 100 tries 100 ms apart, until the stub accepts
		// connections.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return p;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("stub did not start");
	}
}
