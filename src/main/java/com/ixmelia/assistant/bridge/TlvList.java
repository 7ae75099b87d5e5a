/*
 * Parses, queries and encodes tag-length-value records. Each record has a one-byte tag and a
 * length written as big-endian 7-bit groups, where every group except the last has its high bit
 * set. parse walks the input and stops quietly at the first record it cannot read, keeping the
 * records before it. The getters search the records in order, return a copy of the first match,
 * and give a fallback or null when the tag is absent. putValue and putByte append records, and
 * encode writes them back in insertion order after sizing the buffer in a first pass.
 */
package com.ixmelia.assistant.bridge;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A list of TLV entries, with helper methods for accessing and encoding them.
 */
public final class TlvList {
    public final ArrayList entries = new ArrayList();

    public static TlvList parse(byte[] input) {
        TlvList tlvList = new TlvList();
        // A null input gives an empty list rather than an error.
        if (input == null) {
            return tlvList;
        }
        int offset = 0;
        while (offset < input.length) {
            // A tag at or above 0x80 is sign-extended here, but the (byte) cast when storing
            // restores the same byte.
            int tag = input[offset];
            int pos = offset + 1;

            int lengthValue = 0;
            int lengthSize = 0;
            boolean lengthDone = false;
            // Each length byte adds its low 7 bits. For 0x81 0x00: 1, shifted to 128, plus 0 gives
            // 128. A single byte 0x05 gives 5.
            while (pos + lengthSize < input.length) {
                byte b = input[pos + lengthSize];
                lengthValue += (b & 0x7F);
                lengthSize++;
                if ((b & 0x80) == 0) {
                    lengthDone = true;
                    break;
                }
                lengthValue <<= 7;
            }

            // If we ran off the end while still expecting more length bytes, we can't parse further.
            if (!lengthDone) {
                break;
            }

            int dataLength = lengthValue;
            int dataStart = pos + Math.max(lengthSize, 1);
            // This catches a length that went negative after many continuation shifts and a value
            // running past the input. Comparing against input.length - dataStart avoids
            // overflowing the sum.
            if (dataLength < 0 || dataLength > input.length - dataStart) {
                break;
            }

            // The next record starts right after this value. A zero-length value still advances
            // past its tag and length bytes, so the loop always ends.
            int endPos = dataStart + dataLength;
            byte[] value = Arrays.copyOfRange(input, dataStart, endPos);
            tlvList.entries.add(new PacketPayload((byte) tag, value));
            offset = endPos;
        }
        return tlvList;
    }

