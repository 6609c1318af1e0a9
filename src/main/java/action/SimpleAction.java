package action;

public final class SimpleAction {
    public final int kind;

    public SimpleAction(int kind) {
        this.kind = kind;
    }
}
