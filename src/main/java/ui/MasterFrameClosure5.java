package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MasterFrameClosure5 implements ActionListener {

	final MasterFrame frame;

	MasterFrameClosure5(MasterFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Forwards each event unchanged to the frame; its source and command are never checked.
		frame.checkButtonActionPerformed(evt);
	}
}
