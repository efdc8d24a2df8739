/*
 * Offers two buttons that hand the main frame's loaded chain to Run, one saving each dataset to
 * its own file and one merging them into a single file. Each first checks the frame's loaded flag
 * and stops with a dialog when nothing is loaded; errors go to the message area with the stack
 * trace on standard error.
 */
package ui;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import main.Run;
import main.Setup;

/**
 * Sets up the evaluation folder (every dataset in its own file) and merges all datasets into one
 * file, both in the output path.
 */
public class SetupAndMergeFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public SetupAndMergeFrame(MasterFrame frame, Run run) {
		setTitle("Setup and Merging Tools");
		getContentPane().setLayout(new FlowLayout());
		// The folder is read once here, so a later change to Setup.outdir does not update the
		// label.
		getContentPane().add(new JLabel("Output path: " + Setup.outdir));
		JButton setupButton = new JButton("Set up evaluation folder");
		setupButton.addActionListener(evt -> {
			if (!frame.isFileLoaded) {
				JOptionPane.showMessageDialog(this, "You haven't loaded an ENSDF file.");
				return;
			}
			try {
				run.saveAllENSDF(frame.data);
			} catch (Exception e) {
				run.printMessage("Error when setting up the evaluation folder.\n");
				e.printStackTrace();
			}
		});
		JButton mergeButton = new JButton("Merge all datasets");
		mergeButton.addActionListener(evt -> {
			if (!frame.isFileLoaded) {
				JOptionPane.showMessageDialog(this, "You haven't loaded ENSDF files.");
				return;
			}
			try {
				run.mergeDatasets(frame.data);
			} catch (Exception e) {
				run.printMessage("Error when merging multiple files to a single file.\n");
				e.printStackTrace();
			}
		});
		getContentPane().add(setupButton);
		getContentPane().add(mergeButton);
		pack();
	}
}
