/*
 * Reads a booking time record's two public String fields from the child nodes of a parsed XML
 * element. setBookingTimeData reflects over btid and time, finds element nodes of the same names
 * and assigns their text. If a tag is absent, that field stays null on a new object.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookingTimeObject {
    
    public String btid;
    public String time;

	
	public void setBookingTimeData(NodeList element){
		  Class cl = BookingTimeObject.class;
		    Field[] fields = cl.getFields();
		    for (Field field : fields) {
		    	try {
		    		
		    		for(int i=0;i<element.getLength();i++){	    			
		    			// Comments, whitespace and other non-element nodes are skipped here.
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
			    					// For <time>10:00</time> this gives "10:00".
			    					value = element.item(i).getFirstChild().getNodeValue();
			    				}else{
			    					value = "";
			    				}
			    				field.set(this, value);
			    			}
		    			}
		    		}
		    		

				} catch (IllegalArgumentException e) {
					// Printed, then the next field is tried.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
		    }
	}

}
