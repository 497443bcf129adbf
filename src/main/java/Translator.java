/*
 * Runs the translation screen: text typed in a box is sent on a background thread as a
 * form-encoded POST to a web translation service, and the reply is parsed by Main.parser and shown
 * on a message form. The source and target languages are indexes from and to into parallel code
 * and title arrays. readrms loads those arrays from the "array" record store, or seeds it from the
 * defaults, and keeps the chosen positions as decimal text in records 1 and 2 of the "set" store.
 * Source arrays carry an extra entry 0 for automatic detection, so a source index is one larger
 * than the same language's target index.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Translator implements CommandListener{
    private Alert error;
    private List lfrom, lto;
    private Command ok = new Command("Ok", Command.OK, 1), back = new Command("Orqaga", Command.BACK, 2),
    					ok2 = new Command("O'girish", Command.OK, 1), fromc = new Command("dan tarjima qilish", Command.SCREEN, 2),
    					toc = new Command("ga tarjima qilish", Command.SCREEN, 3),edit = new Command("O'zgartirish", Command.SCREEN, 2),
    					clear = new Command("Tozalash", Command.SCREEN, 4), set = new Command("Tilni sozlash", Command.SCREEN, 5);
    private Form form, mesf;
    /**
     * from indexes from_ind and from_title, where 0 means auto detection; to indexes to_ind and
     * to_title; check() keeps both in range.
     */
    int from=0,to=0;
    /**
     * Last translation shown, or after a failed request the text that was sent; written on the
     * request thread and read by the edit command on the UI thread.
     */
    String answer;
    /**
     * Parallel defaults: the code at position i belongs to the title at position i, and both
     * arrays hold 50 entries.
     */
    public static String[] 
    default_op_ind={"sq","en","ar","af","be","bg","cy","hu","vi","gl","nl","el","da","iw","id","ga","is","es","it","ca","zh-CN",
    "ko","lv","lt","mk","ms","mt","de","no","fa","pl","pt","ro","ru","sr","sk","sl","sw","tl","th","tr","uk","fi","fr","hi","hr","cs","sv","et","ja"},
    default_op_title={"albancha","inglizcha","arabcha","afrikancha","beloruscha","bolgarcha","valliyacha","vengriyacha","vetnamcha","galiyscha","gollandcha","grecheycha","datscha",
    "ivritcha","indoneyzcha","irlandcha","islandcha ","ispancha","italyancha","katalanscha","xitoycha","koreyscha","lotincha","litovcha","makedoncha","malayzcha","maltiyzcha","nemetcha",
    "norvegcha","persidcha","polscha","portugalcha","rumincha","ruscha","serbiyacha","slovatscha","slovencha","suaxilicha\n","tagalscha","tayscha","turkcha","ukraincha","finscha",
    "fransuzcha","hindcha","xorvatcha","chesshcha","shvedcha","estoncha","yaponcha"};
    String[] from_ind,to_ind,to_title;
    private String[] from_title;
    private RecordStore rs;
    private TextBox word;
    public Translator(){
        readrms();
    error = new Alert("Iyaa, topilmadi.", "Siz so'zni kiritmadingiz", null, AlertType.ERROR);
    error.setTimeout(Alert.FOREVER);
    error.addCommand(ok2);
    error.setCommandListener(this);
    
    // The title shows the current codes; with the defaults and from=0, to=0 it ends in auto=>sq.
    // refresh() rewrites it after a change.
    word=new TextBox("Tarjima so'zi  "+from_ind[from]+"=>"+to_ind[to], "", 56320, TextField.ANY);
    word.addCommand(ok);
    word.addCommand(back);
    word.addCommand(fromc);
    word.addCommand(toc);
    word.addCommand(clear);
    word.addCommand(set);
    word.setCommandListener(this);
    //result and error messages
    mesf= new Form(null);
    mesf.addCommand(ok2);
    mesf.addCommand(edit);
    mesf.setCommandListener(this);
    }
    public void start(){
    Main.disp.setCurrent(word);
    }
    
    /**
     * Restores from and to from the "set" store, where records 1 and 2 hold them as decimal text;
     * unparsable text resets both to 0. If the store can't be opened, it is created and the
     * current values (0 and 0 at first start) are added in order, so they get record ids 1 and 2.
     */
    public void readrms(){
    try{//read index languages from recordstore
		rs = RecordStore.openRecordStore("set",false);
		try {//prevent if null's value
		from = Integer.parseInt(new String(rs.getRecord(1)));
		to = Integer.parseInt(new String(rs.getRecord(2)));
		}catch (NumberFormatException nfe) { from=0;to=0; }
		rs.closeRecordStore();
	}catch(RecordStoreException rse){
		try {
		 	rs=RecordStore.openRecordStore("set",true);
		 	rs.addRecord(Integer.toString(from).getBytes(), 0, Integer.toString(from).getBytes().length);
		 	rs.addRecord(Integer.toString(to).getBytes(), 0, Integer.toString(to).getBytes().length);
		 	rs.closeRecordStore();
		}catch(RecordStoreException rse_c){show(rse_c.getMessage(),"Xato!");}
	 }
	ByteArrayInputStream binput;
	DataInputStream dinput;
	// Record 1 holds codes and record 2 titles. Each string is copied into the target array and,
	// shifted by one, into the source array after the auto entry. Example: a stored count of 3
	// gives to_ind 3 entries and from_ind 4.
	try{// read from rms
		//languages
		rs = RecordStore.openRecordStore("array", false);
		binput = new ByteArrayInputStream(rs.getRecord(1));
		dinput = new DataInputStream(binput);
		try {
			int index, num = dinput.readInt();
			from_ind = new String[num+1];to_ind = new String[num];
			from_ind[0]="auto";
			for (index = 0; index < to_ind.length; index++) {
				to_ind[index]= dinput.readUTF();
				from_ind[index+1]=to_ind[index];
			}
		} catch (IOException ioe) {}
		dinput=null;binput=null;
		//titles
		binput = new ByteArrayInputStream(rs.getRecord(2));
		dinput = new DataInputStream(binput);
		try {
			int index, num = dinput.readInt();
			from_title = new String[num+1];to_title = new String[num];
			from_title[0]="Aniqlash";
			for (index = 0; index < to_title.length; index++) {
				to_title[index]= dinput.readUTF();
				from_title[index+1]=to_title[index];
			}
		} catch (IOException ioe) {} 
		rs.closeRecordStore();
		dinput=null;binput=null;
	}catch(RecordStoreException rse){
		//if error of read from rms write def
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(boutput);
		try {
			//array of languages
			doutput.writeInt(default_op_ind.length);
			for (int i = 0; i < default_op_ind.length; i++) doutput.writeUTF(default_op_ind[i]);
		} catch (IOException ioe) {}
		byte[] data1 = boutput.toByteArray();
		boutput = null;
		doutput = null;
		boutput = new ByteArrayOutputStream();
		doutput = new DataOutputStream(boutput);
		try {
			//array of languages
			doutput.writeInt(default_op_title.length);
			for (int i = 0; i < default_op_title.length; i++) doutput.writeUTF(default_op_title[i]);              
		} catch (IOException ioe) {} 
		//byte[]
		byte[] data2 = boutput.toByteArray();
		boutput = null;
		doutput = null;
		try {
			rs = RecordStore.openRecordStore("array", true);
			rs.addRecord(data1, 0, data1.length);
			rs.addRecord(data2, 0, data2.length);
			rs.closeRecordStore();
		}catch(RecordStoreException rs1){}
		data1=null;
		data2=null;
		//and load def
		//languages
		from_ind = new String[default_op_ind.length+1];to_ind = new String[default_op_ind.length];
			from_ind[0]="auto";
			for (int index = 0; index < to_ind.length; index++) {
				to_ind[index]= default_op_ind[index];
				from_ind[index+1]=to_ind[index];
			}
		//titles
		from_title = new String[default_op_title.length+1];to_title = new String[default_op_title.length];
			from_title[0]="Aniqlash";
			for (int index = 0; index < to_title.length; index++) {
				to_title[index]= default_op_title[index];
				from_title[index+1]=to_title[index];
			}
	}
	// Runs last because from and to were read before the arrays, which may now be shorter than
	// those stored indexes.
	check(); //check index languages
    }
    public void refresh(){
   		word.setTitle("Tarjima so'zi "+" "+from_ind[from]+"=>"+to_ind[to]);
    }
    /**
     * Clamps both indexes into their arrays: with from=10 and three stored codes, from_ind has 4
     * entries and from becomes 3; negative values become 0.
     */
    public void check(){
        if(from>from_ind.length-1)from=from_ind.length-1;
        if(to>to_ind.length-1)to=to_ind.length-1;
        if(from<0)from=0;
        if(to<0)to=0;
    }
    /**
     * Shows a waiting form and does the network work on a new thread so the UI thread isn't held.
     * The thread ends by calling show with either the answer under the target title or the
     * exception message under an error title.
     */
    public void translate(final String sentence){
    	form=new Form("Kuting...");
        form.append("O'girilmoqda...");
        Main.disp.setCurrent(form);
		new Thread(){
	    public void run(){
		String encoded;
		// Ukrainian source text goes through Main.parser.parseukr before URL encoding; every other
		// source is encoded as typed.
		if(from_ind[from].equals("uk"))encoded=URICoder.encodeSequence(Main.parser.parseukr(sentence));
		else encoded=URICoder.encodeSequence(sentence);
		String query="http://translate.google.ru/translate_a/t";
		HttpConnection net=null; InputStream is=null; OutputStream output=null;
		try {
		    net = (HttpConnection) Connector.open(query,Connector.READ_WRITE,true);
		    net.setRequestMethod(HttpConnection.POST);
			net.setRequestProperty("Host","translate.google.com.ua");
			net.setRequestProperty("User-Agent", "Opera/9.64");
			net.setRequestProperty("Referer", "translate.google.com.ua");
			net.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			net.setRequestProperty("Accept","*/*");
			net.setRequestProperty("Proxy-Connection", "close");
			
			// The body carries the source code, the target code, a fixed client value and the
			// encoded text, e.g. sl=auto&tl=sq&client=t&text=... for the default indexes.
			output = net.openOutputStream();
			output.write((
			"sl="+from_ind[from]+"&"+
			"tl="+to_ind[to]+"&"+
			"client=t&"+
			"text="+encoded).getBytes());
			output.close();
		    is = net.openInputStream();
			// The reply is read in 512-byte chunks until read returns -1, so it is collected in
			// full before being decoded as UTF-8 and parsed.
			ByteArrayOutputStream out= new ByteArrayOutputStream();  
			byte[] buffer = new byte[512]; int copy;
			while((copy = is.read(buffer)) >= 0) out.write(buffer,0,copy);
			is.close();
			net.close();
			System.out.println(new String(out.toByteArray(),"UTF-8"));
			answer=Main.parser.parseanswer(new String(out.toByteArray(),"UTF-8"));
			
			// Replies from a zh-CN source into ru or uk get an extra pass through
			// Main.parser.chinese.
			if(from_ind[from].equals("zh-CN") && to_ind[to].equals("ru")){
			answer=Main.parser.chinese(answer);
			}		
			if(from_ind[from].equals("zh-CN") && to_ind[to].equals("uk")){
			answer=Main.parser.chinese(answer);
			}
			
		}catch (Exception e){
			// On any failure, whatever was opened is closed and answer is set back to the sent
			// text so the edit command restores it. The exception message is then shown instead of
			// a result.
			try{if(output!=null)output.close(); if(is!=null)is.close(); if(net!=null)net.close();}catch(Exception x){}
			answer=sentence; show(e.getMessage(),"Xato!"); return;}
		show(answer,to_title[to]);
		}
		}.start(); 
    }
    /**
     * Appends rather than replaces, so the form keeps earlier text until a handler calls
     * deleteAll. It is called from the request thread as well as from UI code.
     */
    public void show(String mes, String title){
    		mesf.setTitle(title);
   			mesf.append(mes);
  			Main.disp.setCurrent(mesf);
    }
    /**
     * Builds a fresh implicit list from from_title on each call, so languages changed in Settings
     * appear; picking an entry arrives as List.SELECT_COMMAND and goes to savefrom.
     */
    public void setfrom() {
		 lfrom = new List("dan tarjima qilish", List.IMPLICIT, from_title, null);
		 lfrom.addCommand(back);
		 lfrom.setCommandListener(this);
		 Main.disp.setCurrent(lfrom);
    }
    /**
     * The chosen list position is used directly as the from index, since from_title and from_ind
     * share positions. It is saved to record 1 of "set" so readrms restores it.
     */
    public void savefrom() {
    	from=lfrom.getSelectedIndex();
    	try {
		rs = RecordStore.openRecordStore("set", false);
		rs.setRecord(1, Integer.toString(from).getBytes(), 0, Integer.toString(from).getBytes().length);
		rs.closeRecordStore();
		}catch (RecordStoreException rse) { show(rse.getMessage(),"Xato!"); }
    	refresh();
		Main.disp.setCurrent(word);
    }
    public void setto() {
		 lto = new List("ga tarjima qilish", List.IMPLICIT, to_title, null);
		 lto.addCommand(back);
		 lto.setCommandListener(this);
		 Main.disp.setCurrent(lto);
    }
    /**
     * Same steps as savefrom for the target language, saved to record 2.
     */
    public void saveto() {
    	to=lto.getSelectedIndex();
		try {
		rs = RecordStore.openRecordStore("set", false);
		rs.setRecord(2, Integer.toString(to).getBytes(), 0, Integer.toString(to).getBytes().length);
		rs.closeRecordStore();
		}catch (RecordStoreException rse) { show(rse.getMessage(),"Xato!"); }
    	refresh();
		Main.disp.setCurrent(word);
    }
    /**
     * One listener serves the text box, the empty-text alert, the result form and both language
     * lists, so each branch checks the displayable as well as the command.
     */
    public void commandAction(Command c,Displayable d){
    if(d==word){
	    if(c==back)Main.menu.start();
	    // An empty box opens the error alert instead of translating; otherwise the trimmed text is
	    // sent.
	    if(c==ok)if(word.getString().equals("")){
	    			Main.disp.setCurrent(error);
									}else{ translate(word.getString().trim());}
	    if(c==fromc) setfrom();
		if(c==toc) setto();
		if(c==clear)word.setString("");
		if(c==set)Main.settings.start();
    }
    if(c==ok2 && d==error)Main.disp.setCurrent(word);
    // ok2 on the result form clears it and goes back to the main menu, not to the text box.
    if(c==ok2 && d==mesf){ mesf.deleteAll(); Main.menu.start();}
    // Puts the last answer (after a failure, the text sent) back in the input box so it can be edited or translated again.
    if(c==edit && d==mesf){ mesf.deleteAll(); word.setString(answer); Main.disp.setCurrent(word);}
	 if(c==List.SELECT_COMMAND && d==lfrom)savefrom();
	 if(c==back && d==lfrom)Main.disp.setCurrent(word);
	 if(c==List.SELECT_COMMAND && d==lto)saveto();
	 if(c==back && d==lto)Main.disp.setCurrent(word);
    }
}
