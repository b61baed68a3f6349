/*
 * Holds a link entry's seven string fields filled from a DOM node list. setRecoLinkData scans the
 * list once per public field and writes the text of any element whose tag name equals that field's
 * name.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecoLinkObject {
	public String ct_id;
	public String moid;
	public String cid;
	public String apid;
	public String reco_title;
	public String reco_link;
	public String icon;
	
	
	public RecoLinkObject()
	{
		
	}
	
	public void setRecoLinkData(NodeList filed_list) {
		Field[] field = RecoLinkObject.class.getFields();
		for (int i = 0; i < field.length; i++) {
			try {
				for (int j = 0; j < filed_list.getLength(); j++) {
					// getNodeType is checked before the name, so text and comment nodes in the
					// list never match a field. A reco_link element sets reco_link, and a second
					// reco_link element would replace it.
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
