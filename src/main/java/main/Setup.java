package main;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings kept between starts in ".ensdf_setup.properties" in the user's home folder: the output
 * folder, the last folder of the file chooser and the chosen output extensions.
 */
public class Setup {

	public static String outdir = "";
	/**
	 * null means no folder has been saved yet. save skips it, because Properties rejects null
	 * values.
	 */
	public static String filedir = null;
	public static String outexts = "";

	private static File file() {
		return new File(System.getProperty("user.home"), ".ensdf_setup.properties");
	}

	static {
		// Runs on the first use of Setup. A missing or unreadable file leaves the defaults above.
		Properties p = new Properties();
		try (FileReader in = new FileReader(file())) {
			p.load(in);
			outdir = p.getProperty("outdir", outdir);
			filedir = p.getProperty("filedir", filedir);
			outexts = p.getProperty("outexts", outexts);
		} catch (IOException e) {
			// no settings saved yet
		}
	}

	public static void save() {
		Properties p = new Properties();
		p.setProperty("outdir", outdir);
		if (filedir != null) {
			p.setProperty("filedir", filedir);
		}
		p.setProperty("outexts", outexts);
		// Failure is only printed below; callers never see an exception.
		file().getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file())) {
			p.store(out, "ENSDF checking settings");
		} catch (IOException e) {
			System.out.println("Error when saving settings to " + file() + ": " + e.getMessage());
		}
	}
}
