/*
 * Runs one full-screen canvas that holds a root panel and a stack of overlay layers, and animates
 * slides between them. A run loop queued with Display.callSerially ticks about every 80 ms. Each
 * tick advances the slide frame or a scroll step and sets flags, and paint reads those flags to
 * draw a slide, repaint only the top layer, or repaint everything into an off-screen frame buffer.
 * Key and pointer events go to the top layer, or to the root panel when no layer is open.
 * startRendering must run before panels or layers are shown, because it creates the layer stack.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenCanvas extends Canvas implements Runnable {
    public static int pageSteps = 3;
    /**
     * Sets how many run ticks a slide lasts. When it is zero, showPanelWithTransition swaps panels
     * without animation, and pushLayer only animates when it is positive.
     */
    public static int transitionFrames = 3;
    /**
     * createBackground recomputes this from the screen width, kept within 4 to 10. sizeChanged
     * narrows each layer by this amount.
     */
    public static int scrollBarWidth = 4;
    public static BitmapFont whiteStyle = new BitmapFont(0xFFFFFFFF, 0, 8, 0);
    public static BitmapFont blackStyle = new BitmapFont(0xFF000000, 0, 8, 0);
    private static ScreenCanvas instance = null;
    /**
     * The soft key codes start at -6 and -7. The constructor may replace them from the platform
     * table or by probing key names, and keyPressed turns them into actions 9 and 10.
     */
    private static int leftSoftKeyCode = -6;
    private static int rightSoftKeyCode = -7;
    /**
     * Each row holds a lowercase substring of the platform property, then the left and right soft
     * key codes.
     */
    private static final Object[][] platformKeys = {
            {"siemens", new Integer(-1), new Integer(-4)},
            {"motorola", new Integer(-21), new Integer(-22)},
            {"sharp", new Integer(-21), new Integer(-22)}
    };
    public static int titleColor;
    public static int backgroundColor = 0xFFFFFFFF;
    public static int highlightColor = 0xFFE9EEF2;
    public static int shadowColor = 0xFFE9EEF2;
    public static int borderColor = 0xFF000000;
    public static int secondaryColor = 0xFFD4D0C8;
    public static int accentColor = 0xFFD4D0C8;
    public static int dividerColor = 0xFFEEEEEE;
    public static int disabledColor = 0xFF808080;
    public static int textColor = 0xFF404040;
    private static int scrollBarColor = 0xFFE0E0E0;
    private static int scrollTrackColor = 0xFFD0D0D0;
    private static int topLineColor = 0xFF888888;
    private static int bottomLineColor = 0xFF888888;
    public static int selectedColor = 0xFFFFFFFF;
    public static int outlineColor = 0xFF000000;
    public static int cursorColor;
    private static Image logoImage;
    /**
     * startRendering clears this. With a skin it becomes a one-pixel-high image, and
     * createBackground uses its pixel i as the colour of row i in both bars.
     */
    private static Image borderStrip;
    private static int topBarHeight;
    private static int bottomBarHeight;
    private Image backBuffer = null;
    /**
     * This is the same static whiteStyle object, so a recolour in startRendering also changes this
     * style. Its height sets the bar heights.
     */
    private BitmapFont defaultStyle = this.whiteStyle;
    private Display display = null;
    private MenuContainer rootPanel = null;
    /**
     * Overlay layers in push order. The last element is the top layer, which gets input and
     * partial repaints. It stays null until startRendering runs.
     */
    private Vector layerStack;
    private Image frameBuffer = null;
    /**
     * needsFullRedraw makes paint redraw the root and every layer. repaintPending asks for a
     * top-layer-only repaint after a scroll step. inputHandled marks that a key or pointer event
     * changed the view.
     */
    private boolean needsFullRedraw = false;
    private boolean repaintPending = false;
    private boolean inputHandled = false;
    private boolean running = false;
    /**
     * A slide is running while slideFromImage is non-null. During a slide, paint draws only the
     * two slide images, keys and pointers are ignored, and run advances slideFrame until it
     * reaches transitionFrames.
     */
    private Image slideFromImage = null;
    private Image slideToImage = null;
    private int slideDirection = 3;
    private int slideFrame = 0;
    private int slideX;
    private int slideY;
    private boolean inputLocked = false;
    private boolean skipNextKey = false;
    private boolean paintSuspended = false;
    private Image skinImage = null;
    /**
     * showPanelWithTransition and refreshPanel set this to true, and show sets it back to false.
     * isTransitioning reports it.
     */
    private boolean busy = false;
    private static String platform = null;

    /**
     * Creates the singleton only when a display is given. Without one it returns the existing
     * instance, or null if none has been made yet or dispose has cleared it.
     */
    public static ScreenCanvas getInstance(Display display) {
        if (display != null && instance == null) {
            instance = new ScreenCanvas(display);
        }

        return instance;
    }

    public final void setSkinImage(Image skinImage) {
        this.skinImage = skinImage;
    }

    public final void setTitle(String title) {
    }

    /**
     * Paints the static backdrop: background fill, skinned title and bottom bars with their
     * divider lines, and the scroll track. It also sets the static bar heights and scrollBarWidth
     * that other code reads.
     */
    private Image createBackground(int width, int height) {
        Graphics gc;
        // Both bars are three pixels taller than the default font.
        topBarHeight = bottomBarHeight = defaultStyle.getHeight() + 3;
        Image backgroundImage = Image.createImage(width, height);
        gc = backgroundImage.getGraphics();
        gc.setColor(backgroundColor);
        gc.fillRect(0, 0, width, height);

        if (borderStrip != null) {
            int[] rgb = new int[borderStrip.getWidth() * borderStrip.getHeight()];
            borderStrip.getRGB(rgb, 0, borderStrip.getWidth(), 0, 0, borderStrip.getWidth(), borderStrip.getHeight());

            // Row i of a bar takes strip pixel i. If the strip is shorter than the bar, the rows
            // past its end keep the background colour.
            for (int i = 0; (i < topBarHeight) && (i < rgb.length); i++) {
                gc.setColor(rgb[i]);
                gc.drawLine(0, i, width, i);
            }

            gc.setColor(topLineColor);
            gc.drawLine(0, topBarHeight - 1, width, topBarHeight - 1);

            // The bottom bar starts one row below its divider line, which is drawn at height -
            // bottomBarHeight.
            int stripStart = height - bottomBarHeight + 1;

            for (int i = 0; (i < bottomBarHeight) && (i < rgb.length); i++) {
                gc.setColor(rgb[i]);
                gc.drawLine(0, stripStart + i, width, stripStart + i);
            }

            gc.setColor(bottomLineColor);
            gc.drawLine(0, height - bottomBarHeight, width, height - bottomBarHeight);
        }

        // scroll bar width is 2.85% of the screen width, rounded to nearest
        int barWidth = getWidth() * 285;
        // The width comes from getWidth() rather than the width parameter. For a 240-pixel screen,
        // barWidth is 68400, which gives 6 whole units with a remainder of 8400.
        int barDivisor = 10000;
        int barWidthFull = barWidth / 10000;
        int barWidthRemainder = barWidth % 10000;
        barWidth = barWidthFull * 10000;

        // The remainder rounds up when it is at least half of 10000 as returned by
        // MathUtil.divide. In the 240-pixel example 8400 rounds up, so the bar is 7 pixels wide.
        if ((barWidthRemainder > 0) && (barWidthRemainder >= MathUtil.divide(10000, 2))) {
            barWidth += 10000;
        }

        scrollBarWidth = barWidth / 10000;

        if (scrollBarWidth < 4) {
            scrollBarWidth = 4;
        } else if (scrollBarWidth > 10) {
            scrollBarWidth = 10;
        }

        // The track line marks the left edge of the bar, and the bar fill sits one pixel to its
        // right, spanning the space between the title and bottom bars.
        gc.setColor(scrollTrackColor);
        gc.drawLine(width - scrollBarWidth, topBarHeight, width - scrollBarWidth, height - bottomBarHeight - 1);
        gc.setColor(scrollBarColor);
        gc.fillRect(width - scrollBarWidth + 1, topBarHeight, scrollBarWidth - 1, height - topBarHeight - bottomBarHeight);
        return backgroundImage;
    }

    private ScreenCanvas(Display display) {
        this.display = display;

        // The platform string is cached in a static field, so later instances skip the property
        // lookup.
        if (platform == null) {
            platform = System.getProperty("microedition.platform");

            // A missing property or the generic value becomes an empty string, which matches no
            // name in either check.
            if ((platform == null) || platform.equals("j2me")) {
                platform = "";
            }
        }

        String lowerPlatform = platform.toLowerCase();
        // These platforms keep the default -6/-7 soft keys; others go through the two lookups
        // below.
        boolean matched = (lowerPlatform.indexOf("sonyericsson") != -1)
                || (lowerPlatform.indexOf("nokia") != -1)
                || (lowerPlatform.indexOf("samsung") != -1);

        if (!matched) {
            for (int i = 0; i < platformKeys.length; i++) {
                String key = (String) platformKeys[i][0];

                // The first table row whose name appears in the platform string wins.
                if (lowerPlatform.indexOf(key) != -1) {
                    leftSoftKeyCode = ((Integer) platformKeys[i][1]).intValue();
                    rightSoftKeyCode = ((Integer) platformKeys[i][2]).intValue();
                    matched = true;
                    break;
                }
            }
        }

        if (!matched) {
            // detect soft keys by their key names, skipping well-known key codes
            for (int i = -125; i <= 125; i++) {
                switch (i) {
                    case '\000':
                    case '\001':
                    case '\002':
                    case '\005':
                    case '\006':
                    case '\b':
                    case '\013':
                    case '\f':
                    case '#':
                    case KEY_STAR:
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        break;
                    default:

                        try {
                            String keyName = getKeyName(i).toLowerCase();

                            if (keyName.indexOf("soft") != -1) {
                                if ((keyName.indexOf(KEY_NUM1) != -1) || (keyName.indexOf("left") != -1)) {
                                    leftSoftKeyCode = i;
                                } else if (keyName.indexOf(KEY_NUM2) != -1 || keyName.indexOf("right") != -1) {
                                    rightSoftKeyCode = i;
                                }
                            }

                            // This break leaves only the switch, so scanning goes on. getKeyName
                            // may throw for unknown codes, and those codes are skipped. A name
                            // holding "soft" plus the character '1' or "left" sets the left key,
                            // because KEY_NUM1 is a char code. '2' or "right" sets the right key.
                            // A later match overwrites an earlier one.
                            break;
                        } catch (Exception ignored) {
                            break;
                        }
                }
            }
        }
    }

    public final void startRendering() {
        // Only the first call has any effect until dispose clears running.
        if (this.running) {
            return;
        }

        this.layerStack = new Vector();
        this.backBuffer = null;
        this.running = true;
        logoImage = null;
        borderStrip = null;
        this.backBuffer = null;

        if (this.skinImage != null) {
            Image skin = this.skinImage;
            // Row 0 of the skin holds a 46-pixel palette followed by the border strip, so the
            // strip takes the rest of that row's width.
            byte stripWidth = (byte) (skin.getWidth() - 46);
            int[] strip = new int[stripWidth];
            skin.getRGB(strip, 0, stripWidth, 46, 0, stripWidth, 1);
            borderStrip = Image.createRGBImage(strip, stripWidth, 1, false);
            int[] colors = new int[46];
            skin.getRGB(colors, 0, 46, 0, 0, 46, 1);
            // Palette indices map to the shared colour fields. Later calls to createBackground and
            // all code reading these statics use the skin colours.
            titleColor = colors[10];
            backgroundColor = colors[1];
            highlightColor = colors[4];
            shadowColor = colors[6];
            secondaryColor = colors[11];
            accentColor = colors[26];
            dividerColor = colors[24];
            disabledColor = colors[25];
            textColor = colors[27];
            scrollBarColor = colors[7];
            selectedColor = colors[12];
            borderColor = colors[13];
            scrollTrackColor = colors[20];
            topLineColor = colors[14];
            bottomLineColor = colors[15];
            cursorColor = colors[5];
            // Palette entry 32 recolours the shared whiteStyle font.
            int style = colors[32];
            this.whiteStyle.setColor(style);
        }

        this.display.setCurrent(this);
        // This starts the self-requeuing run loop on the event thread.
        this.display.callSerially(this);
    }

    protected final void paint(Graphics gc) {
        // Nothing is drawn while another Displayable is current.
        if (this.display.getCurrent() != this) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // The frame buffer is rebuilt whenever the canvas size differs from the buffer size.
        if ((this.frameBuffer == null) || (this.frameBuffer.getWidth() != width) || (this.frameBuffer.getHeight() != height)) {
            this.frameBuffer = Image.createImage(width, height);
        }

        Graphics fbGc = this.frameBuffer.getGraphics();

        if (this.slideFromImage != null) {
            int imgHeight = this.slideFromImage.getHeight();
            int imgWidth = this.slideFromImage.getWidth();

            switch (this.slideDirection) {
                // In a horizontal slide the second image moves right by one step per frame while
                // the first follows from the left. For example, width 240 and 3 frames give an
                // 80-pixel step, so at frame 1 the second image is at x 80 and the first at -160.
                case 1:
                    int xStep = MathUtil.divide(imgWidth, transitionFrames);
                    int xPos = this.slideX + xStep * this.slideFrame;

                    if (this.slideToImage != null) {
                        fbGc.drawImage(this.slideToImage, xPos, this.slideY, 20);
                    }

                    fbGc.drawImage(this.slideFromImage, -imgWidth + xPos, this.slideY, 20);
                    break;

                // This is the mirror of case 1. The second image moves left, and the first follows
                // from the right edge.
                case 2:
                    int xDec = MathUtil.divide(imgWidth, transitionFrames);
                    xPos = this.slideX - xDec * this.slideFrame;

                    if (this.slideToImage != null) {
                        fbGc.drawImage(this.slideToImage, xPos, this.slideY, 20);
                    }

                    fbGc.drawImage(this.slideFromImage, xPos + imgWidth, this.slideY, 20);
                    break;

                // In an upward slide the second image rises by yStep per frame, and the first is
                // drawn below it, clipped to the rows already uncovered. With height 300, 3 frames
                // and slideY 0, frame 2 draws the first image at y 100 with a 200-row clip.
                case 3:
                    int yStep = MathUtil.divide(imgHeight, transitionFrames);
                    int yPos = this.slideY - yStep * this.slideFrame;

                    if (this.slideToImage != null) {
                        fbGc.drawImage(this.slideToImage, this.slideX, yPos, 20);
                    }

                    yPos += imgHeight;
                    fbGc.setClip(this.slideX, yPos, imgWidth, yStep * this.slideFrame);
                    fbGc.drawImage(this.slideFromImage, this.slideX, yPos, 20);
                    break;

                // This is the mirror of case 3. The second image moves down, and the first appears
                // above it, clipped to the uncovered rows.
                case 4:
                    int yDec = MathUtil.divide(imgHeight, transitionFrames);
                    yPos = this.slideY + yDec * this.slideFrame;

                    if (this.slideToImage != null) {
                        fbGc.drawImage(this.slideToImage, this.slideX, yPos, 20);
                    }

                    yPos -= imgHeight;
                    fbGc.setClip(this.slideX, yPos, imgWidth, yDec * this.slideFrame);
                    fbGc.drawImage(this.slideFromImage, this.slideX, yPos, 20);
            }

            // A slide frame goes straight to the screen and ends this paint, so no panel is
            // painted until run ends the slide.
            drawFullImage(this.frameBuffer, gc);
            return;
        }

        // This partial path runs only for scroll-step repaints with no pending full redraw or
        // input. It repaints just the top layer, or the root when no layer is open.
        if (!this.needsFullRedraw && !this.inputHandled && this.repaintPending) {
            this.repaintPending = false;

            if (this.layerStack.size() > 0) {
                ScrollableList topLayer = (ScrollableList) this.layerStack.lastElement();
                // Layer position comes from getLeft and getTop, used as the x and y offsets;
                // pointer handling subtracts the same values.
                fbGc.translate(topLayer.getLeft(), topLayer.getTop());
                fbGc.setClip(0, 0, topLayer.getWidth(), topLayer.getHeight());
                topLayer.paint(fbGc);
            } else if (this.rootPanel != null) {
                fbGc.setClip(0, 0, width, height);
                this.rootPanel.paint(fbGc);
            }

            drawFullImage(this.frameBuffer, gc);
            return;
        }

        // The background is built lazily, and the root is laid out again after each rebuild, for
        // example after sizeChanged.
        if (this.backBuffer == null) {
            this.backBuffer = createBackground(getWidth(), getHeight());

            if (this.rootPanel != null) {
                this.rootPanel.layout();
            }
        }

        // Resets any translation left from an earlier paint, so drawing starts at the screen
        // origin.
        fbGc.translate(-fbGc.getTranslateX(), -fbGc.getTranslateY());

        // A full redraw paints the root, then every layer from bottom to top, each at its own
        // offset with translation reset in between.
        if (this.needsFullRedraw) {
            this.needsFullRedraw = false;

            if (this.rootPanel != null) {
                fbGc.setClip(0, 0, width, height);
                this.rootPanel.paint(fbGc);
            }

            for (int i = 0; i < this.layerStack.size(); i++) {
                ScrollableList layer = (ScrollableList) this.layerStack.elementAt(i);
                fbGc.translate(-fbGc.getTranslateX(), -fbGc.getTranslateY());
                fbGc.translate(layer.getLeft(), layer.getTop());
                fbGc.setClip(0, 0, layer.getWidth(), layer.getHeight());
                layer.paint(fbGc);
            }
        } else {
            // This path follows input or a plain repaint. Only the top view is repainted.
            this.inputHandled = false;

            if (this.layerStack.size() > 0) {
                ScrollableList topLayer = (ScrollableList) this.layerStack.lastElement();
                fbGc.translate(topLayer.getLeft(), topLayer.getTop());
                fbGc.setClip(0, 0, topLayer.getWidth(), topLayer.getHeight());
                topLayer.paint(fbGc);
            } else if (this.rootPanel != null) {
                fbGc.setClip(0, 0, width, height);
                this.rootPanel.paint(fbGc);
            }
        }

        drawFullImage(this.frameBuffer, gc);
    }

    private static void drawFullImage(Image img, Graphics gc) {
        gc.drawImage(img, 0, 0, 20);
    }

    /**
     * Hands the screen to another Displayable and clears busy.
     */
    public final void show(Displayable d) {
        this.busy = false;
        this.display.setCurrent(d);
    }

    public final MenuContainer getRootPanel() {
        return this.rootPanel;
    }

    public final void showPanel(MenuContainer panel) {
        showPanelWithTransition(panel, 2);
    }

    /**
     * Replaces the root panel and drops every layer. It sizes the panel to the full canvas and
     * lays it out, and slides it in from the given direction when a root is already showing.
     */
    public final void showPanelWithTransition(MenuContainer panel, int direction) {
        this.busy = true;
        this.layerStack.removeAllElements();
        panel.setWidth(getWidth());
        panel.setHeight(getHeight());

        if (this.backBuffer == null) {
            this.backBuffer = createBackground(getWidth(), getHeight());
        }

        panel.layout();
        panel.focusCurrent();

        // When this canvas is not on screen there is no old view to slide from, so the panel
        // appears without animation.
        if (!isShown()) {
            this.rootPanel = null;
        }

        if ((this.rootPanel != null) && (transitionFrames != 0)) {
            int width = getWidth();
            int height = getHeight();
            // The new panel, with a one-pixel border, is painted into oldImage, which becomes
            // slideFromImage. The current frame buffer, or the old root when no frame buffer
            // exists yet, fills newImage, which becomes slideToImage.
            Image oldImage = Image.createImage(width, height);
            Graphics gc = oldImage.getGraphics();
            Image newImage = null;
            panel.paint(gc);
            gc.setColor(borderColor);
            gc.drawRect(0, 0, width - 1, height - 1);
            newImage = Image.createImage(width, height);

            if (this.frameBuffer != null) {
                newImage.getGraphics().drawImage(this.frameBuffer, 0, 0, 20);
            } else {
                this.rootPanel.paint(newImage.getGraphics());
            }

            // The new root is set straight away. When run ends the slide after transitionFrames
            // ticks, it sets needsFullRedraw, and the next paint draws the new panel in full.
            this.slideDirection = direction;
            this.slideFrame = 0;
            this.slideX = 0;
            this.slideY = 0;
            this.slideFromImage = oldImage;
            this.slideToImage = newImage;
            this.rootPanel = null;
            this.rootPanel = panel;
        } else {
            this.rootPanel = panel;
            repaint();
        }
    }

    public final void run() {
        if (!this.running) {
            return;
        }

        try {
            try {
                // Sleeps about 80 ms between ticks. The second running check catches a dispose
                // that happens during the sleep.
                Thread.sleep(80L);
            } catch (InterruptedException ignored) {
            }

            if (!this.running) {
                return;
            }

            if (isShown()) {
                if (this.slideFromImage != null) {
                    this.slideFrame += 1;

                    // The last slide frame clears the slide and asks for a full redraw of the new
                    // state.
                    if (this.slideFrame >= transitionFrames) {
                        this.slideFromImage = null;
                        this.needsFullRedraw = true;
                    }
                } else if (this.layerStack.size() > 0) {
                    MenuContainer topPanel = (MenuContainer) this.layerStack.lastElement();

                    // Only interactive panels scroll. A step that moved something requests a
                    // top-only repaint through repaintPending.
                    if (topPanel.isInteractive()) {
                        boolean scrolled = topPanel.scrollStep();

                        if (scrolled) {
                            this.repaintPending = true;
                        }
                    }
                } else if ((this.rootPanel != null) && (this.rootPanel.isInteractive())) {
                    boolean scrolled = this.rootPanel.scrollStep();

                    if (scrolled) {
                        this.repaintPending = true;
                    }
                }

                if ((this.needsFullRedraw) || (this.slideFromImage != null) || (this.repaintPending)) {
                    repaint();
                }
            }
        } catch (Throwable ignored) {
        }

        // Any error in the tick is swallowed, and the loop always requeues itself. It stops only
        // through the running checks above.
        this.display.callSerially(this);
    }

    public static int getTitleBarHeight() {
        return topBarHeight;
    }

    public static int getBottomBarHeight() {
        return bottomBarHeight;
    }

    public final BitmapFont getBorderStyle() {
        return this.defaultStyle;
    }

    protected final void sizeChanged(int width, int height) {
        new StringBuffer("OneScreen.sizeChanged() ").append(width).append(" ").append(height).toString();
        // Both buffers are dropped so paint rebuilds them at the new size. The root takes the full
        // size, and each layer takes the width less the scroll bar and is laid out again.
        this.backBuffer = null;
        this.frameBuffer = null;

        if (this.rootPanel != null) {
            this.rootPanel.setWidth(width);
            this.rootPanel.setHeight(height);
        }

        for (int i = 0; i < this.layerStack.size(); i++) {
            MenuContainer layer = (MenuContainer) this.layerStack.elementAt(i);
            layer.setWidth(width - scrollBarWidth);
            layer.layout();
        }
    }

    /**
     * Does nothing without a root panel. Otherwise it brings this canvas back to the front, sets
     * busy and repaints.
     */
    public final void refreshPanel() {
        if (this.rootPanel != null) {
            this.busy = true;

            if (this.display.getCurrent() != this) {
                this.display.setCurrent(this);
            }

            repaint();
        }
    }

    public final Image getBackBuffer() {
        return this.backBuffer;
    }

    protected final void pointerReleased(int x, int y) {
        if (this.slideFromImage != null) {
            return;
        }

        // While input is locked, taps above the bottom bar are ignored, so only the bottom bar
        // stays usable.
        if ((y < getHeight() - bottomBarHeight) && (this.inputLocked)) {
            return;
        }

        if (this.layerStack.size() > 0) {
            ScrollableList topPanel = (ScrollableList) this.layerStack.lastElement();

            // The top layer gets coordinates relative to its own left and top. The root gets
            // screen coordinates.
            if (topPanel.handlePointer(x - topPanel.getLeft(), y - topPanel.getTop())) {
                this.inputHandled = true;
                repaint();
            }
        } else if ((this.rootPanel != null)
                && (this.rootPanel.handlePointer(x, y))) {
            this.inputHandled = true;
            repaint();
        }
    }

    /**
     * Only direction keys auto-repeat. Fire and soft keys act once per press.
     */
    protected final void keyRepeated(int keyCode) {
        int action = getGameAction(keyCode);

        if ((action == UP) || (action == RIGHT) || (action == DOWN) || (action == LEFT)) {
            keyPressed(keyCode);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Keys are ignored during a slide or before a pending full redraw has been painted.
        if ((this.slideFromImage != null) || (this.needsFullRedraw)) {
            return;
        }

        int action = getGameAction(keyCode);

        if ((action == DOWN) || (action == UP) || (action == LEFT) || (action == RIGHT) || (action == FIRE)) {
            // navigation and fire actions are passed on unchanged
        } else if ((keyCode == KEY_NUM1) || (keyCode == leftSoftKeyCode)) {
            // The 1 key and the left soft key become action 9, and the 3 key and the right soft
            // key become action 10. Any other non-game key passes its raw key code as the action.
            action = 9;
        } else if ((keyCode == KEY_NUM3) || (keyCode == rightSoftKeyCode)) {
            action = 10;
        } else {
            action = keyCode;
        }

        // While input is locked, only action 10 gets through.
        if (this.inputLocked) {
            if (action != 10) {
                return;
            }
        }

        if (this.layerStack.size() > 0) {
            MenuContainer topPanel = (MenuContainer) this.layerStack.lastElement();
            boolean consumed = topPanel.handleKey(action);

            if (consumed) {
                this.inputHandled = true;
                repaint();
            }
        } else if ((this.rootPanel != null)
                && (this.rootPanel.handleKey(action))) {
            this.inputHandled = true;
            repaint();
        }
    }

    public final void pushLayer(ScrollableList panel) {
        panel.layout();
        panel.focusCurrent();

        // With animation enabled, the layer's own snapshot becomes slideFromImage with no second
        // image. The layer is revealed at its position until run ends the slide.
        if (transitionFrames > 0) {
            Image snapshot = Image.createImage(panel.getWidth(), panel.getHeight());
            panel.paint(snapshot.getGraphics());
            this.slideFrame = 0;
            this.slideX = panel.getLeft();
            this.slideY = panel.getTop();

            // A layer placed above the top edge slides downward, and all others slide upward.
            if (this.slideY < 0) {
                this.slideDirection = 4;
            } else {
                this.slideDirection = 3;
            }

            this.slideFromImage = snapshot;
            this.slideToImage = null;
        }

        // The layer becomes the top layer at once, so it gets input after the slide.
        this.layerStack.addElement(panel);
    }

    public final boolean popLayer() {
        if (this.layerStack.size() > 0) {
            this.layerStack.removeElementAt(this.layerStack.size() - 1);
            // Layers below the removed one must be repainted, so a full redraw is forced.
            this.needsFullRedraw = true;
            repaint();
            return true;
        }

        return false;
    }

    public final boolean hasLayers() {
        if (this.layerStack.size() > 0) {
            return true;
        }

        return false;
    }

    public final boolean isInputLocked() {
        return this.inputLocked;
    }

    public final void setInputLocked(boolean locked) {
        this.inputLocked = locked;

        // Unlocking forces a full redraw, so views skipped while locked are painted again.
        if (!locked) {
            this.skipNextKey = false;
            this.needsFullRedraw = true;
        }

        repaint();
    }

    /**
     * Clearing running stops the run loop at its next check. Clearing the singleton lets
     * getInstance build a new canvas.
     */
    public final void dispose() {
        if (this.running) {
            try {
                this.running = false;
            } catch (Throwable ignored) {
            }
        }

        instance = null;
    }

    /**
     * Asks the next paint to redraw the root and every layer.
     */
    public final void requestRedraw() {
        this.needsFullRedraw = true;
        repaint();
    }

    public final int getWidth() {
        return super.getWidth();
    }

    public final int getHeight() {
        return super.getHeight();
    }

    public static String getMarkerOne() {
        return "1|";
    }

    public static String getMarkerThree() {
        return "3|";
    }

    public final boolean isTransitioning() {
        return this.busy;
    }
}
