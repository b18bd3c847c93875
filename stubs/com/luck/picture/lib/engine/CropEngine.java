/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): cropping (this stand-in crops nothing). */
package com.luck.picture.lib.engine;

public interface CropEngine {
}
