import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class FrameUtils {
	/**
	 * The frame must already have its size, since its width and height set the position.
	 */
	public static void putFrameOnCorner(Frame frame) {
		// Get the usable area of the screen (without task bars)
		Rectangle area = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Place the frame on its bottom-right corner
		frame.setLocation(area.x + area.width - frame.getWidth(), area.y + area.height - frame.getHeight());
	}
}
