// Stand-in for the iFlytek MSC SDK's InitListener: told the outcome of making a recognizer.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
