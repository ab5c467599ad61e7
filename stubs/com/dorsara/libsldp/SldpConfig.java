/* Stand-in for the streaming SDK's player (com.dorsara.libsldp): an SLDP (ws://) stream. */
package com.dorsara.libsldp;

public class SldpConfig {
    public String uri;
}
