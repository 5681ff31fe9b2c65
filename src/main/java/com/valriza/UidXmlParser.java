/*
 * Stores a uid and its uid_time as two child elements under a uid_info root, using the
 * CocosXmlParser base class. buildXml writes both values from a map keyed by TAG_UID and
 * TAG_UID_TIME. visit copies each matching element's text into a field that the getters return.
 */
package com.valriza;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

class UidXmlParser extends CocosXmlParser {
	static final String FILENAME = "uid_info.xml";
	private static final String TAG_INFO = "uid_info";
	static final String TAG_UID = "uid";
	static final String TAG_UID_TIME = "uid_time";

	private String uid;
	private String uid_time;

	UidXmlParser(Context ctx, String filename) {
		super(ctx, filename);
	}

	@Override
	protected void buildXml(Document doc, Map<String, String> obj) {
		Element info = doc.addElement(TAG_INFO);
		Element temp = info.addElement(TAG_UID);
		temp.setText(obj.get(TAG_UID));
		temp = info.addElement(TAG_UID_TIME);
		temp.setText(obj.get(TAG_UID_TIME));
	}

	@Override
	protected void visit(Element elem) {
		String temp = elem.getName();
		if (TAG_UID.equals(temp)) {
			uid = elem.getText();
		} else if (TAG_UID_TIME.equals(temp)) {
			uid_time = elem.getText();
		}
	}

	String getUid() {
		return uid;
	}

	String getUidTime() {
		return uid_time;
	}

	/**
	 * The setters write through setElement and leave the cached fields unchanged until the file is
	 * visited again.
	 */
	void setUid(String uid) {
		setElement(uid, TAG_UID);
	}

	void setUidTime(String uid_time) {
		setElement(uid_time, TAG_UID_TIME);
	}
}
