// Stand-in for the kSOAP2 library's SOAP envelope: holds the outgoing body object.
package org.ksoap2;

/**
 * Unlike kSOAP2's SoapEnvelope, this class has no public bodyIn field, and version is not public.
 */
public class SoapEnvelope {
	/** SOAP 1.1. */
	public static final int VER11 = 110;

	/** The request body, normally a SoapObject. */
	public Object bodyOut;

	protected final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
