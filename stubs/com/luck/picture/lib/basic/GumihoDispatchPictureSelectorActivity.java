/* Stand-in for the PictureSelector fork (not served; the served v3 lacks the fork's API): the activity of the picker's own process, which
 * takes its engines from pictureSelectorEngineRegister; this stand-in shows the preview's item at
 * the given position. */
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.ArrayList;

public class GumihoDispatchPictureSelectorActivity extends Activity {
    public static final String EXTRA_PATHS = "picture_selector.paths";
    public static final String EXTRA_POSITION = "picture_selector.position";
    public static final String EXTRA_FULL_SCREEN = "picture_selector.full_screen";
    public static final String EXTRA_DOWNLOAD = "picture_selector.download";
    public static final String EXTRA_DISPATCH = "picture_selector.dispatch";

    public static IPictureSelectorEngineRegister pictureSelectorEngineRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (paths == null || position < 0 || position >= paths.size()) {
            finish();
            return;
        }
        ImageView view = new ImageView(this);
        setContentView(view);
        String path = paths.get(position);
        if (pictureSelectorEngineRegister != null && pictureSelectorEngineRegister.getImageEngine() != null) {
            pictureSelectorEngineRegister.getImageEngine().loadImage(this, path, view);
        } else {
            view.setImageURI(path.startsWith("content://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path)));
        }
    }
}
