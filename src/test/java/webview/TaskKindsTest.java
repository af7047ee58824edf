/*
 * Robolectric tests that run each task kind and TaskQueue directly, then check where the work
 * lands: delayed main-looper work, a receiver, a dispatcher, or a loader failure callback. The
 * emoji test runs twice against the same context, first with no font provider and then with one
 * registered in the shadow package manager. Tests that need a background thread build one with
 * executor() and shut it down, either themselves or through the loader's callback.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;

import fonts.TypefaceReceiver;

import init.EmojiLoader;

import loader.LoaderCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import profile.DiagnosticsDispatcher;

import support.TaskQueue;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskKindsTest {

    /**
     * Robolectric's application context; the emoji test registers its provider with this context's
     * package manager, so later EmojiLoader instances find it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void profileInstallIsScheduledFiveToSixSecondsAhead() {
        // Runs the task on the test thread; the assertions expect it to post delayed work to the
        // main looper rather than do it at once.
        new UiDispatchTask(null, 1, context).run();

        // The next task time is an uptime, so subtracting the current uptime gives the delay: a
        // post at now + 5500 ms gives 5500, inside [5000, 6000).
        long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                - SystemClock.uptimeMillis();
        assertTrue("delay " + delay, delay >= 5000 && delay < 6000);
        // Advancing 6000 ms covers any delay under 6000, so the scheduled work has run and logged
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue(ShadowLog.getLogsForTag("RXFI").stream()
                .anyMatch(log -> log.msg.equals("Baseline profile not installed")));
    }

    @Test
    public void taskQueueRunsTasksOneAtATimeInOrder() throws Exception {
        ThreadPoolExecutor pool = executor();
        TaskQueue queue = new TaskQueue(pool);
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);

        // Task 1 sleeps, yet the expected list has "end 1" before "start 2", which only holds if
        // the queue waits for one task to end before starting the next.
        queue.execute(() -> {
            events.add("start 1");
            SystemClock.sleep(50);
            events.add("end 1");
        });
        // Task 2 throws, and task 3 must still run, so one failing task does not stop the queue;
        // the worker's handler keeps the throw from being reported if it reaches the thread.
        queue.execute(() -> {
            events.add("start 2");
            throw new IllegalStateException("task 2 fails");
        });
        queue.execute(() -> {
            events.add("start 3");
            done.countDown();
        });

        // Only task 3 counts the latch down, so a true result means the whole sequence has
        // finished.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("start 1", "end 1", "start 2", "start 3"), events);
        pool.shutdown();
    }

    @Test
    public void typefaceIsHandedToTheReceiver() {
        List<Typeface> received = new ArrayList<>();
        TypefaceReceiver receiver = received::add;
        // No looper idling follows, so the typeface must reach the receiver during run().
        new UiDispatchTask(receiver, 3, Typeface.MONOSPACE).run();
        assertEquals(List.of(Typeface.MONOSPACE), received);
    }

    @Test
    public void diagnosticsResultReachesTheDispatcher() {
        List<Object> received = new ArrayList<>();
        DiagnosticsDispatcher dispatcher = new DiagnosticsDispatcher(
                (code, data) -> { received.add(code); received.add(data); });
        Serializable data = new ArrayList<>(List.of("ok"));
        new ToastTask(dispatcher, 12, data).run();
        assertEquals(12, received.get(0));
        // Same instance, not just an equal list: the data is not copied on the way.
        assertSame(data, received.get(1));
    }

    @Test
    public void emojiLoadingReportsItsFailureAndShutsTheExecutorDown() throws Exception {
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        LoaderCallback callback = new LoaderCallback() {
            @Override
            public void onFailed(Throwable throwable) {
                // Prefixing the thread name shows which thread reported the failure.
                failures.add(Thread.currentThread().getName() + ": " + throwable.getMessage());
            }
        };

        ThreadPoolExecutor withoutProvider = executor();
        // With no provider installed, the failure is reported on the test thread during run(), and
        // the executor is shut down anyway.
        new BackgroundTask(new EmojiLoader(context), callback, withoutProvider, 1).run();
        assertEquals(Thread.currentThread().getName()
                + ": EmojiCompat font provider not available on this device.", failures.get(0));
        assertTrue(withoutProvider.isShutdown());

        // A system-flagged provider that answers the LOAD_EMOJI_FONT intent, so the loader can
        // find a font provider this time.
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = "com.android.fonts";
        provider.name = "com.android.fonts.EmojiProvider";
        provider.authority = "com.android.fonts.emoji";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        provider.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addOrUpdateProvider(provider);
        packages.addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));

        ThreadPoolExecutor loading = executor();
        new BackgroundTask(new EmojiLoader(context), callback, loading, 1).run();
        // Termination comes only after the callback wrapper shuts the pool down following
        // onFailed, so failures.get(1) is already set once this returns.
        assertTrue(loading.awaitTermination(5, TimeUnit.SECONDS));
        // The message comes from the stub loader, and the "worker" prefix shows that it reported
        // on the pool thread.
        assertEquals("worker: Emoji metadata can't be loaded here from com.android.fonts.emoji",
                failures.get(1));
    }

    /** One named thread; a task that throws there is not reported as an uncaught error. */
    private static ThreadPoolExecutor executor() {
        // One core and one maximum thread with an unbounded queue, so tasks wait and run one at a
        // time in submission order.
        return new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            // The name "worker" is what the emoji test expects in its failure text.
            Thread thread = new Thread(r, "worker");
            thread.setUncaughtExceptionHandler((t, e) -> { });
            return thread;
        });
    }
}
