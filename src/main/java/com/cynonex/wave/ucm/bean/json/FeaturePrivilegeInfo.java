/*
 * Holds a flat set of one hundred int settings, each with its own setter and getter, and prints
 * them all together in toString. Nothing here computes or checks a value. A setter copies its
 * argument into the matching field, and the getter returns whatever was last stored, or 0 if no
 * setter ran. Many fields come in pairs whose names differ by an enable_ or _allow part, but the
 * class never ties a pair together, so reading one side against the other is up to callers.
 * Accessor names keep each field's snake_case spelling after get/set, so JavaBeans introspection
 * derives property names equal to the field names; for example, getFcode_dnd_on gives
 * fcode_dnd_on.
 */
package com.cynonex.wave.ucm.bean.json;

/**
 * No constructor is declared, so Java's default public no-argument constructor builds an instance
 * with every field at 0, and values arrive only through the setters. equals and hashCode are not
 * overridden, so two instances holding the same hundred values are unequal and hash differently
 * unless they are the same object. Instances are mutable and no method synchronizes, so one shared
 * across threads needs outside coordination.
 */
public class FeaturePrivilegeInfo {
    /**
     * Pairs with fcode_presence_status below. Like every field here it is an int whose default of
     * 0 cannot be told apart from an explicit 0, so a caller that needs to know whether a value
     * was ever set must track that itself.
     */
    private int enable_fcode_presence_status;
    private int fcode_presence_status;
    /**
     * The agentlogoff flag and value follow the same enable_fcode_/fcode_ naming as the presence
     * pair above, and setting one never changes the other.
     */
    private int enable_fcode_agentlogoff;
    private int fcode_agentlogoff;
    /**
     * Here the value field comes before its enable_ partner, the reverse of the presence and
     * agentlogoff pairs; declaration order matters only to toString, which prints fields in that
     * order.
     */
    private int number_seamless_transfer;
    private int enable_number_seamless_transfer;
    /**
     * The eight fields from park_as_extension to parkext have no enable_ or _allow partner; each
     * stands alone and is stored as given.
     */
    private int park_as_extension;
    private int prompt_record;
    private int featuredigittimeout;
    /**
     * Like all fields here, parkedmusicclass and context accept only int, so a value arriving in
     * any other form must be converted by the caller before the setter is used.
     */
    private int parkedmusicclass;
    private int parkingtime;
    private int context;
    private int parkpos;
    private int parkext;
    /**
     * fcode_seamless_transfer is declared before enable_fcode_seamless_transfer, and their getters
     * and setters follow the same order.
     */
    private int fcode_seamless_transfer;
    private int enable_fcode_seamless_transfer;
    /**
     * From automixmon_allow to blindxfer the fields form six pairs of a name_allow field and a
     * bare name field; as with the enable_ pairs, the class stores each side independently.
     */
    private int automixmon_allow;
    private int automixmon;
    private int automon_allow;
    private int automon;
    private int parkcall_allow;
    private int parkcall;
    private int atxfer_allow;
    private int atxfer;
    private int disconnect_allow;
    private int disconnect;
    private int blindxfer_allow;
    private int blindxfer;
    /**
     * From enable_fcode_ucm_wakeup to fcode_pms_status the fields mix pairs and lone entries;
     * enable_fcode_pms_status here and fcode_pms_status at the end of the group share a stem but
     * sit eight declarations apart.
     */
    private int enable_fcode_ucm_wakeup;
    private int fcode_ucm_wakeup;
    private int enable_fcode_remote_wakeup;
    private int fcode_remote_wakeup;
    private int enable_fcode_pms_status;
    private int enable_fcode_wakeup;
    private int fcode_wakeup;
    private int enable_fcode_direct_phonenumber;
    private int fcode_direct_phonenumber;
    /**
     * No field is named enable_fcode_pms_wakeup_on or enable_fcode_pms_wakeup_off.
     * enable_fcode_pms is the only enable_ field whose stem is a prefix of those two values'
     * names, and the class does not connect them.
     */
    private int enable_fcode_pms;
    private int fcode_pms_wakeup_on;
    private int fcode_pms_wakeup_off;
    private int fcode_pms_status;
    /**
     * These fourteen enable_ fields, from enable_fcode_cc_cancel to enable_fcode_dialvm, have
     * their matching values declared later, from fcode_cc_cancel to fcode_dialvm, in the same
     * order.
     */
    private int enable_fcode_cc_cancel;
    private int enable_fcode_cc_request;
    private int enable_fcode_direct_vm;
    /**
     * enable_fgeneral_pickupexten drops the fcode_ part of its neighbours' prefix and pairs with
     * fgeneral_pickupexten, so a search by the fcode_ stem misses both.
     */
    private int enable_fgeneral_pickupexten;
    private int enable_fcode_pickup;
    private int enable_fcode_blacklist_remove;
    private int enable_fcode_blacklist_add;
    private int enable_fcode_intercom_prefix;
    private int enable_fcode_paging_prefix;
    private int enable_fcode_agentunpause;
    private int enable_fcode_agentpause;
    private int enable_fcode_dialvmgroup;
    private int enable_fcode_vmmain;
    private int enable_fcode_dialvm;
    /**
     * remote_callforward_id is a lone value with no enable_ partner, declared ahead of the six rcf
     * codes.
     */
    private int remote_callforward_id;
    /**
     * Six rcf values follow, three ending in _off and three with no suffix, while a single flag,
     * enable_fcode_rcf_on, sits after them; nothing here maps that one flag onto particular
     * values.
     */
    private int fcode_rcfu_off;
    private int fcode_rcfn_off;
    private int fcode_rcfb_off;
    private int fcode_rcfn;
    private int fcode_rcfu;
    private int fcode_rcfb;
    private int enable_fcode_rcf_on;
    /**
     * These eight enable_ flags for cfu, cfn, cfb and dnd pair with the fcode_ values at the end
     * of the field list, in the same order.
     */
    private int enable_fcode_cfu_off;
    private int enable_fcode_cfu_on;
    private int enable_fcode_cfn_off;
    private int enable_fcode_cfn_on;
    private int enable_fcode_cfb_off;
    private int enable_fcode_cfb_on;
    private int enable_fcode_dnd_off;
    private int enable_fcode_dnd_on;
    /**
     * fcode_inbound_mode_one and fcode_inbound_mode_zero come before their flag, spelled
     * enable_inboud_multi_mode. Code that refers to it by name must use that exact spelling, as
     * getEnable_inboud_multi_mode and setEnable_inboud_multi_mode do.
     */
    private int fcode_inbound_mode_one;
    private int fcode_inbound_mode_zero;
    private int enable_inboud_multi_mode;
    /**
     * barge_enable puts the enable word last instead of first, and the three fcode_barge_ values
     * after it are separate ints that the class never checks against it.
     */
    private int barge_enable;
    private int fcode_barge_barge;
    private int fcode_barge_whisper;
    private int fcode_barge_listen;
    /**
     * Values for the fourteen enable_ flags declared earlier start here, and position k in this
     * run matches position k in that run; for example, the fourth entry here is
     * fgeneral_pickupexten and the fourth flag is enable_fgeneral_pickupexten.
     */
    private int fcode_cc_cancel;
    private int fcode_cc_request;
    private int fcode_direct_vm;
    private int fgeneral_pickupexten;
    private int fcode_pickup;
    private int fcode_blacklist_remove;
    private int fcode_blacklist_add;
    private int fcode_intercom_prefix;
    private int fcode_paging_prefix;
    private int fcode_agentunpause;
    private int fcode_agentpause;
    private int fcode_dialvmgroup;
    private int fcode_vmmain;
    private int fcode_dialvm;
    /**
     * The final eight values mirror the eight cfu/cfn/cfb/dnd flags. Adding a new forwarding pair
     * means adding a field in both runs, a getter and setter for each, and a line in toString.
     */
    private int fcode_cfu_off;
    private int fcode_cfu_on;
    private int fcode_cfn_off;
    private int fcode_cfn_on;
    private int fcode_cfb_off;
    private int fcode_cfb_on;
    private int fcode_dnd_off;
    private int fcode_dnd_on;

