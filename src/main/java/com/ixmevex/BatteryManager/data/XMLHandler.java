/*
 * SAX handler that checks the reply's root element and turns the reply into either a success
 * result or an error result. startDocument resets all state, and each start tag raises the depth
 * from -1, so the root sits at depth 0. A root whose status attribute is true gets its data from
 * createData, and deeper tags go to the protected startElement and endElement hooks. Any other
 * status builds an XMLError and reads only its msg child. Character text collects in a shared
 * buffer.
 */
package com.ixmevex.BatteryManager.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XMLHandler<T extends XMLData> extends DefaultHandler {

	protected T mData;
	private XMLError mError;
	private boolean mInError;
	private boolean mInErrorMsg;
	private boolean mInRoot;
	private int mDepth;
	/**
	 * Cleared after every end tag, so getContent returns only the text seen since the previous end
	 * tag; for an element with children, that is the text after its last child.
	 */
	private final StringBuffer mBuffer = new StringBuffer();

	public final T getXMLData() {
		return mData;
	}

	public final XMLError getXMLError() {
		return mError;
	}

	protected void initialize() {
		mDepth = -1;
		mData = null;
		mInRoot = false;
		mError = null;
		mInError = false;
		mInErrorMsg = false;
	}

	protected final int getDepth() {
		return mDepth;
	}

	protected final boolean isInRoot() {
		return mInRoot;
	}

	@Override
	public final void startDocument() throws SAXException {
		this.initialize();
		super.startDocument();
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		++mDepth;
		if (mDepth == 0 || mInError) {
			if (mDepth == 0 && XMLConstValues.LABEL_RESULT.equalsIgnoreCase(localName)) {
				// Boolean.parseBoolean gives false for a missing status or any value other than
				// true ignoring case, which sends the reply down the error path.
				if (Boolean
						.parseBoolean(atts.getValue(XMLData.ATTR_STATUS))) {
					mInRoot = true;
					mData = createData(atts.getValue(XMLData.ATTR_EXPIRES),
							atts.getValue(XMLData.ATTR_BACKGROUND));
				} else {
					mInError = true;
					mError = new XMLError(atts
							.getValue(XMLData.ATTR_EXPIRES), atts
							.getValue(XMLData.ATTR_BACKGROUND));
				}
			} else if (mDepth == 0
					&& !XMLConstValues.LABEL_RESULT.equalsIgnoreCase(localName)) {
				throw new SAXException(
						"Server returned wrong result, top element name is '"
								+ localName + "'");
			} else if (mInError && mDepth == 1
					&& XMLError.LABEL.equalsIgnoreCase(localName)) {
				mInErrorMsg = true;
				int code = -1;
				try {
					code = Integer.parseInt(atts.getValue(XMLError.ATTR_CODE));
				} catch (Throwable e) {
				}
				mError.setCode(code);
			}
		} else {
			startElement(localName, atts);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		try {
			// The root's own end tag and every tag inside an error reply skip the subclass hook.
			if (mDepth == 0 || mInError) {
				if (mInErrorMsg && mDepth == 1) {
					mInErrorMsg = false;
					mError.setMessage(getContent());
				}
			} else {
				endElement(localName);
			}
		} finally {
			if (mDepth == 0 && XMLConstValues.LABEL_RESULT.equalsIgnoreCase(localName)) {
				mInRoot = false;
				mInError = false;
			}
			// 清空buff
			mBuffer.delete(0, mBuffer.length());
			// Runs after the hook, so subclasses still see the depth of the element being closed.
			--mDepth;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		mBuffer.append(ch, start, length);
		super.characters(ch, start, length);
	}

	protected void startElement(String localName, Attributes atts)
			throws SAXException {
	}

	protected void endElement(String localName) throws SAXException {
	}

	protected String getContent() {
		String nodeContent = mBuffer.toString().trim();
		while (nodeContent.length() > 0
				&& (nodeContent.charAt(0) == '\n' || nodeContent.charAt(0) == '\t'))
			nodeContent = nodeContent.substring(1).trim();
		int size;
		while ((size = nodeContent.length()) > 0
				&& (nodeContent.charAt(size - 1) == '\n' || nodeContent
						.charAt(size - 1) == '\t'))
			nodeContent = nodeContent.substring(0, size - 1).trim();
		return nodeContent;
	}

	protected abstract T createData(String expires, String background);
}
