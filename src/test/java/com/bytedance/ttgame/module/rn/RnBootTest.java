/*
 * Checks that the rn module's boot Task acts only in the Gumiho process. Booting as the main
 * process leaves the picture selector's engine register unset. Booting as the Gumiho process
 * installs a PictureEngineRegister and makes the engine report the five native modules.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.library.boot_manager.SubModuleContext;
import com.luck.picture.lib.basic.GumihoDispatchPictureSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class RnBootTest {

    @Test
    public void rnTaskRunsAtStartOnlyInTheGumihoProcess() {
        // The static is reset so that a boot from an earlier test cannot satisfy the null check
        // below.
        GumihoDispatchPictureSelectorActivity.pictureSelectorEngineRegister = null;
        Task task = new Task(new SubModuleContext(RnTestSupport.app()));
        assertEquals(4, task.triggerOn());

        RnTestSupport.bootIn(RnTestSupport.MAIN_PROCESS);
        assertNull(GumihoDispatchPictureSelectorActivity.pictureSelectorEngineRegister);

        // triggerOn follows the current process name: it answers 4 before this change and 1 after
        // it.
        ShadowApplication.setProcessName(RnTestSupport.GUMIHO_PROCESS);
        assertEquals(1, task.triggerOn());
        RnTestSupport.bootIn(RnTestSupport.GUMIHO_PROCESS);
        assertTrue(GumihoDispatchPictureSelectorActivity.pictureSelectorEngineRegister instanceof PictureEngineRegister);
        for (String module : new String[]{"RNGumihoBridgeModule", "RNALogModule", "RNCustomToastModule", "RNUploadModule", "RNMediaSelectModule"}) {
            assertTrue(module, RnTestSupport.engine().hasModule(module));
        }
    }
}
