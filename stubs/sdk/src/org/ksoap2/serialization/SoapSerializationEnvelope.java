// Stand-in for the kSOAP2 library's SoapSerializationEnvelope: builds the SOAP 1.1 request and holds the parsed answer.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Set for .NET services; the request format used here already suits them. */
	public boolean dotNet;

	/** The answer text, a SoapFault, or null. */
	private Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** Returns the answer text, or null when the response element had no child. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		return bodyIn;
	}

	/** The request document for bodyOut. */
	public String toRequestXml() {
		StringBuilder out = new StringBuilder();
		out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		out.append("<soap:Envelope xmlns:soap=\"").append(ENV_NS).append("\"><soap:Body>");
		if (bodyOut instanceof SoapObject)
			((SoapObject) bodyOut).writeTo(out);
		else if (bodyOut != null)
			out.append(SoapObject.escape(String.valueOf(bodyOut)));
		out.append("</soap:Body></soap:Envelope>");
		return out.toString();
	}

	/**
	 * Reads a response document and stores its result: the text of the first child of the
	 * element inside Body, or a SoapFault for a soap:Fault.
	 */
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser p = factory.newPullParser();
		p.setInput(in, null);
		bodyIn = null;

		// Find soap:Body.
		int type = p.next();
		while (!(type == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV_NS.equals(p.getNamespace()))) {
			if (type == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("No SOAP Body in response");
			type = p.next();
		}
		// First element inside Body: the method response or a fault.
		type = p.nextTag();
		if (type != XmlPullParser.START_TAG)
			throw new XmlPullParserException("Empty SOAP Body in response");
		if ("Fault".equals(p.getName()) && ENV_NS.equals(p.getNamespace())) {
			bodyIn = new SoapFault(readFaultString(p));
			return;
		}
		// First child of the response element, if any.
		type = p.nextTag();
		if (type == XmlPullParser.START_TAG)
			bodyIn = readText(p);
	}

	private static String readFaultString(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = p.getDepth();
		String faultString = null;
		int type = p.next();
		while (!(type == XmlPullParser.END_TAG && p.getDepth() == depth)) {
			if (type == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Unexpected end of SOAP fault");
			if (type == XmlPullParser.START_TAG && p.getDepth() == depth + 1 && "faultstring".equals(p.getName()))
				faultString = readText(p);
			type = p.next();
		}
		return faultString != null ? faultString : "SOAP fault";
	}

	/** Text content of the current element (nested elements' text included); leaves the parser on its end tag. */
	private static String readText(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = p.getDepth();
		StringBuilder text = new StringBuilder();
		int type = p.next();
		while (!(type == XmlPullParser.END_TAG && p.getDepth() == depth)) {
			if (type == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Unexpected end of document");
			if (type == XmlPullParser.TEXT)
				text.append(p.getText());
			type = p.next();
		}
		return text.toString();
	}
}
