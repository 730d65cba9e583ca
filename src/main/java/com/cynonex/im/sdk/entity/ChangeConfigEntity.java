/*
 * Response adding an enterprise name and an int personalContactMax to the common fields. The limit
 * is neither checked nor applied here, and it reads 0 when unset.
 */
package com.cynonex.im.sdk.entity;

public class ChangeConfigEntity extends BaseResponse {
    private String enterpriseName;
    private int personalContactMax;

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public int getPersonalContactMax() {
        return personalContactMax;
    }

    public void setPersonalContactMax(int personalContactMax) {
        this.personalContactMax = personalContactMax;
    }
}
