/*
 * Checks and creates the stored licence, using XMLLicenseInfo for the file and LicenseEncrypt for
 * the hardware code and the licence formula. CheckForValidLicence loads the serial and hardware
 * code, requires the stored hardware code to match the one regenerated on this machine, then
 * verifies the update licence number. Results are kept in static fields, so the getters on any
 * instance report the last check made by any instance; only the file path belongs to each
 * instance.
 */
package com.melnorix.license;

public class LicenseLogic {
	private static Integer m_serial;
	private static Boolean m_updateLicence = false;
	private static String m_serialNumber="";
	private static String m_updateLicenceNumber="";
	private static String m_userName="";
	private static String m_company="";
	private static String m_hardwareCode="";
	private  String m_fullFileName="";

	public LicenseLogic(String licenseFilePath)  {

		m_fullFileName = licenseFilePath;
	}

	public LicenseLogic()  {

	}

	public boolean CheckForValidLicence() {

		// Cleared first so that an early return or an exception reports no licence.
		m_updateLicence = false;
		try
		{
			Integer serial = 0;
			Integer hwc = 0;
			Integer hwcheck = 0;
			LicenseEncrypt le = new LicenseEncrypt();

			LicenseInfo li = new LicenseInfo();
			XMLLicenseInfo xmllic;
			if(m_fullFileName.length() > 0)
				xmllic = new XMLLicenseInfo(m_fullFileName);
			else
				xmllic = new XMLLicenseInfo();
			
			xmllic.OpenDocument();
			xmllic.LoadLicenceParameters(li);

			// Stored values shorter than six characters end the check with false.
			if(li.HardwareCode.length() < 6 && li.HardwareCode.length() <= 9)
				return false;
			if(li.SerialNr.length() < 6 && li.SerialNr.length() <= 9)
				return false;

			// A non-numeric value, or one outside int range, throws and falls to the outer catch
			// with the flag still false.
			serial = Integer.parseInt(li.SerialNr);
			
			m_serial = serial;
			m_serialNumber = serial.toString();

			hwc = Integer.parseInt(li.HardwareCode);
			m_hardwareCode = Integer.toString(hwc);
			hwcheck = le.GenerateHardwareCode();

			m_userName = li.Username;
			m_company = li.Company;
	
			
			// The update licence is read and verified only when the stored hardware code matches
			// this machine; the serial, user and company fields above are set either way.
			if(hwcheck.intValue() == hwc.intValue())
			{
				try
				{
					xmllic.LoadUpdateLicenceParameters(li);
					long licenceNr = Long.parseLong(li.UpdateLicenseNr);
					m_updateLicence = le.VerifyUpdateLicenceCode(serial, hwc, licenceNr);
					if(m_updateLicence)
						m_updateLicenceNumber = Long.toString(licenceNr);
				} catch (Exception e)
				{
					//not set
					System.out.println(e.getMessage());
				}
			}
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		
		return m_updateLicence.booleanValue();
	}

	public Boolean VerifyUpdateLicenceCode(long serialNr,long hwc,long licenceNr)
	{
		LicenseEncrypt le = new LicenseEncrypt();
		try
		{
			return le.VerifyUpdateLicenceCode(serialNr, hwc, licenceNr);
		}
		catch(Exception e)
		{
			System.err.println(e.getMessage());
		}
		return false;		

	}

	/**
	 * Regenerates the hardware code on this machine instead of taking one from the caller, then
	 * writes both the base and the update parameters. Failures are printed and swallowed, so
	 * callers cannot tell whether anything was written.
	 */
	public void CreateLicence(String company,String username,
			long serialNr, long licenceNr) {
		LicenseEncrypt le = new LicenseEncrypt();
		try
		{
			XMLLicenseInfo xmllic;
			if(m_fullFileName.length() > 0)
				xmllic = new XMLLicenseInfo(m_fullFileName);
			else
				xmllic = new XMLLicenseInfo();
			xmllic.OpenDocument();
			
			LicenseInfo li = new LicenseInfo();
			li.Company  = company;
			li.Username = username;
			li.HardwareCode = Integer.toString(le.GenerateHardwareCode());
			li.SerialNr = Long.toString(serialNr);
			li.UpdateLicenseNr = Long.toString(licenceNr);
			
			xmllic.StoreLicenceParameters(li);
			xmllic.StoreUpdateLicenceParameters(li);
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	
	public Boolean CheckActiveLicence() { 
		return m_updateLicence; 
		}
	public Integer Serial() {return m_serial; }
	public String SerialNumber() {return m_serialNumber; }
	public String UpdateSerialNumber() {return m_updateLicenceNumber; }
	public String UserName() {return m_userName; }
	public String Company() {return m_company; }
	public String HardwareCode() {return m_hardwareCode; }
	
	
}
