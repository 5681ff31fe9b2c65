/*
 * Builds and reads a small XML document holding an SDK version. buildXml makes an sdk_info root
 * with one sdk_version child filled from the map's sdk_version entry, and setVersion hands a value
 * to the inherited setElement under that tag.
 */
package com.valriza;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

class SdkVerXmlParser extends CocosXmlParser {

	public static final String FILENAME = "sdk_info.xml";
	public static final String TAG_VERSION = "sdk_version";
	private static final String TAG_INFO = "sdk_info";
	/**
	 * Null until visit meets an sdk_version node; getVersion returns it.
	 */
	private String version;
	
	SdkVerXmlParser(Context context, String filename) {
		super(context, filename);
	}

	@Override
	protected void buildXml(Document doc, Map<String, String> map) {
		Element root = doc.addElement(TAG_INFO);
		Element version = root.addElement(TAG_VERSION);
		version.setText(map.get(TAG_VERSION));
	}

	@Override
	protected void visit(Element node) {
		if (TAG_VERSION.equals(node.getName())) {
			version = node.getText();
		}
	}
	
	String getVersion() {
		return version;
	}
	
	void setVersion(String value) {
		setElement(value, TAG_VERSION);
	}
}
