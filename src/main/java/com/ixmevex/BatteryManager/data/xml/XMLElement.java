/*
 * Node of the parsed reply tree, holding name, depth, text, attribute maps, parent and children.
 */
package com.ixmevex.BatteryManager.data.xml;

import java.util.ArrayList;
import java.util.HashMap;

public class XMLElement {
	public String mName;
	public int mDepth;
	public String mContent;
	public ArrayList<HashMap<String, String>> mProps = new ArrayList<HashMap<String, String>>();
	public XMLElement mParent;
	public ArrayList<XMLElement> mChilds = new ArrayList<XMLElement>();

	public boolean hasChild() {
		if (mChilds.size() == 0)
			return false;
		return true;
	}

	/**
	 * Returns the value from the first attribute map that holds the key, or null if none does.
	 */
	public String getPropByName(String propName) {
		for (int i = 0; i < mProps.size(); i++)
			if (mProps.get(i).containsKey(propName))
				return mProps.get(i).get(propName);
		return null;
	}
}