    /**
     * Each setter, here and below, assigns its argument with no range or sign check, so negative
     * numbers and 0 are stored as given, and a later call simply overwrites the earlier value.
     */
    public void setEnable_fcode_presence_status(int enable_fcode_presence_status) {
        this.enable_fcode_presence_status = enable_fcode_presence_status;
    }

    /**
     * Each getter returns the stored int unchanged; on an instance where
     * setEnable_fcode_presence_status never ran, this one returns 0.
     */
    public int getEnable_fcode_presence_status() {
        return enable_fcode_presence_status;
    }

    public void setFcode_presence_status(int fcode_presence_status) {
        this.fcode_presence_status = fcode_presence_status;
    }

    public int getFcode_presence_status() {
        return fcode_presence_status;
    }

    public void setEnable_fcode_agentlogoff(int enable_fcode_agentlogoff) {
        this.enable_fcode_agentlogoff = enable_fcode_agentlogoff;
    }

    public int getEnable_fcode_agentlogoff() {
        return enable_fcode_agentlogoff;
    }

    public void setFcode_agentlogoff(int fcode_agentlogoff) {
        this.fcode_agentlogoff = fcode_agentlogoff;
    }

    public int getFcode_agentlogoff() {
        return fcode_agentlogoff;
    }

    public void setNumber_seamless_transfer(int number_seamless_transfer) {
        this.number_seamless_transfer = number_seamless_transfer;
    }

    public int getNumber_seamless_transfer() {
        return number_seamless_transfer;
    }

    public void setEnable_number_seamless_transfer(int enable_number_seamless_transfer) {
        this.enable_number_seamless_transfer = enable_number_seamless_transfer;
    }

    public int getEnable_number_seamless_transfer() {
        return enable_number_seamless_transfer;
    }

    public void setPark_as_extension(int park_as_extension) {
        this.park_as_extension = park_as_extension;
    }

    public int getPark_as_extension() {
        return park_as_extension;
    }

