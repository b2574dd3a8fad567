/*
 * Loads key/value settings from an encrypted asset: the asset's bytes are Base64-decoded,
 * decrypted with AES/CBC/PKCS5Padding, and the resulting text is parsed as a properties file. A
 * static block builds a 32-character hex string once per class load, and decrypt turns it into the
 * cipher's key and IV. Decryption errors are logged and produce an empty string, so the object
 * simply holds no entries. Asset read errors are logged in the constructor.
 */
package com.velvera.video.data;

import android.content.Context;
import android.util.Base64;

import com.velvera.video.utils.BFLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Properties;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BuzzFeedProperties extends Properties {
	
	//properties file name
	private static final String buzzFeedPropertiesPath = "buzzfeed.properties";
	
	private static String encryptStr = null;
	/**
	 * 32 hex characters decode to 16 bytes, which matches both the AES block size and a 128-bit
	 * key.
	 */
	private static final int encryptLength = 32;

    public static final String GA_TRACKER_ID = "gaTrackerID";

    static {
        // The alphabet is the 16 upper-case hex digits, 0-9 followed by A-F, so every character
        // drawn from it decodes with Character.digit(c, 16).
        StringBuffer sb = new StringBuffer();
        for(char c='0'; c <='9'; c++) {
            sb.append(c);
        }
        for(char c='A'; c <='F'; c++) {
            sb.append(c);
        }

        String sourceStr = sb.toString();

        StringBuffer encStrBf = new StringBuffer();
        long seed = Long.valueOf("53316291173");
        // Because the seed is fixed, java.util.Random gives the same sequence on every run, so the
        // same string is derived each time.
        Random r = new Random(seed);
        while (encStrBf.length() < encryptLength) {
            int index = r.nextInt(sourceStr.length());
            encStrBf.append(sourceStr.charAt(index));
        }
        encryptStr = encStrBf.toString();
    }

	private BuzzFeedProperties(){}

    private BuzzFeedProperties(Properties properties){
        super(properties);
    }

    public BuzzFeedProperties(Context context) {
        super();
        try {
            // If opening or reading the asset throws an IOException, the error is logged and the
            // object is left with no entries.
            String propertiesStr = decrypt(buzzFeedPropertiesPath, context);
            load(new StringReader(propertiesStr));
        }catch (IOException e){
            BFLog.e(this, "Error initialing BuzzFeedProperties", e);
        }
    }

    /**
     * Reads the whole asset into memory in 1024-byte chunks and passes the bytes, which are
     * expected to be Base64 text, to decrypt(byte[]). Throws IOException if the asset cannot be
     * opened or read.
     */
    public static String decrypt(String filePath, Context context) throws IOException {
        InputStream is = context.getAssets().open(filePath);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        byte [] byteArray = new byte[1024];
        int res = 0;
        while ((res = is.read(byteArray, 0, byteArray.length)) != -1) {
            bao.write(byteArray, 0, res);
        }
        bao.flush();
        byte[] encrypted = bao.toByteArray();
        return decrypt(encrypted);
    }

    public static String decrypt(byte[] encrypted){
        // Stays empty unless the whole read succeeds, because the buffer is copied only after the
        // loop finishes.
        String propertiesStr = "";
        try {
            byte[] secretKey = hexStringToByteArray(encryptStr);
            byte[] iv = hexStringToByteArray(encryptStr);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            Key key = new SecretKeySpec(secretKey, "AES");
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

            // Reader decrypts characters from the InputStream
            InputStream inputStream = new ByteArrayInputStream(Base64.decode(encrypted, Base64.DEFAULT));
            CipherInputStream cis = new CipherInputStream(inputStream, cipher);
            BufferedReader r = new BufferedReader(new InputStreamReader(cis));

            // Collect decrypted characters into a String
            StringBuffer sb = new StringBuffer();
            char[] charArray = new char[1024];
            int res = 0;
            // Loops until read returns -1; a return of 0 appends nothing and does not end the
            // loop.
            while (res >= 0) {
                res = r.read(charArray, 0, charArray.length);
                if (res > 0) sb.append(charArray, 0, res);
            }
            propertiesStr = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            BFLog.e(BuzzFeedProperties.class.getSimpleName(), "There was an error decrypting", e);
        }
        return propertiesStr;
    }
	
	 /**
     * Convert a hex string to byte array.
     *
     * @param s hex string
     * @return byte array
     */
    private static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters forms one byte, high nibble first; for example "3F" gives (3
            // << 4) + 15 = 63. The input must have an even length.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

}
