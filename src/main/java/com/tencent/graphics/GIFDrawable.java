/*
 * Turns GIF bytes into a looping AnimationDrawable: a GifDecoder runs on the bytes with this
 * object as its callback, and when parseOk reports frameIndex -1 the linked GifFrame list is
 * walked and each bitmap is added as a frame with its delay.
 */
package com.tencent.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**sample 
     <code><pre>

	AnimationDrawable draw = new GIFDrawable(inputstream)
	
	then show animation drawable 
	
	</pre></code>
 */
public class GIFDrawable extends AnimationDrawable implements GifDecoder.GifAction {

	private GifDecoder mDecoder;

	/**
	 * Reads the whole stream until its end before decoding.
	 */
	public GIFDrawable(InputStream in) {
		// The byte-array constructor runs with null before the stream is read, because this() must
		// be the first statement.
		this((byte[])null);
		
		try {
		   ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   byte[] buf = new byte[4096];
		   int n;
		   while ((n = in.read(buf)) != -1) {
			   bos.write(buf, 0, n);
		   }
		   decode(bos.toByteArray());
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	public GIFDrawable(byte[] b) {
		decode(b);
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// start is called on every draw, so the animation begins once the drawable is first drawn.
		start();
	}
	

	private void decode(byte[] b) {
		// mDecoder is assigned before run because parseOk reads frames from it.
		mDecoder = new GifDecoder(b, this);
		mDecoder.run();
		mDecoder.free();
		
	}
	
	
	 @Override
	 public void parseOk(boolean parseStatus, int frameIndex) {
         
		 if (frameIndex == -1) {
             GifFrame frame = mDecoder.getCurrentFrame();
             // Walks getFrameCount links from the current frame, so the count must not exceed the
             // length of the nextFrame chain.
             for (int i = 0; i < mDecoder.getFrameCount(); i++) {
                 Bitmap bitmap = frame.image;
                 addFrame(new BitmapDrawable(bitmap), frame.delay);
                 frame = frame.nextFrame;
             }
             setOneShot(false);
             setVisible(true, true);
         }
	 }
	
}
