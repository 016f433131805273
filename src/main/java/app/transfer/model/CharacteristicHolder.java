/*
 * Wraps one BleCharacteristicBean in a Serializable holder; the constructor stores the reference
 * and getCharacteristic returns that same reference.
 */
package app.transfer.model;

import com.motorola.cn.shareunion.findble.data.BleCharacteristicBean;

import java.io.Serializable;

public class CharacteristicHolder implements Serializable {
    private BleCharacteristicBean characteristic;

    public CharacteristicHolder(BleCharacteristicBean characteristic) {
        this.characteristic = characteristic;
    }

    public BleCharacteristicBean getCharacteristic() {
        return characteristic;
    }
}
