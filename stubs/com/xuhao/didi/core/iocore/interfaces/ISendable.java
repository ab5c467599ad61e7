/* Stand-in for OkSocket (com.xuhao.didi), which no registry serves: a message the connection writes as parse() gives it. */
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {
    byte[] parse();
}
