/*
 * Unit of work run by OnExecute; loop threads repeat it while true.
 */
package ph.dorrorex.httpwww.dorrorex;

interface PSTaskAsyncBase {
    boolean OnExecute();
}
