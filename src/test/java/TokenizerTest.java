/*
 * Checks that Tokenizer skips empty tokens and treats each character of its delimiter string as a
 * separator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TokenizerTest {
    @Test
    public void skipsEmptyTokensAsMd5CryptNeeds() {
        Tokenizer tokens = new Tokenizer("$1$abc$", "$");
        assertEquals("1", tokens.nextToken());
        assertEquals("abc", tokens.nextToken());
        assertNull(tokens.nextToken());

        // Here both comma and space separate, so runs of them yield only "a" and "b", then null.
        tokens = new Tokenizer(",,a, b,,", ", ");
        assertEquals("a", tokens.nextToken());
        assertEquals("b", tokens.nextToken());
        assertNull(tokens.nextToken());
    }
}
