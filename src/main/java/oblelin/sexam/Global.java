/*
 * Holds the application-wide static state of the examples browser and its calls to the examples
 * server. init() must run first: it creates the status label and the update and restart lists that
 * the setStatus methods use, and it reads the system separators. readMacro sends an encrypted
 * request and returns raw text, while readWebIndex reads a gzip-compressed index into PJP entries.
 * Both clear yesNetwork and show a dialog when the network fails. readWebIndexThread and
 * UnzipPJPfile do their work on background threads, and the first stores its result in webpjp.
 */
package oblelin.sexam;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import oblelin.ui.Security2;
import oblelin.ui.SecurityActive;
import oblelin.ui.SetEnv;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

public class Global {

	/**
	 * The sexam.server system property can replace the base, and "sexamples/" is always appended,
	 * so a replacement value must end with "/".
	 */
	private static final String SERVER_URL = System.getProperty("sexam.server", "https://app-server.example/support/") + "sexamples/";
	public static final int BUILD_UPDATE_TIME = 45000;
	public static Font globalFont;
	public static String fSep;
	public static String lSep;
	public static String pSep;
	public static String DirPath;
	public static boolean hasToBeRestarted = false;
	public static String currPath = "";
	public static boolean yesNetwork = true;
	public static String indexLocal;
	
	public static PJP fileDownloaded = null;
	
	public static long size_installed = 0L;
	public static long size_available = 0l;
	
	private static String username = "none";
	private static int licenseValid = 0;
	
	// ... set at the distribution
	 public static String BUILD_DATE; 
	 public static String BUILD_BY;
	 public static String VERSION; 
	 public static String TITLE ;

	public static String CLASSPATH = "";
	public static String ARCH = "";
	
	public static ArrayList<PJP> webpjp;
	
	public static final Color InfoColor = new Color(200, 130, 230);

	public static boolean firstExecution = false;
	
	private static String HardAddress = "123456789";
	
	public static ArrayList<String> needrestart;
	public static ArrayList<String> needupdate;
	public static JLabel status;
	
	public static String ExtLibs = "";
	
	// separator of the fields in the remote index ("|")
	private static final String metaSep = "\\u007c";

	/**
	 * Set by init() in whole seconds since the epoch, and time_update starts with the same value.
	 */
	public static long time_current = 0; // in seconds
	public static long time_update = 0;

	public static JFrame win; // parent

	private static String jarList = "";

	/**
	 * Must run before setStatusUpdate, setStatusRestart or setStatusActivate, because status and
	 * needupdate stay null until it does.
	 */
	public static void init() {
		time_current = System.currentTimeMillis() / 1000;
		time_update = time_current;
		

		status = new  JLabel("OK");
		
		needrestart = new ArrayList<String>();
		needupdate	 = new ArrayList<String>();
		
		globalFont = new Font("Arial", Font.PLAIN, 16);
		
		fSep = System.getProperty("file.separator");
		lSep = System.getProperty("line.separator");
		pSep = System.getProperty("path.separator");
		// This holds the class path, which can list several entries joined by pSep, not one
		// directory.
		DirPath = System.getProperty("java.class.path");
	}
	
