// Replacement for ksoap2's HttpTransportSE (no registry here serves ksoap2): POSTs the
// envelope with HttpURLConnection (text/xml, SOAPAction) and parses the reply into it;
// not the real library.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    private final String url;
    public boolean debug;
    public String requestDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml();
        if (debug) {
            requestDump = new String(request, StandardCharsets.UTF_8);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(20000);
        c.setReadTimeout(20000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = c.getOutputStream()) {
            out.write(request);
        }
        // A status such as 500 makes getInputStream throw, so a SOAP fault arrives as IOException;
        // ksoap2 parses it from the error stream.
        try (InputStream in = c.getInputStream()) {
            envelope.parse(in);
        } finally {
            c.disconnect();
        }
    }
}
