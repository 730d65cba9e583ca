package com.cynonex.wavesdk.bean;

import java.util.List;

/**
 * One page of the scheduled meetings as handed to a WaveMeetingListListener.
 */
public class WaveScheduleMeetingList {
    /**
     * number of pages.
     */
    public int totalPage;
    /**
     * number of meetings on all pages.
     */
    public int total;
    /**
     * the page this list holds.
     */
    public int currentPage;
    /**
     * the meetings of this page, in the server's order.
     */
    public List<WaveMeeting> meetingList;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<WaveMeeting> getMeetingList() {
        return meetingList;
    }

    public void setMeetingList(List<WaveMeeting> meetingList) {
        this.meetingList = meetingList;
    }

    @Override
    public String toString() {
        return "WaveScheduleMeetingList{totalPage=" + totalPage + ", total=" + total
                + ", currentPage=" + currentPage + ", meetingList=" + meetingList + '}';
    }
}
