/*
 * Loads a mapping document once, in the constructor, and answers lookups against its root. The
 * stream is read whole into text and decryption is tried with a fixed key. The decrypted text, or
 * else the raw text, is parsed with the DOM parser into rootElement, which stays null when parsing
 * fails. App-level getters read the first element with a given tag and return null, or 0 for the
 * pay mode, on any failure. Item lookups find an item by its itemCode attribute and its pay nodes
 * by payType, turning failures into ItemNotFoundException. All element text and attribute reads go
 * through the shared XMLParser.
 */
package com.valriza;

import android.text.TextUtils;

import com.valriza.util.PBAESUtils;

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

/**
 * Reads an XML mapping file holding app settings and, per item, its name, price, number and pay
 * nodes. Decrypted text from PBAESUtils is parsed in place of the raw text whenever it is
 * non-empty.
 */
public class ItemMapping
{
	private final static String XML_VERSION = "XMLVer";
	private final static String APP_ID = "AppID";
	private final static String App_VERSION = "AppVer";
	private final static String App_NAME = "AppName";
	private final static String CHANNEL_ID = "ChannelID";
	private final static String PAY_MODE = "PayMode";
	private final static String ITEMS = "Items";
	private final static String ITEM = "item";
	public final static String ITEM_NAME = "itemName";
	public final static String ITEM_CODE = "itemCode";
	public final static String ITEM_PRICE = "itemPrice";
	public final static String ITEM_NUMBER = "itemNumber";
	public final static String ITEM_PROPS = "itemprops";
	public final static String DISCOUNT = "discount";
	public final static String MONTHLY = "monthly";
	public final static String PAY_PROPS = "payProps";
	public final static String PAY = "pay";
	public final static String PAY_TYPE = "payType";
	public final static String PROPS_TYPE = "propsType";
	public final static String PAY_CHANNEL = "channel";
	
	/**
	 * Shared by every lookup for reading element text and attributes.
	 */
	private final XMLParser parser = new XMLParser();
	/**
	 * Set only by the constructor and null when parsing failed. In that case each dereference
	 * throws: the catching getters return null or 0, and the item lookups throw
	 * ItemNotFoundException.
	 */
	private Element rootElement;
	
	public class ItemNotFoundException extends Exception
	{
		private static final long serialVersionUID = -996812356902545308L;

		ItemNotFoundException(String excepiton)
		{
			super(excepiton);
		}
	}
	/*
	 *  InputStream constructor
	 */
	public ItemMapping(InputStream is)
	{
		// decryptionMapperFile reads the stream to the end and closes it, so its text is parsed.
		String temp = decryptionMapperFile(is, "111222");
		// Non-empty text is parsed from memory. Both this getBytes() and the earlier toString use
		// the platform default charset, so the text round-trips as decoded.
		if(!TextUtils.isEmpty(temp))
			is = new ByteArrayInputStream(temp.getBytes());
		try
		{
			Document doc = getXMLDocument(is);
			rootElement = doc.getDocumentElement();
		}
		catch (Exception e)
		{
			// The mapping file could not be parsed; rootElement stays null.
		}
	}
	
	/**
	 * Returns the decrypted text, or the raw text when decryption throws or gives nothing; null
	 * when the stream cannot be read.
	 */
	private String decryptionMapperFile(InputStream is, String key)
	{
		String mapperStr = null;
		try
		{
			mapperStr = getBytes(is);
		}
		catch (IOException e)
		{
			// The InputStream could not be read.
		}
		String decryText = null;
		try
		{
			// Any exception is caught and leaves decryText null, so the raw text is returned
			// instead. Plain XML therefore passes through unchanged when decryption fails on it.
			decryText = PBAESUtils.decrypt(key, mapperStr);
		}
		catch (Exception e)
		{
			// the mapper was decrypt failed.
		}
		return TextUtils.isEmpty(decryText) ? mapperStr : decryText;
	}
	
	private String getBytes(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] bufferOctets = new byte[1024];
		int size = 0;
		// Only size bytes are copied per read, so a short final chunk adds no padding. A 2500-byte
		// stream, for example, is taken as 1024, 1024 and 452 bytes.
		while ((size=inputStream.read(bufferOctets, 0, 1024))!=-1)
		{
			byteArrayOutputStream.write(bufferOctets, 0, size);
			byteArrayOutputStream.flush();
		}
		
