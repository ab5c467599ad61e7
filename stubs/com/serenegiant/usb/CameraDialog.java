/* Stand-in for serenegiant's UVCCamera libraries (com.serenegiant): the camera chooser's parent. */
package com.serenegiant.usb;

public class CameraDialog {
    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
