/*
 * Base class for per-agent message responses. It holds the handshake, data and timeout flags plus
 * the data body, and it keeps the response type in step with the flags whenever they are set.
 */
package dimes.rendezvous.message.response;

public abstract class PeerMessageResponse extends PeerResponse {

    public PeerMessageResponse(String messageType) {
        super(messageType);
    }

    protected boolean timeExceeded = false;
    protected boolean fin = false;
    protected boolean ack = false;
    protected String messageData;
    protected boolean syn = false;
    protected boolean isMessage = false;


    public boolean isFin() {
        return fin;
    }

    public boolean isAck() {
        return ack;
    }

    public boolean isTimeoutExceeded() {
        return timeExceeded;
    }

    public String getMessage() {
        return messageData;
    }

    public boolean isSyn() {
        return syn;
    }

    public boolean isMessage() {
        return isMessage;
    }

    /**
     * The response type follows the last set flag in the order ack, fin, syn, data, time.exceeded;
     * for example, ack and syn together give "syn". With all flags false the type is left as it
     * was.
     */
    public void setFlags(boolean ackFlag, boolean synFlag, boolean finFlag,
          boolean messageFlag,
          boolean timeExceededFlag) {
        this.ack = ackFlag;
        this.syn = synFlag;
        this.fin = finFlag;
        this.isMessage = messageFlag;
        this.timeExceeded = timeExceededFlag;

        String aMessageType = null;
        if (ack) {
            aMessageType = "ack";
        }
        if (fin) {
            aMessageType = "fin";
        }
        if (syn) {
            aMessageType = "syn";
        }
        if (isMessage) {
            aMessageType = "data";
        }
        if (timeExceeded) {
            aMessageType = "time.exceeded";
        }

        if (aMessageType != null) {
            super.setResponseType(aMessageType);
        }

    }

    /**
     * Copies the five flags from a status object through the same type derivation.
     */
    public void setFlags(ResponseStatus status) {
        setFlags(status.isAck, status.isSyn, status.isFin,
              status.isMessage, status.isTimeoutExceeded);
    }
}