    public void setPrompt_record(int prompt_record) {
        this.prompt_record = prompt_record;
    }

    public int getPrompt_record() {
        return prompt_record;
    }

    public void setFeaturedigittimeout(int featuredigittimeout) {
        this.featuredigittimeout = featuredigittimeout;
    }

    public int getFeaturedigittimeout() {
        return featuredigittimeout;
    }

    public void setParkedmusicclass(int parkedmusicclass) {
        this.parkedmusicclass = parkedmusicclass;
    }

    public int getParkedmusicclass() {
        return parkedmusicclass;
    }

    public void setParkingtime(int parkingtime) {
        this.parkingtime = parkingtime;
    }

    public int getParkingtime() {
        return parkingtime;
    }

    /**
     * setContext replaces the int wholesale; context has no paired flag, so there is no second
     * field to keep in step with.
     */
    public void setContext(int context) {
        this.context = context;
    }

    public int getContext() {
        return context;
    }

    public void setParkpos(int parkpos) {
        this.parkpos = parkpos;
    }

    public int getParkpos() {
        return parkpos;
    }

    public void setParkext(int parkext) {
        this.parkext = parkext;
    }

    public int getParkext() {
        return parkext;
    }

    public void setFcode_seamless_transfer(int fcode_seamless_transfer) {
        this.fcode_seamless_transfer = fcode_seamless_transfer;
    }

    public int getFcode_seamless_transfer() {
        return fcode_seamless_transfer;
    }

    /**
     * Setting enable_fcode_seamless_transfer leaves fcode_seamless_transfer untouched; after
     * setEnable_fcode_seamless_transfer(1) alone, getFcode_seamless_transfer() still returns 0.
     */
    public void setEnable_fcode_seamless_transfer(int enable_fcode_seamless_transfer) {
        this.enable_fcode_seamless_transfer = enable_fcode_seamless_transfer;
    }

    public int getEnable_fcode_seamless_transfer() {
        return enable_fcode_seamless_transfer;
    }

    /**
     * The _allow setters behave like the enable_ ones. setAutomixmon_allow(0) does not clear
     * automixmon, whose getter keeps returning whatever setAutomixmon last stored.
     */
    public void setAutomixmon_allow(int automixmon_allow) {
        this.automixmon_allow = automixmon_allow;
    }

    public int getAutomixmon_allow() {
        return automixmon_allow;
    }

    public void setAutomixmon(int automixmon) {
        this.automixmon = automixmon;
    }

    public int getAutomixmon() {
        return automixmon;
    }

    public void setAutomon_allow(int automon_allow) {
        this.automon_allow = automon_allow;
    }

    public int getAutomon_allow() {
        return automon_allow;
    }

    public void setAutomon(int automon) {
        this.automon = automon;
    }

    public int getAutomon() {
        return automon;
    }

    public void setParkcall_allow(int parkcall_allow) {
        this.parkcall_allow = parkcall_allow;
    }

    public int getParkcall_allow() {
        return parkcall_allow;
    }

    public void setParkcall(int parkcall) {
        this.parkcall = parkcall;
    }

    public int getParkcall() {
        return parkcall;
    }

    public void setAtxfer_allow(int atxfer_allow) {
        this.atxfer_allow = atxfer_allow;
    }

    public int getAtxfer_allow() {
        return atxfer_allow;
    }

    public void setAtxfer(int atxfer) {
        this.atxfer = atxfer;
    }

    public int getAtxfer() {
        return atxfer;
    }

    public void setDisconnect_allow(int disconnect_allow) {
        this.disconnect_allow = disconnect_allow;
    }

    public int getDisconnect_allow() {
        return disconnect_allow;
    }

    public void setDisconnect(int disconnect) {
        this.disconnect = disconnect;
    }

    public int getDisconnect() {
        return disconnect;
    }

    public void setBlindxfer_allow(int blindxfer_allow) {
        this.blindxfer_allow = blindxfer_allow;
    }

    public int getBlindxfer_allow() {
        return blindxfer_allow;
    }

    public void setBlindxfer(int blindxfer) {
        this.blindxfer = blindxfer;
    }

    public int getBlindxfer() {
        return blindxfer;
    }

    public void setEnable_fcode_ucm_wakeup(int enable_fcode_ucm_wakeup) {
        this.enable_fcode_ucm_wakeup = enable_fcode_ucm_wakeup;
    }

    public int getEnable_fcode_ucm_wakeup() {
        return enable_fcode_ucm_wakeup;
    }

    public void setFcode_ucm_wakeup(int fcode_ucm_wakeup) {
        this.fcode_ucm_wakeup = fcode_ucm_wakeup;
    }

    public int getFcode_ucm_wakeup() {
        return fcode_ucm_wakeup;
    }

    public void setEnable_fcode_remote_wakeup(int enable_fcode_remote_wakeup) {
        this.enable_fcode_remote_wakeup = enable_fcode_remote_wakeup;
    }

    public int getEnable_fcode_remote_wakeup() {
        return enable_fcode_remote_wakeup;
    }

    public void setFcode_remote_wakeup(int fcode_remote_wakeup) {
        this.fcode_remote_wakeup = fcode_remote_wakeup;
    }

