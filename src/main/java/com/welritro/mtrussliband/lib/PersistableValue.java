/*
 * Base type for values that turn themselves into bytes and back, with a string key kept in value.
 * writeString stores a four-byte length and then the string's bytes in the platform default
 * charset, and readString reads them back in that order.
 */
package com.welritro.mtrussliband.lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PersistableValue {

	protected String value;
	
	public PersistableValue() {
	}

	public PersistableValue(String sValue) {
		this.setValue(sValue);
	}
	
	public void setValue(String sValue) {
		this.value = sValue;
	}
	public String getValue() {
		return this.value;
	}
	
	public abstract void deserialize(byte[] data);
	public abstract byte[] serialize();
	public abstract String getClassName();
	
	protected void writeString(DataOutputStream out, String str) throws IOException {
	    byte[] bytes = str.getBytes();
	    out.writeInt(bytes.length);
	    out.write(bytes);
	}

	protected String readString(DataInputStream in) throws IOException {
	    byte[] bytes = new byte[in.readInt()];
	    in.readFully(bytes);
	    return new String(bytes);
	}	

}
