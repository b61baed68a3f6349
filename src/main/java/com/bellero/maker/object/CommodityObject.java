/*
 * Fills a commodity record's public String fields from the child nodes of a parsed XML element.
 * setModuleContentData lists the ten fields by reflection, pairs each with element nodes of the
 * same tag name and stores their text. Price and count remain Strings.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommodityObject {

    public String icon;
    public String title;
    public String price;
    public String intro;
    public String cid;
    public String moid;
    public String apid;
    public String sg_id;
    public String count;
	public String cst_id;
	
	public void setModuleContentData(NodeList element){
		  Class cl = CommodityObject.class;
		    Field[] fields = cl.getFields();
		    for (Field field : fields) {
		    	try {
		    		
		    		for(int i=0;i<element.getLength();i++){	    			
		    			if(Node.ELEMENT_NODE == element.item(i).getNodeType()){
			    			if(element.item(i).getNodeName().equals(field.getName())){
			    				String value;
			    				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
			    					// older platforms: join all child node values
			    					String value_content = "";
			    					for(int j=0;j<element.item(i).getChildNodes().getLength();j++){
			    						value_content = value_content + element.item(i).getChildNodes().item(j).getNodeValue();
			    					}
			    					value = value_content;
			    				}else if(element.item(i).getFirstChild()!=null){
			    					// Only the first child counts here, so text split as "x" then
			    					// "y" becomes "x", while the API 10 and lower branch gives
			    					// "xy".
			    					value = element.item(i).getFirstChild().getNodeValue();
			    				}else{
			    					value = "";
			    				}
			    				// The last matching tag wins.
			    				field.set(this, value);
			    			}
		    			}
		    		}
		    		

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
		    }
	}
}
