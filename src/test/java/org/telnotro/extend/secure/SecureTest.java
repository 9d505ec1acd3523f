/*
 * Tests Secure's licence and machine-code checks. Before each test, the static WDKCore.CFG_ROOT is
 * pointed at an empty temporary folder, so Secure looks for wdk.lic there. After each test the old
 * value is restored, so later tests see the real configuration root again.
 */
package org.telnotro.extend.secure;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnotro.WDKCore;
import org.telnotro.extend.secure.hardware.HardWare;

/** The licence check refuses whenever wdk.lic is missing or does not fit this machine. */
public class SecureTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String oldRoot;

	@Before
	public void setRoot() {
		oldRoot = WDKCore.CFG_ROOT;
		WDKCore.CFG_ROOT = tmp.getRoot().getPath();
	}

	@After
	public void restoreRoot() {
		WDKCore.CFG_ROOT = oldRoot;
	}

	@Test
	public void refusesWithoutLicenceFile() {
		assertFalse(Secure.verifyLic());
	}

	@Test
	public void refusesUnreadableLicence() throws Exception {
		// Plain text, not a Base64 licence.
		Files.write(new File(tmp.getRoot(), "wdk.lic").toPath(), "not a licence".getBytes(StandardCharsets.UTF_8));
		assertFalse(Secure.verifyLic());
	}

	@Test
	public void refusesLicenceForAnotherMachine() throws Exception {
		// A well-formed licence whose machine code does not match this host; the file holds the
		// Base64 encoding of the JSON.
		String lic = "{\"starttime\":\"\",\"endtime\":\"\",\"lictype\":\"1\",\"machinecode\":\"0123456789abcdef0123456789abcdef\"}";
		Files.write(new File(tmp.getRoot(), "wdk.lic").toPath(), Base64.getEncoder().encode(lic.getBytes(StandardCharsets.UTF_8)));
		assertFalse(Secure.verifyLic());
	}

	@Test
	public void machineCodeIsAnMd5OfThisHost() {
		String code = HardWare.getMachineCode();
		// 32 lowercase hex digits, the hex form of an MD5 hash.
		assertTrue(code, code.matches("[0-9a-f]{32}"));
		assertTrue(Secure.verifyMachineCode(code));
		// A fixed code that is not this host's is refused.
		assertFalse(Secure.verifyMachineCode("0123456789abcdef0123456789abcdef"));
	}
}
