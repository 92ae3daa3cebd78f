package com.welritro.mtrussliband.lib;

import java.io.UnsupportedEncodingException;

/**
 * Text form of what the SDK and its server exchange (the number, option data, responses): the
 * UTF-8 bytes as hex digits. Text that is not in this form decodes to "".
 */
public class MsisdnCodec {

	public static String encode(String text) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : text.getBytes("UTF-8")) {
				// Two lower-case hex digits per byte, e.g. "é" is encoded as c3a9.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (UnsupportedEncodingException e) {}
		return sb.toString();
	}

	public static String decode(String data) {
		try {
			return new String(decodeBytes(data), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String decodeResponse(String data) {
		return decode(data.trim());
	}

	public static byte[] decodeBytes(String data) {
		if (data.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length");
		}
		byte[] out = new byte[data.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Upper and lower case are both accepted: "C3" and "c3" give the same byte.
			out[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}
}
