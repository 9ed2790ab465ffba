/*
 * Exercises DispatchRunnable by kind number. Each test builds the plain objects that a kind reads
 * and then asserts their state. Helpers make a work queue backed by a SerialExecutor, drain it by
 * waiting on a later no-op task, seed a fresh SqlStore, read one column as space-joined text, and
 * fetch the last Robolectric log message for a tag. The got list records callbacks in the order
 * they happen.
 */
package app.firestore.dispatch;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import analytics.*;
import android.app.Application;
import android.content.*;
import android.os.*;
import android.telephony.TelephonyManager;
import async.*;
import audio.*;
import bandwidth.*;
import codec.FlushTracker;
import com.google.android.gms.internal.measurement.J1_2;
import core.CallbackTask;
import engine.EngineHost;
import flags.RunState;
import host.*;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.common.BinaryMessenger;
import java.lang.ref.WeakReference;
import java.util.*;
import loader.LoaderState;
import local.*;
import media.*;
import migration.OverlayMigration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import player.*;
import queueing.StartupQueue;
import remote.*;
import render.RenderHost;
import serial.SerialRunner;
import startup.FontPrefetcher;
import support.NetworkReceiver;
import tasks.PendingResult;
import webview.*;
import work.QueuedTask;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    final ArrayList<Object> got = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();

    static void run(int kind, Object payload) {
        new DispatchRunnable(kind, payload).run();
    }

    static WorkQueue queue() {
        WorkQueue queue = new WorkQueue();
        queue.pending = new SerialExecutor();
        return queue;
    }

    /**
     * The executor has one thread and runs scheduled tasks by due time, so waiting on a no-op due
     * after delayMs also waits for every task due earlier.
     */
    static void drain(WorkQueue queue, long delayMs) throws Exception {
        ((SerialExecutor) queue.pending).schedule(() -> { }, delayMs, MILLISECONDS).get();
    }

    static String rows(SqlStore store, String sql) {
        StringBuilder out = new StringBuilder();
        // Appends column 0 of each row followed by a space; for example, rows a and b give "a b ".
        store.query(sql).forEach(row -> out.append(row.getString(0)).append(' '));
        return out.toString();
    }

    static SqlStore store(String... sql) {
        SqlStore store = new SqlStore();
        for (String statement : sql) {
            store.execute(statement);
        }
        return store;
    }

    static String lastLog(String tag) {
        // Throws an index error if nothing has been logged under the tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Kind 8 should run the task's runnable on the queue thread with parent already cleared. A
     * second run from the queue should not run it again, and a run from any other thread should
     * throw IllegalStateException.
     */
    @Test
    public void delayedTask() throws Exception {
        WorkQueue queue = queue();
        Object[] seen = new Object[3];
        // seen[2] holds the task so that the runnable can read the task's own parent when it runs.
        seen[2] = queue.schedule(TimerKind.INDEX_BACKFILL, 20, () -> {
            seen[0] = Thread.currentThread();
            seen[1] = ((WorkQueue) seen[2]).parent;
        });
        // The 80 ms drain leaves a margin over the 20 ms delay.
        drain(queue, 80);
        assertSame(((SerialExecutor) queue.pending).thread, seen[0]);
        assertNull(seen[1]);
        seen[0] = null;
        ((SerialExecutor) queue.pending).submit(new DispatchRunnable(8, seen[2])).get();
        assertNull(seen[0]);
        assertThrows(IllegalStateException.class, () -> run(8, seen[2]));
    }

    /**
     * Kind 0 should call the action and, once the PendingResult completes, commit the buffered
     * writes on success or skip them on error. value should end up as the result or the error.
     */
    @Test
    public void transactionAttempt() throws Exception {
        Exception error = new IllegalStateException();
        for (Object outcome : new Object[]{"ok", error}) {
            SharedHolder task = new SharedHolder();
            RemoteLink link = new RemoteLink();
            DatastoreClient datastore = new DatastoreClient();
            link.datastore = datastore;
            task.target = link;
            task.queue = queue();
            PendingResult result = new PendingResult();
            task.action = (TransactionFunction) transaction -> {
                transaction.set("a", "A");
                transaction.set("b", "B");
                return result;
            };
            run(0, task);
            if (outcome == error) {
                result.completeExceptionally(error);
            } else {
                result.complete(outcome);
            }
            // Waits for work already queued on the task's executor before checking.
            drain((WorkQueue) task.queue, 0);
            // Appending a space turns the documents map into text, for example "{a=A, b=B} " on
            // success.
            assertEquals(outcome == error ? "{} " : "{a=A, b=B} ", datastore.documents + " ");
            assertSame(outcome, task.value);
        }
    }

    /**
     * Kind 1 should backfill, log the count and schedule a next run. Because b is already indexed,
     * the first pass writes a and c (2) and the second pass writes nothing.
     */
    @Test
    public void indexBackfill() throws Exception {
        SqlStore store = store("INSERT INTO remote_documents VALUES ('a', '1'), ('b', '2'), ('c', '3')",
                "INSERT INTO index_entries VALUES ('b')");
        WorkQueue queue = queue();
        WorkQueue scheduler = new WorkQueue();
        scheduler.subject = new BackfillWorker(store);
        scheduler.parent = queue;
        for (int written : new int[]{2, 0}) {
            ((SerialExecutor) queue.pending).submit(new DispatchRunnable(1, scheduler)).get();
            assertEquals("Documents written: " + written, lastLog("IndexBackfiller"));
            assertNotNull(((WorkQueue) scheduler.pending).parent);
        }
    }

    /**
     * Only target 1 is active, so target 2's links are dropped and b and c, no longer linked, are
     * deleted. The scheduler should then be marked started with a next pass queued.
     */
    @Test
    public void garbageCollection() {
        SqlStore store = store("INSERT INTO remote_documents VALUES ('a', '1'), ('b', '2'), ('c', '3')",
                "INSERT INTO target_documents VALUES (1, 'a'), (2, 'a'), (2, 'b')");
        CollectionScheduler scheduler = new CollectionScheduler();
        scheduler.collector = new GarbageCollector(store);
        CollectionTarget target = new CollectionTarget();
        target.active.add(1);
        scheduler.target = target;
        scheduler.queue = queue();
        run(2, scheduler);
        assertEquals("a ", rows(store, "SELECT doc_key FROM remote_documents"));
        assertTrue(scheduler.started);
        assertNotNull(((WorkQueue) scheduler.pending).parent);
    }

    /**
     * The BUILD_OVERLAYS row gates the migration. Without it nothing changes and index entries a
     * and b stay. With it, each user's latest mutation per key becomes an overlay (u1's a takes
     * batch 2 over batch 1), n gets an overlay despite having no remote document, and both the
     * index entries and the marker are removed.
     */
    @Test
    public void overlayMigration() {
        String[] data = {"INSERT INTO mutation_queues VALUES ('u1'), ('u1'), ('u2')",
                "INSERT INTO remote_documents VALUES ('a', 'a0'), ('b', 'b0')",
                "INSERT INTO index_entries VALUES ('a'), ('b')",
                "INSERT INTO mutations VALUES ('u1', 1, 'a', 'a1'), ('u1', 2, 'a', 'a2'), ('u1', 1, 'n', 'n1'), ('u2', 3, 'b', 'b3')"};
        OverlayMigration migration = new OverlayMigration();
        for (int hasRow = 0; hasRow < 2; hasRow++) {
            SqlStore store = store(data);
            // WHERE ? inserts no row when the argument is 0 and the marker row when it is 1, so
            // one statement covers both cases.
            store.execute("INSERT INTO data_migrations SELECT 'BUILD_OVERLAYS' WHERE ?", hasRow);
            migration.store = store;
            run(3, migration);
            // Each entry lists the overlays as uid, key, batch and value run together, followed by
            // the marker and index rows that remain.
            got.add(rows(store, "SELECT uid || doc_key || batch_id || value FROM document_overlays ORDER BY uid, doc_key")
                    + rows(store, "SELECT * FROM data_migrations UNION ALL SELECT * FROM index_entries"));
        }
        assertEquals("[a b , u1a2a2 u1n1n1 u2b3b3 ]", got.toString());
    }

    /**
     * Kind 4 with a CallbackTask should pass a null answer to its RemovalReply, which logs it.
     */
    @Test
    public void reply() {
        run(4, new CallbackTask(12, new RemovalReply(5L)));
        assertEquals("removeStrongReference 5 answered null", lastLog("InstanceRegistry"));
    }

    /**
     * Kind 5 should open the stream, reset the backoff and schedule a health check that turns Open
     * into Healthy. A second run should keep the same health check.
     */
    @Test
    public void streamOpen() throws Exception {
        RemoteStream stream = new RemoteStream();
        stream.queue = queue();
        stream.backoff.currentDelayMs = 8000;
        // Shortens the shared static timeout so that the 80 ms drain covers it.
        RemoteStream.healthCheckTimeoutMs = 20;
        J1_2 binding = new J1_2();
        binding.u = stream;
        run(5, binding);
        Object healthCheck = stream.healthCheck;
        assertEquals(StreamState.Open + " 0", stream.state + " " + stream.backoff.currentDelayMs);
        drain(stream.queue, 80);
        assertEquals(StreamState.Healthy, stream.state);
        run(5, binding);
        assertSame(healthCheck, stream.healthCheck);
    }

    /**
     * Kind 6 on a tracker in state 1 with a timer should move it to state 3, clear the timer and
     * log the timeout. Running it again with no timer should throw IllegalStateException.
     */
    @Test
    public void onlineStateTimeout() {
        OnlineStateTracker tracker = new OnlineStateTracker();
        tracker.state = 1;
        tracker.timeoutTimer = 1;
        run(6, tracker);
        assertEquals("3 null", tracker.state + " " + tracker.timeoutTimer);
        assertEquals("Backend didn't respond within 10 seconds\n", lastLog("OnlineStateTracker"));
        assertEquals("Timer should be canceled if we transitioned to a different state.",
                assertThrows(IllegalStateException.class, () -> run(6, tracker)).getMessage());
    }

    /**
     * Kind 7 should wrap an OutOfMemoryError in another OutOfMemoryError and any other throwable
     * in a RuntimeException, keeping the original as the cause in both cases.
     */
    @Test
    public void internalError() {
        Throwable oom = new OutOfMemoryError();
        Throwable other = new IllegalStateException();
        assertSame(oom, assertThrows(OutOfMemoryError.class, () -> run(7, oom)).getCause());
        assertSame(other, assertThrows(RuntimeException.class, () -> run(7, other)).getCause());
    }

    /**
     * Both ids strongly map to the same kept object, and id 1's referent is unreachable. The first
     * pass, with the registry open, should drop id 1 from all three maps and from the peer, log
     * the removal and reschedule itself. The second pass, after closed is set, should drop nothing
     * and not reschedule.
     */
    @Test
    public void instanceCleanup() {
        BinaryMessenger peer = new BinaryMessenger();
        peer.instances.addAll(Arrays.asList(1L, 2L));
        InstanceRegistry registry = new InstanceRegistry(new Handler(Looper.getMainLooper()), new InstanceApi(peer));
        Object kept = new Object();
        TrackedReference[] references = {new TrackedReference(new Object(), registry), new TrackedReference(kept, registry)};
        for (long id = 1; id <= 2; id++) {
            registry.identifiers.put(references[(int) id - 1], id);
            registry.weakInstances.put(id, references[(int) id - 1]);
            registry.strongInstances.put(id, kept);
        }
        for (TrackedReference reference : references) {
            // enqueue puts the reference on the registry's queue directly, so the test does not
            // wait for garbage collection.
            reference.enqueue();
            // Removing the post made by the constructor means hasCallbacks reflects only what this
            // run scheduled.
            registry.handler.removeCallbacks(registry.cleanupTask);
            run(9, registry);
            got.add(registry.identifiers.values() + "" + registry.weakInstances.keySet() + registry.strongInstances.keySet()
                    + peer.instances + registry.handler.hasCallbacks(registry.cleanupTask));
            registry.closed = true;
        }
        assertEquals("removeStrongReference 1 answered []", lastLog("InstanceRegistry"));
        assertEquals("[[2][2][2][2]true, [2][2][2][2]false]", got.toString());
    }

    /**
     * Kind 10 should unregister the receiver from its context. Kind 11 should report type 3 and
     * metered false to the delegate only while the receiver is disconnected.
     */
    @Test
    public void receivers() {
        NetworkReceiver receiver = new NetworkReceiver();
        app.registerReceiver(receiver, new IntentFilter("net"), Context.RECEIVER_NOT_EXPORTED);
        ReceiverRegistration registration = new ReceiverRegistration();
        registration.context = app;
        registration.receiver = receiver;
        run(10, registration);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("net")).isEmpty());
        receiver.owner.delegate = (type, metered) -> got.add(type + " " + metered);
        run(11, receiver);
        receiver.state.connected = true;
        run(11, receiver);
        assertEquals("[3 false]", got.toString());
    }

    /**
     * Kind 13 should hand a job to the controller's executor. Running that job calls the runnable
     * stored on the binding only when the RunState is not cancelled, and clears pending in both
     * cases. Kind 12 with no binding should still clear pending.
     */
    @Test
    public void deferredActionAndHostBinding() {
        DeferredAction action = new DeferredAction();
        HostBinding binding = new HostBinding();
        binding.controller = new HostController();
        binding.controller.deferred = action;
        ArrayList<Runnable> jobs = new ArrayList<>();
        binding.controller.executor = jobs::add;
        for (boolean cancelled : new boolean[]{false, true}) {
            action.pending = 1;
            action.binding = new J1_2();
            action.binding.u = (Runnable) () -> got.add(cancelled);
            RunState state = new RunState();
            state.cancelled = cancelled;
            action.binding.t_2 = state;
            run(13, binding);
            jobs.remove(0).run();
            got.add(action.pending);
        }
        action.binding = null;
        action.pending = 1;
        run(12, action);
        assertEquals("[false, null, null] null", got + " " + action.pending);
    }

    /**
     * Builds a meter with stale counters and one sample, a listener that records reported samples,
     * and a callback whose monitor returns type, then runs kind 14. When listening is false the
     * weak reference stays empty.
     */
    BandwidthState networkChange(int type, String country, boolean listening) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(country);
        BandwidthState meter = new BandwidthState();
        meter.context = app;
        meter.sampleBytes = 5;
        meter.totalBytes = 9;
        meter.sampler.samples.add(1);
        meter.sampler.nextIndex = 1;
        meter.listener = sample -> got.add(Arrays.toString((long[]) sample));
        MeterListener listener = new MeterListener();
        listener.meter = meter;
        NetworkTypeCallback callback = new NetworkTypeCallback();
        callback.listenerRef = new WeakReference<>(listening ? listener : null);
        callback.monitor = () -> type;
        run(14, callback);
        return meter;
    }

    /**
     * Type 5 with country fr should reset the counters and samples, set FR and an estimate of
     * 3000000, and report one zero-elapsed sample. An empty country should fall back to the
     * default locale's country. Type 8 should leave the country unset and the counters as they
     * were. With no listener, nothing should change.
     */
    @Test
    public void networkTypeChange() {
        BandwidthState meter = networkChange(5, "fr", true);
        assertEquals("5 FR 3000000 0 0 [] 0 [[0, 5, 3000000]]", meter.networkType + " " + meter.countryCode + " " + meter.estimate
                + " " + meter.sampleBytes + " " + meter.totalBytes + " " + meter.sampler.samples + " " + meter.sampler.nextIndex + " " + got);
        // Changes the JVM default locale for the rest of the run.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("DE", networkChange(5, "", true).countryCode);
        got.clear();
        meter = networkChange(8, "fr", true);
        assertEquals("8 null 5 []", meter.networkType + " " + meter.countryCode + " " + meter.sampleBytes + " " + got);
        assertEquals("0 []", networkChange(5, "fr", false).networkType + " " + got);
    }
    /**
     * Kind 15 should store a new value in the audio state and post it to the hub's listeners on
     * the hub thread. After that thread has quit, a second run should still change the value but
     * deliver nothing.
     */
    @Test
    public void audioSessionId() throws Exception {
        HandlerThread thread = new HandlerThread("hub");
        thread.start();
        ListenerHub hub = new ListenerHub();
        hub.handler = new Handler(thread.getLooper());
        hub.listeners.add(id -> got.add(id + " " + Thread.currentThread().getName()));
        PlayerCore player = new PlayerCore();
        player.context = app;
        player.audioState = new SharedHolder();
        player.audioState.target = hub;
        run(15, player);
        // Runs the delivery posted to the hub looper before the check.
        shadowOf(thread.getLooper()).idle();
        assertEquals("[" + player.audioState.value + " hub]", got.toString());
        Object first = player.audioState.value;
        // Once the looper has quit, later posts are dropped, so the second value reaches no
        // listener.
        thread.quit();
        thread.join();
        run(15, player);
        assertNotEquals(first, player.audioState.value);
        assertEquals(1, got.size());
    }

    /**
     * Expected order: the host event sent with kind 4 and id 1034 at the current time, then kind
     * 19's event with id -1, time 0 and kind 15, then kind 18's event with id 1028 and kind 12.
     * The second host event should be dropped.
     */
    @Test
    public void analyticsEvents() {
        PlayerHost host = new PlayerHost();
        host.analytics = new EventCollector();
        host.analytics.listeners.listeners.add(event -> got.add(((EventAction) event).eventId + " "
                + ((EventAction) event).time + " " + ((EventAction) event).kind));
        long time = SystemClock.elapsedRealtime();
        new DispatchRunnable(host, 7).run();
        run(19, host.analytics.listeners);
        run(18, host.analytics);
        new DispatchRunnable(host, 7).run();
        assertEquals("[1034 " + time + " 4, -1 0 15, 1028 " + time + " 12]", got.toString());
    }

    /**
     * The message form of the constructor should deliver type and content to the target and mark
     * the message processed. Kind 17 should wrap a PlaybackFailure in a RuntimeException, still
     * mark the message processed, and log the failure.
     */
    @Test
    public void messageDelivery() {
        PendingMessage message = new PendingMessage();
        message.type = 3;
        message.content = "x";
        message.target = (type, content) -> got.add(type + " " + content);
        new DispatchRunnable(new PlayerHost(), message).run();
        assertEquals("[3 x] true", got + " " + message.processed);
        PlaybackFailure failure = new PlaybackFailure("bad");
        message.processed = false;
        message.target = (type, content) -> {
            throw failure;
        };
        assertSame(failure, assertThrows(RuntimeException.class, () -> run(17, message)).getCause());
        assertTrue(message.processed);
        assertSame(failure, ShadowLog.getLogsForTag("ExoPlayerImplInternal").get(0).throwable);
    }

    /**
     * Kind 20 should reset the elapsed time and flag the output only once 300000 ms is reached. At
     * 299999 both stay unchanged, so the limit is inclusive.
     */
    @Test
    public void positionCheck() {
        PositionTracker tracker = new PositionTracker();
        tracker.sink = new PositionTracker.Sink();
        AudioOutput output = new AudioOutput();
        tracker.sink.owner = output;
        tracker.elapsedSinceCheckMs = 299999;
        run(20, tracker);
        assertEquals("299999 false", tracker.elapsedSinceCheckMs + " " + output.needsReset);
        tracker.elapsedSinceCheckMs = 300000;
        run(20, tracker);
        assertEquals("0 true", tracker.elapsedSinceCheckMs + " " + output.needsReset);
    }

    /**
     * With no started activities, kind 21 should send ON_PAUSE and then ON_STOP and set both
     * flags. With one started activity it should send only ON_PAUSE.
     */
    @Test
    public void lifecyclePauseAndStop() {
        for (int started = 0; started < 2; started++) {
            androidx.lifecycle.ProcessLifecycleOwner owner = new androidx.lifecycle.ProcessLifecycleOwner();
            owner.startedCounter = started;
            owner.registry.observers.add(got::add);
            run(21, owner);
            got.add(owner.pauseSent + " " + owner.stopSent);
        }
        assertEquals("[ON_PAUSE, ON_STOP, true true, ON_PAUSE, true false]", got.toString());
    }

    /**
     * Kind 22 should detach the engine. Kind 26 must let the thread finish, since join waits for
     * it. Kind 27 should invalidate the render host. Kinds 29 and -1 should each prefetch fonts
     * once, for 2 in total.
     */
    @Test
    public void hostObjects() throws Exception {
        EngineHost engine = new EngineHost();
        engine.engine = new Object();
        run(22, engine);
        io.flutter.plugin.platform.o_2 view = new io.flutter.plugin.platform.o_2();
        run(24, view);
        HandlerThread thread = new HandlerThread("t");
        thread.start();
        run(26, thread);
        thread.join();
        RenderHost render = new RenderHost();
        run(27, render);
        FontPrefetcher prefetcher = new FontPrefetcher();
        LoaderState loader = new LoaderState();
        FlutterJNI jni = new FlutterJNI();
        loader.jni = jni;
        prefetcher.loaderState = loader;
        run(29, prefetcher);
        run(-1, prefetcher);
        assertEquals("null false true 2", engine.engine + " " + view.value + " " + render.invalid + " " + jni.fontManagerPrefetches);
    }

    /**
     * With 0 pending, the count should become -1 and an IllegalStateException should be recorded
     * without counting a flush. With 1 pending, the count should drop to 0 and one completed flush
     * should be counted. After shutdown, everything should stay as it was.
     */
    @Test
    public void flushCount() {
        for (int i = 0; i < 3; i++) {
            FlushTracker tracker = new FlushTracker();
            tracker.pendingFlushCount = Math.min(i, 1);
            tracker.shutDown = i == 2;
            run(23, tracker);
            got.add(tracker.pendingFlushCount + " " + tracker.flushesCompleted + " " + tracker.pendingError);
        }
        assertEquals("[-1 0 java.lang.IllegalStateException, 0 1 null, 1 0 null]", got.toString());
    }

    QueuedTask task(Runnable action) {
        QueuedTask task = new QueuedTask();
        task.action = action;
        return task;
    }

    /**
     * Kind 25 should run and remove pending tasks in order until one sets the blocker, leaving the
     * rest queued. Once the blocker is cleared, the next task's exception should propagate and
     * that task should stay at the head of the queue.
     */
    @Test
    public void startupQueue() {
        StartupQueue queue = new StartupQueue();
        QueuedTask last = task(() -> {
            throw new IllegalStateException();
        });
        queue.pending.add(task(() -> got.add(1)));
        queue.pending.add(task(() -> queue.blocker = 2));
        queue.pending.add(last);
        run(25, queue);
        assertEquals("[1] [" + last + "]", got + " " + queue.pending);
        queue.blocker = null;
        assertThrows(IllegalStateException.class, () -> run(25, queue));
        assertSame(last, queue.pending.get(0));
    }

    /**
     * While running is set, kind 28 should do nothing. Once it is clear, all three tasks should
     * run in order across turns handed to the executor, with only one turn ever waiting, as the
     * recorded 1s show.
     */
    @Test
    public void serialRunner() {
        SerialRunner runner = new SerialRunner();
        ArrayList<Runnable> turns = new ArrayList<>();
        runner.executor = turns::add;
        for (int i = 1; i <= 3; i++) {
            int task = i;
            runner.queue.add(() -> got.add(task));
        }
        runner.running.set(true);
        run(28, runner);
        runner.running.set(false);
        run(28, runner);
        while (!turns.isEmpty()) {
            got.add(turns.size());
            turns.remove(0).run();
        }
        assertEquals("[1, 1, 2, 1, 3]", got.toString());
    }
}
