package com.motorola.clouddrive.server.data;

import java.util.ArrayList;
import java.util.List;

public class FileNodes {
    private String fileName;
    private List<FileNode> nodes;

    public FileNodes(String fileName2, List<FileNode> nodes2) {
        this.fileName = new String(fileName2);
        this.nodes = new ArrayList<>(nodes2);
    }

    public List<FileNode> getNodes() {
        return this.nodes;
    }
}
