/*
 * Looped task lifecycle: OnEntry once, OnExecute repeatedly, OnExit last; RequestExit asks it to
 * stop.
 */
package ph.dorrorex.httpwww.dorrorex;

interface PSTaskAsyncLooped extends PSTaskAsyncBase {
    boolean OnEntry();
    void RequestExit();
    void OnExit();
}
