/*
 * Persists a single text string as a PersistableValue, used by the helper's store methods as the
 * record type. serialize writes text with writeUTF, which uses a two-byte length and modified
 * UTF-8, and deserialize reads it back with readUTF; value is not part of the bytes.
 */
package com.welritro.mtrussliband.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class TextValue extends PersistableValue {

	public String text = "";

	public TextValue() {
		/*  for serialization/deserialization  */
	}

	public TextValue(String sValue, String sText) {
		
		text = sText;
		
		// Concatenating with "" turns a null sValue into the string "null".
		setValue("" + sValue);
	}

	@Override
	public String getClassName() {
		return TextValue.class.getName();
	}

	@Override
	public void deserialize(byte[] data) {

		DataInputStream dataIn = null;
    	ByteArrayInputStream byteIn = null;
    	
        try {
            byteIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(byteIn);

            // Empty or malformed data makes readUTF throw, leaving text at its previous value, ""
            // for a fresh instance.
            text = dataIn.readUTF();
        } 
        catch (Exception ex) {
        } 
        finally {
            if (byteIn != null) {
                try {
                    byteIn.close();
                } catch (Exception ziex) {
                }
            }
            if (dataIn != null) {
                try {
                	dataIn.close();
                } catch (Exception zoex) {
                }
            }
        }

	}
	

	@Override
	public byte[] serialize() {

		DataOutputStream dataOut = null;
    	ByteArrayOutputStream byteOut = null;
    	
		try {
			byteOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOut);

			// writeUTF throws when the encoded text exceeds 65535 bytes, and that exception leads
			// to the null return below.
			dataOut.writeUTF(text);
			
			byte[] formSerialized = byteOut.toByteArray();
			return formSerialized;
			
        } 
        catch (Exception ex) {
        }
        finally {

            if (byteOut != null) {
                try {
                    byteOut.close();
                } 
                catch (Exception ziex) {
                }
            }
            if (dataOut != null) {
                try {
                	dataOut.close();
                } 
                catch (Exception zoex) {
                }
            }
        }
        
		return null;
	}
	
	public static String getStoreKey() {
		return "MTUSRNFBRZ";
	}
	
}
