// Stand-in for the Laiwang SDK's share message (made by LWAPIFactory.createComMessage).
package com.laiwang.sdk.message;

public interface IILWMessage {
	void setMessageActiviy(String messageActivity);
}
