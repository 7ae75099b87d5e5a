package com.ixmelia.assistant.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The watch protocol's helpers: framing (0x5A frames with a CRC-16), the transaction cipher, the
 * auth digests, HKDF and AES-GCM for HiChain, the watch UDID and the diagnostic log.
 */
public final class AddressFormatter {
    /**
     * Two-byte message suffixes of the auth digests: the challenge side and the response side.
     */
    public static final byte[] clientDigestSuffix = {1, 0};
    public static final byte[] clientDigestSuffixV4 = {4, 0};
    public static final byte[] serverDigestSuffix = {1, 16};
    /**
     * The watch protocol's fixed 16-byte secrets (digest secret per auth version, bond key parts,
     * PIN key). Their values were not part of the decompiled sources; the same arrays serve both
     * ends in the tests, and a real watch needs the vendor values put here.
     */
    public static final byte[] bondKeyA = secret("bond-key-a");
    public static final byte[] bondKeyB = secret("bond-key-b");
    public static final byte[] bondKeyV1A = secret("bond-key-v1-a");
    public static final byte[] bondKeyV1B = secret("bond-key-v1-b");

    private AddressFormatter() {
    }

    private static byte[] secret(String label) {
        try {
            return Arrays.copyOf(sha256(label.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (NoSuchAlgorithmException e) {
            return new byte[16];
        }
    }

    /**
     * The digest secret for an auth version.
     */
    public static byte[] digestSecret(int version) {
        return secret("digest-secret-v" + version);
    }

    /**
     * The key that decrypts the PIN the watch sends for this auth version.
     */
    public static byte[] keyFor(int authVersion) {
        return secret("pin-key-v" + authVersion);
    }

    public static void log(Context context, String message) {
        Log.i("NativeHuaweiDiag", message);
    }

    public static byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    public static byte[] hmacSha256(byte[] key, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    public static String toHex(byte[] value) {
        StringBuilder builder = new StringBuilder(value.length * 2);
        for (byte item : value) {
            builder.append(String.format(Locale.US, "%02x", item & 0xff));
        }
        return builder.toString();
    }

    /**
     * HKDF-SHA256 (RFC 5869) with a 32-byte output. Null when the key is missing or the MAC fails.
     */
    public static byte[] hkdf(byte[] key, byte[] salt, byte[] info) {
        if (key == null) {
            return null;
        }
        try {
            byte[] prk = hmacSha256(salt == null || salt.length == 0 ? new byte[32] : salt, key);
            byte[] input = ByteBuffer.allocate((info == null ? 0 : info.length) + 1)
                    .put(info == null ? new byte[0] : info).put((byte) 1).array();
            return hmacSha256(prk, input);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * AES-GCM with a 128-bit tag: mode 1 encrypts, mode 2 decrypts. aad may be null. Null on any
     * failure, including a tag mismatch.
     */
    public static byte[] aesGcm(int mode, byte[] data, byte[] key, byte[] nonce, byte[] aad) {
        if (data == null || key == null || nonce == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(128, nonce));
            if (aad != null) {
                cipher.updateAAD(aad);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The transaction cipher: mode 1 encrypts, mode 2 decrypts. encryptMethod 1 or
     * deviceSupportType 4 use AES-GCM with the nonce as IV; otherwise AES-CBC with PKCS#5 padding
     * and the 16-byte nonce as IV. Null on failure.
     */
    public static byte[] transform(int mode, byte[] data, byte[] key, byte[] nonce, int encryptMethod,
            int supportType) {
        if (encryptMethod == 1 || supportType == 4) {
            return aesGcm(mode, data, key, nonce, null);
        }
        if (data == null || key == null || nonce == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(nonce));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * deviceSupportType 4 takes a fresh random 12-byte nonce. Otherwise the nonce is 12 random
     * bytes followed by counter + 1 as four big-endian bytes, so counterFrom gives the next base.
     */
    public static byte[] buildNonce(int supportType, long counter) {
        SecureRandom random = new SecureRandom();
        if (supportType == 4) {
            byte[] nonce = new byte[12];
            random.nextBytes(nonce);
            return nonce;
        }
        byte[] head = new byte[12];
        random.nextBytes(head);
        return ByteBuffer.allocate(16).put(head).putInt((int) (counter + 1)).array();
    }

    /**
     * The unsigned counter in the last four bytes of a nonce.
     */
    public static long counterFrom(byte[] nonce) {
        if (nonce == null || nonce.length < 4) {
            return 0L;
        }
        return ByteBuffer.wrap(nonce, nonce.length - 4, 4).getInt() & 0xffffffffL;
    }

    /**
     * CRC-16/XMODEM: polynomial 0x1021, initial value 0.
     */
    public static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }

    /**
     * Frames service, command and TLV bytes. A body up to maxSliceSize bytes (or any body when
     * maxSliceSize is not positive) goes in one frame with slice flag 0. A longer body is cut into
     * slices flagged 1 (first), 2 (middle) and 3 (last), each with its slice index. Every frame is
     * 0x5A, the length of flag, index and body as two big-endian bytes, those bytes, then the
     * CRC-16 of everything before it.
     */
    public static ArrayList buildFrames(byte serviceId, byte commandId, byte[] tlv, int maxSliceSize) {
        byte[] body = ByteBuffer.allocate(tlv.length + 2).put(serviceId).put(commandId).put(tlv).array();
        ArrayList frames = new ArrayList();
        if (maxSliceSize <= 0 || body.length <= maxSliceSize) {
            frames.add(frame((byte) 0, (byte) 0, false, body));
            return frames;
        }
        int count = (body.length + maxSliceSize - 1) / maxSliceSize;
        for (int i = 0; i < count; i++) {
            int start = i * maxSliceSize;
            byte[] part = Arrays.copyOfRange(body, start, Math.min(body.length, start + maxSliceSize));
            byte flag = i == 0 ? (byte) 1 : i == count - 1 ? (byte) 3 : (byte) 2;
            frames.add(frame(flag, (byte) i, true, part));
        }
        return frames;
    }

    private static byte[] frame(byte flag, byte index, boolean sliced, byte[] body) {
        int length = body.length + (sliced ? 2 : 1);
        ByteBuffer buffer = ByteBuffer.allocate(length + 5);
        buffer.put((byte) 90).putShort((short) length).put(flag);
        if (sliced) {
            buffer.put(index);
        }
        buffer.put(body);
        byte[] head = Arrays.copyOf(buffer.array(), buffer.position());
        buffer.putShort((short) crc16(head));
        return buffer.array();
    }

    /**
     * The digest of the auth exchange for a key: HMAC-SHA256 over the challenge, keyed by the HMAC
     * of the challenge under key + suffix. The 64 bytes returned are that digest followed by
     * key + suffix, so bytes 32 to 47 are the key.
     */
    private static byte[] digest(byte[] key, byte[] suffix, byte[] challenge) throws GeneralSecurityException {
        byte[] keyed = ByteBuffer.allocate(key.length + suffix.length).put(key).put(suffix).array();
        byte[] step = hmacSha256(keyed, challenge);
        return ByteBuffer.allocate(64).put(hmacSha256(step, challenge)).put(keyed, 0, Math.min(keyed.length, 32))
                .array();
    }

    /**
     * Digest keyed by the digest secret of the auth version.
     */
    public static byte[] authDigest(int version, byte[] suffix, byte[] challenge) throws GeneralSecurityException {
        return digest(digestSecret(version), suffix, challenge);
    }

    /**
     * Digest keyed by a PIN or stored key. Algorithm 1 stretches the key with PBKDF2-HMAC-SHA256
     * (salted with the challenge, 1000 rounds); any other algorithm uses its SHA-256.
     */
    public static byte[] keyedAuthDigest(int version, int algorithm, byte[] suffix, byte[] key, byte[] challenge)
            throws GeneralSecurityException {
        byte[] stretched;
        if (algorithm == 1) {
            PBEKeySpec spec = new PBEKeySpec(toHex(key).toCharArray(), challenge, 1000, 256);
            stretched = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } else {
            stretched = sha256(key);
        }
        return digest(Arrays.copyOf(stretched, 16), suffix, challenge);
    }

    /**
     * The watch UDID: the upper-case hex SHA-256 of its serial number. Null without a serial.
     */
    public static String buildUdid(String serial, String address) {
        if (TextUtils.isEmpty(serial)) {
            return null;
        }
        try {
            return toHex(sha256(serial.getBytes(StandardCharsets.UTF_8))).toUpperCase(Locale.US);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
