package main;

import check.Check;
import check.Control;
import ensdf.ENSDF;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTextArea;

import nds.ensdf.MassChain;

/**
 * The jobs behind the main window: checking a mass chain into output files, merging and splitting
 * its datasets, and messages to the window's message area.
 */
public class Run {

	/**
	 * May stay null; messages then go to standard output only.
	 */
	private JTextArea messenger;
	private Vector<File> filesV = new Vector<File>();
	private Check check;
	private String outFilename = "";

	public Run() {
	}

	// kept and handed to Check, which lists them in its report
	public void setFilesV(Vector<File> filesV) {
		this.filesV = filesV;
	}

	public void setMessenger(JTextArea messenger) {
		this.messenger = messenger;
	}

	// a newline is added unless the text ends in one
	public void printMessage(String message) {
		if (!message.endsWith("\n")) {
			message += "\n";
		}
		System.out.print(message);
		if (messenger != null) {
			messenger.append(message);
		}
	}

	public String title() {
		return "ENSDF checking, grouping, averaging and Adopted dataset tools (version 2026-12-12)";
	}

	public void clear() {
		if (messenger != null) {
			messenger.setText("");
		}
	}

	public void resetCheck() {
		// getCheck returns null until checkMassChain runs again.
		check = null;
	}

	public void setOutFilename(String outFilename) {
		this.outFilename = outFilename;
	}

	public String getOutFilename() {
		return outFilename;
	}

	public Check getCheck() {
		return check;
	}

	/**
	 * Checks and groups the chain, then writes outfilename plus ".rpt", ".lev", ... for each output
	 * that Control has turned on.
	 */
	public void checkMassChain(String outfilename, MassChain data) throws Exception {
		printMessage("\nChecking " + data.nENSDF() + " datasets...");
		// Replaces any earlier check; the grouping frame reads whichever is current.
		check = new Check(data, filesV);
		// flags and types are matched by index, so a new output must be added to both at the same
		// place. The flags are read at call time.
		boolean[] flags = { Control.writeRPT, Control.writeLEV, Control.writeGAM, Control.writeGLE,
				Control.writeMRG, Control.writeAVG, Control.writeFED };
		String[] types = { "RPT", "LEV", "GAM", "GLE", "MRG", "AVG", "FED" };
		for (int i = 0; i < types.length; i++) {
			if (flags[i]) {
				String filename = outfilename + "." + types[i].toLowerCase();
				check.writeFile(filename, types[i]);
				printMessage("Output written: " + filename);
			}
		}
		printMessage("Done checking");
	}

	/**
	 * All datasets into "<A>_merged.ens" in the output folder, ordered by Z, then the Adopted
	 * dataset first, then DSID.
	 */
	public void mergeDatasets(MassChain data) throws Exception {
		Vector<ENSDF> ensdfs = new Vector<ENSDF>();
		for (int i = 0; i < data.nENSDF(); i++) {
			ensdfs.add(data.getENSDF(i));
		}
		// Boolean false sorts first, so the Adopted dataset leads its Z. An unknown symbol (Z -1)
		// sorts before every element.
		ensdfs.sort(Comparator.comparingInt((ENSDF e) -> e.nucleus().Z())
				.thenComparing(e -> !e.DSId().contains("ADOPTED")).thenComparing(ENSDF::DSId));
		// Named from the A of the first dataset after sorting; an empty chain throws here.
		File f = new File(Setup.outdir, ensdfs.get(0).nucleus().A() + "_merged.ens");
		// An existing file of that name is overwritten.
		PrintWriter out = new PrintWriter(f);
		for (ENSDF ens : ensdfs) {
			for (String line : ens.lines()) {
				out.write(line + "\n");
			}
			// The blank line after each dataset keeps them as separate blocks when the file is
			// loaded again.
			out.write("\n");
		}
		out.close();
		printMessage("Merged " + ensdfs.size() + " datasets into " + f.getAbsolutePath());
	}

	public void saveAllENSDF(MassChain data) throws IOException {
		saveAllENSDF(data, "");
	}

	/**
	 * Every dataset to its own file in "<A>_datasets" in the output folder, named from NUCID and
	 * DSID; with option "old", the short name NUCID_kk.ens (kk its place in the chain).
	 */
	public void saveAllENSDF(MassChain data, String option) throws IOException {
		// An empty chain throws here; a folder that already exists is reused.
		File dir = new File(Setup.outdir, data.getENSDF(0).nucleus().A() + "_datasets");
		dir.mkdirs();
		for (int i = 0; i < data.nENSDF(); i++) {
			ENSDF ens = data.getENSDF(i);
			// Characters other than letters, digits, + - . ( ) become '_'. Two datasets with the
			// same NUCID and DSID write the same file, and the later one wins.
			String name = (ens.NUCID() + "_" + ens.DSId()).replaceAll("[^A-Za-z0-9+\\-.()]", "_") + ".ens";
			if (option.equals("old")) {
				// The number is 1-based and at least two digits: the third dataset gives "_03".
				name = String.format("%s_%02d.ens", ens.NUCID(), i + 1);
			}
			PrintWriter out = new PrintWriter(new File(dir, name));
			for (String line : ens.lines()) {
				out.write(line + "\n");
			}
			out.close();
			printMessage("    " + name);
		}
		printMessage("Datasets saved in " + dir.getAbsolutePath());
	}
}
