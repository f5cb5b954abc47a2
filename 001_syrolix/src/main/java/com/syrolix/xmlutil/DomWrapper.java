/*
 * Parses XML from a stream into a DOM document and answers XPath queries on it as plain node
 * lists. load must come first, as it sets both the document and the evaluator, whose namespace
 * context maps DEFAULT_PREFIX to the root element's namespace. listNodes rewrites empty prefixes
 * before evaluating, and every findNode and listNodes form ends there.
 */
package com.syrolix.xmlutil;

import com.syrolix.util.EpiException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a DOM document for XPath queries. In a path an empty prefix (as in "//:Station")
 * stands for the document's default namespace.
 */
public class DomWrapper {
    /**
     * Written by listNodes in place of an empty prefix.
     */
    private static final String DEFAULT_PREFIX = "default";

    /**
     * Read by load when it builds the parser factory, so it must be set before load; while false
     * the root reports no namespace and the empty prefix matches only unnamespaced elements.
     */
    protected boolean namespaceAware = false;
    protected Document document;
    protected XPath xpath;

    public boolean isNamespaceAware() {
        return namespaceAware;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    public void load(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(namespaceAware);
            // External entities and DTDs are not loaded
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Without this, a DOCTYPE naming a DTD file would make the parser try to read that
            // file.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            // The throw skips the rest of load, so the previous document and evaluator stay in
            // place.
            throw new EpiException("Failed to parse XML", e);
        }
        xpath = XPathFactory.newInstance().newXPath();
        final String defaultNS = document.getDocumentElement().getNamespaceURI();
        xpath.setNamespaceContext(new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                // Other prefixes, and the default one when the root has no namespace, resolve to
                // no namespace.
                return DEFAULT_PREFIX.equals(prefix) && defaultNS != null ? defaultNS : XMLConstants.NULL_NS_URI;
            }

            public String getPrefix(String uri) {
                return null;
            }

            public Iterator<String> getPrefixes(String uri) {
                return Collections.emptyIterator();
            }
        });
    }

    public Node findNode(String path) {
        return findNode(path, document);
    }

    public Node findNode(String path, Node context) {
        List<Node> nodes = listNodes(path, context);
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    public List<Node> listNodes(String path) {
        return listNodes(path, document);
    }

    public List<Node> listNodes(String path, Node context) {
        try {
            // A colon at the start or after '/', '[', '(', '@', '|' or whitespace gets the prefix,
            // so "//:Station" becomes "//default:Station". A colon after a name character, as in
            // "child::x", is kept.
            String expanded = path.replaceAll("(^|[/\\[(@|\\s]):", "$1" + DEFAULT_PREFIX + ":");
            NodeList list = (NodeList) xpath.evaluate(expanded, context, XPathConstants.NODESET);
            List<Node> nodes = new ArrayList<>(list.getLength());
            for (int i = 0; i < list.getLength(); i++) {
                nodes.add(list.item(i));
            }
            return nodes;
        } catch (Exception e) {
            // A query before load also ends here, since the evaluator is still null.
            throw new EpiException("Failed to evaluate XPath " + path, e);
        }
    }

    /**
     * The value of the named attribute of the node, or null if it has none
     */
    public static String getAttribute(Node node, String name) {
        // Only element nodes have an attribute map; for any other node this gives null.
        Node attribute = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }
}
