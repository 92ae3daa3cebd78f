/*
 * Encrypts a string with AES in CBC mode and turns the result into one URL-encoded text token, and
 * decrypts such a token back. encrypt normalises the key to 16 characters, encrypts the UTF-8 IV
 * plus message, Base64-encodes the ciphertext and the IV, and joins them as "ciphertext:iv".
 * decrypt URL-decodes, splits on the colon, takes the IV from the second part and the ciphertext
 * from the first, and applies the same key rule. Either method returns null on any exception.
 */
package com.tornero.analytics;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    private static String cipherTransformation = "AES/CBC/PKCS5PADDING";
    /**
     * Both the key length in characters and the AES block length in bytes; a 16-byte key selects
     * AES-128.
     */
    private static int blockSize = 16;

    public static String encrypt ( String key, String iv, String message )
    {
        try {
            //create key
            if(key.length() < blockSize)
            {
                // Pads with '0' characters, so "abc" becomes "abc0000000000000". The length is
                // counted in characters, so a key with non-ASCII characters gives more than 16
                // UTF-8 bytes and key setup throws, which returns null.
                int diff = blockSize - key.length();
                for(int i = 0; i< diff; i++)
                    key = key + "0";
            }
            else if(key.length() > blockSize)
            {
                key = key.substring(0,blockSize);
            }

            // CBC needs a 16-byte IV, so an iv string whose UTF-8 form is not 16 bytes makes
            // cipher.init throw and encrypt return null.
            IvParameterSpec iv128b = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec aesKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance(cipherTransformation);
            // 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, aesKey, iv128b);

            String encryptedData = Base64.encode(cipher.doFinal(message.getBytes()));
            String encryptedIv = Base64.encode(iv.getBytes("UTF-8"));
            // The IV travels in the token, so decrypt needs only the key.
            return URLEncoder.encode(encryptedData + ":" + encryptedIv);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The key is padded with "0" or cut to 16 characters, as encrypt does.
     */
    public static String decrypt ( String key, String enc_data )
    {
        try {
            key = (key + "0000000000000000").substring(0, blockSize);
            //parse encrypted request
            String fv[] = URLDecoder.decode(enc_data).split(":");
            // A token without a colon leaves fv with one element, so this index throws and decrypt
            // returns null.
            IvParameterSpec iv128b = new IvParameterSpec(Base64.decode(fv[1]));

            SecretKeySpec aesKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance(cipherTransformation);
            // 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, aesKey, iv128b);

            //decrypt request
            byte [] data = cipher.doFinal(Base64.decode(fv[0]));
            return new String(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
