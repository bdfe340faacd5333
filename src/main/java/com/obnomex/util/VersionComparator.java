/*
 * Parses dotted version strings into Version values and orders them by major, then minor, then
 * patch. The sign runs opposite to Comparator convention: a newer first argument gives -1, an
 * older one gives 1, and equal versions give 0.
 */
package com.obnomex.util;

public class VersionComparator {

	/** 0, 1, -1 **/
	public static int compareVersions(Version v1, Version v2){ 
		// Example: 1.12.4 against 1.9.0 has equal majors, then minor 12 > 9, so the result is -1.
		if(v1.major != v2.major || v1.minor != v2.minor || v1.patch != v2.patch){
			if(v1.major > v2.major) return -1;
			else if(v1.major < v2.major) return 1;
			else if(v1.major == v2.major
					&& v1.minor > v2.minor) return -1;
			else if(v1.major == v2.major
					&& v1.minor < v2.minor) return 1;
			else if (v1.major == v2.major
					&& v1.minor == v2.minor
					&& v1.patch > v2.patch) return -1;
			else if (v1.major == v2.major
					&& v1.minor == v2.minor
					&& v1.patch < v2.patch) return 1;
		}
		return 0;
	}
	
	public static int compareStrings(String ver1, String ver2){
		Version v1 = parse(ver1);
		Version v2 = parse(ver2);
		return compareVersions(v1, v2);
	}
	
	/**
	 * 1.12.4
	 */
	public static Version parse(String versionString){
		Version v = new Version();
		// An empty string yields one empty token, which fails to parse and becomes 0. Missing
		// parts stay 0 and tokens after the third are ignored. Example: 2.x gives major 2, minor 0
		// and patch 0.
		String[] tokens = versionString.split("\\.");
		if(tokens.length > 0){
			for(int i=0; i<tokens.length; i++){
				if(i==0) {
					try { v.major = Integer.parseInt(tokens[i]); }
					catch (ArrayIndexOutOfBoundsException e) { v.major = 0;}
					catch (NumberFormatException e) { v.major = 0;}
				}
				else if(i==1) {
					try { v.minor = Integer.parseInt(tokens[i]); }
					catch (ArrayIndexOutOfBoundsException e) {v.minor = 0; }
					catch (NumberFormatException e) {v.minor = 0; }
				}
				else if(i==2) {
					try {v.patch = Integer.parseInt(tokens[i]); }
					catch (ArrayIndexOutOfBoundsException e) {v.patch = 0; }
					catch (NumberFormatException e) {v.patch = 0; }
				}
			}
		}
		else {
			v.major = 0; v.minor = 0; v.patch = 0;
		}
		return v;
	}
	
}
