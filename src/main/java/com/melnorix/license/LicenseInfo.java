/*
 * Plain holder of licence fields as strings, filled by XMLLicenseInfo loaders and read by
 * LicenseLogic and LicenseForm.
 */
package com.melnorix.license;

public class LicenseInfo {
	public String UpdateLicenseNr;
	public String StaticLicenseNr;
	public String DynamicLicenseNr;
	public String DevelopmentLicenseNr;
	public String NetworkLicenseNr;
	public String SerialNr;
	public String HardwareCode;
	public String Username;
	public String Company;
}
