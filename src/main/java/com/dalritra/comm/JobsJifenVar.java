/*
 * Response whose data nests two records, watch_video and reading_news, each holding a jifen and a
 * most value.
 */
package com.dalritra.comm;

public class JobsJifenVar extends Rsp {
    public Info data;

    public class Info {
        public video watch_video;
        public reading_new reading_news;

    }

    public class video {
        public int jifen;
        public int most;
    }

    public class reading_new {
        public int jifen;
        public int most;
    }
}
