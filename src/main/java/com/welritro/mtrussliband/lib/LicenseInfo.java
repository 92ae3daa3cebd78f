/*
 * Holds a usage license (limit, level, day span, maximum uses and use count) as a PersistableValue
 * and decides whether it is still valid. serialize writes a fixed 36-byte layout and deserialize
 * reads it in the same order, rebuilding the expiry time from the start time and day count.
 */
package com.welritro.mtrussliband.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

public class LicenseInfo extends PersistableValue {

	private int limit = 0;
	private int maxUses;
	private int usedCount;
	private int days;
	private int level;
	private long startTime;
	private long lastTime;
	/**
	 * Derived as startTime plus days in milliseconds and never stored, so it is recomputed
	 * wherever days or startTime are set.
	 */
	private long expiryTime;

	public LicenseInfo() {
		/*  for serialization/deserialization  */
		usedCount = 0;
	}
	
	public LicenseInfo(String sValue, int nLimit, int nDaysToUse, int nMaxUses, int nLevel) {
		
		limit = nLimit;
		days = nDaysToUse;
		maxUses = nMaxUses;
		level = nLevel;
		
		startTime = new Date().getTime();
		// Multiplying by a long constant keeps the result in long; for example 30 days adds
		// 2,592,000,000 ms.
		expiryTime = startTime + (days*(24L*60*60*1000));
		lastTime = startTime;
		usedCount = 0;
		
		setValue("" + sValue);
	}
	
	@Override
	public String getClassName() {
		return LicenseInfo.class.getName();
	}

	@Override
	public void deserialize(byte[] data) {

		DataInputStream dataIn = null;
    	ByteArrayInputStream byteIn = null;
    	
        try {
        	
        	byteIn = new ByteArrayInputStream(data);
        	dataIn = new DataInputStream(byteIn);
        	
        	limit = dataIn.readInt();
        	days = dataIn.readInt();
        	maxUses = dataIn.readInt();
        	level = dataIn.readInt();
        	startTime = dataIn.readLong();
        	expiryTime = startTime + (days*(24L*60*60*1000));
        	lastTime = dataIn.readLong();
        	usedCount	= dataIn.readInt();
		
        } 
        catch (Exception ex) {
        }
        finally {

            if (byteIn != null) {
                try {
                    byteIn.close();
                } 
                catch (Exception ziex) {
                }
            }
            if (dataIn != null) {
                try {
                	dataIn.close();
                } 
                catch (Exception zoex) {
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
			
			long currentTime = new Date().getTime();
			
			dataOut.writeInt(limit);
			dataOut.writeInt(days);
			dataOut.writeInt(maxUses);
			dataOut.writeInt(level);
			dataOut.writeLong(startTime);
			// The current time is stored in the lastTime slot instead of the field, so each save
			// records when it happened; value is not written.
			dataOut.writeLong(currentTime);
			dataOut.writeInt(usedCount);
			
			expiryTime = startTime + (days*(24L*60*60*1000));
			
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

	
	/**
	 * Invalid when the clock is at or before the last save time, the uses are spent, or the expiry
	 * has passed; a span over 5000 days overrides all three.
	 */
	public boolean isValid () {
		
		boolean bFlag = false;
		
		try {
			long currentTime = new Date().getTime();
			bFlag = ( (lastTime >= currentTime) ||  
						(usedCount >= maxUses) ||
						(currentTime >= expiryTime) );
			if (days > 5000)  // periods beyond 5000 days never expire
				bFlag = false;
		}
		catch (Exception xex) {
		}
		
		return !bFlag;
	}
	
	public void addUses(int nUses) {
		usedCount += nUses;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getLimit() {
		return limit;
	}
	
	/**
	 * Can go negative once usedCount passes maxUses, since addUses does no bounds check.
	 */
	public int getRemaining () {
		return (maxUses - usedCount);
	}
	
	
	public int getDaysLeft () {
		
		int nResult = 0;
		
		try {
			long currentTime = new Date().getTime();
			// Integer division truncates toward zero, so 36 hours left gives 1 and then 2 after
			// the +1, and 12 hours past expiry gives 0 and then 1.
			nResult = (int)((expiryTime - currentTime) / (24*60*60*1000L));
		}
		catch (Exception xex) {
			return 0;
		}
		
		return (nResult + 1);
	}
	
	public static String getStoreKey() {
		return "MTLZINFBRZ";
	}
	
}
