/*
 * Lets the user tick which languages the translator offers, then writes the ticked codes and
 * titles to records 1 and 2 of the "array" record store and makes Translator reload them. The list
 * starts fully ticked from Translator's default arrays. save() opens that store without creating
 * it, so the store must already exist. Each array is stored as an int count followed by that many
 * UTF strings, the layout Translator.readrms reads back.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Settings implements CommandListener {
	private RecordStore rs;
	private List set;
	/**
	 * Titles and codes are parallel: list entry i is title i and code i, and the loops use
	 * op_ind.length as the list size.
	 */
	private String[] op_title = Translator.default_op_title, op_ind = Translator.default_op_ind;
	private Command sel_all = new Command("Hammasini tanlash", Command.SCREEN, 3), des_all = new Command("Hammasini bek/qilish", Command.SCREEN, 4),
		back = new Command("Orqaga", Command.BACK, 2), ok = new Command("Ok", Command.OK, 1);

	public Settings() {
		set = new List("Tillar", List.MULTIPLE, op_title, null);
		set.addCommand(sel_all);
		set.addCommand(des_all);
		set.addCommand(back);
		set.addCommand(ok);
		set.setCommandListener(this);
		set_all(true);
	}
	public void start() {
		Main.disp.setCurrent(set);
	}
	public void save() {
		int k=0;
		Vector result_op_title = new Vector();
		Vector result_op_ind = new Vector();
		for (int i = 0; i < op_ind.length; i++) {
			if (set.isSelected(i)) {
			 result_op_title.addElement(op_title[i]);
			 result_op_ind.addElement(op_ind[i]);
			 k++;
			}
		}
		// With nothing ticked, the loop from index 1 stops at the first unticked entry, which is
		// index 1 itself, so the language at index 1 is stored rather than an empty list.
		if(k<1){
			for(int i=1;;i++){
				if(set.isSelected(i)==false){
				 result_op_title.addElement(op_title[i]);
				 result_op_ind.addElement(op_ind[i]);
				 break; 
				}
			}
		}
		//output rms
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(boutput);
		try {
			//array of languages
			doutput.writeInt(result_op_title.size());
			for (int i = 0; i < result_op_title.size(); i++) doutput.writeUTF((String) result_op_title.elementAt(i));
		} catch (IOException ioe) {}
		//byte[]
		byte[] data = boutput.toByteArray();
		boutput = null;
		doutput = null;
		try {
			rs = RecordStore.openRecordStore("array", false);
			// Titles go to record 2 and codes to record 1, matching the order readrms reads them
			// in.
			rs.setRecord(2, data, 0, data.length);//2 record
			rs.closeRecordStore();
		}catch(RecordStoreException rse){}
		data=null;
		boutput = new ByteArrayOutputStream();
		doutput = new DataOutputStream(boutput);
		try {
			//array of languages
			doutput.writeInt(result_op_ind.size());
			for (int i = 0; i < result_op_ind.size(); i++) doutput.writeUTF((String) result_op_ind.elementAt(i));              
		} catch (IOException ioe) {} 
		//byte[]
		data = boutput.toByteArray();
		boutput=null;
		doutput=null;
		try{
			rs = RecordStore.openRecordStore("array", false);
			rs.setRecord(1, data, 0, data.length);//1 record
			rs.closeRecordStore();
		}catch(RecordStoreException rse){}
		data=null;
		// Order matters: readrms rebuilds the arrays and clamps from and to, refresh then reads
		// the arrays by those indexes, and start shows the updated text box.
		Main.translator.readrms();
		Main.translator.refresh();
		Main.translator.start();
	}
	public void set_all(boolean select) {
		for (int i = 0; i < op_ind.length; i++) {
		set.setSelectedIndex(i, select);
		}
	}
	public void commandAction(Command c, Displayable d) {
		if (d == set) {
			if (c == back) Main.translator.start();
			if (c == List.SELECT_COMMAND || c == ok) save();
			if (c == sel_all) set_all(true);
			if (c == des_all) set_all(false);
		}
	}
}
