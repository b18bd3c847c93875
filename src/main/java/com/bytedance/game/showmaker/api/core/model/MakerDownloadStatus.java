/*
 * Download states: idle, running, succeeded, failed or deleted.
 */
package com.bytedance.game.showmaker.api.core.model;

public enum  MakerDownloadStatus {

    DOWNLOAD_IDLE,
    DOWNLOAD_ING,
    DOWNLOAD_SUCCESS,
    DOWNLOAD_FAILED,
    DOWNLOAD_DELETE
}
