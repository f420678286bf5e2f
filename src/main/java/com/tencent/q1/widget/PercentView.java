/*
 * Shows a transfer's status text and turns state changes into calls on a progress listener. Each
 * draw compares the FileMsg state and transferred size with the values seen on the previous draw.
 * On a change, it calls the listener method for that state and then records both values.
 * updateState sets the state, refreshes the text and requests a redraw, which triggers that
 * notification.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class PercentView extends TextView
{
	private PercentObj percentObj;
	private ImageTransceiverView.OnTransceiveProgressListener onTransceiveProgressListener;
	/**
	 * A value of -1 makes the first draw with a PercentObj count as a change.
	 */
	private int currentState = -1;
	private long currentTranSize = 0L;
	private boolean isEnableOperator = true;

	public PercentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (this.percentObj != null)
		{
			int state = this.percentObj.getFileMsg().state;
			// Progress alone also counts: state 2 with the size going from 1024 to 2048 calls
			// onTransceiving again. With operators disabled, only states 6 and 31 reach the
			// listener. States missing from the switch, such as 34, call nothing but are still
			// recorded.
			if ((this.currentState != state)
					|| (this.currentTranSize != this.percentObj.getFileMsg().fileSizeTransfered))
				if ((isEnableOperator()) || (state == 6) || (state==31))
					switch (state)
					{
					case 28:
						this.onTransceiveProgressListener
								.onReceiverStateUserAccept();
						break;
					case 6:
					case 31:
						this.onTransceiveProgressListener
							.onTransceiveFinish();
						break;
					case 7:
						this.onTransceiveProgressListener
								.onSenderStateTimeout();
						break;
					case 4:
						this.onTransceiveProgressListener
								.onSenderStateSenderCancel();
						break;
					case 5:
						this.onTransceiveProgressListener
								.onSenderStateReceiverCancel();
						break;
					case 25:
						this.onTransceiveProgressListener
								.onReceiverStateTimeout();
						break;
					case 2:
					case 3:
					case 0:
						this.onTransceiveProgressListener.onTransceiving();
						break;
					case 1:
						this.onTransceiveProgressListener
								.onSenderStateSenderCancel();
						break;
					case 32:
						this.onTransceiveProgressListener
								.onUnknownServerError();
						break;
					case 26:
						this.onTransceiveProgressListener
								.onReceiverStateSenderCancel();
						break;
					case 27:
						this.onTransceiveProgressListener
								.onReceiverStateReceiverCancel();
						break;
					case 11:
					case 8:
					case 9:
					case 10:
					case 12:
					case 20:
					case 21:
					case 22:
					case 23:
					case 24:
						this.onTransceiveProgressListener
								.onReceiverStateUserRefuse();
						break;
					case 29:
					case 30:
					case 35:
						this.onTransceiveProgressListener.onTransceiving();
						break;

					}
			this.currentState = state;
			this.currentTranSize = this.percentObj.getFileMsg().fileSizeTransfered;
		}
		super.onDraw(canvas);
	}

	public void setPercentObj(PercentObj percentObj)
	{
		this.percentObj = percentObj;
	}

	public void setOnTransceiveProgressListener(ImageTransceiverView.OnTransceiveProgressListener onTransceiveProgressListener)
	{
		// This must be set before any listed state is drawn.
		this.onTransceiveProgressListener = onTransceiveProgressListener;
	}

	public void setEnableOperator(boolean isEnableOperator)
	{
		this.isEnableOperator = isEnableOperator;
	}

	public boolean isEnableOperator()
	{
		return this.isEnableOperator;
	}

	public void updateState(int state)
	{
		// setPercentObj must be called first. invalidate makes the next onDraw report the new
		// state.
		this.percentObj.updateState(state);
		setText(this.percentObj.getText2Show());
		invalidate();
	}
}
