/*
 * Stores a uid and its time in an XmlConfigFile: fillDocument writes params' "uid" and "uid_time"
 * under a uid_info root, and visitElement copies each element's text back into its field. Either
 * getter returns null until its element has been visited.
 */
package com.valriza;

import android.content.Context;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

final class UidInfoXml extends XmlConfigFile {

    private String uid;
    private String uidTime;

    UidInfoXml(Context context, String configFilePath) {
        super(context, configFilePath);
    }

    final String getUid() {
        return uid;
    }

    final String getUidTime() {
        return uidTime;
    }

    @Override
    public final void fillDocument(Document document, Map params) {
        Element uidInfo = document.addElement("uid_info");
        uidInfo.addElement("uid").setText((String) params.get("uid"));
        uidInfo.addElement("uid_time").setText((String) params.get("uid_time"));
    }

    @Override
    public final void visitElement(Element e) {
        if ("uid".equals(e.getName())) {
            uid = e.getText();
        } else if ("uid_time".equals(e.getName())) {
            uidTime = e.getText();
        }
    }
}
