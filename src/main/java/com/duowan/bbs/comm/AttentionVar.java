package com.duowan.bbs.comm;

import java.util.HashMap;

public class AttentionVar extends Rsp.Variables {
    /**
     * fid to whether following it succeeded.
     */
    public HashMap<Integer, Boolean> list;
    public ForumDisplayVar.Prestige prestige;
}
