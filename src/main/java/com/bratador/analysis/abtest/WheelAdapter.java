/*
 * Index-based item source that a WheelView counts, measures and draws.
 */
package com.bratador.analysis.abtest;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {

    int getItemsCount();

    Object getItem(int index);

    int indexOf(Object o);
}
