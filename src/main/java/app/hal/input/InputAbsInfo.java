/*
 * Fixed-layout record of one absolute input axis: a 16-bit code followed by six 32-bit values.
 * writeToParcel packs it into a 28-byte blob through writeToBlob and appends that blob to an
 * HwParcel. equals, hashCode and toString all cover the same seven fields, so they stay in
 * agreement.
 */
package app.hal.input;

public final class InputAbsInfo
{
    /**
     * Public mutable fields; writeToBlob reads them at call time, so they must be set before
     * serializing.
     */
    public short code = 0;
    public int value = 0;
    public int minimum = 0;
    public int maximum = 0;
    public int fuzz = 0;
    public int flat = 0;
    public int resolution = 0;
    /**
     * The blob size must match the layout in writeToBlob: 2 bytes of code, 2 bytes left unwritten,
     * then six 4-byte ints at offsets 4 through 24, which gives 4 + 6 × 4 = 28 bytes.
     */
    public final void writeToParcel(android.os.HwParcel parcel) {
        android.os.HwBlob _hidl_blob = new android.os.HwBlob(28 /* size */);
        writeToBlob(_hidl_blob, 0 /* parentOffset */);
        parcel.writeBuffer(_hidl_blob);
    }
    @Override
    public final boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null) {
            return false;
        }
        // Requires the exact class rather than instanceof; because the class is final, the two
        // checks agree.
        if (otherObject.getClass() != InputAbsInfo.class) {
            return false;
        }
        InputAbsInfo other = (InputAbsInfo)otherObject;
        if (this.code != other.code) { return false; } 
                if (this.value != other.value) { return false; } 
                if (this.minimum != other.minimum) { return false; } 
                if (this.maximum != other.maximum) { return false; } 
                if (this.fuzz != other.fuzz) { return false; } 
                if (this.flat != other.flat) { return false; } 
                return this.resolution == other.resolution;
            }

            @Override
            public final int hashCode() {
                // Each field goes through HidlSupport.deepHashCode before Objects.hash combines
                // the results, so records that are equal under equals hash equally.
                return java.util.Objects.hash(
                        android.os.HidlSupport.deepHashCode(this.code)
                        , android.os.HidlSupport.deepHashCode(this.value)
                        , android.os.HidlSupport.deepHashCode(this.minimum)
                        , android.os.HidlSupport.deepHashCode(this.maximum)
                        , android.os.HidlSupport.deepHashCode(this.fuzz)
                        , android.os.HidlSupport.deepHashCode(this.flat)
                        , android.os.HidlSupport.deepHashCode(this.resolution));
            }

            @Override
            public final String toString() {
                return "{"
                        + ".code = " + this.code
                        + ", .value = " + this.value
                        + ", .minimum = " + this.minimum
                        + ", .maximum = " + this.maximum
                        + ", .fuzz = " + this.fuzz
                        + ", .flat = " + this.flat
                        + ", .resolution = " + this.resolution
                        + "}";
    }

    /**
     * offset lets the record be written inside a larger blob, with each field placed at its fixed
     * position plus offset; with offset 28, for example, resolution lands at byte 52.
     */
    public final void writeToBlob(android.os.HwBlob blob, long offset) {
        blob.putInt16(0 /* offset */ + offset, this.code);
        blob.putInt32(4 /* offset */ + offset, this.value);
        blob.putInt32(8 /* offset */ + offset, this.minimum);
        blob.putInt32(12 /* offset */ + offset, this.maximum);
        blob.putInt32(16 /* offset */ + offset, this.fuzz);
        blob.putInt32(20 /* offset */ + offset, this.flat);
        blob.putInt32(24 /* offset */ + offset, this.resolution);
    }
}
