/*
 * One download request for a URL. The loader's queue orders it by a priority that grows with its
 * sequence number. Equality and hash use only the URL, so the loader's pending set treats all
 * tasks for one URL as the same task.
 */
package com.tencent.qzone.datamodel.resmodel;

public class ResTask implements Comparable<ResTask> {
	public final static int LOW = 0;
	public final static int NORMAL = 10000;
	public final static int IMPORTANT = 20000;
	public final static int FAILED = -1000;
	private int position = LOW;
	private int trytime = 0;
	private String mUrl;
	private boolean isMemCache = true;
	private  int priovity = LOW;
	public int type = 0;
    public boolean bSuccess = false;
	public ResTask(String aUrl){
		mUrl = aUrl;
		priovity =  NORMAL;
	}
	/**
	 * The second argument becomes the base priority; the type field is left at zero.
	 */
	public ResTask(String aUrl, int type){
		mUrl = aUrl;
		priovity =  type;
	}
	
    public boolean isMemCache() {
        return isMemCache;
    }
    public void setMemCache(boolean isMemCache) {
        this.isMemCache = isMemCache;
}
	public String getMUrl() {
		return mUrl;
	}

	public int getPriovity() {
		return priovity;
	}
	public void setPriovity(int priovity) {
		this.priovity = priovity;
	}
	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}
	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
	    // The position is added to the priority rather than replacing it, so each call raises the
	    // priority again; the loader calls it once per queued task.
	    this.position = position;
		setPriovity(getPriovity() + position);
	}
	/**
	 * @return the trytime
	 */
	public int getTrytime() {
		return trytime;
	}
	/**
	 * @param trytime the trytime to set
	 */
	public void setTrytime(int trytime) {
		this.trytime = trytime;
	}

	/**
	 * Reversed order: the task with the larger priority compares as smaller, so
	 * PriorityBlockingQueue hands it out first. For a task at 10001 compared with one at 10000,
	 * this returns -1.
	 */
	public int compareTo(ResTask another) {
		return another.priovity-priovity;
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mUrl == null) ? 0 : mUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ResTask other = (ResTask) obj;
        if (mUrl == null) {
            if (other.mUrl != null)
                return false;
        } else if (!mUrl.equals(other.mUrl))
            return false;
        return true;
    }
	
	

}
