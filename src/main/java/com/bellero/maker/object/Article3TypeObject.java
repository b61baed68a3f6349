/*
 * Reads a type record's public String fields from the child nodes of a parsed XML element.
 * setArticleTypeData matches each public field by reflection to element nodes with the same tag
 * name and assigns their text. The record thus mirrors whichever of its tags were present.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Article3TypeObject {

    public String title;
    public String cid;
    public String moid;
    public String apid;
    public String clt_id;

	
	public void setArticleTypeData(NodeList element){
		  Class cl = Article3TypeObject.class;
		    Field[] fields = cl.getFields();
		    for (Field field : fields) {
		    	try {
		    		
		    		// Non-element nodes, such as whitespace text, fail the type check; only tags
		    		// named exactly like a field, case included, are used.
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
			    					value = element.item(i).getFirstChild().getNodeValue();
			    				}else{
			    					value = "";
			    				}
			    				// Overwrites on each match, so the last of a repeated tag wins.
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
