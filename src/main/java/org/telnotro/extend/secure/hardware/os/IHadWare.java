/*
 * Reads hardware identifiers (CPU, MAC and drive serials) as strings for one operating system.
 */
package org.telnotro.extend.secure.hardware.os;

public interface IHadWare
{
	String getCPUSerial();
	String getMacSerial();
	String getDriverSerial();
}
