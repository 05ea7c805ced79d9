/*
 * Groups two enums: whether work is idle or processing, and how an operation ended.
 */
package com.talvarex.android.model;

public class StatusTypes {

    public enum ProcessState {
        IDLE, PROCESSING,
    }

    public enum ResultCode {
        INSUFFICIENT_SPACE,
        SUCCESS,
        FAILED,
        NOT_MOUNTED,
        ACCESS_DENIED,
    }

}
