/*
 * Stores one theme MD5 string in an XML document whose root is theme_info, using the
 * CocosXmlParser base class. buildXml writes the document from a map keyed by TAG_NAME, and visit
 * reads the value back from each parsed element.
 */
package com.valriza;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class ThemeXmlParser extends CocosXmlParser {
	public static final String FILENAME = "theme_info.xml";
	private static final String TAG_INFO = "theme_info";
	public static final String TAG_NAME = "theme_md5";

	private String md5;

	public ThemeXmlParser(Context ctx, String filename) {
		super(ctx, filename);
	}

	@Override
	protected void buildXml(Document doc, Map<String, String> obj) {
		Element info = doc.addElement(TAG_INFO);
		Element temp = info.addElement(TAG_NAME);
		// If the map has no TAG_NAME entry, the element text is set from null.
		temp.setText(obj.get(TAG_NAME));
	}

	@Override
	protected void visit(Element elem) {
		String temp = elem.getName();
		if (TAG_NAME.equals(temp)) {
			md5 = elem.getText();
		}
	}

	public String getMd5() {
		return md5;
	}

	/**
	 * The md5 field is not assigned here. getMd5 returns whatever visit last read.
	 */
	public void setMd5(String md5) {
		setElement(md5, TAG_NAME);
	}
}
