package com.obterex.sdk.payment.googleiab;

/**
 * The outcome of an IabHelper operation: the billing response code and a message.
 */
public class IabResult
{
	
	private final int response;
	private final String message;
	
	/**
	 * @param response The billing response code, 0 (OK) on success, or one of IabHelper's codes.
	 * @param message  What happened.
	 */
	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}
	
	/**
	 * @return True if the operation succeeded (response code 0).
	 */
	public boolean isSuccess()
	{
		return this.response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
	
	@Override
	public String toString()
	{
		return "IabResult: " + this.message + " (response: " + this.response + ")";
	}
}
