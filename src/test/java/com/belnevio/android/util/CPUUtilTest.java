/*
 * Checks CPUUtil's readings under Robolectric against this machine's own /sys and /proc files and
 * uname. MainActivity is started first so the native library behind the model fallback is loaded.
 */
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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CPUUtilTest {

    @Test
    public void readsThisMachinesCpu() throws Exception {
        // The host activity loads the game's native library, which CPUUtil's model fallback uses.
        Robolectric.buildActivity(MainActivity.class).setup();

        String possible = new String(Files.readAllBytes(Paths.get("/sys/devices/system/cpu/possible"))).trim();
        // The possible-CPUs range "0-7" gives 8 cores; a lone "0" has no '-', so substring(0)
        // yields "0" and 1 core.
        assertEquals(Integer.parseInt(possible.substring(possible.indexOf('-') + 1)) + 1, CPUUtil.getCPUCores());
        String cpuinfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
        if (new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").exists()) {
            assertTrue(CPUUtil.getCPUMaxFreq() > 0);
        } else {
            Matcher mhz = Pattern.compile("cpu MHz\\s*:\\s*(\\d+)").matcher(cpuinfo);
            // Without a cpufreq file the expected value is the integer part of the first "cpu MHz"
            // line, e.g. "2400.000" gives 2400, or 0 if there is none.
            assertEquals(mhz.find() ? Integer.parseInt(mhz.group(1)) : 0, CPUUtil.getCPUMaxFreq());
        }
        // Without a Hardware line the model comes from the native library: this machine's name.
        Matcher hardware = Pattern.compile("Hardware\\s*:\\s*(.+)").matcher(cpuinfo);
        // uname -m prints the machine's architecture name, such as x86_64.
        String machine = new String(new ProcessBuilder("uname", "-m").start().getInputStream().readAllBytes()).trim();
        assertEquals(hardware.find() ? hardware.group(1).trim() : machine, CPUUtil.getCPUModel());
        assertNotNull(CPUUtil.getCpuTemperature());
        // Robolectric's device reports an Arm ABI.
        assertFalse(CPUUtil.supportX86());
        // Only checks that the call does not throw.
        CPUUtil.setSustainedPerformanceMode(true);
    }
}
