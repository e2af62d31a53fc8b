/**
 * Record holding a result code and message; the two-argument form parses the code with
 * Integer.parseInt, and the four-argument form sets code zero, which isSuccess counts as success.
 */
public final class ResultCode extends Record
{
    private int code;
    private String message;
    
    public ResultCode(final Object source, final String code) {
        super(source);
        this.code = Integer.parseInt(code);
    }
    
    public ResultCode(final Object source, final String label, final String unused, final String message) {
        super(source, null, label, null);
        this.code = 0;
        this.message = message;
    }
    
    public final int getCode() {
        return this.code;
    }
    
    public final String getMessage() {
        return this.message;
    }
    
    public final boolean isSuccess() {
        return this.code == 0;
    }
}
