package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MasterFrameClosure5x1 implements ActionListener {

	final MasterFrameClosure5 owner;

	MasterFrameClosure5x1(MasterFrameClosure5 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Any exception from the handler is printed and swallowed, so it never reaches whoever
		// dispatched the event.
		try {
			// Goes through MasterFrame's accessor to reach its private handler
			MasterFrame.access$0(owner.frame, evt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
