/*
 * Writes a TAR or ZIP archive to an output stream, configuring the encoder once in the
 * constructor. Callers call putEntry with a name and size, write that entry's bytes, call
 * closeEntry, repeat for each file, and then close to finish the archive. Checked IOExceptions
 * from the encoders pass out unchanged but undeclared, through sneakyThrow.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class ArchiveWriter extends ArchiveStream {

    private OutputStream stream;

    public ArchiveWriter(OutputStream stream, ArchiveType type) {
        super(type);

        switch (type) {
            case TAR:
                TarArchiveOutputStream taos = new TarArchiveOutputStream(stream);
                // GNU long-file mode lets entry names go past the 100-byte name field of a plain
                // tar header, and star big-number mode lets sizes go past the 8 GiB octal size
                // field.
                taos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
                taos.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_STAR);
                this.stream = taos;
                break;
            default:
                ZipOutputStream zipStream = new ZipOutputStream(stream);
                // Level 0 stores ZIP content uncompressed while keeping the stream's default
                // deflate framing.
                zipStream.setLevel(Deflater.NO_COMPRESSION);
                this.stream = zipStream;
        }
    }

    public void putEntry(String name, long size) {
        try {
            switch (type) {
                case TAR:
                    TarArchiveEntry taosEntry = new TarArchiveEntry(name);
                    // The tar header carries the size and is written before the data, so the size
                    // must be known beforehand and the bytes written afterwards must add up to it.
                    taosEntry.setSize(size);
                    ((TarArchiveOutputStream) stream).putArchiveEntry(taosEntry);
                    break;
                default:
                    ZipEntry zipEntry = new ZipEntry(name);
                    zipEntry.setSize(size);
                    ((ZipOutputStream) stream).putNextEntry(zipEntry);
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Only tar needs an explicit close for each entry, because ZipOutputStream closes the previous
     * entry itself on the next putNextEntry or on close.
     */
    public void closeEntry() {
        if (type == ArchiveType.TAR) {
            try {
                ((TarArchiveOutputStream)stream).closeArchiveEntry();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }
    }

    @Override
    public void close() {
        try {
            stream.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void write(byte[] data, int offset, int length) {
        try {
            stream.write(data, offset, length);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable error) throws E {
        throw (E) error;
    }
}
