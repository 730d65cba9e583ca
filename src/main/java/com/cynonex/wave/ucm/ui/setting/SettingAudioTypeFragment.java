/*
 * Lets the user pick AAUDIO or OPENSL as the audio type. The stored type from SharePreferenceUtil
 * decides which of the two check icons is visible. Choosing either one, by its label or its icon,
 * saves the type, applies it to the AVS configuration through AVSJsonUtil2, refreshes the icons,
 * notifies the listener and closes the dialog 200 ms later. Cancel or a tap on the background
 * closes it without a change.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.enums.AudioType;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.phone.sfu2.AVSJsonUtil2;
import com.cynonex.wavesdk.R;

/**
 * @Package : com.cynonex.wave.ucm.ui.setting
 * @Class : SettingAudioTypeFragment
 */
public class SettingAudioTypeFragment extends BaseDialogFragment {

    private ImageButton mAAudioIB;
    private ImageButton mOpenSLIB;
    private IOnAudioTypeChangedListener audioTypeChangedListener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_type, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();

        mAAudioIB = view.findViewById(R.id.ib_aaudio);
        mOpenSLIB = view.findViewById(R.id.ib_opensl);

        // Must run after both icon buttons are looked up, because it sets their visibility.
        updateAudioTypeChecked();

        view.findViewById(R.id.tv_aaduio).setOnClickListener(v -> updateAudioType(AudioType.AAUDIO));
        view.findViewById(R.id.tv_opensl).setOnClickListener(v -> updateAudioType(AudioType.OPENSL));
        view.findViewById(R.id.bt_cancel).setOnClickListener(v -> dismiss());

        mAAudioIB.setOnClickListener(v -> updateAudioType(AudioType.AAUDIO));
        mOpenSLIB.setOnClickListener(v -> updateAudioType(AudioType.OPENSL));

        // Child views that have their own click listeners handle their own taps, so only taps on
        // the remaining background reach this dismiss.
        view.setOnClickListener((v) -> dismiss());
    }

    /**
     * Saves to preferences before refreshing the icons, because updateAudioTypeChecked reads the
     * type back from preferences. The listener runs immediately, before the delayed dismiss.
     */
    private void updateAudioType(int audioType) {
        SharePreferenceUtil.setAudioType(getContext(), audioType);
        AVSJsonUtil2.setAVSAudioType(audioType);
        updateAudioTypeChecked();
        new Handler().postDelayed(() -> SettingAudioTypeFragment.this.dismiss(), 200);
        if (audioTypeChangedListener != null) {
            audioTypeChangedListener.onAudioTypeChanged(audioType);
        }
    }

    private void updateAudioTypeChecked() {
        // A stored value that matches neither constant hides both icons.
        int type = SharePreferenceUtil.getAudioType(getContext());

        mAAudioIB.setVisibility(type == AudioType.AAUDIO ? View.VISIBLE : View.INVISIBLE);
        mOpenSLIB.setVisibility(AudioType.OPENSL == type ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAudioTypeChangedListener(IOnAudioTypeChangedListener audioTypeChangedListener) {
        this.audioTypeChangedListener = audioTypeChangedListener;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is measured again on each resume.
        measureWindow(getActivity());
    }

    public interface IOnAudioTypeChangedListener {
        void onAudioTypeChanged(int type);
    }
}
