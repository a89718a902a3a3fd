/*
 * Callback interface whose one method receives the index of the item the wheel settles on.
 */
package com.bratador.analysis.abtest;

/**
 * Told the index a WheelView settles on after a drag or a fling (not after setCurrentItem).
 */
public interface OnWheelSelectListener {

    void onItemSelected(int index);
}
