package W2S;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.d;
import unnamed.e;

public class Way2Sms extends MIDlet implements CommandListener {
    private boolean paused = false;
    /**
     * Record 1 holds the username and record 2 the password; startApp reads them and the login
     * command writes them.
     */
    public static RecordStore rs = null;
    /**
     * Set by sendSMS and used by coreProcess to prefix relative redirect targets, so a send must
     * set it before any request.
     */
    private static String url;
    /**
     * Written only by coreProcess on a 200 reply and read back by sendSMS.
     */
    public static  String response="";
    private Form loginForm;
    TextField uname;
    TextField pwd;
    private Form home;
    TextField msgarea;
    TextField recipient;
    Alert alert;
    private e waitScreen;
    private Form about;
    private StringItem aboutText;
    private Command loginCommand;
    private Command sendCommand;
    private Command exitCommand;
    private Command clearMsgCommand;
    private Command loginExitCommand;
    private Command clearNoCommand;
    private Command aboutCommand;
    private Command backCommand;
    private d task;
    private Ticker ticker;
    private Image waitImage;
    private Ticker loginTicker;

    /**
     * The Way2Sms constructor.
     */
    public Way2Sms() {
        super();
    }

    /**
     * Shows the login form when the MIDlet is started for the first time.
     */
    public void startMIDlet() {
        switchDisplayable (null, getLoginForm());
    }

    /**
     * Called from startApp() when the MIDlet is resumed after a pause.
     */
    public void resumeMIDlet() {
    }

    /**
     * Switch display to a different screen.  If the alert is not null,
     * show the alert and then the nextDisplayable. If the alert is null,
     * show the nextDisplayable.
     *
     * @param	alert			an alert object for the display
     * @param	nextDisplayable	the next object for the display
     */
    public void switchDisplayable (Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay ();
        if (alert == null) {
            display.setCurrent (nextDisplayable);
        } else {
            display.setCurrent (alert, nextDisplayable);
        }
    }

    /**
     * Respond to commands, including those to switch screens.
     * command  a Command object identifying the command.
     * displayable	the Displayable where the command was issued.
     */
    public void commandAction (Command command, Displayable displayable) {
        if (displayable == home) {
              // Process Home events.
              if (command == aboutCommand) {
                  switchDisplayable (null, getAbout());
                  return;
              } else if (command == clearMsgCommand) {
                  msgarea.setString("");
                  return;
              } else if (command == clearNoCommand) {
                  recipient.setString("");
                  return;
              } else if (command == exitCommand) {
                  exitMIDlet();
                  return;
              } else if (command == sendCommand) {          
                 // No sending happens here; this only shows the wait screen, which getWaitScreen
                 // handed the task that wraps SendTask.
                 switchDisplayable (null, getWaitScreen());
                 return;
              }
          } else if (displayable == about) {
              // Process About events.
              if (command == backCommand) {
                  switchDisplayable (null, getHome());
                  return;
              }
           } else if (displayable == loginForm) {
                // Process Login Form events.
                if (command == loginCommand) {
                    if(!uname.getString().equals("") && !pwd.getString().equals("")){
                        // sendSMS keeps the last ten characters of the username, so shorter input
                        // is rejected here.
                        if(uname.getString().length()<10)
                        {
                            switchDisplayable (getAlert(), getLoginForm());
                            alert.setString("Please enter a valid Mobile Number :)");
                            return;
                        }
                        if (uname.getString().indexOf(" ")!=-1 || pwd.getString().indexOf(" ")!=-1){
                            switchDisplayable (getAlert(), getLoginForm());
                            alert.setString("Both username & password shouldn't have blank spaces :)");
                            return;
                        }
                        else{
                            //Saving username & pwd to RecordStore
                            try{
                            // Overwrites records 1 and 2 once both exist; on a fresh store the two
                            // adds get ids 1 and 2, matching what startApp reads.
                            if(rs.getNumRecords()>=2){
                                rs.setRecord(1, uname.getString().getBytes(), 0, uname.getString().getBytes().length);
                                rs.setRecord(2, pwd.getString().getBytes(), 0, pwd.getString().getBytes().length);
                            }
                            else{
                                rs.addRecord(uname.getString().getBytes(), 0, uname.getString().getBytes().length);
                                rs.addRecord(pwd.getString().getBytes(), 0, pwd.getString().getBytes().length);
                            }
                            }catch(Exception e){
                                // A save failure still goes on to the home form, with the error
                                // text in the alert.
                                switchDisplayable (getAlert(), getHome());
                                alert.setString(e.toString());
                                return;
                            }
                            switchDisplayable (null, getHome());
                            return;
                        }
                    }
                    else{
                        switchDisplayable (getAlert(), getLoginForm());
                            alert.setString("Please fill Username & Password :)");
                            return;
                    }
                } else if (command == loginExitCommand) {
                    // exit
                    exitMIDlet();
                }
          }
    }

