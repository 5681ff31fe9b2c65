/*
 * Reads a test configuration XML through the CocosXmlParser base class and keeps the text of six
 * known elements: test server, new test server, test mode, method-name printing, pay mode and pay
 * type. The base class is given either a file name or an already opened stream. visit is
 * overridden to match each element by name and store its text in the matching field, and the
 * getters then return those strings. A getter returns null when its element never reached visit.
 */
package com.valriza;

import android.content.Context;

import java.io.InputStream;

import org.dom4j.Element;

public class ConfigXmlParser extends CocosXmlParser
{
    /* xml file name */
    public final static String FILENAME = "test_config.xml";
    
    /* xml tags */
    public static final String TAG_TEST_SERVER = "test_server";
    public static final String TAG_NEW_TEST_SERVER = "new_test_server";
    public static final String TAG_TEST_MODE = "test_mode";
    public static final String TAG_PRINT_TM_METHOD_NAMES = "print_tm_method_names";
    public static final String TAG_PAY_MODE = "pay_mode";
    public static final String TAG_PAY_TYPE = "pay_type";
    
    /* xml item node */
    private String nodeTestServer;
    private String nodeNewTestServer;
    private String nodeTestMode;
    private String nodePrintTmMethodNames;
    private String nodePayMode;
    private String nodePayType;
    
    /* methods */
    
    public ConfigXmlParser(Context context, String configFile)
    {
        super(context, configFile);
    }
    
    public ConfigXmlParser(Context context, InputStream configXml)
    {
        // The stream constructor passes null as the base class's third argument.
        super(context, configXml, null);
    }
    
    /**
     * Elements with other names are ignored. A repeated name overwrites the earlier text, so the
     * last one read wins.
     */
    @Override
    protected void visit(Element node)
    {
        if (TAG_TEST_SERVER.equals(node.getName()))
        {
            nodeTestServer = node.getText();
        }
        else if (TAG_NEW_TEST_SERVER.equals(node.getName()))
        {
            nodeNewTestServer = node.getText();
        }
        else if (TAG_TEST_MODE.equals(node.getName()))
        {
            nodeTestMode = node.getText();
        }
        else if (TAG_PRINT_TM_METHOD_NAMES.equals(node.getName()))
        {
            nodePrintTmMethodNames = node.getText();
        }
        else if (TAG_PAY_MODE.equals(node.getName()))
        {
            nodePayMode = node.getText();
        }
        else if (TAG_PAY_TYPE.equals(node.getName()))
        {
            nodePayType = node.getText();
        }
    }
    
    public String getTestServer()
    {
        return this.nodeTestServer;
    }
    
    public String getNewTestServer()
    {
        return this.nodeNewTestServer;
    }
    
    public String getTestMode()
    {
        return nodeTestMode;
    }
    
    public String getPrintTmMethodNames()
    {
        return nodePrintTmMethodNames;
    }
    
    public String getPayMode()
    {
        return nodePayMode;
    }
    
    public String getPayType()
    {
        return nodePayType;
    }
}
