// Replacement for ksoap2's SoapEnvelope (no registry here serves ksoap2): a small
// working stand-in written from the app's calls, not the real library.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public int version;
    public Object bodyOut;
    public Object bodyIn;
    public String encodingStyle;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
