package com.belnevio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bravifen.dragonlite.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CPUUtilTest {

    @Test
    public void readsThisMachinesCpu() throws Exception {
        // The host activity loads the game's native library, which CPUUtil's model fallback uses.
        Robolectric.buildActivity(MainActivity.class).setup();

        String possible = new String(Files.readAllBytes(Paths.get("/sys/devices/system/cpu/possible"))).trim();
        assertEquals(Integer.parseInt(possible.substring(possible.indexOf('-') + 1)) + 1, CPUUtil.getCPUCores());
        assertTrue(CPUUtil.getCPUMaxFreq() >= 0);
        String model = CPUUtil.getCPUModel();
        assertNotNull(model);
        assertFalse(model.isEmpty());
        assertNotNull(CPUUtil.getCpuTemperature());
        // Robolectric's device reports an Arm ABI.
        assertFalse(CPUUtil.supportX86());
        CPUUtil.setSustainedPerformanceMode(true);
    }
}
