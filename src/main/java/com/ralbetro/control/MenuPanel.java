/*
 * Builds a popup menu panel from an array of entries, sizes it to the widest label and places it
 * near the last touch point, keeping it on screen. Each entry is either a "label:command" string
 * or an Object[] whose first element is such a string and whose second is a nested entry array.
 * Touching an item highlights it and stores the touch point in Setting.MouseX/MouseY. Clicking a
 * leaf closes every menu level and fires its command to the listener. Clicking a parent opens a
 * child panel at that point, and the child forwards its commands to this panel's listener; panels
 * are tracked by the names MenuPanel_1 to MenuPanel_3.
 */
package com.ralbetro.control;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.ralbetro.R;
import com.ralbetro.Setting;

public class MenuPanel extends AbsoluteLayout {
	private Context context;
	private String curMenuPanelName = "";
	/**
	 * Receives leaf commands. The click handlers read it when a click happens, so
	 * setOnMenuItemClickListener may be called after construction, and child panels forward their
	 * commands here.
	 */
	private EventPool.OperateEventListener mic;
	public Object data;

	public String GetMenuPanelName(){
		return curMenuPanelName;
	}
	
	/**
	 * Root-level constructor: it names itself MenuPanel_1 and closes all three panel levels first,
	 * so a new root menu replaces any open menu tree.
	 */
	public MenuPanel(Context context, Object[] menuData) {
		super(context);
		this.context = context;	
		
		curMenuPanelName = "MenuPanel_1";
		
		if (Setting.IsPlaySystemSound) {
			Setting.playSound(context, "menu");
		}
		
		try
		{
			Setting.GetLauncher(context).CloseWindow("MenuPanel_3");
			Setting.GetLauncher(context).CloseWindow("MenuPanel_2");
			Setting.GetLauncher(context).CloseWindow("MenuPanel_1");
			
		}
		catch(Exception e){}
		
		CreateMenus(menuData);
	}
	
	/**
	 * Submenu constructor: it skips the sound and the closing, because the parent's click handler
	 * closes that level before adding this panel.
	 */
	public MenuPanel(Context context, Object[] menuData, String menuPanelName) {
		super(context);
		this.context = context;	
		curMenuPanelName = menuPanelName;
	
		CreateMenus(menuData);
	}
	
