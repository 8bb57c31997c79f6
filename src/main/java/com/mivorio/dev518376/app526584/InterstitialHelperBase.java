/*
 * Keeps static audio state shared by all subclasses: a broadcast receiver reads a playback state
 * from each matching intent, and when a pause arrives while awaitingAudioResume is set it records
 * the paused AudioItem in currentAudio and clears the flag.
 */
package com.mivorio.dev518376.app526584;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import com.mivorio.dev518376.app526584.AudioService.PlaybackState;

public abstract class InterstitialHelperBase {
    static AudioItem currentAudio = null;
    static boolean awaitingAudioResume = false;

    static LocalBroadcastManager localBroadcastManager = null;
    static AudioServiceReceiver audioServiceReceiver = null;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String stateParam = intent.getStringExtra("");
                // Enum.valueOf throws if the extra is missing or is not a PlaybackState name; of
                // the valid states, only Paused changes anything.
                PlaybackState state = PlaybackState.valueOf(stateParam);
                switch (state) {
                    case Paused:
                        if (awaitingAudioResume) {
                            currentAudio = (AudioItem) intent.getParcelableExtra("");
                            awaitingAudioResume = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
