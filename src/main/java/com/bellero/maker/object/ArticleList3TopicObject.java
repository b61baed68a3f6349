/*
 * Fills a topic record's public String fields from the child nodes of a parsed XML element.
 * setArticleList3TopicData matches each field, by reflection, against element nodes of the same
 * name and stores their text. Fields without a matching tag are left as they were, which is null
 * on a new object.
 */
package com.bellero.maker.object;

import android.os.Build;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArticleList3TopicObject {

    public String cl_id;
    public String updt;
    public String list;
    public String icon;
    public String clt_id;
    public String title;
    public String apid;
    public String cid;
    public String moid;

	
	public void setArticleList3TopicData(NodeList element){
		  Class cl = ArticleList3TopicObject.class;
		    Field[] fields = cl.getFields();
		    for (Field field : fields) {
		    	try {
		    		
		    		for(int i=0;i<element.getLength();i++){	    			
		    			// Tags are compared by exact node name, so <Title> would not fill title.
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
			    				// A later duplicate tag overwrites an earlier one.
			    				field.set(this, value);
			    			}
		    			}
		    		}
		    		

				} catch (IllegalArgumentException e) {
					// Printed and skipped for this field only.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
		    }
	}
}
