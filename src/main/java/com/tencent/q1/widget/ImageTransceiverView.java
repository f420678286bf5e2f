/*
 * Shows one image transfer: a preview, a PercentView progress display and two underlined text
 * links whose label and click action change as the transfer proceeds. The click listeners act on
 * the bound model's FileMsg through UICore.core() and SendRevFileHandler, so a model must be set
 * before any link is clicked. setSendRevFileDataModel passes the progress listener built in the
 * constructor to the PercentView, and that listener's callbacks relabel and rewire the operate
 * link. Completed transfers instead show a scaled thumbnail loaded from disk.
 */
package com.tencent.q1.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.q1.QqActivity;
import com.tencent.q1.R;
import com.tencent.q1.SendRevFileHandler;
import com.tencent.q1.UICore;
import com.tencent.q1.ui.SendRevFileDataModel;

public class ImageTransceiverView extends RelativeLayout
{

	private LinearLayout view;
	private ImageView preview;
	private PercentView state;
	private TextView operate;
	private TextView accept;
	private LayoutInflater mInflater;
	private Context mContext;
	private View.OnClickListener cancelListener;
	private View.OnClickListener acceptListener;
	private View.OnClickListener retryListener;
	private LinearLayout mOperateLayout;
	
	private View.OnClickListener viewImageListener;
	
	private OnTransceiveProgressListener onTransceiveProgressListener;
	private SendRevFileDataModel dataModel;

	public ImageTransceiverView(Context mContext)
	{
		this(mContext, null);
	}

	public ImageTransceiverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without attaching so its root can be added explicitly below.
		// LinkMovementMethod lets the link text respond to touch.
		view = (LinearLayout) mInflater.inflate(R.layout.image_transceiver, this, false);

		preview = (ImageView) view.findViewById(R.id.image_preview);
		mOperateLayout = (LinearLayout) view.findViewById(R.id.operate);
		state = (PercentView) view.findViewById(R.id.transceiver_state);
		operate = (TextView) view.findViewById(R.id.operate_action);
		operate.setMovementMethod(LinkMovementMethod.getInstance());
		accept = (TextView) view.findViewById(R.id.operate_accept);
		accept.setMovementMethod(LinkMovementMethod.getInstance());

		addView(view);