    public int getFcode_remote_wakeup() {
        return fcode_remote_wakeup;
    }

    public void setEnable_fcode_pms_status(int enable_fcode_pms_status) {
        this.enable_fcode_pms_status = enable_fcode_pms_status;
    }

    public int getEnable_fcode_pms_status() {
        return enable_fcode_pms_status;
    }

    public void setEnable_fcode_wakeup(int enable_fcode_wakeup) {
        this.enable_fcode_wakeup = enable_fcode_wakeup;
    }

    public int getEnable_fcode_wakeup() {
        return enable_fcode_wakeup;
    }

    public void setFcode_wakeup(int fcode_wakeup) {
        this.fcode_wakeup = fcode_wakeup;
    }

    public int getFcode_wakeup() {
        return fcode_wakeup;
    }

    public void setEnable_fcode_direct_phonenumber(int enable_fcode_direct_phonenumber) {
        this.enable_fcode_direct_phonenumber = enable_fcode_direct_phonenumber;
    }

    public int getEnable_fcode_direct_phonenumber() {
        return enable_fcode_direct_phonenumber;
    }

    public void setFcode_direct_phonenumber(int fcode_direct_phonenumber) {
        this.fcode_direct_phonenumber = fcode_direct_phonenumber;
    }

    public int getFcode_direct_phonenumber() {
        return fcode_direct_phonenumber;
    }

    /**
     * setEnable_fcode_pms changes only its own field; getFcode_pms_wakeup_on and
     * getFcode_pms_wakeup_off keep returning their own last values.
     */
    public void setEnable_fcode_pms(int enable_fcode_pms) {
        this.enable_fcode_pms = enable_fcode_pms;
    }

    public int getEnable_fcode_pms() {
        return enable_fcode_pms;
    }

    public void setFcode_pms_wakeup_on(int fcode_pms_wakeup_on) {
        this.fcode_pms_wakeup_on = fcode_pms_wakeup_on;
    }

    public int getFcode_pms_wakeup_on() {
        return fcode_pms_wakeup_on;
    }

    public void setFcode_pms_wakeup_off(int fcode_pms_wakeup_off) {
        this.fcode_pms_wakeup_off = fcode_pms_wakeup_off;
    }

    public int getFcode_pms_wakeup_off() {
        return fcode_pms_wakeup_off;
    }

    public void setFcode_pms_status(int fcode_pms_status) {
        this.fcode_pms_status = fcode_pms_status;
    }

    public int getFcode_pms_status() {
        return fcode_pms_status;
    }

    public void setEnable_fcode_cc_cancel(int enable_fcode_cc_cancel) {
        this.enable_fcode_cc_cancel = enable_fcode_cc_cancel;
    }

    public int getEnable_fcode_cc_cancel() {
        return enable_fcode_cc_cancel;
    }

    public void setEnable_fcode_cc_request(int enable_fcode_cc_request) {
        this.enable_fcode_cc_request = enable_fcode_cc_request;
    }

    public int getEnable_fcode_cc_request() {
        return enable_fcode_cc_request;
    }

    public void setEnable_fcode_direct_vm(int enable_fcode_direct_vm) {
        this.enable_fcode_direct_vm = enable_fcode_direct_vm;
    }

    public int getEnable_fcode_direct_vm() {
        return enable_fcode_direct_vm;
    }

    /**
     * Accessor names are get or set plus the field name with its first letter raised, so this pair
     * is setEnable_fgeneral_pickupexten and getEnable_fgeneral_pickupexten, without the fcode_
     * part seen in its neighbours.
     */
    public void setEnable_fgeneral_pickupexten(int enable_fgeneral_pickupexten) {
        this.enable_fgeneral_pickupexten = enable_fgeneral_pickupexten;
    }

    public int getEnable_fgeneral_pickupexten() {
        return enable_fgeneral_pickupexten;
    }

    public void setEnable_fcode_pickup(int enable_fcode_pickup) {
        this.enable_fcode_pickup = enable_fcode_pickup;
    }

    public int getEnable_fcode_pickup() {
        return enable_fcode_pickup;
    }

    public void setEnable_fcode_blacklist_remove(int enable_fcode_blacklist_remove) {
        this.enable_fcode_blacklist_remove = enable_fcode_blacklist_remove;
    }

    public int getEnable_fcode_blacklist_remove() {
        return enable_fcode_blacklist_remove;
    }

    public void setEnable_fcode_blacklist_add(int enable_fcode_blacklist_add) {
        this.enable_fcode_blacklist_add = enable_fcode_blacklist_add;
    }

    public int getEnable_fcode_blacklist_add() {
        return enable_fcode_blacklist_add;
    }

    public void setEnable_fcode_intercom_prefix(int enable_fcode_intercom_prefix) {
        this.enable_fcode_intercom_prefix = enable_fcode_intercom_prefix;
    }

    public int getEnable_fcode_intercom_prefix() {
        return enable_fcode_intercom_prefix;
    }

    public void setEnable_fcode_paging_prefix(int enable_fcode_paging_prefix) {
        this.enable_fcode_paging_prefix = enable_fcode_paging_prefix;
    }

