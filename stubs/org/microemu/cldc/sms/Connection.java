/*
 * Stand-in for the phone's SMS service, which MicroEmulator 2.0.4 lacks. Its Connector opens
 * "sms://<number>" through this class; send prints the address and the text to standard output
 * instead of sending a message.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        this.address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("unsupported message type: " + type);
        }
        return new Text();
    }

    public void send(Message message) {
        System.out.println("SMS to " + this.address + ": " + ((Text) message).payload);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String payload;

        public void setPayloadText(String data) {
            this.payload = data;
        }
    }
}
