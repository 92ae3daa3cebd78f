package com.welritro.mtrussliband.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class PurchaseUtils {
	
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE  = 4;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final int RESULT_UNKNOWN = 200; 
    
    // SKU details and purchase flow
    /** Bundle key for the response code. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    /** Bundle key for the list of SKU details. */
    public static final String DETAILS_LIST = "DETAILS_LIST";

    /** Bundle key for the purchase action. */
    public static final String BUY_INTENT = "BUY_INTENT";
	
    /** Key for the purchase data associated with a purchase action. */
    public static final String INAPP_PURCHASE_DATA_KEY = "INAPP_PURCHASE_DATA";

    /** Key for the purchase's signature. */
    public static final String INAPP_DATA_SIGNATURE_KEY = "INAPP_DATA_SIGNATURE";

    /** Bundle key for the list of owned items. */
    public static final String INAPP_PURCHASE_ITEM_LIST_KEY = "INAPP_PURCHASE_ITEM_LIST";

    /** Bundle key for the list of purchase data. Each entry corresponds to an owned item. */
    public static final String INAPP_PURCHASE_DATA_LIST_KEY = "INAPP_PURCHASE_DATA_LIST";

    /** Bundle key for the list of purchase signatures. Each entry corresponds to an owned item. */
    public static final String INAPP_DATA_SIGNATURE_LIST_KEY = "INAPP_DATA_SIGNATURE_LIST";
    
    /** Bundle key for the continuation token. */
    public static final String INAPP_CONTINUATION_TOKEN_KEY = "INAPP_CONTINUATION_TOKEN";

	/**
	 * Returns the value of a response code provided in the {@code extras} bundle.
	 * Accepts the value either as an int or as an int wrapped in a long.
	 *
	 * @param extras bundle containing the response code
	 * @return the response code
	 */
	public static int getResponseCode(Bundle extras) {
	    // A missing code counts as RESULT_OK, and a Long is narrowed to int. Any other type gives
	    // RESULT_UNKNOWN (200) instead of throwing.
	    Object code = extras.get(RESPONSE_CODE);
	    if (code == null) {
	        return RESULT_OK;
	    } if (code instanceof Integer) {
	        return (Integer) code;
	    } else if (code instanceof Long) {
	        return (int) ((Long) code).longValue();
	    } else {
	        return RESULT_UNKNOWN;
	    }
	}

	/**
	 * Same rules as getResponseCode, except that an unexpected type throws. The intent must carry
	 * extras.
	 */
	public static int getResponseCodeFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Object code = extras.get(RESPONSE_CODE);
        if (code == null) {
            return RESULT_OK;
        } else if (code instanceof Integer) {
            return ((Integer)code).intValue();
        } else if (code instanceof Long) {
            return (int)((Long)code).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
        }
    }
	
	/**
	 * Null data or an empty signature returns false before any key work. An unparsable
	 * base64PublicKey throws IllegalArgumentException instead of returning false.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (signedData == null) {
    		Logger.getInstance().logError(" data is null");
			return false;
		}
		if (TextUtils.isEmpty(signature)) {
    		Logger.getInstance().logError(" signature is empty");
			return false;
		}
		boolean verified = false;
		PublicKey key = generatePublicKey(base64PublicKey);
		verified = verifySignature(key, signedData, signature);
		if (!verified) {
    		Logger.getInstance().logError("signature does not match data.");
			return false;
		}
		return true;
	}
	
	/**
	 * Generates a PublicKey instance from a string containing the
	 * Base64-encoded public key.
	 * 
	 * @param encodedPublicKey Base64-encoded public key
	 * @throws IllegalArgumentException if encodedPublicKey is invalid
	 */
	public static PublicKey generatePublicKey(String encodedPublicKey) {
	    try {
	        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
	        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
	        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
	    } catch (NoSuchAlgorithmException e) {
	        throw new RuntimeException(e);
	    } catch (InvalidKeySpecException e) {
	    	Logger.getInstance().logError("Invalid key specification.");
	        throw new IllegalArgumentException(e);
	    } catch (Exception e) {
	    	Logger.getInstance().logError("Base64 decoding failed.");
	        throw new IllegalArgumentException(e);
	    }
	}
	
    /**
     * Verifies that the signature matches the computed
     * signature on the data.
     * 
     * @param publicKey public key to verify with
     * @param signedData signed data
     * @param signature Base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset, UTF-8 on Android, so the signer must
            // have signed the same bytes.
            sig.update(signedData.getBytes());
            // The signature is the Base64 of the raw signature bytes; a decoding failure falls to
            // the last catch.
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
        	Logger.getInstance().logError("NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
        	Logger.getInstance().logError("Invalid key specification.");
        } catch (SignatureException e) {
        	Logger.getInstance().logError("Signature exception.");
        } catch (Exception e) {
        	Logger.getInstance().logError("Base64 decoding failed.");
        }
        // Every failure path returns false rather than throwing.
        return false;
    }
	
    /**
     * The key is an X.509-encoded RSA public key, checked with a SHA-1 digest.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	
}
