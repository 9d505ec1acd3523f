package org.telnotro.extend.office;

import java.security.SecureRandom;

/**
 * Formatting helpers for office document export.
 */
public class FormatUtil
{
	private static final char[] _RANDOM_CHARS =
			"0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final int _RANDOM_LENGTH = 32;
	private static final SecureRandom _RANDOM = new SecureRandom();

	/**
	 * A random string of 32 letters and digits, used to tell one export process from another
	 * (WordParamBean's processid).
	 */
	public static String _GenerateRandomString()
	{
		char[] chars = new char[_RANDOM_LENGTH];
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = _RANDOM_CHARS[_RANDOM.nextInt(_RANDOM_CHARS.length)];
		}
		return new String(chars);
	}
}
