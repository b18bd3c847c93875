package com.bytedance.ttgame.base;

/** Base of the modules' error code tables (each module's codes are its static constants). */
public class ErrorCode {
    public static final int SUCCESS = 0;
}
