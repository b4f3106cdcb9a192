/*
 * Unpacks a zip archive onto disk by streaming each entry out of a ZipInputStream into a file
 * under the destination folder.
 */
package oblelin.sexam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util {

	/**
	 * Extracts every entry of a zip archive, folders included, under destDir ("" is the working directory).
	 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		File dest = new File(destDir).getAbsoluteFile();
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// The entry name is resolved against dest as written, so "sub/b.txt" lands in
				// dest/sub/b.txt.
				File f = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Archives may list files with no directory entries, as GlobalTest's archive does,
				// so the parent folders are created here.
				f.getParentFile().mkdirs();
				// Files.copy reads only to the end of the current entry, and REPLACE_EXISTING
				// overwrites a file that is already there.
				Files.copy(zin, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
