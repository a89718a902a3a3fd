/*
 * Supplies icon items by position: subclasses must give each name and the total count. They may
 * also override the icon, sticky flag, priority, weight and badge count. Left unchanged, every
 * position has a null icon, is not sticky and has -1 for priority, weight and badge count.
 */
package com.prilavia.academy.adapter2;

import android.graphics.drawable.Drawable;

/**
 * 静态数据提供器。
 */
public abstract class IconProvider {

    /**
     * 获取每个item显示的文字。
     * @param position 数据项对应的索引值。
     * @return 要展示的文字。
     */
    public abstract String getName(int position);

    /**
     * 获取每个item的显示的图片。
     * @param position 数据项对应的索引值。
     * @return 要展示的图标。
     */
    public Drawable getIcon(int position) {
        return null;
    }

    /**
     * 是否被固定位置。
     * @param position 数据项对应的索引值。
     * @return 是否被固定位置。
     */
    public boolean isSticky(int position) {
        return false;
    }

    /**
     * 获取每个item的优先级。
     * @param position 数据项对应的索引值。
     * @return 显示的优先级。
     */
    public int getPriority(int position) {
        return -1;
    }

    /**
     * 获取每个item的权重。
     * @param position 数据项对应的索引值。
     * @return 显示的权重。
     */
    public float getWeight(int position) {
        // The int -1 widens to -1.0f for the float return type.
        return -1;
    }

    /**
     * 获取每个item显示的徽标。
     * @param position 数据项对应的索引值。
     * @return 要展示的徽标。
     */
    public int getBadgeCount(int position) {
        return -1;
    }

    /**
     * 获取数据项的个数。
     * @return 数据项的个数。
     */
    public abstract int getTotalCount();
}
