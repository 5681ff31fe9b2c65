/*
 * Loads a payment item configuration from an XML stream that may be AES-encrypted, and answers
 * lookups on it. The constructor reads the whole stream, tries to decrypt it, and parses the
 * resulting text with DOM. Every query starts from the kept root element and returns null when
 * parsing failed. Items are found under the first Items element by their itemCode attribute, and
 * each item's payProps element holds pay elements chosen by their payType attribute.
 */
package com.valriza;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.valriza.util.AesCipher;

public class ItemMapping
{
	public static final String ITEM_NAME = "itemName";
	public static final String ITEM_CODE = "itemCode";
	public static final String ITEM_PRICE = "itemPrice";
	public static final String ITEM_NUMBER = "itemNumber";
	public static final String ITEM_PROPS = "itemprops";
	public static final String DISCOUNT = "discount";
	public static final String MONTHLY = "monthly";
	
	public static final String PAY_PROPS = "payProps";
	public static final String PAY = "pay";
	public static final String PAY_TYPE = "payType";
	public static final String PAY_CODE = "payCode";
	public static final String PROPS_TYPE = "propsType";
	public static final String PAY_CHANNEL = "channel";
	
	/**
	 * Reads element text for every lookup in this class.
	 */
	private final XmlTextReader textReader = new XmlTextReader();
	/**
	 * Stays null when the content could not be parsed; the root-based methods check it first.
	 */
	private Element root;
	
	public ItemMapping(final InputStream is)
	{
		Document doc;
		// When readContent returns empty text, this original stream, already read to its end, is
		// what reaches the parser.
		InputStream encryptedStream = is;
		String content = readContent(is);
		if (!TextUtils.isEmpty(content))
			encryptedStream = new ByteArrayInputStream(content.getBytes());
		if ((doc = parseDocument(encryptedStream)) != null)
			root = doc.getDocumentElement();
	}
	/**
	 * Reads one byte at a time until end of stream; after an IOException the bytes read so far are
	 * still used.
	 */
	private static String readContent(final InputStream is)
	{
		final ByteArrayOutputStream aos = new ByteArrayOutputStream();
		try
		{
			int c;
			while ((c = is.read()) != -1)
				aos.write(c);
		}
		catch (IOException e)
		{
			LogTag.error("error: " + e);
		}
		
		final String encryptedString = aos.toString();
		// An empty result from decryption is taken to mean the text was not encrypted.
		final String ret = AesCipher.decrypt("111222", encryptedString);

		// a plain file is parsed from the text already read
		return TextUtils.isEmpty(ret) ? encryptedString : ret;
	}
	/**
	 * Any parser setup or parse error is logged and gives null.
	 */
	private static Document parseDocument(InputStream is)
	{
		Document document = null;

		try
		{
			DocumentBuilderFactory myFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder tempBuilder = myFactory.newDocumentBuilder();
			document = tempBuilder.parse(is);
		}
		catch (Exception e)
		{
			LogTag.error("error: " + e);
		}
		return document;
	}
	/**
	 * Takes the first element with this tag anywhere under the root; when there is none,
	 * list.item(0) is null and that null goes to readText.
	 */
	private String getTagText(final String tagName)
	{
		if (root == null)
			return null;
		
		final NodeList list = root.getElementsByTagName(tagName);
		final Element ele = (Element)list.item(0);
		final String text = textReader.readText(ele);
		
		return text;
	}

	private Element findItemElement(final String payCode)
	{
		if (root == null)
			return null;

		// The document must have an Items element; without one this line throws a
		// NullPointerException.
		final NodeList itemList = ((Element)root.getElementsByTagName("Items").item(0)).getElementsByTagName("item");
		for (int k = 0; k < itemList.getLength(); k++)
		{
			// Items are scanned in document order, so with duplicate codes the first wins; a
			// missing itemCode attribute reads as an empty string and does not match.
			if (getElementAttribute((Element)itemList.item(k), ITEM_CODE).equals(payCode))
				return (Element)itemList.item(k);
		}
		return null;
	}
	public String getElementAttribute(final Element element,final String attr)
	{
		if (this.textReader != null)
			return element.getAttribute(attr);
		else
			return null;
	}
	/**
	 * Null only when the root is missing.
	 */
	public NodeList getXMLItemObjects()
	{
		if (root == null)
			return null;

		return ((Element)root.getElementsByTagName("Items").item(0)).getElementsByTagName("item");
	}
	
