/*
 * Sends the SMS for the home form: when recipient and message are both non-empty it passes them
 * and the login fields to the midlet's sendSMS, then shows the returned text, or any exception's
 * text, in the alert before returning to home; otherwise it alerts the user to fill both fields.
 */
package W2S;

import unnamed.f;

final class SendTask implements f
{
    private final Way2Sms midlet;
    
    SendTask(Way2Sms m)
    {
        midlet=m;
    }
    
    public final void a() {
        if(!midlet.recipient.getString().equals("") && !midlet.msgarea.getString().equals("")){
                try{
                    String result=midlet.sendSMS(midlet.uname.getString(), midlet.pwd.getString(), midlet.recipient.getString(),midlet.msgarea.getString());
                    midlet.switchDisplayable (midlet.getAlert(), midlet.getHome());
                    // Setting the text after the switch is safe because getAlert() in the call
                    // above has already created alert.
                    midlet.alert.setString(result);
        
                }
                catch(Exception e){
                    midlet.switchDisplayable (midlet.getAlert(), midlet.getHome());
                    midlet.alert.setString(e.toString());
                }
            }
            else{
                midlet.switchDisplayable (midlet.getAlert(), midlet.getHome());
                midlet.alert.setString("Please fill Message & Mobile Number :)");
                return;
            }
    }
}
