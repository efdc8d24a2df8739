package ui;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * The file choosers' fallback view when the default one cannot be built.
 */
public class RestrictedFileSystemView extends FileSystemView {

	@Override
	public File createNewFolder(File containingDir) throws IOException {
		// The name is fixed, so a second call in the same folder finds it existing, mkdir returns
		// false and this throws.
		File folder = new File(containingDir, "NewFolder");
		if (!folder.mkdir()) {
			throw new IOException("Cannot create folder " + folder);
		}
		return folder;
	}
}
