/*
 * Supplies the built-in feature codes and resolves the code a DTMF key should dial. getDefList
 * fills a shared static cache with thirteen default entries on first use. getEnabledList keeps
 * only the entries that the server's feature map knows, applies the server's codes and sorts the
 * result for the picker. getDtmf picks the code for one VpkModel from the server map, the key's
 * stored code or the cached default, in that order.
 */
package com.cynonex.wave.ucm.ui.vpk.dtmflist;

import android.text.TextUtils;

import com.cynonex.wave.ucm.bean.xml.FeatureCodeEntity;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.ui.vpk.annotation.VpkType;
import com.cynonex.wave.ucm.ui.vpk.data.VpkModel;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VpkDtmfUtils {

    /**
     * Shared cache of built-in codes, keyed by feature type; refilled with fresh entries by getEnabledList.
     */
    public static final Map<String, VpkDtmfData> DATA_MAP = new HashMap<>();

    /**
     * Orders by ascending sort key, using the tens from 10 to 130 given in getDefList.
     */
    public static final Comparator<VpkDtmfData> COMPARATOR = Comparator.comparingInt(VpkDtmfData::getSortKey);

    /**
     * Fills the cache only when it is empty and returns the map itself, so any change a caller
     * makes to the map or its entries is seen by later calls.
     */
    public static Map<String, VpkDtmfData> getDefList() {
        if (!DATA_MAP.isEmpty()) {
            return DATA_MAP;
        }

        // Each key equals the entry's type, which is also the key looked up in the server feature
        // map.
        DATA_MAP.put("voiceMailCode", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_voice_mail)
                .dtmf("*98")
                .type("voiceMailCode")
                .sortKey(10)
                .build());
        DATA_MAP.put("myMailCode", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_my_voice_mail)
                .dtmf("*97")
                .type("myMailCode")
                .sortKey(20)
                .build());
        DATA_MAP.put("dialVmGroup", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_voice_mail_group)
                .dtmf("*99")
                .type("dialVmGroup")
                .sortKey(30)
                .build());
        DATA_MAP.put("directDialVoicemail", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_call_voice_mail)
                .dtmf("*")
                .type("directDialVoicemail")
                .sortKey(40)
                .build());
        DATA_MAP.put("agentPause", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_seat_pause)
                .dtmf("*83")
                .type("agentPause")
                .sortKey(50)
                .build());
        DATA_MAP.put("agentUnpause", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_seat_resum)
                .dtmf("*84")
                .type("agentUnpause")
                .sortKey(60)
                .build());
        DATA_MAP.put("agentLogoff", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_seat_out)
                .dtmf("*85")
                .type("agentLogoff")
                .sortKey(70)
                .build());
        DATA_MAP.put("pickup", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_answer_call)
                .dtmf("**")
                .type("pickup")
                .sortKey(80)
                .build());
        DATA_MAP.put("numberSeamlessTransfer", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_answer_other_call)
                .dtmf("*45")
                .type("numberSeamlessTransfer")
                .sortKey(90)
                .build());
        DATA_MAP.put("pickupExten", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_pick_up)
                .dtmf("*8")
                .type("pickupExten")
                .sortKey(100)
                .build());
        DATA_MAP.put("wakeup", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_wack_up_call)
                .dtmf("*35")
                .type("wakeup")
                .sortKey(110)
                .build());
        DATA_MAP.put("remoteWakeup", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_remote_wack_up_call_service)
                .dtmf("*37")
                .type("remoteWakeup")
                .sortKey(120)
                .build());
        DATA_MAP.put("pmsStatus", VpkDtmfData.newBuilder()
                .titleRes(R.string.vpk_dtmf_update_remote_room_state)
                .dtmf("*23")
                .type("pmsStatus")
                .sortKey(130)
                .build());
        return DATA_MAP;
    }

    public static List<VpkDtmfData> getEnabledList() {
        // New list of the cached objects; the cache is then refilled with fresh entries, so setDtmf
        // below leaves the cached default code untouched.
        List<VpkDtmfData> list = new ArrayList<>(getDefList().values());
        DATA_MAP.clear();
        getDefList();
        // The server's feature entities for argument 0, keyed by the same type strings as
        // DATA_MAP.
        Map<String, FeatureCodeEntity> entityMap = SipIMConnectManager.instance().getFeatureIdle(0).getEntityMap();
        Iterator<VpkDtmfData> iterator = list.iterator();
        while (iterator.hasNext()) {
            VpkDtmfData next = iterator.next();
            FeatureCodeEntity entity = entityMap.get(next.getType());
            // Types missing from the server map are dropped; for example, with no "pmsStatus"
            // entry, that row is not offered.
            if (null == entity) {
                iterator.remove();
                continue;
            }
            // An empty server code keeps the default, so "myMailCode" stays "*97"; a non-empty
            // code replaces it in the listed copy only.
            if (!TextUtils.isEmpty(entity.getCode())) {
                next.setDtmf(entity.getCode());
            }
        }
        // Sorting is needed because values() from the HashMap has no set order.
        list.sort(COMPARATOR);
        return list;
    }

    /**
     * Returns null for a null model or any non-DTMF type; a DTMF key with no subtype gets its
     * stored mDtmf unchanged. For example, subtype "myMailCode" with server code "*970" gives
     * "*970". With no server code and an empty mDtmf it gives the default "*97", and an unknown
     * subtype with neither gives null.
     */
    public static String getDtmf(VpkModel vpkData) {
        if (null == vpkData) {
            return null;
        }
        if (vpkData.getType() != VpkType.DTMF) {
            return null;
        }
        String type = vpkData.getDtmfType();
        if (TextUtils.isEmpty(type)) {
            return vpkData.getDtmf();
        }
        // Prefer the server's feature code, then the stored dtmf, then the built-in default
        FeatureCodeEntity entity = SipIMConnectManager.instance().getFeatureIdle(0).getEntityMap().get(type);
        if (null != entity && !TextUtils.isEmpty(entity.getCode())) {
            return entity.getCode();
        }
        if (!TextUtils.isEmpty(vpkData.getDtmf())) {
            return vpkData.getDtmf();
        }
        // Fall back to the built-in default.
        VpkDtmfData dtmfData = getDefList().get(type);
        if (null != dtmfData) {
            return dtmfData.getDtmf();
        }
        return null;
    }
}
