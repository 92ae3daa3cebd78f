/*
 * Reads a file into a string, parses XML text into a DOM Document, and pulls text out of elements.
 * Each step returns a default value instead of throwing on ordinary failures. The usual path is
 * readFileText, then parseXml, then getChildText on the document's elements. parseXml turns on
 * coalescing so CDATA merges into the neighbouring text, which lets getNodeText find the value in
 * the first text child.
 */
package com.welritro.cms.front.and.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtils {

    /**
     * A missing file or any read error returns an empty string. Otherwise each line gets a
     * trailing newline, so CRLF input comes back with LF endings and a non-empty result always
     * ends in a newline.
     */
    public String readFileText(File file) {

        try {

            if (file.exists()) {

                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                try {
                    StringBuffer sb = new StringBuffer();
                    String line = null;

                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    return sb.toString();
                } finally {
                    try {
                        br.close();
                    } catch (IOException ignored) {
                    }
                }

            } else {

                return "";
            }

        } catch (Exception exp) {
            return "";
        }
    }

    /**
     * Returns null after logging the message when the parser cannot be built or the text is not
     * well-formed XML.
     */
    public Document parseXml(String xmlString) {

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

        docFactory.setCoalescing(true);
        DocumentBuilder docBuilder;

        try {

            docBuilder = docFactory.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlString));

            Document doc = docBuilder.parse(is);

            return doc;

        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        }
    }

    /**
     * Returns the first text or CDATA child. An element holding the text hi followed by a child
     * element gives hi, while one holding only a child element gives defaultVal; whitespace before
     * a child element counts as text.
     */
    public final String getNodeText(Node node, String defaultVal) {

        if (node != null) {

            if (node.hasChildNodes()) {

                Node child = node.getFirstChild();

                while (child != null) {
                    if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                        return child.getNodeValue();
                    }
                    child = child.getNextSibling();
                }
            }
        }

        return defaultVal;
    }

    public String getChildText(Element parent, String name, String defaultVal) {

        try {

            // getElementsByTagName searches all descendants in document order, so a nested element
            // with the same name can be picked. No match, or a null parent, yields defaultVal.
            NodeList list = parent.getElementsByTagName(name);

            Node nValue = list.item(0);

            String strVal = getNodeText(nValue, defaultVal);

            return strVal;

        } catch (Exception exp) {
            return defaultVal;
        }
    }
}
