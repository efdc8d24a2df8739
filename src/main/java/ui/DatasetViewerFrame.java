/*
 * Lists every dataset of a chain in a combo box and shows the chosen one's lines, joined by
 * newlines, in a read-only monospaced text area.
 */
package ui;

import ensdf.ENSDF;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import main.Run;
import nds.ensdf.MassChain;

/**
 * Shows the lines of one loaded dataset at a time, chosen in a combo box of "[k] NUCID DSID".
 */
public class DatasetViewerFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public DatasetViewerFrame(MassChain data, Run run) {
		JComboBox<String> datasetBox = new JComboBox<String>();
		for (int i = 0; i < data.nENSDF(); i++) {
			datasetBox.addItem("[" + (i + 1) + "] " + data.getENSDF(i).NUCID() + " " + data.getENSDF(i).DSId());
		}
		JTextArea textArea = new JTextArea(40, 84);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		textArea.setEditable(false);
		datasetBox.addActionListener(evt -> {
			// The box holds one item per dataset in chain order, so its selected index is the
			// chain index.
			ENSDF ens = data.getENSDF(datasetBox.getSelectedIndex());
			textArea.setText(String.join("\n", ens.lines()));
			textArea.setCaretPosition(0);
		});
		// The listener was added after the items, so this selection is what first fills the area;
		// with no datasets it stays empty.
		if (data.nENSDF() > 0) {
			datasetBox.setSelectedIndex(0);
		}
		getContentPane().add(datasetBox, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		pack();
	}
}
