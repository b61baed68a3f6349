/*
 * Runs one credit-card trade. The constructor stores the order fields and keeps the card number
 * only in TripleDes-encrypted form. post() sends them through the SOAP httpPost of the parent. It
 * tells the handler ERROR or SUCCESS with this class's name in the data Bundle, and after a
 * success it runs the chained sub event.
 */
package com.bellero.maker.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.bellero.maker.tool.TripleDes;
import com.bellero.maker.tool.BelleRoLog;

public class CreditCardTradeEvent extends ConnectionPostEvent {
    private Context mContext;
    private String mWebNo;
    private String mReceiverName;
    private String mReceiverTel;
    private String mReceiverEmail;
    private String mOrderNo;
    private String mOrderInfo;
    private String mECPlatform;
    private String mCardNo;
    private String mTotalPrice;
    private String muserIP;


    public CreditCardTradeEvent(String WebNo,String ReceiverName,String ReceiverTel,String ReceiverEmail,String OrderNo,String OrderInfo,
          String ECPlatform,String CardNo,String TotalPrice,Context context) {
        mContext = context;
         mWebNo = WebNo;
         mReceiverName = ReceiverName;
         mReceiverTel = ReceiverTel;
         mReceiverEmail = ReceiverEmail;
         mOrderNo = OrderNo;
         mOrderInfo = OrderInfo;
         mECPlatform = ECPlatform;
         // If encryption throws, the trace is printed and mCardNo stays null, so the request is
         // sent with a null card number.
         try {
             mCardNo = TripleDes.des3EncodeEBC(CardNo);
         } catch (Exception e) {
             e.printStackTrace();
         }

        mTotalPrice = TotalPrice;

    }
    
    public void post() {
        BelleRoLog.e("CreditCardTradeEvent start:");
        
        
        String input = httpPost(mWebNo,mReceiverName,mReceiverTel,mReceiverEmail,mOrderNo,mOrderInfo,mECPlatform,mCardNo,mTotalPrice);
        
        // httpPost returns either SUCCESSFUL or this sentinel, so any other text means the trade
        // passed the PassCode check.
        if(input.compareTo(CONNECTION_ERROR) == 0){
            if(mHandler!=null){
                Message msg = Message.obtain(this.mHandler);
                // Unlike the GET events, no obj is set. Handlers only get what and the class name.
                msg.what = ERROR;
                Bundle bundler = new Bundle();
                bundler.putString("class",CreditCardTradeEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
                BelleRoLog.e("信用卡交易" + " faild" );
            }
        }else{
            //inform the other handler
            if(mHandler!=null){
                Message msg = Message.obtain(this.mHandler);
                msg.what = SUCCESS;
                Bundle bundler = new Bundle();
                bundler.putString("class",CreditCardTradeEvent.class.getName());
                msg.setData(bundler);
                mHandler.sendMessage(msg);
                BelleRoLog.e("信用卡交易" + " success" );
            }
            //inform the sub event
            if(mSubEvent!=null){
                // The chained event only runs after a successful trade.
                mSubEvent.post();
            }
        }
    }
}
