/*
 * App hook for modal links; returning true closes the modal.
 */
package g.t.a.m.presentation;

public interface ModalActionHandler {
    boolean openUrl(PresentationType type, String url);
    boolean handleDeepLink(PresentationType type, String deepLink);
}
