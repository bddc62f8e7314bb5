package event;

/**
 * Analytics events that page JavaScript reports, by the type string it sends.
 */
public enum EventType {
    LOGIN("login"),
    REGISTER("register"),
    PURCHASE("purchase"),
    FIRST_PURCHASE("first_purchase"),
    RECHARGE("recharge");

    private final String action;

    EventType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
