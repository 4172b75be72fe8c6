/*
 * Success result that keeps the reply as a tree of XMLElement and answers name lookups over a
 * flattened copy. elements holds the root's direct children. toFlat walks them depth first into
 * flatElements. containElement and getElementByName fill that list on first use and reuse it while
 * it is non-empty.
 */
package com.ixmevex.BatteryManager.data.xml;

import com.ixmevex.BatteryManager.data.XMLData;

import java.util.ArrayList;

public class EnhancedXMLData extends XMLData {

	private static final long serialVersionUID = 1644379649503191465L;

	public ArrayList<XMLElement> elements = new ArrayList<XMLElement>();

	private ArrayList<XMLElement> flatElements = new ArrayList<XMLElement>();

	public EnhancedXMLData(long expires, boolean background) {
		super(expires, background);
	}

	/**
	 * Appends in preorder, each element before its children: a(b(c), d) gives a, b, c, d.
	 */
	public ArrayList<XMLElement> toFlat() {
		for (int i = 0; i < elements.size(); i++) {
			flatElements.add(elements.get(i));
			getChilds(elements.get(i));
		}
		return flatElements;
	}

	public void getChilds(XMLElement xmlElement) {
		ArrayList<XMLElement> childs = xmlElement.mChilds;
		for (int i = 0; i < childs.size(); i++) {
			flatElements.add(childs.get(i));
			if (childs.get(i).hasChild()) {
				getChilds(childs.get(i));
			}
		}
	}

	/**
	 * True when every name matches at least one flattened element, or when the array is empty;
	 * each array entry is counted once.
	 */
	public boolean containElement(String[] elementNames) {

		int equalCount;
		if (elementNames.length != 0) {
			if (flatElements.size() == 0)
				toFlat();

			equalCount = 0;
			for (int i = 0; i < elementNames.length; i++)
				for (int j = 0; j < flatElements.size(); j++) {
					if (elementNames[i].equals(flatElements.get(j).mName)) {
						equalCount += 1;
						break;
					}
				}

			if (equalCount == elementNames.length)
				return true;
			else
				return false;
		}

		return true;
	}

	/**
	 * 根據node名稱取值
	 * 
	 * @param elementName
	 * @return
	 */
	public ArrayList<XMLElement> getElementByName(String elementName) {
		if (flatElements.size() == 0)
			toFlat();

		ArrayList<XMLElement> result = new ArrayList<XMLElement>();
		for (int i = 0; i < flatElements.size(); i++)
			if (flatElements.get(i).mName.equals(elementName))
				result.add(flatElements.get(i));

		return result;
	}
}
