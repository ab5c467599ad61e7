package cn.renridex.streamer;

/** Type of the USB camera screen's voiceControl field; that screen keeps no voice state in it. */
public class VoiceControl {
}
