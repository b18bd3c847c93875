package com.bytedance.game.geditor

import android.content.Context
import android.view.Surface

/**
 * The preview's model: the editor model plus the surface the preview draws on.
 */
class PreviewEditorModel(appContext: Context) : EditorModel(appContext) {
    var surface: Surface? = null
}
