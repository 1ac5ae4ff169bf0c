package com.norsatix.stub;

/**
 * The list of area classes of the stand-in server. Each area class has a
 * {@code static void register()} that calls {@link StubServer#route(String, Api)} for its
 * endpoints. Add one line per new area (CartApi, UserApi, OrderApi, ...).
 */
final class Areas {
    private Areas() {
    }

    static void registerAll() {
        State.load();
        SettingsApi.register();
        MenuApi.register();
        // one line per area below
        DrawerApi.register();
        OrderApi.register();
        CartApi.register();
        UserApi.register();
        LocationApi.register();
        PagesApi.register();
        CheckoutApi.register();
    }
}
