/*
 * Robolectric tests of Netlib and Synchronizer against local HTTP servers. setUp starts a
 * BackendServer on a free port and points Netlib at it with a session. tearDown stops the server
 * and terminates Netlib, so each test starts with a new Netlib. Responses are delivered on the
 * main looper, so every wait goes through idleUntil, which pumps that looper. The second test then
 * points Netlib at a raw socket server of its own.
 */
package br.com.selrelor.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.selrelor.controller.AppTest;
import br.com.selrelor.model.Client;
import br.com.selrelor.model.Company;
import br.com.selrelor.model.Dcr;
import br.com.selrelor.model.Project;
import br.com.selrelor.model.Service;
import br.com.selrelor.model.Team;
import br.com.selrelor.model.User;
import br.com.selrelor.model.UserConfiguration;
import br.com.selrelor.netlib.Netlib;
import br.com.selrelor.netlib.model.Model;
import br.com.selrelor.netlib.request.Request;
import br.com.selrelor.netlib.request.RequestBuilder;
import br.com.selrelor.stub.backend.BackendServer;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login, a full sync and the push of a DCR saved on the device, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizerTest {

    private BackendServer backend;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which getPort then reports.
        backend = new BackendServer(0);
        Netlib.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + backend.getPort(), BackendServer.ROUTE);
        Netlib.getInstance().buildSession(BackendServer.SESSION_COOKIE);
    }

    @After
    public void tearDown() {
        backend.stop();
        Netlib.terminate();
    }

    @Test
    public void loginSyncAndDcrPushReachTheBackend() {
        // One-element arrays carry the callback's results out of the lambda.
        final User[] logged = new User[1];
        final boolean[] done = new boolean[1];
        User.login(AppTest.EMAIL, AppTest.PASSWORD, true, (user, exception) -> {
            logged[0] = user;
            done[0] = true;
        });
        idleUntil(() -> done[0]);
        assertNotNull(logged[0]);

        // The first sync pulls the client's data, checked by the counts below.
        sync();
        Client client = UserConfiguration.getClient();
        Project project = UserConfiguration.getProject();
        assertEquals("Residencial Jardim das Flores", project.getDescription());
        assertEquals(2, Model.count(Company.class, "CLIENT_ID = ?", client.getUuid()));
        assertEquals(2, Model.count(Service.class, "CLIENT_ID = ?", client.getUuid()));
        assertEquals(4, Model.count(br.com.selrelor.model.DcrStatus.class, "DELETED = 0"));

        // Ordering by DESCRIPTION makes the chosen company the same on every run.
        Company company = Model.first(Company.class, "CLIENT_ID = ? order by DESCRIPTION", client.getUuid());
        Team team = Model.first(Team.class, "COMPANY_ID = ?", company.getUuid());
        Dcr dcr = Dcr.create(client, project, company, team, new Date(), null);
        // A DCR created on the device gets a code ending in ".Local" until it is synced.
        assertTrue(dcr.getCode().endsWith(".Local"));

        // The second sync pushes the DCR; the backend assigns its code, and the local record must
        // take it over.
        sync();
        JsonObject stored = backend.find("Rdo", dcr.getUuid());
        assertNotNull(stored);
        assertEquals(team.getUuid(), stored.get("DatEquipeId").getAsString());
        Dcr synced = Model.findByUuid(Dcr.class, dcr.getUuid());
        assertEquals("RJF.0001", synced.getCode());
        assertEquals(stored.get("Codigo").getAsString(), synced.getCode());
    }

    @Test
    public void requestsToAServerThatStopsAnsweringLeaveRoomForLaterOnes() throws IOException {
        // Silent until answering is set, then every connection gets "[]".
        AtomicBoolean answering = new AtomicBoolean();
        ServerSocket server = new ServerSocket(0);
        List<Socket> silent = new ArrayList<>();
        // Accepts connections until server.close makes accept throw. Sockets accepted while
        // answering is false are kept open with no reply, so those requests can only end by
        // timeout.
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    if (!answering.get()) {
                        silent.add(socket);
                    } else {
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n[]".getBytes());
                        socket.close();
                    }
                }
            } catch (IOException closed) {
            }
        }).start();
        // A 300 ms timeout lets each unanswered request fail quickly.
        Netlib.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getLocalPort()).setTimeout(300);
        try {
            // One request for each of Volley's four network threads, then one more once the server answers.
            for (int i = 0; i < 5; i++) {
                // Only the fifth request, i == 4, is answered.
                answering.set(i == 4);
                // The array starts as this rather than null, so the wait ends on any result,
                // including a null from a timeout.
                final Object[] response = {this};
                // The request runs on its own thread while the main looper is pumped below.
                new Thread(() -> response[0] = Netlib.getInstance().request(Request.Method.GET, new RequestBuilder<>(User.class), Netlib.RESPONSE_TYPE_MODEL)).start();
                idleUntil(() -> response[0] != this);
                // The first four requests must fail and the fifth must succeed, so the timed-out
                // requests left room for a later one.
                assertEquals(i == 4, response[0] != null);
            }
        } finally {
            // Closing the socket ends the accept loop.
            server.close();
        }
    }

    /**
     * Runs one Synchronizer pass and blocks until onDone; progress text is ignored.
     */
    private void sync() {
        final boolean[] done = new boolean[1];
        new Synchronizer(RuntimeEnvironment.getApplication(), new Synchronizer.Callback() {
            @Override
            public void onUpdate(String text) {
            }

            @Override
            public void onDone() {
                done[0] = true;
            }
        }, true).execute();
        idleUntil(() -> done[0]);
    }

    /**
     * Runs the main looper, where Volley and AsyncTask deliver, until the condition holds.
     */
    private static void idleUntil(BooleanSupplier condition) {
        // A 60-second limit turns a callback that never comes into a failed assertion.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the network threads time to finish before the looper is
                // pumped again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
