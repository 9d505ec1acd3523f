/*
 * Builds the host's machine code by choosing a hardware reader for Windows or Linux, joining its
 * CPU and drive serials and hashing the result with uMD5.MD5.
 */
package org.telnotro.extend.secure.hardware;

import org.telnotro.core.util.uMD5;
import org.telnotro.extend.secure.hardware.os.IHadWare;
import org.telnotro.extend.secure.hardware.os.hwLinux;
import org.telnotro.extend.secure.hardware.os.hwWindow;

public class HardWare
{
	public HardWare()
	{
	}
	public static String getMachineCode()
	{
		IHadWare ihw=null;
		if(OSinfo.isWindows())
		{
			ihw=new hwWindow();
		}
		else if(OSinfo.isLinux())
		{
			ihw=new hwLinux();
		}
		String cpuserial = ihw.getCPUSerial();
		String driverserial = ihw.getDriverSerial();		
		System.out.println("cpu=" + cpuserial + " driverserial=" + driverserial);
		// Changing this order changes the hash that Secure.verifyMachineCode compares for
		// equality.
		String mcode=cpuserial+driverserial;
		mcode=uMD5.MD5(mcode);
		return mcode;
	}
}
