/*
 * Plain holder pairing a pn string with a zone number; isClearImg starts true on every new
 * instance.
 */
package com.dalritra.comm;

public class PlayerInfo {
    public String pn;
    public int zone;

    public boolean isClearImg = true;

    public PlayerInfo(String pn, int zone) {
        this.pn = pn;
        this.zone = zone;
    }
}
