package com.valriza.util;

import android.text.TextUtils;

import com.valriza.LogTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PayConfigParser {

	private Document document = null;

	public PayConfigParser(InputStream input) {
		InputStream ins = input;
		String password = "CONFIG_PASSWORD_PLACEHOLDER";
		String xml = readDecryptedStream(input, password);
		if (!TextUtils.isEmpty(xml)) {
			// The text read is parsed when there is any.
			ins = new ByteArrayInputStream(xml.getBytes());
		}
		this.document = parseDocument(ins);
	}

	private static String readDecryptedStream(InputStream ins, String pwd) {
		ByteArrayOutputStream bops = new ByteArrayOutputStream();
		
		int b = 0;
		try {
			while ((b = ins.read()) != -1) {
				bops.write(b);
			}
		} catch (IOException e) {
			LogTag.error("Read file error");
		}
		
		// The whole stream is decoded as a string in the platform charset before decryption. A
		// plain stream is parsed from the text already read.
		String xml = AesCipher.decrypt(pwd, bops.toString());
		return TextUtils.isEmpty(xml) ? bops.toString() : xml;
	}
	
	/**
	 * Returns null on any read or parse error.
	 */
	private static Document parseDocument(InputStream ins) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities out where the parser allows it
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(ins);
		} catch (Exception e) {
			LogTag.error("get xml document error");
			return null;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final ArrayList getPayChannels(String itemCode, String mccMnc) {

		ArrayList payConfigsList = new ArrayList();
		NodeList nlist = this.document.getElementsByTagName("item");
		int m = nlist.getLength();
		for (int i = 0; i < m; ++i) {
			Element element = (Element) nlist.item(i);
			if (!itemCode.equals(element.getAttribute("itemCode"))) {
				continue;
			}
			NodeList pays = element.getElementsByTagName("pay");
			int pMaxi = pays.getLength();
			for (int p = 0; p < pMaxi; ++p) {
				Element pay = (Element) pays.item(p);
				// This is a substring test, so the attribute can list several codes. For example,
				// "46000,46002" matches "46002".
				if (!pay.getAttribute("mccmnc").contains(mccMnc)) {
					continue;
				}
				String channel = pay.getAttribute("channel");
				NodeList contents = pay.getElementsByTagName("content");
				int cMaxi = contents.getLength();
				for (int c = 0; c < cMaxi; ++c) {
					Element content = (Element) contents.item(c);
					String address = content.getAttribute("address");
					String body = content.getAttribute("body");
					Map pairs = new HashMap();
					pairs.put("channel", channel);
					pairs.put("address", address);
					pairs.put("body", body);
					payConfigsList.add(pairs);
				}
				// Only the first pay element that matches is used.
				return payConfigsList;
			}
			// Only the first item with a matching itemCode is searched. Later items with the same
			// code are ignored.
			break;

		}
		return payConfigsList;
	}
}
