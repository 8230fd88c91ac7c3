package com.lenovo.pay.service.message.response;

/**
 * A response without a reply: it carries only the error code of a request that failed.
 */
public class NullResponse extends BaseResponse {

	/**
	 * Kept fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = -2178325637210484531L;

}
