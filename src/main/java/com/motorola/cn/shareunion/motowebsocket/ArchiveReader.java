/*
 * Reads a TAR or ZIP archive one entry at a time, choosing the decoder once in the constructor
 * from the archive type. Callers alternate nextEntry, which moves to the next entry header, with
 * read, which returns bytes of the current entry only, and close the reader when they are done.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class ArchiveReader extends ArchiveStream {

    private InputStream stream;

    public ArchiveReader(InputStream stream, ArchiveType type) {
        super(type);

        // Only TAR gets the Commons Compress reader, and every other type falls to ZipInputStream,
        // which matches the default branch in nextEntry.
        switch (type) {
            case TAR:
                this.stream = new TarArchiveInputStream(stream);
                break;
            default:
                this.stream = new ZipInputStream(stream);
        }
    }

    public ArchiveEntryWrapper nextEntry() throws IOException {
        try {
            switch (type) {
                case TAR:
                    TarArchiveEntry ntae = (TarArchiveEntry) ((ArchiveInputStream) stream).getNextEntry();
                    // A null from the underlying stream means no entries remain, and it is passed
                    // on as null rather than wrapped.
                    return (ntae != null) ? new ArchiveEntryWrapper(ntae) : null;
                default:
                    ZipEntry ze = ((ZipInputStream) stream).getNextEntry();
                    return (ze != null) ? new ArchiveEntryWrapper(ze) : null;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            stream.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Fills buffer from the current entry and returns the count read, or -1 once that entry's data
     * is used up, as the InputStream contract of both decoders requires.
     */
    public int read(byte[] buffer) throws IOException {
        try {
            return stream.read(buffer);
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
