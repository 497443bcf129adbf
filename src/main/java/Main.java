import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The other classes reach the display and each other through its static fields.
 */
public class Main extends MIDlet {
	public static Main main;
	public static Display disp;
	public static Menu menu;
	public static Translator translator;
	public static Settings settings;
	public static Parser parser;
	public void startApp() {
		main = this;
		disp = Display.getDisplay(this);
		parser = new Parser();
		translator = new Translator();
		settings = new Settings();
		menu = new Menu();
		menu.start();
		new VersionMonitor().check(getAppProperty("MIDlet-Version"));
	}
	public void pauseApp() {
	}
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
