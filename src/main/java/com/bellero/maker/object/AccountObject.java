/*
 * Fills an account record's public String fields from the child nodes of a parsed XML element.
 * setAccountData lists the fields by reflection, finds element nodes whose tag equals each field
 * name and stores their text. A new public String field therefore picks up a tag of the same name
 * with no other change.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountObject {
	
	public String aid;
	public String name;
	public String laid;
	public String app_icon;
	public String app_name;
	public String pid;
	public String stop;
	public String stop_message;
	public String inside;
	public String bg;
	public String theme;
	
	public void setAccountData(NodeList element){
		  Class cl = AccountObject.class;
		    Field[] fields = cl.getFields();
		    for (Field field : fields) {
		    	try {
		    		
		    		// Each field rescans all nodes, so a repeated tag leaves the last value, and a
		    		// field with no tag keeps its old value.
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
			    					// An empty tag such as <theme/> has no child and falls through
			    					// to "".
			    					value = element.item(i).getFirstChild().getNodeValue();
			    				}else{
			    					value = "";
			    				}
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
