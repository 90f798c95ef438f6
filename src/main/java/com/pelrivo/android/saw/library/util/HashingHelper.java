/*
 * Computes an MD5 digest of a string and renders it as lowercase hex, and also offers a lazily
 * created single instance.
 */
package com.pelrivo.android.saw.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashingHelper {
	private static HashingHelper instance = null;

	private HashingHelper() {
		super();
	}

	public static String StringToMD5(String str) {
		// Create MD5 Hash
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(str.getBytes());
			byte messageDigest[] = digest.digest();
			 
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each byte becomes one or two hex digits because values below 0x10 are not padded, so
            // 0x0a adds "a" and the result can be shorter than 32 characters.
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static HashingHelper getInstance() {

		if (instance == null) {
			instance = new HashingHelper();
		}

		return instance;
	}
}
