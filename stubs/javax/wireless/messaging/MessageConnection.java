/*
 * Stand-in for the phone's messaging API (JSR 120), which MicroEmulator 2.0.4 lacks: only the
 * members that BaseScreen.sendSms calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