    /**
     * Returns an initiliazed instance of loginForm component.
     * @return the initialized component instance
     */
    public Form getLoginForm() {
        if (loginForm == null) {
            loginForm = new Form("Login to Way2SMS", new Item[] { getUname(),getPwd() });
            loginForm.setTicker(getLoginTicker());
            loginForm.addCommand(getLoginCommand());
            loginForm.addCommand(getLoginExitCommand());
            loginForm.setCommandListener(this);
        }
        return loginForm;
    }
    /**
     * Returns an initiliazed instance of uname component.
     * @return the initialized component instance
     */
    public TextField getUname() {
        if (uname == null) {
            uname = new TextField("User Name", null, 32, TextField.PHONENUMBER);
        }
        return uname;
    }
    /**
     * Returns an initiliazed instance of pwd component.
     * @return the initialized component instance
     */
    public TextField getPwd() {
        if (pwd == null) {
            pwd = new TextField("Password", null, 32, TextField.PASSWORD);
        }
        return pwd;
    }
    /**
     * Returns an initiliazed instance of home component.
     * @return the initialized component instance
     */
    public Form getHome() {
        if (home == null) {
            home = new Form("Way2SMSMobile", new Item[] { getRecipient(),getMsgarea() });
            home.addCommand(getSendCommand());
            home.addCommand(getExitCommand());
            home.addCommand(getClearMsgCommand());
            home.addCommand(getClearNoCommand());
            home.addCommand(getAboutCommand());
            home.setCommandListener(this);
        }
        return home;
    }
    /**
     * Returns an initiliazed instance of recipient component.
     * @return the initialized component instance
     */
    public TextField getRecipient() {
        if (recipient == null) {
            // Capacity is 256*100 = 25600 characters.
            recipient = new TextField("Recipient", null, 256*100, TextField.PHONENUMBER);
            // Starting at "" keeps getString() comparable with equals("") in SendTask.
            recipient.setString("");
        }
        return recipient;
    }
    /**
     * Returns an initiliazed instance of msgarea component.
     * @return the initialized component instance
     */
    public TextField getMsgarea() {
        if (msgarea == null) {
            msgarea = new TextField("Message", null, 256*100, TextField.ANY);
            msgarea.setPreferredSize(-1, 120);
        }
        return msgarea;
    }

    /**
     * Returns an initiliazed instance of loginCommand component.
     * @return the initialized component instance
     */
    public Command getLoginCommand() {
        if (loginCommand == null) {
                loginCommand = new Command ("Login", Command.ITEM, 0);
        }
        return loginCommand;
    }
    /**
     * Returns an initiliazed instance of sendCommand component.
     * @return the initialized component instance
     */
    public Command getSendCommand() {
        if (sendCommand == null) {
                sendCommand = new Command ("Send", Command.ITEM, 0);
        }
        return sendCommand;
    }
    /**
     * Returns an initiliazed instance of alert component.
     * @return the initialized component instance
     */
    public Alert getAlert() {
        if (alert == null) {
            alert = new Alert("Information", "Success", null, AlertType.INFO);
            // FOREVER keeps the alert up until the user dismisses it. The single Alert is reused,
            // so text set after it is shown still appears on it.
            alert.setTimeout(Alert.FOREVER);
        }
        return alert;
    }
    /**
     * Returns an initiliazed instance of waitScreen component.
     * @return the initialized component instance
     */
    public e getWaitScreen() {
        if (waitScreen == null) {
            waitScreen = new e(getDisplay());
            waitScreen.setTitle("Sending SMS");
            waitScreen.setTicker(getTicker());
            waitScreen.setCommandListener(this);
            waitScreen.a(getWaitImage());
            waitScreen.a("Please wait...");
            waitScreen.a(getTask());
        }
        return waitScreen;
    }
    /**
     * Returns an initiliazed instance of task component.
     * @return the initialized component instance
     */
    public d getTask() {
        if (task == null) {
            task = new d();
            task.a(new SendTask(this));
        }
        return task;
    }
    /**
     * Returns an initiliazed instance of ticker component.
     * @return the initialized component instance
     */
    public Ticker getTicker() {
        if (ticker == null) {
            ticker = new Ticker("Just few seconds..... Your message is on the way");
        }
        return ticker;
    }

