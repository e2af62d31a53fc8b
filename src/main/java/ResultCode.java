public final class ResultCode extends Record
{
    private int code;
    private String message;
    
    public ResultCode(final Object o, final String s) {
        super(o);
        this.code = Integer.parseInt(s);
    }
    
    public ResultCode(final Object o, final String s, final String s2, final String message) {
        super(o, null, s, null);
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
