package com.prilavia.academy.bean;

/**
 * des:全局弹窗类型
 */

public enum GlobalDialogType {
    /**
     * These constants carry no data, so dialogs are told apart by the constant alone.
     */
    GROWTH_PLAN_TYPE,//过期后无续费选项的弹窗
    ACCOUNT_TRANSFER_TYPE,//账户异地登录
    ACCOUNT_FREEZE_TYPE,//账户冻结
    ACCOUNT_CLOSED_TYPE,//关闭
    ACCOUNT_LOGOUT_TYPE,//注销
    SERVER_FREEZE_TYPE, //登录接口所带回的冻结
    SERVER_CLOSED_TYPE //登录接口所带回的关闭
}
