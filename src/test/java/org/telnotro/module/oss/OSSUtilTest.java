/*
 * Tests OSSUtil after WDK starts with the wdk_oss settings. Objects are put from streams and
 * files, read back as streams or as OSSObjects with their metadata, uploaded and downloaded in
 * full, removed, and created as folders. Every key sits under the DIR prefix, which is unique for
 * each run. Local files come from a TemporaryFolder, and openFiles lists /proc/self/fd to check
 * that put(File) closes what it opened.
 */
package org.telnotro.module.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnotro.WDK;
import org.telnotro.module.oss.source.OSSUtil;

import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.OSSObject;

/**
 * OSSUtil against the local OSS stand-in (stubs/oss/LocalOSSServer.java on port 9955, started by .ci/run),
 * initialised by OSSStart from the module line of wdk_oss.properties.
 */
public class OSSUtilTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The UUID keeps each run's keys apart from those of earlier runs.
	 */
	private static final String DIR = "test/" + WDK.getUUID() + "/";

	@BeforeClass
	public static void start() {
		// Must be set before WDK.startup, so that startup loads the wdk_oss configuration.
		System.setProperty("wdk.type", "wdk_oss");
		WDK.startup();
	}

	@Test
	public void putThenReadSameBytes() throws Exception {
		// In UTF-8, a is 19 bytes (three 3-byte characters plus 10 ASCII bytes) and b is 11.
		byte[] a = "第一段 part one,".getBytes(StandardCharsets.UTF_8);
		byte[] b = "second part".getBytes(StandardCharsets.UTF_8);
		// available() of a SequenceInputStream covers only its first stream
		InputStream is = new SequenceInputStream(new ByteArrayInputStream(a), new ByteArrayInputStream(b));
		// The second argument is the file name used in the stored metadata; the third is the key.
		assertTrue(OSSUtil.put(is, "图 1.png", DIR + "img.png"));
		// Holds the same bytes as a followed by b.
		byte[] all = (new String(a, StandardCharsets.UTF_8) + new String(b, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		try (OSSObject o = OSSUtil.readObject(DIR + "img.png")) {
			assertArrayEquals(all, o.getObjectContent().readAllBytes());
			// The content type follows the .png extension.
			assertEquals("image/png", o.getObjectMetadata().getContentType());
			assertEquals(null, o.getObjectMetadata().getContentEncoding());
			// size has to be all 30 bytes; counting with available() would stop at the first
			// stream's 19.
			assertEquals("attachment; filename*=UTF-8''%E5%9B%BE%201.png; size=" + all.length, o.getObjectMetadata().getContentDisposition());
		}

		File f = tmp.newFile("report.docx");
		Files.write(f.toPath(), b);
		assertTrue(OSSUtil.put(f, DIR + "report.docx"));
		// put(File) has to have closed the file by the time it returns.
		assertFalse("file left open", openFiles().contains(f.getAbsolutePath()));
		try (InputStream in = OSSUtil.read(DIR + "report.docx")) {
			assertArrayEquals(b, in.readAllBytes());
		}
		// The docx content type follows the .docx extension.
		assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", OSSUtil.readObject(DIR + "report.docx").getObjectMetadata().getContentType());
	}

	/** the files this process holds open (Linux) */
	private static List<String> openFiles() throws IOException {
		List<String> open = new ArrayList<String>();
		// Each entry under /proc/self/fd is a link to what that descriptor holds, so this check
		// works only on Linux.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					// A descriptor can close between listing and reading, the directory stream's
					// own for example; it then throws and is skipped.
					open.add(Files.readSymbolicLink(fd).toString());
				} catch (IOException closedMeanwhile) {
				}
			}
		}
		return open;
	}

	@Test
	public void uploadThenDownloadLargerThanOnePart() throws Exception {
		// Holds 2,109,497 bytes (2 MiB plus 12,345). The fixed seed gives the same content on
		// every run.
		byte[] data = new byte[2 * 1048576 + 12345];
		new Random(7).nextBytes(data);
		File src = tmp.newFile("big.bin");
		Files.write(src.toPath(), data);
		// upload and download only have to return non-null; the byte comparison below is the real
		// check.
		assertNotNull(OSSUtil.upload(src.getPath(), DIR + "big.bin"));

		File dst = new File(tmp.getRoot(), "copy.bin");
		assertNotNull(OSSUtil.download(dst.getPath(), DIR + "big.bin"));
		assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
	}

	@Test
	public void removeThenReadFails() {
		assertTrue(OSSUtil.put(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), "a.txt", DIR + "a.txt"));
		// remove returns the list of keys it deleted.
		assertEquals(Arrays.asList(DIR + "a.txt"), OSSUtil.remove(DIR + "a.txt"));
		try {
			OSSUtil.read(DIR + "a.txt");
			fail("removed object was read");
		} catch (OSSException e) {
			// A missing key surfaces as an OSSException with the code NoSuchKey.
			assertEquals("NoSuchKey", e.getErrorCode());
		}
	}

	@Test
	public void anOpenReadSurvivesCallsThatEnd() throws Exception {
		// Holds one MiB of seeded random bytes.
		byte[] data = new byte[1048576];
		new Random(3).nextBytes(data);
		assertTrue(OSSUtil.put(new ByteArrayInputStream(data), "s.bin", DIR + "s.bin"));
		File src = tmp.newFile("up.bin");
		Files.write(src.toPath(), data);
		// The read stream stays open while createDir and upload run, and it must still give every
		// byte afterwards.
		try (InputStream in = OSSUtil.read(DIR + "s.bin")) {
			assertTrue(OSSUtil.createDir(DIR + "other"));
			assertNotNull(OSSUtil.upload(src.getPath(), DIR + "up.bin"));
			assertArrayEquals(data, in.readAllBytes());
		}
	}

	@Test
	public void createDirAndListBuckets() throws Exception {
		// The leading slash is expected to be dropped: the folder object is found at DIR + "sub/"
		// with zero length.
		assertTrue(OSSUtil.createDir("/" + DIR + "sub"));
		assertEquals(0, OSSUtil.readObject(DIR + "sub/").getObjectMetadata().getContentLength());
		// list returns the buckets, and the test bucket wdk-test must be among them.
		assertTrue(OSSUtil.list().stream().anyMatch(bk -> "wdk-test".equals(bk.getName())));
	}
}