    public int getEnable_fcode_paging_prefix() {
        return enable_fcode_paging_prefix;
    }

    public void setEnable_fcode_agentunpause(int enable_fcode_agentunpause) {
        this.enable_fcode_agentunpause = enable_fcode_agentunpause;
    }

    public int getEnable_fcode_agentunpause() {
        return enable_fcode_agentunpause;
    }

    public void setEnable_fcode_agentpause(int enable_fcode_agentpause) {
        this.enable_fcode_agentpause = enable_fcode_agentpause;
    }

    public int getEnable_fcode_agentpause() {
        return enable_fcode_agentpause;
    }

    public void setEnable_fcode_dialvmgroup(int enable_fcode_dialvmgroup) {
        this.enable_fcode_dialvmgroup = enable_fcode_dialvmgroup;
    }

    public int getEnable_fcode_dialvmgroup() {
        return enable_fcode_dialvmgroup;
    }

    public void setEnable_fcode_vmmain(int enable_fcode_vmmain) {
        this.enable_fcode_vmmain = enable_fcode_vmmain;
    }

    public int getEnable_fcode_vmmain() {
        return enable_fcode_vmmain;
    }

    public void setEnable_fcode_dialvm(int enable_fcode_dialvm) {
        this.enable_fcode_dialvm = enable_fcode_dialvm;
    }

    public int getEnable_fcode_dialvm() {
        return enable_fcode_dialvm;
    }

    /**
     * remote_callforward_id is set and read apart from enable_fcode_rcf_on. After
     * setRemote_callforward_id(3) with no flag set, getEnable_fcode_rcf_on() returns 0 and
     * getRemote_callforward_id() returns 3.
     */
    public void setRemote_callforward_id(int remote_callforward_id) {
        this.remote_callforward_id = remote_callforward_id;
    }

    public int getRemote_callforward_id() {
        return remote_callforward_id;
    }

    public void setFcode_rcfu_off(int fcode_rcfu_off) {
        this.fcode_rcfu_off = fcode_rcfu_off;
    }

    public int getFcode_rcfu_off() {
        return fcode_rcfu_off;
    }

    public void setFcode_rcfn_off(int fcode_rcfn_off) {
        this.fcode_rcfn_off = fcode_rcfn_off;
    }

    public int getFcode_rcfn_off() {
        return fcode_rcfn_off;
    }

    public void setFcode_rcfb_off(int fcode_rcfb_off) {
        this.fcode_rcfb_off = fcode_rcfb_off;
    }

    public int getFcode_rcfb_off() {
        return fcode_rcfb_off;
    }

    public void setFcode_rcfn(int fcode_rcfn) {
        this.fcode_rcfn = fcode_rcfn;
    }

    public int getFcode_rcfn() {
        return fcode_rcfn;
    }

    public void setFcode_rcfu(int fcode_rcfu) {
        this.fcode_rcfu = fcode_rcfu;
    }

    public int getFcode_rcfu() {
        return fcode_rcfu;
    }

    public void setFcode_rcfb(int fcode_rcfb) {
        this.fcode_rcfb = fcode_rcfb;
    }

    public int getFcode_rcfb() {
        return fcode_rcfb;
    }

    /**
     * This is the only flag setter among the rcf accessors, and calling it with any value leaves
     * all six rcf values and remote_callforward_id as they were.
     */
    public void setEnable_fcode_rcf_on(int enable_fcode_rcf_on) {
        this.enable_fcode_rcf_on = enable_fcode_rcf_on;
    }

    public int getEnable_fcode_rcf_on() {
        return enable_fcode_rcf_on;
    }

    public void setEnable_fcode_cfu_off(int enable_fcode_cfu_off) {
        this.enable_fcode_cfu_off = enable_fcode_cfu_off;
    }

    public int getEnable_fcode_cfu_off() {
        return enable_fcode_cfu_off;
    }

    public void setEnable_fcode_cfu_on(int enable_fcode_cfu_on) {
        this.enable_fcode_cfu_on = enable_fcode_cfu_on;
    }

    public int getEnable_fcode_cfu_on() {
        return enable_fcode_cfu_on;
    }

    public void setEnable_fcode_cfn_off(int enable_fcode_cfn_off) {
        this.enable_fcode_cfn_off = enable_fcode_cfn_off;
    }

    public int getEnable_fcode_cfn_off() {
        return enable_fcode_cfn_off;
    }

    public void setEnable_fcode_cfn_on(int enable_fcode_cfn_on) {
        this.enable_fcode_cfn_on = enable_fcode_cfn_on;
    }

    public int getEnable_fcode_cfn_on() {
        return enable_fcode_cfn_on;
    }

    public void setEnable_fcode_cfb_off(int enable_fcode_cfb_off) {
        this.enable_fcode_cfb_off = enable_fcode_cfb_off;
    }

    public int getEnable_fcode_cfb_off() {
        return enable_fcode_cfb_off;
    }

    public void setEnable_fcode_cfb_on(int enable_fcode_cfb_on) {
        this.enable_fcode_cfb_on = enable_fcode_cfb_on;
    }

