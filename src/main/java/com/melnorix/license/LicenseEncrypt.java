/*
 * Derives a machine-bound hardware code on Windows and checks update licence numbers against it.
 * GenerateHardwareCode reads the processor ID (or, if that is empty, the product UUID) and the
 * volume serial of the drive whose name contains "c:" through wmic, then XORs the first seven hex
 * digits of each. VerifyUpdateLicenceCode recomputes serial + serial * hardware code + the UAS4
 * value and compares the result with the given licence. No state is kept between calls, and every
 * lookup starts new processes.
 */
package com.melnorix.license;

import java.util.Scanner;

public class LicenseEncrypt {

	/**
	 * Only the UAS4 value, 28, is used, as the constant term of the licence formula in
	 * ShakeUpdate.
	 */
	private static enum ApplicationType
	{
		appUnknown(0,"Unknown"),
		appUAS4(28, "UAS4");  
	    
	    private int value;
	    private String name;
	    
	    private ApplicationType( int value , String name)
	    {
	        this.value = value;
	        this.name = name;
	    }
	 
	    public int getValue()
	    {
	        return value;
	    }
	    public String getName()
	    {
	        return name;
	    }
	}
	public LicenseEncrypt() {
		super();
	}

	/**
	 * Returns 0 when either lookup is empty, shorter than seven characters, or not hex in its
	 * first seven characters, because the substring and parseInt failures land in the catch. Seven
	 * hex digits give at most 268,435,455, so both inputs and their XOR stay between 0 and 2^28-1.
	 * Example: prefixes 0x0000005 and 0x0000003 give 5 ^ 3 = 6.
	 */
	public int GenerateHardwareCode() {

		int hardcode = 0;
		String cpuInfo = getcpuInfo();
		String volumeSerial = getVolumeSerial();
		if(cpuInfo.length() > 0 && volumeSerial.length() > 0)
		{
			try
			{
				int cpu = Integer.parseInt(cpuInfo.substring(0, 7), 16);
				int volume = Integer.parseInt(volumeSerial.substring(0, 7), 16);
				hardcode = Shake(cpu,volume);
				hardcode %= 1000000000;
			}
			catch(Exception ex)
			{
				hardcode = 0;
			}
		}
		return hardcode;
	}
	
	/**
	 * Example: serial 100000000 with hardware code 5 expects 100000000 + 500000000 + 28 =
	 * 600000028, and any other licence value returns false.
	 */
	public Boolean VerifyUpdateLicenceCode(long serialNr,long hwc,long licence)
	{
		long ilic = ShakeUpdate(serialNr, hwc);
		if(ilic == licence)
			return true;
		return false;		
	}
	
	/**
	 * For a nine-digit serial and a hardware code below 2^28, the product stays under 2.7e17, well
	 * inside long range.
	 */
	private long ShakeUpdate(long seed,long key1) {
		long a = seed;
		long b = key1;
		int d = ApplicationType.appUAS4.getValue(); 
		
		long tmp = a + (a*b) + d;
		return tmp;
	}

	private int Shake(int key1,int key2) {
		int tmp = key1 ^ key2;
		return Math.abs(tmp);
	}
	
	/**
	 * Runs the same four wmic queries as getcpuInfo and getVolumeSerial and prints header and
	 * value pairs to stdout, ignoring every failure.
	 */
	public static void showSystemInfo()
	{
		if (System.getProperty("os.name").toLowerCase().contains("win"))
		{
			int diskcPos = -1;
			
			try {
				String[] cmd = new String[4];
				cmd[0] = "wmic";
				cmd[1] = "cpu";
				cmd[2] = "get";
				cmd[3] = "processorid";  
				Process process = null;
				process = Runtime.getRuntime().exec(cmd);
				process.getOutputStream().close();
				Scanner sc = new Scanner(process.getInputStream());
				String prop = sc.next();
				String serial = sc.next();
				System.out.format("%s: %s\n", prop , serial);
			} catch (Exception e)
			{
				
			}
			try {
				String[] cmd = new String[4];
				cmd[0] = "wmic";
				cmd[1] = "csproduct";
				cmd[2] = "get";
				cmd[3] = "uuid";  
				Process process = null;
				process = Runtime.getRuntime().exec(cmd);
				process.getOutputStream().close();
				Scanner sc = new Scanner(process.getInputStream());
				String prop = sc.next();
				String serial = sc.next();
				System.out.format("%s: %s\n", prop ,serial);
			} catch (Exception e)
			{
				
			}
			try {
				String[] cmd = new String[4];
				cmd[0] = "wmic";
				cmd[1] = "logicaldisk";
				cmd[2] = "get";
				cmd[3] = "name";  
				Process process = null;
				process = Runtime.getRuntime().exec(cmd);
				process.getOutputStream().close();
				Scanner sc = new Scanner(process.getInputStream());
				int pos = 0;
				if(sc.hasNext())
				{
					String prop = sc.next();
					System.out.format("%s:\n", prop);
					while(sc.hasNext()) 
					{
						String name = sc.next();
						
						if(name.toLowerCase().contains("c:")) {
							diskcPos  = pos;
							System.out.format("%s %d\n",name,diskcPos);
							break;
						}
						pos++;
					}
				}
			} catch (Exception ex)
			{
				diskcPos = -1;
			}
			try {
				if(diskcPos > -1)
				{
					String[] cmd = new String[4];
					cmd[0] = "wmic";
					cmd[1] = "logicaldisk";
					cmd[2] = "get";
					cmd[3] = "VolumeSerialNumber";  
					Process process = null;
					process = Runtime.getRuntime().exec(cmd);
					process.getOutputStream().close();
					Scanner sc = new Scanner(process.getInputStream());
					if(sc.hasNext())
					{
						String prop = sc.next();
						System.out.format("%s:\n", prop);
						int pos = 0;
						while(sc.hasNext()) 
						{
							String serial = sc.next();
							if(pos == diskcPos) {
							System.out.format("%s %d\n",serial,pos);
							// Returning here stops output once the C: drive's serial has been
							// printed.
							return;
							}
							pos++;
						}
					}
				}
			} catch (Exception e)
			{
				
			}
		}
		
	}
	
