package com.melvolor.watershopclient.service;

import java.io.File;

/**
 * 获取文件下载进度
 */
public interface OnProgressListener {

    /**
     * 计算进度条的百分比
     *
     * @param progress 进度
     */
    void onProgress(int progress);

    /**
     * 下载完毕回调
     *
     * @param file 对应的文件
     */
    void onProgressFinished(File file, int errCode);

}
