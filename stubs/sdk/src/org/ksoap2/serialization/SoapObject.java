// Stand-in for the kSOAP2 library's SoapObject: a SOAP method call with named properties, kept in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike kSOAP2's SoapObject, properties can only be added here and never read back.
 */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> propertyNames = new ArrayList<String>();
	private final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	/** Writes this object as the XML element of a SOAP body. */
	void writeTo(StringBuilder out) {
		out.append('<').append(name);
		if (namespace != null)
			out.append(" xmlns=\"").append(escape(namespace)).append('"');
		out.append('>');
		for (int i = 0; i < propertyNames.size(); i++) {
			String prop = propertyNames.get(i);
			out.append('<').append(prop).append('>');
			out.append(escape(String.valueOf(propertyValues.get(i))));
			out.append("</").append(prop).append('>');
		}
		out.append("</").append(name).append('>');
	}

	static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}
