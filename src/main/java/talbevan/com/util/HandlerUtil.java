/*
 * Static slots for handlers that pages and the service publish, with send helpers that skip an
 * empty slot. A message to a handler is handled on that handler's thread.
 */
package talbevan.com.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Handlers that pages and the background service publish so that others can message them. A
 * handler that was never published is null, and messages to it are dropped.
 */
public class HandlerUtil {

    /**
     * Plain static fields: whoever publishes a handler keeps it here until it sets the field
     * again.
     */
    public static Handler handler_service;
    public static Handler handler_PageBackGroundMode;

    public static void sendMessage(Handler handler, int what) {
        // Only the what code is sent.
        if (handler != null) handler.sendEmptyMessage(what);
    }

    /**
     * The string travels in the message's data under "message".
     */
    public static void sendStringMessage(Handler handler, String message, int what) {
        // A null handler drops the message, as in sendMessage.
        if (handler == null) return;
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("message", message);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
