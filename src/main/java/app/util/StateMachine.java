/*
 * Runs a hierarchy of states on one Handler's looper, so message dispatch, enter and exit all
 * happen on that looper's thread. States are registered with addState, one is picked with
 * setInitialState, and start posts an init message. From then on the handler passes each message
 * up the active chain and applies any pending transition before the next message. quit posts a
 * marker that exits every active state, calls onQuitting and stops the owned thread if there is
 * one.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.mobiledesktop.utils.IState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hierarchical state machine. Messages go to the current state and, while a state returns
 * {@link IState#NOT_HANDLED}, on to its parent; a message no state handles goes to
 * {@link #unhandledMessage(Message)}. A {@link #transitionTo(IState)} made while a message is processed takes
 * effect after it: states are exited up to the common ancestor and entered down to the destination.
 */
public class StateMachine {
    /**
     * The reserved what values only count together with their private marker objects, so a
     * caller's message that happens to use -2 or -1 is still processed as an ordinary message.
     */
    private static final int SM_INIT_CMD = -2;
    private static final int SM_QUIT_CMD = -1;
    private static final Object INIT_OBJ = new Object();
    private static final Object QUIT_OBJ = new Object();

    private final String mName;
    private final HandlerThread mThread;
    private final SmHandler mHandler;
    private final Map<IState, StateInfo> mStates = new HashMap<>();
    /** Active states, root first. */
    private final List<StateInfo> mActive = new ArrayList<>();
    /**
     * Set by setInitialState and read when the init message is handled, so it must be set before
     * start's message runs.
     */
    private StateInfo mInitialState;
    /**
     * Pending destination: transitionTo only records it and performTransitions clears it after the
     * current message, so the last call made while one message is handled wins.
     */
    private IState mDestState;
    /**
     * Set once by quitNow; after that the handler drops every message, including a second quit,
     * without calling unhandledMessage.
     */
    private boolean mQuitting;

    private static final class StateInfo {
        final IState state;
        final StateInfo parent;

        StateInfo(IState state, StateInfo parent) {
            this.state = state;
            this.parent = parent;
        }
    }

    /**
     * Owns a new HandlerThread named after the machine, which quitNow stops.
     */
    protected StateMachine(String name) {
        mName = name;
        mThread = new HandlerThread(name);
        mThread.start();
        mHandler = new SmHandler(mThread.getLooper());
    }

    /**
     * Runs on the caller's looper; mThread stays null, so quitting leaves that looper running.
     */
    protected StateMachine(String name, Looper looper) {
        mName = name;
        mThread = null;
        mHandler = new SmHandler(looper);
    }

    protected StateMachine(String name, Handler handler) {
        this(name, handler.getLooper());
    }

