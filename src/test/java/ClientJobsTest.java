/*
 * Drives the client end to end as a user would, against an ImServer started once on a port the
 * system picks. Before each test, config.dat is rewritten to point at that server. Steps click
 * buttons and menu items reached by reflection on private fields, type into dialog fields, and
 * answer JOptionPane dialogs. Assertions read the status label, which menus are enabled and the
 * contact list text. Anything that may open a modal dialog is queued with invokeLater, so the test
 * thread stays free to await the dialog and answer it. Every window is disposed after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The client's jobs, run through its real windows and dialogs against ImServer on a free port.
// Tests run in target/, where they write config.dat.
class ClientJobsTest {
	static ImServer server;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system choose a free port; getPort then reports it to writeConfig.
		server = new ImServer(0);
		Thread thread = new Thread(server);
		// As a daemon, the accept loop does not keep the JVM alive once the tests end.
		thread.setDaemon(true);
		thread.start();
	}

	@BeforeEach
	void pointConfigAtServer() throws Exception {
		// Some tests overwrite or delete config.dat, so each test starts again from the server's
		// address.
		writeConfig(server.getPort());
	}

	@AfterEach
	void closeWindows() throws Exception {
		edt(() -> {
			for(Window window : Window.getWindows()) {
				if(window instanceof ClientMainWindow)
					((ClientMainWindow) window).setStatusOffline();
				// Disposed windows stop showing, so find and dialog cannot return a window left
				// over from an earlier test.
				window.dispose();
			}
		});
	}

	@Test
	void startOpensOfflineWindowOnBottomRightCorner() throws Exception {
		edt(() -> ClientMain.main(new String[0]));
		ClientMainWindow window = await(() -> (ClientMainWindow) find(ClientMainWindow.class));
		assertEquals("IM Café v1.0", window.getTitle());
		assertEquals(JFrame.EXIT_ON_CLOSE, window.getDefaultCloseOperation());
		assertEquals("Offline", status(window));
		assertMenus(window, true, false, false);
		assertEquals(0, window.getContactList().getList().getModel().getSize());
		Rectangle area = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// The frame is placed at area.x + area.width - width. For example, a 1920-wide area and a
		// 300-wide frame give x = 1620, and 1620 + 300 meets the right edge.
		assertEquals(area.x + area.width, window.getX() + window.getWidth());
		assertEquals(area.y + area.height, window.getY() + window.getHeight());
	}

	@Test
	void optionsSavesServerAddressAndShowsItAgain() throws Exception {
		// Without the file, opening the options reports a read failure and falls back to defaults:
		// a blank IP and port 1508.
		new File("config.dat").delete();
		ClientMainWindow window = newClient();
		click(window, "mnuOptions");
		assertEquals("Could not read config file. Getting default values!", answer(null));
		JDialog dialog = dialog("Client Config");
		assertEquals("", text(dialog, "txtIP"));
		assertEquals("1508", text(dialog, "txtPort"));
		// A port that is not a number is not saved, and the dialog stays open
		type(dialog, "txtPort", "abc");
		click(dialog, "btnSave");
		assertEquals("The port you typed is not a valid number. Try again!", answer(null));
		assertTrue(dialog.isShowing());
		type(dialog, "txtIP", "127.0.0.1");
		type(dialog, "txtPort", "4321");
		click(dialog, "btnSave");
		// The dialog closes only once a numeric port has been saved.
		await(() -> !dialog.isShowing());
		click(window, "mnuOptions");
		JDialog reopened = dialog("Client Config");
		assertEquals("127.0.0.1", text(reopened, "txtIP"));
		assertEquals("4321", text(reopened, "txtPort"));
	}

	@Test
	void registerTellsTheNewUserID() throws Exception {
		String message = register(newClient(), "ann");
		// The reply must hold exactly one run of digits, the ID, so that id() can extract it.
		assertTrue(message.matches("\\D*\\d+\\D*"), message);
	}

	@Test
	void registrationChecksKeepTheRequestFromBeingSent() throws Exception {
		ClientMainWindow window = newClient();
		click(window, "mnuRegUser");
		JDialog dialog = dialog("Register a new User");
		// A failed check leaves the dialog open, so each submit reuses it and returns the message
		// it produced.
		assertEquals("You must specify a Nickname!", submit(dialog, "", "pw", "pw"));
		assertEquals("You must specify a Password!", submit(dialog, "ann", "", ""));
		assertEquals("The typed passwords are not equal!", submit(dialog, "ann", "pw", "px"));
		// The server splits the registration text on ':', so a nick containing it is refused
		// before sending.
		assertEquals("Invalid character ':' was found inside some info you entered. Please correct that!", submit(dialog, "a:n", "pw", "pw"));
		assertEquals("Invalid character ',' was found inside some info you entered. Please correct that!", submit(dialog, "ann", "p,w", "p,w"));
		assertTrue(dialog.isShowing());
	}

	@Test
	void connectGoesOnlineWithContactsAndTheirStatus() throws Exception {
		annListsBob();
		// Bob logs in first. When ann logs in again, the server sends each of her contacts
		// followed by USER_IS_ONLINE for those already online.
		login(bob, bobID);
		edt(() -> ann.setStatusOffline());
		login(ann, annID);
		assertMenus(ann, false, true, true);
		// Server packets reach the list through invokeLater, so the test waits for them.
		await(() -> contacts(ann).equals("bob (Online)"));
	}

	@Test
	void loginRefusalsLeaveTheWindowOffline() throws Exception {
		ClientMainWindow window = newClient();
		int id = id(register(window, "ann"));
		// A wrong password gets the server's message
		loginWith(window, String.valueOf(id), "wrong");
		// The server refuses with a GENERIC_MESSAGE, which the client shows as it is.
		assertEquals("Wrong user ID or password!", answer(null));
		// An ID that is not a number is not sent
		loginWith(window, "ann", "pw");
		// A non-numeric ID fails parseInt in the dialog, before any connection is made.
		assertEquals("The ID you typed is not a valid number. Try again!", answer(null));
		// With no server listening the connection fails
		edt(() -> window.setStatusOffline());
		// Binding and then closing a port yields one with nothing listening, so the connect is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		writeConfig(closed.getLocalPort());
		loginWith(window, String.valueOf(id), "pw");
		assertTrue(answer(null).startsWith("Could not connect to the server"));
		// So does a port out of range
		writeConfig(70000);
		loginWith(window, String.valueOf(id), "pw");
		assertEquals("Could not connect to the server at 127.0.0.1:70000.", answer(null));
		assertEquals("Offline", status(window));
		assertMenus(window, true, false, false);
	}

	@Test
	void addContactShowsItWithItsStatusOrTheServersMessage() throws Exception {
		annListsBob();
		// A listed contact is not listed twice
		addContact(ann, bobID);
		// 9999 is beyond the number of registered users, so the server's user lookup gives null.
		addContact(ann, 9999);
		assertEquals("There is no user with ID 9999.", answer(null));
		click(ann, "mnuAddContact");
		JDialog dialog = dialog("Add a new Contact");
		type(dialog, "txtID", "bob");
		click(dialog, "btnOk");
		assertEquals("The ID you typed is not a valid number. Try again!", answer(null));
		assertEquals("bob (Offline)", contacts(ann));
	}

	@Test
	void contactTurnsOnlineAndOfflineWithItsUser() throws Exception {
		annListsBob();
		login(bob, bobID);
		await(() -> contacts(ann).equals("bob (Online)"));
		// When bob's connection closes, the server removes him from online and sends
		// USER_IS_OFFLINE to ann.
		click(bob, "mnuDisconnect");
		await(() -> contacts(ann).equals("bob (Offline)"));
	}

	@Test
	void doubleClickSendsAMessageNamingTheSender() throws Exception {
		annListsBob();
		// To an offline contact the server answers with a message
		doubleClick(ann, "Hello?");
		// With bob offline, the server answers ann instead of forwarding the message.
		assertEquals("User " + bobID + " is not online.", answer(null));
		login(bob, bobID);
		await(() -> contacts(ann).equals("bob (Online)"));
		// A cancelled or empty message is not sent, so the first one bob sees is "Hi"
		doubleClick(ann, null);
		doubleClick(ann, "");
		doubleClick(ann, "Hi");
		// Bob has not listed ann yet, so getContactName falls back to her numeric ID.
		assertEquals("Message from " + annID + ":\nHi", answer(null));
		// Once listed, the sender is named by its nick
		addContact(bob, annID);
		// Ann is online, so bob receives ADD_CONTACT_OK and then USER_IS_ONLINE for her.
		await(() -> contacts(bob).equals("ann (Online)"));
		doubleClick(ann, "Hi again");
		assertEquals("Message from ann:\nHi again", answer(null));
	}

	@Test
	void disconnectOrLostServerTurnsTheWindowOffline() throws Exception {
		annListsBob();
		login(bob, bobID);
		click(ann, "mnuDisconnect");
		await(() -> status(ann).equals("Offline"));
		// Going offline empties the contact list.
		assertEquals("", contacts(ann));
		assertMenus(ann, true, false, false);
		// The server closing the connection has the same effect
		Socket socket = field(field(bob, "serverConn"), "socket");
		socket.shutdownInput();
		await(() -> status(bob).equals("Offline"));
		assertMenus(bob, true, false, false);
	}

	// Steps of the jobs, as a user takes them

	ClientMainWindow ann, bob;
	int annID, bobID;

	// Two new users: ann online with bob, offline, in her list
	void annListsBob() throws Exception {
		ann = newClient();
		bob = newClient();
		annID = id(register(ann, "ann"));
		bobID = id(register(bob, "bob"));
		login(ann, annID);
		addContact(ann, bobID);
		// Bob has never logged in, so the server sends him as a contact without an online status.
		await(() -> contacts(ann).equals("bob (Offline)"));
	}

	static ClientMainWindow newClient() throws Exception {
		// The one-slot array lets the lambda run on the event thread hand the window back.
		ClientMainWindow[] window = new ClientMainWindow[1];
		edt(() -> window[0] = new ClientMainWindow("1.0"));
		return window[0];
	}

	static String register(ClientMainWindow window, String nick) throws Exception {
		click(window, "mnuRegUser");
		return submit(dialog("Register a new User"), nick, "pw", "pw");
	}

	static String submit(JDialog dialog, String nick, String passwd, String cpasswd) throws Exception {
		type(dialog, "txtNick", nick);
		type(dialog, "txtPasswd", passwd);
		type(dialog, "txtCPasswd", cpasswd);
		click(dialog, "btnOk");
		return answer(null);
	}

	static void loginWith(ClientMainWindow window, String id, String passwd) throws Exception {
		click(window, "mnuConnect");
		JDialog dialog = dialog("Login");
		type(dialog, "txtID", id);
		type(dialog, "txtPasswd", passwd);
		// Does not wait; each caller awaits the result it expects, such as a status or a message.
		click(dialog, "btnOk");
	}

	static void login(ClientMainWindow window, int id) throws Exception {
		loginWith(window, String.valueOf(id), "pw");
		await(() -> status(window).equals("Online"));
	}

	static void addContact(ClientMainWindow window, int id) throws Exception {
		click(window, "mnuAddContact");
		JDialog dialog = dialog("Add a new Contact");
		type(dialog, "txtID", String.valueOf(id));
		click(dialog, "btnOk");
	}

	static void doubleClick(ClientMainWindow window, String message) throws Exception {
		JList<?> list = window.getContactList().getList();
		// invokeLater rather than invokeAndWait, because the double click opens a modal input
		// dialog that would block until answer closes it. The click count of 2 meets the list's
		// double-click check.
		SwingUtilities.invokeLater(() -> {
			list.setSelectedIndex(0);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		assertTrue(answer(message).startsWith("Message to "));
	}

	static void assertMenus(ClientMainWindow window, boolean connect, boolean addContact, boolean disconnect) throws Exception {
		assertEquals(connect, ((AbstractButton) field(window, "mnuConnect")).isEnabled());
		assertEquals(addContact, ((AbstractButton) field(window, "mnuAddContact")).isEnabled());
		assertEquals(disconnect, ((AbstractButton) field(window, "mnuDisconnect")).isEnabled());
	}

	static String status(ClientMainWindow window) throws Exception {
		return ((JLabel) field(window, "statusLabel")).getText();
	}

	static String contacts(ClientMainWindow window) {
		JList<?> list = window.getContactList().getList();
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < list.getModel().getSize(); i++)
			text.append(i == 0 ? "" : ", ").append(list.getModel().getElementAt(i));
		return text.toString();
	}

	// Swing helpers

	static void writeConfig(int port) throws Exception {
		ClientConfigData config = new ClientConfigData();
		config.setServerIP("127.0.0.1");
		config.setServerPort(port);
		// A serialized ClientConfigData, the same form the options test later reads back through
		// the dialog.
		try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("config.dat"))) {
			out.writeObject(config);
		}
	}

	// Waits for a message or input dialog, reads its text, types the input (null cancels) and closes it
	static String answer(String input) throws Exception {
		JOptionPane pane = await(() -> {
			JDialog dialog = (JDialog) find(JDialog.class);
			// A JOptionPane dialog holds the pane as its first content component; any other dialog
			// gives null, so polling continues.
			return dialog != null && dialog.getContentPane().getComponent(0) instanceof JOptionPane ? (JOptionPane) dialog.getContentPane().getComponent(0) : null;
		});
		String message = String.valueOf(pane.getMessage());
		edt(() -> {
			// An uninitialized input value makes showInputDialog return null, as a cancel does.
			// Setting the value closes the pane's dialog.
			pane.setInputValue(input == null ? JOptionPane.UNINITIALIZED_VALUE : input);
			pane.setValue(input == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
		});
		await(() -> !pane.isShowing());
		return message;
	}

	static JDialog dialog(String title) throws Exception {
		return await(() -> {
			JDialog dialog = (JDialog) find(JDialog.class);
			return dialog != null && dialog.getTitle().equals(title) ? dialog : null;
		});
	}

	// The newest showing window of a type
	static Window find(Class<?> type) {
		Window found = null;
		for(Window window : Window.getWindows())
			if(type.isInstance(window) && window.isShowing())
				found = window;
		return found;
	}

	static void click(Object owner, String button) throws Exception {
		// The field's type is taken from the assignment; a name that is not a button fails with
		// ClassCastException.
		AbstractButton b = field(owner, button);
		// Queued rather than waited on, since the click may open a modal dialog.
		SwingUtilities.invokeLater(b::doClick);
	}

	static void type(JDialog dialog, String textField, String text) throws Exception {
		JTextComponent field = field(dialog, textField);
		edt(() -> field.setText(text));
	}

	static String text(JDialog dialog, String textField) throws Exception {
		return ((JTextComponent) field(dialog, textField)).getText();
	}

	static int id(String registered) {
		// "Registration done! Your user ID is 12." keeps only "12", giving 12.
		return Integer.parseInt(registered.replaceAll("\\D", ""));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	static void edt(Runnable step) throws Exception {
		SwingUtilities.invokeAndWait(step);
	}

	// Polls until the value is there (or true), for at most five seconds
	static <T> T await(Callable<T> value) throws Exception {
		// Up to 5000 ms at 20 ms steps, roughly 250 polls.
		for(long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			T result = value.call();
			// Both values and predicates fit here: null or FALSE keep polling, and anything else
			// is returned.
			if(result != null && !Boolean.FALSE.equals(result))
				return result;
		}
		fail("Timed out waiting");
		// Not reached, because fail throws; it satisfies the compiler's need for a return.
		return null;
	}
}
