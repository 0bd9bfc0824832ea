package com.student.ischool.framework.view.wheel;

/**
 * Numeric Wheel adapter.
 */
public interface WheelAdapter {
    /**
     * Gets items count
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     */
    String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     */
    int getMaximumLength();
}
