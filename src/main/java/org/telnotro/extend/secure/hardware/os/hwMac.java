/*
 * IHadWare implementation whose three methods each return null; HardWare.getMachineCode never
 * selects it.
 */
package org.telnotro.extend.secure.hardware.os;

public class hwMac implements IHadWare
{
	public hwMac()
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
