/*
 * Holds seven string fields of a category entry, populated from a DOM node list.
 * setModuleContentData walks the public fields by reflection and copies in the text of each
 * same-named element.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShoppingTypeObject {
	public String apid;
	public String cid;
	public String moid;
	public String icon;
	public String cst_id;
	public String title;
	public String sum;
	
	public ShoppingTypeObject() {
	}
	
	public void setModuleContentData(NodeList filed_list) {
		Field[] field = ShoppingTypeObject.class.getFields();
		for (int i = 0; i < field.length; i++) {
			try {
				for (int j = 0; j < filed_list.getLength(); j++) {
					// The inner scan does not stop at the first match. If the list holds two title
					// elements, the second one's text is what title keeps.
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
