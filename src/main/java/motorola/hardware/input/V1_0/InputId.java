package motorola.hardware.input.V1_0;

import android.os.HwBlob;

/**
 * HIDL struct of the input HAL (struct input_id): four int16 values in 8 bytes, bus type at offset
 * 0, then vendor, product and version.
 */
public final class InputId {
    public short busType = 0;
    public short vendor = 0;
    public short product = 0;
    public short version = 0;

    public final void readEmbeddedFromParcel(HwBlob blob, long offset) {
        busType = blob.getInt16(offset);
        vendor = blob.getInt16(offset + 2);
        product = blob.getInt16(offset + 4);
        version = blob.getInt16(offset + 6);
    }

    public final void writeEmbeddedToBlob(HwBlob blob, long offset) {
        blob.putInt16(offset, busType);
        blob.putInt16(offset + 2, vendor);
        blob.putInt16(offset + 4, product);
        blob.putInt16(offset + 6, version);
    }
}
