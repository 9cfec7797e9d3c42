// Stand-in for the Weibo SDK's WeiboShareException (unchecked): a share that Weibo cannot take.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends RuntimeException {
	public WeiboShareException(String message) {
		super(message);
	}
}
