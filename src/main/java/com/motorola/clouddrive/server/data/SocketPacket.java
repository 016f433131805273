/*
 * Holds one protocol packet: a 16-byte little-endian header of four ints (id, reply id, type code,
 * JSON length), then UTF-8 JSON, then raw data bytes. The byte-array constructor decodes that
 * layout and, for known types, turns the JSON into a FileNode or AuthenticationInfo. The outgoing
 * constructors keep a reply id, type code and object, with id and data set later through setters.
 */
package com.motorola.clouddrive.server.data;

import android.util.Log;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class SocketPacket {
    /**
     * Header size; the byte-array constructor needs at least this many bytes, or wrapping 16 bytes
     * throws IndexOutOfBoundsException.
     */
    public static final int MIN_SOCKET_PACKET_LENGTH = 16;
    private static final String TAG = "SocketPacket";
    private byte[] data;
    private int id;
    private Object jsonObject = null;
    private String jsonString;
    private Runnable mRunnable;
    private int replyId;
    private int type;

    /**
     * Each constant's ordinal is its wire type code, so reordering constants changes the protocol;
     * MAX only bounds the valid range.
     */
    public enum Type {
        CLOUD_DRIVE_PKG_NONE,
        CLOUD_DRIVE_PKG_SUCCESS,
        CLOUD_DRIVE_PKG_ERROR_UNKNOWN,
        CLOUD_DRIVE_PKG_ERROR_INVALID_PARAMS,
        CLOUD_DRIVE_PKG_ERROR_NAME_NOT_FOUND,
        CLOUD_DRIVE_PKG_ERROR_NOT_A_DIRECTORY,
        CLOUD_DRIVE_PKG_ERROR_NOT_A_FILE,
        CLOUD_DRIVE_PKG_ERROR_ALREADY_EXISTS,
        CLOUD_DRIVE_PKG_ERROR_ACCESS_DENIED,
        CLOUD_DRIVE_PKG_ERROR_NOT_IMPLEMENTED,
        CLOUD_DRIVE_PKG_HEARTBEAT,
        CLOUD_DRIVE_PKG_AUTHENTICATION,
        CLOUD_DRIVE_PKG_DISK_INFORMATION,
        CLOUD_DRIVE_PKG_FILE_NODES,
        CLOUD_DRIVE_PKG_READ_FILE,
        CLOUD_DRIVE_PKG_CREATE_FILE,
        CLOUD_DRIVE_PKG_DELETE_FILE,
        CLOUD_DRIVE_PKG_MOVE_FILE,
        CLOUD_DRIVE_PKG_WRITE_FILE,
        CLOUD_DRIVE_PKG_RESIZE_FILE,
        CLOUD_DRIVE_PKG_GET_FILE_INFO,
        CLOUD_DRIVE_PKG_MAX
    }

    public SocketPacket(int replyId, Type type) {
        this(replyId, type, null);
    }

    public SocketPacket(int replyId, Type type, Object jsonObject) {
        this.replyId = replyId;
        this.type = type.ordinal();
        this.jsonObject = jsonObject;
    }

    public SocketPacket(byte[] data) {
        // Absolute getInt reads at offsets 0, 4, 8 and 12; with little-endian order the bytes 05
        // 00 00 00 read as 5.
        ByteBuffer bb = ByteBuffer.wrap(data, 0, 16);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        this.id = bb.getInt(0);
        this.replyId = bb.getInt(4);
        this.type = bb.getInt(8);
        int jsonLength = bb.getInt(12);
        if (jsonLength > 0) {
            // Requires 16 + jsonLength to fit within the array, otherwise String construction
            // throws.
            this.jsonString = new String(data, 16, jsonLength, Charset.forName("UTF-8"));
            parseJson(this.type, this.jsonString);
        }
        // Everything after the JSON is raw data: a 100-byte packet with a JSON length of 60 copies
        // 24 bytes starting at offset 76.
        int remainingLength = (data.length - 16) - jsonLength;
        if (remainingLength > 0) {
            this.data = new byte[remainingLength];
            System.arraycopy(data, jsonLength + 16, this.data, 0, remainingLength);
        }
    }

    private void parseJson(int type, String string) {
        // Unknown codes are only logged, leaving jsonObject null while jsonString stays set.
        if (type < Type.CLOUD_DRIVE_PKG_NONE.ordinal() || type >= Type.CLOUD_DRIVE_PKG_MAX.ordinal()) {
            Log.w(TAG, "parseJson with invalid type: " + type);
            return;
        }
        switch (Type.values()[type]) {
            // These request types all carry a FileNode; types that reach default keep only the raw
            // jsonString.
            case CLOUD_DRIVE_PKG_FILE_NODES:
            case CLOUD_DRIVE_PKG_READ_FILE:
            case CLOUD_DRIVE_PKG_CREATE_FILE:
            case CLOUD_DRIVE_PKG_DELETE_FILE:
            case CLOUD_DRIVE_PKG_MOVE_FILE:
            case CLOUD_DRIVE_PKG_WRITE_FILE:
            case CLOUD_DRIVE_PKG_RESIZE_FILE:
            case CLOUD_DRIVE_PKG_GET_FILE_INFO:
                this.jsonObject = new Gson().fromJson(string, FileNode.class);
                return;
            case CLOUD_DRIVE_PKG_AUTHENTICATION:
                this.jsonObject = new Gson().fromJson(string, AuthenticationInfo.class);
                return;
            default:
                return;
        }
    }

    public byte[] getData() {
        return this.data;
    }

    public int getDataLength() {
        // Reports 0 when the packet carried no bytes after its JSON.
        return this.data == null ? 0 : this.data.length;
    }

    public int getId() {
        return this.id;
    }

    /**
     * The cast is unchecked: the caller picks T, and a wrong choice fails with ClassCastException
     * where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T> T getJsonObject() {
        return (T) this.jsonObject;
    }

    public String getJsonString() {
        return this.jsonString;
    }

    public int getReplyId() {
        return this.replyId;
    }

    public Runnable getRunnable() {
        return this.mRunnable;
    }

    public Type getType() {
        // Out-of-range codes map to NONE, e.g. a type of 99 or -1 returns CLOUD_DRIVE_PKG_NONE.
        if (this.type < Type.CLOUD_DRIVE_PKG_NONE.ordinal() || this.type >= Type.CLOUD_DRIVE_PKG_MAX.ordinal()) {
            return Type.CLOUD_DRIVE_PKG_NONE;
        }
        return Type.values()[this.type];
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRunnable(Runnable runnable) {
        this.mRunnable = runnable;
    }
}
