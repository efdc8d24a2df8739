/*
 * Runs the check action for the frame held by a wrapped check-button listener, calling it through
 * a static method on MasterFrame.
 */
package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GuardedCheckButtonListener implements ActionListener {

	final CheckButtonListener owner;

	GuardedCheckButtonListener(CheckButtonListener owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			// Goes through MasterFrame's accessor to reach its check handler
			MasterFrame.checkButtonAction(owner.frame, evt);
		} catch (Exception e) {
			// Any exception from the handler is printed here and not rethrown to the caller.
			e.printStackTrace();
		}
	}
}