    /**
     * Returns an initiliazed instance of waitImage component.
     * @return the initialized component instance
     */
    public Image getWaitImage() {
        // If loading fails, null is returned and the next call tries to load again.
        if (waitImage == null) {
            try {
                waitImage = javax.microedition.lcdui.Image.createImage("/wait_screen_clock.png");

            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return waitImage;
    }
    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command ("Exit", Command.ITEM, 0);
        }
        return exitCommand;
    }
    /**
     * Returns an initiliazed instance of clearMsgCommand component.
     * @return the initialized component instance
     */
    public Command getClearMsgCommand() {
        if (clearMsgCommand == null) {
            clearMsgCommand = new Command( "Clear Message", "Clear Message",  Command.ITEM, 0);
        }
        return clearMsgCommand;
    }
    /**
     * Returns an initiliazed instance of loginTicker component.
     * @return the initialized component instance
     */
    public Ticker getLoginTicker() {
        if (loginTicker == null) {
            loginTicker = new Ticker("http://sms-mobile.example/");
        }
        return loginTicker;
    }
    /**
     * Returns an initiliazed instance of clearNoCommand component.
     * @return the initialized component instance
     */
    public Command getClearNoCommand() {
        if (clearNoCommand == null) {
            clearNoCommand = new Command(  "Clear Recipient", "Clear Recipient",  Command.ITEM, 0);
        }
        return clearNoCommand;
    }
    /**
     * Returns an initiliazed instance of loginExitCommand component.
     * @return the initialized component instance
     */
    public Command getLoginExitCommand() {
        if (loginExitCommand == null) {
            loginExitCommand = new Command("Exit", "Exit", Command.ITEM, 0);
        }
        return loginExitCommand;
    }
    /**
     * Returns an initiliazed instance of about component.
     * @return the initialized component instance
     */
    public Form getAbout() {
        if (about == null) {
            about = new Form("About", new Item[] { getAboutText() });
            about.addCommand(getBackCommand());
            about.setCommandListener(this);
        }
        return about;
    }
    /**
     * Returns an initiliazed instance of aboutText component.
     * @return the initialized component instance
     */
    public StringItem getAboutText() {
        if (aboutText == null) {
            aboutText = new StringItem("Way2SMSMobileClient",  "Its a small tool used to send SMS over India using Way2SMS.com. \nTo get Desktop versions of Site2SMS,Way2SMS,FullonSMS please visit \nhttp://desktop-one.example \nhttp://desktop-two.example \nhttp://desktop-three.example \nTo get Mobile version of Site2SMS,FullonSMS please visit \nhttp://mobile-one.example\nhttp://mobile-two.example");
        }
        return aboutText;
    }
    /**
     * Returns an initiliazed instance of aboutCommand component.
     * @return the initialized component instance
     */
    public Command getAboutCommand() {
        if (aboutCommand == null) {
            aboutCommand = new Command( "About", "About",  Command.ITEM, 0);
        }
        return aboutCommand;
    }
    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command( "Back",  Command.BACK, 0);
        }
        return backCommand;
    }
    /**
     * Returns the display for this MIDlet.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }
    /**
     * Exits MIDlet by switching the display to null, and then destroying
     * the MIDlet's environment.
     */
    public void exitMIDlet() {
        switchDisplayable (null, null);
        // Closes the record store before the platform is told the MIDlet is gone.
        destroyApp (true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        if (paused) {
            resumeMIDlet ();
        } else {
            // Must run before the record reads below, because it creates uname and pwd through
            // getLoginForm.
            startMIDlet ();
            try{
            // On first run getRecord fails; the empty catch leaves both fields blank.
            rs=RecordStore.openRecordStore("W2SDB", true);
            uname.setString(new String(rs.getRecord(1)));
            pwd.setString(new String(rs.getRecord(2)));
            }
            catch(Exception e){
                //do nothing in exceptions
            }
            
        }
        // pauseApp sets the flag, so a later startApp resumes instead of rebuilding screens and
        // reopening the store.
        paused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        paused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional   if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
        try{
        // rs is null if startApp never opened it; the resulting exception is ignored.
        rs.closeRecordStore();
        }
        catch(Exception e){
            //store not open
        }
    }

    /**
     * Returns text for the alert: a fixed login-failure message, or the part of the reply after
     * its last '>'.
     */
    public String sendSMS(String u,String p,String r,String m) throws IOException
    {   // keep only the last 10 digits of both numbers
        StringBuffer numberBuffer=new StringBuffer(u);
        u=numberBuffer.reverse().toString();
        // Reversing, taking the first ten characters and reversing back keeps the last ten.
        // "919876543210" becomes "9876543210". Fewer than ten characters throws
        // StringIndexOutOfBoundsException.
        u=u.substring(0,10);
        u=new StringBuffer(u).reverse().toString();
        numberBuffer.setLength(0);
        numberBuffer=new StringBuffer(r);
        r=numberBuffer.reverse().toString();
        // The recipient has no length check elsewhere, so a number shorter than ten characters
        // throws here.
        r=r.substring(0,10);
        r=new StringBuffer(r).reverse().toString();
        url="http://sms-gateway.example";
        StringBuffer urlBuffer=new StringBuffer(url);
        
        urlBuffer.append("/w2smobile.php");
        urlBuffer.append("?uname=");
        // The username and recipient are appended unencoded; only the password and message go
        // through urlEncode.
        urlBuffer.append(u);
        urlBuffer.append("&pwd=");
        urlBuffer.append(urlEncode(p));
        urlBuffer.append("&recipient=");
        urlBuffer.append(r);
        urlBuffer.append("&msgarea=");
        urlBuffer.append(urlEncode(m));
        String smsUrl=urlBuffer.toString();
        // coreProcess only assigns response on a 200 reply, so this reset keeps a previous send's
        // reply from being parsed again.
        response="";
        coreProcess(null, smsUrl, 0, null, null);
        if (response.startsWith("Invalid"))
        {
            return("Way2SMS Login Failed :(");
        }
        else
        {
            // Tracks the last '>' in the reply. For "<b>x</b>Sent" the result is "Sent". With no
            // '>', the whole reply is returned.
            int i=-1;
            for (int l=0;l<response.length();l++)
            {
                if (response.charAt(l)=='>')
                {
                    i=l;
                }
            }
            if (i!=-1)
            return(response.substring(i+1,response.length()));
            else
            return response;
        }
    }

    /**
     * Only ASCII letters and digits pass through; every other char becomes '%' plus the lowercase
     * hex of its char code. A space gives "%20". A char above 0xFF gives more than two hex digits,
     * for example 0x20AC gives "%20ac". null is returned as null.
     */
    public String urlEncode(String src){
        if (src==null) return src;
        StringBuffer buf=new StringBuffer(100);
        for (int i=0;i<src.length();i++){
            char c=src.charAt(i);
            if ((c>='0' && c<='9') || (c>='A' && c<='Z') || (c>='a' && c<='z')){
                buf.append(c);
            }else if (c>15){
                buf.append("%").append(Integer.toHexString(c));
            }else{
                // Codes 0 to 15 have one hex digit, so a zero is padded in. A newline (10) gives
                // "%0a".
                buf.append("%0").append(Integer.toHexString(c));
            }
        }
        return buf.toString();
    }

    /**
     * conn, status, out and in are only used as locals and are overwritten; callers pass null and
     * 0.
     */
    public static void coreProcess(HttpConnection conn,String urlStr, int status,OutputStream out,InputStream in) throws IOException {
        StringBuffer buffer;
        // Loops while the reply is 301 or 302, reopening on the Location target. Any other status
        // ends the loop after one pass.
        while(true){
              conn=(HttpConnection)Connector.open(urlStr);
              conn.setRequestMethod("GET");
              conn.setRequestProperty("User-Agent","Profile/MIDP-1.0 Confirguration/CLDC-1.0");
              conn.setRequestProperty("Connection", "Keep-Alive");
              status=conn.getResponseCode();
              urlStr=conn.getHeaderField("Location");
              // relative redirect targets are appended to the base address
              if(urlStr!=null && urlStr.indexOf("://")==-1) urlStr=url+urlStr;
              if(status==HttpConnection.HTTP_OK){
                buffer=new StringBuffer();
                in=conn.openDataInputStream();
                int ch;
                // Each byte becomes one char, so multi-byte characters in the reply are not
                // decoded.
                while((ch=in.read())!=-1) {
                  buffer.append((char)ch);
                }
                if(in!=null) in.close();
                if(out!=null) out.close();
                if(conn!=null) conn.close();
                System.out.println("Status"+buffer.toString());
                response=buffer.toString();
              }
              else conn.close();
              // For a redirect the connection was already closed above, and urlStr now holds the
              // next target.
              if(status==HttpConnection.HTTP_MOVED_TEMP)
                continue;
              if(status==HttpConnection.HTTP_MOVED_PERM)
                continue;
              break;
        }
    }
}
