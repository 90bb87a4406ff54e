package com.belmetix.mobile.utilities;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the SDK's strings file, each entry a {@code <string name="...">text</string>}, into the
 * properties given; a name read again overrides the earlier value.
 */
public class BelmetixStringsHandler extends DefaultHandler {

	private Properties properties;
	private String name;
	private StringBuilder text = new StringBuilder();

	public BelmetixStringsHandler(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Either name is checked, since which one the parser fills depends on whether it is
		// namespace-aware.
		if ("string".equals(qName) || "string".equals(localName)) {
			name = attributes.getValue("name");
			// Clears text left over from the previous entry.
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// One entry's text may arrive in several chunks, so it is appended. Text outside an entry
		// is dropped.
		if (name != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (name != null) {
			properties.setProperty(name, text.toString());
			// Once name is reset, closing tags of enclosing elements store nothing.
			name = null;
		}
	}
}
