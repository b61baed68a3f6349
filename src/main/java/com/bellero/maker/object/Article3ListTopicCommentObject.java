/*
 * Fills a comment record's public String fields from the child nodes of a parsed XML element.
 * setArticle3ListTopicCommentData walks every public field by reflection, looks for element nodes
 * named after it and stores their text. Fields without a tag are left untouched.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Article3ListTopicCommentObject {

    public String user_icon;
    public String user_name;
    public String user_memo;
    public String user_time;
    public String cid;
    public String moid;
    public String apid;
    public String ct_id;

	
	public void setArticle3ListTopicCommentData(NodeList element){
		  Class cl = Article3ListTopicCommentObject.class;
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
			    					// Newer platforms read only the first child: text split over
			    					// child nodes "x" and "y" is stored as "x", where older ones
			    					// store "xy".
			    					value = element.item(i).getFirstChild().getNodeValue();
			    				}else{
			    					value = "";
			    				}
			    				field.set(this, value);
			    			}
		    			}
		    		}
		    		

				} catch (IllegalArgumentException e) {
					// Reflection errors are printed and skipped, so the remaining fields are still
					// filled.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
		    }
	}
}
