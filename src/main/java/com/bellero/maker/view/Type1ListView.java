package com.bellero.maker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the module and category menus, inflated from XML.
 *
 */
public class Type1ListView extends ListView {

	/**
	 * Only the constructor used by XML inflation is provided.
	 */
	public Type1ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
