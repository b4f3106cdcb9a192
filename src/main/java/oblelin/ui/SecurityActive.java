/*
 * Runs license activation. check() shows a login dialog, stores the username and password, and
 * asks fetchLicense for a license id. It keeps that id in the static licenseValid field, which
 * other code reads through getLicenseValid. fetchLicense sends an encrypted message to info.php
 * and takes the first field of the reply's last long line as the id. When that id is 0, it falls
 * back to a code embedded in the username. Afterwards check() shows either a failure dialog or a
 * restart prompt.
 */
package oblelin.ui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

public class SecurityActive {

	private static int licenseValid = 0;
	private static String username = "none";
	private static final String metaSep = "\\u007c";
	private static String SecKey="1234567891234567";
	private static int attempts = 0;
	
	private static String m_pass = "none";
	
	
	public static void check(mainGUI win){
		
		LoginDialog loginDlg = new LoginDialog(win);
        loginDlg.setVisible(true);
        
        if (loginDlg.isSucceeded() && loginDlg.getUsername() != null && loginDlg.getPass() != null) {
        	String name = loginDlg.getUsername().trim();
        	String pass = loginDlg.getPass().trim();
        	
        	// The name needs at least 2 characters and the password at least 4, both after
        	// trimming.
        	if(name.length() > 1 && pass.length() > 3){
        		username = name;
        		SecurityActive.setPass(pass);
        		setLicenseValid(fetchLicense());
        	} else {
        		JOptionPane.showMessageDialog(win, "DataMelt was not activated. Your username or password is too short!");
        	}
        }
        
        // Shows the failure whenever the license is 0 or the username is "none" in any case. That
        // includes a cancelled dialog, which leaves the defaults in place.
        if((getLicenseValid() == 0 && getUsername().length() > 0) || getLicenseValid() == 0 || getUsername() == null || getLicenseValid() == 0 || getUsername().equalsIgnoreCase("none")){
        	JOptionPane.showMessageDialog(win,
                    oblelin.ui.SetEnv.getMessage("No License Key for DataMelt Professional edition! <br> Please request full membeship from <br> <a href=\"https://app-server.example/\">https://app-server.example/</a>"),
        			"License Key Failure", JOptionPane.ERROR_MESSAGE);
        	return;
        }
        
		// Choosing OK hands control to quitWithQuestion.
		int dialogResult = JOptionPane.showConfirmDialog(win, "<html><b>Activation completed! </b><br> Please restart DataMelt.</html>", "Message", JOptionPane.OK_CANCEL_OPTION);
		if (dialogResult == JOptionPane.OK_OPTION) {
			win.quitWithQuestion();
		}
	}
	
	private static void setPass(String pass) {
		m_pass = pass;
	}

	public static String getSecKey(){
		return SecKey;
	}
	
	public static void setUsername(String user){
		username = user;
	}
	
	public static String getUsername(){
		return username;
	}	
	
	public static void setLicenseValid(int license){
		licenseValid = license;
	}
	
	public static int getLicenseValid(){
		return licenseValid;
	}

	/**
	 * Asks the server for the license of the current user.
	 * @return the license id, 0 if there is no valid license
	 */
	private static int fetchLicense() {
		int id = 0;
		String a = "none";
		
		 try	{
			 // If the local host can't be resolved, a stays "none".
			 InetAddress i = InetAddress.getLocalHost();
		     a = i.toString();
		    } catch (Exception e) {
		    	
		    }
		 
			Date now = new Date();
			// The current time in whole seconds, sent last in the message.
			long nowLong = (long) (.001 * now.getTime());
			
			String sNow = Long.toString(nowLong);
			
			String buildTime = "";
			String newversion = "";
			String news = "";			
			String licenseID = "";
			
			// Security by input pass
			String upToNCharacters = m_pass.substring(0, Math.min(m_pass.length(), 3));

		 try {
			 String mess = getUsername() +  upToNCharacters + "/" + a + "/" + oblelin.ui.SetEnv.VERSION + "/" +
					 oblelin.ui.SetEnv.OSsys + "/" + oblelin.ui.SetEnv.getHardAddress() + "/" + sNow;
			 String encrypted = Security2.encrypt(mess);
			 String base64String = Base64.encodeBase64URLSafeString(StringUtils.getBytesUtf8(encrypted));
			 
			 String info = "info.php?a=" + base64String;
			 URL yahoo = new URL(System.getProperty("sexam.server", "https://app-server.example/support/") + info);
			 URLConnection yc = yahoo.openConnection();
			 BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
			 String inputLine;
			 String gmess = null;			 
			 // Trimmed lines shorter than 5 characters are ignored, and each longer line replaces
			 // the previous one, so the last of them wins.
			 while ((inputLine = in.readLine()) != null)	{
				 inputLine = inputLine.trim();
				 if(inputLine.length() < 5) continue;
				 gmess = inputLine;				 
			 }
			 if(gmess == null){
				 setLicenseValid(0);
				 return 0;
			 }
			 // At least 4 fields are needed, but only field 0 decides the result.
			 String[] words = gmess.split(metaSep);
			 if(words.length < 4) {
				 setLicenseValid(0);
				 return 0;
			 }
			 id = Integer.parseInt(words[0]); // license 
			 news = words[1]; // news
			 newversion = words[2]; // new version
			 buildTime = words[3]; // time and date, when the version was latest.			 
				
		 }
			 catch(Exception e){ // we allow and tolerate network errors :-)
				 // Any error, including a network failure or an unparsable id, leaves id at 0, and
				 // execution continues to the attempts check.
				 setLicenseValid(id);
			 }
		 // attempts persists across calls: calls 1 to 5 see 0 to 4, and the sixth call sees 5 and
		 // exits. The early returns for an empty or short reply skip the increment.
		 if(attempts > 4) {
				String mess = "Too many attempts!";
				 mess = "<HTML><BODY><P>" + mess + "</P></BODY></HTML>";
				 JOptionPane.showMessageDialog(null, mess, "Example information",	JOptionPane.INFORMATION_MESSAGE);
				 System.exit(0);
			 }
			 attempts++;
		 setLicenseValid(id);
		 
		 //##################### When the server gave no license ###################
		 // Try to find the license code inside the user name (name###code)
		if(getLicenseValid() == 0) {
			// For a username of the form name###code, rearranges some digits of the decimal value
			// of the name's bytes and compares them with code. On a match the id becomes 1 and the
			// username is reduced to the name part.
			String user_em = getUsername().trim();
			String[] parts = user_em.split("###");
			if(parts.length > 1){
				BigInteger bigInt = new BigInteger(parts[0].getBytes());
				String encoded = bigInt.toString();
				String encod1 = encoded.substring(3, 7);
				String encod2 = encoded.substring(7, 8);
				String encod3 = encoded.substring(1, 2);
				String fullecog = encod2 + encod1 + encod3;
				if(fullecog.equals(parts[1])){
					id=1;
					setLicenseValid(id);
					setUsername(parts[0]);
				}					
			}
		}
		 
		 return id;
	}

}
