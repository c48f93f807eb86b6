/*
 * Builds an absolutely positioned help window with a centred title and a scrolling block of usage
 * text filled in with the SD-card directory. Below them are a checkbox and a Confirm and Cancel
 * button pair along the bottom. The constructor creates the views and AdjustPosition repeats the
 * same placement for new bounds, so the two must change together. Confirm requires the checkbox to
 * be ticked. Its dialog then stores the AlarmHelp choice in config and in Setting.IsAlarmHelp and
 * closes the window. Cancel just closes it.
 */
package com.ralbetro;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralbetro.control.CommonDialog;
import com.ralbetro.control.SuperWindow;
import com.ralbetro.control.WindowButton;

public class Usage extends SuperWindow {

	@Override
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		 setLayoutParams(lp);
		 
		 // Keeps the inherited rcWnd rectangle in step with the new layout params.
		 rcWnd = Setting.GetRect(lp);
		 
		 // Same formula as in the constructor; keep the two identical.
		 infoHeight = lp.height - Setting.int60 - 5 - Setting.int80 - Setting.int50 - 5;
		 
		 labelTitle.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, Setting.int80));
	     Setting.Rect titleRect = Setting.GetRect(labelTitle.getLayoutParams());
	        
	     sv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width,infoHeight, 0, titleRect.bottom));
	     
	     //adjust other position
	     Setting.Rect rcRemember = Setting.GetRect(cbConfirm);
	     Setting.Rect rcConfirm = Setting.GetRect(buttonConfirm);
	     Setting.Rect rcCancel = Setting.GetRect(buttonCancel);
	      
	     // The Confirm and Cancel pair sits on the bottom edge, roughly centred. For example,
	     // width 480 with two 100-wide buttons puts Confirm at x = (480-100-100-20)/2 = 130 and
	     // Cancel at 240.
	     buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width, rcConfirm.height, (lp.width - rcConfirm.width - rcCancel.width - 20)/2, lp.height - rcConfirm.height));
	     // Confirm's rectangle is read again so right and top reflect its new place before Cancel
	     // is set beside it.
	     rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());
	     buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcConfirm.height, rcConfirm.right + 10, rcConfirm.top));       
	     // The checkbox keeps its x and sits 5 pixels above the button row.
	     cbConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRemember.width, rcRemember.height, rcRemember.left, rcConfirm.top - rcRemember.height - 5));	      
	}

	private WindowButton buttonConfirm;
	private WindowButton buttonCancel;
	private ScrollView sv;
	private TextView labelTitle;
	private CheckBox cbConfirm;
	private TextView labelDesc;
	/**
	 * Height of the scroll view, recomputed whenever the window is repositioned.
	 */
	private int infoHeight;
	
	public Usage(final Context context,AbsoluteLayout.LayoutParams lp) {
		super(context);
		
		setLayoutParams(lp);
		
		// What is left for the text after the fixed rows and two 5-pixel gaps. For example, height
		// 600 with int60=60, int80=80 and int50=50 gives 600-60-5-80-50-5 = 400.
		infoHeight = lp.height - Setting.int60 - 5 - Setting.int80 - Setting.int50 - 5;
        labelTitle =  Setting.AddTextView(context, this, Setting.GetText(context, "ImportantHelpAlarm"), 0, 0, lp.width, Setting.int80);
        labelTitle.setGravity(Gravity.CENTER);
        labelTitle.setTextColor(Color.BLACK);
        labelTitle.setTextSize(Setting.RatioFont(20));
        Setting.Rect titleRect = Setting.GetRect(labelTitle.getLayoutParams());
        
        labelDesc = new TextView(context);
        labelDesc.setGravity(Gravity.LEFT | Gravity.TOP);
        labelDesc.setTextColor(Color.BLACK);
        labelDesc.setPadding(10, 0, 10, 0);
        labelDesc.setTextSize(Setting.RatioFont(14));
        
        String UsageHelpContent = Setting.GetText(context, "UsageHelpContent");
        // Underscores become hyphens first, then String.format fills the text's placeholder with
        // Setting.SDCardDir.
        UsageHelpContent = UsageHelpContent.replace("_", "-");        
        UsageHelpContent = String.format(UsageHelpContent, Setting.SDCardDir);
        labelDesc.setText(UsageHelpContent);
        sv = new ScrollView(context);
        sv.addView(labelDesc);
        // The scroll view starts at the title's bottom and is capped at infoHeight, so long text
        // scrolls instead of pushing the controls down.
        this.addView(sv, new AbsoluteLayout.LayoutParams(lp.width, infoHeight, 0, titleRect.bottom));
        Setting.Rect rcDesc =  Setting.GetRect(sv);
        
        cbConfirm =  Setting.AddCheckBox(context, this, Setting.GetText(context, "NextTimeNotRemindMe"), "Confirm", 0, rcDesc.bottom, lp.width, Setting.int50);
        Setting.Rect rcRemember =  Setting.GetRect(cbConfirm);
        cbConfirm.setTextColor(Color.BLACK);
        
        // These starting positions are provisional; both buttons are moved to the bottom row at
        // the end of the constructor.
        buttonConfirm =  Setting.AddWindowButton(context, this, R.drawable.btn_login, Setting.GetText(context, "Confirm"), 10, rcRemember.bottom + Setting.int20);
        Setting.Rect rcConfirm =  Setting.GetRect(buttonConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {   			
			@Override
			public void onClick(View v) {
				// Confirming without ticking the checkbox only shows a reminder; the dialog opens
				// only when it is ticked.
				if(cbConfirm.isChecked())
				{
					new CommonDialog(context).setTitle(Setting.GetText(context, "Alarm")).setMessage(Setting.GetText(context, "ConfirmKnowTheUsage")).setIconId(R.drawable.icon_question)
                     .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {                         
						@Override
                         public void onClick(DialogInterface dialog, int whichButton) {               
                         	// The choice is written both to config and to the in-memory
                         	// Setting.IsAlarmHelp so both agree.
                         	Setting.SetConfig(context, "AlarmHelp", true);
                         	Setting.IsAlarmHelp = true;
                         	Setting.ShowMessage(context, Setting.GetText(context, "KnownAllTheUsage"));
                         	
                         	// Closes through the Confirm button v captured from the outer click,
                         	// after the dialog is answered.
                         	Setting.CloseWindowInButton(context, v);
                         	
                         	//设置不再出现
                         }
                     }).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                             dialog.cancel();                            
                             // Declining in the dialog stores false for AlarmHelp and still closes
                             // the window.
                             Setting.IsAlarmHelp = false;                            
                             Setting.SetConfig(context, "AlarmHelp", false);
                             Setting.ShowMessage(context, Setting.GetText(context, "UnKnownTheUsage"));
                             
                             Setting.CloseWindowInButton(context, v);  
                         }
                     }).show();                    
				}
				else
				{
					Setting.ShowMessage(context, Setting.GetText(context, "ConfirmKnowAndCheck"));
				}
			}
		});
        buttonCancel =  Setting.AddWindowButton(context, this, R.drawable.btn_close, Setting.GetText(context, "Cancel"), rcConfirm.width * 2 + 10, rcConfirm.top);
        
        Setting.Rect rcCancel =  Setting.GetRect(buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {   			
			@Override
			public void onClick(View v) {
				// Cancel closes the window without touching AlarmHelp.
				Setting.CloseWindowInButton(context, v);							
			}
		});  
        
        // Same final placement as AdjustPosition: Confirm and Cancel side by side at the bottom
        // with a 10-pixel gap, and the checkbox 5 pixels above them.
        buttonConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcConfirm.width, rcConfirm.height, (lp.width - rcConfirm.width - rcCancel.width - 20)/2, lp.height - rcConfirm.height));
        rcConfirm = Setting.GetRect(buttonConfirm.getLayoutParams());
        buttonCancel.setLayoutParams(new AbsoluteLayout.LayoutParams(rcCancel.width, rcConfirm.height, rcConfirm.right + 10, rcConfirm.top));       
        cbConfirm.setLayoutParams(new AbsoluteLayout.LayoutParams(rcRemember.width, rcRemember.height, rcRemember.left, rcConfirm.top - rcRemember.height - 5));	      
	}

}