    public int getEnable_fcode_cfb_on() {
        return enable_fcode_cfb_on;
    }

    public void setEnable_fcode_dnd_off(int enable_fcode_dnd_off) {
        this.enable_fcode_dnd_off = enable_fcode_dnd_off;
    }

    public int getEnable_fcode_dnd_off() {
        return enable_fcode_dnd_off;
    }

    public void setEnable_fcode_dnd_on(int enable_fcode_dnd_on) {
        this.enable_fcode_dnd_on = enable_fcode_dnd_on;
    }

    public int getEnable_fcode_dnd_on() {
        return enable_fcode_dnd_on;
    }

    public void setFcode_inbound_mode_one(int fcode_inbound_mode_one) {
        this.fcode_inbound_mode_one = fcode_inbound_mode_one;
    }

    public int getFcode_inbound_mode_one() {
        return fcode_inbound_mode_one;
    }

    public void setFcode_inbound_mode_zero(int fcode_inbound_mode_zero) {
        this.fcode_inbound_mode_zero = fcode_inbound_mode_zero;
    }

    public int getFcode_inbound_mode_zero() {
        return fcode_inbound_mode_zero;
    }

    /**
     * These accessors carry the enable_inboud_multi_mode spelling, so introspection reports the
     * property under that same name.
     */
    public void setEnable_inboud_multi_mode(int enable_inboud_multi_mode) {
        this.enable_inboud_multi_mode = enable_inboud_multi_mode;
    }

    public int getEnable_inboud_multi_mode() {
        return enable_inboud_multi_mode;
    }

    /**
     * setBarge_enable stores the flag alone, and the three barge values keep what their own
     * setters last stored; for example, getFcode_barge_listen() stays 0 if never set.
     */
    public void setBarge_enable(int barge_enable) {
        this.barge_enable = barge_enable;
    }

    public int getBarge_enable() {
        return barge_enable;
    }

    public void setFcode_barge_barge(int fcode_barge_barge) {
        this.fcode_barge_barge = fcode_barge_barge;
    }

    public int getFcode_barge_barge() {
        return fcode_barge_barge;
    }

    public void setFcode_barge_whisper(int fcode_barge_whisper) {
        this.fcode_barge_whisper = fcode_barge_whisper;
    }

    public int getFcode_barge_whisper() {
        return fcode_barge_whisper;
    }

    public void setFcode_barge_listen(int fcode_barge_listen) {
        this.fcode_barge_listen = fcode_barge_listen;
    }

    public int getFcode_barge_listen() {
        return fcode_barge_listen;
    }

    public void setFcode_cc_cancel(int fcode_cc_cancel) {
        this.fcode_cc_cancel = fcode_cc_cancel;
    }

    public int getFcode_cc_cancel() {
        return fcode_cc_cancel;
    }

    public void setFcode_cc_request(int fcode_cc_request) {
        this.fcode_cc_request = fcode_cc_request;
    }

    public int getFcode_cc_request() {
        return fcode_cc_request;
    }

    public void setFcode_direct_vm(int fcode_direct_vm) {
        this.fcode_direct_vm = fcode_direct_vm;
    }

    public int getFcode_direct_vm() {
        return fcode_direct_vm;
    }

    /**
     * fgeneral_pickupexten is the value side of the pair whose flag is
     * enable_fgeneral_pickupexten, and both keep the fgeneral_ spelling in their accessor names.
     */
    public void setFgeneral_pickupexten(int fgeneral_pickupexten) {
        this.fgeneral_pickupexten = fgeneral_pickupexten;
    }

    public int getFgeneral_pickupexten() {
        return fgeneral_pickupexten;
    }

    public void setFcode_pickup(int fcode_pickup) {
        this.fcode_pickup = fcode_pickup;
    }

    public int getFcode_pickup() {
        return fcode_pickup;
    }

    public void setFcode_blacklist_remove(int fcode_blacklist_remove) {
        this.fcode_blacklist_remove = fcode_blacklist_remove;
    }

    public int getFcode_blacklist_remove() {
        return fcode_blacklist_remove;
    }

    public void setFcode_blacklist_add(int fcode_blacklist_add) {
        this.fcode_blacklist_add = fcode_blacklist_add;
    }

    public int getFcode_blacklist_add() {
        return fcode_blacklist_add;
    }

    public void setFcode_intercom_prefix(int fcode_intercom_prefix) {
        this.fcode_intercom_prefix = fcode_intercom_prefix;
    }

    public int getFcode_intercom_prefix() {
        return fcode_intercom_prefix;
    }

    public void setFcode_paging_prefix(int fcode_paging_prefix) {
        this.fcode_paging_prefix = fcode_paging_prefix;
    }

    public int getFcode_paging_prefix() {
        return fcode_paging_prefix;
    }

    public void setFcode_agentunpause(int fcode_agentunpause) {
        this.fcode_agentunpause = fcode_agentunpause;
    }

    public int getFcode_agentunpause() {
        return fcode_agentunpause;
    }

    public void setFcode_agentpause(int fcode_agentpause) {
        this.fcode_agentpause = fcode_agentpause;
    }

