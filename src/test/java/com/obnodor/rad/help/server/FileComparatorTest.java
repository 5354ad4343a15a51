package com.obnodor.rad.help.server;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Tests the order of the help structure.
 */
public class FileComparatorTest
{
	/**
	 * Numeric prefixes sort by value and before names without one, which sort ignoring case.
	 */
	@Test
	public void testCompare()
	{
		File[] files = {new File("B.html"), new File("10_a"), new File("a.html"), new File("2_b")};

		Arrays.sort(files, new FileComparator());

		assertArrayEquals(new File[] {new File("2_b"), new File("10_a"), new File("a.html"), new File("B.html")}, files);
	}
}
