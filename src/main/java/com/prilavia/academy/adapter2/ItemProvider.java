/*
 * Feeds sectioned item data: subclasses must give titles by section and position, view types, the
 * total count and header views. Moving items is refused unless canMoveItem is overridden.
 * getGroupPosition and getSortPosition return -1 for any input.
 */
package com.prilavia.academy.adapter2;

import android.view.View;

/**
 * Items 数据提供器。
 */
public abstract class ItemProvider {

    /**
     * 获取分区节点下的数据。
     * @param section header 所在序号。
     * @param position 分区下的子项序号。
     * @return 分区下的子项名称。
     */
    public abstract String getTitle(int section, int position);

    /**
     * 获取数据的 view 类型。
     * @param position 数据索引下标。
     * @return 类型标记。
     */
    public abstract int getItemType(int position);

    /**
     * 获取数据项总数。
     * @return 总数。
     */
    public abstract int getCount();

    /**
     * 获取 header 的 view。
     * @param headerIndex header 下标。
     * @return header 的 view。
     */
    public abstract View getHeaderView(int headerIndex);

    /**
     * 是否可以交换两个item的数据，默认不可以。
     * @param positionFrom 要交换的position1
     * @param positionTo 要交换的position2
     */
    public boolean canMoveItem(int positionFrom, int positionTo){
        // Returning false for every pair means no item can be moved unless a subclass allows it.
        return false;
    };

    /**
     * 获取某个item所在group的位置，默认返回-1。
     */
    public int getGroupPosition(int groupId,int childId){
        return -1;
    };

    public int getSortPosition(int positionFrom,int positionTo){
        return -1;
    };
}
