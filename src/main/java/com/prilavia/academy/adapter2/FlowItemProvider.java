/*
 * Supplies per-position data for a flow layout: subclasses must give the text for each item and
 * the item count. They may also override the span, column count, header flag and layout type. Left
 * unchanged, every position has a span and column count of -1, is not a header and uses
 * FlowFixedLayout.Label.NORMAL.
 */
package com.prilavia.academy.adapter2;

import com.prilavia.academy.view.FlowFixedLayout;

/**
 * 静态数据提供器。
 */
public abstract class FlowItemProvider {

    /**
     * 获取每个item显示的文字。
     * @param position 数据项对应的索引值。
     * @return 要展示的文字。
     */
    public abstract String getItemText(int position);

    /**
     * 获取该position下的 flow item 所占的格子的列span。
     * @param position 数据项对应的索引值。
     * @return 默认返回-1。
     */
    public int getSpan(int position) {
        return -1;
    }

    /**
     * 获取每行最多显示几个格子。
     * @param position 数据项对应的索引值。
     * @return 默认返回-1。
     */
    public int getColumnCount(int position) {
        return -1;
    }

    /**
     * 是否是标题布局。
     * @param position 数据项对应的索引值。
     * @return 是否是标题布局。
     */
    public boolean isHeader(int position) {
        return false;
    }

    /**
     * 获取item的布局类型。
     * @param position 数据项对应的索引值。
     * @return item的布局类型。
     */
    public FlowFixedLayout.Label getLayoutType(int position) {
        return FlowFixedLayout.Label.NORMAL;
    }

    /**
     * 获取数据项的个数。
     * @return 数据项的个数。
     */
    public abstract int getItemCount();
}
