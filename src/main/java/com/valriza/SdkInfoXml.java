/*
 * Stores the SDK version in an XmlConfigFile: fillDocument writes params' "sdk_version" under an
 * sdk_info root, and visitElement copies that element's text back into sdkVersion, which stays
 * null until it is seen.
 */
package com.valriza;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

final class SdkInfoXml extends XmlConfigFile {

    private String sdkVersion;

    SdkInfoXml(Context context, String configFilePath) {
        super(context, configFilePath);
    }

    final String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public final void fillDocument(Document document, Map params) {
        LogTag.debug("buildXml(): map=" + params);
        Element sdkInfo = document.addElement("sdk_info");
        sdkInfo.addElement("sdk_version").setText((String) params.get("sdk_version"));
    }

    @Override
    public final void visitElement(Element e) {
        if ("sdk_version".equals(e.getName())) {
            sdkVersion = e.getText();
        }
    }
}
