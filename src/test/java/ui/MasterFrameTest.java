package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import main.Setup;

class MasterFrameTest {

	static <T extends Component> Vector<T> find(Container c, Class<T> type) {
		Vector<T> out = new Vector<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				out.add(type.cast(child));
			}
			if (child instanceof Container) {
				out.addAll(find((Container) child, type));
			}
		}
		return out;
	}

	@Test
	void windowOpensWithTitleAndSavedOutputPath() throws Exception {
		Setup.outdir = "/tmp/ensdf-out";
		MasterFrame[] frame = new MasterFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new MasterFrame();
			frame[0].setVisible(true);
		});
		try {
			String message = find(frame[0].getContentPane(), JTextArea.class).get(0).getText();
			assertTrue(message.startsWith(frame[0].run.title()), message);
			assertEquals("/tmp/ensdf-out", find(frame[0].getContentPane(), JTextField.class).get(0).getText());
		} finally {
			SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		}
	}
}
