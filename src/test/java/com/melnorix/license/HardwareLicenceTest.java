/*
 * Checks hardware-code generation, system-info printing and licence creation against the shared
 * licence file under the PUBLIC folder. Each licence test first deletes that file, so its result
 * never depends on an earlier test's file.
 */
package com.melnorix.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import javax.xml.parsers.DocumentBuilderFactory;

/** Runs as on Windows: surefire sets os.name, puts stubs/wmic first on PATH and sets PUBLIC. */
class HardwareLicenceTest {

	/**
	 * Fails at class load if PUBLIC is unset, because Paths.get rejects a null first element.
	 */
	private static final Path LICENCE_FILE = Paths.get(System.getenv("PUBLIC"), "Documents/SDT/UAS4/license.xml");

	@Test
	void generateGivesThisMachinesCode() {
		int code = new LicenseEncrypt().GenerateHardwareCode();

		// Zero counts as failure, so a generated code must be non-zero and must repeat on a second
		// instance.
		assertNotEquals(0, code);
		assertEquals(code, new LicenseEncrypt().GenerateHardwareCode());
	}

	@Test
	void showSystemInfoPrintsProcessorUuidAndDriveC() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			LicenseEncrypt.showSystemInfo();
		} finally {
			// Restored in finally, so a throwing call cannot leave System.out captured for later
			// tests.
			System.setOut(out);
		}
		String printed = buffer.toString();

		// (?s) lets the match span lines and \R accepts either CRLF or LF, so the whole output
		// must be exactly these lines.
		assertTrue(printed.matches("(?s)ProcessorId: [0-9A-F]{16}\\R"
				+ "UUID: [0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}\\R"
				+ "Name:\\RC: 0\\RVolumeSerialNumber:\\R[0-9A-F]{8} 0\\R"), printed);
	}

	@Test
	void createdLicenceIsReadBackAndItsWrongNumberRefused() throws Exception {
		Files.deleteIfExists(LICENCE_FILE);
		// A licence number of 1 does not match this serial and hardware, so the check below must
		// refuse it.
		new LicenseLogic().CreateLicence("Acme", "alice", 123456789L, 1L);
		assertTrue(Files.exists(LICENCE_FILE));

		LicenseLogic ll = new LicenseLogic();
		assertFalse(ll.CheckForValidLicence());
		assertEquals("123456789", ll.SerialNumber());
		assertEquals("alice", ll.UserName());
		assertEquals("Acme", ll.Company());
		// The stored hardware code is the decimal string of the generated int.
		assertEquals(Integer.toString(new LicenseEncrypt().GenerateHardwareCode()), ll.HardwareCode());
	}

	@Test
	void secondLicenceReplacesUserNameInPlace() throws Exception {
		Files.deleteIfExists(LICENCE_FILE);
		new LicenseLogic().CreateLicence("Acme", "alice", 123456789L, 1L);
		new LicenseLogic().CreateLicence("Acme", "bob", 123456789L, 1L);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(LICENCE_FILE.toFile());
		// Exactly one Username element shows the second call overwrote the first rather than
		// appending.
		assertEquals(1, doc.getElementsByTagName("Username").getLength());
		assertEquals("bob", doc.getElementsByTagName("Username").item(0).getTextContent());
	}
}
