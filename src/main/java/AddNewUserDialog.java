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
 * Modal registration dialog. Only nickname and password are required; first name, last name and
 * email may be left empty.
 */
public class AddNewUserDialog extends JDialog {
	private JLabel lblNick, lblFName, lblLName, lblEmail, lblPasswd, lblCPasswd;
	private JTextField txtNick, txtFName, txtLName, txtEmail;
	private JPasswordField txtPasswd, txtCPasswd;
	private JButton btnOk, btnCancel;
	private JPanel dataPanel;
	private JPanel btnsPanel;
	
	private ServerConnection serverConn;
	
	public AddNewUserDialog(Frame owner, ServerConnection serverConn) {
		super(owner, "Register a new User", true);
		
		// Label the text fields
		lblNick = new JLabel("Nickname:");
		lblFName = new JLabel("First Name:");
		lblLName = new JLabel("Last Name:");
		lblEmail = new JLabel("Email:");
		lblPasswd = new JLabel("Password:");
		lblCPasswd = new JLabel("Confirm Password:");
		// Prepare the text fields
		txtNick = new JTextField();
		txtFName = new JTextField();
		txtLName = new JTextField();
		txtEmail = new JTextField();
		txtPasswd = new JPasswordField();
		txtCPasswd = new JPasswordField();
		
		// Add the text fields to the data panel
		dataPanel = new JPanel(new GridLayout(12, 1));
		// The grid has 12 rows for six label and field pairs. Adding a pair means raising the row
		// count, or GridLayout adds a second column.
		dataPanel.add(lblNick);
		dataPanel.add(txtNick);
		dataPanel.add(lblFName);
		dataPanel.add(txtFName);
		dataPanel.add(lblLName);
		dataPanel.add(txtLName);
		dataPanel.add(lblEmail);
		dataPanel.add(txtEmail);
		dataPanel.add(lblPasswd);
		dataPanel.add(txtPasswd);
		dataPanel.add(lblCPasswd);
		dataPanel.add(txtCPasswd);
		
		// Prepare the buttons panel
		btnsPanel = new JPanel(new GridLayout(1, 2));
		
		// Create the event handler
		EvntListener evntList = new EvntListener();
		
		// Prepare the Ok button
		btnOk = new JButton("Add");
		btnOk.setMnemonic('A');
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
		setSize(195, 330);
		// Closing with the window button disposes the dialog without sending anything, the same as
		// Close.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// Center window
		setLocationRelativeTo(owner);
		setResizable(false);
		
		// Save server connection reference
		this.serverConn = serverConn;
	}
	
	private class EvntListener implements ActionListener {
		/**
		 * Checks run in order: nickname, password, confirmation, separators. The first failure
		 * shows a message and returns with the dialog still open. Only Add sends; Close falls
		 * through to dispose.
		 */
		public void actionPerformed(ActionEvent e) {
			// Test what button was pressed
			if(e.getSource() == btnOk) {
				// Check required fields (only Nickname and Passwd fields are required) 
				if(txtNick.getText().length() == 0) {
					JOptionPane.showMessageDialog(AddNewUserDialog.this, "You must specify a Nickname!");
					txtNick.requestFocus();
					return;
				}
				// We have to handle a password in a different way!
				String passwd = new String(txtPasswd.getPassword());
				// Only emptiness is tested, here and for the nickname, so values made only of
				// spaces pass.
				if(passwd.length() == 0) {
					JOptionPane.showMessageDialog(AddNewUserDialog.this, "You must specify a Password!");
					txtPasswd.requestFocus();
					return;
				}
				
				// Now we have to test if the two typed passwords are equal
				String cpasswd = new String(txtCPasswd.getPassword());
				// compareTo returns 0 only for identical strings, so an empty confirmation against
				// a typed password counts as a mismatch.
				if(passwd.compareTo(cpasswd) != 0) {
					JOptionPane.showMessageDialog(AddNewUserDialog.this, "The typed passwords are not equal!");
					txtPasswd.requestFocus();
					return;
				}
				
				// The server expect data as:
				// nick:name:lastname:email:passwd
				// So, we have to create a string containing those info.
				// We have to check every string for ':' and ',' to maintain data integrity
				String infoChecker = txtNick.getText() + txtFName.getText() + txtLName.getText() + txtEmail.getText() + passwd;
				// The five values are joined only so they can be scanned once. ':' is reported
				// before ',' when both occur. Empty optional fields are later sent as a single
				// space so all five fields stay present: nick bob and password pw with nothing
				// else gives "bob: : : :pw".
				if(infoChecker.indexOf(':') != -1) {
					JOptionPane.showMessageDialog(AddNewUserDialog.this, "Invalid character ':' was found inside some info you entered. Please correct that!");
					return;
				} else if(infoChecker.indexOf(',') != -1) {
					JOptionPane.showMessageDialog(AddNewUserDialog.this, "Invalid character ',' was found inside some info you entered. Please correct that!");
					return;
				}
				
				// Now we are sure data in the string is valid
				// The passwd variable is already valid
				String info = txtNick.getText() + ":" +
						(txtFName.getText().length() == 0 ? " " : txtFName.getText()) + ":" +
						(txtLName.getText().length() == 0 ? " " : txtLName.getText()) + ":" +
						(txtEmail.getText().length() == 0 ? " " : txtEmail.getText()) + ":" +
						passwd;
				
				// At this point we have all the data required.
				// We are ready to start the registration process!
				CommData data = new CommData();
				// Set the command to be executed by the server
				data.setCmd(CommData.CMD_REGISTER_USER);
				// Set the data in the packet
				data.setData(info);
				
				// Establish server connection and send data
				// If connection is succesful we send the data
				if(serverConn.connect())
					serverConn.sendData(data);
			}
			// Hide ourselves
			AddNewUserDialog.this.setVisible(false);
			// Close the dialog and free resources
			AddNewUserDialog.this.dispose();
		}
	}
}
