import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * Swing list of the user's contacts, keyed by user ID, with each ID listed at most once.
 */
public class ContactList {
	private DefaultListModel<Contact> model;
	private JList<Contact> list;
	
	private ServerConnection serverConn;
	
	public ContactList(ServerConnection serverConn) {
		// Create the list and its data
		model = new DefaultListModel<Contact>();
		list = new JList<Contact>(model);
		
		// A double click on a contact sends it an instant message
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click with nothing selected, such as on an empty list, does nothing.
				if(e.getClickCount() == 2 && list.getSelectedValue() != null)
					sendMessage(list.getSelectedValue());
			}
		});
		
		// Save server connection reference
		this.serverConn = serverConn;
	}
	
	public JList<Contact> getList() {
		return list;
	}
	
	public void clearList() {
		model.clear();
	}
	
	/**
	 * A repeated ID is ignored, so the nick from the first add stays.
	 */
	public void addContact(int id, String nick) {
		// A new contact is Offline until the server says otherwise
		if(findContact(id) == -1)
			model.addElement(new Contact(id, nick));
	}
	
	/**
	 * An ID that is not listed is ignored.
	 */
	public void setContactStatus(int id, boolean online) {
		int index = findContact(id);
		if(index != -1) {
			// The contact is changed in place, so the model does not notice this change without
			// the set below.
			model.get(index).online = online;
			// Let the list repaint the contact
			model.set(index, model.get(index));
		}
	}
	
	public String getContactName(int id) {
		// The nick of a listed contact, else its ID
		int index = findContact(id);
		// An unlisted sender therefore shows as a number, e.g. "Message from 3:".
		return index == -1 ? String.valueOf(id) : model.get(index).nick;
	}
	
	private int findContact(int id) {
		for(int i = 0; i < model.size(); i++)
			if(model.get(i).id == id)
				return i;
		return -1;
	}
	
	private void sendMessage(Contact contact) {
		// Ask for the message (a cancelled or empty one is not sent)
		String text = JOptionPane.showInputDialog(list, "Message to " + contact.nick + ":");
		if(text == null || text.length() == 0)
			return;
		
		CommData data = new CommData();
		// Set the command to be executed by the server
		data.setCmd(CommData.CMD_INSTANT_MESSAGE);
		// Set the sender, the receiver and the message
		data.setFrom(serverConn.getUserID());
		data.setTo(contact.id);
		data.setData(text);
		
		// If connection is succesful we send the data
		if(serverConn.connect())
			serverConn.sendData(data);
	}
	
	private static class Contact {
		private final int id;
		private final String nick;
		private boolean online;
		
		public Contact(int id, String nick) {
			this.id = id;
			this.nick = nick;
		}
		
		/**
		 * This is the text the list shows, e.g. "bob (Online)".
		 */
		public String toString() {
			return nick + (online ? " (Online)" : " (Offline)");
		}
	}
}
