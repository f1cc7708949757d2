/*
 * Exercises licence checks on paths inside a JUnit temporary directory, so no shared licence file
 * is touched. It covers an absent file, a mismatched licence number and a licence file that
 * declares an inline entity.
 */
package com.melnorix.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseCheckTest {

	@TempDir
	Path dir;

	@Test
	void missingLicenceFileIsNotValid() {
		LicenseLogic ll = new LicenseLogic(dir.resolve("license.xml").toString());

		assertFalse(ll.CheckForValidLicence());
	}

	@Test
	void wrongLicenceNumberIsRefused() {
		LicenseLogic ll = new LicenseLogic(dir.resolve("license.xml").toString());

		// No file exists here, so the refusal comes from the number check alone.
		assertFalse(ll.VerifyUpdateLicenceCode(123456789L, 987654321L, 1L));
	}

	@Test
	void licenceFileWithDoctypeIsRefused() throws Exception {
		Path file = dir.resolve("license.xml");
		// The internal DTD defines an entity that Serial references.
		Files.writeString(file, "<?xml version=\"1.0\"?>\n<!DOCTYPE UAS4Configuration [<!ENTITY x \"y\">]>\n"
				+ "<UAS4Configuration><LicenseParameters><Serial>&x;</Serial></LicenseParameters></UAS4Configuration>");
		XMLLicenseInfo xmllic = new XMLLicenseInfo(file.toString());

		Exception e = assertThrows(Exception.class, xmllic::OpenDocument);
		// The message prefix shows the failure came from OpenDocument's own wrapping.
		assertTrue(e.getMessage().startsWith("OpenDocument:"), e.getMessage());
	}
}
