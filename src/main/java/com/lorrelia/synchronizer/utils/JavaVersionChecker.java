/*
 * Decides whether the running JVM meets a fixed table that maps an OS key to JVM keys and their
 * minimum versions. detectOs matches os.name against the OS keys, case-insensitively. detectJvm
 * then matches java.vm.name, or else java.vendor, against that OS's JVM keys. Both results are
 * cached in static fields once found. isJavaVersionValid needs a detected JVM, a 32-bit data model
 * or a Mac, and a version at or above the minimum. showWrongJavaVersionDialog lists the accepted
 * JVMs for the OS in a Swing warning.
 */
package com.lorrelia.synchronizer.utils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

public final class JavaVersionChecker {
	/**
	 * Characters that split a version string into numeric parts.
	 */
	private static final char[] versionSeparators;
	private static Hashtable supportedPlatforms;
	private static String detectedOs;
	private static String detectedJvm;
	
	private static String detectOs() {
		// Only a match is cached, so when no key fits, the lookup runs again on every call. Keys
		// come from a Hashtable, so if several matched, which one wins is not fixed. For example,
		// os.name Mac OS X matches the key mac.
		if (JavaVersionChecker.detectedOs == null) {
			final String osName = System.getProperty("os.name");
			final Iterator iterator = JavaVersionChecker.supportedPlatforms.keySet().iterator();
			while (iterator.hasNext()) {
				final String name = (String) iterator.next();
				// Keys go into the pattern unescaped, which works because they are plain letters.
				if (osName.matches("(?i).*" + name + ".*")) {
					JavaVersionChecker.detectedOs = name;
					break;
				}
			}
		}
		return JavaVersionChecker.detectedOs;
	}
	
	private static String detectJvm() {
		if (JavaVersionChecker.detectedJvm == null) {
			if (detectOs() == null) {
				return null;
			}
			final Hashtable requirements = (Hashtable)JavaVersionChecker.supportedPlatforms.get(detectOs());
			final String vmName = System.getProperty("java.vm.name");
			final Iterator iterator = requirements.keySet().iterator();
			while (iterator.hasNext()) {
				final String name = (String) iterator.next();
				if (vmName.matches("(?i).*" + name + ".*")) {
					JavaVersionChecker.detectedJvm = name;
					return name;
				}
			}
			// fall back to the vendor when the VM name does not match
			final String vendor = System.getProperty("java.vendor");
			final Iterator vendorIterator = requirements.keySet().iterator();
			while (vendorIterator.hasNext()) {
				final String name = (String) vendorIterator.next();
				// For example, a vendor of Oracle Corporation matches oracle here when the VM name
				// holds neither key.
				if (vendor.matches("(?i).*" + name + ".*")) {
					JavaVersionChecker.detectedJvm = name;
					return name;
				}
			}
		}
		return JavaVersionChecker.detectedJvm;
	}
	
	/**
	 * An operating system that the table lacks has no supported JVMs to list.
	 */
	public static void showWrongJavaVersionDialog() {
		final Hashtable requirements = detectOs() == null ? new Hashtable() : (Hashtable)JavaVersionChecker.supportedPlatforms.get(detectOs());
		String platforms = "";
		int count = 0;
		for (Map.Entry<String,String> entry : (Set<Map.Entry<String,String>>) requirements.entrySet()) {
			// Builds text like sun(1.8+)/oracle(1.8+), with a slash after every entry but the
			// last. The order follows the Hashtable.
			platforms = platforms + entry.getKey() + "(" + entry.getValue() + "+)" + (++count == requirements.size() ? "" : "/");
		}
		// 32 is shown as the required data model, matching isArchitectureSupported.
		JOptionPane.showMessageDialog(null, SynchUtil.format(SynchUtil.getResourceBundle().getString("wrongJavaVersion"), new Object[] { platforms, 32, System.getProperty("java.vendor"), System.getProperty("java.version"), System.getProperty("sun.arch.data.model") }), SynchUtil.getResourceBundle().getString("wrongJavaVersionTitle"), JOptionPane.WARNING_MESSAGE);
	}
	
	public static boolean isJavaVersionValid() {
		// detectJvm runs first so that detectOs is known to be non-null by the time
		// isArchitectureSupported calls equals on it.
		return detectJvm() != null && isArchitectureSupported() && isVersionSupported();
	}
	
	private static boolean isArchitectureSupported() {
		try {
			// A missing or non-numeric sun.arch.data.model raises NumberFormatException and so
			// gives false. A Mac passes at any data model.
			return Integer.parseInt(System.getProperty("sun.arch.data.model")) == 32 || detectOs().equals("mac");
		}
		catch (NumberFormatException e) {
			return false;
		}
	}
	
	private static boolean isVersionSupported() {
		if (detectJvm() == null) {
			return false;
		}
		final String javaVersion = System.getProperty("java.version");
		if (javaVersion == null) {
			return false;
		}
		// Builds the pattern \.|\_ so that each separator is matched literally.
		final StringBuilder regex = new StringBuilder("\\").append(JavaVersionChecker.versionSeparators[0]);
		for (int i = 1; i < JavaVersionChecker.versionSeparators.length; ++i) {
			regex.append("|\\").append(JavaVersionChecker.versionSeparators[i]);
		}
		// For example, 1.8.0_292 splits into 1, 8, 0, 292, and the required 1.8 splits into 1, 8.
		final String[] foundVersions = javaVersion.trim().split(regex.toString());
		final String[] expectedVersions = ((String) ((Hashtable)JavaVersionChecker.supportedPlatforms.get(detectOs())).get(detectJvm())).trim().split(regex.toString());
		// Parts are compared in order up to the shorter list. The first higher part accepts, the
		// first lower part rejects, and all equal accepts. So 1.8.0_292 passes against 1.8,
		// 1.7.0_80 fails at 7, and 11.0.2 passes at 11. A non-numeric part in range, as in 1.8-ea,
		// fails.
		for (int j = 0; j < expectedVersions.length && j < foundVersions.length; ++j) {
			try {
				final int foundNum = Integer.parseInt(foundVersions[j]);
				final int requiredNum = Integer.parseInt(expectedVersions[j]);
				if (foundNum == requiredNum) {
					continue;
				}
				if (foundNum > requiredNum) {
					break;
				}
				return false;
			}
			catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}
	
	static {
		// Minimum version per OS key and JVM key; Mac accepts only oracle.
		versionSeparators = new char[] { '.', '_'};
		JavaVersionChecker.supportedPlatforms = new Hashtable();
		final Hashtable windowsSupportedJvms = new Hashtable();
		windowsSupportedJvms.put("sun", "1.8");
		windowsSupportedJvms.put("oracle", "1.8");
		JavaVersionChecker.supportedPlatforms.put("windows", windowsSupportedJvms);
		final Hashtable linuxSupportedJvms = new Hashtable();
		linuxSupportedJvms.put("sun", "1.8");
		linuxSupportedJvms.put("oracle", "1.8");
		JavaVersionChecker.supportedPlatforms.put("linux", linuxSupportedJvms);
		final Hashtable macSupportedJvms = new Hashtable();
		macSupportedJvms.put("oracle", "1.8");
		JavaVersionChecker.supportedPlatforms.put("mac", macSupportedJvms);
		JavaVersionChecker.detectedOs = null;
		JavaVersionChecker.detectedJvm = null;
	}
}
