/*
 * Builds the pay signature as a 32-character lower-case hex MD5 of the three strings joined with
 * no separator.
 */
package com.dalvarex.gp.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * The lower-case hex MD5 of gameId, userId and isios joined in that order.
     */
    public static String md5MorePaySign(String gameId, String userId, String isios) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((gameId + userId + isios).getBytes(StandardCharsets.UTF_8));
            // %032x pads the positive BigInteger with the leading zeros that a plain hex
            // conversion would drop.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
