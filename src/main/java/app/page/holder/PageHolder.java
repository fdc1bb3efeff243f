package app.page.holder;

import g.t.a.m.presentation.ModalActionHandler;

public abstract class PageHolder {

    /**
     * Single shared slot. It stays null until setPage runs, and each call replaces the previous
     * handler.
     */
    public static ModalActionHandler page;

    public static ModalActionHandler getPage() {
        return page;
    }

    public static void setPage(ModalActionHandler page) {
        PageHolder.page = page;
    }
}
