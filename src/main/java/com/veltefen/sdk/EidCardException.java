package com.veltefen.sdk;

/**
 * @brief NFC数字证书执行时出现异常的异常类
 * @version 2.0.0
 */
public class EidCardException extends Exception {
	
	/**
	 * error detail message
	 */
	private String   mErrorDetail = "";
	/**
	 * error detail code
	 */
	private int      mErrorCode = 0;

	/**
	 * The detail also goes to the superclass, so getMessage() and getErrorDetail() return the same
	 * text.
	 */
	public EidCardException(int nErrCode, String errorDetail) {
		super(errorDetail);
		mErrorCode   = nErrCode;
		mErrorDetail = errorDetail;
	}

	/**
	 * As above, but keeps the underlying cause for the stack trace.
	 */
	public EidCardException(int nErrCode, String errorDetail, Throwable cause) {
		super(errorDetail, cause);
		mErrorCode   = nErrCode;
		mErrorDetail = errorDetail;
	}

	/**
	 * Returns the numeric error code
	 *
	 * @return the numeric error code
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Returns the detail message of exception
	 *
	 * @return the detail message
	 */
	public String getErrorDetail() {
		return mErrorDetail;
	}

}
