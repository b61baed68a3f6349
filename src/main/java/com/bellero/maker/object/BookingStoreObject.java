/*
 * Fills a booking store record's public String fields from the child nodes of a parsed XML
 * element. setBookingStoreData matches fields to element nodes of the same name by reflection and
 * stores their text. Values such as people stay unparsed Strings.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookingStoreObject{
    
    public String bsid;
    public String title;
    public String cid;
    public String address;
    public String people;

	
	public void setBookingStoreData(NodeList element){
		  Class cl = BookingStoreObject.class;
		    Field[] fields = cl.getFields();
		    for (Field field : fields) {
		    	try {
		    		
		    		// All nodes are checked for every field, so the work grows with fields times
		    		// nodes, and a repeated tag leaves its last value.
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
			    					// <people>4</people> gives "4".
			    					value = element.item(i).getFirstChild().getNodeValue();
			    				}else{
			    					// No child, as in <title/>, means "" rather than null.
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
