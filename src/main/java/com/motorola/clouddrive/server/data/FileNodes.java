/*
 * Pairs a name with a copy of the given node list; getNodes returns that internal copy, not the
 * caller's list.
 */
package com.motorola.clouddrive.server.data;

import java.util.ArrayList;
import java.util.List;

public class FileNodes {
    private String fileName;
    private List<FileNode> nodes;

    public FileNodes(String fileName, List<FileNode> nodes) {
        this.fileName = new String(fileName);
        this.nodes = new ArrayList<>(nodes);
    }

    public List<FileNode> getNodes() {
        return this.nodes;
    }
}
