/*
 * Reuses the caller detail screen with the missed-call layout. It sets layout_id before
 * super.onCreate reads it, and shows the caller_miss_count extra in place of the location.
 */
package com.evvorix.lawyer;

import android.os.Bundle;
import android.widget.TextView;

import com.tornelix.R;

public class Lawyer_misscall_detail_screen extends Lawyer_call_detail_screen {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout_id = R.layout.lawyer_misscall_detail_screen;
		super.onCreate(savedInstanceState);
	}

	@Override
	void showDetail() {
		((TextView)findViewById(R.id.txt_misscall_count)).setText(getIntent().getExtras().getInt("caller_miss_count") + "");
	}
}
