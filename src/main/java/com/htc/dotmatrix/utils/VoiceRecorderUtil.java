/*
 * Builds broadcast commands that tell a sound recorder service to stop, pause or resume, and
 * splits a recording progress in milliseconds into its minute and second parts for display. The
 * three send methods use the same action string and extra key and differ only in the command
 * value. The two time helpers are independent of each other and keep no state.
 */
package com.htc.dotmatrix.utils;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

/**
 * The Class VoiceRecorderUtil.
 *
 */
public class VoiceRecorderUtil {

    public static final String PERMISSION_APP_MEDIA = "com.htc.permission.APP_MEDIA";
    public static final String PROGRESS = "sampleLength";
    public static final String RECOVER_PROGRESS = "recording_progress";
    public static final int STATE_STOP = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSE = 2;

    /** The Constant EXTRA_NAME_STATE. */
    public static final String EXTRA_NAME_STATE = "state";

    // Service command
    public class IntentSender {
        public static final String EXTRA = "command";
        public static final String SERVICE_COMMAND = "com.htc.soundrecorder.recordingservicecommand";
        public static final String VALUE_STOP = "stoprecord";
        public static final String VALUE_PAUSE = "pauserecord";
        public static final String VALUE_RESUME = "resumerecord";

    }

    /**
     * The Class EventReceiver.
     */
    // Event
    public class EventReceiver {
        public static final String RECORDING_STATE_REQUEST = "com.htc.soundrecorder.staterequest";
        public static final String RECORDING_START = "com.htc.soundrecorder.recordingstarted";
        public static final String RECORDING_STOP = "com.htc.soundrecorder.recordingstopped";
        public static final String RECORDING_PAUSE = "com.htc.soundrecorder.recordingpaused";
        public static final String RECORDING_RESUME = "com.htc.soundrecorder.recordingresumed";
    }

    /**
     * Send stop intent.
     *
     * @param context
     *            the context
     */
    public static void sendStopIntent(Context context) {
        Intent intent = new Intent(IntentSender.SERVICE_COMMAND);
        intent.putExtra(IntentSender.EXTRA, IntentSender.VALUE_STOP);
        // Only receivers holding PERMISSION_APP_MEDIA get this broadcast, and the same permission
        // is used for all three commands.
        context.sendBroadcast(intent, PERMISSION_APP_MEDIA);
    }

    /**
     * Send pauset intent.
     *
     * @param context
     *            the context
     */
    public static void sendPausetIntent(Context context) {
        Intent intent = new Intent(IntentSender.SERVICE_COMMAND);
        intent.putExtra(IntentSender.EXTRA, IntentSender.VALUE_PAUSE);
        context.sendBroadcast(intent, PERMISSION_APP_MEDIA);
    }

    /**
     * Send resume intent.
     *
     * @param context
     *            the context
     */
    public static void sendResumeIntent(Context context) {
        Intent intent = new Intent(IntentSender.SERVICE_COMMAND);
        intent.putExtra(IntentSender.EXTRA, IntentSender.VALUE_RESUME);
        context.sendBroadcast(intent, PERMISSION_APP_MEDIA);
    }

    /**
     * Returns the minutes within the current hour, so whole hours are dropped. For example,
     * 3,725,000 ms (1 h 2 min 5 s) gives toHours 1 and toMinutes 62, and 62 - 60 = 2. Zero or
     * negative progress returns 0.
     */
    public static long getMinutes(long progress) {
        long mm = 0;
        if (progress > 0) {
            int dtHours = (int) TimeUnit.MILLISECONDS.toHours(progress);
            if (dtHours >= 1) {
                int dtMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(progress);
                mm = (int) (dtMinutes - TimeUnit.HOURS.toMinutes(dtHours));
            } else {
                // Under one hour the total minutes already are the minute part, so 125,000 ms
                // gives 2.
                mm = (int) TimeUnit.MILLISECONDS.toMinutes(progress);
            }
        }
        return mm;
    }

    /**
     * Returns the seconds within the current minute. It subtracts the whole hours and the leftover
     * minutes from the total seconds, so 3,725,000 ms gives 3725 - 3600 - 120 = 5. Zero or
     * negative progress returns 0.
     */
    public static long getSeconds(long progress) {
        long ss = 0;
        if (progress > 0) {
            int dtHours = (int) TimeUnit.MILLISECONDS.toHours(progress);
            if (dtHours >= 1) {
                int dtMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(progress);
                int restMinutes = (int) (dtMinutes - TimeUnit.HOURS.toMinutes(dtHours));
                ss = (int) (TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.HOURS.toSeconds(dtHours)
                        - TimeUnit.MINUTES.toSeconds(restMinutes));
            } else {
                int dtMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(progress);
                // Under one hour only whole minutes need removing, so 125,000 ms gives 125 - 120 =
                // 5.
                ss = (int) (TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(dtMinutes));
            }
        }
        return ss;
    }
}
