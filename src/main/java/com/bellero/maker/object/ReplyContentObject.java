/*
 * Holds one reply's eight string fields, read from XML through setReplyContentData. For each
 * public field the method finds elements with the same tag name and stores their text, so a list
 * naming only user_name leaves the other seven fields as they were.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReplyContentObject {
	public String user_icon;
	public String user_name;
	public String user_time;
	public String user_memo;
	public String ct_id;
	public String apid;
	public String cid;
	public String moid;
	
	public ReplyContentObject() {
	}
	
	public void setReplyContentData(NodeList filed_list) {
		Field[] field = ReplyContentObject.class.getFields();
		for (int i = 0; i < field.length; i++) {
			try {
				for (int j = 0; j < filed_list.getLength(); j++) {
					// Only the list's own nodes are matched. Elements nested deeper inside them
					// are reached only as text on old API levels, where every child's value is
					// joined.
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
