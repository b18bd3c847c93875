package com.bytedance.game.showmaker.api.core.model;

/** How an IMakerFileUpload sends its files. */
public enum MakerUploadType {
    UPLOAD_TYPE_FILE
}
