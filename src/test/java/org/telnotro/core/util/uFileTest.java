/*
 * Tests uFile's archive and text-file helpers inside a JUnit temporary folder. It covers zip and
 * unzip round trips, slash entry names, unzip creating parent folders and reporting failures,
 * writes to a bare file name, appends with and without an encoding, overwrite, copy and move, and
 * reading a whole stream that arrives in small chunks.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class uFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipThenUnzipRestoresFolder() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdir();
		// One file at the top level and one in a subfolder check that nesting survives the round
		// trip.
		Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(src, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
		String zip = new File(tmp.getRoot(), "out.zip").getPath();
		uFile.zip(src.getPath(), zip);
		File out = new File(tmp.getRoot(), "out");
		uFile.unzip(zip, out.getPath());
		assertEquals("alpha", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("beta", new String(Files.readAllBytes(new File(out, "sub/b.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** Entry names use "/" whatever the host; os.name stands in for a Windows host. */
	@Test
	public void zipEntriesUseSlashOnWindows() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdir();
		Files.write(new File(src, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
		File zip = new File(tmp.getRoot(), "out.zip");
		String os = System.getProperty("os.name");
		// os.name is changed only around the zip call and restored in finally, so other tests see
		// the real value.
		System.setProperty("os.name", "Windows 10");
		try {
			uFile.zip(src.getPath(), zip.getPath());
		} finally {
			System.setProperty("os.name", os);
		}
		try (ZipFile zf = new ZipFile(zip)) {
			// Lookup by sub/b.txt succeeds only if the entry name uses a forward slash.
			assertNotNull(zf.getEntry("sub/b.txt"));
		}
	}

	/** Files in subfolders without directory entries unpack; a failure reaches the caller. */
	@Test
	public void unzipMakesEntryFoldersAndReportsFailure() throws Exception {
		File zip = new File(tmp.getRoot(), "flat.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Only a file entry is written, with no entries for sub or sub/deep, so unzip has to
			// create both folders itself.
			out.putNextEntry(new ZipEntry("sub/deep/c.txt"));
			out.write("gamma".getBytes(StandardCharsets.UTF_8));
		}
		File dir = new File(tmp.getRoot(), "flat");
		uFile.unzip(zip.getPath(), dir.getPath());
		assertEquals("gamma", new String(Files.readAllBytes(new File(dir, "sub/deep/c.txt").toPath()), StandardCharsets.UTF_8));
		try {
			// A nonexistent archive must throw; if the call returns quietly, fail is reached.
			uFile.unzip(new File(tmp.getRoot(), "none.zip").getPath(), dir.getPath());
			fail("missing archive must fail");
		} catch (Exception e) {
			// expected
		}
	}

	/** A bare file name lands in the working directory. */
	@Test
	public void writeTextFileTakesBareName() throws Exception {
		File f = new File("uFileTest-bare.txt");
		try {
			// A name with no directory part is written relative to the working directory, hence
			// the cleanup in finally.
			uFile.writeTextFile(f.getName(), "x");
			assertEquals("x", uFile.read(f));
		} finally {
			f.delete();
		}
	}

	@Test
	public void appendWithEncodingKeepsEarlierText() throws Exception {
		String f = new File(tmp.getRoot(), "log.txt").getPath();
		uFile.appendTextFile(f, "第一行", "UTF-8");
		uFile.appendTextFile(f, "second", "UTF-8");
		uFile.appendTextFile(f, "third");
		// Each append ends with a newline. The third call's text is plain ASCII, so it reads back
		// the same under any ASCII-compatible default encoding.
		assertEquals("第一行\nsecond\nthird\n", new String(Files.readAllBytes(new File(f).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void saveOverwritesAndCopyMoveKeepContent() throws Exception {
		String a = new File(tmp.getRoot(), "a.txt").getPath();
		String b = new File(tmp.getRoot(), "b.txt").getPath();
		String c = new File(tmp.getRoot(), "c.txt").getPath();
		uFile.saveTextFile(a, "old text");
		// The second save must replace the longer text completely, leaving no remainder of old
		// text.
		uFile.saveTextFile(a, "new");
		uFile.CopyFile(a, b);
		uFile.MoveFile(b, c);
		assertEquals("new", uFile.read(c));
		// Moving removes the source file b.
		assertEquals(false, new File(b).exists());
	}

	/** A stream that hands out at most 3 bytes per read, as jar and network streams may. */
	@Test
	public void getFileBytesReadsWholeStream() throws Exception {
		final byte[] data = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		FilterInputStream slow = new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Each read is capped at 3 bytes, so the 16 bytes arrive over six reads
				// (3+3+3+3+3+1). getFileBytes must keep reading until it has the stated length.
				return super.read(b, off, Math.min(len, 3));
			}
		};
		assertArrayEquals(data, uFile.getFileBytes(slow, data.length));
	}
}
