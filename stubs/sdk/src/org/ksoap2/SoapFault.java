// Stand-in for the kSOAP2 library's SOAP fault: a server-side fault, with its faultstring as the message.
package org.ksoap2;

import java.io.IOException;

/**
 * Unlike kSOAP2's SoapFault, there are no faultcode or faultstring fields; the fault string exists
 * only as the exception message.
 */
public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
