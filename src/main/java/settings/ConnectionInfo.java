/*
 * Carries a title, description and integer code set at construction, plus four flags that start as
 * not started, not paused, visible and not cancelled; only title and description have getters.
 */
package settings;

public class ConnectionInfo {
    private String title;
    private String description;
    private int code;
    private boolean started;
    private boolean paused;
    private boolean visible;
    private boolean cancelled;

    public ConnectionInfo(String title, String description, int code) {
        super();
        this.title = title;
        this.description = description;
        this.code = code;
        this.started = false;
        this.paused = false;
        this.visible = true;
        this.cancelled = false;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
