/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): an extra media loader (this stand-in loads from MediaStore only). */
package com.luck.picture.lib.engine;

public interface ExtendLoaderEngine {
}
