/*
 * Builds a background record from the child nodes of a parsed XML element. setBackgroundData reads
 * the public String fields by reflection, finds element nodes with matching tag names and stores
 * their text. Each field is handled on its own, so the order of fields does not matter.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackgroundObject {
	
	public String link;
	public String file;
	public String id;
	
	public void setBackgroundData(NodeList element){
		  Class cl = BackgroundObject.class;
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
			    					value = element.item(i).getFirstChild().getNodeValue();
			    				}else{
			    					// Empty tags like <link/> have no child and set "".
			    					value = "";
			    				}
			    				field.set(this, value);
			    			}
		    			}
		    		}
		    		

				} catch (IllegalArgumentException e) {
					// An exception skips only the rest of this field's scan.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
		    }
	}

}
