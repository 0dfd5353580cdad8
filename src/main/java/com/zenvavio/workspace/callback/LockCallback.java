package com.zenvavio.workspace.callback;

public interface LockCallback {
	void onUnlock();

	void onBrightnessChanged(int brightness);
}
