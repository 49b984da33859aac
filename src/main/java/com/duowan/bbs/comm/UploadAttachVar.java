package com.duowan.bbs.comm;

public class UploadAttachVar extends Rsp.Variables {
    /**
     * The new attachment's id; 0 or less when the upload failed.
     */
    public int uploadstatus;
}
