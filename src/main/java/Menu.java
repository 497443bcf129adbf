/*
 * Builds the start screen, a three-entry implicit list with icons, plus an about form, and routes
 * their commands. Entry 0 opens the translator and entry 1 the about form. Entry 2 and the exit
 * command both end the application through Main.main.destroyApp(true).
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class Menu implements CommandListener {
	public static List menu1;
	private Form form;
	private Command ok = new Command("Ok", Command.OK, 1),
							    exit = new Command("Chiqish", Command.EXIT, 2);
	public Menu(){
		Image[] menuim=new Image[3];
		try{
		// Icons come from /0.png, /1.png and /2.png; if any one fails to load, all three are
		// replaced by blank 1x1 images so the list still gets a full image array.
		for (int i = 0; i < 3; i++) menuim[i] = Image.createImage("/"+Integer.toString(i)+".png");
		}catch(IOException ioe){
			for (int i = 0; i < 3; i++) menuim[i] = Image.createImage(1,1);
		}
		
		String[] menuop = {"Tarjima qilish ", "Dastur haqida", "Chiqish"};
		menu1 = new List("Goole tarjimon", List.IMPLICIT, menuop, menuim);
		menu1.addCommand(exit);
		menu1.setCommandListener(this);
    
    form = new Form("Goole tarjimon");
    form.append("Goole tarjimon- google yordamida tarjima qiluvchi"+Main.main.getAppProperty("MIDlet-Version")+"\n\nAppmaker (2011)");
    form.addCommand(ok);
    form.setCommandListener(this);

	}
	public void start(){
	 Main.disp.setCurrent(menu1);
	}
    public void about(){
    	Main.disp.setCurrent(form);
    }
    public void commandAction(Command c, Displayable d) {
	 // Because the list is IMPLICIT, picking an entry arrives as List.SELECT_COMMAND and the
	 // chosen position is read from the list.
	 if(c==List.SELECT_COMMAND && d==menu1){
		 int selected = menu1.getSelectedIndex();
		 if(selected==0)Main.translator.start();
		 if(selected==1)about();
		 if(selected==2)Main.main.destroyApp(true);
	 }
	 if(c==exit && d==menu1) Main.main.destroyApp(true);
	  if(c==ok && d==form) Main.disp.setCurrent(menu1);
	}
}
