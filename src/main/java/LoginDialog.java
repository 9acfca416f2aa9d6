import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog that sends a login request for a numeric ID. The answer arrives later through
 * ServerConnection, not here.
 */
public class LoginDialog extends JDialog {
	private JLabel lblID, lblPasswd;
	private JTextField txtID;
	private JPasswordField txtPasswd;
	private JButton btnOk, btnCancel;
	private JPanel dataPanel;
	private JPanel btnsPanel;
	
	private ServerConnection serverConn;
	
	public LoginDialog(Frame owner, ServerConnection serverConn) {
		super(owner, "Login", true);
		
		// Label the text fields for the ID and the password
		lblID = new JLabel("User ID:");
		txtID = new JTextField();
		lblPasswd = new JLabel("Password:");
		txtPasswd = new JPasswordField();
		
		// Add the text fields to the data panel
		dataPanel = new JPanel(new GridLayout(4, 1));
		dataPanel.add(lblID);
		dataPanel.add(txtID);
		dataPanel.add(lblPasswd);
		dataPanel.add(txtPasswd);
		
		// Prepare the buttons panel
		btnsPanel = new JPanel(new GridLayout(1, 2));
		
		// Create the event handler
		EvntListener evntList = new EvntListener();
		
		// Prepare the Ok button
		btnOk = new JButton("Login");
		btnOk.setMnemonic('L');
		// The path is resolved relative to this class's package.
		btnOk.setIcon(new ImageIcon(getClass().getResource("res/img/confirm.png")));
		btnOk.addActionListener(evntList);
		
		// Prepare the Cancel button
		btnCancel = new JButton("Close");
		btnCancel.setMnemonic('C');
		btnCancel.setIcon(new ImageIcon(getClass().getResource("res/img/closewindow.png")));
		btnCancel.addActionListener(evntList);
		
		// Add the buttons to the buttons Panel
		btnsPanel.add(btnOk);
		btnsPanel.add(btnCancel);
		
		// Add with North BorderLayout constraint to SELF
		getContentPane().add(dataPanel, BorderLayout.NORTH);
		// Add with South BorderLayout constraint to SELF
		getContentPane().add(btnsPanel, BorderLayout.SOUTH);
		
		// Set the Ok Button as default for Dialog Window
		getRootPane().setDefaultButton(btnOk);
		
		// Set window size
		setSize(190, 140);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// Center window
		setLocationRelativeTo(owner);
		setResizable(false);
		
		// Save server connection reference
		this.serverConn = serverConn;
	}
	
	private class EvntListener implements ActionListener {
		/**
		 * Both buttons close the dialog. Only an ID that is not a number keeps it open. Login
		 * closes it without waiting for the server's answer.
		 */
		public void actionPerformed(ActionEvent e) {
			// Test what button was pressed
			if(e.getSource() == btnOk) {
				// Check if a valid number was set in text field for ID
				try {
					// Parsed only as a check: empty text, letters or a value beyond int range all
					// end up in the catch.
					Integer.parseInt(txtID.getText());
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(LoginDialog.this, "The ID you typed is not a valid number. Try again!");
					txtID.requestFocus();
					return;
				}
				
				// At this point we have all the data required.
				// We are ready to start the login process!
				CommData data = new CommData();
				// Set the command to be executed by the server
				data.setCmd(CommData.CMD_LOGIN_REQUEST);
				// Set the user who logs in and his password
				data.setFrom(Integer.parseInt(txtID.getText()));
				data.setData(new String(txtPasswd.getPassword()));
				
				// Establish server connection and send data
				// If connection is succesful we send the data
				if(serverConn.connect())
					serverConn.sendData(data);
			}
			// Hide ourselves
			LoginDialog.this.setVisible(false);
			// Close the dialog and free resources
			LoginDialog.this.dispose();
		}
	}
}
