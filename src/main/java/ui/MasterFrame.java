/*
 * Main Swing window that loads one or more ENSDF files into a shared MassChain, runs a check on it
 * through Run, and writes the outputs the user selects. Files arrive from the load button's
 * chooser or by dropping them on the message area, and both paths end in loadFiles, which fills
 * data and filesV and then sets isFileLoaded. checkButtonActionPerformed needs a completed load
 * and an existing output directory; it runs run.checkMassChain, stores the chosen extensions in
 * Setup.outexts, and enables viewGroupsButton. The enabled state of viewGroupsButton then serves
 * as the "check done" test for the group viewer and for the Adopted and combined dataset actions
 * in the frame's right-click menu. Output choices and the uncertainty limit live in static Control
 * fields that other code reads, and Setup fields are saved with Setup.save each time the user
 * changes them.
 */
package ui;

import check.Control;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultCaret;

import main.Run;
import main.Setup;

import nds.ensdf.EnsdfUtil;
import nds.ensdf.MassChain;
import nds.util.Str;

/**
 * The main window; the check, dataset and merge windows are opened from it and are handed its data
 * and run objects.
 */
public class MasterFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Created once in the constructor and then cleared and refilled in place on every load, so
	 * windows opened earlier still hold this same object.
	 */
	MassChain data;
	/**
	 * Set to false at the start of each load attempt and set to true only as the last step of
	 * loadFiles, so a load that throws leaves it false.
	 */
	boolean isFileLoaded = false; // whether an ENSDF file has been loaded
	/**
	 * This is the same Vector passed to run.setFilesV in the constructor, so the clear and add
	 * calls in loadFiles are seen by run; the cleanup action also iterates it.
	 */
	Vector<File> filesV; // including all the files for evaluation
	/**
	 * Created in the constructor and shared with every child window, which all receive this
	 * instance.
	 */
	Run run;
	/**
	 * These uncertainty-limit fields are rebuilt each time the .avg box is right-clicked, so they
	 * always point at the widgets of the most recently opened limit window.
	 */
	private ButtonGroup limitButtonGroup;
	private JRadioButton limit25RadioButton;
	private JRadioButton limit99RadioButton;
	private JRadioButton otherLimitRadioButton; 
	private JTextField uncLimitTextField;
	private JRadioButton limit35RadioButton;
	
	
	/**
	 * The Control output flags are set from the saved extension list before initComponents because
	 * each output check box reads its flag when it is created. For example, a saved value of
	 * "rpt:lev" turns on RPT and LEV and turns off the other five. If the saved value is null or
	 * empty, the flags keep whatever values Control already had.
	 */
	public MasterFrame() {
		if (Setup.outexts != null && Setup.outexts.length() > 0) {
			Control.writeRPT = Setup.outexts.contains("rpt");
			Control.writeLEV = Setup.outexts.contains("lev");
			Control.writeGAM = Setup.outexts.contains("gam");
			Control.writeGLE = Setup.outexts.contains("gle");
			Control.writeMRG = Setup.outexts.contains("mrg");
			Control.writeAVG = Setup.outexts.contains("avg");
			Control.writeFED = Setup.outexts.contains("fed");
		}
		// initComponents creates pathField and textArea, so it has to run before the lines below
		// use them.
		initComponents();
		run = new Run();
		pathField.setText(Setup.outdir);
		data = new MassChain();
		filesV = new Vector<File>();
		// Hands run the same Vector instance, so later loads update run's file list without
		// another call.
		run.setFilesV(filesV);

		// A fixed-width font keeps the column-formatted messages lined up.
		textArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		// This replaces the text area's normal transfer handling, so dropping a file list onto the
		// message area starts a load, the same as the load button does.
		textArea.setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;
			@Override
			public boolean canImport(TransferSupport support) {
				// Only drops that carry a file list are accepted; plain text dropped here is
				// rejected.
				if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
					return false;
				return true;
			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean importData(TransferSupport support) {
				// Checked again because importData can be called without a prior canImport check.
				if (!canImport(support)) {
					return false;
				}
				Transferable t = support.getTransferable();
				try {
					List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
					// The remembered directory is set to the first dropped file's own absolute
					// path, while the load button stores the chooser's current directory.
					Setup.filedir = fileList.get(0).getAbsolutePath();
	                Setup.save();
					// Clears the state before loading, so a failed load leaves no file marked as
					// loaded and no stale check results behind.
					isFileLoaded = false;
					data.clear();
					run.clear();
					run.printMessage(run.title());
					File[] files = new File[fileList.size()];
					fileList.toArray(files);
					// The groups view stays disabled until a check finishes on the newly loaded
					// data.
					viewGroupsButton.setEnabled(false);
					loadFiles(files);
					return true;
				} catch (UnsupportedFlavorException e) {
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					e.printStackTrace();
					JOptionPane.showMessageDialog(rootPane, e);
				}
				return false;
			}
		});

		// Gives run the message area to write to; the first title line is printed right after.
		run.setMessenger(textArea);
		run.printMessage(run.title());
	}
	
	private JToggleButton loadButton;
	private JTextField pathField;
	private JLabel pathLabel;
	private JLabel fileLabel;
	private JToggleButton checkButton;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JButton btnBrowse;
	private JCheckBox avgCheckBox;
	private JCheckBox mrgCheckBox;
	private JCheckBox gleCheckBox;
	private JCheckBox gamCheckBox;
	private JCheckBox rptCheckBox;
	private JCheckBox levCheckBox;
	private JPopupMenu popupMenu;
	private JButton viewGroupsButton;
	private JCheckBox fedCheckBox;

	/**
	 * Creates the widgets, links each listener to its handler method in this class, and arranges
	 * everything with GroupLayout. The text area is created only after the layout is defined,
	 * because the layout refers to scrollPane and not to the text area inside it.
	 */
	private void initComponents() {
		loadButton = new JToggleButton();
		fileLabel = new JLabel();
		pathLabel = new JLabel();
		pathField = new JTextField();
		checkButton = new JToggleButton();

		//======== this ========
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		//---- loadButton ----
		loadButton.setText("Load ENSDF File(s)");
		loadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				loadButtonActionPerformed(evt);
			}
		});

		//---- fileLabel ----
		fileLabel.setText("Outputs:");
		
		//---- pathLabel ----
		pathLabel.setText("Output path:");
		// The handler this calls has an empty body.
		pathField.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				pathFieldPropertyChange(evt);
			}
		});
		// The typed output path is stored on key release, so Setup.outdir matches the field
		// whenever the check reads it.
		pathField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				pathFieldKeyReleased(evt);
			}
		});

		//---- checkButton ----
		checkButton.setText("Start Checking");
		// This button has no handler of its own; it calls checkButtonActionPerformed.
		checkButton.setToolTipText("<HTML>check consistency of records, generate tabulated output for levels and gammas grouped by energies, and also average values from different datasets.</HTML>");
		checkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				checkButtonActionPerformed(evt);
			}
		});

		//======== scrollPane ========
		{
			scrollPane = new JScrollPane();

			scrollPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "message"));
			scrollPane.setToolTipText("display the processing status and message.");

		}

		//---- btnBrowse ----
		btnBrowse = new JButton("Browse");
		btnBrowse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				browseButtonActionPerformed(evt);
			}
		});
		
		JLabel filesNoteLabel = new JLabel("(a single file of multiple ENSDFs or load multiple files)");
		
		// Each output box below follows the same rule: its initial state is read from its Control
		// flag, and every toggle writes the new state back, so the flag always matches the box.
		rptCheckBox = new JCheckBox(".rpt");
		rptCheckBox.setToolTipText("file containing error and warning messages");
		rptCheckBox.setSelected(Control.writeRPT);
		// Item events fire both for user clicks and for setSelected calls made after this listener
		// is added.
		rptCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (((JCheckBox) evt.getSource()).isSelected()) {
					Control.writeRPT = true;
				} else {
					Control.writeRPT = false;
				}
			}
		});
		
		levCheckBox = new JCheckBox(".lev");
		levCheckBox.setToolTipText("file containing tabulated level information");
		levCheckBox.setSelected(Control.writeLEV);
		levCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (((JCheckBox) evt.getSource()).isSelected()) {
					Control.writeLEV = true;
				} else {
					Control.writeLEV = false;
				}
			}
		});
		
		gamCheckBox = new JCheckBox(".gam");
		gamCheckBox.setToolTipText("file containing gammas grouped by gamma energy");
		gamCheckBox.setSelected(Control.writeGAM);
		gamCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (((JCheckBox) evt.getSource()).isSelected()) {
					Control.writeGAM = true;
				} else {
					Control.writeGAM = false;
				}
			}
		});
		
		gleCheckBox = new JCheckBox(".gle");
		gleCheckBox.setToolTipText("file containing gammas grouped by level energy");
		gleCheckBox.setSelected(Control.writeGLE);
		gleCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (((JCheckBox) evt.getSource()).isSelected()) {
					Control.writeGLE = true;
				} else {
					Control.writeGLE = false;
				}
			}
		});
		
		mrgCheckBox = new JCheckBox(".mrg");
		mrgCheckBox.setToolTipText("file containing original lines of all datasets grouped by levels and gammas");
		mrgCheckBox.setSelected(Control.writeMRG);
		mrgCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (((JCheckBox) evt.getSource()).isSelected()) {
					Control.writeMRG = true;
				} else {
					Control.writeMRG = false;
				}
			}
		});
		
		avgCheckBox = new JCheckBox(".avg");
		// This mouse listener is separate from the item listener below; a right click opens the
		// uncertainty-limit window, and the box's checked state is still handled by the item
		// listener.
		avgCheckBox.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				avgCheckBoxMouseClicked(evt);
			}
		});
		avgCheckBox.setToolTipText("<HTML>file containing average results of gamma energies and intensities<br>Right click to set uncertainty limit</HTML>");
		avgCheckBox.setSelected(Control.writeAVG);
		avgCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (((JCheckBox) evt.getSource()).isSelected()) {
					Control.writeAVG = true;
				} else {
					Control.writeAVG = false;
				}
			}
		});
		
		fedCheckBox = new JCheckBox(".fed");
		fedCheckBox.setToolTipText("file containing feeding gammas of all levels");
		fedCheckBox.setSelected(Control.writeFED);
		fedCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (((JCheckBox) evt.getSource()).isSelected()) {
					Control.writeFED = true;
				} else {
					Control.writeFED = false;
				}
			}
		});
		// A right click on the frame itself opens the tools popup built in frameMouseClicked.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				frameMouseClicked(evt);
			}
		});
		
		viewGroupsButton = new JButton("View groups");
		// This button reacts to mouse clicks, not to action events, so the handler checks
		// isEnabled itself before doing anything.
		viewGroupsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				viewGroupsButtonActionClicked(evt);
			}
		});
		// Stays disabled until checkButtonActionPerformed completes without an exception.
		viewGroupsButton.setEnabled(false);
		viewGroupsButton.setToolTipText("<HTML>View information and options for generating Adopted Levels and<br>Gammas based on grouping of different datasets, e.g., selecting<br>datasets in average, list of feeding leves and gammas.</HTML>");

		//======== this ========
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// Only the message pane and the file note label can grow up to Short.MAX_VALUE, so extra
		// window width goes to them while the buttons and check boxes keep fixed widths.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addContainerGap()
							.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(0)
							.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup()
									.addGap(6)
									.addComponent(pathLabel)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 417, GroupLayout.PREFERRED_SIZE)
									.addGap(18)
									.addComponent(btnBrowse, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
								.addGroup(groupLayout.createSequentialGroup()
									.addGap(4)
									.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(checkButton, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
											.addGap(18)
											.addComponent(fileLabel, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
											.addGap(2)
											.addComponent(rptCheckBox, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
											.addGap(10)
											.addComponent(levCheckBox, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
											.addGap(10)
											.addComponent(gamCheckBox, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
											.addGap(9)
											.addComponent(gleCheckBox, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
											.addGap(10)
											.addComponent(mrgCheckBox, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(loadButton, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.UNRELATED)
											.addComponent(filesNoteLabel, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE)))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(avgCheckBox, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
											.addPreferredGap(ComponentPlacement.RELATED)
											.addComponent(fedCheckBox, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE))
										.addComponent(viewGroupsButton, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))))
							.addGap(9)))
					.addGap(4))
		);
		// The message pane has a fixed preferred height of 253, and the flexible gap above the
		// check button takes up any extra vertical space in that row.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(loadButton)
						.addComponent(filesNoteLabel)
						.addComponent(viewGroupsButton))
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(checkButton)
							.addGap(8))
						.addGroup(groupLayout.createSequentialGroup()
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
									.addComponent(fileLabel)
									.addComponent(gleCheckBox)
									.addComponent(rptCheckBox)
									.addComponent(levCheckBox)
									.addComponent(gamCheckBox))
								.addComponent(mrgCheckBox)
								.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
									.addComponent(avgCheckBox)
									.addComponent(fedCheckBox)))
							.addPreferredGap(ComponentPlacement.RELATED)))
					.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnBrowse)
						.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 253, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		// With this set to false, GroupLayout treats hidden components as if they were visible, so
		// hiding one does not shift the others.
		groupLayout.setHonorsVisibility(false);
		// The text area is created here, after the layout, and is placed into scrollPane's
		// viewport below.
		textArea = new JTextArea();
		textArea.setMargin(new Insets(5, 5, 5, 5));
		// text area for message display
		textArea.setEditable(false);
		
		// This cast relies on the text area's default caret being a DefaultCaret.
		DefaultCaret caret = (DefaultCaret) textArea.getCaret();
		caret.setUpdatePolicy(8);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.add(textArea);
		// setViewportView is what puts the text area inside the scrolling view; the add call on
		// the line above does not do that by itself.
		scrollPane.setViewportView(textArea);
		getContentPane().setLayout(groupLayout);
		// pack sizes the window from the layout's preferred sizes, so it must come after
		// setLayout.
		pack();
		textArea.setVisible(true);
		scrollPane.setVisible(true);
	}

	
	
	
	/**
	 * The modifiers are compared for exact equality, so a click made while Shift or Ctrl is held
	 * matches neither branch and does nothing. A left click does nothing here because the item
	 * listener already handles toggling. Each right click builds a new limit window and reassigns
	 * the limit fields to it.
	 */
	protected void avgCheckBoxMouseClicked(MouseEvent evt) {
		if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
		} else if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
			JFrame frame = new JFrame();
			JPanel uncertaintySettingPanel = new JPanel();
			uncertaintySettingPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
			uncertaintySettingPanel.setForeground(SystemColor.windowText);
			uncertaintySettingPanel.setBackground(UIManager.getColor("ArrowButton.background"));
			
			limitButtonGroup = new ButtonGroup();
			
			JLabel uncertaintylimitLabel = new JLabel("Uncertainty Limit");
			uncertaintySettingPanel.add(uncertaintylimitLabel);
			
			limit25RadioButton = new JRadioButton("25");
			limit25RadioButton.setToolTipText("default ENSDF uncertainty limit");
			limit25RadioButton.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {					
					if (((JRadioButton) e.getSource()).isSelected()) {
						Control.errorLimit = 25;
					}
				}
			});
			// Opening the window always resets the limit to 25 and preselects the 25 button,
			// whatever limit was chosen before.
			Control.errorLimit = 25;
			limit25RadioButton.setSelected(true);			
			uncertaintySettingPanel.add(limit25RadioButton);	
			limitButtonGroup.add(limit25RadioButton);
			
			limit35RadioButton = new JRadioButton("35");
			limit35RadioButton.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {					
					if (((JRadioButton) e.getSource()).isSelected()) {
						Control.errorLimit = 35;
					}
				}
			});
			limitButtonGroup.add(limit35RadioButton);
			uncertaintySettingPanel.add(limit35RadioButton);	
			
			limit99RadioButton = new JRadioButton("99");
			limit99RadioButton.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {					
					if (((JRadioButton) e.getSource()).isSelected()) {
						Control.errorLimit = 99;
					}
				}
			});
			limitButtonGroup.add(limit99RadioButton);
			uncertaintySettingPanel.add(limit99RadioButton);	
			
			// Choosing "other" enables the text field and applies any number already typed in it,
			// through otherLimitItemStateChanged.
			otherLimitRadioButton = new JRadioButton("other");
			otherLimitRadioButton.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					otherLimitItemStateChanged(e); 
				}
			});
			
			limitButtonGroup.add(otherLimitRadioButton);	
			uncertaintySettingPanel.add(otherLimitRadioButton);	
			
			// Starts disabled; it is enabled only while "other" is selected.
			uncLimitTextField = new JTextField();
			uncLimitTextField.setEnabled(false);
			uncLimitTextField.setColumns(10);
			uncLimitTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent evt) {
					uncLimitFieldKeyReleased(evt); 
				}
			});
			
			uncertaintySettingPanel.add(uncLimitTextField);	
			uncertaintySettingPanel.setVisible(true);

			frame.setTitle("Adopted Levels and Gammas from grouping");
			frame.getContentPane().add(uncertaintySettingPanel); 
			frame.pack();
			// The window is placed 90 pixels in from the main frame's right edge and 10 pixels
			// below its top.
			frame.setLocation(getX() + getWidth() - 90, getY() + 10);
			// Closing this window only disposes of it, while closing the main frame exits the
			// whole program.
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.setResizable(false);
			frame.setVisible(true);
		}
	}
	
	/**
	 * When "other" becomes selected, this enables the field and parses its trimmed text: "40" sets
	 * the limit to 40, while an empty field leaves the limit from the previously selected button.
	 * Non-numeric text shows a dialog and leaves the limit unchanged. When "other" is deselected,
	 * the field is disabled and the other button's own listener sets the new limit.
	 */
	private void otherLimitItemStateChanged(ItemEvent e) {
		if( ((JRadioButton)e.getSource()).isSelected() ) {
			uncLimitTextField.setEnabled(true);
			try {
				String text = uncLimitTextField.getText().trim();
				if( !text.isEmpty()) {
					Control.errorLimit = Integer.parseInt(text);
				} 
			} catch (NumberFormatException e1) {
				JOptionPane.showMessageDialog(this, "Error: wrong input for error limit! Please re-type a integer <100." );			
			}
		} else {
			uncLimitTextField.setEnabled(false);
		}
	}

	/**
	 * This runs on every key release and parses the untrimmed text. Typing "4" then "0" sets the
	 * limit to 4 and then to 40. Deleting the last digit leaves empty text, which throws and shows
	 * the dialog, and " 40" with a leading space is also rejected. Integer.parseInt accepts any
	 * int, so the value is not range-checked here.
	 */
	private void uncLimitFieldKeyReleased(KeyEvent evt) {
		try {
			Control.errorLimit = Integer.parseInt(uncLimitTextField.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Error: wrong input for error limit! Please re-type a integer <100." );			
		}	
	}

	/**
	 * A left click opens the grouping window, but only after a completed load; a right click opens
	 * a small menu for the dataset viewer. Both the grouping window and the viewer share this
	 * frame's data and run objects.
	 */
	protected void viewGroupsButtonActionClicked(MouseEvent evt) {
		
		if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
			if( !viewGroupsButton.isEnabled() ) {
				return ;
			}
			if (!isFileLoaded) {
			JOptionPane.showMessageDialog(this, "You should load a file and complete the check before using customizing.");
			return;
			}
			// A new grouping window is created on every click, so several can be open at once.
			GroupingResultsFrame settingFrame = new GroupingResultsFrame(data, run);	 
			settingFrame.setTitle("Adopted Levels and Gammas from grouping");
			settingFrame.setLocation(getX() + getWidth() - 120, getY() + 10);	
			settingFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			settingFrame.setVisible(true);
			
		} else if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
			// This local menu is separate from the popupMenu field that frameMouseClicked uses.
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
			JMenuItem itemViewDataset = new JMenuItem("View datasets");
			itemViewDataset.setToolTipText("Open a window to view dataset by dataset");
			itemViewDataset.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent evt) {
					itemViewDatasetActionPerformed(evt); 
				}
			});
			popupMenu.add(itemViewDataset);
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
		
	}

	/**
	 * Unlike the grouping window, the dataset viewer needs only a finished load, not a finished
	 * check.
	 */
	protected void itemViewDatasetActionPerformed(ActionEvent evt) {
		try {
			if (!isFileLoaded) {
				JOptionPane.showMessageDialog(this, "You haven't loaded any ENSDF file for view.");
				return;
			}
			DatasetViewerFrame viewerFrame = new DatasetViewerFrame(data, run);	
			viewerFrame.setTitle("Dataset viewer");
			viewerFrame.setLocation(getX() + getWidth() - 120, getY() + 10);
			viewerFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			viewerFrame.setVisible(true);
			
		} catch (Exception e) {
			run.printMessage("Error when openning dataset viewer window.\n");
			e.printStackTrace();
		}
		
	}

	private void viewGroupsButtonActionPerformed(ActionEvent evt) {
		if( !viewGroupsButton.isEnabled() ) {
			return ;
		}
		if (!isFileLoaded) {
			JOptionPane.showMessageDialog(this, "You should load a file and complete the check before using customizing.");
			return;
		}
		
		GroupingResultsFrame settingFrame = new GroupingResultsFrame(data, run);
		settingFrame.setTitle("Adopted Levels and Gammas from grouping");
		settingFrame.setLocation(getX() + getWidth() - 120, getY() + 10);	
		settingFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		settingFrame.setVisible(true);
		
	}

	/**
	 * isFileLoaded is cleared and run is reset before the dialog opens, so cancelling the dialog
	 * still leaves no file marked as loaded until the next successful load.
	 */
	private void loadButtonActionPerformed(ActionEvent evt) {

		isFileLoaded = false;
		try {
			run.clear();
			run.printMessage(run.title());
			JFileChooser fc;
			try {
				// If the default chooser cannot be created, a chooser using
				// RestrictedFileSystemView is built instead.
				fc = new JFileChooser(".");
			} catch (Exception e) {
				// fall back to a restricted file system view
				fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			// The chooser reopens in the directory saved from the last load.
			if (Setup.filedir != null) {
				fc.setCurrentDirectory(new File(Setup.filedir));
			}
			fc.setMultiSelectionEnabled(true);
			int ret = fc.showOpenDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {
				// The chooser's current directory, not a file path, is saved for the next load.
				Setup.filedir = fc.getCurrentDirectory().toString();
                Setup.save();
				// data is cleared only after the user approves a choice; after a cancel the old
				// data is kept but cannot be used because isFileLoaded is false.
				data.clear();
				File[] files = fc.getSelectedFiles();
				viewGroupsButton.setEnabled(false);
				loadFiles(files);
			}
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}
	
	/**
	 * A single file is passed to data.load(File) directly. Several files are read into one list of
	 * lines in the order chosen, and a blank line is added after any file whose last line is not
	 * blank, so that one file's last record is not joined to the next file's first record. filesV
	 * is filled only after loading succeeds, so an exception here leaves both filesV and
	 * isFileLoaded empty or false.
	 */
	private void loadFiles(File[] files) throws Exception {
		// Resets the previous check before new data arrives; viewGroupsButton was already disabled
		// by the caller.
		run.resetCheck();
		filesV.clear();
		if (files.length == 1) {
			File dataFile = files[0];
			run.printMessage("Loading file: " + dataFile.getAbsolutePath());
			data.load(dataFile);
		} else if (files.length > 1) {
			Vector<String> lines = new Vector<String>();
			run.printMessage("Loading files:");
			for (int i = 0; i < files.length; i++) {
				run.printMessage("    " + files[i].getAbsolutePath());
				lines.addAll(Str.readFile(files[i]));
				if (!lines.lastElement().trim().isEmpty()) {
					lines.addElement("    \n");
				}
			}
			data.load(lines);
		}
		run.printMessage("Done loading");
		for (int i=0; i<files.length; i++) {
			filesV.add(files[i]);
		}
		isFileLoaded= true ;
	}

	/**
	 * Reads Setup.outdir, not pathField; the field's key handler and the browse button keep the
	 * two in sync. On success, this enables viewGroupsButton, and the popup actions use that state
	 * to tell whether a check has run.
	 */
	final void checkButtonActionPerformed(ActionEvent evt) {
		
		if( !isFileLoaded ) {
			JOptionPane.showMessageDialog(this, "You should load a file or files for checking!");
			return;
		}
		
		boolean validOutdir = true;
		String message = "";
		// An output path made only of spaces counts as empty; a non-empty path must also exist on
		// disk.
		if (Setup.outdir.trim().length() == 0) {
 			message = "Error: output path is empty. ";
            validOutdir = false;
        } else {
            File f = new File(Setup.outdir.trim());
            if (!f.exists()) {
                message = "Error: output path does not exist. ";
                validOutdir = false;
            }
        }
        if( !validOutdir ) {
    		message += "Please specify output path.";
    		run.printMessage(message);
    		JOptionPane.showMessageDialog(this, message);
    		return;
        }
			
		// The output base name is the output directory plus the mass number of the first loaded
		// dataset: with outdir "/out" and A = 100 it becomes "/out/100", and each output extension
		// is appended to that base.
		String outfilename = Setup.outdir + File.separator + Integer.toString(data.getENSDF(0).nucleus().A());
		run.setOutFilename(outfilename);
		try {
			run.checkMassChain(outfilename, data);
			// Builds the extension list in a fixed order and then drops the leading colon: with
			// RPT and AVG on, ":rpt:avg" becomes "rpt:avg". When no box is checked, Setup.outexts
			// is not updated and keeps its previously saved value.
			String outexts = "";
			if (Control.writeRPT) {
				outexts += ":rpt" ;
			}
			if (Control.writeLEV) {
				outexts += ":lev" ;
			}
			if (Control.writeGAM) {
				outexts += ":gam" ;
			}
			if (Control.writeGLE) {
				outexts += ":gle" ;
			}
			if (Control.writeMRG) {
				outexts += ":mrg" ;
			}
			if (Control.writeAVG) {
				outexts += ":avg" ;
			}
			if (Control.writeFED) {
				outexts += ":fed" ;
			}
			if (outexts.length() > 0) {
				outexts = outexts.substring(1);
				Setup.outexts = outexts ;
				Setup.save();
			}
			viewGroupsButton.setEnabled(true);
		} catch (Exception e) {
			// A failed check shows the exception in a dialog and leaves viewGroupsButton in its
			// current state.
			JOptionPane.showMessageDialog(this, e);
		}
	}

	// accessor through which GuardedCheckButtonListener reaches the check button's handler
	static void checkButtonAction(MasterFrame frame, ActionEvent evt) {
		frame.checkButtonActionPerformed(evt);
	}

	/**
	 * Selects a directory, not a file; on approval its absolute path is saved to Setup.outdir and
	 * copied into pathField, so the field and the saved value match.
	 */
	private void browseButtonActionPerformed(ActionEvent evt) {
		
		try {
			JFileChooser fc;
			try {
				fc = new JFileChooser(".");
			} catch (Exception e) {
				// fall back to a restricted file system view
				fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setApproveButtonText("Select");
			fc.setApproveButtonToolTipText("Select this directory");
			// The chooser starts in the current output directory when one is set.
			if (Setup.outdir != null) {
				fc.setCurrentDirectory(new File(Setup.outdir));
			}
			int ret = fc.showOpenDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				Setup.outdir = file.getAbsolutePath();
				System.out.println();
                Setup.save();
				pathField.setText(Setup.outdir);
			}	
		} catch(Exception e) {
			// Any failure only shows this general message; the exception's details are not shown.
			String message = "Error when selecting output path!";
			JOptionPane.showMessageDialog(this, message);
			run.printMessage(message);
			
		}
	}

	private void pathFieldPropertyChange(PropertyChangeEvent evt) {
		
	}

	/**
	 * Every key release saves the text, trimmed as checking reads it.
	 */
	private void pathFieldKeyReleased(KeyEvent evt) {
		Setup.outdir = pathField.getText().trim();
		Setup.save();
	}

	/**
	 * Uses getButton, unlike the other mouse handlers, so a right click opens the menu even while
	 * modifier keys are held. The menu is rebuilt on each right click and stored in popupMenu,
	 * which its items use as the parent for their warning dialogs.
	 */
	private void frameMouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			
			popupMenu = new JPopupMenu();
			popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
			JMenuItem mergeFiles = new JMenuItem("Merge input files into a single file");
			mergeFiles.setToolTipText("Merge the input ENSDF files of datasets in order of DSID to a single file.");
			mergeFiles.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						// Merging needs only a finished load.
						if (!isFileLoaded) {
							JOptionPane.showMessageDialog(popupMenu, "You haven't loaded ENSDF files.");
							return;
						}
						run.mergeDatasets(data);
					} catch (Exception e) {
						e.printStackTrace();
						run.printMessage("Error when merging multiple files to a single file.\n");
					}				
				}
			});
			popupMenu.add(mergeFiles);
			
			popupMenu.addSeparator();	
			JMenuItem itemSaveDatasets = new JMenuItem("Save datasets to individual files");
			itemSaveDatasets.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						if (!isFileLoaded) {
							JOptionPane.showMessageDialog(popupMenu, "You haven't loaded an ENSDF file.");
							return;
						}
						run.printMessage("\nSaving each dataset to individual ENSDF file...");
						// Holding Ctrl when choosing the item calls the two-argument saveAllENSDF
						// with "old"; otherwise the one-argument version is called.
						int modifier = evt.getModifiers();
						int mask = ActionEvent.CTRL_MASK;
						if ((modifier & mask) == mask) {
							run.saveAllENSDF(data, "old");
						} else {
							run.saveAllENSDF(data);
						}
						run.printMessage("Done.");
					} catch (IOException e) {
						run.printMessage("Error when spliting datasets and saving each dataset into individual ENSDF file.\n");
						e.printStackTrace();
					}
				}
			});
			itemSaveDatasets.setToolTipText("<HTML>Split the input ENSDF file of multiple datasets and save<br>"
			                              + "each dataset into a separate file named by DSID in an<br>"
					                      + "auto-generated folder in the output path.</HTML>");
			popupMenu.add(itemSaveDatasets);

			popupMenu.addSeparator();	
			JMenuItem itemCreateAdopted = new JMenuItem("Create new Adopted Dataset");
			itemCreateAdopted.setToolTipText("Create output of a new Adopted dataset including all data.");
			itemCreateAdopted.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						if (!isFileLoaded) {
							JOptionPane.showMessageDialog(popupMenu, "You haven't loaded an ENSDF file.");
							return;
						}
						// The enabled state of viewGroupsButton is used here as proof that a check
						// has run, which also means run.getOutFilename has been set. With base
						// name "/out/100" the output is "/out/100.adp".
						if (!viewGroupsButton.isEnabled()) {
							JOptionPane.showMessageDialog(popupMenu, "You have to start checking first.");
							return;
						}
						run.printMessage("\nCreating output (.adp) of a new Adopted dataset including all data...");
						run.getCheck().writeFile(run.getOutFilename() + ".adp", "ADP");
						run.printMessage("Done");
					} catch (Exception e) {
						run.printMessage("Error when creating output of a new Adopted dataset.\n");
						e.printStackTrace();
					}
				}
			});			
			popupMenu.add(itemCreateAdopted);

			popupMenu.addSeparator();	
			JMenuItem createCombinedDataset = new JMenuItem("Create a combined dataset");
			createCombinedDataset.setToolTipText("<HTML>Create a dataset (non-Adopted) combined data from all input individual datasets.</HTML>");
			createCombinedDataset.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						if (!isFileLoaded) {
							JOptionPane.showMessageDialog(popupMenu, "You haven't loaded an ENSDF file.");
							return;
						}
						if (!viewGroupsButton.isEnabled()) {
							JOptionPane.showMessageDialog(popupMenu, "You have to start checking first.");
							return;
						}
						// The flag is turned on only for this write. It is cleared both inside the
						// try block and again after the catch, so a failed write does not leave it
						// on for later Adopted output, which uses the same ".adp" file name.
						Control.createCombinedDataset = true ;
						run.printMessage("\nCreating a non-Adopted dataset (.adp) combining all data including comments...");  
						run.getCheck().writeFile(run.getOutFilename() + ".adp", "ADP");
						run.printMessage("Done");
						Control.createCombinedDataset = false ;
					} catch (Exception e) {						
						run.printMessage("Error when creating output of a new Adopted dataset.\n");
						e.printStackTrace();
					} 
					Control.createCombinedDataset = false ;
				}
			});			
			popupMenu.add(createCombinedDataset);
			
			popupMenu.addSeparator();	
			JMenuItem itemCleanENSDF = new JMenuItem("Clean up input ENSDF files");
			itemCleanENSDF.setToolTipText("<HTML>Clean up input ENSDF files by fixing line-length=80 and<br>"
					                    + "converting \"C\" comments to \"c\" comments. Outputs are<br>"
			                            + "written into new files labelled by CLEANED in file names.</HTML>");
			itemCleanENSDF.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					try {
						if (!isFileLoaded) {
							JOptionPane.showMessageDialog(popupMenu, "You haven't loaded an ENSDF file.");
							return;
						}	
						run.printMessage("\nCleaning up input ENSDF files by fixing line-length=80 and\n"
								+ "converting \"C\" comments to \"c\" comments. Outputs are\n"
								+ "written into new files labelled by \"CLEANED\" in file names.\n");
						File f ;
						// Each loaded file is written to a new name made from its prefix plus
						// "_CLEANED" plus the rest of the path: if Str.fileNamePrefix returns
						// "/d/A100" for "/d/A100.ens", the new file is "/d/A100_CLEANED.ens".
						// replace removes every occurrence of the prefix from the path.
						for (int i=0; i<filesV.size(); i++) {
							f = filesV.get(i);
							String filename = f.getAbsolutePath();
							String prefix = Str.fileNamePrefix(filename);
							String newfilename = prefix + "_CLEANED" + filename.replace(prefix, "");					
							EnsdfUtil.cleanENSDFFile(filename, newfilename, true);
						}
					} catch (Exception e) {
						run.printMessage("Error when cleaning up input ENSDF files.\n");
						e.printStackTrace();
					}
				}
			});
			popupMenu.add(itemCleanENSDF);
			
			popupMenu.addSeparator();
			// The check box sits inside the popup, starts from Control.convertRIForAdopted, and
			// writes the new value back to it on every click.
			JCheckBox convertRIForAdopted = new JCheckBox("Convert RI for Adopted");
			convertRIForAdopted.setPreferredSize(new Dimension(40, 20));
			convertRIForAdopted.setToolTipText("<HTML>Convert gamma intensities in each dataset to relative<br>intensity from each level (PN=6) in output files.</HTML>");
			convertRIForAdopted.setSelected(Control.convertRIForAdopted);
			convertRIForAdopted.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					if (((JCheckBox) evt.getSource()).isSelected()) {
						Control.convertRIForAdopted = true;
					} else {
						Control.convertRIForAdopted = false;
					}
				}
			});
			popupMenu.add(convertRIForAdopted);
			
			popupMenu.addSeparator();
			// Opens the setup and merge window, passing this frame and the shared run.
			JMenuItem mergingTools = new JMenuItem("Open Setup and Merging Tools");
			mergingTools.setToolTipText("Open a window for setting up the evaluation folder and for merging all datasets.");
			mergingTools.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {			
					openSetupAndMergeFrame(evt, run);
				}
			});
			popupMenu.add(mergingTools);
			
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * The frame is built and shown on the Swing event thread, as Swing requires.
	 */
	public static void main(String[] args) {
		 EventQueue.invokeLater(new Runnable() {
		        public void run() {
		            new MasterFrame().setVisible(true);
		        }
		    });
	    }

	
	/**
	 * The setup window opens flush against the main frame's right edge, level with its top, and
	 * closing it disposes only that window.
	 */
	protected void openSetupAndMergeFrame(ActionEvent evt, Run run) {
		SetupAndMergeFrame setupAndMergeFrame = new SetupAndMergeFrame(this, run);
		setupAndMergeFrame.setLocation(getX() + getWidth(), getY());	
		setupAndMergeFrame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setupAndMergeFrame.setVisible(true);
	}

}
