/**
 * Runs the sign-out sequence off the event thread. It locks screen input, shows a progress
 * message, flags the controller as signing out and disconnects the session, then polls every 350
 * ms, up to 70 times, while the session stays active. Exceptions during disconnect or polling are
 * ignored. Afterwards it detaches the session listener, clears the flag and the root panel's
 * items, unlocks input, slides to the start panel, and empties the session item list.
 */
final class SignOutThread extends Thread {
    private AppController controller;

    private SignOutThread(AppController controller) {
        this.controller = controller;
    }

    public final void run() {
        controller.screen.setInputLocked(true);
        setPriority(Thread.MIN_PRIORITY);
        controller.showProgress("Signing out...", controller.contacts);
        AppController.setSigningOut(controller, true);
        try {
            controller.session.disconnect();
            // wait up to 70 * 350 ms for the session to close
            for (int retries = 70; AppController.isSessionActive(controller) && retries-- > 0; ) {
                try {
                    Thread.sleep(350L);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        controller.session.setListener(null);

        AppController.setSigningOut(controller, false);
        controller.screen.getRootPanel().clearItems();
        controller.screen.setInputLocked(false);
        controller.screen.showPanelWithTransition(AppController.getStartPanel(controller), 1);
        AppController.getSessionItems(controller).removeAllElements();
    }

    SignOutThread(AppController controller, SignOutThread marker) {
        this(controller);
    }
}
