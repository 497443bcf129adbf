/*
 * Checks for a newer release on a background thread: check() downloads the update site's
 * descriptor, takes its MIDlet-Version value and compares it with the running version through
 * newer(). When the remote version is higher, updateready() shows an alert. Ok asks the platform
 * to open the descriptor and then ends the application; the cancel command, or a request the
 * platform refuses, returns to the main menu.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class VersionMonitor implements CommandListener{
	private Alert update = new Alert("Yangilash mumkin",
							  "Yangi versiya bor. Uni http://updates.example/proj/j2me/GTranslateTool/ saxifasi orqali yuklash mumkin. Yuklaysizmi?", null, AlertType.INFO);
	private static final Command ok = new Command("Ok",Command.OK, 1);
	private static final Command back = new Command("Orqaga",Command.CANCEL, 2);
	private static final String jad = "http://updates.example/proj/j2me/GTranslateTool/GTranslateTool.jad";
	public VersionMonitor(){
		update.setTimeout(Alert.FOREVER);
	    update.addCommand(ok);
	    update.addCommand(back);
	}
	public void check(final String current){
		new Thread(){
			public void run(){
			// Reads the update site's .jad; when it can't be read, nothing is shown.
			HttpConnection net=null; InputStream is=null;
			try {
				net = (HttpConnection) Connector.open(jad);
				is = net.openInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[512]; int copy;
				while((copy = is.read(buffer)) >= 0) out.write(buffer,0,copy);
				is.close();
				net.close();
				String text = new String(out.toByteArray(),"UTF-8");
				// The value starts 15 characters after the key, the length of "MIDlet-Version:",
				// and runs to the next newline or the end of the text; trim drops spaces and a
				// trailing carriage return.
				int i = text.indexOf("MIDlet-Version:"), end = text.indexOf('\n', i);
				if(i >= 0 && newer(text.substring(i+15, end < 0 ? text.length() : end).trim(), current)) updateready();
			} catch (Exception e) {
				try{if(is!=null)is.close(); if(net!=null)net.close();}catch(Exception x){}
			}
			}
		}.start();
	}	
	/**
	 * Dotted numbers compared part by part: true when version is newer than current.
	 */
	static boolean newer(String version, String current){
		// Each pass reads one dot-separated part of both strings as a decimal number, and a
		// missing part counts as 0. Example: 1.10 against 1.9 gives 1=1, then 10>9, so true; 1.0
		// against 1 gives 1=1, then 0=0, so false.
		int i=0, j=0;
		while(i<version.length() || j<current.length()){
			int a=0, b=0;
			for(; i<version.length() && version.charAt(i)!='.'; i++) a=a*10+version.charAt(i)-'0';
			for(; j<current.length() && current.charAt(j)!='.'; j++) b=b*10+current.charAt(j)-'0';
			if(a!=b) return a>b;
			i++; j++;
		}
		return false;
	}
	final void updateready(){
		// The listener is attached here, just before the alert is shown, so its commands reach
		// commandAction only once an update has been found.
		update.setCommandListener(this);
		Main.disp.setCurrent(update);
	}
	public void commandAction(Command c,Displayable d){
		if(d==update){
			if(c==ok){
			try {
    			Main.main.platformRequest(jad);
    			Main.main.destroyApp(true);
    		} catch (ConnectionNotFoundException cnfe) {
    			Main.menu.start();
    			}
			}
			if(c==back) Main.menu.start();
		}
	}
}
