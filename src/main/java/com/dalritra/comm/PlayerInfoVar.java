/*
 * Response whose data is a list of PlayerInfo records, each a pn and zone pair.
 */
package com.dalritra.comm;

import java.util.ArrayList;

public class PlayerInfoVar extends Rsp {
    public ArrayList<PlayerInfo> data;
}
