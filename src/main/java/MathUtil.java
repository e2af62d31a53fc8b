/**
 * Integer arithmetic helpers.
 */
final class MathUtil {
    /**
     * Integer division, rounded toward zero.
     */
    static int divide(int a, int b) {
        // Truncates: -7 / 2 gives -3, and a b of 0 throws ArithmeticException.
        return a / b;
    }
}