	/**
	 * Each wmic result is read as a header token followed by a value token, and a missing value
	 * token throws and leaves the string empty. The product UUID is queried only when no processor
	 * ID was read. On non-Windows systems the result is an empty string.
	 */
	private String getcpuInfo()
	{
		String cpuInfo = "";
		if (System.getProperty("os.name").toLowerCase().contains("win"))
		{
			try {
				String[] cmd = new String[4];
				cmd[0] = "wmic";
				cmd[1] = "cpu";
				cmd[2] = "get";
				cmd[3] = "processorid";  
				Process process = null;
				process = Runtime.getRuntime().exec(cmd);
				process.getOutputStream().close();
				Scanner sc = new Scanner(process.getInputStream());
				if(sc.hasNext())
				{
					sc.next();
					cpuInfo = sc.next();				
				}
			} catch (Exception ex)
			{
				cpuInfo = "";
			}
			if(cpuInfo.length() == 0)
			{
				try {
					String[] cmd = new String[4];
					cmd[0] = "wmic";
					cmd[1] = "csproduct";
					cmd[2] = "get";
					cmd[3] = "uuid";    
					Process process = null;
					process = Runtime.getRuntime().exec(cmd);
					process.getOutputStream().close();
					Scanner sc = new Scanner(process.getInputStream());
					if(sc.hasNext())
					{
						sc.next();
						cpuInfo = sc.next();
					}
				} catch (Exception ex)
				{
					cpuInfo = "";
				}
			}
		}
		return cpuInfo;
	}
	
	/**
	 * Finds the index of the drive whose name contains "c:" in the name listing, then takes the
	 * token at that same index in the VolumeSerialNumber listing, so it relies on both listings
	 * coming in the same order. No OS check is made here; a failed exec leaves the result empty.
	 */
	private String getVolumeSerial()
	{
		String volumeSerial = "";
		int diskPos = -1;
		try {
			String[] cmd = new String[4];
			cmd[0] = "wmic";
			cmd[1] = "logicaldisk";
			cmd[2] = "get";
			cmd[3] = "name";  
			Process process = null;
			process = Runtime.getRuntime().exec(cmd);
			process.getOutputStream().close();
			Scanner sc = new Scanner(process.getInputStream());
			int pos = 0;
			if(sc.hasNext())
			{
				// Skips the column header so that pos 0 is the first drive.
				sc.next();
				while(sc.hasNext()) 
				{
					String name = sc.next();
					
					if(name.toLowerCase().contains("c:")) {
						diskPos  = pos;
						break;
					}
					pos++;
				}
			}
		} catch (Exception ex)
		{
			diskPos = -1;
		}
		try {
			if(diskPos > -1)
			{
				String[] cmd = new String[4];
				cmd[0] = "wmic";
				cmd[1] = "logicaldisk";
				cmd[2] = "get";
				cmd[3] = "VolumeSerialNumber";  
				Process process = null;
				process = Runtime.getRuntime().exec(cmd);
				process.getOutputStream().close();
				Scanner sc = new Scanner(process.getInputStream());
				if(sc.hasNext())
				{
					sc.next();
					int pos = 0;
					while(sc.hasNext()) 
					{
						String serial = sc.next();
						if(pos == diskPos) {
							volumeSerial = serial;
							return volumeSerial;
						}
						pos++;
					}
				}
			}
		} catch (Exception e)
		{
			
		}
		return volumeSerial;
	}
	
	
}
