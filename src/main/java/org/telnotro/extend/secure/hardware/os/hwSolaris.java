/*
 * IHadWare implementation that returns null for the CPU, MAC and drive serials alike.
 */
package org.telnotro.extend.secure.hardware.os;

public class hwSolaris implements IHadWare
{

	public hwSolaris()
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
