/*
 * Reads push settings from an encrypted XML stream: the constructor hands the stream and a fixed
 * key to the base parser, which decrypts, parses and walks every element, storing here the text of
 * the four known tags.
 */
package com.valriza;

import android.content.Context;

import java.io.InputStream;

import org.dom4j.Element;

public class CCPushXmlParser extends CocosXmlParser {
	private String nodeEnabled;
	private String nodeDebug;
	private String nodeCocosAid;
	private String nodeCocosCid;

	public CCPushXmlParser(Context context, InputStream is) {
		super(context, is, "111222");
	}

	@Override
	protected void visit(Element e) {
		if (TAG_ENABLED.equals(e.getName())) {
			nodeEnabled = e.getText();
		} else if (TAG_DEBUG.equals(e.getName())) {
			nodeDebug = e.getText();
		} else if (TAG_COCOS_AID.equals(e.getName())) {
			nodeCocosAid = e.getText();
		} else if (TAG_COCOS_CID.equals(e.getName())) {
			nodeCocosCid = e.getText();
		}
	}

	static final String FILENAME = "ccpush_config.xml";
	static final String TAG_ENABLED = "enabled";
	static final String TAG_DEBUG = "debug_mode";
	static final String TAG_COCOS_AID = "cocos_aid";
	static final String TAG_COCOS_CID = "cocos_cid";

	/**
	 * Boolean.parseBoolean returns true only for "true" in any case, so a missing element (null
	 * text) or any other value yields false.
	 */
	public boolean getEnabled() {
		return Boolean.parseBoolean(nodeEnabled);
	}

	public boolean getDebugMode() {
		return Boolean.parseBoolean(nodeDebug);
	}

	public String getCocosAid() {
		return nodeCocosAid;
	}

	public String getCocosCid() {
		return nodeCocosCid;
	}
}
