/*
 * Looks for emulator traces in three independent ways: two check fixed device paths and one scans
 * the ABIs the build reports. Every method is static and keeps no state, so each result is worked
 * out afresh on every call.
 */
package fusion.mj.communal.utils;

import android.os.Build;

import java.io.File;

/**
 * Signs of an emulator.
 */
public class EmulatorCheck {
    private static final String[] QEMU_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    private static final String[] EMULATOR_BINS = {"/system/bin/qemu-props", "/system/bin/qemud",
            "/system/bin/androVM-prop", "/system/bin/nox-prop", "/system/bin/ttVM-prop", "/system/bin/microvirt-prop"};

    /** true when the qemu pipes are there */
    public static boolean pingQemu() {
        return anyExists(QEMU_FILES);
    }

    /** true when the device offers an x86 ABI */
    public static boolean checkX86() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /** true when an emulator's own programs are installed */
    public static boolean checkStaticBin() {
        return anyExists(EMULATOR_BINS);
    }

    /**
     * Stops at the first path that exists; a path that cannot be checked counts as absent, since
     * File.exists returns false then.
     */
    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
