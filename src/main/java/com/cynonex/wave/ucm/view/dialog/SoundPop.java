/*
 * Bottom dialog that lists the audio routes available to one call line and lets the user switch
 * between them. getSoundChannelList builds the rows from the line's router and from
 * AudioRouteManager, and the constructor binds them to a ListView. A tap closes the dialog, tells
 * the caller when the row was not already selected, maps the row type to a CallAudioState route
 * and sends a route request for the line. While the dialog is attached to a window it is
 * registered with AudioRouteListener, so each route update rebuilds the rows through
 * notifyDataSetChanged. Dismissal, from the cancel button, a touch outside or a row tap, is
 * forwarded to the InnerListener.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.telecom.CallAudioState;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.data.AudioDeviceData;
import com.cynonex.audioroute.listener.AudioBtPermissionListener;
import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.audioroute.listener.IAudioRouter;
import com.cynonex.audioroute.telecom.TelecomAudioRouter;
import com.cynonex.audioroute.utils.AudioRouteListManager;
import com.cynonex.audioroute.utils.AudioRouteUtils;
import com.cynonex.wave.ucm.bean.SoundChannelData;
import com.cynonex.wave.ucm.bean.SoundChannelListData;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.enums.SoundChannelType;
import com.cynonex.wave.ucm.ui.phone.SoundChannelAdapter;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class SoundPop extends AbsBottomDialog
        implements AudioRouteListener.InnerListener, DialogInterface.OnDismissListener {
    public static final String TAG = "SoundPop";

    private final SoundChannelAdapter mSelectAdapter;
    /**
     * Optional caller callback; every use is null-checked, so the dialog also works without one.
     */
    private final InnerListener mListener;
    /**
     * Line whose router supplies the rows on refresh and which receives the route request.
     */
    private final int mLineId;
    /**
     * Shown only while the list data sets its showBtPermission flag, at construction and on each
     * refresh.
     */
    private final View mRequestBtPermissionButton;

    /**
     * SoundPop
     *
     * @param context     Context
     * @param listener    InnerListener
     * @param cancellable boolean
     * @param lineId      int
     * @param listBean    SoundChannelListData
     */
    public SoundPop(
            Context context,
            InnerListener listener,
            boolean cancellable,
            int lineId,
            SoundChannelListData listBean) {
        super(context);

        setContentView(R.layout.ucm_sound);
        setCanceledOnTouchOutside(true);

        mListener = listener;
        // The dialog is its own dismiss listener, so every way of closing it reaches onDismiss and
        // then mListener.onDismiss.
        setOnDismissListener(this);

        final ListView listView = findViewById(R.id.sound_listview);
        // The cancel button only dismisses; it sends no route request.
        View.OnClickListener clickListener = v -> dismiss();
        findViewById(R.id.sound_bt_cancel).setOnClickListener(clickListener);
        mRequestBtPermissionButton = findViewById(R.id.request_bt_permission_button);
        boolean showRequestPermission = listBean.isShowBtPermission();
        mRequestBtPermissionButton.setVisibility(
                showRequestPermission ? View.VISIBLE : View.GONE);
        mRequestBtPermissionButton.setOnClickListener(
                v -> {
                    // The permission request runs only when the dialog was built with an Activity
                    // context; with any other context the button does nothing. The callback given
                    // to PermissionManage hands control to
                    // AudioBtPermissionListener.handleOnGrantBtPermission.
                    if (context instanceof Activity) {
                        List<String> permission = new ArrayList<>();
                        permission.add(Manifest.permission.BLUETOOTH_CONNECT);
                        PermissionManage.instance()
                                .hasPermission(
                                        context,
                                        permission,
                                        permissionBean ->
                                                AudioBtPermissionListener.instance().handleOnGrantBtPermission());
                    }
                });

        mSelectAdapter = new SoundChannelAdapter(context, listBean.getDataList());
        mLineId = lineId;

        listView.setAdapter(mSelectAdapter);
        listView.setOnItemClickListener(
                (parent, view, position, id) -> {
                    UCMLog.d(TAG, "setOnItemClickListener");

                    // The dialog closes before the route request is sent, so every row tap also
                    // ends in onDismiss.
                    dismiss();

                    SoundChannelData info = mSelectAdapter.getItem(position);

                    // Only a row that was not already selected counts as a user change; tapping
                    // the current route still sends the request but does not call
                    // onUserChangedAudioRoute.
                    if (!info.isSelected()) {
                        if (mListener != null) {
                            mListener.onUserChangedAudioRoute();
                        }
                    }

                    int audioRouteType;

                    // EARPHONE rows, and any other type without its own case, map to
                    // ROUTE_EARPIECE.
                    switch (info.getType()) {
                        case SPEAKER:
                            audioRouteType = CallAudioState.ROUTE_SPEAKER;
                            break;
                        case HEADSET:
                            audioRouteType = CallAudioState.ROUTE_WIRED_HEADSET;
                            break;
                        case BLUETOOTH:
                            audioRouteType = CallAudioState.ROUTE_BLUETOOTH;
                            break;
                        default:
                            audioRouteType = CallAudioState.ROUTE_EARPIECE;
                            break;
                    }

                    // Only Bluetooth rows are built with an address, so the address tells the
                    // router which of several Bluetooth devices to use.
                    AudioRouteListener.sendRequestRouteAudio(mLineId, audioRouteType, info.getBtAddress());
                });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with the unregister in onDetachedFromWindow, so updates
        // reach the dialog only while it has a window.
        AudioRouteListener.getInstance().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AudioRouteListener.getInstance().unregister(this);
    }

    public void notifyDataSetChanged() {
        // Updates that arrive while the dialog is hidden are ignored; the rows are not rebuilt
        // until a later update arrives while it is showing.
        if (!isShowing()) {
            return;
        }

        // The whole list is rebuilt from the router rather than patched, so the selection flags
        // always match the current route.
        SoundChannelListData listBean = getSoundChannelList(mLineId);
        if (mSelectAdapter != null) {
            mSelectAdapter.setupDataList(listBean.getDataList());
        }

        if (mRequestBtPermissionButton != null) {
            boolean showRequestPermission = listBean.isShowBtPermission();
            mRequestBtPermissionButton.setVisibility(
                    showRequestPermission ? View.VISIBLE : View.GONE);
        }

        UCMLog.i(TAG, "the audio channels is changed");
    }

    /**
     * Static, so a caller can build the first list with it and pass that list to the constructor.
     * Row order is the speaker first, then the headset or the earpiece, then the Bluetooth rows.
     */
    public static SoundChannelListData getSoundChannelList(int lineId) {
        List<SoundChannelData> infoLinkedList = new ArrayList<>();
        IAudioRouter audioRouter = AudioRouteListManager.get(lineId);
        AudioDeviceData currBtConnectData = audioRouter.getCurrAudioDevice();
        Context context = UCMConfig.instance().getLanguageContext();

        boolean showRequestBtPermissionArea = false;
        // Every selection flag below is derived from this route of the current device.
        int currAudioRoute = currBtConnectData.getRoute();

        SoundChannelData speakerOn = SoundChannelData.newBuilder()
                .iconRes(R.mipmap.icon_handsfree)
                .titleRes(R.string.voice_speaker)
                .selected(currAudioRoute == CallAudioState.ROUTE_SPEAKER)
                .type(SoundChannelType.SPEAKER)
                .build();
        infoLinkedList.add(speakerOn);

        // The headset and earpiece rows exclude each other: a connected wired headset hides the
        // earpiece row.
        if (AudioRouteManager.instance().isWiredHeadsetConnected()) {
            SoundChannelData headset = SoundChannelData.newBuilder()
                    .iconRes(R.mipmap.icon_headset)
                    .titleRes(R.string.headset)
                    .selected(currAudioRoute == CallAudioState.ROUTE_WIRED_HEADSET)
                    .type(SoundChannelType.HEADSET)
                    .build();
            infoLinkedList.add(headset);
        } else if (AudioRouteManager.instance().hasBuiltinEarpiece()) {
            SoundChannelData earpiece = SoundChannelData.newBuilder()
                    .iconRes(R.mipmap.icon_handset)
                    .titleRes(R.string.earpiece)
                    .selected(currAudioRoute == CallAudioState.ROUTE_EARPIECE)
                    .type(SoundChannelType.EARPHONE)
                    .build();
            infoLinkedList.add(earpiece);
        }

        // No Bluetooth row is added when the router reports no supported Bluetooth devices.
        if (audioRouter.hasSupportBtDevices()) {
            List<AudioDeviceData> devices = audioRouter.getBtDevicesForShow();
            if (!devices.isEmpty()) {
                // With a single device the current route decides the selection instead of the address
                boolean singleDevice = devices.size() == 1;
                for (AudioDeviceData audioDeviceData : devices) {
                    // With several devices the row whose address equals the current device's
                    // address is selected; for example, devices A and B with B current select only
                    // B. TextUtils.equals also treats two null addresses as equal.
                    boolean selected =
                            TextUtils.equals(
                                    audioDeviceData.getBtAddress(), currBtConnectData.getBtAddress());
                    if (singleDevice) {
                        selected = currAudioRoute == CallAudioState.ROUTE_BLUETOOTH;
                    }
                    SoundChannelData soundChannelData =
                            SoundChannelData.newBuilder()
                                    .iconRes(R.mipmap.icon_bluetooth_earphone)
                                    .titleStrings(audioDeviceData.getName(context))
                                    .btAddress(audioDeviceData.getBtAddress())
                                    .selected(selected)
                                    .type(SoundChannelType.BLUETOOTH)
                                    .build();
                    infoLinkedList.add(soundChannelData);
                }
            } else {
                // With no device to show, the permission button is asked for only when all three
                // hold: the router is a TelecomAudioRouter, the Bluetooth connect permission is
                // missing, and the router reports more than one supported device.
                showRequestBtPermissionArea =
                        audioRouter instanceof TelecomAudioRouter
                                && !AudioRouteUtils.hasBtConnectPermission()
                                && audioRouter.getSupportBtDevices().size() > 1;

                // A single generic Bluetooth row stands in for the hidden devices. It takes the
                // current device's name only when Bluetooth is the active route and that name is
                // not empty, and otherwise the generic bluetooth string.
                boolean selected = currAudioRoute == CallAudioState.ROUTE_BLUETOOTH;
                String nameString = context.getString(R.string.bluetooth);
                if (selected) {
                    String name = currBtConnectData.getName(context);
                    if (!TextUtils.isEmpty(name)) {
                        nameString = name;
                    }
                }
                SoundChannelData soundChannelData =
                        SoundChannelData.newBuilder()
                                .iconRes(R.mipmap.icon_bluetooth_earphone)
                                .titleStrings(nameString)
                                .selected(selected)
                                .type(SoundChannelType.BLUETOOTH)
                                .build();
                infoLinkedList.add(soundChannelData);
            }
        }
        return SoundChannelListData.newBuilder()
                .dataList(infoLinkedList)
                .showBtPermission(showRequestBtPermissionArea)
                .build();
    }

    @Override
    public void onAudioRouteUpdate() {
        // The interface's default handling runs first, and then the visible list is refreshed.
        AudioRouteListener.InnerListener.super.onAudioRouteUpdate();
        notifyDataSetChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Callbacks to the dialog's owner: onDismiss fires on every close, and onUserChangedAudioRoute
     * fires only when an unselected row is tapped.
     */
    public interface InnerListener {
        void onDismiss();

        void onUserChangedAudioRoute();
    }
}
