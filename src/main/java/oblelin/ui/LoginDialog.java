/*
 * Collects credentials in a modal dialog. setVisible(true) blocks the caller until Login or Cancel
 * disposes the dialog. The caller then reads isSucceeded and the two field values.
 */
package oblelin.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for the user name and the password.
 */
public class LoginDialog extends JDialog {

	private JTextField tfUsername = new JTextField(20);
	private JPasswordField pfPassword = new JPasswordField(20);
	/**
	 * Only the Login button sets this, so Cancel or closing the window leaves it false.
	 */
	private boolean succeeded = false;

	public LoginDialog(Frame parent) {
		super(parent, "Login", true);

		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel("Username: "));
		fields.add(tfUsername);
		fields.add(new JLabel("Password: "));
		fields.add(pfPassword);

		JButton btnLogin = new JButton("Login");
		btnLogin.addActionListener(e -> {
			succeeded = true;
			dispose();
		});
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(btnLogin);
		buttons.add(btnCancel);

		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		// Pressing Enter in either field acts as a click on Login.
		getRootPane().setDefaultButton(btnLogin);
		// pack sizes the window to the 2x2 grid and the button row before resizing is switched
		// off.
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	public String getUsername() {
		return tfUsername.getText();
	}

	/**
	 * JPasswordField hands out a char array, which is copied into a String here.
	 */
	public String getPass() {
		return new String(pfPassword.getPassword());
	}

	public boolean isSucceeded() {
		return succeeded;
	}
}
