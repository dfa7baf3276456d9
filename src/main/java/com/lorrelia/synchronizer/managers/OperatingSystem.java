/*
 * Maps the running system, read from the os.name property, to filename suffixes of files meant for
 * other platforms; isExcludedFile tells whether a name ends with any of them.
 */
package com.lorrelia.synchronizer.managers;

/**
 * Holds the file filters specific to each operating system
 */
public enum OperatingSystem {
	WINDOWS(
			new String[]{
					"jnilib"	,
					"so"		,
					"sh"		,
					"starter"	,
					"bin"		,
					"-linux.jam",
					"-mac.jam"	,
			}
	),
	LINUX(
			new String[]{
					"dll"		,
					"jnilib"	,
					"exe"		,
					"starter"	,
					"sh"		,
					"-win.jam"	,
					"-mac.jam"	,
			}
	),
	MAC(
			new String[]{
					"dll"		,
					"so"		,
					"exe"		,
					"sh"		,
					"bin"		,
					"-linux.jam",
					"-win.jam"	,
			}
	);
	
	private String[] extensions;
	private OperatingSystem(String[] filter){
		this.extensions = filter;
	}
	
	public static OperatingSystem current(){
		String os = System.getProperty("os.name").toLowerCase();

		// Only a 'linux' prefix selects LINUX, and 'mac' anywhere in the name selects MAC; every
		// other name, unknown ones included, falls back to WINDOWS.
		if (os.startsWith("linux")) {
			return LINUX;
		} else if (os.contains("mac")){
			return MAC;
		} else {
			return WINDOWS;
		}
	}
	
	public final boolean isExcludedFile(String filename){
		// This is a plain suffix test: on WINDOWS, 'lib/x.so' and 'run.sh' are both excluded.
		for(String ext : this.extensions)
			if(filename.endsWith(ext))
				return true;
		return false;
	}
}
