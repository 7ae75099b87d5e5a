/*
 * Builds the JSON and TLV messages of a HiChain ISO authentication exchange, plus hex helpers.
 * buildEncryptedMessage first derives the session key once through ensureSessionKey and runs a
 * four-byte zero block through AES-GCM with a fresh nonce. It then nests version info, hex fields
 * and the operation code in wrapMessage's JSON, which buildEnvelope places in a TLV with the
 * operation code and counter. SessionKeys is shared state whose sessionKey is cached on first
 * derivation. createPayload builds a separate TLV of address and value fields.
 */
package com.ixmelia.assistant.bridge;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HiChainMessages {
    public static final byte[] EXCHANGE_LABEL = "hichain_iso_exchange".getBytes(StandardCharsets.UTF_8);
    public static final byte[] RESULT_LABEL = "hichain_iso_result".getBytes(StandardCharsets.UTF_8);
    public static final byte[] SESSION_KEY_LABEL = "hichain_iso_session_key".getBytes(StandardCharsets.UTF_8);
    public static final byte[] RETURN_KEY_LABEL = "hichain_return_key".getBytes(StandardCharsets.UTF_8);

    /**
     * Returns null if no session key can be derived, the cipher call yields null, or JSON building
     * throws.
     */
    public static TlvList buildEncryptedMessage(SessionKeys keys, int message) {
        if (!ensureSessionKey(keys)) {
            return null;
        }
        // A fresh 12-byte nonce for every message, sent hex-encoded next to the result.
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        // The input is four zero bytes, with RESULT_LABEL passed as the last argument.
        byte[] encrypted = AddressFormatter.aesGcm(1, new byte[4], keys.sessionKey, nonce, RESULT_LABEL);
        if (encrypted == null) {
            return null;
        }
        try {
            JSONObject payload = buildVersionInfo()
                    .put("nonce", toHex(nonce))
                    .put("encResult", toHex(encrypted))
                    .put("operationCode", keys.operationCode);
            return buildEnvelope(keys, wrapMessage(keys, message, payload));
        } catch (JSONException ignored) {
            return null;
        }
    }

    // Derives the session key once from the key material and both transcript parts.
    public static boolean ensureSessionKey(SessionKeys keys) {
        // Cached after the first success, so later calls skip derivation even if the salts change.
        if (keys.sessionKey != null) {
            return true;
        }
        // The shared key and the peer salt must both be present; isoSalt must be non-null as well,
        // because it is read without a check.
        if (keys.sharedKey == null || keys.peerIsoSalt == null) {
            return false;
        }
        // Own salt comes before the peer salt, and the order matters to the derived key; e.g. two
        // 16-byte salts give a 32-byte transcript.
        byte[] transcript = ByteBuffer.allocate(keys.isoSalt.length + keys.peerIsoSalt.length)
                .put(keys.isoSalt)
                .put(keys.peerIsoSalt)
                .array();
        keys.sessionKey = AddressFormatter.hkdf(keys.sharedKey, transcript, SESSION_KEY_LABEL);
        // A null hkdf result leaves sessionKey null, so the next call tries again.
        return keys.sessionKey != null;
    }

    public static TlvList createPayload(String address, long value) {
        TlvList message = new TlvList();
        message.putValue(3, address.getBytes(StandardCharsets.UTF_8));
        message.putByte(4, (byte) 1);
        message.putValue(5, "20230508-20230508-0-0".getBytes(StandardCharsets.UTF_8));
        // value is sent as decimal text, e.g. 42 becomes the two bytes of "42".
        message.putValue(6, Long.toString(value).getBytes(StandardCharsets.UTF_8));
        return message;
    }

    public static TlvList buildEnvelope(SessionKeys keys, JSONObject message) {
        TlvList envelope = new TlvList();
        envelope.putValue(1, message.toString().getBytes(StandardCharsets.UTF_8));
        envelope.putByte(2, keys.operationCode);
        // The counter is stored as 8 big-endian bytes, the ByteBuffer default.
        envelope.putValue(3, ByteBuffer.allocate(8).putLong(keys.counter).array());
        return envelope;
    }

    public static JSONObject buildVersionInfo() throws JSONException {
        return new JSONObject()
                .put("version", new JSONObject()
                        .put("minVersion", "1.0.0")
                        .put("currentVersion", "2.0.16"));
    }

    public static JSONObject wrapMessage(SessionKeys keys, int rawMessage, JSONObject payload) throws JSONException {
        // For operation 2, bit 4 is set, so message 3 is sent as 19.
        int message = keys.operationCode == 2 ? rawMessage | 16 : rawMessage;
        JSONObject response = new JSONObject()
                .put("authForm", 0)
                .put("payload", payload)
                .put("groupAndModuleVersion", "2.0.1")
                .put("message", message);
        // Only operation 1 adds the request and group fields, with requestId being the counter in
        // decimal.
        if (keys.operationCode == 1) {
            // keys.authId is read as UTF-8 text and sent as both the peer and the connection device
            // id.
            String name = new String(keys.authId, StandardCharsets.UTF_8);
            response.put("requestId", Long.toString(keys.counter))
                    .put("groupId", "7B0BC0CBCE474F6C238D9661C63400B797B166EA7849B3A370FC73A9A236E989")
                    .put("groupName", "health_group_name")
                    .put("groupOp", 2)
                    .put("groupType", 256)
                    .put("peerDeviceId", name)
                    .put("connDeviceId", name)
                    .put("appId", "com.huawei.health")
                    .put("ownerName", "");
        }
        return response;
    }

    public static byte[] fromHex(String text) {
        // Odd lengths throw, and a non-hex pair throws NumberFormatException; e.g. "0aff" gives
        // the bytes 0x0a and 0xff.
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("Invalid hex length");
        }
        byte[] result = new byte[text.length() / 2];
        for (int index = 0; index < result.length; index++) {
            int start = index * 2;
            result[index] = (byte) Integer.parseInt(text.substring(start, start + 2), 16);
        }
        return result;
    }

    public static String toHex(byte[] value) {
        StringBuilder builder = new StringBuilder(value.length * 2);
        for (byte item : value) {
            // %02x prints a byte as two lowercase digits, treating negatives as unsigned, so -1
            // becomes "ff" and 10 becomes "0a".
            builder.append(String.format(Locale.US, "%02x", item));
        }
        return builder.toString();
    }
}
