/*
 * An empty activity that only runs the default Activity creation step.
 */
package com.weltador.game.tools;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
