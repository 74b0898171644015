package stubs;

import org.junit.rules.ExternalResource;

/**
 * Starts and stops all stand-ins of the app's outside world in this JVM, on loopback: the chat
 * server (port chat.port, 6180), the web services with the order gateway and the file storage
 * (http 80, https 443). The native libraries are no servers; the JVM finds them through
 * -Djava.library.path. Tests: {@code @ClassRule public static final StandIns standIns = new StandIns();}
 * (or {@code @Rule} for new ones each test); else {@code StandIns s = StandIns.start(); ... s.stop();}.
 */
public final class StandIns extends ExternalResource {
    /**
     * The stand-ins' threads report their own errors, so that the app's crash handler (the JVM's
     * default handler once the app has started) never takes them for the app's.
     */
    static final Thread.UncaughtExceptionHandler OWN_ERRORS = (thread, error) -> {
        System.err.println("stand-in error in " + thread.getName() + ":");
        error.printStackTrace();
    };

    public ChatServer chat;
    public WebServer web;

    public static StandIns start() throws Exception {
        StandIns standIns = new StandIns();
        standIns.before();
        return standIns;
    }

    @Override
    protected void before() throws Exception {
        chat = new ChatServer(Integer.parseInt(Data.setting("chat.port")));
        web = new WebServer(chat);
        chat.start();
        try {
            web.start(80, 443);
        } catch (Exception e) {
            chat.stop();
            throw e;
        }
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        web.stop();
        chat.stop();
    }
}
