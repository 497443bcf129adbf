import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Offers a newer build. check only starts a thread; the alert is shown through updateready.
 */
public class VersionMonitor implements CommandListener{
	private Alert update = new Alert("Yangilash mumkin",
							  "Yangi versiya bor. Uni http://updates.example/proj/j2me/GTranslateTool/ saxifasi orqali yuklash mumkin. Yuklaysizmi?", null, AlertType.INFO);
	private static final Command ok = new Command("Ok",Command.OK, 1);
	private static final Command back = new Command("Orqaga",Command.CANCEL, 2);
	public VersionMonitor(){
		update.setTimeout(Alert.FOREVER);
	    update.addCommand(ok);
	    update.addCommand(back);
	}
	public void check(final String current){
		new Thread(){
			public void run(){
			}
		}.start();
	}	
	/**
	 * The listener is attached only when the alert is actually shown.
	 */
	final void updateready(){
		update.setCommandListener(this);
		Main.disp.setCurrent(update);
	}
	public void commandAction(Command c,Displayable d){
		if(d==update){
			if(c==ok){
			try {
    			// platformRequest hands the descriptor to the platform and the app then exits. If
    			// the platform cannot open it, the user goes back to the menu.
    			Main.main.platformRequest("http://updates.example/proj/j2me/GTranslateTool/GTranslateTool.jad");
    			Main.main.destroyApp(true);
    		} catch (ConnectionNotFoundException cnfe) {
    			Main.menu.start();
    			}
			}
			if(c==back) Main.menu.start();
		}
	}
}
