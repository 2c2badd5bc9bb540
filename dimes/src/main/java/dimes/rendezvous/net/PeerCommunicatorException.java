/*
 * Wraps another exception. getMessage and printStackTrace both defer to it, so the wrapped
 * exception must not be null.
 */
package dimes.rendezvous.net;

public class PeerCommunicatorException extends Exception {
	
	private Exception cause; 
	
	public PeerCommunicatorException(Exception e) {
		cause = e;
	}

	public void printStackTrace(){
		super.printStackTrace();
		cause.printStackTrace();
	};
	
	public String getMessage() {
		return (cause.getMessage());
	}
}
