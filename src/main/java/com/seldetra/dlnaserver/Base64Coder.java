package com.seldetra.dlnaserver;

import android.util.Base64;

/**
 * Base64 text for the Basic authorization header.
 */
public final class Base64Coder {
	/**
	 * NO_WRAP leaves out the line breaks, which a single header value cannot hold.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
