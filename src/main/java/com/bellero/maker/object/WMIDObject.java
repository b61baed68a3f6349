/*
 * Holds one string, wmid, which starts as and is reset by clear to the empty string. setData puts
 * in it the text of a wmid element from the given node list.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WMIDObject {
	/**
	 * Starting at "" rather than null means a list with no wmid element leaves the empty string,
	 * the same state clear restores.
	 */
	public String wmid = "";
	
	public WMIDObject() {
		
	}	
	
	public void clear()
	{
		wmid = "";
	}
	
	/**
	 * Because wmid is the only public field, the scan runs once. A list with several wmid elements
	 * ends with the last one's text.
	 */
	public void setData(NodeList filed_list) {
		Field[] field = WMIDObject.class.getFields();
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
