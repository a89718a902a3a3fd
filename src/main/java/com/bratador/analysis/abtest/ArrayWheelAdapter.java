package com.bratador.analysis.abtest;

import java.util.List;

/**
 * Wheel adapter backed by a list.
 */
 public class ArrayWheelAdapter<T>  implements WheelAdapter {
	 
	// items
    private List<T> items;
    // visible items, 4 by default
    private int visibleItems;
    
    
    public ArrayWheelAdapter(List<T> items) {
        this(items, 4);
    }
    
    /**
     * Constructor
     * @param items the items
     * @param visibleItems the visible items in wheel
     */
    public ArrayWheelAdapter(List<T> items, int visibleItems) {
    	this.items = items;
        this.visibleItems = visibleItems;
    }

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public int indexOf(Object obj) {
        return items.indexOf(obj);
    }
	
	@Override
	public Object getItem(int index) {
    	// Out-of-range indexes return an empty string instead of throwing, so the wheel can ask
    	// for positions past either end.
    	if (index >= 0 && index < items.size()) {
    		return items.get(index);
        }
        return "";
	}
    
}
