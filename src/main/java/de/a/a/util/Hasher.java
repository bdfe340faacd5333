package de.a.a.util;

import java.math.BigInteger;
import java.security.MessageDigest;

import lombok.SneakyThrows;

/** Hashes device identifiers before they leave the device. */
public final class Hasher {

    /** SHA-256 of the UTF-8 bytes, as 64 lower-case hex digits (safe in a URL). */
    @SneakyThrows
    public static String hash(String value) {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"))));
    }
}
