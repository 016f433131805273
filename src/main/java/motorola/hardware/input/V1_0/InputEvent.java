/*
 * Holds one input event as a short type, a short code and an int value, and serializes it in a
 * fixed 8-byte layout: type at offset 0, code at 2, value at 4. Single events use a standalone
 * 8-byte buffer, while event lists use a 16-byte vector header whose child buffer stores the
 * records back to back. equals and hashCode cover all three fields, so two events with the same
 * values are equal.
 */
package motorola.hardware.input.V1_0;

import android.os.HidlSupport;
import android.os.HwBlob;
import android.os.HwParcel;

import java.util.ArrayList;
import java.util.Objects;

public final class InputEvent {
    public short code = 0;
    public short type = 0;
    public int value = 0;

    public final boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || otherObject.getClass() != InputEvent.class) {
            return false;
        }
        InputEvent other = (InputEvent) otherObject;
        if (this.type != other.type || this.code != other.code || this.value != other.value) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return Objects.hash(Integer.valueOf(HidlSupport.deepHashCode(Short.valueOf(this.type))), Integer.valueOf(HidlSupport.deepHashCode(Short.valueOf(this.code))), Integer.valueOf(HidlSupport.deepHashCode(Integer.valueOf(this.value))));
    }

    public final String toString() {
        // Type is rendered through EventType.toString, while code is printed as a plain number.
        return "{.type = " + EventType.toString(this.type) + ", .code = " + ((int) this.code) + ", .value = " + this.value + "}";
    }

    public final void readFromParcel(HwParcel parcel) {
        // Expects a standalone buffer of exactly 8 bytes, the same size that writeToParcel
        // produces.
        readEmbeddedFromParcel(parcel, parcel.readBuffer(8), 0);
    }

    public final void readEmbeddedFromParcel(HwParcel parcel, HwBlob _hidl_blob, long _hidl_offset) {
        this.type = _hidl_blob.getInt16(_hidl_offset + 0);
        this.code = _hidl_blob.getInt16(_hidl_offset + 2);
        this.value = _hidl_blob.getInt32(4 + _hidl_offset);
    }

    public final void writeToParcel(HwParcel parcel) {
        HwBlob _hidl_blob = new HwBlob(8);
        writeEmbeddedToBlob(_hidl_blob, 0);
        parcel.writeBuffer(_hidl_blob);
    }

    public final void writeEmbeddedToBlob(HwBlob _hidl_blob, long _hidl_offset) {
        _hidl_blob.putInt16(0 + _hidl_offset, this.type);
        _hidl_blob.putInt16(2 + _hidl_offset, this.code);
        _hidl_blob.putInt32(4 + _hidl_offset, this.value);
    }

    public static final ArrayList<InputEvent> readVectorFromParcel(HwParcel parcel) {
        ArrayList<InputEvent> arrayList = new ArrayList<>();
        // Header layout: a data pointer at offset 0 and the count at offset 8. With 3 events the
        // child buffer is 24 bytes, and the third event starts at offset 16.
        HwBlob _hidl_blob = parcel.readBuffer(16);
        int _hidl_vec_size = _hidl_blob.getInt32(8);
        HwBlob childBlob = parcel.readEmbeddedBuffer((long) (_hidl_vec_size * 8), _hidl_blob.handle(), 0, true);
        arrayList.clear();
        for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; _hidl_index_0++) {
            InputEvent _hidl_vec_element = new InputEvent();
            _hidl_vec_element.readEmbeddedFromParcel(parcel, childBlob, (long) (_hidl_index_0 * 8));
            arrayList.add(_hidl_vec_element);
        }
        return arrayList;
    }

    public static final void writeVectorToParcel(HwParcel parcel, ArrayList<InputEvent> arrayList) {
        HwBlob _hidl_blob = new HwBlob(16);
        // A null list, or a null element in it, throws a NullPointerException here or in the loop
        // below.
        int _hidl_vec_size = arrayList.size();
        _hidl_blob.putInt32(8, _hidl_vec_size);
        // The count at offset 8 and the child attached at offset 0 are where readVectorFromParcel
        // looks for them.
        _hidl_blob.putBool(12, false);
        HwBlob childBlob = new HwBlob(_hidl_vec_size * 8);
        for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; _hidl_index_0++) {
            arrayList.get(_hidl_index_0).writeEmbeddedToBlob(childBlob, (long) (_hidl_index_0 * 8));
        }
        _hidl_blob.putBlob(0, childBlob);
        parcel.writeBuffer(_hidl_blob);
    }
}
