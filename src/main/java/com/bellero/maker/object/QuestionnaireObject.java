/*
 * Holds one form item's settings read from XML: seven string fields and the integer maxlength.
 * setQuestionnaireData fills each public field from the same-named element in the node list,
 * converting the text to a number when the field is an int.
 */
package com.bellero.maker.object;

import java.lang.reflect.Field;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuestionnaireObject {
	public String lid;
	public String name;
	public String type;
	public String value;
	public String choice;
	public String required;
	public String keyword;
	/**
	 * maxlength is an int, so its text is read as a number; text that is not one is printed and leaves it 0.
	 */
	public int maxlength;
	
	public QuestionnaireObject() {
	}
	
	public void setQuestionnaireData(NodeList filed_list) {
		Field[] field = QuestionnaireObject.class.getFields();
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
						// For the int field the text is boxed by Integer.valueOf, and Field.set
						// unboxes it, so "50" sets maxlength to 50. An element with no text gives
						// "", which also fails to parse. String fields get the text as is.
						field[i].set(this, field[i].getType() == int.class ? Integer.valueOf(value) : value);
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
