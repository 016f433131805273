/*
 * Builds and parses the byte payloads of BLE advertisements, persists advertising settings and a
 * device ID in private shared preferences, and asks an external service to start advertising. On
 * the sending side, getDeviceNameBytes and getAdvertiseFlags produce fixed-size fields. On the
 * receiving side, parseR4Device and parseFileExDevice turn a ScanResult's service data into a
 * ReadyForDevice. A name ending in a tab, which extractSubName appends when it truncates a name,
 * is read back as not secure. The startAdvertise variants all end in the four-argument
 * startAdvertiseWithId, which fills in the stored strategy, nonce ID or union flag when the caller
 * doesn't supply them.
 */
package app.ble;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.motorola.bleservice.device.discovery.ReadyForDevice;
import com.motorola.mobiledesktop.DesktopUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.rdp.MultiUserManager;
import app.util.AppLog;
import app.util.BleBroadcastHelper;
import ble.BleConstants;
import ble.BleLog;
import ble.ByteUtils;
import device.DeviceInfo;

public class BleDeviceUtils {

    private static final String TAG = "MotoBleDeviceUtils";

    /**
     * The preference file name and keys are public and non-final. Every read and write below opens
     * the same file with MODE_PRIVATE, so changing one of these at runtime moves all of them to
     * the new key.
     */
    public static String preferenceName = "moto_ble_preference";
    public static String deviceIdKey = "device_id";
    public static String deviceId64Key = "device_id_64";
    public static String advertiseStrategyKey = "r4_advertise_strategy";
    public static String fileUnionTransferKey = "file_union_transfer_switch";

    /**
     * Keeps whole code points while their UTF-8 total stays within maxlength - 1, then appends a
     * tab, so the result never exceeds maxlength bytes. Example: maxlength 16 and a 20-letter
     * ASCII name gives 15 letters plus the tab, 16 bytes. byteLen only grows, so once one code
     * point overflows the limit, no later one is added.
     */
    public static byte[] extractSubName(String name, int maxlength) {

        int strLen = name.codePointCount(0, name.length());
        String newStr = "";
        StringBuilder sb = new StringBuilder();
        int codePointIndex = 0;
        int byteLen = 0;
        while (codePointIndex < strLen) {
            int beginIndex = name.offsetByCodePoints(0, codePointIndex);
            int nextIndex = name.offsetByCodePoints(0, codePointIndex + 1);
            int cp = name.codePointAt(beginIndex);
            String actualChar = nextIndex <= name.length()
                    ? name.substring(beginIndex, nextIndex)
                    : "";
            // Bytes are counted per code point rather than per char, so a surrogate pair adds 4
            // bytes once instead of two separate 3-byte halves.
            byteLen += utf8Length(cp);
            if (byteLen <= maxlength - 1)  {
                sb.append(actualChar);
            }
            codePointIndex++;
        }

        // The trailing tab is the marker that both parse methods strip and turn into
        // setSecure(false).
        newStr = sb.toString() + "\t";
        BleLog.debug(TAG, "sub deviceName:" + newStr);
        byte[] newBytes = newStr.getBytes(StandardCharsets.UTF_8);
        if (newBytes.length > maxlength) {
            BleLog.error(TAG, "extractSubname error ");
            newBytes ="MotoDevice".getBytes(StandardCharsets.UTF_8);
        }

        return newBytes;
    }

    /**
     * Takes the first 6 bytes as the MAC. The input must hold at least 6 bytes or arraycopy
     * throws.
     */
    public static byte[] extractDeviceMac(Context context, byte[] advertiseExt) {
        byte[] dataBlock = new byte[6];
        System.arraycopy(advertiseExt, 0, dataBlock, 0, 6);
        return dataBlock;
    }

    /**
     * Takes bytes 6 to 15 right after the MAC, so the input needs at least 16 bytes.
     */
    public static byte[] extractDataBlock(Context context, byte[] advertiseExt) {
        byte[] dataBlock = new byte[10];
        System.arraycopy(advertiseExt, 6, dataBlock, 0, 10);
        return dataBlock;
    }

