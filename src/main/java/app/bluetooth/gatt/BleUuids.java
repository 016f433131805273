/*
 * Fixed UUID strings for the GATT service and its read and write characteristics, parsed with
 * UUID.fromString when the service is built.
 */
package app.bluetooth.gatt;

public class BleUuids {

    public static String SERVICE_UUID = "00009955-0000-1000-8000-00805f9b34fb";
    public static String READ_CHARACTERISTIC_UUID = "00009954-0000-1000-8000-00805f9b34fb";
    public static String WRITE_CHARACTERISTIC_UUID = "00009953-0000-1000-8000-00805f9b34fb";

}
