/*
 * The device fields the binding request sends: the channel as the settings give it, and the
 * Android version, maker and model from android.os.Build.
 */
package com.lorlalia.sdk.inner.base;

import android.os.Build;

import com.lorlalia.sdk.inner.platform.PlatformManager;

public class DeviceInfo {
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    private String channel() {
        return PlatformManager.getInstance().getBaseInfo().gChannel;
    }

    public String getDecryptChannel() {
        return channel();
    }

    public String getUnDecryptChannel() {
        return channel();
    }

    public String getOldChannel() {
        return channel();
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }
}