    public int getFcode_agentpause() {
        return fcode_agentpause;
    }

    public void setFcode_dialvmgroup(int fcode_dialvmgroup) {
        this.fcode_dialvmgroup = fcode_dialvmgroup;
    }

    public int getFcode_dialvmgroup() {
        return fcode_dialvmgroup;
    }

    public void setFcode_vmmain(int fcode_vmmain) {
        this.fcode_vmmain = fcode_vmmain;
    }

    public int getFcode_vmmain() {
        return fcode_vmmain;
    }

    public void setFcode_dialvm(int fcode_dialvm) {
        this.fcode_dialvm = fcode_dialvm;
    }

    public int getFcode_dialvm() {
        return fcode_dialvm;
    }

    /**
     * The eight accessor pairs from here to the end serve the values whose flags run from
     * enable_fcode_cfu_off to enable_fcode_dnd_on; each setter writes only its own field.
     */
    public void setFcode_cfu_off(int fcode_cfu_off) {
        this.fcode_cfu_off = fcode_cfu_off;
    }

    public int getFcode_cfu_off() {
        return fcode_cfu_off;
    }

    public void setFcode_cfu_on(int fcode_cfu_on) {
        this.fcode_cfu_on = fcode_cfu_on;
    }

    public int getFcode_cfu_on() {
        return fcode_cfu_on;
    }

    public void setFcode_cfn_off(int fcode_cfn_off) {
        this.fcode_cfn_off = fcode_cfn_off;
    }

    public int getFcode_cfn_off() {
        return fcode_cfn_off;
    }

    public void setFcode_cfn_on(int fcode_cfn_on) {
        this.fcode_cfn_on = fcode_cfn_on;
    }

    public int getFcode_cfn_on() {
        return fcode_cfn_on;
    }

    public void setFcode_cfb_off(int fcode_cfb_off) {
        this.fcode_cfb_off = fcode_cfb_off;
    }

    public int getFcode_cfb_off() {
        return fcode_cfb_off;
    }

    public void setFcode_cfb_on(int fcode_cfb_on) {
        this.fcode_cfb_on = fcode_cfb_on;
    }

    public int getFcode_cfb_on() {
        return fcode_cfb_on;
    }

    public void setFcode_dnd_off(int fcode_dnd_off) {
        this.fcode_dnd_off = fcode_dnd_off;
    }

    public int getFcode_dnd_off() {
        return fcode_dnd_off;
    }

    /**
     * A value stored here appears last in toString; for example, setFcode_dnd_on(5) makes the
     * output end with fcode_dnd_on=5}.
     */
    public void setFcode_dnd_on(int fcode_dnd_on) {
        this.fcode_dnd_on = fcode_dnd_on;
    }

    public int getFcode_dnd_on() {
        return fcode_dnd_on;
    }

