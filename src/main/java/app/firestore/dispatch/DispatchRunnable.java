/*
 * Runs one of many unrelated deferred actions, chosen by the integer kind and applied to the
 * payload object that run() casts to the type that case expects. The actions include datastore
 * transactions and periodic maintenance passes, stream and online-state timeouts,
 * instance-reference cleanup, network-type bandwidth resets, audio session setup, player event
 * dispatch, lifecycle pause and stop, flush counting, queue draining, and a default font prefetch.
 * Kinds 1, 2 and 28 post a new DispatchRunnable of the same kind with the same payload, which
 * makes them periodic or self-continuing loops. Both fields are final, so an instance never
 * changes after construction.
 */
package app.firestore.dispatch;

import analytics.EventAction;
import analytics.EventCollector;
import analytics.EventSender;

import async.SerialExecutor;
import async.TimerKind;
import async.WorkQueue;

import audio.AudioOutput;
import audio.PositionTracker;

import bandwidth.BandwidthState;
import bandwidth.MeterListener;
import bandwidth.SlidingSampler;

import checks.TypeCasts;

import codec.FlushTracker;

import collections.ListUtils;

import core.Account;
import core.CallbackTask;

import engine.EngineHost;

import flags.RunState;

import host.DeferredAction;
import host.HostBinding;
import host.HostController;

import jobs.Job;

import local.BackfillWorker;
import local.CollectionScheduler;
import local.CollectionTarget;
import local.DocumentCache;
import local.GarbageCollector;
import local.MutationStore;
import local.OverlayStore;
import local.RowHandler;
import local.SqlStore;
import local.TransactionFunction;

import loader.LoaderState;

import markers.ImmutableMarker;

import media.EventQueue;
import media.ListenerHub;
import media.NetworkTypeCallback;
import media.PlayerLog;
import media.QueuedEvent;

import messaging.ReplyHandler;

import migration.OverlayMigration;

import model.Batch;

import player.PendingMessage;
import player.PlaybackFailure;
import player.PlayerCore;
import player.PlayerHost;

import queueing.StartupQueue;

import remote.DatastoreClient;
import remote.OnlineStateTracker;
import remote.RemoteLink;
import remote.RemoteStream;
import remote.StreamState;
import remote.StreamTask;

import render.RenderHost;

import serial.SerialRunner;

import startup.FontPrefetcher;

import support.NetworkReceiver;
import support.Utils;

import tasks.PendingResult;

import text.AsciiCase;

import webview.InstanceApi;
import webview.InstanceRegistry;
import webview.RemovalReply;
import webview.TrackedReference;

import work.QueuedTask;

