/*
 * Builds a request token as an MD5 hash of a fixed salt and the given strings.
 */
package com.elsavik.filmkit;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokenUtils {

    private static final String LOG_TAG = TokenUtils.class.getSimpleName();

    /**
     * Hashed ahead of the params, so the same params with a different salt give a different token.
     */
    private static final String SALT = "YOUR_TOKEN_SALT";

    // MD5 over the salt followed by each param, returned as lowercase hex
    public static String generateToken(String[] params) {
        try
        {
            MessageDigest digest =  MessageDigest.getInstance("MD5");
            digest.update(SALT.getBytes());
            for (int i = 0; i < params.length; i++){
                digest.update(params[i].getBytes());
            }
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<messageDigest.length;i++) {
                // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes ff. One-digit
                // results are padded, so 10 becomes 0a, keeping the hex 32 characters long.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        }
        catch(NoSuchAlgorithmException e)
        {
            Log.e(LOG_TAG, "Unable to generate hash token", e);
        }
        return null;
    }

}
