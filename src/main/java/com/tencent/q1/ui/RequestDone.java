/*
 * Shows the buddy record held in Buddylist.addingRec on a screen titled with a fixed caption.
 * onCreate wraps the request_done layout in the app's title and back-bar frame, then fills in the
 * record's face and a "name(uin)" label. It wires two buttons: one saves a memo and closes the
 * screen, the other opens a chat window with the record. Buddylist.addingRec must be set before
 * this activity starts, because every step reads it without a null check.
 */
package com.tencent.q1.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gqq2010.core.im.BuddyRecord;
import com.tencent.q1.ChatWindowsActivity;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.ResProvider;
import com.tencent.q1.UICore;

public class RequestDone extends QqActivity {
	RelativeLayout stub;
	View body;
	int expandPos = -1;

	final static int S_BY_UID = 0;
	final static int S_BY_NICK = 1;
	final static int S_BY_COND = 2;
	private LayoutInflater inflater = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);		
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		body = inflater.inflate(R.layout.request_done, null);
		View view = generateQqAppContent(-1, generateQqView_Title("添加成功"), -1,
				body, -1, generateQqView_BackBar());

		setContentView(view);
		
		
		ImageView icon = (ImageView) findViewById(R.id.faceicon);

		// The face value is divided by 3 and offset by 1 before the lookup, so face values 0 to 2
		// map to 1 and face 9 maps to 4.
		Bitmap temp = ResProvider.getHeadById(Buddylist.addingRec.getFace() / 3 + 1, true,
				Buddylist.addingRec.getUin());
		icon.setImageBitmap(temp);

		TextView name = (TextView) findViewById(R.id.name);
		name.setText(String.format("%s(%d)", Buddylist.addingRec.getName(), Buddylist.addingRec.getUin()));
		findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				
				EditText e = (EditText)findViewById(R.id.input);
				// Saves the typed text as the memo of the buddy the list shows (addingRec is a
				// search result's copy), even when it is empty, then closes the screen.
				BuddyRecord listed = UICore.core().getBuddyRecordUseUin(Buddylist.addingRec.getUin());
				UICore.core().changeBuddyMemo(listed != null ? listed : Buddylist.addingRec, e.getText().toString());
				finish();
			}
		});
		
		
		
		findViewById(R.id.cmd2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UICore.hapticFeedback(v);
				
				// The chat window is given its peer through the "id" extra (the uin) and the
				// "type" extra. The record type is cast so it is stored as an int extra. This
				// screen is not finished, so it stays behind the chat.
				Intent i = new Intent(RequestDone.this, ChatWindowsActivity.class);
				i.putExtra("id", Buddylist.addingRec.getUin());
				i.putExtra("type", (int) Buddylist.addingRec.getRecordType());
				startActivity(i);
			}
		});
	}
}
