/*
 * Drives Robolectric's recorded intents to completion. Each step idles the main looper, then
 * serviceRound and activityRound replay pending service stops and starts and activity starts and
 * finishes, and this repeats until a round changes nothing, up to 100 rounds. The task is kept as
 * a list of Screen entries with the top last. report() rewrites ActivityManager's services and
 * tasks after every change, so the app sees the new state during its own callbacks. runUntil and
 * run move the looper's clock on by the real time that has passed between steps.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device's part of Android that Robolectric leaves out: Robolectric records
 * startActivity, startService and stopService instead of carrying them out; this class carries
 * them out as a device does, in one task.
 * <ul>
 * <li>A started service gets a ServiceController: created once, then onStartCommand per intent;
 * stopService or stopSelf destroys it.</li>
 * <li>A started activity of the app gets a new ActivityController (setup), the one below is
 * paused and then stopped; a finished activity is destroyed and the one below restarted and
 * resumed, with onActivityResult when it was started for a result. singleTop / singleTask reuse
 * the existing instance (onNewIntent). Intents for other apps (browser, installer) are only
 * logged.</li>
 * <li>ActivityManager reports what runs, as the host does: the app's running services, and its
 * task's top activity while the task is in front (else the launcher's).</li>
 * <li>The main looper is idled between steps; {@link #runUntil} lets real time pass (background
 * threads, sockets) and moves the looper's clock along with it, so delayed messages come due as on
 * a device.</li>
 * </ul>
 * Tests and the start command (StartApp) use it; it must run on the test's main thread.
 */
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<Screen> stack = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private int startId;
    private int toastsSeen;
    /** Home was pressed and the task not brought back. */
    private boolean away;
    private long lastTick = System.currentTimeMillis();

    /** One activity of the task. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    /** Starts the app's launcher activity (MAIN / LAUNCHER of the manifest). */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        return launch(main.setClassName(app.getPackageName(), found.get(0).activityInfo.name));
    }

    /** Starts an activity as the launcher or another app would, then steps. */
    public Activity launch(Intent intent) {
        away = false;
        report();
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        step();
        return current();
    }

    /** The activity on top, or null. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The running service of this class, or null. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    /** What happened (starts, stops, intents for other apps), oldest first. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    /** The intents the app sent to other apps (camera, gallery, browser ...), oldest first. */
    public List<Intent> outsideIntents() {
        return new ArrayList<>(outside);
    }

    /** Presses Back: the top activity's onBackPressed, then a step. */
    public void back() {
        if (current() != null) {
            current().onBackPressed();
        }
        step();
    }

    /** Presses Home: the top activity is paused and stopped; the app goes on in the background. */
    public void home() {
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        away = true;
        report();
        // Only pause and stop run here; a device pressing Home would also call onUserLeaveHint and
        // onSaveInstanceState, which this class never does.
        if (top != null && !top.stopped) {
            top.controller.pause().stop();
            top.stopped = true;
        }
        step();
    }

    /** Brings the task back after {@link #home}: the top activity is restarted and resumed. */
    public void returnToApp() {
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        away = false;
        report();
        if (top != null && top.stopped) {
            top.controller.restart().resume();
            top.stopped = false;
        }
        step();
    }

    /** Clicks the view, then steps. */
    public void click(View view) {
        view.performClick();
        step();
    }

    /**
     * Carries out what is pending (stopped and started services, started and finished activities),
     * idling the main looper between rounds, until nothing is left.
     */
    public void step() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!serviceRound() & !activityRound()) {
                return;
            }
        }
    }

    /** Steps, letting real time pass, until the condition holds (true) or the timeout ends (false). */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            tick();
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets ms of real time pass, stepping all along. */
    public void run(long ms) {
        runUntil(() -> false, ms);
    }

    /** Moves the main looper's clock on by the real time passed since the last tick. */
    private void tick() {
        long now = System.currentTimeMillis();
        if (now > lastTick) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastTick));
        }
        lastTick = now;
    }

    /** Destroys all activities and services (end of a run). */
    public void shutdown() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).controller.get().finish();
        }
        activityRound();
        for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) {
            c.destroy();
        }
        services.clear();
        report();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells ActivityManager the running services and the task in front, as the host keeps them. */
    private void report() {
        ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<? extends Service> c : services.values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c.get().getClass());
            running.add(info);
        }
        shadowOf(am).setServices(running);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // While away, the task list names a fixed launcher component, where a device would name
        // whatever home app it has.
        task.topActivity = away || current() == null ? new ComponentName("com.android.launcher", "Launcher")
                : new ComponentName(app, current().getClass());
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private ComponentName resolve(Intent intent, boolean activity) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        PackageManager pm = app.getPackageManager();
        ResolveInfo ri = activity ? pm.resolveActivity(intent, 0) : pm.resolveService(intent, 0);
        if (ri == null) {
            return null;
        }
        return activity ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
                : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private <T> Class<T> load(String name) {
        try {
            return (Class<T>) Class.forName(name, true, app.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean serviceRound() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ComponentName cn = resolve(intent, false);
            // A stopped service is destroyed here even if clients are bound to it; on a device it
            // stays alive until they unbind.
            ServiceController<? extends Service> c = cn == null ? null : services.remove(cn.getClassName());
            if (c != null) {
                report();
                log.add("stop service " + cn.getShortClassName());
                c.destroy();
            }
            changed = true;
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            changed = true;
            ComponentName cn = resolve(intent, false);
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                log.add("no service for " + intent);
                continue;
            }
            ServiceController<? extends Service> c = services.get(cn.getClassName());
            if (c == null) {
                c = Robolectric.buildService(this.<Service>load(cn.getClassName()), intent).create();
                services.put(cn.getClassName(), c);
                report();
                log.add("create service " + cn.getShortClassName());
            }
            // startId counts across all services of the app, while a device numbers each service's
            // start requests separately from 1.
            c.withIntent(intent).startCommand(0, ++startId);
            reapStoppedServices();
        }
        return reapStoppedServices() | changed;
    }

    /** Destroys the services that called stopSelf; true if there were any. */
    private boolean reapStoppedServices() {
        boolean changed = false;
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                services.remove(e.getKey());
                report();
                log.add("service stopped itself " + e.getKey());
                e.getValue().destroy();
                changed = true;
            }
        }
        return changed;
    }

    private boolean activityRound() {
        boolean changed = false;
        // Robolectric hands the started activities out newest first.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult ifr;
        while ((ifr = shadowApp.getNextStartedActivityForResult()) != null) {
            started.add(0, ifr);
        }
        shadowApp.clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            startActivity(s.intent, s.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen sc = stack.get(i);
            if (!sc.controller.get().isFinishing()) {
                continue;
            }
            changed = true;
            boolean top = i == stack.size() - 1;
            if (top) {
                sc.controller.pause();
            }
            stack.remove(i);
            report();
            log.add("destroy " + sc.controller.get().getClass().getSimpleName());
            if (top && !stack.isEmpty()) {
                Screen below = stack.get(stack.size() - 1);
                // onActivityResult reaches the caller before its onRestart, whereas a device
                // delivers it after onStart, just before onResume.
                if (sc.requestCode >= 0 && sc.caller == below.controller.get()) {
                    ShadowActivity finished = shadowOf(sc.controller.get());
                    shadowOf(below.controller.get()).callOnActivityResult(sc.requestCode, finished.getResultCode(),
                            finished.getResultIntent());
                }
                if (below.stopped) {
                    below.controller.restart();
                    below.stopped = false;
                }
                below.controller.resume();
            }
            if (!sc.stopped) {
                sc.controller.stop();
            }
            sc.controller.destroy();
        }
        return changed;
    }

    private void startActivity(Intent intent, int requestCode) {
        ComponentName cn = resolve(intent, true);
        Activity caller = current();
        // Other apps are never launched: a request for a result is answered at once with
        // RESULT_CANCELED and no data, where a device would run the other app and return whatever
        // result it set.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            log.add("intent for another app: " + intent);
            outside.add(intent);
            if (requestCode >= 0 && caller != null) {
                shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Any mode but standard, singleInstance included, reuses an instance in this one task; a
        // device gives a singleInstance activity a task of its own.
        for (int i = stack.size() - 1; i >= 0 && mode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
            Screen sc = stack.get(i);
            boolean reuse = sc.controller.get().getClass().getName().equals(cn.getClassName())
                    && !sc.controller.get().isFinishing()
                    && (mode != ActivityInfo.LAUNCH_SINGLE_TOP || i == stack.size() - 1);
            if (reuse) {
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).controller.get().finish();
                }
                activityRound();
                log.add("new intent " + cn.getShortClassName());
                sc.controller.newIntent(intent);
                return;
            }
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.stopped) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(this.<Activity>load(cn.getClassName()), intent);
        stack.add(new Screen(c, intent, requestCode, caller));
        report();
        log.add("start " + cn.getShortClassName());
        c.setup();
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** The visible view of this text (TextView, Button, EditText ...) on the top activity or dialog, or null. */
    public TextView find(String text) {
        List<View> roots = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            roots.add(d.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        for (View root : roots) {
            TextView t = find(root, text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** What the screen shows: the top activity's visible texts, a showing dialog, a new toast. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            describe(a.getWindow().getDecorView(), sb);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("-- dialog\n");
            describe(d.getWindow().getDecorView(), sb);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = v instanceof EditText ? "EditText" : v instanceof CompoundButton ? "Check"
                    : v instanceof Button ? "Button" : "Text";
            CharSequence text = t.getText();
            if (v instanceof EditText && text.length() == 0 && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (v instanceof CompoundButton) {
                text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            }
            if (text.length() > 0 || v instanceof EditText) {
                sb.append("  ").append(kind);
                if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
                    try {
                        sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                    } catch (RuntimeException ignored) {
                    }
                }
                sb.append(": ").append(text.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), sb);
            }
        }
    }
}
