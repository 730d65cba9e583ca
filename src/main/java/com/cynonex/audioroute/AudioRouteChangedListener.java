/*
 * Keeps one process-wide list of route listeners and broadcasts route updates to them. Callers
 * register or unregister through the singleton, and the static sendAudioRouteUpdate walks that
 * same list, calling onAudioRouteUpdate on each entry; onAudioRouteChanged has an empty default
 * and nothing here calls it.
 */
package com.cynonex.audioroute;

import java.util.ArrayList;
import java.util.List;

public class AudioRouteChangedListener {
    public static final String TAG = AudioRouteChangedListener.class.getSimpleName();
    private final List<InnerListener> mListenerList = new ArrayList<>();

    private AudioRouteChangedListener(){}

    private static class InstanceHolder{
        private static final AudioRouteChangedListener INSTANCE = new AudioRouteChangedListener();
    }

    public static AudioRouteChangedListener getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public static void sendAudioRouteUpdate(){
        AudioLog.i(TAG, "sendAudioRouteUpdate: ");
        List<InnerListener> listenerList = getInstance().mListenerList;
        for (InnerListener listener : listenerList) {
            listener.onAudioRouteUpdate();
        }
    }

    public void register(InnerListener listener){
        // Duplicate registrations are ignored, so each registered listener is notified at most
        // once per update.
        if(mListenerList.contains(listener)){
            return;
        }
        mListenerList.add(listener);
    }

    public void unregister(InnerListener listener){
        mListenerList.remove(listener);
    }

    public interface InnerListener {
        void onAudioRouteUpdate();

        default void onAudioRouteChanged(){

        }
    }
}
