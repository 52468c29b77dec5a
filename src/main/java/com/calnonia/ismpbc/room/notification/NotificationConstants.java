package com.calnonia.ismpbc.room.notification;

/**
 * Constants of the notification nodes.
 */
public class NotificationConstants {

    /**
     * Nodes in this package start as WAIT or JUST_MSG; ALL stands for every state.
     */
    public enum State {
        JUST_MSG,//消息提示,没有按键
        WAIT,//未处理状态(按键状态)
        AGREE,//已同意
        REFUSE,//已拒绝
        TIME_OUT,//已过期
        IGNORE,//已忽略
        DEAL_BY_OTHER,//已被其他人处理
        ALL //全部
    }
}
