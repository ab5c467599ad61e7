/*
 * Decides whether a debugger or tracer is attached to the app process by combining four
 * independent probes. It returns false at once when the app is built debuggable.
 * antiDebugProtection runs the checks and does not use their result.
 */
package cn.renridex.streamer.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AntiDebugUtils {
    private static final String TAG = "AntiDebugUtils";

    public static void antiDebugProtection(Context ctx) {
        isBeingDebugged(ctx);
    }

    // 检测调试器是否附加
    public static boolean isBeingDebugged(Context ctx) {
        // A debuggable build always reports false, so none of the probes run during development.
        if (isDebuggable(ctx)) {
            return false;
        }
        // Short-circuit OR stops at the first positive probe, so the port and timing checks run
        // only when the earlier ones are negative.
        return isDebuggerConnected() ||
                isTracerPidDetected() ||
                isDebugPortOpen() ||
                isTimeAttackDetected();
    }

    // 检测调试端口
    public static boolean isDebugPortOpen() {
        try {
            // A successful connect within the 100 ms timeout means something is listening on local
            // port 23946; a refusal, a timeout or any other exception counts as closed.
            Socket s = new Socket();
            s.connect(new InetSocketAddress("127.0.0.1", 23946), 100);
            s.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 检查应用是否可调试
    public static boolean isDebuggable(Context ctx) {
        return (ctx.getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // 检测调试器连接
    public static boolean isDebuggerConnected() {
        // Also true while the process is blocked waiting for a debugger to attach.
        return Debug.isDebuggerConnected() ||
                Debug.waitingForDebugger();
    }

    // 检测 TracerPid
    public static boolean isTracerPidDetected() {
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader("/proc/self/status"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    // A line such as "TracerPid:\t1234" splits on whitespace into the label and
                    // the pid, so parts[1] is 1234 and a nonzero pid means a tracer is attached.
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2) {
                        int tracerPid = Integer.parseInt(parts[1]);
                        reader.close();
                        return tracerPid != 0;
                    }
                }
            }
            reader.close();
        } catch (IOException | NumberFormatException e) {
        }
        // An unreadable file, a missing TracerPid line or an unparseable pid all count as not
        // traced.
        return false;
    }

    // 检测时间攻击
    public static boolean isTimeAttackDetected() {
        // Times a loop of trivial work: if 1000 square roots take more than 100 ms of wall-clock
        // time, execution is assumed to be stepped or paused.
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < 1000; i++) {
            Math.sqrt(i);
        }
        long executionTime = System.currentTimeMillis() - startTime;
        return executionTime > 100;
    }
}
