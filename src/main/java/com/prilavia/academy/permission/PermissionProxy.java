/*
 * Generic callback contract: allow, deny and rationale act on a target for a request code, and
 * isRationale answers per code.
 */
package com.prilavia.academy.permission;

public interface PermissionProxy<T> {

    String PermissionProxyName = "PermissionProxy";

    void allow(T target, int requestCode);

    void deny(T target, int requestCode);

    /**
     * 获取该权限请求是否需要重新确认
     */
    boolean isRationale(int what);

    void rationale(T target, int requestCode);
}
