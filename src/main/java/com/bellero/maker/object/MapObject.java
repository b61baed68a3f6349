/*
 * Holds the nine string fields of a map entry, filled from a DOM node list. setMapContentData
 * matches each public field against element names in the list and copies that element's text in.
 * Names that match no field are ignored.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MapObject {
	public String lat;
	public String lng;
	public String title;
	public String cid;
	public String apid;
	public String moid;
	public String address;
	public String icon;
	public String memo;
	
	public MapObject() {
	}
	
	public void setMapContentData(NodeList filed_list) {
		// getFields returns public fields only, in no fixed order. Adding a public String field
		// named like an element is enough for it to be filled; a non-public field would be
		// skipped.
		Field[] field = MapObject.class.getFields();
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
