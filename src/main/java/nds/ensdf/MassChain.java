package nds.ensdf;

import ensdf.ENSDF;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import nds.util.Str;

/**
 * The datasets of one or more ENSDF files; blank lines separate the datasets.
 */
public class MassChain {

	/**
	 * Datasets keep load order across files; getENSDF(i) follows that order.
	 */
	private Vector<ENSDF> ensdfsV = new Vector<ENSDF>();

	public MassChain() {
	}

	public void clear() {
		ensdfsV.clear();
	}

	public void load(File f) throws IOException {
		load(Str.readFile(f));
	}

	// appends one ENSDF for each block of lines
	public void load(Vector<String> lines) {
		// Appends to what is already loaded; call clear first to start over.
		for (Vector<String> block : Str.splitStringBlock(lines)) {
			ensdfsV.add(new ENSDF(block));
		}
	}

	public int nENSDF() {
		return ensdfsV.size();
	}

	public ENSDF getENSDF(int i) {
		return ensdfsV.get(i);
	}
}
