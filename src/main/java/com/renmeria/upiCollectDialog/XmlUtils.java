/*
 * Parses an XML string and returns the errCode and errInfo attributes of the first Resp element as
 * a pair. It returns null when parsing fails or no Resp element is found.
 */
package com.renmeria.upiCollectDialog;

import androidx.core.util.Pair;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {
    public static Pair<String, String> getErrorDetails(String xmlString) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Turning off entity expansion and DOCTYPE declarations stops the parser from
            // resolving entities defined in the input.
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Not every parser supports this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // getBytes uses the platform default charset to encode the string before parsing.
            Document document = builder.parse(new ByteArrayInputStream(xmlString.getBytes()));

            document.getDocumentElement().normalize(); // Normalize XML structure

            // getElementsByTagName matches Resp at any depth, and item(0) is the first one in
            // document order.
            NodeList respList = document.getElementsByTagName("Resp");

            if (respList != null && respList.getLength() > 0) {
                Node respNode = respList.item(0);

                if (respNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element respElement = (Element) respNode;
                    // Under DOM rules a missing attribute comes back as an empty string, not null,
                    // so callers get a non-null pair whenever a Resp element exists.
                    String errCode = respElement.getAttribute("errCode");
                    String errInfo = respElement.getAttribute("errInfo");

                    System.out.println("errCode: " + errCode);
                    System.out.println("errInfo: " + errInfo);
                    return new Pair<String,String>(errCode,errInfo);
                }
            }
        } catch (Exception e) {
            // Parse errors are only printed, and control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

}
