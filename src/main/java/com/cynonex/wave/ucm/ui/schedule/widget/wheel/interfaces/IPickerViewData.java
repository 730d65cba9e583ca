/*
 * Gives a picker the text to show for each data object.
 */
package com.cynonex.wave.ucm.ui.schedule.widget.wheel.interfaces;

public interface IPickerViewData {
    /**
     * 返回该对象在选择器中显示对应的字符串
     * @return 显示的数据
     */
    String getPickerViewText();
}
