package stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's program (not a test: surefire runs *Test classes only). It starts the
 * stand-ins, launches the app's launcher activity under Robolectric with the Device class, and
 * prints what the screen shows each time it changes, for stubs.seconds seconds (default 20).
 * With -Dstubs.login=pin:password it types them into the first two text fields of the login
 * screen and presses its login button. Run by {@code mvn -q test-compile exec:exec@start}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        StandIns standIns = StandIns.start();
        Device device = new Device();
        try {
            device.launch();
            String login = System.getProperty("stubs.login", "");
            boolean loginDone = login.isEmpty();
            long end = System.currentTimeMillis() + 1000 * Long.getLong("stubs.seconds", 20);
            String last = "";
            while (System.currentTimeMillis() < end) {
                device.run(500);
                String screen = device.screen();
                if (!screen.equals(last)) {
                    System.out.print(screen);
                    System.out.flush();
                    last = screen;
                }
                if (!loginDone && device.current() != null && login(device, login)) {
                    loginDone = true;
                }
            }
        } catch (Throwable t) {
            // Printed here beside the last screen, so that the failure shows where the app stood.
            System.out.print(device.screen());
            t.printStackTrace(System.out);
            throw t;
        } finally {
            device.shutdown();
            standIns.stop();
        }
    }

    /** Fills the first two text fields and presses the login button, if the screen has them. */
    private static boolean login(Device device, String login) {
        List<View> views = new ArrayList<>();
        collect(device.current().getWindow().getDecorView(), views);
        List<EditText> fields = new ArrayList<>();
        Button button = null;
        for (View v : views) {
            if (v instanceof EditText) {
                fields.add((EditText) v);
            } else if (v instanceof Button && !(v instanceof CompoundButton) && button == null && v.getId() != View.NO_ID
                    && v.getResources().getResourceEntryName(v.getId()).toLowerCase().contains("login")) {
                button = (Button) v;
            }
        }
        if (fields.size() < 2 || button == null) {
            return false;
        }
        int colon = login.indexOf(':');
        fields.get(0).setText(login.substring(0, colon));
        fields.get(1).setText(login.substring(colon + 1));
        System.out.println("-- pressing " + button.getText() + " as " + login.substring(0, colon));
        device.click(button);
        return true;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
