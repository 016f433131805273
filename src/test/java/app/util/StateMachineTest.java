/*
 * Tests StateMachine's state hierarchy using NetState subclasses whose enter and exit append to a
 * shared log. One test shows a child passing unhandled messages to its parent, and a transition
 * made inside unhandledMessage exiting only up to the common parent. The other shows a plain
 * NetState deferring to its parent, and quit exiting the states, calling onQuitting and dropping
 * later messages.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateMachineTest {
    private final List<String> log = new ArrayList<>();

    /**
     * Handles exactly one message code, the one passed as handles; processMessage returns false
     * for any other code, so the message goes on to the parent.
     */
    private class LoggingState extends NetState {
        private final String name;
        private final int handles;

        LoggingState(String name, int handles) {
            this.name = name;
            this.handles = handles;
        }

        @Override
        public void enter() {
            log.add("enter " + name);
        }

        @Override
        public void exit() {
            log.add("exit " + name);
        }

        @Override
        public boolean processMessage(Message msg) {
            return msg.what == handles;
        }
    }

    @Test
    public void childLeavesUnhandledMessagesToParentAndTransitionsExitUpToCommonAncestor() {
        LoggingState root = new LoggingState("root", 1);
        LoggingState a = new LoggingState("a", 2);
        LoggingState b = new LoggingState("b", 3);
        List<Integer> unhandled = new ArrayList<>();
        StateMachine sm = new StateMachine("test", Looper.getMainLooper()) {
            @Override
            protected void unhandledMessage(Message msg) {
                unhandled.add(msg.what);
                transitionTo(b);
            }
        };
        sm.addState(root);
        sm.addState(a, root);
        sm.addState(b, root);
        sm.setInitialState(a);
        sm.start();
        // Message 1 is not handled by a, which handles 2, but is handled by root; 9 matches
        // neither, so unhandledMessage receives it and moves to b.
        sm.sendMessage(1);
        sm.sendMessage(9);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(9), unhandled);
        // Moving from a to b exits a but not root, their common parent, then enters b; root is
        // entered only once, at start.
        assertEquals(List.of("enter root", "enter a", "exit a", "enter b"), log);
        assertSame(b, sm.getCurrentState());
    }

    @Test
    public void plainNetStateLeavesMessagesToItsParentAndQuitExitsEveryStateAndDropsLaterMessages() {
        LoggingState root = new LoggingState("root", 1);
        NetState idle = new NetState();
        List<Integer> unhandled = new ArrayList<>();
        StateMachine sm = new StateMachine("quit", Looper.getMainLooper()) {
            @Override
            protected void unhandledMessage(Message msg) {
                unhandled.add(msg.what);
            }

            @Override
            protected void onQuitting() {
                log.add("quitting");
            }
        };
        sm.addState(idle, root);
        sm.setInitialState(idle);
        sm.start();
        sm.sendMessage(1);
        sm.sendMessage(5);
        // Messages 1 and 5 are queued before quit and still run: 1 reaches root and 5 reaches
        // unhandledMessage. Message 6 is sent after quit and never reaches either.
        sm.quit();
        sm.sendMessage(6);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(5), unhandled);
        assertEquals(List.of("enter root", "exit root", "quitting"), log);
        assertNull(sm.getCurrentState());
    }
}
