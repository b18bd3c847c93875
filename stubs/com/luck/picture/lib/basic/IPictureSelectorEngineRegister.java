/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): the engines the dispatch picker takes in its own process. */
package com.luck.picture.lib.basic;

import com.luck.picture.lib.engine.CompressEngine;
import com.luck.picture.lib.engine.CropEngine;
import com.luck.picture.lib.engine.ExtendLoaderEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.SandboxFileEngine;

public interface IPictureSelectorEngineRegister {
    ImageEngine getImageEngine();

    CompressEngine getCompressEngine();

    SandboxFileEngine getSandBoxFileEngine();

    CropEngine getCropEngine();

    ExtendLoaderEngine getExtendLoaderEngine();
}
