/*
 * Passes each action event unchanged to the check-button handler of the frame given at
 * construction.
 */
package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckButtonListener implements ActionListener {

	final MasterFrame frame;

	CheckButtonListener(MasterFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		frame.checkButtonActionPerformed(evt);
	}
}
