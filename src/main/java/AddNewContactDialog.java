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
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Modal dialog that asks for one numeric contact ID and sends an add-contact request from the
 * logged-in user. It closes whether or not the request could be sent.
 */
public class AddNewContactDialog extends JDialog {
	private JLabel lblID;
	private JTextField txtID;
	private JButton btnOk, btnCancel;
	private JPanel dataPanel;
	private JPanel btnsPanel;
	
	private ServerConnection serverConn;
	
	/**
	 * The third super argument makes the dialog modal, so show() in the caller blocks until this
	 * dialog is disposed.
	 */
	public AddNewContactDialog(Frame owner, ServerConnection serverConn) {
		super(owner, "Add a new Contact", true);
		
		// Label the text field for the ID
		lblID = new JLabel("Contact ID:");
		txtID = new JTextField();
		
		// Add the text field for the ID to the data panel
		dataPanel = new JPanel(new GridLayout(2, 1));
		dataPanel.add(lblID);
		dataPanel.add(txtID);
		
		// Prepare the buttons panel
		btnsPanel = new JPanel(new GridLayout(1, 2));
		
		// Create the event handler
		EvntListener evntList = new EvntListener();
		
		// Prepare the Ok button
		btnOk = new JButton("Add");
		btnOk.setMnemonic('A');
		// The path has no leading slash, so it resolves next to this class. The class is in the
		// default package, which means res/img at the classpath root. If the image is missing,
		// getResource returns null and the constructor fails.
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
		setSize(190, 100);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// Center window
		setLocationRelativeTo(owner);
		setResizable(false);
		
		// Save server connection reference
		this.serverConn = serverConn;
	}
	
	private class EvntListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Test what button was pressed
			if(e.getSource() == btnOk) {
				// Check if a valid number was set in text field for ID
				try {
					// Any int is accepted, including negative numbers and a leading sign. Empty
					// text, or a value beyond the int range such as 2147483648, throws and is
					// reported as invalid.
					Integer.parseInt(txtID.getText());
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(AddNewContactDialog.this, "The ID you typed is not a valid number. Try again!");
					txtID.requestFocus();
					return;
				}
				
				// At this point we have all the data required.
				// We are ready to start the request process for adding a Contact!
				CommData data = new CommData();
				// Set the command to be executed by the server
				data.setCmd(CommData.CMD_ADD_CONTACT_REQ);
				// Set the originator of this request
				data.setFrom(serverConn.getUserID());
				// Set the ID of the contact to add
				data.setTo(Integer.parseInt(txtID.getText()));
				
				// Establish server connection and send data
				// If connection is succesful we send the data
				if(serverConn.connect())
					serverConn.sendData(data);
			}
			// Hide ourselves
			AddNewContactDialog.this.setVisible(false);
			// Close the dialog and free resources
			AddNewContactDialog.this.dispose();
		}
	}
}
