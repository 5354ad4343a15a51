package com.obnodor.rad.help.server;

import java.io.File;
import java.util.Comparator;

/**
 * This comparator compares two <code>File</code> objects.
 *
 * @see File
 */
public class FileComparator implements Comparator<File>
{

	/*=========================================*/
	/* Interface					 		   */
	/*=========================================*/

	/**
	 * Compares two files. If both files starts with many digits and a underscore, the value of the leading digits will be compared.
	 * If only one of both starts with many digits and a underscore, that one comes first. Otherwise all the
	 * characters of both names will be compared (ignore case).
	 *
	 * @param o1 the first file
	 * @param o2 the second file
	 *
	 * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second
	 */
	public int compare(File o1, File o2)
	{
		// Numeric prefixes sort by value, e.g. "2_b" before "10_a", and ahead of names without
		// one. Equal prefixes compare as 0, so the stable Arrays.sort keeps their listing order.
		Integer iVal1 = getSortPrefix(o1);
		Integer iVal2 = getSortPrefix(o2);

		if (iVal1 != null && iVal2 != null)
			return iVal1.compareTo(iVal2);

		if (iVal1 == null && iVal2 != null)
			return 1;

		if (iVal2 == null && iVal1 != null)
			return -1;

		return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
	}

	/*=========================================*/
	/* Private methods			 			   */
	/*=========================================*/

	/**
	 * Gets the prefix with digits and the underscore as <code>Integer</code>.
	 *
	 * @param file the <code>File</code> to check
	 *
	 * @return the result prefix, <code>null</code> if there's no prefix
	 */
	private Integer getSortPrefix(File file)
	{
		String name   = file.getName();
		int    iIndex = name.indexOf('_');

		// Needs an underscore after at least one character. "_x", "ab_x" or a prefix beyond int
		// range yield null, so the file falls back to case-insensitive name order.
		if (iIndex > 0)
		{
			try
			{
				return Integer.parseInt(name.substring(0, iIndex));
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}
}