    public ArrayList getAllValues(int tag) {
        ArrayList results = new ArrayList();
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            PacketPayload entry = (PacketPayload) it.next();
            if ((entry.header & 0xFF) == tag) {
                // Every matching value is copied, so callers can change the results without
                // touching the stored records.
                results.add(entry.body.clone());
            }
        }
        return results;
    }

    public boolean hasTag(int tag) {
        // A tag with an empty value still counts as present.
        return getValue(tag) != null;
    }

    /**
     * Only the first record with the tag is returned, so later duplicates are not seen here. The
     * copy keeps the stored body from being changed by callers.
     */
    public byte[] getValue(int tag) {
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            PacketPayload entry = (PacketPayload) it.next();
            if ((entry.header & 0xFF) == tag) {
                return entry.body.clone();
            }
        }
        return null;
    }

    /**
     * Reads a big-endian number whose width depends on the value's length. One byte and two bytes
     * are read unsigned. Four or more bytes read the first four as a signed int, so FF FF FF FF
     * gives -1. Three bytes are folded in, so 01 02 03 gives 66051. A missing or empty value gives
     * the fallback.
     */
    public int getInt2(int tag, int fallback) {
        byte[] value = getValue(tag);
        if (value != null && value.length != 0) {
            if (value.length == 1) {
                return value[0] & 0xFF;
            }
            if (value.length == 2) {
                return ByteBuffer.wrap(value).getShort() & 0xFFFF;
            }
            if (value.length >= 4) {
                return ByteBuffer.wrap(value).getInt();
            }
            int result = 0;
            byte[] bytes = value;
            for (int i = 0; i < bytes.length; i++) {
                result = (result << 8) | bytes[i] & 0xFF;
            }
            return result;
        }
        return fallback;
    }

    public int getByte(int tag, int fallback) {
        byte[] value = getValue(tag);
        if (value == null || value.length <= 0) {
            return fallback;
        }
        // The first byte is read unsigned, so 0xFF gives 255. Any further bytes are ignored.
        return value[0] & 0xFF;
    }

    /**
     * Reads the first four bytes of tag 127 as a signed big-endian int. It gives 0 when the tag is
     * absent or its value is shorter than four bytes.
     */
    public int getTag127Int() {
        byte[] value = getValue(127);
        if (value != null && value.length >= 4) {
            return ByteBuffer.wrap(value).getInt();
        }
        return 0;
    }

    /**
     * Reads the first two bytes unsigned. A value shorter than two bytes gives the fallback.
     */
    public int getShort2(int tag, int fallback) {
        byte[] value = getValue(tag);
        if (value == null || value.length < 2) {
            return fallback;
        }
        return ByteBuffer.wrap(value).getShort() & 0xFFFF;
    }

    public String getString(int tag) {
        byte[] value = getValue(tag);
        if (value == null) {
            return null;
        }
        // The value is decoded as UTF-8, so an empty value gives "" rather than null.
        return new String(value, StandardCharsets.UTF_8);
    }

    /**
     * Only the first record with outerTag is opened. Each inner record with innerTag is then
     * parsed as its own list, in order, and an absent outer tag gives an empty result.
     */
    public ArrayList getNestedLists(int outerTag, int innerTag) {
        ArrayList results = new ArrayList();
        byte[] outerValue = getValue(outerTag);
        if (outerValue == null) {
            return results;
        }
        TlvList outer = TlvList.parse(outerValue);
        for (Iterator iterator = outer.entries.iterator(); iterator.hasNext(); ) {
            PacketPayload entry = (PacketPayload) iterator.next();
            if ((entry.header & 0xFF) != innerTag) {
                continue;
            }
            results.add(TlvList.parse(entry.body));
        }
        return results;
    }

    public void putByte(int tag, byte value) {
        putValue(tag, new byte[]{value});
    }

    public void putValue(int tag, byte[] value) {
        // A null value is skipped without adding a record. Other values are copied, so later
        // changes to the caller's array do not affect the list.
        if (value == null) {
            return;
        }
        entries.add(new PacketPayload((byte) tag, value.clone()));
    }

    public byte[] encode() {
        int totalSize = 0;
        for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
            PacketPayload entry = (PacketPayload) iterator.next();
            // Each record takes one tag byte, its length bytes and its body. The two loops must
            // size the length the same way, or the buffer overflows.
            totalSize += 1 + sizeOf7BitLength(entry.body.length);
            totalSize += entry.body.length;
        }

        java.nio.ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
            PacketPayload entry = (PacketPayload) iterator.next();
            buffer.put(entry.header);
            int length = entry.body.length;
            int lengthSize = sizeOf7BitLength(length);
            byte[] encodedLength = new byte[lengthSize];
            int value = length;
            // The last length byte has the high bit clear and the earlier ones have it set. For
            // 300: 300 & 0x7F = 0x2C last, then 300 >>> 7 = 2 gives 0x82 first, which parse reads
            // back as 2 * 128 + 44 = 300.
            encodedLength[lengthSize - 1] = (byte) (value & 0x7F);
            for (int i = lengthSize - 2; i >= 0; i--) {
                value >>>= 7;
                encodedLength[i] = (byte) ((value & 0x7F) | 0x80);
            }
            buffer.put(encodedLength);
            buffer.put(entry.body);
        }
        return buffer.array();
    }

    /**
     * Counts the 7-bit groups, with at least one. So 0 and 127 need one byte and 128 needs two,
     * and the unsigned shift ends the loop even for a negative int.
     */
    private static int sizeOf7BitLength(int length) {
        int size = 0;
        do {
            size++;
            length >>>= 7;
        } while (length != 0);
        return size;
    }

    public ArrayList getTags() {
        ArrayList tags = new ArrayList(entries.size());
        for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
            PacketPayload entry = (PacketPayload) iterator.next();
            // Tags come out unsigned, 0 to 255, in record order, with duplicates kept.
            tags.add(Integer.valueOf(entry.header & 0xFF));
        }
        return tags;
    }
}
