/*
 * Base class for XML config readers. The constructors load a document either from a file under the
 * app's "data/" directory or from a stream, optionally decrypting the stream's whole content with
 * a key first. They then walk every node and pass each element and attribute to the visit hooks
 * that subclasses override. A document can also be built from a map through the buildXml hook, or
 * parsed from a string, and written back as UTF-8 to the file name given at construction.
 */
package com.valriza;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.valriza.util.FileUtil;
import com.valriza.util.PBAESUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class CocosXmlParser {
	protected Context context;
	/** The parsed XML document */
	protected Document doc;
	/** XML file name */
	private String filename;
	/** Read buffer size */
	private static final int BUFFER_SIZE = 1024;

	/**
	 * Loading runs inside this constructor, so subclass visit overrides run before subclass field
	 * initialisers; a subclass field given an initialiser would overwrite what visit stored.
	 */
	public CocosXmlParser(Context ctx, String fileName) {
		context = ctx;
		if (fileName == null) {
			throw new RuntimeException("FileName is null!");
		} else {
			filename = fileName;
			loadXml(filename, null);
		}
	}

	/**
	 * This path leaves filename null, so createXml and setElement write nothing for stream-loaded
	 * parsers.
	 */
	public CocosXmlParser(Context ctx, InputStream is, String key) {
		if (is == null) {
			throw new RuntimeException("InputStream is null!");
		} else {
			context = ctx;
			loadXml(is, key);
		}
	}

	public void createXml(Map<String, String> params) {
		createXml(buildXml(params));
	}

	public void createXml(String xmlString) {
		createXml(buildXml(xmlString));
	}

	/**
	 * Output is pretty-printed with newlines, trimmed text and no indentation, into the file
	 * FileUtil returns for filename under "data/".
	 */
	private void createXml(Document xml) {
		if (TextUtils.isEmpty(filename) || xml == null) {
			return;
		}

		XMLWriter writer = null;
		try {
			FileUtil fileUtil = new FileUtil(context, "data/");

			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			format.setIndent(false);
			format.setNewlines(true);
			format.setTrimText(true);

			writer = new XMLWriter(new FileWriter(fileUtil.getFile(filename, true)), format);
			writer.write(xml);
		} catch (Exception e) {
			LogTag.error("createXml error: ", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					LogTag.error("createXml error: ", e);
				}
			}
		}
	}

	/**
	 * Starts a fresh document and stores it in the doc field; the subclass hook fills it from the
	 * map.
	 */
	private Document buildXml(Map<String, String> params) {
		doc = DocumentHelper.createDocument();
		if (doc != null) {
			doc.setXMLEncoding("UTF-8");
		}
		buildXml(doc, params);
		return doc;
	}

	/**
	 * Malformed text returns null, which makes createXml a no-op; doc keeps its previous value in
	 * that case.
	 */
	private Document buildXml(String xmlString) {
		try {
			doc = DocumentHelper.parseText(xmlString);
			doc.setXMLEncoding("UTF-8");
		} catch (DocumentException e) {
			return null;
		}
		return doc;
	}

	private void loadXml(InputStream is, String key) {
		doc = getDocument(is, key);
		if (doc != null) {
			doc.accept(new XmlVisitor());
		}
	}

	private void loadXml(String fileName, String key) {

		FileUtil fileUtil = new FileUtil(context, "data/");

		File file = fileUtil.getFile(fileName);

		InputStream is = null;
		// A missing file is ignored here and null is passed on, leaving the outcome to
		// getDocument's error handling.
		try {
			is = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
		}

		loadXml(is, key);
	}

	private Document getDocument(InputStream is, String key) {
		InputStream inputStream = is;
		try {
			// With a key, the whole stream is decrypted and the plain text is re-wrapped as a byte
			// stream for the SAX reader.
			if (!TextUtils.isEmpty(key)) {
				String sss = decryptionMapperFile(inputStream, key);

				if (!TextUtils.isEmpty(sss)) {
					inputStream = new ByteArrayInputStream(sss.getBytes());
				}
			}

			// The parsed result is also stored in doc; on failure a warning is logged and doc
			// keeps what it held before, null for a new parser.
			doc = new SAXReader().read(inputStream);
		} catch (Exception e) {
			LogTag.warn("getDocument error: " + e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
				inputStream = null;
			}
		}
		return doc;
	}

	private String decryptionMapperFile(InputStream inputStream, String seed) throws Exception {
		return PBAESUtils.decrypt(seed, getBytes(inputStream));
	}

	/**
	 * Reads in 1024-byte chunks until end of stream, closes the stream, and decodes the bytes with
	 * the platform default charset.
	 */
	private String getBytes(InputStream is) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] buffer = new byte[BUFFER_SIZE];
		int length = 0;
		int offset = 0;

		while ((length = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
			bos.write(buffer, offset, length);
			bos.flush();
		}

		if (is != null) {
			is.close();
		}

		return bos.toString();
	}

	public File getXmlFile() {
		FileUtil fileUtil = new FileUtil(context, "data/");
		return fileUtil.getFile(filename);
	}

	public String getXmlBody() {
		return getXmlBody(null);
	}

	/**
	 * Returns the saved file's text read as UTF-8, only when a document is loaded; any read error
	 * gives null.
	 */
	public String getXmlBody(String charset) {
		if (doc != null) {
			InputStream is = null;
			try {

				FileUtil fileUtil = new FileUtil(context, "data/");

				File file = fileUtil.getFile(filename, false);
				is = new FileInputStream(file);

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int ch = -1;
				char[] buffer = new char[BUFFER_SIZE];

				Writer writer = new StringWriter();
				while ((ch = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, ch);
				}

				return writer.toString();
			} catch (Exception e) {
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
					is = null;
				}
			}
		}

		return null;
	}

	/**
	 * Sets the text of every direct child of the root whose name matches tag, without searching
	 * deeper, then saves the document.
	 */
	protected void setElement(String value, String tag) {
		if (doc != null) {
			Element root = doc.getRootElement();
			for (Iterator e = root.elementIterator(); e.hasNext();) {
				Element element = (Element) e.next();
				if (tag.equals(element.getName())) {
					element.setText(value);
				}
			}
		}

		createXml(doc);
	}

	protected Element addElement(Element node, String elementTag) {
		return addElement(node, elementTag, null);
	}

	/**
	 * Returns null and adds nothing when node is null or the tag is empty; empty text leaves the
	 * new element without text.
	 */
	protected Element addElement(Element node, String elementTag, String elementText) {
		Element element = null;
		if (node != null && !TextUtils.isEmpty(elementTag)) {
			element = node.addElement(elementTag);
			if (!TextUtils.isEmpty(elementText)) {
				element.setText(elementText);
			}
		}
		return element;
	}

	protected void buildXml(Document doc, Map<String, String> params) {
	}

	protected void visit(Element e) {
	}

	protected void visit(Attribute a) {
	}

	/**
	 * Forwards dom4j's visitor callbacks, made for each node during Document.accept, to the outer
	 * class's hooks.
	 */
	private class XmlVisitor extends VisitorSupport {

		public void visit(Element element) {
			CocosXmlParser.this.visit(element);
		}

		public void visit(Attribute attribute) {
			CocosXmlParser.this.visit(attribute);
		}
	}

}
