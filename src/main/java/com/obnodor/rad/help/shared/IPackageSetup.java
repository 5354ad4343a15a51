package com.obnodor.rad.help.shared;

/**
 * Is the class constants for this package.
 * 
 *
 */
public interface IPackageSetup
{
	/** this package name. */
	public final static String NAME = "HelpSystem";
	/** Version of this package. */
	public final static String VERSION = "1.0.1";		
}
