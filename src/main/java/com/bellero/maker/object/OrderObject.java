/*
 * Holds nine strings describing one order line, filled from XML by setData. Each public field
 * receives the text of the element in the list that has the same name. Unmatched fields stay null
 * on a fresh object.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderObject {
	public String oc_id;
	public String cst_id;
	public String title;
	public String cid;
	public String price;
	public String user_count;
	public String sg_id;
	public String sg_count;
	public String wmid;
	
	public OrderObject() {
	}
	
	/**
	 * Calling this again with another list overwrites only the fields that list names. The rest
	 * keep the values from the earlier call, so reuse needs no reset, but stale values can remain.
	 */
	public void setData(NodeList filed_list) {
		Field[] field = OrderObject.class.getFields();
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
