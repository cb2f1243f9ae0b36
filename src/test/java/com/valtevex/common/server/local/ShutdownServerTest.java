package com.valtevex.common.server.local;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * {@link ShutdownServer} as the desktop program (BaseDenkWerkZeugServer) uses it: the running
 * instance listens on its shutdown port, a second start sends a stop there and waits until the port
 * is closed.
 */
public class ShutdownServerTest {

	/**
	 * The port is free only when this returns: the probe socket releases it again before the
	 * server binds it.
	 */
	private static int freeLoopbackPort() throws IOException {
		try(ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/**
	 * The loop below repeats the stop until it arrives; the timeout ends the test if it never
	 * does.
	 */
	@Test(timeout = 20000)
	public void contactingThePortStopsTheOwner() throws Exception {
		final int port = freeLoopbackPort();
		final CountDownLatch stopped = new CountDownLatch(1);
		// Lets the callback reach the server that the same call creates. Stops are sent only after
		// set, so get() is never null inside stop().
		final AtomicReference<ShutdownServer> server = new AtomicReference<ShutdownServer>();
		// the owner stops itself and the listening, like BaseDenkWerkZeugServer.stop()
		server.set(ShutdownServer.activateOnPort(port, new ShutdownServer.IGetStopped() {
			@Override
			public boolean stop() {
				server.get().stopListeningForStopRequests();
				stopped.countDown();
				return true;
			}
		}));
		// the port is bound only after a delay; until then a stop finds no instance and returns
		do {
			ShutdownServer.sendStopToLocalhost(port);
		} while(!stopped.await(100, TimeUnit.MILLISECONDS));

		// Only a refused connect passes. A connect that times out after 500 ms throws
		// SocketTimeoutException, which is no ConnectException, so the test fails.
		try(Socket probe = new Socket()) {
			probe.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
			fail("shutdown port still open");
		} catch(ConnectException expected) {
			// closed by the owner
		}
	}

}
