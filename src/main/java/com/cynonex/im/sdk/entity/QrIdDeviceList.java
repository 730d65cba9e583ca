package com.cynonex.im.sdk.entity;

import java.util.List;

public class QrIdDeviceList extends BaseResponse {
    private List<Device> deviceList;

    public List<Device> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    public static class Device {
        private String qrid;

        public String getQrid() {
            return qrid;
        }

        public void setQrid(String qrid) {
            this.qrid = qrid;
        }
    }
}
