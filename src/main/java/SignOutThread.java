final class SignOutThread extends Thread {
    private AppController session;

    private SignOutThread(AppController session) {
        this.session = session;
    }

    public final void run() {
        // Locks input first so nothing but action 10 can reach panels during sign-out.
        session.screen.setInputLocked(true);
        setPriority(1);
        session.showProgress("Signing out...", session.contacts);
        AppController.setSigningOut(session, true);
        try {
            session.session.disconnect();
            // wait up to 70 * 350 ms for the session to close
            for (int retries = 70; AppController.isSessionActive(session) && retries-- > 0; ) {
                try {
                    Thread.sleep(350L);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        // Runs after the wait even if disconnect threw, so the controller stops receiving
        // connection events before the UI is reset.
        session.session.setListener((AppController) null);

        AppController.setSigningOut(session, false);
        session.screen.getRootPanel().clearItems();
        session.screen.setInputLocked(false);
        session.screen.showPanelWithTransition(AppController.getStartPanel(session), 1);
        AppController.getSessionItems(session).removeAllElements();
    }

    /**
     * Package-visible entry point; the second argument only selects this overload and is not used.
     */
    SignOutThread(AppController session, SignOutThread marker) {
        this(session);
    }
}
