package com.calvivel.notifications;

public final class R {
    private R() { }

    public static final class drawable {
        public static int calvivel_route_notification = 0x7f070078;

        private drawable() { }
    }
}
