/*
 * Holds a fixed number of workers. On start it creates one BitmapLoaderCustomer per slot, and each
 * worker shares the listener and runs on its own new thread.
 */
package com.tencent.qzone.datamodel.resmodel;

class ResLoaderCustomerPool{

	private ResLoaderCustomer[] customers = null;
	private ResLoadListener mListener = null;
    public ResLoaderCustomerPool(int poolNum, ResLoadListener alistener) {
		customers = new BitmapLoaderCustomer[poolNum];
		mListener = alistener;
	}

	public void start() {
		for(int i=0; i<customers.length; i++){
		    customers[i] = new BitmapLoaderCustomer(mListener);
		    Thread mLoadThread = new Thread(customers[i]);
		    mLoadThread.start();
		}
	}
}
