/*
 * Declares a RelativeLayout subclass whose three constructors take the standard View forms and
 * only pass their arguments on to RelativeLayout, so the view starts with no children. The private
 * init builds a RelativeLayout with FILL_PARENT width and height, plus an ImageView, and holds
 * both only in local variables.
 */
package com.ralbetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class EditTagView extends RelativeLayout 
{
	private final int ID_ORDERLIST=100;
	private final int ID_TOPADD=101;
	public EditTagView(Context context) 
	{
		super(context);
	}

	public EditTagView(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
	}
	
	public EditTagView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);		
	}
	private void init(Context context)
	{
		RelativeLayout root = new RelativeLayout(context);
		RelativeLayout.LayoutParams rootparams= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		root.setLayoutParams(rootparams);
		ImageView img=new ImageView(context);
		
	}
	
}
