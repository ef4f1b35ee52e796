// Stand-in for the XmlToJson library (not served): a small XML to JSON converter with its conventions.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Elements become objects and repeated sibling elements arrays; attributes become keys. An element
 * with only text becomes that text; otherwise its text goes under "content". Numbers become int or
 * double.
 */
public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private static Object convert(Element element) throws JSONException {
        JSONObject object = new JSONObject();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            object.put(attribute.getNodeName(), value(attribute.getNodeValue()));
        }
        StringBuilder text = new StringBuilder();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                // accumulate turns a repeated key into an array.
                object.accumulate(child.getNodeName(), convert((Element) child));
            } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        String content = text.toString().trim();
        if (object.length() == 0) {
            return value(content);
        }
        if (!content.isEmpty()) {
            object.put("content", value(content));
        }
        return object;
    }

    private static Object value(String text) {
        // Only text that reads back the same becomes a number, so "007" or a long id stays text.
        try {
            int number = Integer.parseInt(text);
            if (String.valueOf(number).equals(text)) {
                return number;
            }
        } catch (NumberFormatException ignored) {
        }
        if (text.matches("-?\\d+\\.\\d+")) {
            return Double.parseDouble(text);
        }
        return text;
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(xml))).getDocumentElement();
                JSONObject json = new JSONObject();
                json.put(root.getNodeName(), convert(root));
                return new XmlToJson(json);
            } catch (Exception e) {
                throw new IllegalArgumentException("Not well-formed XML", e);
            }
        }
    }
}
