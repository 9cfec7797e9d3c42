/*
 * Checks WasuPushMessageClient.consultRequest against a local PushServer. An offered message id
 * gets the success text from resources, an unknown id gets the server's not-found text, and the
 * exact consult line sent is recorded. With nothing listening on the port, the call returns null
 * and does not throw.
 */
package com.nornezo.platform.httpconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nornezo.platform.bean.pushmessage.PushConsultRequest;
import com.nornezo.stub.PushServer;
import com.velbeno.alpha.ningxia.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WasuPushMessageClientTest {

	/**
	 * Builds a type-1 consult request for the given message id.
	 */
	private static PushConsultRequest request(String id) {
		PushConsultRequest r = new PushConsultRequest();
		r.setId(id);
		r.setType(1);
		return r;
	}

	@Test
	public void consultSucceedsOnlyForAnOfferedMessage() throws Exception {
		PushServer push = PushServer.start();
		push.offer("{\"id\":\"m1\",\"type\":1,\"status\":1,\"url\":\"http://m.portal.example/\",\"title\":\"t\",\"image_list\":[]}");
		WasuPushMessageClient client = new WasuPushMessageClient("127.0.0.1", push.port());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_response_success), client.consultRequest(request("m1")).getDescribe());
		assertEquals("消息不存在", client.consultRequest(request("m9")).getDescribe());
		// The line is compared as text, so the field order cmd, id, type must stay as it is.
		assertEquals("{\"cmd\":\"consult\",\"id\":\"m1\",\"type\":1}", push.consults().get(0));
		push.stop();
		// no server: a port that was just bound and closed again
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		gone.close();
		// Connection refused on the closed port gives null.
		assertNull(new WasuPushMessageClient("127.0.0.1", gone.getLocalPort()).consultRequest(request("m1")));
	}
}
