// Replacement for ksoap2's SoapSerializationEnvelope (no registry here serves ksoap2):
// writes a SOAP 1.1 envelope around bodyOut and reads a reply's body into SoapObjects
// (element children -> SoapObject, leaf text -> String); not the real library.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the response element (a .NET method's Result). */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        // A SOAP Fault body is read like any reply, so its first child is returned; ksoap2 throws
        // a SoapFault instead.
        return body.values.isEmpty() ? null : body.values.get(0);
    }

    /** The request as UTF-8 bytes. */
    public byte[] toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"" + ENV + "\" xmlns:i=\"" + XSI + "\"");
        if (encodingStyle != null) {
            sb.append(" v:encodingStyle=\"").append(esc(encodingStyle)).append('"');
        }
        sb.append("><v:Header/><v:Body>");
        SoapObject o = (SoapObject) bodyOut;
        sb.append('<').append(o.name).append(" xmlns=\"").append(esc(o.namespace)).append("\">");
        writeProperties(sb, o);
        sb.append("</").append(o.name).append("></v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void writeProperties(StringBuilder sb, SoapObject o) {
        for (int i = 0; i < o.names.size(); i++) {
            Object v = o.values.get(i);
            // implicitTypes is ignored and no i:type attribute is written; ksoap2 adds one when
            // implicitTypes is false.
            sb.append('<').append(o.names.get(i)).append(dotNet ? "" : " xmlns=\"\"");
            if (v == null) {
                sb.append(" i:nil=\"true\"/>");
                continue;
            }
            sb.append('>');
            if (v instanceof SoapObject) {
                writeProperties(sb, (SoapObject) v);
            } else {
                sb.append(esc(v.toString()));
            }
            sb.append("</").append(o.names.get(i)).append('>');
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a reply envelope: bodyIn becomes the Body's first element. */
    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
            Element body = (Element) root.getElementsByTagNameNS(ENV, "Body").item(0);
            bodyIn = read(firstElement(body));
        } catch (Exception e) {
            throw new IOException("bad SOAP reply: " + e, e);
        }
    }

    private static Element firstElement(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return (Element) c;
            }
        }
        return null;
    }

    private static Object read(Element e) {
        if (firstElement(e) == null) {
            // Leaf text comes back as a String, where ksoap2 gives a SoapPrimitive.
            return e.getTextContent();
        }
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                o.addProperty(c.getLocalName(), read((Element) c));
            }
        }
        return o;
    }
}
