/*
 * Base for small XML settings files kept under the cache's "data/" folder. The constructor loads
 * the file, if present, and passes every element to the subclass's visitElement. writeData builds
 * a new document with fillDocument and overwrites the file, and setElementText changes matching
 * top-level elements in place. Subclasses supply visitElement and fillDocument.
 */
package com.valriza;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

abstract class XmlConfigFile
{
	Context context;
	private String fileName;

	XmlConfigFile(Context context, String fileName)
	{
		this.context = context;
		this.fileName = fileName;
		
		// visitElement runs inside this constructor, before any subclass field initializers have
		// run.
		Document document = loadDocument();
		if (document != null)
			document.accept(new ElementVisitor(this));
	}

	final void writeData(Map infoMap)
	{
		// A new document is built each time, so writeData replaces the whole file rather than
		// merging.
		Document document = DocumentHelper.createDocument();
		if (document != null)
			document.setXMLEncoding("UTF-8");

		fillDocument(document, infoMap);
		saveDocument(document);
	}
	/**
	 * Any read error, including a missing file, is logged and gives null.
	 */
	private Document loadDocument()
	{
		Document doc = null;
		try
		{
			SAXReader reader = new SAXReader();
			CacheDirectory cacheDir = new CacheDirectory("data/");
			File file = cacheDir.getFile(fileName);
			doc = reader.read(file);
		}
		catch (Exception e)
		{
			LogTag.error("get document error: " + e);
		}
		return doc;
	}
	private void saveDocument(Document document)
	{
		// Nothing is written without a file name or a document.
		if (TextUtils.isEmpty(fileName))
			return;
		if (document == null)
			return;
		try
		{
			OutputFormat defaultOutputFormat = OutputFormat.createPrettyPrint();
			defaultOutputFormat.setEncoding("UTF-8");
			// With no indent, new lines and trimmed text, each element sits on its own line with
			// no leading spaces.
			defaultOutputFormat.setIndent(false);
			defaultOutputFormat.setNewlines(true);
			defaultOutputFormat.setTrimText(true);
			
			CacheDirectory cacheDir = new CacheDirectory("data/");
			File file = cacheDir.getFile(fileName);
			
	        XMLWriter writer = new XMLWriter(new FileWriter(file), defaultOutputFormat);
	        writer.write(document);
	        writer.close();

		}
		catch (Exception e)
		{
			LogTag.error("save xml error: " + e);
		}
	}
	/**
	 * Only direct children of the root are matched, and every one with that name is changed; if
	 * the file cannot be loaded, saveDocument receives null and writes nothing.
	 */
	final void setElementText(String text, String elementName)
	{
		Document document = loadDocument();
		if (document != null)
		{
			Element root = document.getRootElement();
			Iterator iter = root.elementIterator();
			while (iter.hasNext())
			{
				Element element = (Element)iter.next();
				if (elementName.equals(element.getName()))
					element.setText(text);
			}
		}
		saveDocument(document);
	}
	abstract void visitElement(Element element);
	abstract void fillDocument(Document document, Map infoMap);
}
