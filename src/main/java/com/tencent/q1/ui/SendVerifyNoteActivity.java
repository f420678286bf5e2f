/*
 * Sends a note to a user being added. onCreate reads the "uin", "type" and "strMsg" extras, shows
 * the user's face and name, and for the question type also shows the question text. The button
 * sends the typed text either as an authentication request or as an answer to the question,
 * depending on the type, and then closes the screen.
 */
package com.tencent.q1.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.ResProvider;
import com.tencent.q1.UICore;

public class SendVerifyNoteActivity extends QqActivity {
	View body;
	LayoutInflater inflater;
	String type;
	public static final String TYPE_VERIFY = "verify";
	public static final String TYPE_QUESTION = "question";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing "uin" extra yields 0.
		final long uin = intent.getLongExtra("uin", 0);
		type = intent.getStringExtra("type");
		String strMsg = intent.getStringExtra("strMsg");
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		body = inflater.inflate(R.layout.add_friend_verify, null);

		View view = generateQqAppContent(-1, null, -1, body, -1,
				generateQqView_BackBar());

		setContentView(view);
		TextView tip = (TextView) findViewById(R.id.tip);
		ImageView icon = (ImageView) findViewById(R.id.faceicon);
		TextView name = (TextView) findViewById(R.id.name);
		TextView question = (TextView) findViewById(R.id.question);
		
		// For "verify", the question line is hidden. For "question", the tip changes and the
		// question line shows the localized prefix followed by strMsg. A missing or other type
		// leaves the layout as inflated.
		if(type !=null && type.length()>0){
			if(type.equals(TYPE_VERIFY)){
				question.setVisibility(View.GONE);
			}else if(type.equals(TYPE_QUESTION)){
				tip.setText(R.string.verify_question_cue);
				String str = getSkinContext().getResources().getString(R.string.verify_question)+strMsg;
				question.setText(str);
			}
		}
		
		// Buddylist.addingRec is used only when it exists and has the same uin. Otherwise the face
		// comes from the core's record for uin, which must exist, and only the number is shown as
		// the name.
		if (Buddylist.addingRec == null || Buddylist.addingRec.getUin() != uin) {
			Bitmap temp = ResProvider.getHeadById(UICore.core().getBuddyRecordUseUin(uin).getFace() / 3 + 1,
					true, uin);
			icon.setImageBitmap(temp);
			name.setText(String.valueOf(uin));
		} else {
			Bitmap temp = ResProvider.getHeadById(Buddylist.addingRec.getFace() / 3 + 1,
					true, uin);
			icon.setImageBitmap(temp);
			name.setText(String.format("%s(%d)", Buddylist.addingRec.getName(), uin));
		}
		findViewById(R.id.Button01).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UICore.hapticFeedback(v);
						EditText e = (EditText)findViewById(R.id.input);
						// type must be non-null here because equals is called on it. A type other
						// than the two constants sends nothing, but the screen still finishes.
						if(type.equals(TYPE_VERIFY)){
							UICore.core().sendAuthRequest(uin, e.getText().toString());
						}else if(type.equals(TYPE_QUESTION)){
							UICore.core().sendAnswerQuestion(uin, e.getText().toString());
						}
						finish();
					}
				});
	}
}
