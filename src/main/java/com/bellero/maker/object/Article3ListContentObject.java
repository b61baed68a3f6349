/*
 * Maps the tags of a parsed XML element onto the matching public String fields of this record.
 * setArticle3ListContentData pairs each field with element nodes of the same name by reflection
 * and stores their text. Nodes of other kinds, and tags with no matching field, are ignored.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Article3ListContentObject {

    public String ct_count;
    public String list;
    public String title;
    public String updt;
    public String moid;
    public String clt_id;
    public String apid;
    public String intro;

	
	public void setArticle3ListContentData(NodeList element){
		  Class cl = Article3ListContentObject.class;
		    Field[] fields = cl.getFields();
		    for (Field field : fields) {
		    	// The try covers one field's whole scan, so a failed set skips only the rest of
		    	// that field's scan and the next field still runs.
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
			    					// Reached for an empty tag such as <intro/>, which has no
			    					// child.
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
