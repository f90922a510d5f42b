package com.cyrero.squale.api.utils;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers for the event texts of the stack. Names keep their prefix (telhdl:callRef).
 */
public class XMLFunctions {

    /**
     * Parses the text; text that can't be parsed gives an empty document, never null.
     */
    public static Document XMLfromString(String xml) {
        DocumentBuilder builder;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        try {
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.e("Squale Interface", "XMLfromString failed: " + e.getMessage());
            return builder.newDocument();
        }
    }

    /**
     * The first element of that name inside elt, or null.
     */
    public static Element getElement(Element elt, String name) {
        NodeList nodes = elt.getElementsByTagName(name);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    /**
     * The text of the first element of that name inside elt, or null when there is none.
     */
    public static String getValue(Element elt, String name) {
        Element child = getElement(elt, name);
        return child != null ? child.getTextContent() : null;
    }

    /**
     * The value of the attribute, or null when it is absent.
     */
    public static String getAttribute(Element elt, String name) {
        return elt.hasAttribute(name) ? elt.getAttribute(name) : null;
    }
}
