/*
 * Declares the contract a storage backend fulfils: start and stop bracket its lifetime, and the
 * file queries and edits between them are keyed by a string id or a FileNode, most of them
 * reporting their outcome as a SocketPacket.Type.
 */
package com.motorola.clouddrive.server.filesystem;

import com.motorola.clouddrive.server.data.DiskInfo;
import com.motorola.clouddrive.server.data.FileNode;
import com.motorola.clouddrive.server.data.SocketPacket;

import java.util.List;

public interface FileSystem
{
    void start();
    void stop();

    DiskInfo getDiskInfo();
    List<FileNode> getFileNodes(String id);
    SocketPacket.Type getFileInfo(String id, FileNode node);
    /**
     * This is the only file operation that hands back data rather than a SocketPacket.Type, and it
     * takes both a segment id and an offset.
     */
    byte[] readFile(String id, long segmentId, long offset, long length, FileNode node);
    SocketPacket.Type writeFile(FileNode node, long offset, byte[] data);
    SocketPacket.Type createFile(FileNode node);
    SocketPacket.Type deletedFile(String id);
    SocketPacket.Type moveFile(String id, String parentId, boolean copy, FileNode node);
    SocketPacket.Type resizeFile(FileNode node, long size);
}
