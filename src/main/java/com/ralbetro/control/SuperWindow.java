/*
 * Base layout for windows shown by the launcher: it opens and closes windows through
 * Setting.GetLauncher, passes data to a listener, and removes child windows by tag.
 * movingEventListener drags this window by raw touch deltas. FireSpecialOperate, FireCloseWindows
 * and AdjustPosition are empty hooks here.
 */
package com.ralbetro.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ralbetro.Setting;

public class SuperWindow extends AbsoluteLayout {
	/**
	 * Always this window, so the drag listener moves this window whichever view it is attached to.
	 */
	private View vp;
	public Context context;
	private EventPool.OperateEventListener micData = null;
	protected Setting.Rect rcWnd = new Setting.Rect();
	public boolean hasSetBackground = false;

	public SuperWindow(Context context) {
		super(context);
		this.context = context;
		vp = this;
	}
	public void AdjustPosition(
			AbsoluteLayout.LayoutParams lp){
			
	}
	/**
	 * Removes the parent of the given view, not the view itself, from the launcher's al layout.
	 */
	public void CloseByView(View vp){
		Setting.GetLauncher(context).al.removeView((View)vp.getParent());
	}
	public void Close() {
		try {
			// Closes this window by its own tag, so the tag must already be set to the window's
			// launcher name.
			Setting.GetLauncher(context).CloseWindow(getTag().toString());
		} catch (Exception e) {
		}
	}
	public void Open(String tag, String menuPara) {
		try {
			Setting.GetLauncher(context).CreateWindow(tag, menuPara, "");
		} catch (Exception e) {
		}
	}

	public void FireEvent(Object data) {
		// Without a listener set through setOnDataPassListener, the data is dropped.
		if (micData != null) {
			EventPool pool = new EventPool();
			EventPool.OperateManager evtmanager = pool.new OperateManager();
			evtmanager.addOperateListener(micData);
			evtmanager.fireOperate(data);
		}
	}
	public void FireSpecialOperate(){
		return;
	}
	public void FireCloseWindows(){
		return;
	}
	
	public void setOnDataPassListener(EventPool.OperateEventListener mic) {
		this.micData = mic;
	}

	public void CloseWindow(String name) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() != null) {
				String wndName = getChildAt(i).getTag().toString();

				if (wndName.equals(name)) {
					try {
						FireCloseWindows();
						removeViewAt(i);
						// Removing a child shifts later children down one index, so i steps back
						// to test the child that moved into slot i. Every child with the matching
						// tag is removed, and this window's FireCloseWindows hook runs once per
						// removal.
						i--;
					} catch (Exception e) {
					}
				}
			}
		}

	}
	
	/**
	 * Same as CloseWindow(String) but without the close hook.
	 */
	public void CloseWindowNoFire(String name) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() != null) {
				String wndName = getChildAt(i).getTag().toString();

				if (wndName.equals(name)) {
					try {
						removeViewAt(i);
						i--;
					} catch (Exception e) {
					}
				}
			}
		}

	}

	public void CloseWindow(SuperWindow wnd, String name) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getTag() != null) {
				String wndName = getChildAt(i).getTag().toString();

				if (wndName.equals(name)) {
					try {
						
						// Here the hook of the given window runs instead of this window's own.
						wnd.FireCloseWindows();
						removeViewAt(i);
						i--;
					} catch (Exception e) {
					}
				}
			}
		}

	}



	public View.OnTouchListener movingEventListener = new View.OnTouchListener() {
		int lastX, lastY; // 记录移动的最后的位置

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press, the window comes to the front and the finger position is recorded. Each
			// move shifts the window by the change since the last event; e.g. a move from
			// (100,100) to (110,95) shifts it 10 right and 5 up.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下事件，记录按下时手指所在的坐标
				vp.bringToFront();
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 移动事件，获取移动后手指的坐标，并且获取移动的距离，根据移动的距离更改view的位置
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;

				int l = vp.getLeft() + dx;
				int t = vp.getTop() + dy;

				vp.setLayoutParams(new AbsoluteLayout.LayoutParams(vp
						.getWidth(), vp.getHeight(), l, t));

				// 保存本次移动的位置
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
			}
			// Returns true so the whole gesture stays with this listener.
			return true;
		}
	};
}
