/*
 * Builds a hospital record from the child nodes of a parsed XML element. setHospitalData reflects
 * over its public String fields, looks for element nodes named after each, and stores their text.
 * Each field ends up as a tag's text, as "" for an empty tag, or unchanged.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalObject {

    public String list;
    public String title;
    public String hcid;
    public String tel;
    public String cid;
    public String openhour;
    public String address;
	
	public void setHospitalData(NodeList element){
		  Class cl = HospitalObject.class;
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
			    					// <tel>123</tel> gives "123".
			    					value = element.item(i).getFirstChild().getNodeValue();
			    				}else{
			    					value = "";
			    				}
			    				// A repeated tag overwrites the earlier value.
			    				field.set(this, value);
			    			}
		    			}
		    		}
		    		

				} catch (IllegalArgumentException e) {
					// A reflection error is printed, and the loop moves on to the next field.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
		    }
	}
}
