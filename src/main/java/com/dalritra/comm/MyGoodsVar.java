/*
 * Response whose data is a list of entries, each pairing a name with a num count.
 */
package com.dalritra.comm;

import java.util.ArrayList;

public class MyGoodsVar extends Rsp {
    public ArrayList<GoodsInfo> data;

    public class GoodsInfo {
        public String name;
        public int num;
    }
}
