/*
 * Holds a friend-list response: the FriendItem entries, a count, and a sort() that reorders the
 * list in place by a key computed from each username.
 */
package com.duowan.bbs.comm;

import com.duowan.bbs.util.FirstLetterUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetFriendVar extends Rsp.Variables {

    public ArrayList<FriendItem> list;

    public int count;

    public static class FriendItem implements Serializable {
        public int uid;
        public String username;
        public boolean isSection;
    }

    /**
     * Sorts in place and needs list to be non-null. Collections.sort is stable, so friends whose
     * keys compare equal keep the order in which they arrived.
     */
    public void sort() {
        Collections.sort(list, new SortPersonByFirstLetter());
    }

    class SortPersonByFirstLetter implements Comparator<FriendItem> {
        @Override
        public int compare(FriendItem o1, FriendItem o2) {
            // Each comparison recomputes both keys through FirstLetterUtil rather than caching
            // them.
            String section1 = FirstLetterUtil.getFirstLetter(o1.username);
            String section2 = FirstLetterUtil.getFirstLetter(o2.username);
            return section1.compareTo(section2);
        }

    }
}
