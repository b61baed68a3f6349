/*
 * Holds message values read from XML. setMessageData walks every public field and, for each
 * element in the list whose tag name equals the field name, stores the element's text through
 * reflection. The object starts empty and only the named fields are written.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageObject {
	public String user_name;
	public String user_pic;
	public String user_time;
	public String ct_id;
	public String ct_count;
	public String apid;
	public String cid;
	public String moid;
	public int type;
	public String answer;
	public MessageObject() {
	}
	
	public void setMessageData(NodeList filed_list) {
		Field[] field = MessageObject.class.getFields();
		for (int i = 0; i < field.length; i++) {
			try {
				for (int j = 0; j < filed_list.getLength(); j++) {
					if (Node.ELEMENT_NODE == filed_list.item(j).getNodeType() && filed_list.item(j).getNodeName().equals(field[i].getName())) {
						String value;
						if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
							String value_content = "";
							for (int k = 0; k < filed_list.item(j).getChildNodes().getLength(); k++)
								value_content += filed_list.item(j).getChildNodes().item(k).getNodeValue();
							value = value_content;
						} else if (filed_list.item(j).getFirstChild() != null)
							value = filed_list.item(j).getFirstChild().getNodeValue();
						else
							value = "";
						field[i].set(this, value);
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