	private void CreateMenus(Object[] menuData){
		//列出最长的字串长度,以便设定合理的宽
		int textlen = 0;
		// menuCount counts only entries that will render, so the height matches the number of
		// buttons. Null, empty and blank-label entries are skipped by the same tests the drawing
		// loop uses.
		int menuCount = 0;
		for (int i = 0; i < menuData.length; i++) {
			Object menuObj = menuData[i];
			if (menuObj == null) continue;
			
			String text = "";
			
			// The default toString of an Object[] contains "java.lang.Object", which is how a
			// nested entry is told apart from a plain string.
			if (menuObj.toString().indexOf("lang.Object") != -1) {
				// The label is the text before the first ASCII colon, with full-width colons then
				// turned into ASCII ones; e.g. "Open:cmd_open" gives "Open".
				text = ((Object[]) menuObj)[0].toString().split(":")[0].replace("：", ":");
				if (text.trim().equals("")) continue;
			} else {
				if (menuObj.toString().equals("")) continue;
				text = menuObj.toString().split(":")[0].replace("：", ":");
				if (text.trim().equals("")) continue;
			}
			menuCount++;
			int strWidth = Setting.GetTextViewWidth(context, text, Setting.RatioFont(16)) + Setting.int70;//多加宽度避免挤在一起
			if (strWidth > textlen) {
				textlen = strWidth;
			}
		}
		
		// The menu starts from the last stored touch point, which a MenuButton's touch handler
		// also updates.
		int width = Setting.MouseX;
		int height = Setting.MouseY;
		
		
		int itemHeight = Setting.int45;
		int menuHeight = itemHeight * menuCount + Setting.int40;
		int menuWidth = textlen;

		//检查是否超出屏幕的边界，决定是否调整菜单的位置
		if (Setting.ScreenWidth - width < menuWidth ) width = width - menuWidth;
		// With ScreenWidth 800, MouseX 700 and menuWidth 200, only 100 px remain, so the line
		// above opens the menu leftward at x 500; a result below 0 is pinned to the left edge.
		if (width < 0) width = 0;
		if (Setting.WindowHeight - height < menuHeight ) height = height - menuHeight;
		// Vertically, the menu flips above the touch point when it would pass WindowHeight. If
		// that goes negative, it is aligned to the bottom of the window instead.
		if (height < 0) height = Setting.WindowHeight - menuHeight;

		
		AbsoluteLayout.LayoutParams lp=new AbsoluteLayout.LayoutParams(menuWidth, menuHeight, width, height);
		// As a final check, the panel is nudged 30 px up when its bottom plus the app bar would
		// pass the screen height.
		if (lp.y + lp.height + Setting.AppBarHeight > Setting.ScreenHeight) {
			lp.y = lp.y - 30;
		}
		
		//绘制四边的菜单框
		int sideWidth = Setting.int18;
		int sideHeight = Setting.int18;
		int extWidth = Setting.int24;
		int extHeight = Setting.int24;
		
		// Eight images form the frame: corners sit at the panel corners and edges stretch between
		// them. Top/left pieces use int18 and right/bottom pieces use int24, so the middle pieces
		// span lp.width - int24 - int18.
		Setting.AddImageView(context, this, R.drawable.menulefttop, 0, 0, sideWidth, sideHeight);
		Setting.AddImageView(context, this, R.drawable.menurighttop, lp.width - extWidth, 0, extWidth, sideHeight);
		Setting.AddImageView(context, this, R.drawable.menutopmiddle, sideWidth, 0, lp.width - extWidth - sideWidth, sideHeight);
		Setting.AddImageView(context, this, R.drawable.menuleftbottom, 0, lp.height - extHeight, sideWidth, extHeight);
		Setting.AddImageView(context, this, R.drawable.menurightbottom, lp.width - extWidth, lp.height - extHeight, extWidth, extHeight);
		Setting.AddImageView(context, this, R.drawable.menubottommiddle, sideWidth, lp.height - extHeight, lp.width - extWidth - sideWidth, extHeight);
		Setting.AddImageView(context, this, R.drawable.menumiddleleft, 0, sideHeight, sideWidth, lp.height - extHeight - sideHeight);
		Setting.AddImageView(context, this, R.drawable.menumiddleright, lp.width - extWidth, sideHeight, extWidth, lp.height - extHeight - sideHeight);

		//绘制菜单背景按钮
		ImageButton btn = Setting.AddImageButton(context, this,0,
				Setting.int12, 
				Setting.int12, 
				lp.width - Setting.int24, 
				lp.height - Setting.int24);
		// The inset button is disabled and only paints the light grey fill behind the items.
		btn.setBackgroundColor(Color.parseColor("#e6e6e6"));
		btn.setEnabled(false);
		
		//绘制各菜单项
		int menuItemTop = Setting.int20;//第一个菜单项的起始位置
		// This second pass uses the same skip rules. i keeps the raw array index, so
		// "menuButton_i" tags can skip numbers where entries were dropped.
		for (int i = 0; i < menuData.length; i++) {
			Object menuObj = menuData[i];
			if (menuObj == null) continue;
			
			String text = "";
			int top = 0;
			Object data = null;
			String name = "";
			
			if (menuObj.toString().indexOf("lang.Object") != -1) {
				Object obj = ((Object[]) menuObj)[0];
				data = ((Object[]) menuObj)[1];
				text = obj.toString().split(":")[0].replace("：", ":");
				if (text.trim().equals("")) continue;
				// The command name is everything after the first colon. With no colon, indexOf is
				// -1 and the whole string is used, so "Exit" is both label and command.
				name = obj.toString().substring(obj.toString().indexOf(":") + 1);
			} else {
				if (menuObj.toString().trim().equals("")) continue;
				text = menuObj.toString().split(":")[0].replace("：", ":");
				if (text.trim().equals("")) continue;
				name = menuObj.toString().substring(menuObj.toString().indexOf(":") + 1);
			}
			top = menuItemTop;
			
			// A trailing "-" in the label asks for a separator and is stripped from the shown
			// text; replace removes every "-" in the label.
			MenuButton mb = new MenuButton(context, name, text.replace("-", ""), data, new AbsoluteLayout.LayoutParams(lp.width - 10, itemHeight, 5, top));
			mb.setTag("menuButton_" + i);
			menuItemTop = menuItemTop + itemHeight;
			// On press, the raw touch point becomes the origin for any submenu this click opens.
			// Only the touched button among the children tagged menuButton_ is shown pressed.
			mb.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					//获取坐标让最后的菜单翻转过来,返回false让事件继续传递给 onclick的过程.
				    if(v.getTag() != null){
						String curWndName = v.getTag().toString();
				        if(event.getAction() == MotionEvent.ACTION_DOWN){
				        	Setting.MouseX = (int) event.getRawX();
				        	Setting.MouseY = (int) event.getRawY();
				        	//为所有同级菜单子加高亮控制
							for (int i = 0; i < getChildCount(); i++) {
								if (getChildAt(i).getTag() != null) {
									String wndName = getChildAt(i).getTag().toString();
									if (wndName.startsWith("menuButton_")) {
										MenuButton mb =  (MenuButton) getChildAt(i);
										mb.SetPressedStatus(curWndName.equals(wndName));
									}
								}
							}
				        }
				    }
					return false;
				}
			});
			mb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						MenuButton mb = (MenuButton) v;
						// A null menuData marks a leaf: all menu levels are closed, then the
						// item's menuName goes to this panel's listener through a fresh
						// OperateManager.
						if (mb.menuData == null) {
							//已经没有下级菜单就直接触发这个菜单项文字命令
							try
							{
								Setting.GetLauncher(context).CloseWindow("MenuPanel_3");
								Setting.GetLauncher(context).CloseWindow("MenuPanel_2");
								Setting.GetLauncher(context).CloseWindow("MenuPanel_1");
								
							}
							catch(Exception e){}
				
							EventPool pool = new EventPool();
							EventPool.OperateManager om = pool.new OperateManager();
							om.addOperateListener(mic);
							om.fireOperate(mb.menuName);
						} else {
							Object[] menuData = (Object[]) mb.menuData;
							
							//关闭自己同级的menupanel
							//判断是否为初始菜单(MenuPanel_1)，如是则关闭所有下级菜单，不是则关闭同级的MenuPanel
							if (curMenuPanelName.equals("MenuPanel_1"))
							{
								try
								{
									Setting.GetLauncher(context).CloseWindow("MenuPanel_2");
									Setting.GetLauncher(context).CloseWindow("MenuPanel_3");
								}
								catch(Exception e){}
							}
							
							// Level chain: a panel named MenuPanel_2 opens MenuPanel_3, and any
							// other name, MenuPanel_1 or MenuPanel_3, opens MenuPanel_2. An
							// existing panel with the chosen name is closed first.
							String menuPanelName = "";
							if (curMenuPanelName.equals("MenuPanel_2"))
							{
								menuPanelName = "MenuPanel_3";
							}
							else
							{
								menuPanelName = "MenuPanel_2";
							}
							try
							{
								Setting.GetLauncher(context).CloseWindow(menuPanelName);
							}
							catch(Exception e){}

							//显示下级菜单
							MenuPanel mp = new MenuPanel(context, menuData, menuPanelName); 
							mp.setTag(menuPanelName);
							// The child re-fires each command to this panel's mic, so a leaf
							// chosen at any depth reaches the root's listener.
							mp.setOnMenuItemClickListener(new
									EventPool().new OperateEventListener(){
								 public void Operate(EventPool.OperateEvent evt) {
									 EventPool pool = new EventPool();
									 
									 EventPool.OperateManager om = pool.new OperateManager();
									 om.addOperateListener(mic);
									 om.fireOperate(evt.getPara().toString());
								 }
							});
							try
							{
								// Child panels are added to the launcher's al layout, not nested
								// inside this panel.
								Setting.GetLauncher(context).al.addView(mp);
							}
							catch(Exception e){}
						}
					}
					catch(Exception e){
						
					}
				}
			});
			addView(mb);
			
			// The separator sits just under the item and pushes the following items down 2 px.
			if (text.endsWith("-")) {
				//加菜单分隔线
				ImageButton line = Setting.AddImageButton(context, this, 0,
						5, menuItemTop - 4, lp.width - 20, 2);
				line.setBackgroundColor(Color.LTGRAY);
				line.setEnabled(false);
				
				menuItemTop = menuItemTop + 2;
			}
		}

		this.setFocusableInTouchMode(true);
		this.setFocusable(true);
		// Layout params are applied last, after every child was placed from lp's width and height.
		setLayoutParams(lp);
	}

	/**
	 * The creator must set this listener; the constructors never set it.
	 */
	public void setOnMenuItemClickListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}
}
