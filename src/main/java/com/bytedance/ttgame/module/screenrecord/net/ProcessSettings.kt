package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings

/** Processing switches from the screen_record settings. */
object ProcessSettings {
    /** Whether uploads check the file's container type first (on unless the settings say 0). */
    fun checkUploadFileType(): Boolean =
        ScreenRecordSettings.mSettings?.optInt("check_upload_file_type", 1) != 0
}
