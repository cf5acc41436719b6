/*
 * Interface for receiving a result object together with a flag saying whether an error occurred.
 */
package com.meltavel.vod;

public interface DataCallback<T> {

	/**
	 * 
	 * @param o
	 *            目标对象
	 * @param isError 
	 *            是否有错误发生，true表示有错误，false无错误发生
	 */
	public void processData(T o, boolean isError);
}
