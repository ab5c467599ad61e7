/* Stand-in for the multipath-acceleration SDK (com.android.linkboost.multi), which no registry serves: the summary of one acceleration session. */
package com.android.linkboost.multi.models;

import java.util.ArrayList;
import java.util.List;

public class SummaryInfo {
    public static class EventInfo {
        private int code;
        private String message;

        public void setCode(int code) { this.code = code; }
        public void setMessage(String message) { this.message = message; }
    }

    private final List<EventInfo> events = new ArrayList<>();
    private int exceptionCode;
    private int exitCode;
    private int errorCode;
    private long startTime;
    private long endTime;
    private long failTime;
    private long duration;
    private String errorMessage;
    private String errorMsg;
    private boolean failed;
    private boolean success = true;

    public List<EventInfo> getEvents() { return events; }
    public void setExceptionCode(int exceptionCode) { this.exceptionCode = exceptionCode; }
    public void setExitCode(int exitCode) { this.exitCode = exitCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getStartTime() { return startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setFailTime(long failTime) { this.failTime = failTime; }
    public void setDuration(long duration) { this.duration = duration; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public void setFailed(boolean failed) { this.failed = failed; }
    public void setSuccess(boolean success) { this.success = success; }
}
