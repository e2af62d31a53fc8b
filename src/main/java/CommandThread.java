/**
 * Runs one controller callback on its own thread. dispatch stores the payload and a command code,
 * then starts the thread. run then maps the code to the matching AppController handler and casts
 * the payload to the type that handler takes. Both start and run first check that the session
 * still has a controller. Codes 3840 and 3842, and any unlisted code, do nothing. A Thread can be
 * started only once, so each instance serves one dispatch.
 */
final class CommandThread extends Thread {
  private int commandType;
  private Session owner;
  private Record payload;

  CommandThread(Session owner) {
    this.owner = owner;
  }

  final void dispatch(Record payload, int commandType) {
    this.payload = payload;
    this.commandType = commandType;
    this.start();
  }

  public final void start() {
    if (Session.getController(this.owner) != null) {
      super.start();
    }

  }

  public final void run() {
    if (Session.getController(this.owner) != null) {
      AppController controller = Session.getController(this.owner);
      switch (this.commandType) {
        case 2:
          controller.handleClose();
          break;
        case 3:
          controller.handleItemGroup((ItemGroup) this.payload);
          break;
        case 6:
          controller.handleRecord(this.payload);
          break;
        case 11:
          controller.handleResult((ResultCode) this.payload);
          break;
        case 75:
          controller.handleTyping((TypingEvent) this.payload);
          break;
        case 85:
          controller.refresh();
          break;
        case 3840:
          break;
        case 3841:
          controller.handleNotice(this.payload);
          break;
        case 3842:
          break;
        case 3843:
          controller.handleAlert(this.payload);
          break;
      }
    }

  }
}
