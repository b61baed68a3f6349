/*
 * Base for payment events that call a SOAP service with ksoap2. httpPost builds a SOAP 1.1 request
 * from the order fields plus the local IP address. It calls the trade host and retries by
 * recursion on any exception. isMatch then reads the reply into a TradeObject and checks its
 * PassCode against a SHA1 comparison of selected fields plus a password from native code. The
 * result is SUCCESSFUL or CONNECTION_ERROR, which post() in each subclass turns into handler
 * messages.
 */
package com.bellero.maker.connection.event;

import android.os.Handler;

import com.bellero.maker.object.TradeObject;
import com.bellero.maker.tool.SHA1;
import com.bellero.maker.tool.Utility;
import com.bellero.maker.tool.BelleRoLog;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class ConnectionPostEvent {
	public static final int SUCCESS = 10001;
	public static final int PLEASE_LOGIN_FIRST = 10003;
	public static final int ERROR = 10004;
	/**
	 * CONNECTION_ERROR and CODE_ERROR hold the same text, so comparing a result cannot tell them
	 * apart.
	 */
	public static final String CONNECTION_ERROR = "Error";
	public static final String CODE_ERROR = "Error";
	public static final int RETRY_MAX =3;
	public static int ConnectionTimeOut = 5000;
	public static int SocketTimeOut = 5000;
	static{ 
        System.loadLibrary("md5-jni"); 
    }
	//ERROR's
	public static String E402 = "Connection.SocketTimeOut";
	public static String E403 = "Connection.Unknow.Error";
	public static String E404 = "Connection.Error";
	public static String E410 = "ERROR 500";
	//Successful's
	public static String SUCCESSFUL = "Connection.successful";
	
	/**
	 * Counts the failed SOAP calls of this instance across the recursive retries of httpPost.
	 */
	private int retry = 0;
	
	protected Handler mHandler;
	protected ConnectionPostEvent mSubEvent;
	
	
	
	public ConnectionPostEvent() {
		super();
		
	}
	/**
	 * Blocks until the SOAP call returns. The parameters are sent unchanged under property names
	 * that match the parameter names. Any exception during the call or while reading the response
	 * counts as one failed try.
	 */
	public String httpPost(String WebNo,String ReceiverName,String ReceiverTel,String ReceiverEmail,String OrderNo,String OrderInfo,
			               String ECPlatform,String CardNo,String TotalPrice) {
		
//            Creating the SOAP envelope            
        SoapObject request = new SoapObject(Utility.getTradeNameSpace(), Utility.getMethod()); 
// 先生成SoapObject  
        
        // Property which holds input parameters (請求內容)            

       request.addProperty("WebNo", WebNo);
       request.addProperty("ReceiverName", ReceiverName);
       request.addProperty("ReceiverTel", ReceiverTel);
       request.addProperty("ReceiverEmail", ReceiverEmail);
       request.addProperty("OrderNo", OrderNo);
       request.addProperty("OrderInfo", OrderInfo);
       request.addProperty("ECPlatform",ECPlatform);
       request.addProperty("CardNo",CardNo);
       request.addProperty("TotalPrice",TotalPrice);
       // userIP is the only property this method adds itself; all the others come from the caller.
       request.addProperty("userIP", Utility.getLocalIpAddress());  //獲取本機IP位址
    		
       // Create envelope           (設定envelope)     
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request); 
// 設定request的property        
        envelope.dotNet=true;
        envelope.implicitTypes=true;
        envelope.encodingStyle="utf-8";
        
        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(Utility.getTradeHost());
        // debug makes the transport keep the raw request and response text.
        androidHttpTransport.debug = true;  
// 除錯用
        SoapObject resultRequestSOAP = null;
        try {                
        	 androidHttpTransport.call(Utility.getSOAPAction(), envelope);//發出
             // If the response is not a SoapObject, the cast throws and the catch counts a failed
             // try.
             resultRequestSOAP=(SoapObject)envelope.getResponse();           
              resultRequestSOAP.toString();
        } catch (Exception e) {                
        	e.printStackTrace();      
        	
       	 // Example: three failed calls in a row take retry to 1 and 2, with a recursive call after
       	 // each. The third makes it 3 and returns CONNECTION_ERROR.
       	 retry++;
       	 if(retry ==RETRY_MAX){
       		BelleRoLog.e(E402);
       		return ConnectionPostEvent.CONNECTION_ERROR;
       	 }else{
       		return httpPost(WebNo,ReceiverName,ReceiverTel,ReceiverEmail,OrderNo,OrderInfo,ECPlatform,CardNo,TotalPrice);
       	 }	 
		 }
        // A reply that arrived still fails unless its PassCode check passes.
        if(isMatch(resultRequestSOAP)) {  //加密比對
             return ConnectionPostEvent.SUCCESSFUL;
        }else{
             return ConnectionPostEvent.CONNECTION_ERROR;
        }
		}
	

	       
    /**
     * Walks indices 0 to 10, and each case copies one named property of the reply into the
     * matching TradeObject field. A missing property throws inside its own try, so that field
     * keeps whatever TradeObject set it to. The hash check only runs when ErrorMessage is exactly
     * empty; a non-empty message is logged and returns false.
     */
    private boolean isMatch(SoapObject resultRequestSOAP) {
    boolean boo;
    StringBuffer sb = new StringBuffer();
    TradeObject obj = new TradeObject();

     for(int index = 0;index<11;index++)
      {          
    	   		switch(index){
                    case 0: 
                        try {
                             obj.ApproveCode = resultRequestSOAP.getProperty("ApproveCode").toString();
                        } catch (Exception e) {
                        }                   
                        break;

                    case 1:
                           try {
                                obj.BuySafeNo = resultRequestSOAP.getProperty("BuySafeNo").toString();
                           } catch (Exception e) {
                           }   
                          
                           break;

                    case 2:    
                    	   try {
                                 obj.ECPlatform = resultRequestSOAP.getProperty("ECPlatform").toString();
                           } catch (Exception e) {
                           }   
                          
                           break;
                           
                    case 3:  
                    	   try {
                                 obj.ErrorMessage = resultRequestSOAP.getProperty("ErrorMessage").toString();
                           } catch (Exception e) {
                           }   
                          
                           break;
                    case 4:  
                    	   try {
                    		    obj.OrderNo = resultRequestSOAP.getProperty("OrderNo").toString();
                           } catch (Exception e) {
                           }   
                          
                           break;
                    case 5:  
                    	   try {
                    		    obj.PassCode = resultRequestSOAP.getProperty("PassCode").toString();
                           } catch (Exception e) {
                           }   
                          
                           break;
                    case 6:  
                    	   try {
                    	    	obj.RespCode = resultRequestSOAP.getProperty("RespCode").toString();
                           } catch (Exception e) {
                           }   
                          
                           break;    	   			   			   			                    		
                            
                    case 7:  
                    	   try {
                    		    obj.ResponseMSG = resultRequestSOAP.getProperty("ResponseMSG").toString();
                           } catch (Exception e) {
                           }   
                           break;
                            
                    case 8:  
                    	   try {
                    		    obj.TotalPrice = resultRequestSOAP.getProperty("TotalPrice").toString();
                           } catch (Exception e) {
                           }   
                           break;
                           
                    case 9:  
                        	   try {
                        		   obj.TranStatus = resultRequestSOAP.getProperty("TranStatus").toString();
                               } catch (Exception e) {
                               }   
                           break;
                    case 10:  
                            try {
                            	obj.WebNo = resultRequestSOAP.getProperty("WebNo").toString();
                           } catch (Exception e) {
                           }
                      	   break;
                    default:
                           break;
               }
      }

       // Any non-empty ErrorMessage from the service rejects the trade without running the hash
       // check.
       if(obj.ErrorMessage.equals("")){
    	     // WebNo + native password + BuySafeNo + TotalPrice + RespCode, checked against PassCode
    	     sb =  sb.append(obj.WebNo);
    	     sb = sb.append(PasswordFromJNI());
    	     sb = sb.append(obj.BuySafeNo);
    	     sb = sb.append(obj.TotalPrice);
    	     sb = sb.append(obj.RespCode);
    	     
    	     // Example: WebNo "A", BuySafeNo "B", TotalPrice "100" and RespCode "00" give "A",
    	     // then the native password, then "B10000".
    	     String importStr = sb.toString();
    	     
    	     // The result of SHA1.SHA1Comparison for this string and PassCode is the only path
    	     // that can return true.
    	     if(SHA1.SHA1Comparison(importStr,obj.PassCode)){
    	    	   BelleRoLog.e("信用卡加密比對成功");
    	    	   boo = true;
    	     }else{
    	    	   BelleRoLog.e("信用卡加密比對失敗");
    	    	   boo = false;
    	       	 }
    	     
       }else{
    	    BelleRoLog.e("信用卡交易錯誤訊息 ："+obj.ErrorMessage);
    	    boo = false;
       }

    return boo;
	}

	/**
	 * Unlike ConnectionEvent, the handler is not passed on to the sub event.
	 */
	public void setHandler(Handler handler){
		mHandler = handler;
		
	}
	
	/**
	 * The sub event does not get this event's handler, so it needs its own setHandler call.
	 */
	public void addSubEvent(ConnectionPostEvent event){
		mSubEvent = event;

	}
	
	abstract public void post();
	
	/**
	 * Implemented by the native library loaded in the static block. It supplies the password part
	 * of the hash input.
	 */
	public native static String PasswordFromJNI();
}
