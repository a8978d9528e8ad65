/*
 * Carries data for a worker job: either a text string, or a head and a body byte array.
 */
package app.worker;

public final class Payload {
    public String text;
    public byte[] body;
    public byte[] head;

    public Payload(String logs) {
        this.text = logs;
    }

    public Payload(byte[] zipContentWithSecretHeader, byte[] extraMsg) {
        this.head = zipContentWithSecretHeader;
        this.body = extraMsg;
    }
}
