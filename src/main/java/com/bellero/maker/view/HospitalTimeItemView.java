/*
 * Inflates the hospital list item layout straight into this RelativeLayout, so the row view needs
 * no data binding here.
 */
package com.bellero.maker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.facebook.android.R;

public class HospitalTimeItemView extends RelativeLayout {

	public HospitalTimeItemView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_hospital_list_item, this, true);
	}

}
