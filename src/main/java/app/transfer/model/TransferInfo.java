/*
 * Serializable record of one transfer item: type, enabled flag and name are fixed by the
 * constructor, while progress, the finished flag and start and end times are set later through
 * setters.
 */
package app.transfer.model;

import java.io.Serializable;

public class TransferInfo implements Serializable {
    /**
     * Starts at 0; setProgress stores any int without a range check.
     */
    private int progress;
    private String name;
    private int type;
    private boolean enabled;
    private boolean finished;
    /**
     * Both times stay 0 until set, and nothing here checks that the end follows the start.
     */
    private long startTime;
    private long endTime;

    public TransferInfo(int type, boolean isEnabled, String name) {
        this.type = type;
        this.enabled = isEnabled;
        this.name = name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }
}
