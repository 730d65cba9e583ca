package com.cynonex.im.sdk.entity;

import com.cynonex.im.sdk.enums.MessageType;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of a poll message.
 */
public class VoteEntity implements Serializable {
    private int pollId;
    private int pollType;
    private String subject;
    private int allowView;
    private List<Question> questions;

    @SerializedName("public")
    private boolean isPublic;
    public boolean isPublic() {
        return isPublic;
    }

    public int getPollId() {
        return pollId;
    }

    public void setPollId(int pollId) {
        this.pollId = pollId;
    }

    public int getPollType() {
        return pollType;
    }

    public void setPollType(int pollType) {
        this.pollType = pollType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getAllowView() {
        return allowView;
    }

    public void setAllowView(int allowView) {
        this.allowView = allowView;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public static class Question implements Serializable {
        private String content;
        private ArrayList<Answer> answerOptions;

        /**
         * One text per answer option: the option's share of the votes, as " (n%)", once the poll has ended;
         * empty while it runs.
         */
        public List<String> calcPercentStr(int msgType) {
            List<String> result = new ArrayList<>();
            int total = 0;
            for (Answer answer : answerOptions) {
                total += answer.getCount();
            }
            for (Answer answer : answerOptions) {
                if (msgType != MessageType.MESSAGE_VOTE_END || total == 0) {
                    result.add("");
                } else {
                    result.add(" (" + Math.round(answer.getCount() * 100f / total) + "%)");
                }
            }
            return result;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public ArrayList<Answer> getAnswerOptions() {
            return answerOptions;
        }

        public void setAnswerOptions(ArrayList<Answer> answerOptions) {
            this.answerOptions = answerOptions;
        }
    }

    public static class Answer implements Serializable {
        private String content;
        private int count;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getCount() {
            return count;
        }
    }
}
