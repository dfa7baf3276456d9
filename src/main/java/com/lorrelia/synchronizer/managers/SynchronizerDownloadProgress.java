/*
 * Holds immutable byte counts for the core files (null type) or for one game. A finished result
 * has downloaded set to total, so it reads as complete.
 */
package com.lorrelia.synchronizer.managers;

public class SynchronizerDownloadProgress{
	public final long total;
	public final long downloaded;
	public final boolean finished;
	public final String type;
	
	public SynchronizerDownloadProgress(String type, long total, long downloaded, boolean finished){
		this.type = type;
		this.total = total;
		this.finished = finished;
		this.downloaded = this.finished ? total : downloaded;
	}
	
	/**
	 * Returns a fraction, not a percent: 250 of 1000 bytes gives 0.25.
	 */
	public float getPercentage(){
		return (float)this.downloaded / (float)this.total;
	}
	
	@Override
	public String toString(){
		return		( type == null ? "Main dependencies" : type )+
				": "+downloaded+"/"+total+" ("+
				(finished?100:getPercentage()*100)+
				"%)";
	}
}
