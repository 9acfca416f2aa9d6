/*
 * Holds the server address and port that the client's config dialog serializes to a file and reads
 * back.
 */
import java.io.Serializable;

public class ClientConfigData implements Serializable {
	private String serverIP;
	private int serverPort;
	
	public ClientConfigData() {
		serverIP = "";
		// These defaults (empty address, port 1508) remain in effect when no saved config can be
		// read.
		serverPort = 1508;
	}
	
	public void setServerIP(String newIP) {
		serverIP = newIP;
	}
	
	public void setServerPort(int newPort) {
		serverPort = newPort;
	}
	
	public String getServerIP() {
		return serverIP;
	}
	
	public int getServerPort() {
		return serverPort;
	}
}
