/*
 * Parses an XML response and keeps the text of its is_success and error elements; the base parser
 * walks the document inside the constructor, so the getters can be read as soon as the object
 * exists.
 */
package com.valriza;

import android.content.Context;

import java.io.InputStream;

import org.dom4j.Element;

public class AlipayDatabizXmlParser extends CocosXmlParser {
	private String nodeIsSuccess;
	private String nodeError;

	public AlipayDatabizXmlParser(Context context, String fileName) {
		super(context, fileName);
	}

	/**
	 * Passes no key, so the stream is parsed as plain XML without decryption.
	 */
	public AlipayDatabizXmlParser(Context context, InputStream is) {
		super(context, is, null);
	}

	@Override
	protected void visit(Element e) {
		if (TAG_IS_SUCCESS.equals(e.getName())) {
			nodeIsSuccess = e.getText();
		} else if (TAG_ERROR.equals(e.getName())) {
			nodeError = e.getText();
		}
	}

	public static final String TAG_IS_SUCCESS = "is_success";
	public static final String TAG_ERROR = "error";

	public String getIsSuccess() {
		return nodeIsSuccess;
	}

	public String getError() {
		return nodeError;
	}
}