    public static short getBleVersion() {
        return 1;
    }

    /**
     * Always returns at least maxlength bytes. A short name is zero-padded, and parsers strip that
     * padding with trimTrailingZeros. A long name is cut and tab-marked by extractSubName, then
     * padded if the cut left it under maxlength.
     */
    public static byte[] getDeviceNameBytes(Context context, int maxlength) {
        String deviceName = getDeviceName(context);

        byte[] deviceNameBytes = deviceName.getBytes(StandardCharsets.UTF_8);
        if (deviceNameBytes.length == maxlength) {
            return deviceNameBytes;
        } else if (deviceNameBytes.length < maxlength) {
            return padBytes(deviceNameBytes, maxlength);
        } else {
            deviceNameBytes = extractSubName(deviceName, maxlength);
            return padBytes(deviceNameBytes, maxlength);
        }
    }

    /**
     * Returns null when the scan record lacks this service's data, the data is under 18 bytes, or
     * the header version is above 2. Header layout: byte 0 holds the version in its high nibble
     * and the OS type in its low nibble. Only when that OS type is 0 or 2, byte 1 holds the real
     * OS type in its low nibble and the model code in its high nibble. A little-endian capability
     * short follows, then the ID bytes.
     */
    public static ReadyForDevice parseR4Device(ScanResult result) {
        ScanRecord scanRecord = result.getScanRecord();
        Map<ParcelUuid, byte[]> srv = scanRecord.getServiceData();
        byte[] result_data = srv.get(BleConstants.SERVICE_UUID_5246_ALT);
        if(result_data == null || result_data.length < 18) {
            BleLog.debug(TAG, "serviceData error:"+(result_data == null ? "null" : result_data.length));
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(result_data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        byte versionOsType = buffer.get();
        // Example: a first byte of 0x21 gives version 2 and OS type 1. OS type 1 takes the
        // single-byte header path.
        short osType = (short) (0xf & versionOsType);
        short version = (short) ((0xf0 & versionOsType) >> 4);
        if (version > 2) {
           BleLog.warn(TAG, "parserR4 this version only support V1,V2, BLE ver:" + version);
           return null;
        }

        ReadyForDevice device = new ReadyForDevice();

        device.setVersion(version);

        // without a second header byte the OS type and model code fall back to 4
        boolean isV1Device = osType != 0 && osType != 2;
        short modelCode = 4;
        if (isV1Device) {
            osType = 4;
        } else {
            // Example: a second byte of 0x31 gives OS type 1 and model code 3.
            byte t = buffer.get();
            osType = (short) (t & 0xf);
            modelCode = (short) ((t & 0xf0) >> 4);
        }

        device.setOsType(osType);
        device.setType(modelCode);
        // The short is sign-extended when cast, so 0xFFFF on the wire becomes capability -1.
        short feature = buffer.getShort();
        device.setCapabilities((int)feature);

        if (isV1Device) {
            // On the single-byte header path, the position steps back one byte, so the
            // capability's high byte also becomes the first ID byte.
            buffer.position(buffer.position() - 1);
        }

        // 读取剩余的所有字节
        byte[] remainingBytes = new byte[buffer.remaining()];
        // For an 18-byte payload the ID is 16 bytes after the single-byte header (1 + 2 - 1 = 2
        // consumed) and 14 bytes after the two-byte header (4 consumed).
        buffer.get(remainingBytes);

        device.setIdBytes(remainingBytes);
        device.setId(Base64.encodeToString(remainingBytes, Base64.NO_WRAP));

        String name = scanRecord.getDeviceName();
        boolean isSecurity = true;
        // Service data under the second UUID overrides the scan record's device name. When it is
        // absent, the name stays whatever getDeviceName on the record returns, possibly null, and
        // the device is treated as secure.
        Object name_byte = srv.get(BleConstants.SERVICE_UUID_0720);
        if (name_byte != null) {
            name = new String(trimTrailingZeros((byte[]) name_byte), StandardCharsets.UTF_8);
            // A trailing tab, as written by extractSubName, is removed and marks the device as not
            // secure.
            if(name.endsWith("\t")){
                name = name.substring(0, name.length()-1);
                isSecurity = false;
            }
        }
        device.setName(name);
        device.setSecure(isSecurity);
        device.setMacAddress(result.getDevice().getAddress());
        device.setFileEx(false);
        device.setBrand(14);

        return device;
    }

    /**
     * Needs exactly two service-data entries. The type and code come from the hex digits at
     * positions 4 to 7 of each UUID with its dashes removed. An entry of at most 6 bytes supplies
     * the MAC and the brand. A longer entry supplies a 10-byte ID part, a 16-byte zero-padded name
     * and an optional version byte. The ID is the MAC bytes followed by the 10-byte part, 16 bytes
     * when both are complete.
     */
    public static ReadyForDevice parseFileExDevice(ScanResult result) {
        ScanRecord scanRecord = result.getScanRecord();

        Map<ParcelUuid, byte[]> srv = scanRecord.getServiceData();

        if(srv == null || srv.size() != 2) {
            String content = "";
            content = ByteUtils.toHexString(scanRecord.getBytes(), content);
            BleLog.error(TAG, "parserFileExDevice error:" + content);
            return null;
        }

        ReadyForDevice device = new ReadyForDevice();

        short originType = 0;
        short originCode = 0;
        byte[] macBytes = new byte[0];
        byte[] idSpecData = new byte[0];
        String uuid;
        String newUuid;
        String t;

        // Both entry kinds are matched by length rather than by position, so the iteration order
        // of the map does not matter. If both entries are the same kind, the later one wins.
        for (Map.Entry<ParcelUuid, byte[]> entry : srv.entrySet()) {
            uuid = entry.getKey().toString();
            newUuid = uuid.replace("-", "");

            byte [] result_data = entry.getValue();

            if (result_data.length <= 6) {
                // Example: a UUID beginning "0000a1b2" gives type 0xA1 (161) and code 0xB2, which
                // mapDeviceType turns into brand 0x11.
                t = newUuid.substring(4,6);
                originType = (short)Integer.parseUnsignedInt(t,16);
                t = newUuid.substring(6,8);
                originCode = (short)Integer.parseUnsignedInt(t,16);
                macBytes = result_data;
                int idType = mapDeviceType(originCode);
                device.setBrand(idType);
            } else {
                t = newUuid.substring(4,6);
                originType = (short)Integer.parseUnsignedInt(t,16);
                t = newUuid.substring(6,8);
                originCode = (short)Integer.parseUnsignedInt(t,16);
                device.setOsType(originType);
                device.setType(originCode);

                ByteBuffer buffer = ByteBuffer.wrap(result_data);
                buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
                // Strictly more than 10 bytes are needed before the ID part is read. A payload of
                // 11 to 25 bytes yields the ID part but no name, and a name is read only from 26
                // bytes up.
                if (buffer.remaining() > 10) {
                    idSpecData = new byte[10];
                    buffer.get(idSpecData);
                }

                boolean isSecurity = true;
                String name;
                if (buffer.remaining() >= 16) {
                    byte[] nameData = new byte[16];
                    buffer.get(nameData, 0, 16);
                    byte[] stripedData = trimTrailingZeros(nameData);
                    name = new String(stripedData, StandardCharsets.UTF_8);
                    if(name.endsWith("\t")){
                        name = name.substring(0, name.length()-1);
                        isSecurity = false;
                    }

                    device.setName(name);
                    device.setSecure(isSecurity);

                    if (buffer.remaining() >= 1) {
                        device.setVersion(buffer.get());
                    }
                }
            }
        }

        // If an entry was never found, its array stays empty. The ID then has fewer than 16 bytes
        // instead of failing.
        byte[] idBytes = ByteUtils.concat(macBytes, idSpecData);
        device.setId(Base64.encodeToString(idBytes, Base64.NO_WRAP));
        device.setIdBytes(idBytes);

        device.setFileEx(true);
        device.setMacAddress(result.getDevice().getAddress());
        device.setCapabilities(0x30);

        // Brand is set only by the short entry. When it isn't 14, type and OS are both forced to
        // 1. When it is 14, OS becomes 1 and the type from the UUID survives only if it is 1 or 2.
        if (device.getBrand() != 14) {
            device.setType((short)1);
            device.setOsType((short)1);
        } else {
            device.setOsType((short)1);
            if (device.getType() != 1 && device.getType() != 2) {
                device.setType((short)1);
            }
        }

        return device;
    }

    public static String getDeviceTypeName(int brandId) {
        return BleConstants.PhoneBrandLookup.getBrandName(brandId);
    }

    public static int getDeviceTypeCode(int brandId) {
        return BleConstants.PhoneBrandLookup.getBrandLogoRes(brandId);
    }

    /**
     * Packs the BLE version into the low nibble and the screen class into the high nibble.
     * Example: version 1 on a 600dp-wide screen (class 2) gives 0x21.
     */
    public static byte[] getAdvertiseFlags(Context context) {
        short bleVersion = getBleVersion();
        byte flags = (byte)(bleVersion&0xf);
        int screenClass = getScreenClass(context);
        flags |= (byte)((screenClass&0xf) << 4);
        return(new byte[]{flags});
    }

    /**
     * commit writes synchronously on the calling thread. Its boolean result is not checked.
     */
    public static void setAdvertiseStrategy(Context context, int strategy) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE).edit();
        editor.putInt(advertiseStrategyKey, strategy);
        editor.commit();
    }

