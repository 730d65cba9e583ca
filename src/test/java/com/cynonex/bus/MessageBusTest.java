/*
 * Checks the rules of @Subscribe delivery on the shared default MessageBus with one subscriber
 * object. The Listener subclass overrides its base class's "ping" method and has two "count"
 * methods, one taking int and one taking Integer, one of them with threadMode 1. The single test
 * posts matching, mismatched and unknown actions, then posts from a worker thread to see which
 * method runs where, then unregisters. tearDown unregisters the subscriber, because the default
 * bus is shared with other tests.
 */
package com.cynonex.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynonex.bus.annotation.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of @Subscribe delivery: action and type matching, threads, overriding, unregistering. */
@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    private final List<String> heard = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private final MessageBus bus = MessageBus.getDefault();
    private Object registered;

    /**
     * Inner classes, so subscriber methods can write to this test's lists.
     */
    class Base {
        @Subscribe(action = "ping")
        void ping() {
            heard.add("base ping");
        }
    }

    /**
     * Only "ping" is heard, never "base ping", so the bus calls the override once and not also the
     * base method.
     */
    class Listener extends Base {
        @Override
        @Subscribe(action = "ping")
        void ping() {
            heard.add("ping");
        }

        @Subscribe(action = "count")
        void count(int n) {
            heard.add("count " + n);
            threads.add(Thread.currentThread());
        }

        /**
         * threadMode 1 runs on the main looper, not on the posting thread, as the worker part of
         * the test shows.
         */
        @Subscribe(action = "count", threadMode = 1)
        void countHere(Integer n) {
            threads.add(Thread.currentThread());
        }
    }

    @After
    public void tearDown() {
        bus.unregister(registered);
    }

    @Test
    public void deliversByActionAndTypeOnTheRightThread() throws Exception {
        registered = new Listener();
        bus.register(registered);
        // Registering twice must not double deliveries: each expected entry is heard once.
        bus.register(registered);

        bus.post("ping");
        bus.post("count", 3);
        // A String matches neither the int nor the Integer parameter, so nothing is called.
        bus.post("count", "not a number");
        bus.post("other", 4);
        // countHere records only a thread, so the count 3 post adds one entry to heard.
        assertEquals(List.of("ping", "count 3"), heard);

        threads.clear();
        Thread worker = new Thread(() -> bus.post("count", 5));
        worker.start();
        worker.join();
        // Right after the worker ends, only the default-mode method has run, on the worker; the
        // threadMode 1 call is still queued.
        assertEquals(List.of(worker), threads);
        // Running the main looper delivers the queued call, on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, threads.size());
        assertSame(Looper.getMainLooper().getThread(), threads.get(1));
        assertNotSame(worker, threads.get(1));

        bus.unregister(registered);
        bus.post("ping");
        // After unregistering, the "ping" post adds nothing, so the last entry is still the
        // worker's count.
        assertEquals("count 5", heard.get(heard.size() - 1));
    }
}
