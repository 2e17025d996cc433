/*
 * Security helpers: a permission check through the PackageManager, and turning a string into a
 * stable UUID by hashing it with the strongest available digest.
 */
package com.valrorio.meridian.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Sec {
	/**
	 * Helper to check if the app has been granted a permission
	 * @param context Used to check the PackageManager
	 * @param permission The permission to check
	 * @return true if the permission is granted. False otherwise.
	 */
	public static boolean hasPermission(Context context, String permission) {
	    PackageManager pm = context.getPackageManager();
	    return (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
	}

	public static UUID uniqueStringToUUID(String str) {
		MessageDigest digest;
		digest = strongestMessageDigest();
		// This is null when none of the listed algorithms is available, so callers must handle a
		// null UUID.
		if (digest == null) {
			return null;
		}
		byte[] digestBytes = digest.digest(str.getBytes());
		// nameUUIDFromBytes hashes the digest bytes again into a version-3 UUID. Equal strings
		// therefore give equal UUIDs as long as the same algorithm is picked.
		return UUID.nameUUIDFromBytes(digestBytes);
	}

	/**
	 * Returns as strong of a MessageDigest algorithm as possible out of strongest to weakest (in
	 * order of preference):<p>
	 * SHA-512<br>
	 * SHA-384<br>
	 * SHA-256<br>
	 * SHA-1<br>
	 * MD5
	 */
	private static MessageDigest strongestMessageDigest() {
		// Collects every MessageDigest name registered by any installed provider, so getInstance
		// is only attempted for a listed algorithm.
		Set<String> algorithms = new HashSet<>();
		Provider[] providers = Security.getProviders();
		for (Provider provider : providers) {
			for (Provider.Service s : provider.getServices()) {
				if ("MessageDigest".equals(s.getType())) {
					algorithms.add(s.getAlgorithm());
				}
			}
		}
		try {
			if (algorithms.contains("SHA-512")) {
				return MessageDigest.getInstance("SHA-512");
			}
			if (algorithms.contains("SHA-384")) {
				return MessageDigest.getInstance("SHA-384");
			}
			if (algorithms.contains("SHA-256")) {
				return MessageDigest.getInstance("SHA-256");
			}
			if (algorithms.contains("SHA-1")) {
				return MessageDigest.getInstance("SHA-1");
			}
			if (algorithms.contains("MD5")) {
				return MessageDigest.getInstance("MD5");
			}
		} catch (NoSuchAlgorithmException e) {
			// A listed algorithm that still fails to load is printed, and null is returned without
			// trying any weaker algorithm.
			e.printStackTrace();
		}
		return null;
	}
}
