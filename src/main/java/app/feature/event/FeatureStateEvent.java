package app.feature.event;

/**
 * State of one feature (id) posted to the home screen, e.g. Wi-Fi Display (10): 0 on, 1 off, 2 busy.
 */
public class FeatureStateEvent {
    private final int id;
    private final int state;

    public FeatureStateEvent(int id, int state) {
        this.id = id;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }
}
