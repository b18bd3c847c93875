/*
 * Reads CPU and thermal details from Linux sysfs and procfs text files, trying a fallback source
 * whenever one is missing or unreadable. Maximum frequency first takes the highest per-core
 * cpuinfo_max_freq, over the core count from getCPUCores, and falls back to the "cpu MHz" line of
 * /proc/cpuinfo. The core count tries the "possible" range file, then "present", then counts the
 * cpuN directories. Numbers are parsed by getFirstInteger and readers are closed quietly through
 * closeStream, so most lookups report failure as 0 rather than throwing. It also checks the
 * preferred ABI for x86 and toggles sustained performance mode on the current Unity activity.
 */
package com.belnevio.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class CPUUtil {
    // We assume that CPUs are numbered "cpuN", where "N" is an integer.
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                // Checks every character after the "cpu" prefix: "cpu0" and "cpu12" pass,
                // "cpufreq" fails at 'f', and a bare "cpu" passes because the loop never runs.
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * The result is in MHz, or 0 when neither the per-core files nor /proc/cpuinfo yield a number.
     */
    public static int getCPUMaxFreq() {
        int result = getMaxFreqFromFreqFile();
        if (result == 0) {      //读取/sys/devices/system/cpu/cpuN/cpufreq/cpuinfo_max_freq失败
            result = getMaxFreqFromInfoFile();
        }
        return result;
    }

    /**
     * Only the first "cpu MHz" line is used, not the largest one. A line such as "cpu MHz :
     * 1804.000" gives 1804, because parsing stops at the dot.
     */
    private static int getMaxFreqFromInfoFile() {
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text;
            while ((text = br.readLine()) != null) {
                if (text.contains("cpu MHz")) {
                    result = getFirstInteger(text);
                    break;
                }
            }
        } catch (IOException ignored) {
        } finally {
            closeStream(fr);
            closeStream(br);
        }
        return result;

    }

    /**
     * Each core's file holds kHz, so dividing by 1000 gives MHz, e.g. "2841600" becomes 2841. A
     * core whose file can't be opened throws IOException and is skipped. getCPUCores() is
     * evaluated again on every pass of the loop, rereading sysfs each time.
     */
    private static int getMaxFreqFromFreqFile() {
        int result = 0;
        for (int i = 0; i < getCPUCores(); i++) {
            FileReader fr = null;
            BufferedReader br = null;
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
            try {
                fr = new FileReader(path);
                br = new BufferedReader(fr);
                String content = br.readLine();
                if (!TextUtils.isEmpty(content)) {
                    int freq = getFirstInteger(content) / 1000;
                    result = Math.max(result, freq);
                }
            } catch (IOException ignored) {
            } finally {
                closeStream(fr);
                closeStream(br);
            }
        }
        return result;

    }

    public static int getCPUCores() {
        // API 10 and below report a single core without reading any file.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cores = getCoresFromFile("/sys/devices/system/cpu/possible");
        if (cores == 0) {      //读取/sys/devices/system/cpu/possible失败
            cores = getCoresFromFile("/sys/devices/system/cpu/present");
        }
        if (cores == 0) {      //读取/sys/devices/system/cpu/present失败
            cores = getCoresFromFileList();
        }
        return cores;
    }

    /**
     * Expects a range of the form "0-N" and returns N+1, so "0-7" gives 8. A line such as "0" does
     * not start with "0-" and returns 0, which sends getCPUCores on to its next source.
     */
    private static int getCoresFromFile(String file) {
        FileReader reader = null;
        BufferedReader br = null;
        try {
            reader = new FileReader(file);
            br = new BufferedReader(reader);
            String line = br.readLine();
            if (!TextUtils.isEmpty(line)) {
                // Skips the two characters of the "0-" prefix so that parsing starts at N.
                final int NUM_OFFSET = 2;
                if (line.startsWith("0-")) {
                    int cores = getFirstInteger(line.substring(NUM_OFFSET)) + 1;
                    return cores;
                }
            }
        } catch (IOException ignored) {
        } finally {
            closeStream(reader);
            closeStream(br);
        }
        return 0;
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * @return The number of cores, or 0 if failed to get result
     */
    private static int getCoresFromFileList() {
        // Get directory containing CPU info
        File dir = new File("/sys/devices/system/cpu/");
        // Filter to only list the devices we care about
        File[] files = dir.listFiles(CPU_FILTER);
        // listFiles returns null when the directory can't be read, and that is reported as 0
        // cores.
        return files == null ? 0 : files.length;
    }

    private static native String getCPUModelFromProperty();

    /**
     * get cpu model
     *
     * @return the hardware name from /proc/cpuinfo, the system property value, or "unknown"
     */
    public static String getCPUModel() {
        // "unknown" is kept only if reading /proc/cpuinfo throws. If the file is read but has no
        // Hardware line, the native property lookup's value replaces it.
        String model = "unknown";
        FileReader fileReader = null;
        BufferedReader br = null;
        boolean hasHardware = false;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fileReader);
            String line;
            while ((line = br.readLine()) != null) {
                // The first line containing both "Hardware" and ":" wins, and the text after its
                // first colon is trimmed, so "Hardware : foo" gives "foo".
                if (line.contains("Hardware") && line.contains(":")) {
                    model = line.substring(line.indexOf(':') + 1).trim();
                    hasHardware = true;
                    break;
                }
            }
            if(!hasHardware){
                model = getCPUModelFromProperty();
            }
        } catch (IOException ignored) {
        } finally {
            closeStream(fileReader);
            closeStream(br);
        }
        return model;
    }

    /**
     * Returns the first accepted zone reading as text, or "" if none is found. Zones whose type
     * contains "cpu" hold millidegrees, so 45000 gives "45.0". For "tsens_tz_sensor" zones, values
     * above 100 are divided by 10 (452 gives "45.2") and values from 1 to 100 are used as they
     * are. Zones of any other type are skipped.
     */
    public static String getCpuTemperature() {
        FileReader fr = null;
        BufferedReader br = null;
        String temperature = "";
        try {
            File dir = new File("/sys/class/thermal/");
            final File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String pattern = "thermal_zone[0-9]+";
                    if (Pattern.matches(pattern, pathname.getName())) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // If the directory can't be listed, files is null, and the exception thrown here is
            // caught by the outer handler, which leaves "" as the result.
            int numCoresFile = files.length;
            String type;
            // Zones are read by index 0 to count-1, not by the names the filter returned.
            for (int i = 0; i < numCoresFile; i++) {
                try {
                    // The same reader variables are reused on every zone, so the previous pair is
                    // closed before reopening. The finally block only closes the last pair.
                    closeStream(br);
                    closeStream(fr);
                    fr = new FileReader("/sys/class/thermal/thermal_zone" + i + "/type");
                    br = new BufferedReader(fr);
                    type = br.readLine();
                    if (null != type) {
                        File file = new File("/sys/class/thermal/thermal_zone" + i + "/temp");
                        if (file.exists()) {
                            // The type reader is closed before the same variables are pointed at
                            // the temp file.
                            closeStream(br);
                            closeStream(fr);
                            fr = new FileReader("/sys/class/thermal/thermal_zone" + i + "/temp");
                            br = new BufferedReader(fr);
                            String line = br.readLine();
                            if (line != null) {
                                if (type.contains("cpu")) {
                                    long temp = Long.parseLong(line);
                                    if (temp > 0) {
                                        // temperature starts as "", so += appends the number's
                                        // string form. The break right after means at most one
                                        // value is ever appended.
                                        temperature += (float) ((double) temp / 1000.0);
                                        break;
                                    }
                                } else if (type.contains("tsens_tz_sensor")) {
                                    long temp = Long.parseLong(line);
                                    if (temp > 100) {
                                        temperature += (float) ((double) temp / 10.0);
                                        break;

                                    } else if (temp > 0) {
                                        temperature += temp;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // An unparsable temperature ends the scan
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    // Any other failure, such as a missing type file, skips only this zone and the
                    // scan continues.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception ignore) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignore) {
                }
            }
        }
        return temperature;
    }

    /**
     * Quietly closes the given stream.
     *
     * @param stream Any Closeable (FileReader, BufferedReader, etc.)
     */
    static void closeStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Parses the first run of digits in the given text.
     *
     * @return the first integer in the given text, or 0 if there is none
     */
    static int getFirstInteger(String text) {
        int start = 0;
        int end = 0;
        int num = 0;
        try {
            if (!TextUtils.isEmpty(text)) {
                for (int i = 0; i < text.length(); i++) {
                    if (Character.isDigit(text.charAt(i))) {
                        start = i;
                        end = start + 1;
                        for (int j = start + 1; j < text.length(); j++) {
                            if (Character.isDigit(text.charAt(j))) {
                                end = j + 1;
                            } else {
                                break;
                            }
                        }
                        break;
                    }
                }
                // When no digit is found, start and end stay 0, the empty substring makes parseInt
                // throw, and 0 is returned. A digit run beyond int range, such as "99999999999",
                // also throws and gives 0.
                num = Integer.parseInt(text.substring(start, end));
            }
        } catch (Exception ignore) {
        }
        return num;
    }


    /**
     * Uses the same per-core loop as getMaxFreqFromFreqFile but reads scaling_cur_freq, giving the
     * highest current core frequency in MHz.
     */
    private static int getCPUCurFreq() {
        int result = 0;
        for (int i = 0; i < getCPUCores(); i++) {
            FileReader fr = null;
            BufferedReader br = null;
            String path = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq";
            try {
                fr = new FileReader(path);
                br = new BufferedReader(fr);
                String content = br.readLine();
                if (!TextUtils.isEmpty(content)) {
                    int freq = getFirstInteger(content) / 1000;
                    result = Math.max(result, freq);
                }
            } catch (IOException e) {
            } finally {
                closeStream(fr);
                closeStream(br);
            }
        }
        return result;
    }


    private static String getAbi() {
        String abi;
        // On API 21 and above, the first entry of SUPPORTED_ABIS is the device's preferred ABI.
        // Older releases expose only CPU_ABI.
        if (Build.VERSION.SDK_INT >= 21) {
            abi = Build.SUPPORTED_ABIS[0];
        } else {
            abi = Build.CPU_ABI;
        }

        return abi;
    }

    public static boolean supportX86() {
        String abi = getAbi();
        // The match is case-insensitive and uses a substring, so both "x86" and "x86_64" count.
        return !TextUtils.isEmpty(abi) && abi.toLowerCase().contains("x86");
    }

    public static void setSustainedPerformanceMode(final boolean enable) {
        // Sustained performance mode only exists from API 24, so older releases return without
        // doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        final Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            // The call is posted to the UI thread because it changes the activity's Window.
            // Nothing happens when no Unity activity is current.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                    boolean isSupported = powerManager.isSustainedPerformanceModeSupported();
                    // The support result is only logged, and the mode is set whether or not it is
                    // supported.
                    Log.e("Unity", String.format("isSustainedPerformanceModeSupported: %b", isSupported));
                    activity.getWindow().setSustainedPerformanceMode(enable);
                }
            });
        }
    }
}
