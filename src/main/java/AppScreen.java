/*
 * Final screen type that hands its MIDlet straight to the AppController constructor.
 */
import javax.microedition.midlet.MIDlet;

public final class AppScreen extends AppController
{
    public AppScreen(final MIDlet midlet) {
        super(midlet);
    }
}
