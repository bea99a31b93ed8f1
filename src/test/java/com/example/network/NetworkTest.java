/*
 * Tests DatabaseOperation.querySQL and FileOperation.downloadFile against a StandInServer that is
 * started fresh for each test. The server loads an SQL file holding one hc_tw60 row and serves a
 * 100000-byte file from a temporary folder. setUp points the shared static IPAndPorts.Port at that
 * server, and tearDown restores the saved value. Listener counts progress calls and records
 * success and the failure message.
 */
package com.example.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.example.hc_tw60.utils.IPAndPorts;
import com.example.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Runs in Robolectric's class loader like the other stand-in tests: H2 registers its JDBC driver
 * per class loader, and a driver from another loader fails the first connection.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured at construction, before setUp overwrites the static, so tearDown can put the
	 * original port back.
	 */
	private final int port = IPAndPorts.Port;
	private StandInServer server;

	/** Records what a transfer reports. */
	private static class Listener implements OnNetWorkListener {
		int loads;
		boolean success;
		String failure;

		public void onSuccess() {
			success = true;
		}

		public void onLoading(long total, long current) {
			loads++;
		}

		public void onFailure(String msg) {
			failure = msg;
		}
	}

	@Before
	public void setUp() throws Exception {
		File sql = tmp.newFile("hc_tw60.sql");
		Files.write(sql.toPath(), ("CREATE TABLE hc_tw60(nIdx BIGINT PRIMARY KEY, strTestTime DATETIME, binStream BLOB, strDevNO VARCHAR(32));\n"
				+ "INSERT INTO hc_tw60 VALUES (1, '2026-12-16 08:00:00', X'00C8', '81120011234');\n").getBytes("UTF-8"));
		Files.write(tmp.newFile("big.bin").toPath(), new byte[100000]);
		// Port 0 lets the server take any free port, and the temporary root is the download
		// folder, so "big.bin" resolves there.
		server = new StandInServer(0, sql.getPath(), tmp.getRoot().getPath());
		server.start();
		IPAndPorts.Port = server.getPort();
	}

	@After
	public void tearDown() throws Exception {
		IPAndPorts.Port = port;
		server.close();
	}

	private static SQLConfiguration sql(String strSQL) {
		SQLConfiguration con = new SQLConfiguration();
		con.strSQL = strSQL;
		return con;
	}

	@Test
	public void queryWithoutRowsGives3() {
		Listener listener = new Listener();
		// The only row has strDevNO '81120011234', so this query matches nothing; an empty result
		// must return 3 without reporting success or failure.
		assertEquals(3, DatabaseOperation.querySQL(sql("SELECT nIdx from hc_tw60 where strDevNO = '81120019999'"), listener));
		assertFalse(listener.success);
		assertEquals(null, listener.failure);
	}

	@Test
	public void queryWithoutServerGives1AndFailure() throws Exception {
		// Opening and then closing a socket yields a port with no listener, so the connection is
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			IPAndPorts.Port = closed.getLocalPort();
		}
		Listener listener = new Listener();
		assertEquals(1, DatabaseOperation.querySQL(sql("SELECT nIdx from hc_tw60"), listener));
		assertNotNull(listener.failure);
		assertFalse(listener.success);
	}

	@Test
	public void cancelStopsDownload() {
		FileConfiguration con = new FileConfiguration();
		con.strServerPath = "big.bin";
		con.strClientFilePath = new File(tmp.getRoot(), "copy.bin").getPath();
		Listener listener = new Listener() {
			@Override
			public void onLoading(long total, long current) {
				super.onLoading(total, current);
				// The 100000-byte file spans several 32000-byte server chunks, so cancelling on
				// the first progress call must stop the transfer after one load and delete the
				// partial copy.
				FileOperation.cancel();
			}
		};
		FileOperation.downloadFile(con, listener);
		assertEquals(1, listener.loads);
		assertNotNull(listener.failure);
		assertFalse(listener.success);
		assertFalse(new File(con.strClientFilePath).exists());
	}
}
