/*
 * Holds four public strings read from XML. setHospitalTimeData copies into each field the text of
 * the same-named element in the given node list, so a list holding a time element with text 9:00
 * sets time to "9:00". Fields the list does not name are left as they were.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HospitalTimeObject {
	public String htid;
	public String time;
	public String list;
	public String txt;
	
	public void setHospitalTimeData(NodeList filed_list) {
		Field[] field = HospitalTimeObject.class.getFields();
		for (int i = 0; i < field.length; i++) {
			try {
				for (int j = 0; j < filed_list.getLength(); j++) {
					// Every node is checked for every field, so when two elements share a name the
					// later one wins. Non-element nodes such as whitespace text are skipped.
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
