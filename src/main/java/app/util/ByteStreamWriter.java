/*
 * Appends integers to an in-memory byte buffer in big-endian order, most significant byte first.
 * Each checked write rejects values outside its range with an IOException, which @SneakyThrows
 * lets escape without a throws clause. getBuffer exposes the underlying stream holding everything
 * written so far.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Provide method to write unsigned int
 */
public class ByteStreamWriter {

    private ByteArrayOutputStream buffer;

    public ByteStreamWriter() {
        buffer = new ByteArrayOutputStream();
    }

    public ByteStreamWriter(int size) {
        buffer = new ByteArrayOutputStream(size);
    }

    public ByteArrayOutputStream getBuffer() {
        return buffer;
    }

    /**
     * @param value should be unsigned int
     * @throws IOException
     */
    @SneakyThrows
    public void writeUInt32(long value) {
        if (!isValidUInt32(value)) {
            throw new IOException("invalid unsigned 32 bit: " + value);
        }
        // For 0x12345678 this writes 0x12, 0x34, 0x56, 0x78; the range check keeps the top byte
        // within 0xFF.
        buffer.write((int) (value >>> 24));
        buffer.write((int) (value >>> 16) & 0xFF);
        buffer.write((int) (value >>> 8) & 0xFF);
        buffer.write((int) (value & 0xFF));
    }

    @SneakyThrows
    public void writeInt16(int value) {
        // Accepts -32768 to 32767.
        if (!isValidInt16(value)) {
            throw new IOException("invalid signed 16 bit: " + value);
        }
        // The arithmetic shift keeps the sign, and the stream stores only the low 8 bits, so -2
        // becomes 0xFF, 0xFE.
        buffer.write(value >> 8);
        buffer.write(value & 0xff);
    }

    /**
     * Every int is a valid 32-bit value, so no check is made; -1 writes four 0xFF bytes.
     */
    public void writeInt32(int value) {
        buffer.write(value >>> 24);
        buffer.write(0xff & (value >> 16));
        buffer.write(0xff & (value >> 8));
        buffer.write(0xff & value);
    }

    @SneakyThrows
    public void writeUInt16(int value) {
        if (!isValidUInt16(value)) {
            throw new IOException("invalid unsigned 16 bit: " + value);
        }
        buffer.write(value >>> 8);
        buffer.write(value & 0xff);
    }

    @SneakyThrows
    public void writeUInt8(int value) {
        if (!isValidUInt8(value)) {
            throw new IOException("invalid unsigned 8 bit: " + value);
        }
        buffer.write(value);
    }

    private static boolean isValidInt16(int value) {
        return value >= Short.MIN_VALUE && value <= Short.MAX_VALUE;
    }

    private static boolean isValidUInt32(long value) {
        return value >= 0 && value <= 0xFFFFFFFFL;
    }

    private static boolean isValidUInt16(int value) {
        return value >= 0 && value <= 0xFFFF;
    }

    private static boolean isValidUInt8(int value) {
        return value >= 0 && value <= 0xFF;
    }
}
