// Stand-in for the card gateway's SOAP service (Ws_CardAuthorise.asmx, Add_CardAuthorise)
// that CreditCardTradeEvent calls; not the real gateway. It always answers UNPAID (a
// result with an ErrorMessage), unless a test itself calls approveNext(secret) first.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class CardGateway implements HttpHandler {
    private static final AtomicReference<String> approveSecret = new AtomicReference<String>();
    private static final AtomicLong buySafeNo = new AtomicLong(2400000001L);

    /** For tests only: approve the next call, with PassCode = SHA-1 hex of WebNo + secret + BuySafeNo + TotalPrice + RespCode. */
    public static void approveNext(String secret) {
        approveSecret.set(secret);
    }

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
        String secret = approveSecret.getAndSet(null);
        if (secret == null) {
            r.append(field("TranStatus", "F")).append(field("ErrorMessage", "Card not authorised (stand-in gateway)"));
        } else {
            String no = String.valueOf(buySafeNo.getAndIncrement()), respCode = "00";
            r.append(field("BuySafeNo", no)).append(field("TranStatus", "S")).append(field("RespCode", respCode))
                    .append(field("ResponseMSG", "Approved")).append(field("ApproveCode", "123456"))
                    .append(field("PassCode", sha1(webNo + secret + no + totalPrice + respCode)));
        }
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

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
