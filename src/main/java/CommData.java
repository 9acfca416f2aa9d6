import java.io.Serializable;

/**
 * Message unit sent through ServerConnection.sendData. Not every field is used by every command:
 * registration sets only cmd and data, while an add-contact request sets cmd, from and to.
 */
public class CommData implements Serializable {
	// Commands from client
	public static final int CMD_REGISTER_USER = 0;				// User registration request
	public static final int CMD_LOGIN_REQUEST = 1;				// Login request
	public static final int CMD_LOGIN_GRANTED = 2;				// Login granted
	public static final int CMD_USER_IS_ONLINE = 3;				// Update Contact list: client is online
	public static final int CMD_USER_IS_OFFLINE = 4;			// Update Contact list: client is offline
	public static final int CMD_INSTANT_MESSAGE = 5;			// Instant Message
	public static final int CMD_ADD_CONTACT_REQ = 6;			// Add Contact request
	public static final int CMD_ADD_CONTACT_OK = 7;				// Add Contact OK from server
	public static final int CMD_REMOVE_CONTACT_REQ = 8;			// Remove Contact request
	public static final int CMD_REMOVE_CONTACT_OK = 9;			// Remove Contact OK from server
	public static final int CMD_REQUEST_USER_STATUS = 10;		// Request Contact status from server
	public static final int CMD_USER_STATUS_REPLY = 11;			// Reply of server to request CMD_REQUEST_USER_STATUS
	public static final int CMD_GENERIC_MESSAGE = 12;			// Generic message
	
	// Data fields
	private int cmd;
	private int from;
	private int to;
	private int sessionID;
	private String data;
	
	public CommData() {
		// -1 marks a numeric field as unset; data stays null until setData is called.
		cmd = -1;
		from = -1;
		to = -1;
		sessionID = -1;
		data = null;
	}
	
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	
	public void setFrom(int from) {
		this.from = from;
	}
	
	public void setTo(int to) {
		this.to = to;
	}
	
	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	public int getCmd() {
		return cmd;
	}
	
	public int getFrom() {
		return from;
	}
	
	public int getTo() {
		return to;
	}
	
	public int getSessionID() {
		return sessionID;
	}
	
	public String getData() {
		return data;
	}
}
