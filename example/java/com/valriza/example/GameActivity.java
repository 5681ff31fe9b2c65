/*
 * Wires a game Activity into the ValriZaApi singleton: it is initialized and entered once on
 * create, then each lifecycle callback and activity result is forwarded to it.
 */
package com.valriza.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valriza.ValriZaApi;

/**
 * A game's Activity as it joins the SDK: initialize and enter on create, the lifecycle forwarded.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialization comes first, and enter follows on the same singleton straight after it.
		ValriZaApi.getInstance().initialize(this);
		ValriZaApi.getInstance().enter(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ValriZaApi.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// The SDK hears of pause and destroy before the framework handles them, and of resume
		// after.
		ValriZaApi.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ValriZaApi.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		ValriZaApi.getInstance().onDestroy();
		super.onDestroy();
	}
}
