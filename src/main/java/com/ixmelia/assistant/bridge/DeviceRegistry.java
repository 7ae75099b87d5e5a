/*
 * Keeps one shared registry of known watches keyed by address, plus per-device lists of installed
 * apps or watch faces. It persists the devices, but not the lists, as a JSON array in shared
 * preferences. Adding a device or updating a list rewrites the whole store, and loadDevices reads
 * it back without replacing devices already in memory. List updates also refresh the device's
 * installed counts. context must be set before loading or saving has any effect; the synchronized
 * methods lock the instance, while loadDevices, saveDevices and putDevice do not lock.
 */
package com.ixmelia.assistant.bridge;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceRegistry {
    // List type holding watch faces; any other type counts as installed apps.
    static final int LIST_FACES = 2;
    /**
     * Insertion-ordered, so the saved array follows the order devices were first added; replacing
     * an existing key keeps its position.
     */
    public final LinkedHashMap devicesByAddress = new LinkedHashMap();
    /**
     * Keys combine address and list type, e.g. "AA:BB#2" for the watch faces of device "AA:BB".
     */
    public final LinkedHashMap listsByKey = new LinkedHashMap();
    public Context context;
    public static final DeviceRegistry instance = new DeviceRegistry();

    public synchronized void addDevice(DeviceInfo device) {
        putDevice(device);
        saveDevices();
    }

    /**
     * Returns a copy, so callers can change it freely; an empty address or an unknown key gives a
     * new empty list.
     */
    public synchronized ArrayList getList(int type, String address) {
        if (TextUtils.isEmpty(address)) {
            return new ArrayList();
        }
        List values = (List) this.listsByKey.get(address + "#" + type);
        return values != null ? new ArrayList(values) : new ArrayList();
    }

    public synchronized void updateList(String address, int type, ArrayList values) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // Stores a copy so that later changes to the caller's list do not leak in.
        this.listsByKey.put(address + "#" + type, new ArrayList(values));
        DeviceInfo device = (DeviceInfo) this.devicesByAddress.get(address);
        if (device != null) {
            int apps = device.appCount;
            int faces = device.watchfaceCount;
            // Only the count for the updated type changes; e.g. a 5-entry faces update on a device
            // with 3 apps stores 3 apps and 5 faces.
            if (type == LIST_FACES) {
                faces = values.size();
            } else {
                apps = values.size();
            }
            // DeviceInfo is replaced by a new value from withInstalledCounts rather than changed
            // in place.
            this.devicesByAddress.put(address, device.withInstalledCounts(apps, faces));
        }
        // Rewrites the store even when no device matched the address.
        saveDevices();
    }

    public synchronized DeviceInfo getDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        return (DeviceInfo) this.devicesByAddress.get(address);
    }

    public void loadDevices() {
        if (this.context == null) {
            return;
        }
        // Mode 0 is Context.MODE_PRIVATE.
        String stored = this.context.getSharedPreferences("watch_device_store", 0).getString("devices", null);
        if (TextUtils.isEmpty(stored)) {
            return;
        }
        // A JSON error ends the loop silently, keeping every device read before it.
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    String address = item.optString("address", null);
                    // Devices already in memory win over stored copies with the same address.
                    if (!TextUtils.isEmpty(address) && !this.devicesByAddress.containsKey(address)) {
                        String displayName = item.optString("displayName", address);
                        String uid = item.optString("uid", null);
                        String serialNumber = item.optString("serialNumber", null);
                        ArrayList fingerprints = new ArrayList();
                        // The address is always the first fingerprint, and a stored
                        // fingerprintName becomes the second.
                        fingerprints.add(address);
                        String fingerprintName = item.optString("fingerprintName", null);
                        if (!TextUtils.isEmpty(fingerprintName)) {
                            fingerprints.add(fingerprintName);
                        }
                        // Restored devices get status "Saved", -1 for both ints, false for every
                        // flag, and the saved installed counts, defaulting to -1 when absent.
                        putDevice(new DeviceInfo(null, address, TextUtils.isEmpty(displayName) ? address : displayName, TextUtils.isEmpty(uid) ? null : uid, TextUtils.isEmpty(serialNumber) ? null : serialNumber, "Saved", -1, -1, false, false, false, false, item.optInt("installedAppsCount", -1), item.optInt("installedWatchfacesCount", -1), fingerprints));
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }

    public void saveDevices() {
        if (this.context == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (DeviceInfo device : (Collection<DeviceInfo>) this.devicesByAddress.values()) {
            String address = device.address;
            List fingerprints = device.fingerprints;
            if (TextUtils.isEmpty(address)) {
                continue;
            }
            JSONObject item = new JSONObject();
            // A device whose fields fail to serialize is dropped from this save without stopping
            // the others.
            try {
                item.put("address", device.address);
                item.put("displayName", device.name);
                item.put("uid", device.uid);
                item.put("serialNumber", device.serial);
                item.put("installedAppsCount", device.appCount);
                item.put("installedWatchfacesCount", device.watchfaceCount);
                if (!fingerprints.isEmpty()) {
                    // Only the last fingerprint is saved, so [addr, nameA, nameB] reloads as
                    // [addr, nameB].
                    item.put("fingerprintName", fingerprints.get(fingerprints.size() - 1));
                }
                array.put(item);
            } catch (JSONException ignored) {
            }
        }
        // apply() commits to memory at once and writes to disk in the background.
        this.context.getSharedPreferences("watch_device_store", 0).edit().putString("devices", array.toString()).apply();
    }

    public void putDevice(DeviceInfo device) {
        String address = device.address;
        if (TextUtils.isEmpty(address)) {
            return;
        }
        DeviceInfo existing = (DeviceInfo) this.devicesByAddress.get(address);
        DeviceInfo next = device;
        // Keep the known installed counts when the new entry has none.
        if (existing != null && next.appCount < 0 && next.watchfaceCount < 0) {
            next = next.withInstalledCounts(existing.appCount, existing.watchfaceCount);
        }
        this.devicesByAddress.put(next.address, next);
    }
}