    private final class SmHandler extends Handler {
        SmHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mQuitting) {
                return;
            }
            // The init message never reaches a state; it only sets the destination, so
            // performTransitions enters the initial state and its ancestors, root first.
            if (msg.what == SM_INIT_CMD && msg.obj == INIT_OBJ) {
                mDestState = mInitialState.state;
            } else if (msg.what == SM_QUIT_CMD && msg.obj == QUIT_OBJ) {
                // Returns before performTransitions, so a transition requested from an exit during
                // quit is never applied.
                quitNow();
                return;
            } else {
                processMsg(msg);
            }
            // Runs after each init or ordinary message, so transitions requested inside
            // processMessage take effect before the next queued message.
            performTransitions();
        }
    }

    /**
     * Walks from the deepest active state toward the root and stops at the first that returns
     * true; before the init message is handled mActive is empty, so every message goes to
     * unhandledMessage.
     */
    private void processMsg(Message msg) {
        for (int i = mActive.size() - 1; i >= 0; i--) {
            if (mActive.get(i).state.processMessage(msg)) {
                return;
            }
        }
        unhandledMessage(msg);
    }

    /**
     * Loops because enter or exit may call transitionTo again. Each pass builds the path from the
     * destination up to its first active ancestor, exits the states deeper than that ancestor,
     * then enters the path root first. Example: active [A, B, C] and a destination D whose parent
     * is A gives path [D], exits C then B, enters D, leaving [A, D]. A transition to the current
     * state finds it active at once, so nothing exits or enters.
     */
    private void performTransitions() {
        while (mDestState != null) {
            IState dest = mDestState;
            mDestState = null;
            List<StateInfo> path = new ArrayList<>();
            StateInfo info = mStates.get(dest);
            while (info != null && !mActive.contains(info)) {
                path.add(0, info);
                info = info.parent;
            }
            while (!mActive.isEmpty() && mActive.get(mActive.size() - 1) != info) {
                mActive.remove(mActive.size() - 1).state.exit();
            }
            for (StateInfo s : path) {
                mActive.add(s);
                s.state.enter();
            }
        }
    }

    /**
     * Exits deepest first; onQuitting runs only after every state has exited and the list is
     * cleared.
     */
    private void quitNow() {
        for (int i = mActive.size() - 1; i >= 0; i--) {
            mActive.get(i).state.exit();
        }
        mActive.clear();
        mQuitting = true;
        onQuitting();
        if (mThread != null) {
            mThread.quitSafely();
        }
    }

    /**
     * An unregistered parent is first added as a root. Adding a state again replaces its entry,
     * while children added earlier keep the old entry as their parent.
     */
    public void addState(IState state, IState parent) {
        StateInfo parentInfo = null;
        if (parent != null) {
            parentInfo = mStates.get(parent);
            if (parentInfo == null) {
                addState(parent, null);
                parentInfo = mStates.get(parent);
            }
        }
        mStates.put(state, new StateInfo(state, parentInfo));
    }

    public void addState(IState state) {
        addState(state, null);
    }

    /**
     * Looks up the registered entry, so the state must already have been added.
     */
    public void setInitialState(IState initialState) {
        mInitialState = mStates.get(initialState);
    }

    public void start() {
        // Posted at the front of the queue, so the initial state is entered before any message
        // already waiting is processed.
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(SM_INIT_CMD, INIT_OBJ));
    }

    public void quit() {
        // Queued at the back, so messages sent earlier are still processed first.
        mHandler.sendMessage(mHandler.obtainMessage(SM_QUIT_CMD, QUIT_OBJ));
    }

    public void transitionTo(IState destState) {
        // Called from another thread, the destination is applied after the next message the
        // handler processes.
        mDestState = destState;
    }

    public IState getCurrentState() {
        // Deepest active state; null before the init message runs and after quit.
        int size = mActive.size();
        return size == 0 ? null : mActive.get(size - 1).state;
    }

    /** Other-version name of {@link #getName()}. */
    public final String machineName() {
        return getName();
    }

    public String getName() {
        return mName;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Message obtainMessage() {
        return Message.obtain(mHandler);
    }

    public Message obtainMessage(int what) {
        return Message.obtain(mHandler, what);
    }

    public Message obtainMessage(int what, Object obj) {
        return Message.obtain(mHandler, what, obj);
    }

    public Message obtainMessage(int what, int arg1) {
        // arg2 is set to 0.
        return Message.obtain(mHandler, what, arg1, 0);
    }

    public Message obtainMessage(int what, int arg1, int arg2) {
        return Message.obtain(mHandler, what, arg1, arg2);
    }

    public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        return Message.obtain(mHandler, what, arg1, arg2, obj);
    }

    public void sendMessage(int what) {
        mHandler.sendMessage(obtainMessage(what));
    }

    public void sendMessage(int what, Object obj) {
        mHandler.sendMessage(obtainMessage(what, obj));
    }

    public void sendMessage(int what, int arg1) {
        mHandler.sendMessage(obtainMessage(what, arg1));
    }

    public void sendMessage(int what, int arg1, int arg2) {
        mHandler.sendMessage(obtainMessage(what, arg1, arg2));
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        mHandler.sendMessage(obtainMessage(what, arg1, arg2, obj));
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        mHandler.sendMessageDelayed(obtainMessage(what), delayMillis);
    }

    public void sendMessageDelayed(int what, Object obj, long delayMillis) {
        mHandler.sendMessageDelayed(obtainMessage(what, obj), delayMillis);
    }

    public void sendMessageDelayed(int what, int arg1, long delayMillis) {
        mHandler.sendMessageDelayed(obtainMessage(what, arg1), delayMillis);
    }

    public void sendMessageDelayed(int what, int arg1, int arg2, long delayMillis) {
        mHandler.sendMessageDelayed(obtainMessage(what, arg1, arg2), delayMillis);
    }

    public void sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis) {
        mHandler.sendMessageDelayed(obtainMessage(what, arg1, arg2, obj), delayMillis);
    }

    public void sendMessageDelayed(Message msg, long delayMillis) {
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    public boolean hasMessages(int what) {
        return mHandler.hasMessages(what);
    }

    protected void unhandledMessage(Message msg) {
        // Subclasses override this to act on messages that no active state takes.
        logError(mName + " - unhandledMessage: msg.what=" + whatToString(msg.what));
    }

    protected String whatToString(int what) {
        // getMessageName delegates here, so overriding this changes both names.
        return String.valueOf(what);
    }

    protected String getMessageName(int what) {
        return whatToString(what);
    }

    /**
     * Called once on the handler thread after all states exit and before the owned thread is asked
     * to quit.
     */
    protected void onQuitting() {
    }

    protected void log(String s) {
        Log.d(mName, s);
    }

    protected void logError(String s) {
        Log.e(mName, s);
    }
}
