/*
 * Reply variables for loading one post. It reuses ViewThreadVar.ForumAttachment for its images and
 * ForumDisplayVar.ThreadTypes for the type choices.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetPostVar extends Rsp.Variables {
    public int first;
    public ArrayList<ViewThreadVar.ForumAttachment> imagelist;
    public String subject;
    public String message;
    public int typeid;
    public ForumDisplayVar.ThreadTypes threadtypes;
}
