/*
 * Builds an album image record from the child nodes of a parsed XML element. setAlbumImageData
 * reflects over the public fields and matches each against element nodes of the same tag name. It
 * derives the text in a platform-dependent way, logs it through BelleRoLog.e and stores it.
 */
package com.bellero.maker.object;

import android.os.Build;

import com.bellero.maker.tool.BelleRoLog;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlbumImageObject {
	
	
	public String show_file;//縮圖網址
	public String source_file;//大圖網址
	public String title;
	
	public void setAlbumImageData(NodeList element){
		  Class cl = AlbumImageObject.class;
		    Field[] fields = cl.getFields();
		    for (Field field : fields) {
		    	try {
		    		
		    		// For <title>Sea</title>, title becomes "Sea"; if the tag repeats, the last
		    		// one wins.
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
			    				// Produces one log line per matched tag, empty values included.
			    				BelleRoLog.e("value: "+value);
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
