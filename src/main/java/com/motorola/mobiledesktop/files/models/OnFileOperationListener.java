/*
 * Callback interface through which a file operation, identified by operation and id, reports
 * preparation, start totals, per-file progress with processed and total sizes, cancellation, and a
 * final tally of successes and failures.
 */
package com.motorola.mobiledesktop.files.models;

public interface OnFileOperationListener {
   void onFileOperationCancel(int operation, int id);

   void onFileOperationFinish(int operation, int id, int successCount, int failedCount, long processedSize, long totalSize);

   void onFileOperationPrepare(int operation, int id);

   void onFileOperationProgress(int operation, int id, String fileName, int currentIndex, int totalCount, long processedSize, long totalSize);

   void onFileOperationStart(int operation, int id, int totalCount, long totalSize);
}
