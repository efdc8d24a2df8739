package ame;

import java.io.IOException;

public class AMETable {

	public AMETable(String name) {
	}

	public void loadMassFile(String filename) throws IOException {
	}

	public void loadSNQValueFile(String filename) throws IOException {
	}

	public void loadS2NQValueFile(String filename) throws IOException {
	}

	public void loadCovarFile(String filename) throws IOException {
	}

	public AMEEntry getEntry(int A, int Z) {
		return null;
	}

	public AMEEntry getEntry(String NUCID) {
		return null;
	}

	public static int[] parseAZ(String NUCID) {
		return null;
	}

	public static String[] roundValues(String valS, String uncS) {
		return null;
	}

	public AMEEntry checkUncertainty(AMEEntry entry) {
		return null;
	}
}
