/*
 * Passes one value from a control to its listeners. A control builds an OperateManager and adds
 * the listener it holds. fireOperate then wraps the value in an OperateEvent whose source is the
 * manager, and calls each listener's Operate in the order the listeners were added. The three
 * inner classes are not static, so each instance is made from an EventPool, as in new
 * EventPool().new OperateManager().
 */
package com.ralbetro.control;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * Events passed between controls and windows: a manager hands one parameter to every listener
 * added to it.
 */
public class EventPool {

	public class OperateEvent extends EventObject {
		private Object para;

		public OperateEvent(Object source, Object para) {
			super(source);
			this.para = para;
		}

		public Object getPara() {
			return para;
		}
	}

	public abstract class OperateEventListener implements EventListener {
		public abstract void Operate(OperateEvent event);
	}

	public class OperateManager {
		/**
		 * Kept in insertion order, and duplicates are kept: a listener added twice is called twice
		 * on each fire.
		 */
		private List<OperateEventListener> listeners = new ArrayList<OperateEventListener>();

		public void addOperateListener(OperateEventListener listener) {
			// Controls hand on listeners that may not have been set yet.
			if (listener != null)
				listeners.add(listener);
		}

		public void fireOperate(Object para) {
			// All listeners of one fire share a single event object, and its source is this
			// manager, not the control that fired.
			OperateEvent event = new OperateEvent(this, para);
			for (OperateEventListener listener : listeners) {
				listener.Operate(event);
			}
		}
	}
}
