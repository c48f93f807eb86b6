/*
 * Builds a horizontal tab strip on an absolute layout. Tabs are collected with AddTab, and Show
 * then draws a background image and one TabButton per tab, placed left to right. A click on a
 * button passes its tag to SwitchTo. SwitchTo highlights the matching button and fires the tab's
 * window name to the listener registered with setOnTabButtonClickListener. Show must run before
 * AdjustPosition, which resizes the background image that Show creates.
 */
package com.ralbetro.control;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ralbetro.R;
import com.ralbetro.Setting;

//标签页按钮
public class TabPage extends AbsoluteLayout{
	private EventPool.OperateEventListener mic;
	private NoSortHashtable hsPage = new NoSortHashtable();
	private Context context;
	/**
	 * Pixel rectangle of the strip, recomputed whenever the layout params change.
	 */
	private Setting.Rect rcWnd;
	private ImageView imgBottom;
	private LayoutParams lp; 
	
	public TabPage(Context con,LayoutParams lp){
		super(con);
		context = con;
		this.lp = lp;
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);		
	}
	
	/**
	 * Calling this before Show fails because imgBottom is still null.
	 */
	public void AdjustPosition(LayoutParams lp){
		setLayoutParams(lp);
		rcWnd = Setting.GetRect(lp);
		imgBottom.setLayoutParams(Setting.CreateLayoutParams(0, 0, rcWnd.width,rcWnd.height));		
	}
	
	public static class TabButtonData{
		public String Name;
		public String Img;
		public String Title;
		public String wndName;
		public TabButtonData(String strName, String imgid,String strTitle,String wndName){
			this.Name = strName;
			this.Img = imgid;
			this.Title = strTitle;
			this.wndName = wndName;
		}
	}
	
	public TabPage AddTab(TabButtonData tab){
		// Tabs are keyed by Name, so adding a second tab with the same Name goes to that existing
		// key.
		hsPage.put(tab.Name, tab);
		return this;
	}
	
	public void Show(){
		imgBottom = Setting.AddImageView(context, this, R.drawable.tab_bottom, 0, 0, rcWnd.width, rcWnd.height);
		
		// Running x offset; each button starts where the previous one ended.
		int intX = 0;
		for(int i=0;i<hsPage.size();i++){
			TabButtonData tab = (TabButtonData)hsPage.get(i);
			int tabwidth = Setting.GetTextViewWidth(context, tab.Title, Setting.RatioFont(14));
			// Width is padding plus measured title width, plus a square icon slot as wide as the
			// strip is tall unless there is no image or the title is "qqflag". With Setting.int20
			// at 20, a 60-wide title and a height of 40, the button is 120 wide and the next
			// starts at x=120.
			int btnwidth = Setting.int20 + tabwidth + (tab.Img.equals("") || tab.Title.equals("qqflag") ? 0 : lp.height);
			TabButton tabBtn = new TabButton(context,tab.Img,tab.Title,tab.wndName,new LayoutParams(btnwidth, lp.height, intX, 0));
			// SwitchTo matches against this full tag, so callers outside the click handler must
			// pass "TabButton_" plus the tab Name.
			tabBtn.setTag("TabButton_" + tab.Name);
			tabBtn.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					SwitchTo(v.getTag().toString());
				}				
			});
			this.addView(tabBtn);

			intX += btnwidth;
		}		
	}

	public void SwitchTo(String tabName){
		for(int i=0;i<this.getChildCount();i++){
			// Skips the background image and any other untagged or non-tab children.
			if(this.getChildAt(i).getTag() == null){
				continue;
			}
			String part = this.getChildAt(i).getTag().toString();
			if(!part.startsWith("TabButton_")){
				continue;
			}
			TabButton tabBtn = (TabButton)this.getChildAt(i);
			tabBtn.SetPressed(tabName.equals(part));
						
			// Only the matching button fires, and it sends its window name to the registered
			// listener.
			if(tabName.equals(part)){
				EventPool ep = new EventPool();
				EventPool.OperateManager operateManager = ep.new OperateManager();
		        operateManager.addOperateListener(this.mic);
		        operateManager.fireOperate(tabBtn.wndName);
			}
		}	
	}
	
	public void setOnTabButtonClickListener(EventPool.OperateEventListener mic){
		this.mic = mic;
	}	
}
