package check;

import ensdf.ENSDF;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import nds.ensdf.MassChain;

public class Check {

	public Check(MassChain chain, Vector<File> files) {
	}

	public String outputText(String type) {
		return "";
	}

	public void writeFile(String filename, String type) throws IOException {
	}

	public void setUsedInAverage(ENSDF ens, boolean used) {
	}

	public boolean isUsedInAverage(ENSDF ens) {
		return true;
	}
}
