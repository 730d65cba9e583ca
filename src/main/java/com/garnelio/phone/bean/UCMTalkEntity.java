package com.garnelio.phone.bean;

import java.util.List;

/**
 * The engine's "conf_talk" report (JSON): who is talking in each conference.
 */
public class UCMTalkEntity {

    private MsgEntity msg;

    public MsgEntity getMsg() {
        return msg;
    }

    public static class MsgEntity {
        private List<ConfEntity> conf;

        public List<ConfEntity> getConf() {
            return conf;
        }

        public static class ConfEntity {
            /**
             * Conference id.
             */
            private String id;
            /**
             * Ids of the users talking now.
             */
            private List<String> user;

            public String getId() {
                return id;
            }

            public List<String> getUser() {
                return user;
            }
        }
    }
}
