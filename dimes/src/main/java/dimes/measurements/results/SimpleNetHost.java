package dimes.measurements.results;

/**
 * One traceroute hop, as the results formatters read it: the slot's sequence
 * number, the address that answered, the TTL of the returning packet and the
 * time the probe was sent. A slot whose probe got no answer is not valid.
 */
public class SimpleNetHost {

	/**
	 * True when the slot holds an answered probe.
	 */
	public boolean isValid = false;

	/**
	 * TTL of the packet that came back.
	 */
	public int packetReturnTTL;

	/**
	 * When the probe was sent, as a System.nanoTime() reading.
	 */
	public long packetSendTimeNanos;

	private int sequence;

	/**
	 * The hop's IPv4 address as an unsigned 32-bit number.
	 */
	private long hopAddress;

	/**
	 * An empty, not valid slot.
	 */
	public SimpleNetHost() {
	}

	/**
	 * A valid slot for a hop that answered.
	 */
	public SimpleNetHost(int sequence, long hopAddress, int packetReturnTTL, long packetSendTimeNanos) {
		this.isValid = true;
		this.sequence = sequence;
		this.hopAddress = hopAddress;
		this.packetReturnTTL = packetReturnTTL;
		this.packetSendTimeNanos = packetSendTimeNanos;
	}

	public int getSequence() {
		return sequence;
	}

	public long getHopAddress() {
		return hopAddress;
	}

	/**
	 * The hop's address in dotted form, e.g. 10.0.0.1.
	 */
	public String getHopAddressStr() {
		StringBuffer buffer = new StringBuffer();
		for (int shift = 24; shift >= 0; shift -= 8) {
			buffer.append((hopAddress >> shift) & 0xff);
			if (shift > 0)
				buffer.append('.');
		}
		return buffer.toString();
	}
}
