package com.bytedance.ttgame.module.rn.api.model;

/** A notice of an activity shown in the game. */
public class NotifyData {
    public String id;
    public String type;
    public String title;
    public String content;
}
