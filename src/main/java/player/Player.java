package player;

import event.EventRouter;

public final class Player {
    public EventRouter router;
    public Object currentPayload;
    public Dispatcher dispatcher;

    public interface Dispatcher {
        void post(int eventFlag, Object event);
    }
}
