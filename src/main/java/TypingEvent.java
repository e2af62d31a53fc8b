/**
 * A record carrying a status text and a code parsed as an integer, which throws
 * NumberFormatException otherwise. isTyping compares the status with TYPING, ignoring case.
 */
public final class TypingEvent extends Record {
  private String statusText;
  private int code;

  public TypingEvent(Object source, String first, String second, String third, String statusText, String code) {
    super(source, first, second, third);
    this.statusText = statusText;
    this.code = Integer.parseInt(code);
  }

  public final int getCode() {
    return this.code;
  }

  public final boolean isTyping() {
    return this.statusText != null && this.statusText.toUpperCase().equals("TYPING");
  }
}
