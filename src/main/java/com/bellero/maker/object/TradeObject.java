package com.bellero.maker.object;

/**
 * Holds eleven public string values, each starting as the empty string, so reading any of them
 * before assignment gives "" rather than null. The class has no method, so callers set the fields
 * directly.
 */
public class TradeObject {
	public String WebNo = "";
	/* XML:商家交易編號 */
	public String OrderNo = "";
	/* XML:總消費額 */
	public String TotalPrice = "";
	/* XML:電商交易平台 */
	public String ECPlatform = "";
	public String BuySafeNo = "";
	/* XML:交易結果*/
	public String TranStatus = "";
	/* XML:金流回覆代碼 */
	public String PassCode = "";
	/* XML:回應代碼 */
	public String RespCode = "";
	/* XML:回應訊息 */
	public String ResponseMSG = "";
	public String ApproveCode = "";
	public String ErrorMessage = "";
	
	public TradeObject() {
	}
	
}
