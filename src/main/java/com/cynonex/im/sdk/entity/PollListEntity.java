package com.cynonex.im.sdk.entity;

import java.util.List;

public class PollListEntity extends BaseResponse {
    private List<PollBean> polls;

    public List<PollBean> getPolls() {
        return polls;
    }

    public void setPolls(List<PollBean> polls) {
        this.polls = polls;
    }

    public static class PollBean {
        private int id;
        private int pollType;
        private int polled;
        private long publishTime;
        private int status;
        private String subject;
        private int userId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPollType() {
            return pollType;
        }

        public void setPollType(int pollType) {
            this.pollType = pollType;
        }

        public int getPolled() {
            return polled;
        }

        public void setPolled(int polled) {
            this.polled = polled;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }
}
