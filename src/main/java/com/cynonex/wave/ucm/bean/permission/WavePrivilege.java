/*
 * Holds the privilege tree as parsed from the login reply, with one field per module whose name is
 * the reply's key as it stands, so renaming a field loses its value. Every module except logout is
 * a Module with a p switch and an Operations object m; logout has only p. The class only holds and
 * prints values; callers decide what null, "0" or any other text means.
 */
package com.cynonex.wave.ucm.bean.permission;

/**
 * The user's privileges from the login reply (wave_html_privilege). Each module has p, "0" when
 * the module is off, and m with the single operations; a module or value the server leaves out is
 * null and counts as allowed.
 */
public class WavePrivilege {

    /**
     * Any of these may be null when the server omits the module, so callers must check before
     * calling getP or getM.
     */
    private Module account_setting;
    private Module call;
    private Module call_history;
    private Module chat;
    private Module conference;
    private Module custom_state;
    private Module door_system;
    private Logout logout;
    private Module monitor;
    private Module record_files;
    private Module wave_sdk;

    public Module getAccount_setting() {
        return account_setting;
    }

    public Module getCall() {
        return call;
    }

    public Module getCall_history() {
        return call_history;
    }

    public Module getChat() {
        return chat;
    }

    public Module getConference() {
        return conference;
    }

    public Module getCustom_state() {
        return custom_state;
    }

    public Module getDoor_system() {
        return door_system;
    }

    public Logout getLogout() {
        return logout;
    }

    public Module getMonitor() {
        return monitor;
    }

    public Module getRecord_files() {
        return record_files;
    }

    public Module getWave_sdk() {
        return wave_sdk;
    }

    @Override
    public String toString() {
        // Nested modules print through their own toString, and an absent module prints as null.
        return "WavePrivilege{" +
                "account_setting=" + account_setting +
                ", call=" + call +
                ", call_history=" + call_history +
                ", chat=" + chat +
                ", conference=" + conference +
                ", custom_state=" + custom_state +
                ", door_system=" + door_system +
                ", logout=" + logout +
                ", monitor=" + monitor +
                ", record_files=" + record_files +
                ", wave_sdk=" + wave_sdk +
                '}';
    }

    /**
     * p holds the module switch as text; m may be null even when p is present.
     */
    public static class Module {
        private String p;
        private Operations m;

        public String getP() {
            return p;
        }

        public Operations getM() {
            return m;
        }

        @Override
        public String toString() {
            return "{p='" + p + "', m=" + m + '}';
        }
    }

    /**
     * Each field is one operation switch as text. The same Operations type serves every module, so
     * a module's m carries only the keys the server sent for it and the rest stay null.
     */
    public static class Operations {
        private String video;
        private String delete;
        private String display;
        private String send_file;
        private String e2ee_chat;

        public String getVideo() {
            return video;
        }

        public String getDelete() {
            return delete;
        }

        public String getDisplay() {
            return display;
        }

        public String getSend_file() {
            return send_file;
        }

        public String getE2ee_chat() {
            return e2ee_chat;
        }

        @Override
        public String toString() {
            return "{video='" + video + "', delete='" + delete + "', display='" + display
                    + "', send_file='" + send_file + "', e2ee_chat='" + e2ee_chat + "'}";
        }
    }
}
