import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal editor for server address and port, prefilled from config.dat or from the defaults.
 */
public class ClientConfigDialog extends JDialog {
	private Frame mainWindow;
	private ClientConfigData config;
	private JLabel lblIP, lblPort;
	private JTextField txtIP, txtPort;
	private JButton btnSave, btnClose;
	private JPanel dataPanel;
	private JPanel btnPanel;
	
	public ClientConfigDialog(Frame owner) {
		super(owner, "Client Config", true);
		
		// Get reference to mainWindow (owner)
		mainWindow = owner;
		
		// Read config data from file (or get default values)
		config = readConfigData(mainWindow);
		
		// The grid: 4 rows & 1 column - panel for labels/textfields
		dataPanel = new JPanel(new GridLayout(4, 1));
		// Create labels
		lblIP = new JLabel("Server IP:");
		lblPort = new JLabel("Server Port:");
		// Create textfields
		txtIP = new JTextField();
		txtIP.setText(config.getServerIP());
		txtPort = new JTextField();
		txtPort.setText(String.valueOf(config.getServerPort()));
		// Add to data panel
		dataPanel.add(lblIP);
		dataPanel.add(txtIP);
		dataPanel.add(lblPort);
		dataPanel.add(txtPort);
		
		// Buttons event listener
		BtnHandler evntHandler = new BtnHandler();
		
		// The grid: 1 row & 2 columns - panel for buttons
		btnPanel = new JPanel(new GridLayout(1, 2));
		// Create buttons
		btnSave = new JButton("Save");
		btnSave.setIcon(new ImageIcon(getClass().getResource("res/img/confirm.png")));
		btnSave.setMnemonic('S');
		btnSave.addActionListener(evntHandler);
		btnClose = new JButton("Close");
		btnClose.setIcon(new ImageIcon(getClass().getResource("res/img/closewindow.png")));
		btnClose.setMnemonic('C');
		btnClose.addActionListener(evntHandler);
		// Add to button panel
		btnPanel.add(btnSave);
		btnPanel.add(btnClose);
		
		// Add data panel and button panel
		getContentPane().add(dataPanel, BorderLayout.NORTH);
		getContentPane().add(btnPanel, BorderLayout.SOUTH);
		
		// We set Save (Ok dialog) button as default button
		getRootPane().setDefaultButton(btnSave);
		
		// Set dialog window size, default close operation and other
		setSize(180, 140);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(owner);
		setResizable(false);
	}
	
	/**
	 * Never returns null. A missing file, an unexpected class or a failed read shows a warning
	 * over mainWindow and yields the ClientConfigData defaults. "config.dat" is resolved against
	 * the working directory.
	 */
	public static ClientConfigData readConfigData(Frame mainWindow) {
		// Create ClientConfigData object
		ClientConfigData config = new ClientConfigData();
		// Declare needed streams
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		
		// Open the streams for reading data
		try {
			fis = new FileInputStream("config.dat");
			// resolveClass runs for each class descriptor in the stream, so any class other than
			// ClientConfigData stops the read before that class is loaded.
			ois = new ObjectInputStream(fis) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// The config file holds only a ClientConfigData object
					if(!ClientConfigData.class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in config file");
					return super.resolveClass(desc);
				}
			};
			// Read object data from file and save values in current config object
			ClientConfigData tmp = (ClientConfigData) ois.readObject();
			// Values are copied into the object created above, so a failure before this point
			// leaves every default in place.
			config.setServerIP(tmp.getServerIP());
			config.setServerPort(tmp.getServerPort());
			// Close streams
			ois.close();
			fis.close();
		} catch(Exception e) {
			// Show warning
			JOptionPane.showMessageDialog(mainWindow, "Could not read config file. Getting default values!");
		}
		return config;
	}
	
	/**
	 * Precondition: txtPort parses as an int. That parse sits outside the try, so callers validate
	 * first, as BtnHandler does. The in-memory config keeps the new values even when the file
	 * write then fails.
	 */
	private void writeConfigData() {
		// Declare needed streams
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		// Set values in ClientConfigData object
		config.setServerIP(txtIP.getText());
		config.setServerPort(Integer.parseInt(txtPort.getText()));
		
		// Open the streams for writing data
		try {
			fos = new FileOutputStream("config.dat");
			oos = new ObjectOutputStream(fos);
			// Write data of this object to file
			oos.writeObject(config);
			// And close streams
			oos.flush();
			oos.close();
			fos.close();
		} catch(Exception e) {
			// Show warning
			JOptionPane.showMessageDialog(mainWindow, "Could not write to config file.");
		}
	}
	
	private class BtnHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Save closes the dialog only once the port parses as an int. Close skips straight to
			// hiding and disposing.
			if(e.getSource() == btnSave) {
				// Check if a valid number was set in text field for port
				try {
					Integer.parseInt(txtPort.getText());
				} catch(Exception ex) {
					JOptionPane.showMessageDialog(ClientConfigDialog.this, "The port you typed is not a valid number. Try again!");
					txtPort.requestFocus();
					return;
				}
				// Write config data to file
				writeConfigData();
			}
			// For save button operation is saving data
			// For close button operation is only close the window!
			ClientConfigDialog.this.setVisible(false);
			ClientConfigDialog.this.dispose();
		}
	}
}
