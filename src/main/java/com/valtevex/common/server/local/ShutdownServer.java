package com.valtevex.common.server.local;

import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.io.IOUtils;
import org.xydra.common.NanoClock;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;

/**
 * Shutdown server to be shut down remotely and gracefully.
 */
public class ShutdownServer implements Runnable {

	public interface IGetStopped {

		/**
		 * Stop whatever is running.
		 * 
		 * @return true if successfully stopped, false otherwise
		 */
		boolean stop();

	}

	private static final Logger log = LoggerFactory.getLogger(ShutdownServer.class);

	/**
	 * Accept timeout. A stop request is noticed within about 2 s.
	 */
	private static final int TIMEOUT_SERVER = 2000;

	private static final int TIMEOUT_CLIENT = 500;

	private static final int TIMEOUT_SELFSHUTDOWN = 1000;

	private final int port;

	private boolean stop = false;

	private ServerSocket serversocket;

	private final IGetStopped stopper;

	private long startTime;

	public ShutdownServer(int port, IGetStopped stopper) {
		this.port = port;
		this.stopper = stopper;
	}

	/**
	 * Start the listener/server
	 */
	public void startListeningForStopRequests() {
		Thread t = new Thread(this);
		t.setName("ShutdownServer-" + port);
		t.start();
	}

	/**
	 * Stop the listener/server
	 */
	public void stopListeningForStopRequests() {
		this.stop = true;
		if (this.serversocket != null) {
			try {
				this.serversocket.close();
			} catch (IOException e) {
				log.warn("could not close server socket", e);
			}
		}
	}
	
	@Override
	public void run() {
		this.startTime = TimeProvider.getCurrentTimeInMillis();
		try {
			// wait a while before starting to listen
			Thread.sleep(TIMEOUT_SELFSHUTDOWN);
		} catch (InterruptedException e) {
			throw new RuntimeException("shutdown server thread could not sleep", e);
		}
		try {
			// Backlog 0 selects the platform default. Binding to loopback means only local
			// processes can trigger shutdown.
			this.serversocket = new ServerSocket(this.port, 0, InetAddress.getLoopbackAddress());
			this.serversocket.setSoTimeout(TIMEOUT_SERVER);
			log.info("Listening for connection on port " + this.port + " for shut-down");
			while (!this.stop) {
				try {
					// any connection is a shutdown request
					this.serversocket.accept();
					log.info("Connected");
					shutdown();
				} catch (SocketTimeoutException e) {
					// A timeout is routinely expected, because we have to poll the stop variable.
				} catch (SocketException se) {
					log.info("ShutdownServer port closed.");
				} catch (IOException e) {
					log.warn("Got exception, but will just continue to run: ", e);
				}
			}
		} catch (IOException e) {
			log.error("Fatal exception: ", e);
		}
	}

	private void shutdown() {
		log.info("Shutting down after request on my shutdown port " + this.port);
		if (this.stopper == null) {
			log.warn("I have no stopper, so I'll stop the whole JVM");
			System.exit(0);
		} else {
			boolean success = this.stopper.stop();
			log.debug("Stop success = " + success);
		}
	}

	/**
	 * Automatically send stop to a server on local host if it's running.
	 * 
	 * @see ShutdownServer#activateOnPort(int, IGetStopped) (called by other app, providing stop functionality)
	 * 
	 * @param port of other app
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public static void sendStopToLocalhost(int port) throws UnknownHostException, IOException {
		// Must resolve to the loopback interface, because the server binds only there.
		InetSocketAddress endpoint = new InetSocketAddress("localhost", port);
		Socket socket = new Socket();
		boolean endpointIsAlive;
		try {
			log.debug("Connecting to remote port and sending stop signal");
			socket.connect(endpoint, TIMEOUT_CLIENT);
			log.debug("Remote port answered and should shut down now");
			endpointIsAlive = true;

			// send shutdown signal, anything on this port will shut down the
			// other app. even a web browser.
			OutputStream out = socket.getOutputStream();
			IOUtils.write("stop", out);
			out.close();
			socket.close();
		} catch (ConnectException | SocketTimeoutException e) {
			log.debug("Remote port did not accept");
			endpointIsAlive = false;

			System.out.println("No other instance of tool running.");
		}
		NanoClock clock = new NanoClock();
		clock.start();
		// Probes every 100 ms or more until a connection is refused. A probe timeout is not caught
		// and propagates as an IOException.
		while (true && endpointIsAlive) {
			// if we were successful, the other app takes some time to shut down,
			// so we'll just wait until it is down
			try {
				log.debug("Sleeping a little to let the other app shut down cleanly");
				Thread.sleep(100);
				// a closed socket cannot connect again, so probe with a fresh one
				try (Socket probe = new Socket()) {
					probe.connect(endpoint, TIMEOUT_CLIENT);
				} catch (ConnectException e) {
					log.debug("Remote app is down (at least the shutdown port :-)");
					endpointIsAlive = false;
					break;
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void main(String[] args) throws UnknownHostException, IOException {
		// This bare connection is itself a shutdown request, so the following sendStopToLocalhost
		// may find the port already closed.
		Socket s = new Socket("localhost", 8766);
		OutputStream out = s.getOutputStream();
		IOUtils.write("foo", out);
		out.close();
		s.close();

		ShutdownServer.sendStopToLocalhost(8766);

		System.out.println("Done.");

	}

	public static ShutdownServer activateOnPort(int port, IGetStopped stopper) {
		// activate optional remote stop server
		ShutdownServer ss = new ShutdownServer(port, stopper);
		// The listener thread starts at once, but the port is bound only after the 1 s delay in
		// run.
		ss.startListeningForStopRequests();
		return ss;
	}
}