	/**
	 * Each of these getters returns the text of the first matching tag anywhere in the document.
	 */
	public String getMapperFileVer()
	{
		return getTagText("XMLVer");
	}
	public String getChannelID()
	{
		return getTagText("ChannelID");
	}
	public String getAppID()
	{
		return getTagText("AppID");
	}
	public String getAppVer()
	{
		return getTagText("AppVer");
	}
	public String getAppName()
	{
		return getTagText("AppName");
	}
	/*
	 * get item's info for PaySDK setting
	 */
	public Map getPaySdkItemInfo(final String payCode)
	{
		// The lookup runs outside the try, so an exception from findItemElement reaches the
		// caller.
		final Element item = findItemElement(payCode);
		if (item == null)
			return null;

		try
		{
			final String itemName = textReader.readText(item.getElementsByTagName(ITEM_NAME).item(0));
			final String itemPrice = textReader.readText(item.getElementsByTagName(ITEM_PRICE).item(0));
			final String itemNumber = textReader.readText(item.getElementsByTagName(ITEM_NUMBER).item(0));
			
			// Keys are payCode, itemName, itemPrice and itemNumber; a missing child tag gives a
			// null node to readText.
			Map itemInfo = new HashMap<String, String>();
			
			itemInfo.put(ItemMapping.PAY_CODE, payCode);
			itemInfo.put(ItemMapping.ITEM_NAME, itemName);
			itemInfo.put(ItemMapping.ITEM_PRICE, itemPrice);
			itemInfo.put(ItemMapping.ITEM_NUMBER, itemNumber);
			
			return itemInfo;
		}
		catch (Exception e)
		{
			LogTag.error("error: " + e);
		}
		return null;
	}
	/*
	 * get node of pay sdk
	 */
	public Element getPaySDKElement(final String payCode, final int payType)
	{
		try
		{
			Element item = null;
			// An unknown payCode, or an item without payProps, throws inside the try and ends in
			// null.
			item = findItemElement(payCode);
			
			// payType is matched as decimal text: 3 matches payType="3".
			final String payTypeStr = String.valueOf(payType);
			
			final NodeList sdkList = ((Element)item.getElementsByTagName(PAY_PROPS).item(0)).getElementsByTagName(PAY);
				for (int k = 0; k < sdkList.getLength(); k++)
				{
					if (getElementAttribute((Element)sdkList.item(k), PAY_TYPE).equals(payTypeStr))
						return (Element)sdkList.item(k);
				}
		}
		catch (Exception e)
		{
			LogTag.error("error: " + e);
		}
		return null;
	}
	/**
	 * True for null, or as soon as any child element has empty text; an element with no child
	 * elements gives false.
	 */
	public boolean isElementEmpty(final Element e)
	{
		if (e == null)
			return true;
		
		final NodeList list = e.getChildNodes();
		final int listLen = list.getLength();
		String name;
		Node node;
		String value;

		for (int i = 0; i < listLen; i++)
		{
			node = list.item(i);
			name = node.getNodeName();
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				// The child is looked up again by name among all descendants, so with repeated
				// names the first occurrence's text is tested each time.
				value = getElementValue(name, e);
				if (TextUtils.isEmpty(value))
					return true;
			}
		}

		return false;
	}
	/**
	 * Same search as getPaySDKElement but returns the channel attribute of the first matching pay:
	 * an empty string when that attribute is absent, null when no pay matches.
	 */
	public String getPaySDKChannel(final String payCode, final int payType)
	{
		Element item = null;
		item = findItemElement(payCode);
		if (item == null)
			return null;
		try
		{
			final String payTypeStr = String.valueOf(payType);
			
			final NodeList sdkList = ((Element)item.getElementsByTagName(PAY_PROPS).item(0)).getElementsByTagName(PAY);
			for (int i = 0; i < sdkList.getLength(); i++)
			{
				if (getElementAttribute((Element)sdkList.item(i), ItemMapping.PAY_TYPE).equals(payTypeStr))
					return getElementAttribute((Element)sdkList.item(i), ItemMapping.PAY_CHANNEL);
			}
		}
		catch (Exception e)
		{
			LogTag.error("error: " + e);
		}

		return null;
	}
	/**
	 * First element with the tag anywhere under the root, or null.
	 */
	public Element getRootElement(final String tagName)
	{
		if (root == null)
			return null;

		final NodeList item = root.getElementsByTagName(tagName);
		return (Element)item.item(0);
	}
	public String getElementValue(final String tagName, final Element e)
	{
		NodeList list = e.getElementsByTagName(tagName);
		if (list == null)
			return null;
		Element item = (Element)list.item(0);
		if (item == null)
			return null;
		// Null when e has no descendant with this tag.
		return textReader.readText(item);
	}
	public void setMapValue(final Element element, final String key, final Map map)
	{
		// The map key is the tag name itself; a missing child passes a null element to readText.
		final Element ele = (Element) element.getElementsByTagName(key).item(0);
		final String value = this.textReader.readText(ele);
		
		map.put(key, value);
	}
}
