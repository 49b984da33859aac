/*
 * Holds either a JobsJifenVar or an Exception, never both; isSuccess needs a non-null rsp whose
 * msg equals the success string.
 */
package com.dalritra.event;

import com.dalritra.comm.JobsJifenVar;

public class JobsJifenEvent {
    public final JobsJifenVar rsp;
    public final Exception e;

    public JobsJifenEvent(JobsJifenVar rsp) {
        this.rsp = rsp;
        this.e = null;
    }

    public JobsJifenEvent(Exception e) {
        this.rsp = null;
        this.e = e;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