import android.content.Context;
import android.media.AudioManager;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.internal.measurement.J1_2;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the case in run(); any value outside 0 to 28 reaches the default branch, which
     * requires a FontPrefetcher payload.
     */
    public final int kind;
    public final Object payload;

    /**
     * The caller must pair kind with the payload type that case casts to, or run() throws
     * ClassCastException.
     */
    public DispatchRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Always produces kind 16 and ignores the int argument; for example, new
     * DispatchRunnable(host, 0) sends the 1034 analytics event from the host's collector.
     */
    public DispatchRunnable(PlayerHost payload, int unused) {
        this.kind = 16;
        this.payload = payload;
    }

    /**
     * Always produces kind 17; the owner is not stored, only the message is kept as payload.
     */
    public DispatchRunnable(PlayerHost owner, PendingMessage payload) {
        this.kind = 17;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                SharedHolder task = (SharedHolder) this.payload;
                RemoteLink link = (RemoteLink) task.target;
                // Builds a transaction over the link's datastore and runs the user function
                // against it. The completion listener runs on the queue's pending executor and
                // receives the same transaction object.
                PendingTransaction transaction = new PendingTransaction((DatastoreClient) link.datastore);
                ((TransactionFunction) task.action).apply(transaction).addCompletionListener((SerialExecutor) ((WorkQueue) task.queue).pending, new DispatchCallback(task, 0, transaction));
                break;
            }
            case 1: {
                WorkQueue task = (WorkQueue) this.payload;
                BackfillWorker worker = (BackfillWorker) task.subject;
                // Runs the backfill inside a named persistence transaction and logs the value the
                // transaction returns as the number of documents written.
                Utils.log(1, "IndexBackfiller", "Documents written: %s", new Object[]{worker.persistence.runTransaction("Backfill Indexes", new CallbackTask(4, worker))});
                // Reschedules the same WorkQueue after delayMs and stores the new handle in
                // task.pending, replacing the earlier one, so the backfill repeats for as long as
                // the timer keeps firing.
                task.pending = ((WorkQueue) task.parent).schedule(TimerKind.INDEX_BACKFILL, BackfillWorker.delayMs, new DispatchRunnable(1, task));
                break;
            }
            case 2: {
                CollectionScheduler scheduler = (CollectionScheduler) this.payload;
                GarbageCollector collector = (GarbageCollector) scheduler.collector;
                CollectionTarget target = (CollectionTarget) scheduler.target;
                // Runs one collection pass in a transaction, then marks the scheduler started and
                // schedules the next pass with the same scheduler.
                collector.persistence.runTransaction("Collect garbage", new DispatchCallback(collector, 4, target));
                scheduler.started = true;
                scheduler.pending = ((WorkQueue) scheduler.queue).schedule(TimerKind.GARBAGE_COLLECTION, CollectionTarget.delayMs, new DispatchRunnable(2, scheduler));
                break;
            }
            case 3: {
                OverlayMigration migration = (OverlayMigration) this.payload;
                // The one-element array is handed to the RowHandler so it can record a result
                // while iterating rows; when it stays false the whole migration is skipped.
                Boolean[] migrationPending = {false};
                SqlStore store = (SqlStore) migration.store;
                store.query("SELECT migration_name FROM data_migrations").forEach(new RowHandler(1, migrationPending));
                if (migrationPending[0]) {
                    // A set is used so that a uid appearing in several mutation queue rows is
                    // processed only once.
                    Set<String> uidSet = new HashSet<>();
                    Cursor cursor = store.query("SELECT DISTINCT uid FROM mutation_queues").openCursor();
                    // If reading the cursor throws, the cursor is closed first and any failure
                    // from close is attached as suppressed before the original error is rethrown;
                    // on success it is closed afterwards.
                    try {
                        while (cursor.moveToNext()) {
                            uidSet.add(cursor.getString(0));
                        }
                    } catch (Throwable ex) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable suppressed) {
                                ex.addSuppressed(suppressed);
                            }
                        }
                        throw ex;
                    }
                    cursor.close();
                    DocumentCache documentCache = store.documentCache;
                    for (String uid : uidSet) {
                        Account user = new Account(uid);
                        MutationStore batches = store.mutationStoreFor(user, store.indexManagerFor(user));
                        // Gathers every key touched by any of this user's batches, so overlays are
                        // recomputed for exactly those documents.
                        Set keys = new HashSet();
                        for (Batch batch : ((SharedHolder) batches).allBatches()) {
                            keys.addAll(batch.keys());
                        }
                        OverlayStore overlays = store.overlayStoreFor(user);
                        new SharedWorker(documentCache, batches, overlays, store.indexManagerFor(user), 1).recalculateOverlays(documentCache.getAll(keys));
                    }
                    // The marker row is deleted only after every user has been processed, so an
                    // exception midway leaves it in place and the migration runs again later.
                    store.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS");
                }
                break;
            }
            case 4:
                ((ReplyHandler) this.payload).reply(null);
                break;
            case 5: {
                RemoteStream stream = (RemoteStream) ((J1_2) this.payload).u;
                // Uses the runtime class's simple name as the log tag and the identity hash in hex
                // to tell stream instances apart in the logs.
                String tag = stream.getClass().getSimpleName();
                Utils.log(1, tag, "(%x) Stream is open", new Object[]{System.identityHashCode(stream)});
                stream.state = StreamState.Open;
                // Clears backoff once the stream is open, so the next reconnect starts from the
                // initial delay.
                stream.backoff.reset();
                // Schedules the health-check timeout only when none exists, so a repeated open
                // does not replace a pending timer.
                if (stream.healthCheck == null) {
                    stream.healthCheck = stream.queue.schedule(TimerKind.HEALTH_CHECK_TIMEOUT, RemoteStream.healthCheckTimeoutMs, new StreamTask(stream, 1));
                }
                break;
            }
            case 6: {
                OnlineStateTracker tracker = (OnlineStateTracker) this.payload;
                // Clears the timer reference first, because this run is the timer firing and the
                // handle is no longer live.
                tracker.timeoutTimer = null;
                // Checks that the tracker is still in state 1 when the timer fires, with the
                // message given if it is not.
                android.support.v4.media.session.a_2.i("Timer should be canceled if we transitioned to a different state.", tracker.state == 1);
                tracker.reportFailure("Backend didn't respond within 10 seconds\n");
                // After the failure is reported, the tracker moves to state 3.
                tracker.setState(3);
                break;
            }
            case 7: {
                Throwable cause = (Throwable) this.payload;
                // An OutOfMemoryError is rethrown as a new OutOfMemoryError with the original
                // chained as its cause, keeping the error type; any other throwable is wrapped in
                // a RuntimeException. Both paths throw, so this case never reaches a break.
                if (cause instanceof OutOfMemoryError) {
                    OutOfMemoryError error = new OutOfMemoryError("Firestore (24.11.0) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.");
                    error.initCause(cause);
                    throw error;
                }
                throw new RuntimeException("Internal error in Cloud Firestore (24.11.0).", cause);
            }
            case 8: {
                WorkQueue task = (WorkQueue) this.payload;
                ((WorkQueue) task.subject).verifyCurrentThread();
                // With a null parent both steps are skipped; otherwise the task is marked done
                // before its pending runnable runs.
                if (task.parent != null) {
                    task.markDone();
                    ((Runnable) task.pending).run();
                }
                break;
            }
            case 9: {
                InstanceRegistry registry = (InstanceRegistry) this.payload;
                // A closed registry does nothing and, since the repost is inside this branch,
                // stops the periodic cleanup.
                if (!registry.closed) {
                    while (true) {
                        // Drains every reference currently queued; poll returns null once the
                        // queue is empty, ending the loop.
                        TrackedReference reference = (TrackedReference) registry.referenceQueue.poll();
                        if (reference == null) {
                            break;
                        }

                        HashMap identifiers = registry.identifiers;
                        if (identifiers instanceof ImmutableMarker) {
                            TypeCasts.failCast(identifiers, "kotlin.collections.MutableMap");
                            throw null;
                        }
                        // remove returns null for a reference that is not tracked, so such
                        // references are dropped without any message.
                        Long identifier = (Long) identifiers.remove(reference);
                        if (identifier != null) {
                            // Drops both weak and strong entries for the identifier, then sends a
                            // removeStrongReference message carrying it to the other side.
                            registry.weakInstances.remove(identifier);
                            registry.strongInstances.remove(identifier);
                            InstanceApi api = (InstanceApi) registry.listener.api;
                            RemovalReply removal = new RemovalReply(identifier);
                            new SharedWorker(api.messenger,
                                    "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                    InstanceApi.codecProvider.get(), null, 24).send(ListUtils.of(identifier), new CallbackTask(12, removal));
                        }
                    }
                    // Reposts the same cleanup task after cleanupIntervalMs, so the drain repeats
                    // until the registry is closed.
                    registry.handler.postDelayed(registry.cleanupTask, registry.cleanupIntervalMs);
                }
                break;
            }
            case 10: {
                ReceiverRegistration registration = (ReceiverRegistration) this.payload;
                ((Context) registration.context).unregisterReceiver((NetworkReceiver) registration.receiver);
                break;
            }
            case 11: {
                NetworkReceiver receiver = (NetworkReceiver) this.payload;
                // The delegate is updated only while the receiver's state reports connected.
                if (receiver.state.connected) {
                    receiver.owner.delegate.update(3, false);
                }
                break;
            }
            case 12: {
                DeferredAction action = (DeferredAction) this.payload;
                J1_2 binding = action.binding;
                if (binding != null) {
                    RunState runState = (RunState) binding.t_2;
                    // The binding runs only if its run state is neither cancelled nor finished,
                    // and a null binding skips it.
                    if (!runState.cancelled && !runState.finished) {
                        binding.e();
                    }
                }
                // pending is cleared on every path, including when nothing ran.
                action.pending = null;
                break;
            }
            case 13: {
                HostController controller = ((HostBinding) this.payload).controller;
                // The controller's work is handed to its own executor as a job instead of running
                // on the current thread.
                controller.executor.execute(new Job(15, controller));
                break;
            }
            case 14: {
                NetworkTypeCallback callback = (NetworkTypeCallback) this.payload;
                // The listener is held weakly; once it has been collected, nothing happens.
                MeterListener listener = (MeterListener) callback.listenerRef.get();
                if (listener != null) {
                    int networkType = callback.monitor.currentNetworkType();
                    BandwidthState meterState = listener.meter;
                    synchronized (meterState) {
                        int current = meterState.networkType;
                        // Updates only when no type is recorded yet (0) or resetOnChange is set,
                        // and the type differs or no country code is cached. For example, current
                        // 2, resetOnChange true, new type 2 and a known country leave everything
                        // unchanged.
                        if ((current == 0 || meterState.resetOnChange) && (current != networkType || meterState.countryCode == null)) {
                            meterState.networkType = networkType;
                            // Types 1, 0 and 8 record the new type but skip the country lookup,
                            // estimate reset and report.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (meterState.countryCode == null) {
                                    Context context = meterState.context;
                                    String countryIso = null;
                                    if (context != null) {
                                        // A null context or missing telephony service leaves
                                        // countryIso null, which falls through to the default
                                        // locale's country.
                                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                        if (telephonyManager != null) {
                                            countryIso = telephonyManager.getNetworkCountryIso();
                                        }
                                    }
                                    // Falls back to the default locale's country when no network country is known.
                                    if (!TextUtils.isEmpty(countryIso)) {
                                        countryIso = AsciiCase.toUpperCase(countryIso);
                                    } else {
                                        countryIso = AsciiCase.toUpperCase(Locale.getDefault().getCountry());
                                    }
                                    meterState.countryCode = countryIso;
                                }
                                // Resets the estimate for the new type, then reports the current
                                // sample and zeroes every counter and the sampler.
                                meterState.estimate = meterState.initialEstimate(networkType);
                                Objects.requireNonNull(meterState.clock);
                                long now = SystemClock.elapsedRealtime();
                                long sessionDurationMs;
                                // Elapsed time is measured only while streams are active. For
                                // example, streamCount 1, sampleStartMs 1000 and now 4000 report
                                // 3000 ms; with no streams the report carries 0.
                                if (meterState.streamCount > 0) {
                                    sessionDurationMs = now - meterState.sampleStartMs;
                                } else {
                                    sessionDurationMs = 0L;
                                }
                                // The long duration is narrowed to int for the report.
                                meterState.report((int) sessionDurationMs, meterState.sampleBytes, meterState.estimate);
                                meterState.sampleStartMs = now;
                                meterState.sampleBytes = 0L;
                                meterState.totalBytes = 0L;
                                meterState.totalElapsedMs = 0L;
                                SlidingSampler sampler = meterState.sampler;
                                // Empties the sliding sampler and restores its starting index,
                                // weight and sort order of -1 so new samples are not mixed with
                                // the old network's.
                                sampler.samples.clear();
                                sampler.sortOrder = -1;
                                sampler.nextIndex = 0;
                                sampler.totalWeight = 0;
                            }
                        }
                    }
                }
                break;
            }
            case 15: {
                PlayerCore player = (PlayerCore) this.payload;
                SharedHolder holder = player.audioState;
                Context context = player.context;
                int generatedId = Utils.audioManager(context).generateAudioSessionId();
                // generateAudioSessionId returns AudioManager.ERROR on failure, which is stored as 0.
                Integer sessionId = generatedId == AudioManager.ERROR ? 0 : generatedId;
                // The session id is stored in the holder before the event is built, so it is kept
                // even when the event is dropped.
                holder.value = sessionId;
                QueuedEvent event = new QueuedEvent(holder, sessionId, 0);
                ListenerHub hub = (ListenerHub) holder.target;
                // The event is queued only while the hub's handler thread is alive; otherwise only
                // the stored id changes.
                if (hub.handler.getLooper().getThread().isAlive()) {
                    hub.enqueue(event);
                }
                break;
            }
            case 16: {
                EventCollector collector = ((PlayerHost) this.payload).analytics;
                // Sends analytics event 1034 stamped with the collector's current event time.
                collector.sendEvent(collector.currentEventTime(), 1034, new EventSender(4));
                break;
            }
            case 17: {
                PendingMessage message = (PendingMessage) this.payload;
                try {
                    // Acquires and releases the message's monitor before delivery.
                    synchronized (message) {
                    }
                    try {
                        // The finally block marks the message processed even when the handler
                        // throws.
                        message.target.handleMessage(message.type, message.content);
                    } finally {
                        message.markProcessed(true);
                    }
                } catch (PlaybackFailure exc) {
                    PlayerLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", exc);
                    throw new RuntimeException(exc);
                }
                break;
            }
            case 18: {
                EventCollector collector = (EventCollector) this.payload;
                // Event 1028 is sent before the listeners are released.
                collector.sendEvent(collector.currentEventTime(), 1028, new EventSender(12));
                collector.listeners.release();
                break;
            }
            case 19:
                ((EventQueue) this.payload).send(-1, new EventAction(15));
                break;
            case 20: {
                PositionTracker tracker = (PositionTracker) this.payload;
                // 300000 ms is five minutes; once that much time has passed since the last check,
                // the output is flagged for reset and the counter restarts at zero.
                if (tracker.elapsedSinceCheckMs >= 300000L) {
                    AudioOutput output = (AudioOutput) tracker.sink.owner;
                    output.needsReset = true;
                    tracker.elapsedSinceCheckMs = 0L;
                }
                break;
            }
            case 21: {
                ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) this.payload;
                LifecycleRegistry registry = lifecycleOwner.registry;
                // Pause is sent when nothing is resumed. Stop additionally requires that pause has
                // been sent, so stop is never dispatched ahead of pause.
                if (lifecycleOwner.resumedCounter == 0) {
                    lifecycleOwner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.stopSent = true;
                }
                break;
            }
            case 22:
                ((EngineHost) this.payload).detachEngine();
                break;
            case 23: {
                FlushTracker tracker = (FlushTracker) this.payload;
                synchronized (tracker.lock) {
                    // After shutdown the count is left untouched.
                    if (!tracker.shutDown) {
                        // Each run counts one completed flush. For example, a count of 1 drops to
                        // 0 and calls onFlushCompleted, while a count of 0 drops to -1 and stores
                        // an IllegalStateException as pendingError; the nested lock on the same
                        // monitor is reentrant.
                        tracker.pendingFlushCount -= 1L;
                        long remaining = tracker.pendingFlushCount;
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                IllegalStateException error = new IllegalStateException();
                                synchronized (tracker.lock) {
                                    tracker.pendingError = error;
                                }
                            } else {
                                tracker.onFlushCompleted();
                            }
                        }
                    }
                }
                break;
            }
            case 24:
                ((io.flutter.plugin.platform.o_2) this.payload).f(false);
                break;
            case 25: {
                StartupQueue manager = (StartupQueue) this.payload;
                ArrayList messages = manager.pending;
                // Runs queued tasks in order and removes each only after it has run, so a task
                // that throws stays at the head. The loop stops when the queue empties or a
                // blocker is set, including one set by a task itself.
                while (!messages.isEmpty() && manager.blocker == null) {
                    Runnable runnable = ((QueuedTask) messages.get(0)).action;
                    runnable.run();
                    messages.remove(0);
                }
                break;
            }
            case 26:
                ((HandlerThread) this.payload).quit();
                break;
            case 27:
                ((RenderHost) this.payload).invalidate();
                break;
            case 28: {
                SerialRunner task = (SerialRunner) this.payload;
                Executor executor = task.executor;
                ConcurrentLinkedQueue queue = task.queue;
                AtomicBoolean running = task.running;
                // The compare-and-set lets only one run execute at a time; a run that loses the
                // race returns without reposting.
                boolean acquired = running.compareAndSet(false, true);
                if (acquired) {
                    try {
                        Runnable nextTask = (Runnable) queue.poll();
                        if (nextTask != null) {
                            nextTask.run();
                        }
                    } finally {
                        // The flag is cleared before the check, and the runner reposts itself
                        // while work remains, so each run executes at most one task and frees the
                        // executor between tasks.
                        running.set(false);
                        if (!queue.isEmpty()) {
                            executor.execute(new DispatchRunnable(28, task));
                        }
                    }
                }
                break;
            }
            default:
                ((FlutterJNI) ((LoaderState) ((FontPrefetcher) this.payload).loaderState).jni).prefetchDefaultFontManager();
                break;
        }
    }
}
