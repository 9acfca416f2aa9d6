// Stand-in for the IM Café server, which this project does not hold: it keeps its users in
// memory, serves each connection on its own thread and answers the client's CommData requests.
// Start it with: java -cp target/classes stubs/ImServer.java [port]   (port 1508 when none is given)
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImServer implements Runnable {
	private final ServerSocket serverSocket;
	// Registered users by ID, and the connections of the online ones
	private final List<User> users = new ArrayList<User>();
	private final Map<Integer, Connection> online = new HashMap<Integer, Connection>();
	
	public ImServer(int port) throws IOException {
		serverSocket = new ServerSocket(port);
	}
	
	public static void main(String[] args) throws IOException {
		ImServer server = new ImServer(args.length > 0 ? Integer.parseInt(args[0]) : 1508);
		System.out.println("IM Café server stand-in listening on port " + server.getPort());
		server.run();
	}
	
	public int getPort() {
		return serverSocket.getLocalPort();
	}
	
	public void run() {
		// Serve each connection on its own thread
		try {
			while(true)
				new Thread(new Connection(serverSocket.accept())).start();
		} catch(IOException e) {
			System.out.println("Server stopped: " + e.getMessage());
		}
	}
	
	private User user(int id) {
		return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
	}
	
	private static CommData packet(int cmd, int from, String data) {
		CommData packet = new CommData();
		packet.setCmd(cmd);
		packet.setFrom(from);
		packet.setData(data);
		return packet;
	}
	
	// Tell every online user who lists this one that its status changed
	private void tellWatchers(int id, int cmd) {
		for(Map.Entry<Integer, Connection> entry : online.entrySet())
			if(user(entry.getKey()).contacts.contains(id))
				entry.getValue().send(packet(cmd, id, null));
	}
	
	private static class User {
		private final String nick, passwd;
		private final Set<Integer> contacts = new LinkedHashSet<Integer>();
		
		User(String nick, String passwd) {
			this.nick = nick;
			this.passwd = passwd;
		}
	}
	
	private class Connection implements Runnable {
		private final Socket socket;
		private ObjectOutputStream out;
		private int userID = -1;
		
		Connection(Socket socket) {
			this.socket = socket;
		}
		
		public void run() {
			try {
				out = new ObjectOutputStream(socket.getOutputStream());
				out.flush();
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				// Clients send only data packets
				in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("CommData;!*"));
				while(true) {
					CommData data = (CommData) in.readObject();
					synchronized(ImServer.this) {
						handle(data);
					}
				}
			} catch(Exception e) {
				// The client went away: tell its watchers
				synchronized(ImServer.this) {
					if(online.get(userID) == this) {
						online.remove(userID);
						tellWatchers(userID, CommData.CMD_USER_IS_OFFLINE);
					}
				}
			}
		}
		
		private void send(CommData data) {
			try {
				out.writeObject(data);
				out.flush();
			} catch(IOException e) {
				// The reading thread of that connection sees it closed
			}
		}
		
		// Send a contact, then its status when it is online
		private void sendContact(int id) {
			send(packet(CommData.CMD_ADD_CONTACT_OK, id, user(id).nick));
			if(online.containsKey(id))
				send(packet(CommData.CMD_USER_IS_ONLINE, id, null));
		}
		
		private void handle(CommData data) {
			switch(data.getCmd()) {
			case CommData.CMD_REGISTER_USER:
				// data is nick:first:last:email:passwd
				String[] info = data.getData().split(":");
				users.add(new User(info[0], info[4]));
				send(packet(CommData.CMD_GENERIC_MESSAGE, -1, "Registration done! Your user ID is " + users.size() + "."));
				break;
			case CommData.CMD_LOGIN_REQUEST:
				User user = user(data.getFrom());
				if(user == null || !user.passwd.equals(data.getData())) {
					send(packet(CommData.CMD_GENERIC_MESSAGE, -1, "Wrong user ID or password!"));
					break;
				}
				userID = data.getFrom();
				online.put(userID, this);
				CommData granted = packet(CommData.CMD_LOGIN_GRANTED, -1, null);
				granted.setTo(userID);
				send(granted);
				for(int id : user.contacts)
					sendContact(id);
				tellWatchers(userID, CommData.CMD_USER_IS_ONLINE);
				break;
			case CommData.CMD_ADD_CONTACT_REQ:
				if(user(data.getTo()) == null) {
					send(packet(CommData.CMD_GENERIC_MESSAGE, -1, "There is no user with ID " + data.getTo() + "."));
					break;
				}
				user(data.getFrom()).contacts.add(data.getTo());
				sendContact(data.getTo());
				break;
			case CommData.CMD_INSTANT_MESSAGE:
				Connection to = online.get(data.getTo());
				if(to == null)
					send(packet(CommData.CMD_GENERIC_MESSAGE, -1, "User " + data.getTo() + " is not online."));
				else
					to.send(data);
				break;
			}
		}
	}
}
