package motorola.hardware.input.V1_0;

import android.os.HwBlob;
import android.os.HwParcel;

/**
 * HIDL struct of the input HAL (struct uinput_setup), 92 bytes: the InputId at offset 0, an 80-byte
 * name at offset 8 and the force-feedback effect count at offset 88.
 */
public final class InputSetup {
    public InputId inputId = new InputId();
    public byte[] name = new byte[80];
    public int ffEffectsMax = 0;

    public final void readFromParcel(HwParcel parcel) {
        HwBlob blob = parcel.readBuffer(92);
        inputId.readEmbeddedFromParcel(blob, 0);
        blob.copyToInt8Array(8, name, 80);
        ffEffectsMax = blob.getInt32(88);
    }

    public final void writeToParcel(HwParcel parcel) {
        HwBlob blob = new HwBlob(92);
        inputId.writeEmbeddedToBlob(blob, 0);
        blob.putInt8Array(8, name);
        blob.putInt32(88, ffEffectsMax);
        parcel.writeBuffer(blob);
    }
}
