/*
 * A bottom-anchored dialog for editing the signature. setSign must be called before the dialog is
 * first shown, since onCreate copies the stored text into the field once. The confirm button sends
 * the text to the handler given at construction as message code 12 under the key "sign", then
 * dismisses.
 */
package com.tencent.q1.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.q1.R;
import com.tencent.q1.UICore;

/**
 * 编辑签名的对话框
 *
 */
public class NewSign extends AlertDialog {

    private String signature;
    private Handler handler;
    /**
     * 构造器
     * @param context
     * @param h 接收新签名的handler
     */
    public NewSign(Context context,Handler h) {
        super(context, R.style.CustomedMenu);
        handler = h;//初始化Handler
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsign);
        // Full width, content height, application window type, no flags, opaque; the gravity set
        // next pins it to the bottom left.
        WindowManager.LayoutParams customedLayout = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                0, -1,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                0,
                PixelFormat.OPAQUE
        );
        customedLayout.gravity = Gravity.BOTTOM|Gravity.LEFT;
        getWindow().setAttributes(customedLayout);
        setCanceledOnTouchOutside(true);
        final EditText edit = (EditText) findViewById(R.id.  signature);
        edit.setText(signature);
        findViewById(R.id.Button01).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UICore.hapticFeedback(v);
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("sign", edit.getText().toString());
                msg.what = 12;
                msg.setData(data);
                // The handler must be non-null; sendMessage only queues the message, so the
                // receiver handles it on its own looper.
                handler.sendMessage(msg);
                dismiss();
            }
        });
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });
        // Runs 200 ms later on this thread's looper, after onCreate has returned, selecting all
        // text so typing replaces it, then asking for the soft keyboard.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                edit.selectAll();
                final InputMethodManager inputMethodManager =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edit, 0);
            }
        }, 200);
    }

    public void setSign(String selfOffInfo) {
        signature = selfOffInfo;
    }
}
