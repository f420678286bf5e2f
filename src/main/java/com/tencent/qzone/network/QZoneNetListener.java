package com.tencent.qzone.network;

import android.os.Bundle;

/**
 * Callbacks of a QZoneNetTask; they come from the task's own thread.
 */
public interface QZoneNetListener {
    void onConnectionOpen();

    void onConnectionClose();

    void onConnectionRecieveData(byte data[], int length);

    void onConnectionError(int code, String msg, int requesttype);

    /**
     * Always the last call of a task, whatever the outcome.
     */
    void onConnectionFinish(Bundle reqBundle);
}
