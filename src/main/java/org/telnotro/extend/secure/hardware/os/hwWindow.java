/*
 * Implements IHadWare with an empty constructor; all three serial getters return null.
 */
package org.telnotro.extend.secure.hardware.os;

public class hwWindow implements IHadWare
{
	public hwWindow()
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
