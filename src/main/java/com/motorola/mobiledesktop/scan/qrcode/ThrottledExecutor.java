package com.motorola.mobiledesktop.scan.qrcode;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Executes a task but with an additional callback once the task is complete a certain times. */
public class ThrottledExecutor implements Executor {
  private Runnable pendingCallback;
  private long threshold;
  private final AtomicBoolean active = new AtomicBoolean(false);
  private long executedCount = 0;
  private final Executor delegate;

  public ThrottledExecutor(Executor delegate) {
    this.delegate = delegate;
  }

  @Override
  public void execute(Runnable runnable) {
    delegate.execute(
        () -> {
          runnable.run();
          executedCount++;
          // Fires on the (threshold + 2)th task completed since construction or the last reset;
          // with threshold 3, the 5th. A count already past that value triggers it on the next
          // completed task.
          if (active.get() && executedCount >= threshold + 2) {
            if (pendingCallback != null) {
              pendingCallback.run();
              executedCount = 0;
            }
          }
        });
  }

  /**
   * Does not reset executedCount, so counting continues from earlier tasks.
   */
  public void scheduleCallback(long threshold, Runnable callback) {
    this.active.set(true);
    this.threshold = threshold;
    this.pendingCallback = callback;
  }

  public void deactivate() {
    this.active.set(false);
  }
}
