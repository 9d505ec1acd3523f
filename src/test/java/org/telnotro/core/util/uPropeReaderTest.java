/*
 * Tests uPropeReader on two properties files written once for the whole class. File a shares key k
 * with file b and also has a key that b lacks, so any value carried over from one file to the
 * other shows up in the assertions.
 */
package org.telnotro.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** write() puts the files at the class-path root, where read() and readAll() find them. */
public class uPropeReaderTest {

	@BeforeClass
	public static void writeFiles() {
		HashMap<String, String> a = new HashMap<String, String>();
		a.put("k", "va");
		a.put("only_a", "1");
		HashMap<String, String> b = new HashMap<String, String>();
		b.put("k", "vb");
		assertTrue(uPropeReader.write("uprope_test_a", a));
		assertTrue(uPropeReader.write("uprope_test_b", b));
	}

	@AfterClass
	public static void removeFiles() throws Exception {
		// getResource returns a URL path in which characters such as spaces are escaped, so it has
		// to be decoded before File can find the written files.
		String root = URLDecoder.decode(uPropeReader.class.getResource("/").getPath(), "UTF-8");
		new File(root, "uprope_test_a.properties").delete();
		new File(root, "uprope_test_b.properties").delete();
	}

	@Test
	public void readGivesEachFilesOwnValues() {
		assertEquals("va", uPropeReader.read("uprope_test_a", "k"));
		// The file name is accepted with or without the .properties suffix.
		assertEquals("vb", uPropeReader.read("uprope_test_b.properties", "k"));
		// only_a exists only in file a, so reading it from b must give null and not a's value.
		assertNull(uPropeReader.read("uprope_test_b", "only_a"));
	}

	@Test
	public void failedReadDoesNotReturnPreviousFilesValue() {
		assertEquals("va", uPropeReader.read("uprope_test_a", "k"));
		// A missing file gives "", not the value left over from the previous successful read.
		assertEquals("", uPropeReader.read("uprope_test_missing", "k"));
	}

	@Test
	public void readAllGivesOnlyThatFile() {
		HashMap<String, String> m = uPropeReader.readAll("uprope_test_b");
		assertEquals(1, m.size());
		assertEquals("vb", m.get("k"));
		assertTrue(uPropeReader.readAll("uprope_test_missing").isEmpty());
	}
}
