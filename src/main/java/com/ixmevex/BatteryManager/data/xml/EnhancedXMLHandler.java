/*
 * Builds the XMLElement tree for a successful reply through XMLHandler's hooks. elementStack,
 * keyed by index, works as a stack of open elements, and its top entry is the parent of each new
 * tag.
 */
package com.ixmevex.BatteryManager.data.xml;

import com.ixmevex.BatteryManager.data.XMLHandler;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EnhancedXMLHandler extends XMLHandler<EnhancedXMLData> {

	private HashMap<Integer, XMLElement> elementStack = new HashMap<Integer, XMLElement>();

	private int index = 0;

	@Override
	protected EnhancedXMLData createData(String expires, String background) {
		// Repeats XMLData's string parsing because that constructor is package-private to another
		// package.
		long temp;
		try {
			temp = Long.parseLong(expires);
		} catch (Exception e) {
			temp = 0;
		}
		boolean bteemp = !"false".equalsIgnoreCase(background);

		return new EnhancedXMLData(temp, bteemp);
	}

	@Override
	protected void startElement(String localName, Attributes atts)
			throws SAXException {
		// Null when index is 0, that is for the root's direct children, which are linked to no
		// parent.
		XMLElement last = elementStack.get(this.index);
		this.index += 1;
		XMLElement element = new XMLElement();
		element.mName = localName;
		element.mDepth = getDepth();
		parseAtts(element, atts);
		this.elementStack.put(this.index, element);
		// 组件XMLElement树
		if (last != null)
			last.mChilds.add(element);
	}

	@Override
	protected void endElement(String localName) throws SAXException {
		XMLElement xmlElement = this.elementStack.remove(this.index);
		xmlElement.mContent = getContent();
		xmlElement.mParent = this.elementStack.get(this.index - 1);
		this.index -= 1;
		// getDepth still holds the closing element's depth here, so depth 1 means a direct child
		// of the root.
		if (getDepth() == 1)//每次添加第一层的元素到元素列表中
			this.mData.elements.add(xmlElement);
	}

	private void parseAtts(XMLElement element, Attributes atts) {
		int attsCount = atts.getLength();
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < attsCount; i++) {
			map.put(atts.getLocalName(i), atts.getValue(i));
			element.mProps.add(map);
		}
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
	}

}
