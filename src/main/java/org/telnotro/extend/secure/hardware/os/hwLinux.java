/*
 * Linux implementation of IHadWare whose three methods each return null instead of a hardware
 * serial.
 */
package org.telnotro.extend.secure.hardware.os;

public class hwLinux implements IHadWare
{
	public hwLinux()
	{
		
	}
	@Override
	public String getCPUSerial()
	{
		return null;
	}
	@Override
	public String getMacSerial()
	{
		return null;
	}
	@Override
	public String getDriverSerial()
	{
		return null;
	}

}