    /**
     * toString joins all hundred fields as name=value entries in declaration order, separated by a
     * comma and space and wrapped in FeaturePrivilegeInfo{...}; a fresh instance prints every
     * value as 0, as in FeaturePrivilegeInfo{enable_fcode_presence_status=0, ... fcode_dnd_on=0}.
     * The labels are written by hand, so renaming a field does not change its label here, and a
     * new field appears only if a line is added for it.
     */
    @Override
    public String toString() {
        return "FeaturePrivilegeInfo{" +
                "enable_fcode_presence_status=" + enable_fcode_presence_status +
                ", fcode_presence_status=" + fcode_presence_status +
                ", enable_fcode_agentlogoff=" + enable_fcode_agentlogoff +
                ", fcode_agentlogoff=" + fcode_agentlogoff +
                ", number_seamless_transfer=" + number_seamless_transfer +
                ", enable_number_seamless_transfer=" + enable_number_seamless_transfer +
                ", park_as_extension=" + park_as_extension +
                ", prompt_record=" + prompt_record +
                ", featuredigittimeout=" + featuredigittimeout +
                ", parkedmusicclass=" + parkedmusicclass +
                ", parkingtime=" + parkingtime +
                ", context=" + context +
                ", parkpos=" + parkpos +
                ", parkext=" + parkext +
                ", fcode_seamless_transfer=" + fcode_seamless_transfer +
                ", enable_fcode_seamless_transfer=" + enable_fcode_seamless_transfer +
                ", automixmon_allow=" + automixmon_allow +
                ", automixmon=" + automixmon +
                ", automon_allow=" + automon_allow +
                ", automon=" + automon +
                ", parkcall_allow=" + parkcall_allow +
                ", parkcall=" + parkcall +
                ", atxfer_allow=" + atxfer_allow +
                ", atxfer=" + atxfer +
                ", disconnect_allow=" + disconnect_allow +
                ", disconnect=" + disconnect +
                ", blindxfer_allow=" + blindxfer_allow +
                ", blindxfer=" + blindxfer +
                ", enable_fcode_ucm_wakeup=" + enable_fcode_ucm_wakeup +
                ", fcode_ucm_wakeup=" + fcode_ucm_wakeup +
                ", enable_fcode_remote_wakeup=" + enable_fcode_remote_wakeup +
                ", fcode_remote_wakeup=" + fcode_remote_wakeup +
                ", enable_fcode_pms_status=" + enable_fcode_pms_status +
                ", enable_fcode_wakeup=" + enable_fcode_wakeup +
                ", fcode_wakeup=" + fcode_wakeup +
                ", enable_fcode_direct_phonenumber=" + enable_fcode_direct_phonenumber +
                ", fcode_direct_phonenumber=" + fcode_direct_phonenumber +
                ", enable_fcode_pms=" + enable_fcode_pms +
                ", fcode_pms_wakeup_on=" + fcode_pms_wakeup_on +
                ", fcode_pms_wakeup_off=" + fcode_pms_wakeup_off +
                ", fcode_pms_status=" + fcode_pms_status +
                ", enable_fcode_cc_cancel=" + enable_fcode_cc_cancel +
                ", enable_fcode_cc_request=" + enable_fcode_cc_request +
                ", enable_fcode_direct_vm=" + enable_fcode_direct_vm +
                ", enable_fgeneral_pickupexten=" + enable_fgeneral_pickupexten +
                ", enable_fcode_pickup=" + enable_fcode_pickup +
                ", enable_fcode_blacklist_remove=" + enable_fcode_blacklist_remove +
                ", enable_fcode_blacklist_add=" + enable_fcode_blacklist_add +
                ", enable_fcode_intercom_prefix=" + enable_fcode_intercom_prefix +
                ", enable_fcode_paging_prefix=" + enable_fcode_paging_prefix +
                ", enable_fcode_agentunpause=" + enable_fcode_agentunpause +
                ", enable_fcode_agentpause=" + enable_fcode_agentpause +
                ", enable_fcode_dialvmgroup=" + enable_fcode_dialvmgroup +
                ", enable_fcode_vmmain=" + enable_fcode_vmmain +
                ", enable_fcode_dialvm=" + enable_fcode_dialvm +
                ", remote_callforward_id=" + remote_callforward_id +
                ", fcode_rcfu_off=" + fcode_rcfu_off +
                ", fcode_rcfn_off=" + fcode_rcfn_off +
                ", fcode_rcfb_off=" + fcode_rcfb_off +
                ", fcode_rcfn=" + fcode_rcfn +
                ", fcode_rcfu=" + fcode_rcfu +
                ", fcode_rcfb=" + fcode_rcfb +
                ", enable_fcode_rcf_on=" + enable_fcode_rcf_on +
                ", enable_fcode_cfu_off=" + enable_fcode_cfu_off +
                ", enable_fcode_cfu_on=" + enable_fcode_cfu_on +
                ", enable_fcode_cfn_off=" + enable_fcode_cfn_off +
                ", enable_fcode_cfn_on=" + enable_fcode_cfn_on +
                ", enable_fcode_cfb_off=" + enable_fcode_cfb_off +
                ", enable_fcode_cfb_on=" + enable_fcode_cfb_on +
                ", enable_fcode_dnd_off=" + enable_fcode_dnd_off +
                ", enable_fcode_dnd_on=" + enable_fcode_dnd_on +
                ", fcode_inbound_mode_one=" + fcode_inbound_mode_one +
                ", fcode_inbound_mode_zero=" + fcode_inbound_mode_zero +
                ", enable_inboud_multi_mode=" + enable_inboud_multi_mode +
                ", barge_enable=" + barge_enable +
                ", fcode_barge_barge=" + fcode_barge_barge +
                ", fcode_barge_whisper=" + fcode_barge_whisper +
                ", fcode_barge_listen=" + fcode_barge_listen +
                ", fcode_cc_cancel=" + fcode_cc_cancel +
                ", fcode_cc_request=" + fcode_cc_request +
                ", fcode_direct_vm=" + fcode_direct_vm +
                ", fgeneral_pickupexten=" + fgeneral_pickupexten +
                ", fcode_pickup=" + fcode_pickup +
                ", fcode_blacklist_remove=" + fcode_blacklist_remove +
                ", fcode_blacklist_add=" + fcode_blacklist_add +
                ", fcode_intercom_prefix=" + fcode_intercom_prefix +
                ", fcode_paging_prefix=" + fcode_paging_prefix +
                ", fcode_agentunpause=" + fcode_agentunpause +
                ", fcode_agentpause=" + fcode_agentpause +
                ", fcode_dialvmgroup=" + fcode_dialvmgroup +
                ", fcode_vmmain=" + fcode_vmmain +
                ", fcode_dialvm=" + fcode_dialvm +
                ", fcode_cfu_off=" + fcode_cfu_off +
                ", fcode_cfu_on=" + fcode_cfu_on +
                ", fcode_cfn_off=" + fcode_cfn_off +
                ", fcode_cfn_on=" + fcode_cfn_on +
                ", fcode_cfb_off=" + fcode_cfb_off +
                ", fcode_cfb_on=" + fcode_cfb_on +
                ", fcode_dnd_off=" + fcode_dnd_off +
                ", fcode_dnd_on=" + fcode_dnd_on +
                '}';
    }
}
