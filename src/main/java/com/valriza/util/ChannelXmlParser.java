/*
 * Loads a channel configuration XML, decrypting it first when it is encrypted, and looks up a
 * default value by channel and exchange. The constructor reads the whole stream and parses it with
 * DOCTYPE declarations disallowed. On any failure, document stays null and getDefaultValue then
 * returns null.
 */
package com.valriza.util;

import android.text.TextUtils;

import com.valriza.LogTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ChannelXmlParser {
    private Document document = null;

    public ChannelXmlParser(InputStream inputStream) {
        InputStream xmlStream;
        String decrypted = readAndDecrypt(inputStream, "CHANNEL_CONFIG_KEY_PLACEHOLDER");
        // readAndDecrypt falls back to the raw text when decryption yields empty text. The
        // original stream, already read to its end, is therefore used only when the text read is
        // itself empty.
        if (TextUtils.isEmpty(decrypted)) {
            xmlStream = inputStream;
        } else {
            // getBytes uses the platform default charset, the same one toString used when the
            // stream was read.
            xmlStream = new ByteArrayInputStream(decrypted.getBytes());
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so external entities are never resolved
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // If the parser does not support that feature, entity references are left
                // unexpanded instead.
                factory.setExpandEntityReferences(false);
            }
            this.document = factory.newDocumentBuilder()
                    .parse(xmlStream);
        } catch (Exception e) {
            LogTag.error("get xml document error");
        }
    }

    /**
     * Walks the channel elements in document order. For each one whose value attribute equals
     * channel, it returns the default attribute of the first nested restrict whose exchange
     * attribute contains exchange as a substring; an exchange attribute of 10,20 matches an
     * exchange of 2. A missing default attribute gives an empty string, and no match gives null.
     */
    public final String getDefaultValue(String channel, String exchange) {
        if (this.document == null) {
            return null;
        }
        NodeList channels = this.document.getElementsByTagName("channel");
        int channelCount = channels.getLength();
        for (int i = 0; i < channelCount; i++) {
            Element channelElement = (Element) channels.item(i);
            if (channel.equals(channelElement.getAttribute("value"))) {
                NodeList restricts = channelElement.getElementsByTagName("restrict");
                int restrictCount = restricts.getLength();
                for (int j = 0; j < restrictCount; j++) {
                    Element restrict = (Element) restricts.item(j);
                    if (restrict.getAttribute("exchange").contains(exchange)) {
                        return restrict.getAttribute("default");
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the stream one byte at a time until end of stream. A read error stops reading but
     * keeps the bytes gathered so far.
     */
    private static String readAndDecrypt(InputStream inputStream, String key) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            while (true) {
                int current = inputStream.read();
                if (current == -1) {
                    break;
                }
                byteArrayOutputStream.write(current);
            }
        } catch (IOException e) {
            LogTag.error("Read file error");
        }
        String decrypted = AesCipher.decrypt(key, byteArrayOutputStream.toString());
        // a plain file is parsed from the text already read
        return TextUtils.isEmpty(decrypted) ? byteArrayOutputStream.toString() : decrypted;
    }
}
