/*
 * Drives MasterFrame the way a user does, on the Swing event thread: a drop of the two halves of
 * the sample onto the message area loads them, the dataset viewer shows them, and the check button
 * writes the selected output files. The find, loadedFrame, drop and button helpers are shared with
 * MenuJobsTest. Setup and Control hold static settings, so tests set them before building the
 * frame and restore them afterwards.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import check.Control;
import main.Setup;

class MasterFrameTest {

	static <T extends Component> Vector<T> find(Container c, Class<T> type) {
		// Collects matches depth-first through all nested containers, in component order, so
		// get(0) is the first match in that order.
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
		// Set before the frame is built, so the path field starts with this value.
		Setup.outdir = "/tmp/ensdf-out";
		// A one-element array lets the lambda run on the event thread hand the frame back.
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

	// the sample file dropped on the message area as two files, the way a user drops them
	static MasterFrame loadedFrame(File dir) throws Exception {
		List<String> lines = Files.readAllLines(new File("src/test/resources/152sm.ens").toPath());
		File a = new File(dir, "a.ens"), b = new File(dir, "b.ens");
		Files.write(a.toPath(), lines.subList(0, 12));
		Files.write(b.toPath(), lines.subList(13, lines.size()));
		MasterFrame[] frame = new MasterFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new MasterFrame();
			drop(frame[0], a, b);
		});
		return frame[0];
	}

	static void drop(MasterFrame frame, File... dropped) {
		JTextArea area = find(frame.getContentPane(), JTextArea.class).get(0);
		// Offers only the file-list flavor, which is what a drop of files from a file manager
		// carries.
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return flavor.equals(DataFlavor.javaFileListFlavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return List.of(dropped);
			}
		};
		// importData is called directly on the area's handler, which does the same work as a real
		// drop without a mouse.
		area.getTransferHandler().importData(new TransferHandler.TransferSupport(area, files));
	}

	@Test
	void droppedFilesLoadAndViewDatasets(@TempDir File dir) throws Exception {
		MasterFrame frame = loadedFrame(dir);
		try {
			assertTrue(find(frame.getContentPane(), JTextArea.class).get(0).getText().contains("Done loading"));
			assertEquals(3, frame.data.nENSDF());
			// A null event is enough because the handler does not read it.
			SwingUtilities.invokeAndWait(() -> frame.itemViewDatasetActionPerformed(null));
			DatasetViewerFrame viewer = null;
			// The viewer opens as a separate window, so it is found among the showing windows.
			for (Window w : Window.getWindows()) {
				if (w instanceof DatasetViewerFrame && w.isShowing()) {
					viewer = (DatasetViewerFrame) w;
				}
			}
			String text = find(viewer.getContentPane(), JTextArea.class).get(0).getText();
			assertTrue(text.startsWith("152SM    ADOPTED LEVELS, GAMMAS"));
			// Index 2 selects the third dataset, the (N,N'G) one, which is 10 lines long.
			find(viewer.getContentPane(), javax.swing.JComboBox.class).get(0).setSelectedIndex(2);
			text = find(viewer.getContentPane(), JTextArea.class).get(0).getText();
			assertTrue(text.startsWith("152SM    152SM(N,N'G)"));
			assertEquals(10, text.split("\n").length);
			viewer.dispose();
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	static <T extends javax.swing.AbstractButton> T button(Container c, Class<T> type, String text) {
		// The first component of the type whose text matches; get throws if there is none.
		return find(c, type).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	@Test
	void startCheckingWritesTheChosenOutputs(@TempDir File dir) throws Exception {
		MasterFrame frame = loadedFrame(dir);
		Setup.outdir = dir.getPath();
		try {
			SwingUtilities.invokeAndWait(() -> {
				// Unchecking .gam leaves it out of the written files and of Setup.outexts.
				button(frame.getContentPane(), JCheckBox.class, ".gam").setSelected(false);
				frame.checkButtonActionPerformed(null);
			});
			for (String ext : List.of("rpt", "lev", "gle", "mrg", "avg", "fed")) {
				assertTrue(new File(dir, "152." + ext).exists(), ext);
			}
			assertFalse(new File(dir, "152.gam").exists());
			// The avg file holds the weighted average of the 688.670 gamma.
			assertTrue(Files.readString(new File(dir, "152.avg").toPath()).contains("weighted:   688.670 5"));
			assertTrue(button(frame.getContentPane(), JButton.class, "View groups").isEnabled());
			assertEquals("rpt:lev:gle:mrg:avg:fed", Setup.outexts);
		} finally {
			// The check writes these choices into static settings; they are restored so later
			// tests start with all outputs on.
			Control.writeGAM = true;
			Setup.outexts = "";
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}
}
