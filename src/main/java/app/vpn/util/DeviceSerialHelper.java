/*
 * Produces the serial from which the engine generates its peer id, and keeps it in the external
 * app data directory. ensurePeerId looks up the current process name and reads ".serial" into one
 * string. It reuses that string only when it is non-empty, not "unknown" and a "serial.source"
 * file exists. Otherwise it builds a new serial from the Android ID, or a random UUID, and the
 * process name. It writes that serial to both files and generates the peer id from it.
 */
package app.vpn.util;

import app.compat.TextJoiner;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.gardario.android.anywhere.routerlite.TVUEngine;
import com.gardario.android.anywhere.routerlite.Utils.StorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.UUID;

public final class DeviceSerialHelper {

    /**
     * Creates the file if missing and overwrites it with the content in the platform default
     * charset; a failed create is logged, and an IOException is only printed, so callers cannot
     * tell the write failed.
     */
    public static void writeFileContent(String filePath, String fileName, String content) {
        File newFile = new File(filePath, fileName);
        try {
            if (!newFile.exists()) {
                if (!newFile.createNewFile()) {
                    VpnLogger.logError("a", "TVUWriteFileContent: create new file failed!");
                    return;
                }
            }
            FileOutputStream fos = new FileOutputStream(newFile, false);
            try {
                fos.write(content.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the stored serial as peer id, or creates a new one from the Android ID
     * (or a random UUID) and the process name, stores it and uses that.
     */
    public static void ensurePeerId(Context context) {
        // The process name is found by matching this pid among running processes and stays null
        // when none matches.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processName = info.processName;
                break;
            }
        }
        String filesDir = StorageUtil.getExternalAppDataPath();
        String serialPath = TextJoiner.join(filesDir, "/.serial");
        StringBuilder serialBuilder = new StringBuilder();
        File sourceFile = new File(serialPath);
        if (sourceFile.exists() && sourceFile.canRead()) {
            FileInputStream fis = null;
            BufferedReader reader = null;
            try {
                fis = new FileInputStream(sourceFile);
                FileReader fr = new FileReader(sourceFile);
                reader = new BufferedReader(fr);
                // Lines are appended without separators, so the newline that println adds on
                // writing does not appear in the value read back.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    serialBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        String oldSerial = serialBuilder.toString();
        // A serial of "unknown", an empty file or a missing marker file all lead to a new serial;
        // an exception while checking the marker counts as missing.
        if (!TextUtils.isEmpty(oldSerial) && !"unknown".equals(oldSerial)) {
            String sourceSerialPath = TextJoiner.join(filesDir, "/serial.source");
            boolean sourceExists = false;
            try {
                sourceExists = new File(sourceSerialPath).exists();
            } catch (Exception e4) {
                // treated as missing
            }
            if (sourceExists) {
                TVUEngine.getInstance().generatePeerId(oldSerial);
                return;
            }
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        String newSerial = TextJoiner.joinLabeled(androidId, "Android-id", processName);
        // A null or empty Android ID falls back to a random UUID, so each such regeneration yields
        // a different serial.
        if (TextUtils.isEmpty(androidId)) {
            newSerial = TextJoiner.joinLabeled(UUID.randomUUID().toString(), "uuid", processName);
        }
        PrintStream ps = null;
        try {
            // The stream autoflushes and overwrites ".serial"; if opening it throws, neither file
            // is written and no peer id is generated in this call.
            ps = new PrintStream(new FileOutputStream(serialPath), true);
            ps.println(newSerial);
            writeFileContent(StorageUtil.getExternalAppDataPath(), "serial.source", newSerial);
            TVUEngine.getInstance().generatePeerId(newSerial);
        } catch (IOException e3) {
            e3.printStackTrace();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }
}
