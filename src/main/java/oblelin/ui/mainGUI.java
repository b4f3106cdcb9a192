/*
 * Builds and runs the main window. main initialises Global, then on the event thread creates the
 * window, stores it in Global.win and starts the index download. A 200 ms timer then waits until
 * Global.webpjp is set and fills the list once. List rows keep the order of Global.webpjp, so
 * selecting row i shows the text of webpjp.get(i). The status bar is the shared Global.status
 * component. Closing the window always goes through a yes/no question.
 */
package oblelin.ui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

import oblelin.sexam.Global;
import oblelin.sexam.PJP;

/**
 * Main window: the examples of the server, the text of the selected one and the status bar.
 */
public class mainGUI extends JFrame {

	private DefaultListModel<String> examples = new DefaultListModel<String>();
	private JList<String> list = new JList<String>(examples);
	private JTextArea text = new JTextArea();

	public mainGUI() {
		super("Script examples");
		// With DO_NOTHING_ON_CLOSE the window listener decides. Otherwise the frame would close
		// whatever the user answered.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				quitWithQuestion();
			}
		});

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		JMenuItem unzip = new JMenuItem("Unzip example...");
		unzip.addActionListener(e -> {
			// The chooser opens in Global.currPath, which is also the folder UnzipPJPfile unpacks
			// into, as GlobalTest shows.
			JFileChooser fc = new JFileChooser(Global.currPath);
			fc.setFileFilter(new FileNameExtensionFilter("Zip archives", "zip"));
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				Global.UnzipPJPfile(fc.getSelectedFile());
		});
		file.add(unzip);
		bar.add(file);
		JMenu help = new JMenu("Help");
		JMenuItem activate = new JMenuItem("Activate...");
		activate.addActionListener(e -> {
			// check returns only after the user has answered, so the licence value read next is
			// already the outcome. Zero means not activated, and any other value leads to the
			// restart message.
			SecurityActive.check(this);
			if (SecurityActive.getLicenseValid() == 0)
				Global.setStatusActivate("Not activated");
			else
				Global.setStatusRestart();
		});
		help.add(activate);
		bar.add(help);
		setJMenuBar(bar);

		list.addListSelectionListener(e -> {
			int i = list.getSelectedIndex();
			// Intermediate events while the selection is being dragged are skipped, and i is -1
			// when the selection is cleared.
			if (!e.getValueIsAdjusting() && i >= 0) {
				// The row index is used straight into webpjp, which holds because showExamples
				// adds rows in the list's own order and nothing else changes the model.
				text.setText(Global.readMacro(Global.webpjp.get(i).getHash()));
				text.setCaretPosition(0);
			}
		});
		text.setEditable(false);
		text.setFont(Global.globalFont);
		text.setTabSize(4);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(list), new JScrollPane(text));
		split.setDividerLocation(200);
		getContentPane().add(split, BorderLayout.CENTER);
		// Global.status is a single shared component, so it can sit in only one container at a
		// time.
		getContentPane().add(Global.status, BorderLayout.PAGE_END);
		setSize(800, 600);
		setLocationRelativeTo(null);
	}

	/** Lists the examples of the web index once it has arrived. */
	private void showExamples() {
		// Runs once, from the timer; calling it again would append duplicate rows. A version of
		// 1.2 appears as "v1.2" in the row.
		for (PJP p : Global.webpjp)
			examples.addElement(p.getName() + "  [" + p.getDir() + "]  v" + p.getVersion() + "  " + p.getAuthor() + ": " + p.getDesc());
	}

	public void quitWithQuestion() {
		int answer = JOptionPane.showConfirmDialog(this, "Do you want to quit?", "Quit", JOptionPane.YES_NO_OPTION);
		// Answering No, or closing the question, leaves the window open.
		if (answer == JOptionPane.YES_OPTION)
			System.exit(0);
	}

	public static void main(String[] args) {
		// init must come first because the constructor reads Global.globalFont and Global.status.
		Global.init();
		SwingUtilities.invokeLater(() -> {
			mainGUI win = new mainGUI();
			Global.win = win;
			win.setVisible(true);
			Global.readWebIndexThread();
			// The Swing timer fires on the event thread, the same thread that edits the list
			// model. It stops itself once webpjp is no longer null, even if the list is empty.
			new Timer(200, e -> {
				if (Global.webpjp != null) {
					((Timer) e.getSource()).stop();
					win.showExamples();
				}
			}).start();
		});
	}
}
