import javax.swing.JFrame;

/**
 * The version given to the window shows in its title, as "IM Café v1.0".
 */
public class ClientMain {
	public static void main(String[] args) {
		// Open the main window; closing it ends the program
		new ClientMainWindow("1.0").setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