		if(inputStream != null)
		{
			inputStream.close();
			inputStream = null;
		}
		return byteArrayOutputStream.toString();
	}
	
	private Document getXMLDocument(InputStream is) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(is);
	}
	
	/*
	 *  This function return the element's value form the <tag></tag>.
	 */
	private String getXMLNodeValue(String tag) throws Exception
	{
		// getElementsByTagName searches all descendants in document order. This takes the first
		// element with that name anywhere under the root, not only a direct child.
		Element e = (Element) rootElement.getElementsByTagName(tag).item(0);
		return parser.getElementValue(e); 
	}
	
	private Element getXMLItemObject(String itemCode) throws Exception
	{
		Element item = (Element) rootElement.getElementsByTagName(ITEMS).item(0);
		NodeList nl = item.getElementsByTagName(ITEM);
		// Linear scan of the item elements under the first Items node. The first item whose
		// itemCode attribute equals the argument wins, and null means no item matched.
		for(int i=0; i<nl.getLength(); i++)
		{
			String check = getElementAttribute((Element) nl.item(i), ITEM_CODE);
			if(check.equals(itemCode))
				return (Element) nl.item(i);
		}
		return null;
	}
	
	public String getElementAttribute(Element e, String attributeName)
	{
		if(parser != null)
			return parser.getElementAttribute(e, attributeName);
		else 
			return null;
	}
	
	public NodeList getXMLItemObjects() throws Exception
	{
		// Returns the item elements under the first Items node. Throws when rootElement is null or
		// there is no Items node.
		Element item = (Element) rootElement.getElementsByTagName(ITEMS).item(0);
		NodeList nl = item.getElementsByTagName(ITEM);
		return nl;
	}
	
	/*
	 *  get the pay node of an item by payType
	 */
	private Element getXMLPayObject(Element rootElement, String payType) throws Exception
	{
		// The rootElement parameter here is an item element that shadows the field, so the search
		// covers only that item's first payProps node.
		Element payProps = (Element) rootElement.getElementsByTagName(PAY_PROPS).item(0);
		NodeList nl = payProps.getElementsByTagName(PAY);
		for(int i=0; i<nl.getLength(); i++)
		{
			String check = getElementAttribute((Element) nl.item(i), PAY_TYPE);
			if(check.equals(payType))
				return (Element) nl.item(i);
		}
		return null;
	}
	
	private String getXMLPayChannelObject(Element rootElement, String payType) throws Exception
	{
		Element payProps = (Element) rootElement.getElementsByTagName(PAY_PROPS).item(0);
		NodeList nl = payProps.getElementsByTagName(PAY);
		for(int i=0; i<nl.getLength(); i++)
		{
			String check = getElementAttribute((Element) nl.item(i), PAY_TYPE);
			// Same scan as getXMLPayObject, but returns the matched pay node's channel attribute
			// rather than the node itself.
			if(check.equals(payType))
				return getElementAttribute((Element) nl.item(i), PAY_CHANNEL);
		}
		return null;
	}
	
	/*
	 *  whole paySDK mapping file version 
	 */
	public String getMapperFileVer()
	{
		try
		{
			return getXMLNodeValue(XML_VERSION);
		} catch (Exception e)
		{
		}
		return null;
	}
	
	/*
	 * whole paySDK channelID
	 */
	public String getChannelID()
	{
		try
		{
			return getXMLNodeValue(CHANNEL_ID);
		} catch (Exception e)
		{
		}
		return null;
	}
	
	/*
	 * whole paySDK appID
	 */
	public String getAppID()
	{
		try
		{
			return getXMLNodeValue(APP_ID);
		} catch (Exception e)
		{
		}
		return null;
	}
	
	public String getAppVer()
	{
		try
		{
			return getXMLNodeValue(App_VERSION);
		} catch (Exception e)
		{
		}
		return null;
	}
	
	public String getAppName()
	{
		try
		{
			return getXMLNodeValue(App_NAME);
		} catch (Exception e)
		{
		}
		return null;
	}
	/*
	 * The PayMode value, or 0 when it is missing or not a number
	 */
	public int getPayMode()
	{
		try
		{
			return Integer.valueOf(getXMLNodeValue(PAY_MODE));
		} catch (Exception e)
		{
		}
		return 0;
	}
	/*
	 * Code, name, price and number of the item with the given itemCode
	 */
	public Map<String, Object> getPaySdkItemInfo(String itemCode) throws ItemNotFoundException
	{
		Element ItemId;
		try
		{
			// An unknown itemCode yields null here. The first child lookup below then throws, so
			// the failure still surfaces as ItemNotFoundException.
			ItemId = getXMLItemObject(itemCode);
		}
		catch (Exception e1)
		{
			throw new ItemNotFoundException(e1.toString());
		}
		Map<String, Object> itemInfo = new HashMap<String, Object>();
		try
		{
			itemInfo.put(ITEM_CODE, itemCode);
		}
		catch (Exception e)
		{
			throw new ItemNotFoundException(e.toString());
		}
		
		// Each field has its own try so the exception text comes from the failing step. Values are
		// the text of the first matching tag under the item, stored under the public ITEM_* keys
		// that callers use to read them back.
		try
		{
			itemInfo.put(ITEM_NAME, parser.getElementValue(ItemId.getElementsByTagName(ITEM_NAME).item(0)));
		}
		catch (Exception e)
		{
			throw new ItemNotFoundException(e.toString());
		}
		
		try
		{
			itemInfo.put(ITEM_PRICE, parser.getElementValue(ItemId.getElementsByTagName(ITEM_PRICE).item(0)));
		}
		catch (Exception e)
		{
			throw new ItemNotFoundException(e.toString());
		}
		
		try
		{
			itemInfo.put(ITEM_NUMBER, parser.getElementValue(ItemId.getElementsByTagName(ITEM_NUMBER).item(0)));
		}
		catch (Exception e)
		{
			throw new ItemNotFoundException(e.toString());
		}
		return itemInfo;
	}
	/*
	 * The pay node of the item for the given payType
	 */
	public Element getPaySDKElement(String itemCode, int payType) throws ItemNotFoundException
	{
		Element ItemId;
		try 
		{
			ItemId = getXMLItemObject(itemCode);
			// payType is compared as text, so 3 matches payType="3". Null comes back when the item
			// has no such pay node, while a missing item or payProps throws and is rethrown as
			// ItemNotFoundException.
			return getXMLPayObject(ItemId, String.valueOf(payType));
		} catch (Exception e)
		{
			throw new ItemNotFoundException(e.toString());
		}
	}
	/*
	 * True when any child element of el has no content.
	 */
	public boolean isElementEmpty(Element el) throws ItemNotFoundException
	{
		try
		{
			NodeList childs = el.getChildNodes();
			Node child;
			int childCount = childs.getLength();
			for (int i = 0; i < childCount; i++)
			{
				child = childs.item(i);
				String key = child.getNodeName();
				if (child.getNodeType() == Node.ELEMENT_NODE)
				{
					// The child is looked up again by name under el, so when two children share a
					// name only the first one's text is tested. Non-element children such as
					// whitespace text are skipped. With no child elements the result is false.
					if (TextUtils.isEmpty(getElementValue(key, el)))
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			throw new ItemNotFoundException(e.toString());
		}
	}
	
	/*
	 *  Judging all element of root node is no content!
	 */
	public boolean isAllElementEmpty(Element el) throws ItemNotFoundException
	{
		try
		{
			NodeList childs = el.getChildNodes();
			Node child;
			int childCount = childs.getLength();
			for (int i = 0; i < childCount; i++)
			{
				child = childs.item(i);
				String key = child.getNodeName();
				if (child.getNodeType() == Node.ELEMENT_NODE)
				{
					// Returns false at the first child with text, so an element with no child
					// elements counts as all empty and gives true.
					if (!TextUtils.isEmpty(getElementValue(key, el)))
					{
						return false;
					}
				}
			}
			return true;
		}
		catch (Exception e)
		{
			throw new ItemNotFoundException(e.toString());
		}
	}
	
	/*
	 * The channel attribute of the item's pay node for the given payType
	 */
	public String getPaySDKChannel(String itemCode, int payType) throws ItemNotFoundException
	{
		Element Item;
		try
		{
			Item = getXMLItemObject(itemCode);
			// Null when no pay node carries this payType. Lookup exceptions become
			// ItemNotFoundException.
			return getXMLPayChannelObject(Item, String.valueOf(payType));
		} catch (Exception e)
		{
			throw new ItemNotFoundException(e.toString());
		}
		
	}
	
	public Element getRootElement(String tag) throws Exception
	{
		// Returns the first descendant of the root carrying tag, not the root itself, or null when
		// none matches.
		Element e = (Element) rootElement.getElementsByTagName(tag).item(0);
		return e;
	}
	
	public String getElementValue(String tag, Element element) throws Exception
	{
		// Searches all descendants of element, so the match can lie deeper than a direct child.
		Element e = (Element) element.getElementsByTagName(tag).item(0);
		return parser.getElementValue(e);
	}
	
	public void setMapValue(Element element, String tag, Map<String, String> map)
	{
		Element e = (Element)element.getElementsByTagName(tag).item(0);
		// Stores under tag the text of the first matching descendant, replacing any earlier value
		// for that key.
		map.put(tag, parser.getElementValue(e));
	}
}