		cancelListener = new View.OnClickListener()
		{
			// With sendOrRecv 0, the send is stopped and the link hidden. Otherwise the clicked
			// link's label decides the action, case-insensitively: the refuse label refuses the
			// file and the cancel label cancels the receive. Any other label does neither, but
			// both links are still hidden and disabled.
			public void onClick(View v)
			{
				FileMsg msg = dataModel.getFileMsg();
				if (msg.sendOrRecv == 0)
				{
					UICore.core().stopSendFile(msg);
					operate.setVisibility(View.GONE);
					state.updateState(4);
				}
				else if (v instanceof TextView)
				{
					CharSequence str = ((TextView) v).getText();
					String cancel = mContext.getString(R.string.cancel_transceive);
					String refuse = mContext.getString(R.string.refuse);
					if (refuse.equalsIgnoreCase(str.toString()))
					{
						UICore.core().refuseFile(msg.getFileID());
					}
					else if (cancel.equalsIgnoreCase(str.toString()))
					{
						UICore.core().cancelCurRecvingFile(msg);
					}
					accept.setVisibility(View.GONE);
					operate.setVisibility(View.GONE);
					accept.setClickable(false);
					operate.setClickable(false);
					state.updateState(27);
				}
			}
		};
		acceptListener = new View.OnClickListener()
		{
			// Acts only when sendOrRecv is not 0. It accepts the file, hides the accept link and
			// relabels the operate link with the cancel text that the cancel listener matches.
			public void onClick(View v)
			{
				FileMsg msg = dataModel.getFileMsg();
				if (msg.sendOrRecv != 0)
				{
					UICore.core().acceptFile(msg);
					accept.setVisibility(View.GONE);
					needReonDraw(operate, Html.fromHtml(getLinkString(R.string.cancel_transceive)));
				}
			}
		};
		retryListener = new View.OnClickListener()
		{
			// Hands the same FileMsg back to SendRevFileHandler to be sent again.
			public void onClick(View v)
			{
				FileMsg msg = dataModel.getFileMsg();
				SendRevFileHandler.getInstance().reSend(mContext, msg);
			}
		};
		viewImageListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FileMsg msg = dataModel.getFileMsg();
				dataModel.getFileDir();
				dataModel.getFileName();
				String fileRealName = msg.fileRealName;
				// The viewer opens when state is 31 or 6, or whenever sendOrRecv is 0; any other
				// case only shows a toast. Every send-side branch sets reSend to false, and only
				// the last branch also passes the file ID.
				if (msg.state == 31 || msg.sendOrRecv == 0 || msg.state == 6)
				{
					try
					{
						Intent intent = new Intent("com.tencent.q1.ACTION.IMAGE_VIWER");
						intent.putExtra("path", fileRealName);
						intent.putExtra("showOption", false);
						if (msg.sendOrRecv == 0)
						{
							if (msg.state == 8
									|| msg.state == 2
									|| msg.state == 3)
							{
								intent.putExtra("reSend", false);
							}
							else if (msg.state == 6)
							{
								intent.putExtra("reSend", false);
							}
							else
							{
								intent.putExtra("reSend", false);
								intent.putExtra("reSendFileId", msg.getFileID());
							}
						}
						((QqActivity)mContext).startActivityForResult(intent, 0);
					}
					catch (Exception e)
					{
						// A failed cast of the context to QqActivity or a failed launch ends here,
						// and the file path is shown in a toast.
						e.printStackTrace();
						Toast.makeText(mContext, fileRealName, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(mContext, "还未传送完毕", Toast.LENGTH_LONG).show();
				}
			}
		};
		operate.setOnClickListener(cancelListener);
		accept.setOnClickListener(acceptListener);
		// These callbacks take effect only once setSendRevFileDataModel hands this listener to the
		// PercentView. The empty methods leave the view unchanged.
		setOnTransceiveProgressListener(new OnTransceiveProgressListener()
			{
				public void onTransceiving()
				{
					operate.setVisibility(View.VISIBLE);
					needReonDraw(operate, Html.fromHtml(getLinkString(R.string.cancel_transceive)));
					operate.setOnClickListener(cancelListener);
				}

				public void onTransceiveFinish()
				{
					// Repeats the completed-state setup from setSendRevFileDataModel and turns the
					// operate link into a view-image link.
					preview.setOnClickListener(viewImageListener);
					preview.setBackgroundResource(R.drawable.photo_backgound);
					preview.setImageDrawable(null);
					String pathName = dataModel.getFileDir() + "/" + dataModel.getFileName();
					Bitmap bm = compress(pathName);
					 preview.setImageBitmap(bm);
					state.setVisibility(View.GONE);
					operate.setVisibility(View.VISIBLE);
					mOperateLayout.setVisibility(View.GONE);
					needReonDraw(operate, Html.fromHtml(getLinkString(R.string.view_image)));
					operate.setOnClickListener(viewImageListener);
				}

				public void onTransceiveError()
				{}

				public void onUnknownServerError()
				{}

				public void onSenderStateTimeout()
				{
					operate.setVisibility(View.VISIBLE);
					operate.setText(Html.fromHtml(getLinkString(R.string.transceive_retry)));
					operate.setOnClickListener(retryListener);
				}

				public void onSenderStateSenderCancel()
				{
					operate.setVisibility(View.VISIBLE);
					operate.setText(Html.fromHtml(getLinkString(R.string.transceive_retry)));
					operate.setOnClickListener(retryListener);
				}

				public void onSenderStateReceiverCancel()
				{
					operate.setVisibility(View.INVISIBLE);
				}

				// Shows both links, labelled accept and refuse, which are the labels the accept
				// and cancel listeners act on.
				public void onReceiverStateUserAccept()
				{
					accept.setVisibility(View.VISIBLE);
					needReonDraw(accept, Html.fromHtml(getLinkString(R.string.accept)));
					operate.setVisibility(View.VISIBLE);
					needReonDraw(operate, Html.fromHtml(getLinkString(R.string.refuse)));
				}

				public void onReceiverStateUserRefuse()
				{}

				public void onReceiverStateTimeout()
				{}

				public void onReceiverStateSenderCancel()
				{}

				public void onReceiverStateReceiverCancel()
				{}
			});
	}

	public void setSendRevFileDataModel(SendRevFileDataModel dataModel)
	{
		// A null model is ignored and the previous binding stays.
		if (dataModel != null)
		{
			this.dataModel = dataModel;
			// States 6 and 31 are shown as finished: a thumbnail from the file at dir + "/" +
			// name, with the progress display and operate row hidden.
			if (dataModel.getFileMsg().getState() == 6
					|| dataModel.getFileMsg().getState() == 31)
			{
				preview.setBackgroundResource(R.drawable.photo_backgound);
				preview.setImageDrawable(null);
				String pathName = dataModel.getFileDir() + "/" + dataModel.getFileName();
				Bitmap bm = compress(pathName);
				preview.setImageBitmap(bm);
				state.setVisibility(View.GONE);
				operate.setVisibility(View.VISIBLE);
				mOperateLayout.setVisibility(View.GONE);
				preview.setOnClickListener(viewImageListener);
			}
			else
			{

		    preview.setImageDrawable(dataModel.getPic());
				if (dataModel.getFileMsg() != null
						&& dataModel.getFileMsg().sendOrRecv == 0)
				{
					this.preview.setOnClickListener(viewImageListener);
				}
			state.setPercentObj(dataModel.getPobj());
			state.setOnTransceiveProgressListener(onTransceiveProgressListener);
			}
		}
	}
	
	public void setSendRevFileDataModelForHistory(SendRevFileDataModel dataModel)
	{
		// For history rows the thumbnail is loaded from fileRealName when sendOrRecv is 0 or 1,
		// replacing the model's picture. Any other value keeps getPic, and the PercentView is
		// bound in every case.
		if (dataModel != null)
		{
			this.dataModel = dataModel;
			preview.setImageDrawable(dataModel.getPic());
			if (dataModel.getFileMsg() != null
					&& dataModel.getFileMsg().sendOrRecv == 0)
			{
				preview.setBackgroundResource(R.drawable.photo_backgound);
				preview.setImageDrawable(null);
				String pathName = dataModel.getFileMsg().fileRealName;
				Bitmap bm = compress(pathName);
				preview.setImageBitmap(bm);
				this.preview.setOnClickListener(viewImageListener);
			}
			if (dataModel.getFileMsg() != null
					&& dataModel.getFileMsg().sendOrRecv == 1)
			{
				preview.setBackgroundResource(R.drawable.photo_backgound);
				preview.setImageDrawable(null);
				String pathName = dataModel.getFileMsg().fileRealName;
				Bitmap bm = compress(pathName);
				preview.setImageBitmap(bm);
				this.preview.setOnClickListener(viewImageListener);
			}
			state.setPercentObj(dataModel.getPobj());
			state. setOnTransceiveProgressListener(onTransceiveProgressListener);
		}
	}
	
	
	/**
	 * A replacement reaches the operate link only when onTransceiving next installs this field.
	 * Until then the listener attached in the constructor stays.
	 */
	public void setCancelListener(View.OnClickListener listener)
	{
		cancelListener = listener;
	}

	public void setAcceptListener(View.OnClickListener listener)
	{
		acceptListener = listener;
	}

	/**
	 * Read when a sender-timeout or sender-cancel callback installs the retry action, so a
	 * replacement applies from the next such callback.
	 */
	public void setRetryListener(View.OnClickListener listener)
	{
		retryListener = listener;
	}
	
	

	public interface OnTransceiveProgressListener
	{
		void onTransceiving();
		void onTransceiveFinish();
		void onTransceiveError();
		void onUnknownServerError();	
		void onSenderStateTimeout();
		void onSenderStateSenderCancel();
		void onSenderStateReceiverCancel();
		void onReceiverStateUserAccept();
		void onReceiverStateUserRefuse();
		void onReceiverStateTimeout();
		void onReceiverStateSenderCancel();
		void onReceiverStateReceiverCancel();
	}
	
	/**
	 * Takes effect at the next setSendRevFileDataModel call, which passes it to the PercentView.
	 * It replaces the listener the constructor installed.
	 */
	public void setOnTransceiveProgressListener(OnTransceiveProgressListener listener)
	{
		onTransceiveProgressListener = listener;
	}

	
	/**
	 * Skips setText when the new text equals the current text, so an unchanged label is not reset.
	 */
	private void needReonDraw(TextView tv, CharSequence cs)
	{
		CharSequence c = tv.getText();
		if (!cs.equals(c)) tv.setText(cs);
	}
	
	
	/**
	 * Wraps the string resource in u tags so that Html.fromHtml renders it underlined like a link.
	 */
	private String getLinkString(int id)
	{
		String linkStr = "<u>" + mContext.getString(id) + "</u>";
		return linkStr;
	}
	/**
	 * Decodes the full image first, which also fills in its size. When either side is at least
	 * 150, it decodes again with inSampleSize set to the larger side divided by 150. For example,
	 * 1200 by 900 gives 8 and a bitmap of about 150 by 112, while 299 by 100 gives 1 and no
	 * reduction. Smaller images return the first decode.
	 */
	private Bitmap compress(String pathName)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
	     Bitmap bm = BitmapFactory.decodeFile(pathName, opts);  
	     int  srcWidth = opts.outWidth;  
	     int srcHeight = opts.outHeight;   
	     
	     if (srcWidth >= 150 || srcHeight >= 150)
	     {
		     int roate ;
		     if (srcWidth >= srcHeight)
		     {
		    	 roate = srcWidth/150;
		     }
		     else 
		     {
		    	 roate = srcHeight/150;
		     }
		     BitmapFactory.Options newOpts = new BitmapFactory.Options();
		     newOpts.inSampleSize = roate;
		     newOpts.outWidth = 150/roate;
		     newOpts.outHeight = 150;
		       
		     Bitmap desBitMap = BitmapFactory.decodeFile(pathName, newOpts);  
  
		       bm = desBitMap;
	       } 

		 return bm;
	     
	}

}
