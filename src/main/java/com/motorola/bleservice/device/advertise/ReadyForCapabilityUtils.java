/*
 * Collects capability bitmasks that installed apps declare through a SUPPORT_CAPABILITY meta-data
 * entry naming an XML resource. loadInstalledCapabilities and the two query methods find that
 * entry, resolve the app's resources and pass the resource id to readCapabilitiesFromXml. That
 * method walks the capability elements with the two parser helpers and ORs in one bit per enabled
 * order below 16. capabilityToBytes then turns the mask into two little-endian bytes. Missing
 * packages, missing resources and XML errors are logged and return the bits gathered so far, often
 * 0.
 */
package com.motorola.bleservice.device.advertise;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ble.BleLog;

public class ReadyForCapabilityUtils {
    /**
     * Adds an entry for every app whose meta-data has the key, even a disabled app or one whose
     * value is not an Integer; queryCapabilities gives 0 in those cases. An existing map entry for
     * the same package name is replaced.
     */
    public static void loadInstalledCapabilities(PackageManager packageManager, HashMap<String, ReadyForAdvertiseHelper.CapabilityInfo> capabilities) {
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (packages != null) {
            for (ApplicationInfo app : packages) {
                Bundle bundle = app.metaData;
                if (bundle != null && bundle.containsKey("com.motorola.bleservice.SUPPORT_CAPABILITY")) {
                    ReadyForAdvertiseHelper.CapabilityInfo info = new ReadyForAdvertiseHelper.CapabilityInfo(queryCapabilities(packageManager, app), ReadyForAdvertiseHelper.CapabilityInfo.NOT_SET);
                    capabilities.put(app.packageName, info);
                }
            }
        }
    }

    /**
     * Returns 0 when the package is not found or its capability resource is missing.
     */
    public static final int queryCapabilitiesFromPackage(PackageManager packageManager, String packageName) {
        int capabilities = 0;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            capabilities = queryCapabilities(packageManager, applicationInfo);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            BleLog.debug("ReadyForCapabilityUtils", "queryCapabilitiesFromApps error:" + e);
        }
        return capabilities;
    }

    /**
     * Needs the app to be enabled and the meta-data value to be an Integer, read as an XML
     * resource id in that app's resources. A disabled app or a non-Integer value gives 0.
     */
    public static final int queryCapabilities(PackageManager packageManager, ApplicationInfo info) {
        int capabilities = 0;
        if (info == null) {
            return capabilities;
        }
        try {
            Bundle meta = info.metaData;
            if (info.enabled && meta != null && meta.containsKey("com.motorola.bleservice.SUPPORT_CAPABILITY")) {
                Resources rs = packageManager.getResourcesForApplication(info.packageName);
                Object capabilityObject = meta.get("com.motorola.bleservice.SUPPORT_CAPABILITY");
                if (capabilityObject instanceof Integer) {
                    int capabilityId = meta.getInt("com.motorola.bleservice.SUPPORT_CAPABILITY");
                    capabilities = readCapabilitiesFromXml(rs, capabilityId);
                    BleLog.debug("ReadyForCapabilityUtils", "queryCapabilitiesFromApp :" + info.packageName + " capabilities:" + Integer.toBinaryString(capabilities));
                }
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            BleLog.debug("ReadyForCapabilityUtils", "queryCapabilitiesFromApp error:" + e);
        }
        return capabilities;
    }

    /**
     * Only checks that the key is present; unlike queryCapabilities, it ignores whether the app is
     * enabled and what type the value has.
     */
    public static final boolean isCapabilitySupported(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                Bundle meta = info.metaData;
                return meta != null && meta.containsKey("com.motorola.bleservice.SUPPORT_CAPABILITY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            BleLog.debug("ReadyForCapabilityUtils", "checkCapabilitySupportedApp error:" + e);
        }
        return false;
    }

    /**
     * Keeps the low 16 bits, least significant byte first. For example, 0x0305 gives {0x05, 0x03},
     * and bits 16 and up are dropped.
     */
    public static byte[] capabilityToBytes(int capabilities) {
        BleLog.debug("ReadyForCapabilityUtils", "capabilityToBytes capabilities:" + Integer.toBinaryString(capabilities));
        byte[] bytes = new byte[2];
        int i = 0;
        while (i < bytes.length) {
            bytes[i] = (byte) ((capabilities >> (i * 8)) & 255);
            i++;
        }
        return bytes;
    }

    /**
     * Expects a root capabilities element, then reads consecutive capability elements. Reading
     * stops when the next start tag has another name or the document ends, where getName returns
     * null and the equals check fails.
     */
    public static int readCapabilitiesFromXml(Resources rs, int xmlId) {
        XmlResourceParser parser = rs.getXml(xmlId);
        int capabilities = 0;
        try {
            // If the first start tag is missing or is not capabilities, expectStartTag throws; the
            // catch below logs it and 0 is returned.
            expectStartTag(parser, "capabilities");
            while (true) {
                advanceToNextStartTag(parser);
                if (!"capability".equals(parser.getName())) {
                    break;
                }
                String name = parser.getAttributeValue((String) null, "name");
                // Missing attributes default to value 1 and order 0, so a bare capability element
                // sets bit 0. Example: orders 0 and 2, both with value 1, give 0b101, which is 5.
                int value = parser.getAttributeUnsignedIntValue((String) null, "value", 1);
                int order = parser.getAttributeUnsignedIntValue((String) null, "order", 0);
                // only enabled capabilities within the 16 available bits are set
                if (value == 1 && order < 16) {
                    capabilities |= 1 << order;
                }
            }
            if (parser instanceof XmlResourceParser) {
                parser.close();
            }
        } catch (Exception e) {
            BleLog.error("ReadyForCapabilityUtils", "Got exception Exception while read BLE Capability: " + e);
            if (parser instanceof XmlResourceParser) {
                parser.close();
            }
        } catch (Throwable th) {
            if (parser instanceof XmlResourceParser) {
                parser.close();
            }
            throw th;
        }
        return capabilities;
    }

    @SneakyThrows
    public static void expectStartTag(XmlPullParser parser, String tag) {
        int next;
        do {
            next = parser.next();
        } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT);
        if (next != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        } else if (!parser.getName().equals(tag)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + tag);
        }
    }

    /**
     * Stops on the next start tag or END_DOCUMENT; the caller tells the two apart by the parser's
     * current name.
     */
    @SneakyThrows
    public static void advanceToNextStartTag(XmlPullParser parser) {
        int next;
        do {
            next = parser.next();
        } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT);

    }

}
