/*
 * Maps the child tags of a parsed XML element onto this record's public String fields.
 * setModuleContentData reflects over the fields, picks element nodes named after each and stores
 * their text. Tag names and field names must therefore match exactly.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArticleListContentObject {
	
	public String cid;
	public String title;
	public String updt;
	public String icon;
	public String address;
	public String lat;
	public String lng;
	public String moid;
	public String apid;
	
	public void setModuleContentData(NodeList element){
		  Class cl = ArticleListContentObject.class;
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
			    					// For <address>A</address> this gives "A"; text split across
			    					// children "x" and "y" gives only "x" here but "xy" on older
			    					// platforms.
			    					value = element.item(i).getFirstChild().getNodeValue();
			    				}else{
			    					value = "";
			    				}
			    				// Set once per matching tag, so a repeated tag overwrites the
			    				// earlier value.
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
