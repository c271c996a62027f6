/*
 * Encrypts text with AES under one fixed static key and Base64-encodes the result, and reverses
 * this for the "token" field of a JSON object. encryptAndEncode runs UTF-8 bytes through encrypt
 * and Base64 and returns the result as a string. decodeAndDecrypt parses the JSON, Base64-decodes
 * the token and decrypts it. Both directions go through docrypt with the same keyBytes, so a token
 * decrypts only if it was made with that key.
 */
package net.talrolor.panic.button.utility;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

public class AESBase64Wrapper {

    String TAG = AESBase64Wrapper.class.getSimpleName();
    private String salt;
    private static String SECRET = "YOUR_16BYTE_KEY!";
    private static String INITVECTOR = "@1B2c3D4e5F6g7H8";

    public String encryptAndEncode(String raw) {
        try {
            // It starts empty, so if UTF-8 were unsupported an empty message would still be
            // encrypted.
            byte[] bytes = new byte[0];

            try {
                bytes = raw.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] encryptedBytes = Base64.encodeBase64(encrypt(bytes));
            return getString(encryptedBytes);
        } catch (Throwable t) {
            // Any failure, checked or not, reaches the caller wrapped in a RuntimeException.
            throw new RuntimeException(t);
        }
    }

    public String decodeAndDecrypt(String json) throws Exception {

        JSONObject jsonObject = new JSONObject(json);
        String token = jsonObject.getString("token");
        // A JSON object without a "token" string makes getString throw before any decryption.
        byte[] decryptedBytes = decrypt(Base64.decodeBase64(getBytes(token)));

        return new String(decryptedBytes);
    }

    public static String getString(final byte[] input) throws UnsupportedEncodingException {
        return new String(input, "UTF-8");
    }

    public static byte[] getBytes(final String input) throws UnsupportedEncodingException {
        return input.getBytes("UTF-8");
    }

    private static byte[] ivBytes = INITVECTOR.getBytes();
    /**
     * AES accepts only a 16-, 24- or 32-byte key, so the byte length of SECRET decides whether
     * docrypt can initialise.
     */
    private static byte[] keyBytes = SECRET.getBytes();

    public static byte[] encrypt(byte[] message) {
        return docrypt(message, keyBytes, Cipher.ENCRYPT_MODE);
    }

    public static byte[] decrypt(byte[] secret) {
        return docrypt(secret, keyBytes, Cipher.DECRYPT_MODE);
    }

    /**
     * Returns the cipher output, or null after printing the stack trace if any step fails, such as
     * a bad key length or bad padding on decrypt. PKCS5 padding rounds the ciphertext up to the
     * next 16-byte multiple: 5 bytes become 16, and 16 bytes become 32.
     */
    public static byte[] docrypt(byte[] message, byte[] keyBytes, int type) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes,"AES/ECB/PKCS5Padding");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(type, secretKeySpec);
            return cipher.doFinal(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
