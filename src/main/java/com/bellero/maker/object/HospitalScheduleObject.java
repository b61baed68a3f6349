/*
 * Fills the two public string fields from a list of DOM nodes: for each field it scans the list
 * for element nodes whose tag name equals the field name and stores their text. Fields with no
 * matching element keep their old value, which is null on a new object.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalScheduleObject {
	public String htid;
	public String date;
	
	public void setHospitalScheduleData(NodeList filed_list) {
		Field[] field = HospitalScheduleObject.class.getFields();
		for (int i = 0; i < field.length; i++) {
			try {
				for (int j = 0; j < filed_list.getLength(); j++) {
					if (Node.ELEMENT_NODE == filed_list.item(j).getNodeType() && filed_list.item(j).getNodeName().equals(field[i].getName())) {
						String value;
						// Up to API level 10 the text of every child node is joined; later levels
						// take only the first child's value.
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