	/**
	 * Builds "user/hash/version/hardaddress", encrypts it with Security2 and sends the URL-safe
	 * Base64 of its UTF-8 bytes as parameter a of get_macro.php. Returns the response lines each
	 * ended with "\n", or an empty string on any failure.
	 */
	public static String readMacro(int hash){
		String mess = SecurityActive.getUsername() + "/" + Integer.toString(hash) + "/" + SetEnv.VERSION + "/" + SetEnv.getHardAddress(); 
		String dataLocal = "";
		InputStream in = null;

		try {
			String encrypted = Security2.encrypt(mess);
			String base64String = Base64.encodeBase64URLSafeString(StringUtils.getBytesUtf8(encrypted));
			String info = "get_macro.php?a=" + base64String;
			URL url = new URL(Global.SERVER_URL + info);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setUseCaches(true);
			in = new BufferedInputStream(urlConn.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			int nline = 0;

			// skip leading empty line, keep the rest of the macro text
			while ((strLine = br.readLine()) != null)   {
				// nline only grows when a line is kept, so every leading empty line is dropped,
				// not just one. For "", "", "x", "" the result is "x\n\n". A line of spaces is not
				// empty and is kept.
				if(strLine.length() == 0 && nline == 0) continue;
				dataLocal += strLine + "\n";					
				nline++;
			}

		} catch (MalformedURLException e){
			Global.yesNetwork = false;
			// A malformed URL is reported as a possible activation problem, since the URL carries
			// the user's encrypted data.
			JOptionPane.showMessageDialog(Global.win, "No network connection or wrong activation?");
		} catch (IOException e){
			Global.yesNetwork = false;
			JOptionPane.showMessageDialog(Global.win, "No network connection?");
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}

		return dataLocal;
	}
		
	/**
	 * Never returns null. If reading fails partway, the entries parsed so far are returned with
	 * yesNetwork cleared.
	 */
	public static ArrayList<PJP> readWebIndex(){
		ArrayList<PJP> dataLocal = new ArrayList<PJP>();
		InputStream in = null;
		// get the index from the server
		try {
			// The username is put into the query without encoding.
			String indexFileFromURL = Global.SERVER_URL + "getindex.php?a=" + SecurityActive.getUsername();
			
			URL url = new URL(indexFileFromURL);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setUseCaches(true);
			in = new GZIPInputStream(urlConn.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			
			// 9 fields for each file:
			//   dir|pro|hash|version|time|author|name|size|description
			while ((strLine = br.readLine()) != null)   {
				
				strLine = strLine.trim();
				if(strLine.startsWith("#")) continue;
				strLine = strLine.replace("\n", "");
				
				// split takes a regex, so metaSep escapes "|" to match it literally. split also
				// drops trailing empty strings, so "a|1|2|1.0|3|b|c.py|10|" yields 8 fields and
				// that line is skipped.
				String[] words = strLine.split(Global.metaSep);
				
				if(words.length != 9){
					continue;					
				}
				
				String dir = words[0];
				String name = words[6];
				String desc = words[8];				
				String author = words[5];
				String hash = words[2];
				String time = words[4];
				
				PJP p;
				try {
					// Field order: 1 pro, 2 hash, 3 version, 4 time, 7 size. Any unparsable number
					// skips the whole line.
					float version = Float.parseFloat(words[3]);
					int isize = Integer.parseInt(words[7]);				
					p = new PJP(dir, name, desc, isize);
					p.setHash(Integer.parseInt(hash));
					p.setAuthor(author);
					p.setTime(Integer.parseInt(time));
					p.setPro(Integer.parseInt(words[1]));
					p.setVersion(version);
				} catch (NumberFormatException e) {
					continue; // a malformed number: skip this file, as a line without 9 fields
				}
				// script type from the file extension: 1 python, 2 java, 3 groovy, 4 ruby, 5 beanshell, 6 matlab
				int type = 1;
				
				// Lowercasing makes the extension match case-insensitive, so "X.PY" is type 1.
				// Unknown extensions also get 1.
				String sname = name.toLowerCase();
				if(sname.endsWith(".py"))
					type = 1;
				else if(sname.endsWith(".rb"))
					type = 4;
				else if(sname.endsWith(".java"))
					type = 2;
				else if(sname.endsWith(".groovy"))
					type = 3;
				else if(sname.endsWith(".m"))
					type = 6;
				else if(sname.endsWith(".bsh"))
					type = 5;
				else 
					type = 1;				
				
				p.setType(type);
				
				dataLocal.add(p);
				
			}

		} catch (MalformedURLException e){
			Global.yesNetwork = false;
			JOptionPane.showMessageDialog(Global.win, "No network connection or wrong activation?");
		} catch (IOException e){
			Global.yesNetwork = false;
			JOptionPane.showMessageDialog(Global.win, "No network connection?");
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
		return dataLocal;
	}
	
	/**
	 * Returns at once. webpjp keeps its previous value, which is null before the first run, until
	 * the thread finishes.
	 */
	public static void readWebIndexThread() {

		Thread t = new Thread("Getting from the web index fil") {
			public void run() {
				webpjp = Global.readWebIndex();
			}
		};
		t.start();		
		
	}
	
	/**
	 * Extracts into currPath on a new thread, so the caller continues before unzipping ends.
	 * Failures are shown in a dialog.
	 */
	public static void UnzipPJPfile(File file) {

		Thread t = new Thread("Unzipping") {
			public void run() {
				try {
					Util.unzip(file.getCanonicalPath(), Global.currPath);
				} catch (IOException e) {
					JOptionPane.showMessageDialog(Global.win, "Unzipping failed: " + e.toString());
				}
			}
		};
		t.start();

	}
	
	public static void setStatusUpdate(){
		// Counts the entries now in needupdate, so it needs init() to have run.
		String s = Integer.toString(needupdate.size());
		status.setText(s + " need updates");
	}
	public static void setStatusRestart(){
		status.setText("Need restart");
	}
	public static void setStatusActivate(String txt){
		status.setText(txt);
	}
	
	
	
	public static Font fontMenu = new Font("SansSerif", Font.BOLD, 10);

	
	
}
