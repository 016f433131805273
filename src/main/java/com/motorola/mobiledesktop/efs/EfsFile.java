/*
 * Presents a file on a redirected RDP file system as a java.io.File and forwards each operation to
 * the RdpEfsManager singleton, passing the device id and the path below the device root. Paths
 * have the form /RDP:/FILESYSTEM/<id>/<relative>; the constructors parse or build that form and
 * derive the relative path and the name from it. Attribute queries fetch basic or standard info on
 * first use and then cache it. Opening a stream opens one remote handle that later streams share,
 * with a count of those streams; the handle is closed when the last stream closes.
 */
package com.motorola.mobiledesktop.efs;

import android.text.TextUtils;

import com.motorola.mobiledesktop.RdpFile;
import com.motorola.mobiledesktop.RdpFileInputStream;
import com.motorola.mobiledesktop.RdpFileOutputStream;

import app.util.AppLog;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EfsFile extends File implements RdpFile {
    private final static long FILE_ATTRIBUTE_READONLY    = (0x00000001L);
    private final static long FILE_ATTRIBUTE_HIDDEN      = (0x00000002L);
    private final static long FILE_ATTRIBUTE_SYSTEM      = (0x00000004L);
    private final static long FILE_ATTRIBUTE_DIRECTORY   = (0x00000010L);
    private final static long FILE_ATTRIBUTE_ARCHIVE	 = (0x00000020L);
    private final static long FILE_ATTRIBUTE_NORMAL      = (0x00000080L);

    private final static String RDP_FS_PREFIX = "/RDP:/FILESYSTEM";
    /**
     * The prefix, then digits, then zero or more slashes; replaceFirst with this pattern strips
     * the device root, so "/RDP:/FILESYSTEM/2/a/b" becomes "a/b".
     */
    private final static String RDP_FS_PATTERN_STRING = RDP_FS_PREFIX + "/[0-9]+/*";
    private final static String TAG = "RdpFile";

    private RdpEfsManager mRdpEfsManager;

    private int mDeviceId = -1;
    /**
     * Remote handle returned by openFile; it is -1 while no handle is open, and read and write
     * pass it straight to the manager.
     */
    private int mFileId = -1;
    /**
     * Number of live streams sharing mFileId; close releases the handle when this count drops to
     * zero.
     */
    private int mOpenedCount = 0;

    private String mPath;
    /**
     * Path below the device root, with no leading slash, and empty for the root itself;
     * RdpEfsManager adds the leading slash before each native call.
     */
    private String mRelatePath;
    private String mName;
    private boolean mIsDirectory;
    private boolean mIsDeviceRootPath = false;
    private boolean mIsExist = false;

    private long mCreationTime;
    private long mLastAccessTime;
    private long mLastWriteTime;
    private long mChangeTime;
    private long mFileAttributes;
    private long mAllocationSize;


    /**
     * After the first successful fetch these flags stop further remote queries; each lock guards
     * its own group of cached values.
     */
    private boolean mIsBasicInfoFetched;
    private Object mBasicInfoLock = new Object();
    private boolean mIsStandInfoFetched;
    private Object mStandardInfoLock = new Object();

    public int getDeviceId() {
        return mDeviceId;
    }

    /**
     * Parses the device id from the path, or sets -1 when the pattern does not match; initPath
     * then throws InvalidPathException unless the path starts with the file-system prefix.
     */
    public EfsFile(String path) {
        super(path);
        mDeviceId = getDeviceId(path);
        init();
        initPath(path);

        AppLog.debug(TAG, "device id: " + mDeviceId + " rel path: " + mRelatePath);
    }

    /**
     * Builds the full path from the device root, the optional parent relative path and the leaf;
     * for example, device 1, parent "docs" and leaf "a.txt" give "/RDP:/FILESYSTEM/1/docs/a.txt".
     * The supplied times and attributes are stored as already fetched, so later queries make no
     * remote call.
     */
    public EfsFile(int deviceId, String parentPath, String leaf, long creationTime, long lastAccessTime, long lastWriteTime, long changeTime, long allocationSize, long fileAttributes) {
        super(parentPath, leaf);

        init();

        String path;
        String leafName = leaf;
        if (TextUtils.isEmpty(parentPath)) {
            path = getRootPath(deviceId) + "/" + leafName;
        } else {
            path = getRootPath(deviceId) + "/" + parentPath + "/" + leafName;
        }

        if (!isRdpFs(path)){
            throw new InvalidPathException(path, "need an RDP FS absolute path");
        }

        mDeviceId = deviceId;
        initPath(path);
        updateAttrs(creationTime, lastAccessTime, lastWriteTime, changeTime, allocationSize, fileAttributes);
    }

    private void init() {
        mRdpEfsManager = RdpEfsManager.getInstance();
    }

    private void checkPath(String path) {
        if (!isRdpFs(path)) {
            throw new InvalidPathException(path, "need an RDP FS absolute path");
        }
    }

    /**
     * The trailing slash is removed first so that neither the relative path nor the name ends in
     * '/'; a path equal to the device root yields an empty relative path, the root flag and an
     * empty name.
     */
    private void initPath(String path) {
        // remove the ending '/'
        if (path.charAt(path.length() - 1) == '/') {
            mPath = path.substring(0, path.length() - 1);
        } else {
            mPath = path;
        }
        checkPath(mPath);

        mRelatePath = getRelatedPath(mPath);
        if (TextUtils.isEmpty(mRelatePath)) {
            mRelatePath = "";  // dev root path, such as: "/RDP:/FILESYSTEM/0"
            mIsDeviceRootPath = true;
        }

        // The name is the text after the last '/', so "docs/a.txt" gives "a.txt", and a top-level
        // entry uses the whole relative path.
        int index = mRelatePath.lastIndexOf('/');
        if (index == -1) {
            mName = mRelatePath;
        } else {
            mName = mRelatePath.substring(index + 1);
        }
    }

    /**
     * Only the first match is removed, and a path without the prefix comes back unchanged.
     */
    public static String getRelatedPath(String fullPath) {
        return fullPath.replaceFirst(RDP_FS_PATTERN_STRING, "");
    }

    /**
     * relPath is appended after a '/' as given, so an empty relPath leaves a trailing slash that
     * initPath later strips.
     */
    public static String getPath(int deviceId, String relPath) {
        return RDP_FS_PREFIX + '/' + deviceId + '/' + relPath;
    }

    private static String getRootPath(int deviceId) {
        return RDP_FS_PREFIX + '/' + deviceId;
    }

    /**
     * Only a prefix test; the id and the slashes after the prefix are not checked here.
     */
    public static boolean isRdpFs(String path) {
        return path.startsWith(RDP_FS_PREFIX);
    }

    /**
     * Finds the first prefix-plus-digits match anywhere in the path, then takes the first run of
     * digits inside it; "/RDP:/FILESYSTEM/12/x" gives 12 and a path with no match gives -1. A
     * digit run beyond int range makes parseInt throw NumberFormatException.
     */
    public static int getDeviceId(String path) {
        Pattern pattern = Pattern.compile(RDP_FS_PATTERN_STRING);
        Matcher matcher = pattern.matcher(path);
        if (matcher.find()) {
            String deviceIdStr = matcher.group();
            Pattern pt = Pattern.compile("[0-9]+");
            matcher = pt.matcher(deviceIdStr);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group());
            }
        }
        return -1;
    }

    /**
     * Opens the remote file only when no handle is held and asks for write access when the cached
     * attributes lack the read-only bit; if openFile returns -1, the stream helpers below return
     * null.
     */
    private void ensureOpen() {
        if (mFileId == -1) {
            mFileId = mRdpEfsManager.openFile(mDeviceId, mRelatePath, canWrite());
        }
    }

    /**
     * Each stream created here adds one to mOpenedCount, which that stream's close call later
     * takes back.
     */
    private EfsFileInputStream newEfsFileInputStream() {
        if (mFileId != -1) {
            mOpenedCount++;
            return new EfsFileInputStream(this);
        }
        return null;
    }

    private EfsFileOutputStream newEfsFileOutputStream() {
        if (mFileId != -1) {
            mOpenedCount++;
            return new EfsFileOutputStream(this);
        }
        return null;
    }

    public synchronized EfsFileInputStream openEfsFileInputStream() {
        ensureOpen();
        return newEfsFileInputStream();
    }

    /**
     * Returns null without opening anything when the read-only attribute is set.
     */
    public synchronized EfsFileOutputStream openEfsFileOutputStream() {
        if (!canWrite()) {
            return null;
        }
        ensureOpen();
        return newEfsFileOutputStream();
    }

    /**
     * Called by the streams; the remote handle is closed only when the last sharing stream closes,
     * and doClose resets mFileId so the next open gets a fresh handle.
     */
    protected synchronized void close() {
        if (--mOpenedCount == 0) {
            doClose();
        }
    }

    private void doClose() {
        mRdpEfsManager.closeFile(mDeviceId, mFileId);
        mFileId = -1;
    }

    /**
     * Returns null when no handle is open; otherwise position is passed on as an absolute offset
     * in the file.
     */
    public byte[] read(long position, int length) {
        if (mFileId == -1) {
            AppLog.error(TAG, "rdp file isn't opened or open failed!");
            return null;
        }
        return  mRdpEfsManager.readFile(mDeviceId, mFileId, position, length);
    }

    public int write(byte[] data, int offset, long position, int length) {
        return mRdpEfsManager.writeFile(mDeviceId, mFileId, data, offset, position, length);
    }

    private void fetchBasicInfoIfNeeded() {
        fetchBasicInfo(false);
    }

    /**
     * A null result marks the file as missing but leaves the fetched flag unset, so the next query
     * asks the remote side again; a non-null result caches the values and marks the file as
     * existing.
     */
    private void fetchBasicInfo(boolean force) {
        if (force || !mIsBasicInfoFetched) {
            BasicInfo info = mRdpEfsManager.getBasicInfo(mDeviceId, mRelatePath);

            if (info != null) {
                updateBasicInfo(info.getCreationTime(), info.getLastAccessTime(), info.getLastWriteTime(),
                        info.getChangeTime(), info.getFileAttributes());
            } else {
                mIsExist = false;
            }
        }
    }

    private void fetchStandardInfoIfNeeded() {
        fetchStandardInfo(false);
    }

    /**
     * A null result changes nothing, so length keeps the previous size, 0 before any success, and
     * the next call retries.
     */
    private void fetchStandardInfo(boolean force) {
        if (force || !mIsStandInfoFetched) {
            EfsFileStandardInfo info = RdpEfsManager.getInstance().getStandardInfo(mDeviceId, mRelatePath);
            if (info != null) {
                updateStandardInfo(info.getAllocationSize(), info.isDirectory());
            }
        }
    }

    /**
     * The directory flag passed on is read from mFileAttributes just stored by updateBasicInfo, so
     * this call order matters.
     */
    private void updateAttrs(long creationTime, long lastAccessTime, long lastWriteTime, long changeTime, long allocationSize, long fileAttributes) {
        updateBasicInfo(creationTime, lastAccessTime, lastWriteTime, changeTime, fileAttributes);
        updateStandardInfo(allocationSize, (mFileAttributes & FILE_ATTRIBUTE_DIRECTORY) != (long)0);
    }

    private void updateBasicInfo(long creationTime, long lastAccessTime, long lastWriteTime, long changeTime, long fileAttributes) {
        synchronized (mBasicInfoLock) {
            mCreationTime = creationTime;
            mLastAccessTime = lastAccessTime;
            mLastWriteTime = lastWriteTime;
            mChangeTime = changeTime;
            mFileAttributes = fileAttributes;
            // mIsDirectory is also written under the standard-info lock, so whichever of the two
            // updates runs last decides its value.
            mIsDirectory = (mFileAttributes & FILE_ATTRIBUTE_DIRECTORY) != (long)0;
            if ((mFileAttributes & FILE_ATTRIBUTE_HIDDEN) != (long)0) {
                AppLog.verbose(TAG, "hidden file, attr: " + mFileAttributes);
            }

            mIsExist = true;
            mIsBasicInfoFetched = true;
        }
    }

    private void updateStandardInfo(long allocationSize, boolean isDirectory) {
        synchronized (mStandardInfoLock) {
            mAllocationSize = allocationSize;
            mIsDirectory = isDirectory;
            mIsStandInfoFetched = true;
        }
    }

    /**
     * Only the name of newPath is used, and the file stays under its current parent; renaming
     * "docs/a.txt" to a File named "b.txt" asks for "docs/b.txt". A native result of 0 means
     * success.
     */
    @Override
    public boolean renameTo(File newPath) {
        String parentPath = getParent();
        String newFullPath = parentPath + "/" + newPath.getName();
        return mRdpEfsManager.renameFile(mDeviceId, mRelatePath, getRelatedPath(newFullPath)) == 0;
    }

    public String getRelatePath() {
        return mRelatePath;
    }

    @Override
    public boolean createNewFile() {
        return mRdpEfsManager.createFile(mDeviceId, mRelatePath) == 0;
    }

    @Override
    public boolean delete() {
        // Returns false without a remote call when the read-only attribute is set; otherwise a
        // native result of 0 means the file was deleted.
        if (!canWrite()) {
            return false;
        }
        return mRdpEfsManager.deleteFile(mDeviceId, mRelatePath) == 0;
    }

    @Override
    public boolean isAbsolute() {
        return true;
    }

    /**
     * The device root has no parent; a top-level entry gets the device root path, and a deeper
     * entry gets the root plus its relative path up to the last '/'.
     */
    @Override
    public String getParent() {
        if (mIsDeviceRootPath) {
            return null;
        }
        String relatePath;
        int lastSeparatorIndex = mRelatePath.lastIndexOf("/");
        if (lastSeparatorIndex == -1) {
            relatePath = getRootPath(mDeviceId);
        } else {
            relatePath = mRelatePath.substring(0, lastSeparatorIndex);
            relatePath = getRootPath(mDeviceId) + "/" + relatePath;
        }
        return relatePath;
    }

    @Override
    public File getParentFile() {
        String parent = getParent();
        if (parent != null) {
            return new EfsFile(parent);
        }
        return null;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getAbsolutePath() {
        return mPath;
    }

    /**
     * Depends only on the read-only bit, so a missing file with no fetched attributes has mask 0
     * and reports itself writable.
     */
    @Override
    public boolean canWrite() {
        fetchBasicInfoIfNeeded();
        return (mFileAttributes & FILE_ATTRIBUTE_READONLY) == 0;
    }

    @Override
    public boolean exists() {
        fetchBasicInfoIfNeeded();
        return mIsExist;
    }

    @Override
    public boolean isDirectory() {
        fetchBasicInfoIfNeeded();
        return mIsDirectory;
    }

    /**
     * The plain negation of isDirectory, so a file that does not exist also reports true here.
     */
    @Override
    public boolean isFile() {
        fetchBasicInfoIfNeeded();
        return !mIsDirectory;
    }

    @Override
    public boolean isHidden() {
        fetchBasicInfoIfNeeded();
        return (mFileAttributes & FILE_ATTRIBUTE_HIDDEN) != 0;
    }

    @Override
    public long lastModified() {
        fetchBasicInfoIfNeeded();
        return mLastWriteTime;
    }

    /**
     * Reports the allocation size from standard info, not a count of bytes read from the file.
     */
    @Override
    public long length() {
        fetchStandardInfoIfNeeded();
        return mAllocationSize;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * A null from listFiles passes through as null; otherwise the names keep the order listFiles
     * returned.
     */
    @Override
    public String[] list() {
        File[] files = listFiles();
        if (files == null) {
            return null;
        }
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        return names;
    }

    @Override
    public File[] listFiles() {
        return mRdpEfsManager.listFiles(mDeviceId, mRelatePath);
    }

    /**
     * Creates each level in turn, skipping "." parts; "a/b" creates "./a" and then "./a/b".
     * toNativePath leaves these paths unchanged because they start with '.'. Any other failure
     * stops at that level and returns false.
     */
    @Override
    public boolean mkdirs() {
        String[] paths = mRelatePath.split("/");
        if (paths != null) {
            String mkPath = ".";
            for (String p : paths) {
                if (".".compareTo(p) != 0) {
                    mkPath = mkPath + "/" + p;
                    int ret = mRdpEfsManager.createDirectory(mDeviceId, mkPath);
                    // an already existing directory is not an error
                    if (ret != 0 && ret != (int)0xC0000035L) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Unlike mkdirs, an already existing directory counts as a failure here.
     */
    @Override
    public boolean mkdir() {
        return mRdpEfsManager.createDirectory(mDeviceId, mRelatePath) == 0;
    }

    @Override
    public RdpFileInputStream openInputStream() {
        return this.openEfsFileInputStream();
    }

    @Override
    public RdpFileOutputStream openOutputStream() {
        return this.openEfsFileOutputStream();
    }
}
