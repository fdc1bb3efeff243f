/*
 * Keeps one ModalActionHandler in a static slot that any code can set and read; the field is
 * public, so getHandler and setHandler are optional routes to it.
 */
package app.page.holder;

import g.t.a.m.presentation.ModalActionHandler;

public abstract class ActionHandlerHolder {

    /**
     * Single shared slot. It stays null until setHandler runs, and each call replaces the previous
     * handler.
     */
    public static ModalActionHandler handler;

    public static ModalActionHandler getHandler() {
        return handler;
    }

    public static void setHandler(ModalActionHandler handler) {
        ActionHandlerHolder.handler = handler;
    }
}
