/*
 * Supplies the engines the picture selector asks for: image loading goes to the shared
 * GlideImageEngine instance, while compression and sandbox copying get a new engine object on
 * every call. Cropping and extended loading return null, so no engine is supplied for them. Task
 * installs an instance of this class only in a process whose name contains "gumiho".
 */
package com.bytedance.ttgame.module.rn

import com.luck.picture.lib.basic.IPictureSelectorEngineRegister
import com.luck.picture.lib.engine.CompressEngine
import com.luck.picture.lib.engine.CropEngine
import com.luck.picture.lib.engine.ExtendLoaderEngine
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.engine.SandboxFileEngine

import gsdk.impl.rn.DEFAULT.GlideImageEngine
import gsdk.impl.rn.DEFAULT.ImageCompressEngine
import gsdk.impl.rn.DEFAULT.SandboxCopyEngine

class PictureEngineRegister internal constructor() : IPictureSelectorEngineRegister {

    override fun getImageEngine(): ImageEngine {
        return GlideImageEngine.getInstance()
    }

    override fun getCompressEngine(): CompressEngine? {
        return ImageCompressEngine()
    }

    override fun getSandBoxFileEngine(): SandboxFileEngine? {
        return SandboxCopyEngine()
    }

    override fun getCropEngine(): CropEngine? {
        return null
    }

    override fun getExtendLoaderEngine(): ExtendLoaderEngine? {
        return null
    }

}
