/*
 * Calls the network clients directly through Sender against the test server, with no screen
 * involved. Outcome records whichever callback Sender makes, and a latch lets the test wait for
 * it. Login is checked with the right and wrong passwords and for its default address without the
 * override property. The version check is run first while the app is current and then after the
 * server offers a newer version.
 */
package com.selrerex.daijia.driver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;
import com.infinite.network.sender.Sender;
import com.selrerex.daijia.driver.ServerTestBase;
import com.selrerex.daijia.driver.entity.DriverLoginEntity;
import com.selrerex.daijia.driver.entity.VersionUpdateEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SenderClientTest extends ServerTestBase {

	/** what a Sender delivered: the result on success, the exception otherwise */
	static class Outcome<T> implements RequestListener<T> {
		/**
		 * A count of one: the first callback, whether result or error, releases await.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		BaseResultEntity<T> result;
		Exception error;

		@Override
		public void onReceived(BaseResultEntity<T> result, IRequest<?> message) {
			this.result = result;
			done.countDown();
		}

		@Override
		public void onError(Exception e, IRequest<?> message) {
			error = e;
			done.countDown();
		}

		Outcome<T> await() throws InterruptedException {
			// The timeout's return value is ignored, so after 10 seconds without a callback await
			// returns anyway, with result and error still null.
			done.await(10, TimeUnit.SECONDS);
			return this;
		}
	}

	@Test
	public void loginReturnsTheDriverForTheRightPasswordAndTheServersMessageForAWrongOne() throws Exception {
		Outcome<DriverLoginEntity> ok = new Outcome<DriverLoginEntity>();
		new Sender().send(new DriverLoginClient("driver1", "123456", 1, ""), ok);
		DriverLoginEntity driver = ok.await().result.getRespSingResult();
		assertEquals("1001", driver.getDriverID());
		assertEquals("张师傅", driver.getName());

		Outcome<DriverLoginEntity> wrong = new Outcome<DriverLoginEntity>();
		new Sender().send(new DriverLoginClient("driver1", "bad", 1, ""), wrong);
		// A wrong password arrives through onError with the server's message, not as a result.
		assertNull(wrong.await().result);
		assertEquals("用户名或密码错误", wrong.error.getMessage());

		System.clearProperty("driver.service.url");
		assertTrue(new DriverLoginClient("driver1", "123456", 1, "").getConnectionAddr().startsWith("https://"));
	}

	@Test
	public void versionCheckSaysUpToDateOrOffersTheNewerVersion() throws Exception {
		Outcome<VersionUpdateEntity> current = new Outcome<VersionUpdateEntity>();
		new Sender().send(new PhoneVersionClient("1", "android", ""), current);
		// Being current comes back as an error that carries the server's up-to-date message, not
		// as an empty result.
		assertEquals("最新客户端版本,不需升级", current.await().error.getMessage());

		// After setVersion, the first argument 3 comes back as the offered versionCode to a client
		// that reports "1".
		server.setVersion(3, 1, "新功能");
		Outcome<VersionUpdateEntity> older = new Outcome<VersionUpdateEntity>();
		new Sender().send(new PhoneVersionClient("1", "android", ""), older);
		VersionUpdateEntity offer = older.await().result.getRespSingResult();
		assertEquals("3", offer.getVersionCode());
		assertEquals("新功能", offer.getNote());
		assertEquals(server.downloadUrl(), offer.getClientUrl());
	}
}
