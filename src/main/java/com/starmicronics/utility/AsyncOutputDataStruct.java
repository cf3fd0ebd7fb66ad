package com.starmicronics.utility;

import java.util.List;

/**
 * One queued asynchronous output job: the commands to send and the output ID that its
 * OutputCompleteEvent reports.
 */
public class AsyncOutputDataStruct {
	/**
	 * The list is stored as passed, so later changes to it by the caller show in the job.
	 */
	private List	m_asyncOutputByteList;
	private int	m_outputID;

	public AsyncOutputDataStruct(List asyncOutputByteList, int outputID) {
		m_asyncOutputByteList = asyncOutputByteList;
		m_outputID = outputID;
	}

	public List getAsyncOutputByteList() {
		return m_asyncOutputByteList;
	}

	public int getOutputID() {
		return m_outputID;
	}
}
