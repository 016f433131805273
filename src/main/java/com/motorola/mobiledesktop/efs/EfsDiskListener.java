/*
 * Callbacks for file-system devices being added, as a list, or removed by id.
 */
package com.motorola.mobiledesktop.efs;

import java.util.List;

public interface EfsDiskListener {
    public void onDiskAdded(List<EfsFileSystemDevice> disks);
    public void onDiskRemoved(int deviceId);
}
