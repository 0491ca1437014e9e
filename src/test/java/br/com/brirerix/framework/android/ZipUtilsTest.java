/*
 * Round-trips a nested folder through ZipUtils.zipDir and unzipFile under a temporary folder, then
 * checks unzipFile's guards. An existing file blocks extraction unless the third argument is true,
 * an entry named to climb out of the destination throws without writing, and an absent zip throws.
 */
package br.com.brirerix.framework.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * ZipUtils writes to a Log4jWrapper, which needs only a Context and a class.
	 */
	private final ZipUtils zipUtils = new ZipUtils(new Log4jWrapper(RuntimeEnvironment.getApplication(), ZipUtils.class));

	private File write(File file, String text) throws IOException {
		// Parent folders are created first, so nested paths such as sub/deeper can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/**
	 * Builds a tree two levels deep to check that subfolder paths survive the round trip.
	 */
	private File zippedTree() throws IOException {
		File folder = temp.newFolder("logs");
		write(new File(folder, "a.txt"), "first");
		write(new File(folder, "sub/deeper/b.txt"), "second");
		File zip = new File(temp.getRoot(), "logs.zip");
		zipUtils.zipDir(folder, zip);
		return zip;
	}

	@Test
	public void zipDirThenUnzipFileGiveTheSameTreeAndBytes() throws IOException {
		File destination = temp.newFolder("out");
		zipUtils.unzipFile(zippedTree(), destination, false);

		assertArrayEquals("first".getBytes("UTF-8"), Files.readAllBytes(new File(destination, "a.txt").toPath()));
		assertArrayEquals("second".getBytes("UTF-8"), Files.readAllBytes(new File(destination, "sub/deeper/b.txt").toPath()));
	}

	@Test
	public void unzipGuardsExistingFilesEntriesOutsideTheDestinationAndAMissingZip() throws IOException {
		File zip = zippedTree();
		File destination = temp.newFolder("out");
		// Pre-writes one file that the zip also holds, with different text.
		File existing = write(new File(destination, "sub/deeper/b.txt"), "changed");

		assertThrows(IOException.class, () -> zipUtils.unzipFile(zip, destination, false));
		// With true, the existing file is overwritten with the zipped text.
		zipUtils.unzipFile(zip, destination, true);
		assertEquals("second", new String(Files.readAllBytes(existing.toPath()), "UTF-8"));

		File evil = new File(temp.getRoot(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
			// The entry name starts with a parent-folder step, so it resolves outside the
			// destination.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write(1);
		}
		assertThrows(IOException.class, () -> zipUtils.unzipFile(evil, destination, true));
		// Nothing lands beside the destination.
		assertFalse(new File(temp.getRoot(), "escaped.txt").exists());

		assertThrows(IOException.class, () -> zipUtils.unzipFile(new File(temp.getRoot(), "missing.zip"), destination, true));
	}
}
