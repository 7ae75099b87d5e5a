/*
 * Reads an install package from a content Uri and sorts it into one of three outcomes: a signed
 * app package whose config.json names the bundle, a theme zip carrying a watchface payload, or an
 * unknown result. inspect tries the raw bytes as an app package first, then as a theme archive,
 * then looks inside a zip for an embedded .bin app package. Any IOException or RuntimeException on
 * the way falls through to the unknown result. The app-package format is a 0xBE marker byte
 * followed by big-endian, length-prefixed records, one of which is config.json.
 */
package com.ixmelia.assistant.bridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import api.ThemeData;
import app.watch.WatchBridgeDispatcher;
import com.google.gson.JsonParser;
import util.UrlUtils;
import install.InstallResult;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class WatchfaceParser {
    /**
     * Sixteen bytes, with the name padded by spaces to fill the first field of the 32-byte footer.
     */
    public static final byte[] FOOTER_MAGIC = "hw signed app   ".getBytes(StandardCharsets.UTF_8);
    public static final byte[] FOOTER_VERSION = "1000".getBytes(StandardCharsets.UTF_8);

    /**
     * The application context is kept rather than the caller's context, so the parser outlives no
     * activity.
     */
    public final Context appContext;

    public WatchfaceParser(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The first InstallResult argument is the kind: 1 for an app package, 2 for a theme, 3 when
     * nothing matched. The third is the payload to send and the last is the original file bytes,
     * which differ in the theme and embedded cases.
     */
    public final InstallResult inspect(Uri uri) {
        try {
            byte[] packageBytes = readUri(uri);

            if (isValidPackage(packageBytes)) {
                WatchBridgeDispatcher metadata = readConfigInfo(packageBytes);

                return new InstallResult(
                    1,
                    metadata == null ? null : (String) metadata.target,
                    packageBytes,
                    installKey(metadata),
                    packageBytes
                );
            }

            // Theme parsing runs before the embedded search, so a zip holding both a watchface
            // entry and an app .bin is reported as a theme.
            ThemeData theme = parseThemePackage(packageBytes);
            if (theme != null) {
                return new InstallResult(
                    2,
                    (String) theme.title,
                    (byte[]) theme.data,
                    (String) theme.id,
                    packageBytes
                );
            }

            byte[] embeddedPackage = findBinInZip(packageBytes);
            if (embeddedPackage != null && isValidPackage(embeddedPackage)) {
                WatchBridgeDispatcher metadata = readConfigInfo(embeddedPackage);

                return new InstallResult(
                    1,
                    metadata == null ? null : (String) metadata.target,
                    embeddedPackage,
                    installKey(metadata),
                    packageBytes
                );
            }
        } catch (IOException | RuntimeException ignored) {
            // Invalid package.
        }

        return new InstallResult(
            3,
            null,
            new byte[0],
            "unknown",
            null
        );
    }

    /**
     * Falls back to app_INSTALL when there is no metadata or its target is empty; otherwise joins
     * the target with the _INSTALL suffix through UrlUtils.join.
     */
    public static String installKey(WatchBridgeDispatcher metadata) {
        if (metadata == null || TextUtils.isEmpty((String) metadata.target)) {
            return "app_INSTALL";
        }

        return UrlUtils.join((String) metadata.target, "_INSTALL");
    }

    /**
     * Anything under 9 bytes or not starting with 0xBE is rejected before parsing. A package
     * counts as valid only when config.json yields a non-empty target and helper. Parse errors,
     * including buffer underflow and bad JSON, are caught and mean invalid.
     */
    public static boolean isValidPackage(byte[] file) {
        if (file == null || file.length < 9 || file[0] != (byte) 0xBE) {
            return false;
        }

        try {
            WatchBridgeDispatcher metadata = readConfigInfo(file);
            return metadata != null
                && !TextUtils.isEmpty((String) metadata.target)
                && !TextUtils.isEmpty((String) metadata.helper);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * After the marker byte comes a length-prefixed firmware id, then repeated entries of name
     * length, name, id length, id, 8-byte data length and data. Returns metadata from the first
     * entry named config.json, or null when none is found before the stop point.
     */
    public static WatchBridgeDispatcher readConfigInfo(byte[] firmware) {
        // A package may end with a 32-byte footer whose last field is the size of the tail that is not parsed.
        int dataEnd = 0;
        // dataEnd stays 0 unless both the magic at offset length-32 and the version right after it
        // match; the int is then read from footer bytes 20 to 23.
        if (firmware.length >= 32) {
            ByteBuffer footerBuffer = ByteBuffer.wrap(Arrays.copyOfRange(firmware, firmware.length - 32, firmware.length));
            byte[] foundMagic = new byte[FOOTER_MAGIC.length];
            footerBuffer.get(foundMagic);
            if (Arrays.equals(FOOTER_MAGIC, foundMagic)) {
                byte[] foundVersion = new byte[FOOTER_VERSION.length];
                footerBuffer.get(foundVersion);
                if (Arrays.equals(FOOTER_VERSION, foundVersion)) {
                    dataEnd = footerBuffer.getInt();
                }
            }
        }

        ByteBuffer buffer = ByteBuffer.wrap(firmware);
        buffer.get();
        int size = buffer.getInt();
        if (size <= 0 || size > buffer.remaining()) {
            throw new IllegalArgumentException("Invalid string length");
        }
        byte[] firmwareIdBytes = new byte[size];
        buffer.get(firmwareIdBytes);
        new String(firmwareIdBytes, StandardCharsets.UTF_8);

        // For example, with dataEnd 4096 parsing stops once 4096 or fewer bytes are left, so that
        // tail is never read as entries; with no footer the loop runs to the end.
        while (buffer.remaining() > dataEnd) {
            size = buffer.getInt();
            // A name length must be positive, but an id length of zero is accepted; any length
            // past the remaining bytes throws.
            if (size > 0 && size <= buffer.remaining()) {
                byte[] fileNameBytes = new byte[size];
                buffer.get(fileNameBytes);
                String fileName = new String(fileNameBytes, StandardCharsets.UTF_8);
                size = buffer.getInt();
                if (size >= 0 && size <= buffer.remaining()) {
                    byte[] fileIdBytes = new byte[size];
                    buffer.get(fileIdBytes);
                    new String(fileIdBytes, StandardCharsets.UTF_8);
                    long fileLength = buffer.getLong();
                    // The length is a long, but a value above Integer.MAX_VALUE cannot size a Java
                    // array, so it is rejected along with zero, negative and too-long values.
                    if (fileLength <= 0 || fileLength > Integer.MAX_VALUE || fileLength > buffer.remaining()) {
                        throw new IllegalArgumentException("Invalid data length");
                    }

                    byte[] data = new byte[(int) fileLength];
                    buffer.get(data);
                    if ("config.json".equals(fileName)) {
                        JsonObject root = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
                        // Fields come from an "app" object when present, otherwise from the root.
                        // Version may be an object whose "name" is used, or a plain value.
                        JsonObject app = root.has("app") && root.get("app") instanceof JsonObject
                            ? root.getAsJsonObject("app")
                            : root;
                        JsonObject version = app.has("version") && app.get("version") instanceof JsonObject
                            ? app.getAsJsonObject("version")
                            : null;
                        return new WatchBridgeDispatcher(
                            getStringField(app, "bundleName"),
                            getStringField(app, "vendor"),
                            version == null ? getStringField(app, "version") : getStringField(version, "name")
                        );
                    }
                } else {
                    throw new IllegalArgumentException("Invalid string length");
                }
            } else {
                throw new IllegalArgumentException("Invalid string length");
            }
        }

        return null;
    }

    /**
     * Returns null for a missing key or JSON null; getAsString may throw for non-primitive values,
     * which callers see as a RuntimeException.
     */
    public static String getStringField(JsonObject object, String key) {
        if (!object.has(key) || object.get(key) instanceof JsonNull) {
            return null;
        }

        return object.get(key).getAsString();
    }

    /**
     * Scans the outer zip once for description.xml and three kinds of payload entries, then picks
     * one payload. If that payload is itself a zip with a watchface.bin entry, the inner entry is
     * returned instead.
     */
    public static ThemeData parseThemePackage(byte[] file) {
        String title = null;
        String version = null;
        Boolean isHonor = null;
        byte[] themePackage = null;
        byte[] rawTheme = null;
        byte[] themeBinary = null;

        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.isDirectory() || entry.getName() == null) {
                    continue;
                }

                String entryName = entry.getName();
                if ("description.xml".equals(entryName)) {
                    String description = new String(readAll(zip), StandardCharsets.UTF_8);
                    // A leading byte order mark is removed because trim does not strip it, and it
                    // would stop the root-tag checks below.
                    if (description.startsWith("\ufeff")) {
                        description = description.substring(1);
                    }

                    String trimmed = description.trim();
                    // isHonor is true for an HnTheme root, false for HwTheme and null for anything
                    // else; it decides which payload wins below.
                    isHonor = trimmed.startsWith("<HnTheme")
                        ? Boolean.TRUE
                        : trimmed.startsWith("<HwTheme") ? Boolean.FALSE : null;
                    title = extractTag(description, "title");
                    version = extractTag(description, "version");
                } else if ("com.huawei.watchface".equals(entryName)) {
                    themePackage = readAll(zip);
                } else if ("com.honor.watchface".equals(entryName)) {
                    rawTheme = readAll(zip);
                } else if (entryName.toLowerCase(Locale.US).endsWith("watchface.bin")) {
                    themeBinary = readAll(zip);
                }
            }
        } catch (IOException ignored) {
            // Keep whatever entries were read before the archive failed.
        }

        // The honor entry wins when the description marks an Honor theme. Otherwise the order is
        // the huawei entry if non-empty, then the honor entry, then the .bin entry. For example,
        // an HwTheme zip with an empty com.huawei.watchface and a watchface.bin falls through to
        // the .bin bytes.
        if (Boolean.TRUE.equals(isHonor) && rawTheme != null && rawTheme.length > 0) {
            themePackage = rawTheme;
        } else if (themePackage == null || themePackage.length <= 0) {
            if (rawTheme != null && rawTheme.length > 0) {
                themePackage = rawTheme;
            } else {
                themePackage = themeBinary != null && themeBinary.length > 0 ? themeBinary : null;
            }
        }

        if (themePackage == null || themePackage.length == 0) {
            return null;
        }

        byte[] innerBinary = null;
        // A payload that is not a zip finds no watchface.bin entry, so innerBinary stays null and
        // the payload is used whole.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(themePackage))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // Unlike the outer scan, this needs the exact top-level name watchface.bin.
                if (!entry.isDirectory() && entry.getName() != null && "watchface.bin".equals(entry.getName())) {
                    innerBinary = readAll(zip);
                    break;
                }
            }
        } catch (IOException ignored) {
            // Use the full package when the theme payload cannot be split.
        }

        byte[] result = innerBinary == null ? themePackage : innerBinary;
        // Nine zero-padded random digits plus _1.0.0; for example 42 gives 000000042_1.0.0, and a
        // new id is drawn on every call.
        String id = String.format(Locale.US, "%09d_1.0.0", new Random().nextInt(1000000000));
        return new ThemeData(title, version, result, id);
    }

    /**
     * Returns the first candidate entry that itself passes isValidPackage, trying the next one
     * when a candidate fails, and returns null when none passes or the zip cannot be read. Any
     * lowercased name ending in .bin qualifies, in any folder, in archive order.
     */
    public static byte[] findBinInZip(byte[] file) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.isDirectory() || entry.getName() == null) {
                    continue;
                }

                String name = entry.getName().toLowerCase(Locale.US);
                if (TextUtils.equals(name, "app.bin")
                    || TextUtils.equals(name, "entry/bin/app.bin")
                    || TextUtils.equals(name, "ets/app.bin")
                    || TextUtils.equals(name, "watchapp.bin")
                    || name.endsWith(".bin")) {
                    byte[] content = readAll(zip);
                    if (isValidPackage(content)) {
                        return content;
                    }
                }
            }
        } catch (IOException ignored) {
            return null;
        }

        return null;
    }

    /**
     * Takes the first open tag and the first close tag after it, with no handling of attributes or
     * nesting. Returns the trimmed text between them, or null when either tag is missing or the
     * text is blank.
     */
    public static String extractTag(String xml, String tag) {
        String openTag = UrlUtils.join("<", tag, ">");
        String closeTag = UrlUtils.join("</", tag, ">");
        int start = xml.indexOf(openTag);
        if (start < 0) {
            return null;
        }

        int end = xml.indexOf(closeTag, start + openTag.length());
        if (end < 0) {
            return null;
        }

        String value = xml.substring(start + openTag.length(), end).trim();
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * Reads to end of stream in 8 KB chunks; on a ZipInputStream that end is the end of the
     * current entry, which is why the parser can call it once per entry.
     */
    public static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    /**
     * Lowercase hex of the SHA-256 from AddressFormatter, two characters per byte; for example
     * byte 0x0A becomes 0a.
     */
    public static String digestHex(byte[] payload) {
        byte[] digest = null;
        try {
            digest = AddressFormatter.sha256(payload);
        } catch (NoSuchAlgorithmException ignored) {
            // The digest stays unset when the algorithm is unavailable.
        }

        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte item : digest) {
            builder.append(String.format(Locale.US, "%02x", item & 0xff));
        }
        return builder.toString();
    }

    /**
     * Loads the whole content into memory. A null stream becomes an IOException, which inspect
     * turns into the unknown result.
     */
    public final byte[] readUri(Uri uri) throws IOException {
        try (InputStream input = appContext.getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException("Unable to open install package");
            }
            return readAll(input);
        }
    }
}
