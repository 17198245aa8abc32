/*
 * Stand-in for the store's purchase screen: nothing is paid, so it ends at once as the user
 * cancelling would, with RESULT_CANCELED and the response code USER_CANCELED (1).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreen extends Activity
{
	static final int RESULT_USER_CANCELED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
		finish();
	}
}
