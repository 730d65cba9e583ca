/*
 * Department visibility strategies stored as numeric strings "1", "3", "4" and "5", so compare
 * them with equals and not as ints.
 */
package com.cynonex.im.sdk.enums;

public interface DepartmentStrategy {
    /**
     * 查看所有的部门
     */
    String STRATEGY_ALL_DEPT = "1";

    /**
     * 查看当前部门
     */
    String STRATEGY_CURRENT_DEPT = "3";

    /**
     * 查看同一设备的部门
     */
    String STRATEGY_CURRENT_DEVICE_DEPT = "4";

    /**
     * 自定义部门
     */
    String STRATEGY_CUSTOM_DEPT = "5";
}
