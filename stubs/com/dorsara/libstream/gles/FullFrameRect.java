/* Stand-in for the streaming SDK's GL helpers (com.dorsara.libstream.gles): draws a texture over the whole surface; without GL it only hands out texture names. */
package com.dorsara.libstream.gles;

public class FullFrameRect {
    private static int sNextTexture = 1;
    private final Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    public synchronized int createTextureObject() {
        return sNextTexture++;
    }

    public void drawFrame(int textureId, float[] texMatrix) {
    }

    public void release(boolean doEglCleanup) {
    }
}
