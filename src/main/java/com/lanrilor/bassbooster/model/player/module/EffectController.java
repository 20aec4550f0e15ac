/*
 * Shows a DeskLrcController overlay while enabled and the screen state is 0, and hides it when the
 * state rises above 0 or the controller is disabled. It subscribes to LibraryContext screen-state
 * changes only while enabled.
 */
package com.lanrilor.bassbooster.model.player.module;

import com.lb.library.LibraryContext;

public class EffectController implements LibraryContext.ScreenStateListener {

	private static EffectController instance;
	private DeskLrcController effect = new DeskLrcController();
	private boolean enabled;

	public static EffectController getInstance() {
		if(instance == null) {
			synchronized(EffectController.class) {
				if(instance == null) {
					instance = new EffectController();
				}
			}
		}
		return instance;
	}

	private EffectController() {

	}

	@Override
	public void onScreenStateChanged(int state) {
		if(state == 0 && enabled) {
			effect.show(LibraryContext.getInstance().getContext());
		} else if(state > 0 && effect.isShowing()) {
			effect.hide();
		}
	}

	/**
	 * 设置是否启用。
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if(enabled) {
			LibraryContext.getInstance().addScreenStateListener(this);
		} else {
			LibraryContext.getInstance().removeScreenStateListener(this);
		}
		// Acts on the current screen state at once, since the listener fires only on later
		// changes.
		if(!enabled && effect.isShowing()) {
			effect.hide();
		} else if(enabled && LibraryContext.getInstance().getScreenState() == 0) {
			effect.show(LibraryContext.getInstance().getContext());
		}
	}
}
