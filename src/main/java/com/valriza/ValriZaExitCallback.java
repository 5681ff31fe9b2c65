package com.valriza;

/**
 * Told when a plugin's exit dialog ends the game.
 */
public interface ValriZaExitCallback {
	void onExit();
}
