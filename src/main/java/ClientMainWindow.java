import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Main frame holding the logo, the contact list, and a menu button with a status label. Which menu
 * items are enabled follows the connection state set by setStatusOnline and setStatusOffline.
 */
public class ClientMainWindow extends JFrame {
	private LogoPanel logoPanel;
	// Contact List
	private ContactList contactList;
	// Lower panel (menu button and status label)
	private JPanel bottomPanel;
	// Menu button and menu
	private JButton menuButton;
	private JLabel statusLabel;
	private JPopupMenu menu;
	private JMenuItem mnuOptions, mnuRegUser, mnuAddContact, mnuConnect, mnuDisconnect;
	// Server connection
	private ServerConnection serverConn;
	
	public ClientMainWindow(String version) {
		super("IM Café v" + version);
		
		// Get content pane
		Container container = getContentPane();
		
		// Create logo panel (it has also its "paint" method)
		logoPanel = new LogoPanel(this, getClass().getResource("res/img/logo.png"));
		
		// Create server connection
		serverConn = new ServerConnection(this);
		
		// Create Contact List
		contactList = new ContactList(serverConn);
		
		// Start building the menu options popup menu
		menu = new JPopupMenu();
		// Options menu
		mnuOptions = menu.add("Options");
		mnuOptions.setIcon(new ImageIcon(getClass().getResource("res/img/options.png")));
		mnuOptions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ClientConfigDialog config = new ClientConfigDialog(ClientMainWindow.this);
				config.show();
			}
		});
		// Add Separtor after Options menu item
		menu.addSeparator();
		// Register Users menu
		mnuRegUser = menu.add("Register a new user");
		mnuRegUser.setIcon(new ImageIcon(getClass().getResource("res/img/adduser.png")));
		mnuRegUser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AddNewUserDialog adduser = new AddNewUserDialog(ClientMainWindow.this, serverConn);
				adduser.show();
			}
		});
		// Add new contact menu
		mnuAddContact = menu.add("Add a new contact");
		mnuAddContact.setIcon(new ImageIcon(getClass().getResource("res/img/addcontact.png")));
		// Starts disabled, as does Disconnect, matching the Offline label set below.
		// setStatusOnline enables both and disables Connect.
		mnuAddContact.setEnabled(false);
		mnuAddContact.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AddNewContactDialog addcontact = new AddNewContactDialog(ClientMainWindow.this, serverConn);
				addcontact.show();
			}
		});
		// Add Separtor after Add new contact item
		menu.addSeparator();
		// Connect to server menu
		mnuConnect = menu.add("Connect");
		mnuConnect.setIcon(new ImageIcon(getClass().getResource("res/img/connect.png")));
		mnuConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LoginDialog login = new LoginDialog(ClientMainWindow.this, serverConn);
				login.show();
			}
		});
		// Disconnect from server menu
		mnuDisconnect = menu.add("Disconnect");
		mnuDisconnect.setIcon(new ImageIcon(getClass().getResource("res/img/disconnect.png")));
		mnuDisconnect.setEnabled(false);
		mnuDisconnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setStatusOffline();
			}
		});
		
		// Create menu Button and add action listener
		menuButton = new JButton("Menu");
		menuButton.setIcon(new ImageIcon(getClass().getResource("res/img/menu.png")));
		menuButton.setMnemonic('M');
		menuButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Display popup menu
				menu.show(menuButton, menuButton.getX(), menuButton.getY() - menu.getHeight());
				// Shown a second time because the popup has zero height until it has been shown
				// once. The first call sizes it, so this call can place it above the button.
				menu.show(menuButton, menuButton.getX(), menuButton.getY() - menu.getHeight());
			}
		});
		
		// Create bottom panel and Layout
		bottomPanel = new JPanel();
		// One row and two columns, with a 3-pixel horizontal gap between the button and the label.
		bottomPanel.setLayout(new GridLayout(1, 2, 3, 0));

		// Create status label
		statusLabel = new JLabel("Offline");
		statusLabel.setIcon(new ImageIcon(getClass().getResource("res/img/offline.png")));
		
		// Add menuButton and statusLabel to bottomPanel
		bottomPanel.add(menuButton);
		bottomPanel.add(statusLabel);
		
		// Add logo, contact list and menu Button to container
		container.add(logoPanel, BorderLayout.NORTH);
		// The scroll pane wraps the list component taken from ContactList, so long lists scroll
		// inside the fixed 200x400 frame.
		container.add(new JScrollPane(contactList.getList()), BorderLayout.CENTER);
		container.add(bottomPanel, BorderLayout.SOUTH);
		
		// Set frame size, icon, etc.
		setSize(200, 400);
		setIconImage(new ImageIcon(getClass().getResource("res/img/imcafe.png")).getImage());
		setResizable(false);
		
		// Place frame to right bottom
		FrameUtils.putFrameOnCorner(this);
		// Set listener for windowEvents
		addWindowListener(new WindowAdapter() {
			// Override windowClosing
			public void windowClosing(WindowEvent e) {
				// Close connection and all resources
				// and disconnect from server if currently connected
				setStatusOffline();
			}
		});
		
		// Show frame
		setVisible(true);

		System.out.println("Client program started! Have fun! ;-)");
	}
	
	public ContactList getContactList() {
		return contactList;
	}
	
	public void enableAddContactMenu() {
		mnuAddContact.setEnabled(true);
	}
	
	public void disableAddContactMenu() {
		mnuAddContact.setEnabled(false);
	}
	
	public void enableConnectMenu() {
		mnuConnect.setEnabled(true);
	}
	
	public void disableConnectMenu() {
		mnuConnect.setEnabled(false);
	}
	
	public void enableDisconnectMenu() {
		mnuDisconnect.setEnabled(true);
	}
	
	public void disableDisconnectMenu() {
		mnuDisconnect.setEnabled(false);
	}
	
	/**
	 * Online and offline each set all three menu items, so the menu state depends only on the last
	 * of these calls.
	 */
	public void setStatusOnline() {
		statusLabel.setText("Online");
		statusLabel.setIcon(new ImageIcon(getClass().getResource("res/img/online.png")));
		
		enableAddContactMenu();
		disableConnectMenu();
		enableDisconnectMenu();
	}
	
	/**
	 * Runs from the Disconnect item and from windowClosing, so it may run while already offline.
	 * It always clears the contact list and then calls disconnect.
	 */
	public void setStatusOffline() {
		statusLabel.setText("Offline");
		statusLabel.setIcon(new ImageIcon(getClass().getResource("res/img/offline.png")));
		
		disableAddContactMenu();
		enableConnectMenu();
		disableDisconnectMenu();
		// Clear contact list if disconnected from server
		contactList.clearList();
		
		// Disconnect from server
		serverConn.disconnect();
	}
	
	/**
	 * Static nested class, so the window reference has to be passed in explicitly.
	 */
	private static class LogoPanel extends JPanel {
		private ImageIcon logoImage;
		private final ClientMainWindow owner;
		
		public LogoPanel(ClientMainWindow owner, URL img) {
			super();
			
			this.owner = owner;
			// Cache logo icon image
			logoImage = new ImageIcon(img);
		}
		
		/**
		 * super.paint clears the background first. The logo is drawn at 0,0, so it is cropped on
		 * the right when the frame is narrower than the image.
		 */
		public void paint(Graphics g) {
			// Clear background
			super.paint(g);
			// Draw logo
			g.drawImage(logoImage.getImage(), 0, 0, this);
		}
		
		/**
		 * The icon size is the preferred size, so BorderLayout.NORTH gives the panel exactly the
		 * logo height.
		 */
		public Dimension getPreferredSize() {
			return new Dimension(logoImage.getIconWidth(), logoImage.getIconHeight());
		}
	}
}