    public static void setFileUnionTransferEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(fileUnionTransferKey, enabled);
        editor.commit();
    }

    public static void setDeviceId(Context context, String id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
        editor.putString(deviceId64Key, id);
        editor.commit();
    }


    /**
     * Fixed order of DeviceInfo IDs that getStrategies hands out.
     */
    private static final List<DeviceInfo> strategyList = new ArrayList<>();
    static{
        strategyList.add(new DeviceInfo(14));
        strategyList.add(new DeviceInfo(13));
        strategyList.add(new DeviceInfo(5));
        strategyList.add(new DeviceInfo(3));
        strategyList.add(new DeviceInfo(1));
        strategyList.add(new DeviceInfo(2));
        strategyList.add(new DeviceInfo(7));
        strategyList.add(new DeviceInfo(8));
        strategyList.add(new DeviceInfo(11));
        strategyList.add(new DeviceInfo(9));
        strategyList.add(new DeviceInfo(6));
        strategyList.add(new DeviceInfo(15));
        strategyList.add(new DeviceInfo(16));
        strategyList.add(new DeviceInfo(10));
        strategyList.add(new DeviceInfo(12));


    }
    /**
     * Returns a fresh list, so callers can reorder or remove items without touching the static
     * list. The DeviceInfo objects themselves are shared.
     */
    public static List<DeviceInfo> getStrategies() {
        return new ArrayList<>(strategyList);
    }

    /**
     * Drops only trailing zero bytes and keeps zeros inside the data. An all-zero or empty array
     * gives an empty array.
     */
    public static byte[] trimTrailingZeros(byte[] nameData) {
        int endIndex = nameData.length - 1;
        while (endIndex >= 0 && nameData[endIndex] == 0) {
            endIndex--;
        }

        byte[] trimmedData = new byte[endIndex + 1];
        System.arraycopy(nameData, 0, trimmedData, 0, trimmedData.length);
        return trimmedData;
    }

    /**
     * Lazily creates the ID on first use and persists it, so later calls return the same value
     * until preferences are cleared.
     */
    public static String getDeviceId(Context context) {
        String uuid = getStoredDeviceId(context);
        if (TextUtils.isEmpty(uuid)) {
            // Long.toHexString prints the value as unsigned. A negative long gives 16 digits,
            // while a small one is left-padded. Example: 0x1F becomes "000000000000001F".
            uuid = padDeviceId(Long.toHexString(generateRandomDeviceId()), 16).toUpperCase();
            BleLog.warn(TAG, " getRandom64StringDeviceId:" + uuid);
            setDeviceId(context, uuid);
        }
        BleLog.debug(TAG, " getRandom64StringDeviceId:" + uuid);
        return uuid;
    }

    public static String getStoredDeviceId(Context context) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .getString(deviceId64Key, "");
    }

    /**
     * Left-pads with '0' up to targetLength. A longer string keeps only its first targetLength
     * characters.
     */
    public static String padDeviceId(String deviceId, int targetLength) {
        int nowValueLength = deviceId.length();
        if (nowValueLength == targetLength) {
            return deviceId;
        } else if (nowValueLength > targetLength) {
            BleLog.error(TAG, "addPaddingToString deviceId error:" + deviceId);
            return deviceId.substring(0, targetLength);
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < (targetLength - nowValueLength); i++) {
                stringBuffer.append("0");
            }
            return stringBuffer.append(deviceId).toString();
        }
    }

    /**
     * Any 64-bit value can be returned, including negative ones. getDeviceId copes with this
     * through unsigned hex formatting.
     */
    public static long generateRandomDeviceId() {
        SecureRandom random = new SecureRandom();
        long result = random.nextLong();
        BleLog.warn(TAG, " generateUnsigned64DeviceId:" + result);
        return result;
    }

    /**
     * UTF-8 byte count for one code point: 1 below 0x80, 2 below 0x800, 3 below 0x10000, otherwise
     * 4.
     */
    public static int utf8Length(int cp) {
        if (cp < 0x80) return 1;
        if (cp < 0x800) return 2;
        if (cp < 0x10000) return 3;
        return 4;
    }

    // 辅助函数：填充给定字节数组到指定的长度
    public static byte[] padBytes(byte[] bytes, int length) {
        // Never truncates. An input already long enough is returned as the same array, not a copy.
        if (bytes.length >= length) {
            return bytes;  // 如果已经足够长，直接返回
        }
        byte[] paddedBytes = new byte[length];
        System.arraycopy(bytes, 0, paddedBytes, 0, bytes.length);  // 复制原始字节到新数组

        for (int i = bytes.length; i < length; i++) {
            paddedBytes[i] = 0x00;  // 填充剩余的字节为0
        }
        return paddedBytes;
    }

    /**
     * Most ranges span ten codes and map to one brand ID, with a single code in some ranges mapped
     * to its neighbour ID. Example: 0x15 gives 4 while 0x16 gives 3. Codes in the gaps, such as
     * 0x28 or 0x2E to 0x31, give 0. Results of 0x0E from 0x6E to 0x77 match the brand 14 checked
     * in parseFileExDevice.
     */
    public static int mapDeviceType(int deviceType) {
        int brandId = 0;
        if (deviceType >= 0x0A && deviceType <= 0x13) {
            if (deviceType == 0x0B) {
                brandId = 0x02;
            } else {
                brandId = 0x01;
            }
        } else if (deviceType >= 0x14 && deviceType <= 0x1D ) {
            if (deviceType == 0x15) {
                brandId = 0x04;
            } else {
                brandId = 0x03;
            }
        } else if (deviceType >= 0x1E && deviceType <= 0x27 ) {
            if (deviceType == 0x20) {
                brandId = 0x06;
            } else {
                brandId = 0x05;
            }
        } else if (deviceType >= 0x29 && deviceType <= 0x2D ) {
            brandId = 0x07;
        } else if (deviceType >= 0x32 && deviceType <= 0x3B ) {
            brandId = 0x08;
        } else if (deviceType >= 0x3C&& deviceType <= 0x45 ) {
            brandId = 0x09;
        } else if (deviceType >= 0x46 && deviceType <= 0x4B ) {
            brandId = 0x0A;
        } else if (deviceType >= 0x50 && deviceType <= 0x59 ) {
            brandId = 0x0B;
        } else if (deviceType >= 0x5A && deviceType <= 0x5F ) {
            brandId = 0x0C;
        } else if (deviceType >= 0x64 && deviceType <= 0x6D ) {
            brandId = 0x0D;
        } else if (deviceType >= 0x6E && deviceType <= 0x77 ) {
            brandId = 0x0E;
        } else if (deviceType >= 0xA0 && deviceType <= 0xA9 ) {
            if (deviceType == 0xA0) {
                brandId = 0x10;
            } else {
                brandId = 0x0F;
            }
        } else if (deviceType >= 0xAA && deviceType <= 0xB3 ) {
            brandId = 0x11;
        } else {
            brandId = 0;
        }
        return brandId;
    }

    /**
     * Returns 3 for a television UI mode and 1 otherwise, unless the smallest width is at least
     * 600dp, which yields 2 even for a television.
     */
    public static short getScreenClass(Context context) {
        // Get the screen type
        int screenClass = context.getResources().getConfiguration().uiMode & 0xF;
        // uiMode & 0xF isolates the UI mode type bits, which are compared against the television
        // constant.
        if (screenClass == Configuration.UI_MODE_TYPE_TELEVISION) {
            screenClass = 3;
        } else {
            screenClass = 1;
        }

        int smallestWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidthDp >= 600) {
            screenClass = 2;
        }
        return (short) screenClass;
    }

    /**
     * Devices are supported only while the owner account is active.
     */
    public static boolean isDeviceSupported(Context context) {
        return MultiUserManager.isInOwnerAccount(context);
    }

    /**
     * Restarts with strategy 4 and the current nonce ID.
     */
    public static void restartAdvertise(Context context) {
        startAdvertise(context, 4);
    }

    public static void startAdvertise(Context context, int strategy) {
        startAdvertiseWithId(context, strategy, BleBroadcastHelper.getCurrentNonceDeviceIdBytes(context));
    }

    /**
     * Uses the stored strategy and current nonce ID, and passes the flag on as the fourth argument
     * of startAdvertiseWithId.
     */
    public static void startAdvertiseWithFlag(Context context, boolean isIosForceRestart) {
        startAdvertiseWithId(context, getAdvertiseStrategy(context), BleBroadcastHelper.getCurrentNonceDeviceIdBytes(context), isIosForceRestart);
    }

    public static void startAdvertiseWithId(Context context, int strategy, byte[] deviceId) {
        startAdvertiseWithId(context, strategy, deviceId,  isFileUnionTransferEnabled(context));
    }

    /**
     * A null deviceId passes the length check and is put into the intent as is. Any non-null ID
     * that isn't 16 bytes stops the call with only a log line.
     */
    public static void startAdvertiseWithId(Context context, int strategy, byte[] deviceId, boolean enableUnion) {
        AppLog.debug(TAG, "startReadyForAdvertise deviceId:"+ BleBroadcastHelper.encodeBase64(deviceId));
        if(deviceId != null && deviceId.length != 16) {
            BleLog.error(TAG, "startReadyForAdvertise failed deviceId in advertisement must be 16 bytes length:" + deviceId.length);
            return;
        }
        // The intent names an action and a target package, so startService sends it only to that
        // package's service.
        Intent intent = new Intent();
        intent.setAction("com.motorola.action.BLE_SERVICE");
        intent.setPackage("com.motorola.mobiledesktop");
        intent.putExtra("readyfor_advertise_strategy", strategy);
        intent.putExtra("readyfor_device_id", deviceId);
        intent.putExtra(fileUnionTransferKey, enableUnion);
        context.startService(intent);
    }

    /**
     * Falls back to strategy 2 when none has been stored.
     */
    public static int getAdvertiseStrategy(Context context) {
        SharedPreferences sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return sp.getInt(advertiseStrategyKey, 2);
    }

    /**
     * Returns 2 for screens whose smallest width is 600dp or more, otherwise 0.
     */
    public static short getDeviceCategory(Context context) {
        return (short)(context.getResources().getConfiguration().smallestScreenWidthDp >= 600.0f
                ? 2 : 0);
    }

    public static boolean isMobileDesktopSupported() {
        return DesktopUtils.isPrcDevice();
    }

    /**
     * Defaults to enabled when the switch has never been stored.
     */
    public static boolean isFileUnionTransferEnabled(Context context){
        return context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE).getBoolean(fileUnionTransferKey, true);
    }

    /**
     * Prefers the user-set global device name and falls back to the hardware model string when
     * that setting is null.
     */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (name == null) {
            name = android.os.Build.MODEL;
        }
        return name;
    }

}
