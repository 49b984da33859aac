/*
 * Reply variables for a page of comments, reusing ViewThreadVar.ForumComment, with the page size
 * in perpage.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;

public class GetCommentVar extends Rsp.Variables {
    public ArrayList<ViewThreadVar.ForumComment> list;
    public int perpage;
}
