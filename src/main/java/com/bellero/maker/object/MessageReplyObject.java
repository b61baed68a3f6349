/*
 * Carries the values of one reply, filled from a DOM node list by setMessageReplyData. For each
 * public field it looks for an element of the same name and copies that element's text in, leaving
 * unmatched fields untouched.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageReplyObject {
	public String apid;
	public String cid;
	public String moid;
	public String ct_id;
	public String re_ct_id;
	public String user_name;
	public String user_pic;
	public String user_time;
	public String answer;
	
	public MessageReplyObject() {
	}
	
	public void setMessageReplyData(NodeList filed_list) {
		Field[] field = MessageReplyObject.class.getFields();
		for (int i = 0; i < field.length; i++) {
			try {
				for (int j = 0; j < filed_list.getLength(); j++) {
					if (Node.ELEMENT_NODE == filed_list.item(j).getNodeType() && filed_list.item(j).getNodeName().equals(field[i].getName())) {
						String value;
						// An element with no children gives the empty string either way. On old
						// levels the join loop runs zero times; on newer ones the null first child
						// leads to the else branch.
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
