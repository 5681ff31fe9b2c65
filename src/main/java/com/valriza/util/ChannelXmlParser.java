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
        InputStream byteArrayInputStream;
        String decrypted = readAndDecrypt(inputStream, "CHANNEL_CONFIG_KEY_PLACEHOLDER");
        if (TextUtils.isEmpty(decrypted)) {
            byteArrayInputStream = inputStream;
        } else {
            byteArrayInputStream = new ByteArrayInputStream(decrypted.getBytes());
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so external entities are never resolved
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                factory.setExpandEntityReferences(false);
            }
            this.document = factory.newDocumentBuilder()
                    .parse(byteArrayInputStream);
        } catch (Exception e) {
            LogTag.error("get xml document error");
        }
    }

    public final String getDefaultValue(String channel, String exchange) {
        if (this.document == null) {
            return null;
        }
        NodeList elementsByTagName = this.document.getElementsByTagName("channel");
        int length = elementsByTagName.getLength();
        for (int i = 0; i < length; i++) {
            Element element = (Element) elementsByTagName.item(i);
            if (channel.equals(element.getAttribute("value"))) {
                NodeList elementsByTagName2 = element.getElementsByTagName("restrict");
                int length2 = elementsByTagName2.getLength();
                for (int j = 0; j < length2; j++) {
                    Element element2 = (Element) elementsByTagName2.item(j);
                    if (element2.getAttribute("exchange").contains(exchange)) {
                        return element2.getAttribute("default");
                    }
                }
            }
        }
        return null;
    }

    private static String readAndDecrypt(InputStream inputStream, String key) {
        int read;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            while (true) {
                int current = inputStream.read();
                read = current;
                if (current == -1) {
                    break;
                }
                byteArrayOutputStream.write(read);
            }
        } catch (IOException e) {
            LogTag.error("Read file error");
        }
        String decrypted = AesCipher.decrypt(key, byteArrayOutputStream.toString().toString());
        // a plain file is parsed from the text already read
        return TextUtils.isEmpty(decrypted) ? byteArrayOutputStream.toString() : decrypted;
    }
}
