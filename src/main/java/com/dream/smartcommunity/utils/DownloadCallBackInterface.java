/*
 * Callback that receives a total size and the current amount reached so far.
 */
package com.dream.smartcommunity.utils;

public interface DownloadCallBackInterface {
    void callBack(long totalSize, long currentSize);
}
