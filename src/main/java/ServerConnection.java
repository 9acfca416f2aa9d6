import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Holds at most one connection. socket is null while disconnected. Packets are handled only on the
 * Swing event thread.
 */
public class ServerConnection {
	private ClientMainWindow mainWindow;
	private Socket socket;
	private ObjectOutputStream oos;
	// ID of the logged in user (-1 until logged in)
	private int userID = -1;
	
	public ServerConnection(ClientMainWindow mainWindow) {
		// Save main window reference
		this.mainWindow = mainWindow;
	}
	
	/**
	 * Once connected, later calls reuse the socket and do not read the config again.
	 */
	public boolean connect() {
		// Nothing to do if already connected
		if(socket != null)
			return true;
		
		// Read the server address from config file
		ClientConfigData config = ClientConfigDialog.readConfigData(mainWindow);
		
		// Open the connection and its streams
		ObjectInputStream ois;
		try {
			// A port outside 0..65535, e.g. 70000, throws IllegalArgumentException, which is
			// caught below like an I/O failure.
			socket = new Socket(config.getServerIP(), config.getServerPort());
			oos = new ObjectOutputStream(socket.getOutputStream());
			oos.flush();
			// Created after the output header is flushed. This constructor blocks until the peer's
			// header arrives, and the server opens its streams in the same order, so input first
			// on both sides would deadlock.
			ois = new ObjectInputStream(socket.getInputStream());
			// The server sends only data packets
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("CommData;!*"));
		} catch(IOException | IllegalArgumentException e) {
			// Drops a half-opened socket, so the next connect starts over.
			disconnect();
			JOptionPane.showMessageDialog(mainWindow, "Could not connect to the server at " + config.getServerIP() + ":" + config.getServerPort() + ".");
			return false;
		}
		
		// Start reading what the server sends
		new ServerReader(socket, ois).start();
		return true;
	}
	
	public void sendData(CommData data) {
		// Write the data packet to the server
		try {
			// oos is set only by a successful connect, so callers check connect first.
			oos.writeObject(data);
			oos.flush();
		} catch(IOException e) {
			JOptionPane.showMessageDialog(mainWindow, "Could not send data to the server.");
		}
	}
	
	public int getUserID() {
		return userID;
	}
	
	public void disconnect() {
		// Close the connection if currently connected
		if(socket != null) {
			try {
				// Closing makes the reader's blocked readObject throw, which ends its thread.
				socket.close();
			} catch(IOException e) {
			}
		}
		socket = null;
		userID = -1;
	}
	
	private void dataReceived(CommData data) {
		ContactList contactList = mainWindow.getContactList();
		// Act on the command sent by the server
		switch(data.getCmd()) {
		case CommData.CMD_LOGIN_GRANTED:
			// The server puts the user's own ID in "to".
			userID = data.getTo();
			mainWindow.setStatusOnline();
			break;
		case CommData.CMD_ADD_CONTACT_OK:
			contactList.addContact(data.getFrom(), data.getData());
			break;
		case CommData.CMD_USER_IS_ONLINE:
			contactList.setContactStatus(data.getFrom(), true);
			break;
		case CommData.CMD_USER_IS_OFFLINE:
			contactList.setContactStatus(data.getFrom(), false);
			break;
		case CommData.CMD_INSTANT_MESSAGE:
			JOptionPane.showMessageDialog(mainWindow, "Message from " + contactList.getContactName(data.getFrom()) + ":\n" + data.getData());
			break;
		case CommData.CMD_GENERIC_MESSAGE:
			JOptionPane.showMessageDialog(mainWindow, data.getData());
			break;
		}
	}
	
	private class ServerReader extends Thread {
		private final Socket readerSocket;
		private final ObjectInputStream readerStream;
		
		public ServerReader(Socket socket, ObjectInputStream ois) {
			readerSocket = socket;
			readerStream = ois;
			// Daemon, so a reader still blocked on the socket does not keep the JVM running.
			setDaemon(true);
		}
		
		public void run() {
			try {
				// Hand each data packet to the Swing event thread
				while(true) {
					final CommData data = (CommData) readerStream.readObject();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dataReceived(data);
						}
					});
				}
			} catch(Exception e) {
				// The connection is closed: go offline if it is still the current one
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// A reader of a socket that was replaced or dropped must not take the
						// current connection offline.
						if(socket == readerSocket)
							mainWindow.setStatusOffline();
					}
				});
			}
		}
	}
}
