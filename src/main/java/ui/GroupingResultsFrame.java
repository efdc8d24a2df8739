package ui;

import check.Check;
import ensdf.ENSDF;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import main.Run;
import nds.ensdf.MassChain;

/**
 * A check box per dataset chooses which datasets enter the averages; below them, the averages and
 * the feeding gammas of every level group, shown again whenever a box changes.
 */
public class GroupingResultsFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public GroupingResultsFrame(MassChain data, Run run) {
		// Needs a check already run; getCheck is null before checkMassChain and after resetCheck.
		Check check = run.getCheck();
		JTextArea textArea = new JTextArea(40, 100);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		textArea.setEditable(false);
		Runnable refresh = () -> {
			textArea.setText(check.outputText("AVG") + "\n" + check.outputText("FED"));
			textArea.setCaretPosition(0);
		};
		JPanel boxPanel = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < data.nENSDF(); i++) {
			ENSDF ens = data.getENSDF(i);
			// The initial state comes from the check. The item listener is added afterwards, so
			// building the box does not toggle anything.
			JCheckBox box = new JCheckBox("[" + (i + 1) + "] " + ens.NUCID() + " " + ens.DSId(), check.isUsedInAverage(ens));
			box.addItemListener(evt -> {
				// Every toggle rebuilds both AVG and FED texts from the check.
				check.setUsedInAverage(ens, box.isSelected());
				refresh.run();
			});
			boxPanel.add(box);
		}
		// Fills the text once for the initial selection.
		refresh.run();
		getContentPane().add(boxPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		pack();
	}
}
