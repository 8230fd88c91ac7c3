/*
 * One callback reports both progress and completion for a download request.
 */
package com.lenovo.pay.mobile.utils;

/**
 * 下载结果回调：resultMsg 0 完成，8 进度，其他为失败码
 */
public interface HttpDownloadCallback {

    public void finishCallback(HttpDownloadData request, int resultMsg);
}
