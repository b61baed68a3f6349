// Stand-in for the card gateway's SOAP service (Ws_CardAuthorise.asmx, Add_CardAuthorise)
// that CreditCardTradeEvent calls; not the real gateway. It always answers UNPAID (a
// result with an ErrorMessage).
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class CardGateway implements HttpHandler {
    public CardGateway() {
    }

    public void handle(HttpExchange ex) throws IOException {
        Element method;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element root = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            method = firstElement(root.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
        } catch (Exception e) {
            throw new IOException(e);
        }
        String name = method.getLocalName();
        String webNo = value(method, "WebNo"), totalPrice = value(method, "TotalPrice");
        StringBuilder r = new StringBuilder();
        r.append(field("WebNo", webNo)).append(field("OrderNo", value(method, "OrderNo")))
                .append(field("TotalPrice", totalPrice)).append(field("ECPlatform", value(method, "ECPlatform")));
        r.append(field("TranStatus", "F")).append(field("ErrorMessage", "Card not authorised (stand-in gateway)"));
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + name + "Response xmlns=\"" + esc(method.getNamespaceURI()) + "\"><" + name + "Result>"
                + r + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
        byte[] out = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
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

    private static String value(Element method, String name) {
        Node n = method.getElementsByTagNameNS("*", name).item(0);
        return n == null ? "" : n.getTextContent();
    }

    private static String field(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
