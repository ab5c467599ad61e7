/* Stand-in for the streaming SDK's GL helpers (com.dorsara.libstream.gles): a shader program of a renderer. */
package com.dorsara.libstream.gles;

public class Texture2dProgram {
    public enum ProgramType {TEXTURE_2D, TEXTURE_EXT}

    final ProgramType mType;

    public Texture2dProgram(ProgramType type) {
        mType = type;
    }
}
