/*
 * Holds eight string fields of a store item, filled from XML by setModuleContentData. Each public
 * field takes the text of the element in the node list with the same tag name, and fields with no
 * such element are left unchanged.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StoreListObject {
	public String apid;
	public String cid;
	public String moid;
	public String icon;
	public String cst_id;
	public String title;
	public String sg_id;
	public String price;
	
	public StoreListObject() {
	}
	
	public void setModuleContentData(NodeList filed_list) {
		Field[] field = StoreListObject.class.getFields();
		for (int i = 0; i < field.length; i++) {
			try {
				for (int j = 0; j < filed_list.getLength(); j++) {
					// Each field re-scans the whole list, so the work grows with fields times
					// nodes: eight fields over twenty nodes means 160 checks.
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
