/*
 * Exercises MasterFrame's right-click menu and the windows it opens: group viewing with dataset
 * check boxes, creating Adopted and combined datasets, merge, save and clean-up jobs, refusal
 * messages before loading or checking, settings that come back after a restart, and the folder
 * view's new-folder action. Static settings in Setup and Control are reset and every window is
 * disposed after each test, because the frames change both. choose and dialogMessage stand in for
 * a user's clicks and for dismissing the message boxes.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ui.MasterFrameTest.button;
import static ui.MasterFrameTest.find;
import static ui.MasterFrameTest.loadedFrame;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import check.Control;
import main.Setup;
import nds.ensdf.MassChain;

class MenuJobsTest {

	/**
	 * JUnit gives each test its own empty folder for inputs and outputs.
	 */
	@TempDir
	File dir;
	MasterFrame frame;

	@AfterEach
	void close() throws Exception {
		Setup.outexts = "";
		// The check writes the chosen extensions into these static flags; all are set back to true
		// so each test starts with every output on.
		Control.writeRPT = Control.writeLEV = Control.writeGAM = Control.writeGLE = Control.writeMRG = true;
		Control.writeAVG = Control.writeFED = true;
		// Viewer, tool and dialog windows outlive the frame that opened them, so all windows are
		// closed here.
		for (Window w : Window.getWindows()) {
			SwingUtilities.invokeAndWait(w::dispose);
		}
	}

	// the sample loaded and checked into dir, as a user does it
	MasterFrame checkedFrame() throws Exception {
		frame = loadedFrame(dir);
		Setup.outdir = dir.getPath();
		SwingUtilities.invokeAndWait(() -> {
			frame.setVisible(true);
			frame.checkButtonActionPerformed(null);
		});
		return frame;
	}

	// opens the window's right-click menu and chooses the item, with the modifiers held
	static void choose(MasterFrame frame, String item, int modifiers) {
		// A right click (button 3, with the popup-trigger flag set) makes the frame show its popup
		// menu.
		frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 20, 1, true, MouseEvent.BUTTON3));
		// The popup's items sit in the frame's layered pane, not in its content pane.
		JMenuItem menuItem = button(frame.getLayeredPane(), JMenuItem.class, item);
		// Clearing the selected path closes the popup before the item's action runs, as a real
		// menu choice would.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		// The listeners are called directly so the test can pass modifier keys such as CTRL_MASK.
		for (ActionListener l : menuItem.getActionListeners()) {
			l.actionPerformed(new ActionEvent(menuItem, ActionEvent.ACTION_PERFORMED, item, modifiers));
		}
	}

	// runs the action on the event thread and closes the message dialog that it shows
	static String dialogMessage(Runnable action) throws Exception {
		// invokeLater is used because a modal dialog would block invokeAndWait until it closes.
		SwingUtilities.invokeLater(action);
		// Polls up to 100 times at 50 ms, about five seconds, and returns "" if no dialog ever
		// shows.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					String message = find(((JDialog) w).getContentPane(), JOptionPane.class).get(0).getMessage().toString();
					SwingUtilities.invokeAndWait(w::dispose);
					return message;
				}
			}
		}
		return "";
	}

	/**
	 * Returns the first showing window of the type, or null when none is open.
	 */
	static <T extends Window> T window(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return type.cast(w);
			}
		}
		return null;
	}

	@Test
	void viewGroupsChoosesTheDatasetsOfAveragesAndAdopted() throws Exception {
		checkedFrame();
		JButton viewGroups = button(frame.getContentPane(), JButton.class, "View groups");
		SwingUtilities.invokeAndWait(() -> viewGroups.dispatchEvent(new MouseEvent(viewGroups, MouseEvent.MOUSE_CLICKED,
				0, InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
		GroupingResultsFrame groups = window(GroupingResultsFrame.class);
		JTextArea text = find(groups.getContentPane(), JTextArea.class).get(0);
		// The 688.670 gamma's intensities 28.53(16) from [2] and 100(5) from [3] average to
		// 28.6(23).
		assertTrue(text.getText().contains("    28.53 16         [2]\n    100 5            [3]\n    weighted:   28.6 23"));
		assertTrue(text.getText().contains("Feeding gammas of all levels"));
		List<JCheckBox> boxes = find(groups.getContentPane(), JCheckBox.class);
		assertEquals("[2] 152SM 152EU EC DECAY (13.517 Y)", boxes.get(1).getText());
		// Unchecking dataset [2] removes its lines from the text at once.
		SwingUtilities.invokeAndWait(() -> boxes.get(1).setSelected(false));
		assertFalse(text.getText().contains("    28.53 16         [2]"));
		SwingUtilities.invokeAndWait(() -> choose(frame, "Create new Adopted Dataset", 0));
		List<String> adp = Files.readAllLines(new File(dir, "152.adp").toPath());
		assertEquals("152SM  G 121.7817  3 100     5 E2", adp.get(4).trim());
		MassChain back = new MassChain();
		// The written file is read back to show that it parses into 4 levels and 5 gammas.
		back.load(new File(dir, "152.adp"));
		assertEquals(4, back.getENSDF(0).levelsV().size());
		assertEquals(5, back.getENSDF(0).gammasV().size());
	}

	@Test
	void combinedDatasetCarriesTheComments() throws Exception {
		checkedFrame();
		SwingUtilities.invokeAndWait(() -> choose(frame, "Create a combined dataset", 0));
		String adp = Files.readString(new File(dir, "152.adp").toPath());
		assertTrue(adp.startsWith("152SM    COMBINED DATA"));
		assertTrue(adp.contains("152SM cQ From 2012Wa38"));
		// The gamma record is padded to 80 columns, and its cG comment follows on the next line.
		assertTrue(adp.contains("152SM  G 244.6974  8 7.55    4 E2" + " ".repeat(47) + "\n152SM cG M$From |a(K)exp"));
	}

	@Test
	void menuItemsRefuseBeforeLoadAndBeforeCheck() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new MasterFrame();
			frame.setVisible(true);
		});
		// This message says "files"; the four items below use "an ENSDF file".
		assertEquals("You haven't loaded ENSDF files.", dialogMessage(() -> choose(frame, "Merge input files into a single file", 0)));
		for (String item : List.of("Save datasets to individual files", "Create new Adopted Dataset", "Create a combined dataset",
				"Clean up input ENSDF files")) {
			assertEquals("You haven't loaded an ENSDF file.", dialogMessage(() -> choose(frame, item, 0)), item);
		}
		assertEquals("You haven't loaded any ENSDF file for view.", dialogMessage(() -> frame.itemViewDatasetActionPerformed(null)));
		// The Setup and Merging Tools window's merge button gives the same refusal as the menu
		// item.
		SwingUtilities.invokeAndWait(() -> choose(frame, "Open Setup and Merging Tools", 0));
		JButton merge = button(window(SetupAndMergeFrame.class).getContentPane(), JButton.class, "Merge all datasets");
		assertEquals("You haven't loaded ENSDF files.", dialogMessage(merge::doClick));
		frame.dispose();
		frame = loadedFrame(dir);
		SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
		assertEquals("You have to start checking first.", dialogMessage(() -> choose(frame, "Create a combined dataset", 0)));
		// A new frame with nothing loaded refuses to check.
		assertEquals("You should load a file or files for checking!", dialogMessage(() -> new MasterFrame().checkButtonActionPerformed(null)));
		// A blank-only output path counts as empty.
		Setup.outdir = " ";
		assertEquals("Error: output path is empty. Please specify output path.", dialogMessage(() -> frame.checkButtonActionPerformed(null)));
	}

	@Test
	void failedDropAfterCheckLeavesNothingLoaded() throws Exception {
		checkedFrame();
		// The dialog for the missing file is closed. After the failed drop, nothing stays loaded
		// and View groups is disabled, even though an earlier check succeeded.
		dialogMessage(() -> MasterFrameTest.drop(frame, new File(dir, "missing.ens")));
		assertFalse(button(frame.getContentPane(), JButton.class, "View groups").isEnabled());
		assertEquals("You haven't loaded an ENSDF file.", dialogMessage(() -> choose(frame, "Create new Adopted Dataset", 0)));
	}

	@Test
	void mergeSaveAndCleanUpFromTheMenu() throws Exception {
		frame = loadedFrame(dir);
		Setup.outdir = dir.getPath();
		SwingUtilities.invokeAndWait(() -> {
			frame.setVisible(true);
			choose(frame, "Merge input files into a single file", 0);
			choose(frame, "Save datasets to individual files", 0);
			// With CTRL held, the saved files are numbered per dataset instead of named from the
			// dataset ID.
			choose(frame, "Save datasets to individual files", ActionEvent.CTRL_MASK);
			choose(frame, "Clean up input ENSDF files", 0);
		});
		List<String> merged = Files.readAllLines(new File(dir, "152_merged.ens").toPath());
		// 43 lines, the last of them empty.
		assertEquals(43, merged.size());
		assertEquals("", merged.get(42));
		// In the named files, the spaces and punctuation of each dataset ID become underscores.
		assertEquals(List.of("152SM_01.ens", "152SM_02.ens", "152SM_03.ens", "152SM_152EU_EC_DECAY_(13.517_Y).ens",
				"152SM_152SM(N_N_G).ens", "152SM_ADOPTED_LEVELS__GAMMAS.ens"),
				List.of(new File(dir, "152_datasets").list()).stream().sorted().toList());
		assertEquals(Files.readAllLines(new File(dir, "152_datasets/152SM_02.ens").toPath()), merged.subList(13, 31));
		// Clean-up writes each input next to itself with _CLEANED added to its name.
		List<String> cleaned = Files.readAllLines(new File(dir, "b_CLEANED.ens").toPath());
		assertEquals("152SM c  Measured with HPGe detectors.", cleaned.get(1).trim());
	}

	@Test
	void setupAndMergingTools() throws Exception {
		frame = loadedFrame(dir);
		Setup.outdir = dir.getPath();
		SwingUtilities.invokeAndWait(() -> {
			frame.setVisible(true);
			choose(frame, "Open Setup and Merging Tools", 0);
		});
		SetupAndMergeFrame tools = window(SetupAndMergeFrame.class);
		assertEquals("Setup and Merging Tools", tools.getTitle());
		SwingUtilities.invokeAndWait(() -> {
			button(tools.getContentPane(), JButton.class, "Set up evaluation folder").doClick();
			button(tools.getContentPane(), JButton.class, "Merge all datasets").doClick();
		});
		// Setting up the evaluation folder puts one file per dataset into 152_datasets.
		assertEquals(3, new File(dir, "152_datasets").list().length);
		assertTrue(new File(dir, "152_merged.ens").exists());
	}

	@Test
	void pathAndOutputsComeBackAfterRestart() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new MasterFrame();
			JTextField path = find(frame.getContentPane(), JTextField.class).get(0);
			path.setText(dir.getPath());
			// The frame saves the typed path when a key is released in the field, so the test
			// fires that event.
			for (KeyListener l : path.getKeyListeners()) {
				l.keyReleased(new KeyEvent(path, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
			}
		});
		Setup.outexts = "rpt:lev";
		Setup.filedir = "/data";
		Setup.save();
		// a new start reads the settings file again
		URL classes = Setup.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader start = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader())) {
			Class<?> setup = start.loadClass("main.Setup");
			assertEquals(dir.getPath(), setup.getField("outdir").get(null));
			assertEquals("rpt:lev", setup.getField("outexts").get(null));
			assertEquals("/data", setup.getField("filedir").get(null));
		}
		SwingUtilities.invokeAndWait(() -> frame = new MasterFrame());
		// A new frame ticks only the extensions listed in outexts, so .lev is on and .gam is off.
		assertTrue(button(frame.getContentPane(), JCheckBox.class, ".lev").isSelected());
		assertFalse(button(frame.getContentPane(), JCheckBox.class, ".gam").isSelected());
	}

	@Test
	void restrictedViewCreatesNewFolder() throws Exception {
		File folder = new RestrictedFileSystemView().createNewFolder(dir);
		assertEquals(new File(dir, "NewFolder"), folder);
		assertTrue(folder.isDirectory());
		// The second call finds NewFolder already there and throws IOException.
		assertThrows(IOException.class, () -> new RestrictedFileSystemView().createNewFolder(dir));
	}
}
