/*
 * Runs a fixed 240 by 320 MIDP canvas as a frame loop and state machine: a title, a language
 * choice, a sound prompt, a timed screen, a stack of menus, gameplay driven through GameScene, and
 * a save-and-exit state. Every switch goes through changeState, which parks the loop in loading
 * state 0. Loading spreads the work for the target state over six frames, one step per frame, and
 * paint fades the new state in afterwards. The run thread updates logic, then repaints and waits
 * for that paint, so run and paint share the state fields, images and the static rankY without
 * locking. Settings and three ranking tables live in two RMS record stores; both are read after
 * the title and written on exit, and settings are also written when a language is chosen.
 */
package Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.KeyState;
import unnamed.Menu;
import unnamed.MenuList;
import unnamed.ScrollableList;
import unnamed.SoundPlayer;
import unnamed.Sprite;
import unnamed.TextRenderer;
import unnamed.TextTable;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Filled by keyPressed and keyReleased on the platform event thread and read by the run thread
     * through KeyState.
     */
    public static KeyState input = new KeyState();
    /**
     * Set once in the constructor to a fixed size rather than queried from the device; every
     * position in paint is computed from these and the two centre values.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Set by the constructor; loadImage reads resources through it, so no image can load before a
     * GameCanvas exists.
     */
    private static GameCanvas instance;
    private int previousState;
    /**
     * Current state: 0 loading, 1 title, 2 language choice, 3 sound prompt, 4 timed screen, 5
     * menus, 6 save and exit, 7 gameplay. changeState always sets it to 0 and keeps the target in
     * pendingState, which the loading case copies back once six steps have run.
     */
    private int state;
    private int pendingState;
    private int menuIndex;
    /**
     * Menu to enter on the next state 5 frame, or -1 when none is waiting; pushMenu and popMenu
     * set it, and the menu case clears it after running that menu's set-up.
     */
    private int pendingMenu;
    private int menuStackTop;
    private int[] menuStack;
    protected static GameScene scene;
    /**
     * Index picked in menu 7; load step 1 passes it to the GameScene constructor.
     */
    private int selectedDifficulty;
    /**
     * Highest dialog index in menu 7 that starts a game; higher indexes are ignored and shown
     * without the right button. It is saved as one byte in the settings record and replaced when
     * settings are read.
     */
    public static int maxChoice = 2;
    private long lastFrameTime = 0L;
    public Menu dialog;
    private static ScrollableList helpList;
    public static SoundPlayer audio;
    public static boolean soundEnabled;
    /**
     * Set while loading states 4 and 5, so the first frame of either state starts track 0 through
     * setTrack and then clears it.
     */
    public static boolean playPending = false;
    public static boolean vibrationEnabled;
    public static int[] languageOrder;
    /**
     * Position in languageOrder, or -1 when no language has been picked; load step 1 of the title
     * sets -1 before the saved value is read over it.
     */
    private static int languageIndex;
    public static TextTable strings;
    public static TextRenderer textRenderer = new TextRenderer();
    private Image titleImage;
    private Image panelImage;
    private Image arrowImage;
    /**
     * Shared with setScreen and releaseImages, which load and drop it together with overlayImage.
     */
    private static Image backgroundImage;
    private Image boardImage;
    private Image buttonImage;
    private static Image overlayImage;
    private Image messageImage;
    public static Sprite hud;
    private static int[] cache = null;
    /**
     * Stamped at the top of each loop pass and again before the frame wait.
     */
    public static long now;
    /**
     * Stamped on every load step, so when a state begins it holds the time of its last load step;
     * states 1 and 4 time their waits from it.
     */
    private static long stateStartTime;
    /**
     * Which background setScreen last loaded, or -1 when none, so repeated setScreen calls for the
     * same screen do no work.
     */
    private static int currentScreen = -1;
    private static Image tileImage;
    /**
     * Each holds x, y, width and height of a soft-key button, computed on the first
     * drawSideButtons call.
     */
    private static int[] leftBounds;
    private static int[] rightBounds;
    /**
     * Shared by run and paint: in state 0 it turns true when the fade to black ends, or at once
     * when no bar is shown, which lets run take load steps. After loading it stays true while
     * paint fades the new state in, then turns false.
     */
    private boolean loaded = false;
    private static int timeout = 1000;
    /**
     * Cached height of the about text; -1 means measure again on the next paint, and it is reset
     * on menu entry and language change.
     */
    private int textHeight = -1;
    private static boolean helpOpensDifficulty = false;
    private static boolean helpSeen = false;
    /**
     * Current help page from 0 to 3; advancePage moves it to 4 after the last page.
     */
    private int pageIndex;
    /**
     * True until the first paint of a new help page has drawn the whole screen.
     */
    private boolean pageDirty;
    /**
     * Oscillates between -shakeLimit and shakeLimit in the run loop; drawRanking offsets panels
     * and arrows by it.
     */
    public static int shake = 0;
    private static int shakeLimit = 2;
    private static long lastShakeTime;
    private static boolean shakeUp = true;
    /**
     * 16777215 is 0xFFFFFF, white; used for the progress bar frame and the language screen fill.
     */
    private static int bgColor = 16777215;
    private static int borderColor = 11337784;
    private static int barColor = 15728705;
    private static boolean started;
    public static boolean finished = false;
    /**
     * Indexed [tab][slot]: three tabs of ten entries, best first, created by the first
     * persistRanking call.
     */
    private static int[][] scores;
    private static String[][] names;
    private static String rankTitle;
    private static int rankTab;
    /**
     * Ranking scroll offset; 80 puts the first entry at the top of the list area and is the
     * largest value.
     */
    private static int scrollY;
    /**
     * Written by drawRanking as the y below the last entry drawn, and read by the next run pass to
     * decide whether scrolling down is allowed.
     */
    private static int rankY;
    /**
     * Counts load steps 0 to 6 for the state being loaded; changeState resets it.
     */
    private static int loadStep;

    public GameCanvas() {
        this.setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        // With the fixed size these are 120 and 160.
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
        instance = this;
    }

    public final void start() {
        // The game loop runs on its own thread; key callbacks only touch input.
        new Thread(this).start();
    }

    public static void clipScreen(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Maps languageOrder[languageIndex] to the text table path suffix, so languageIndex must be
     * 0..4 here. An unmatched value gives an empty suffix and the path "/".
     */
    private static String languageSuffix() {
        String suffix = "";
        switch (languageOrder[languageIndex]) {
            case 0:
                suffix = suffix + "ten";
                break;
            case 1:
                suffix = suffix + "tde";
                break;
            case 2:
                suffix = suffix + "tes";
                break;
            case 3:
                suffix = suffix + "tfr";
                break;
            case 4:
                suffix = suffix + "tit";
                break;
            case 5:
                suffix = suffix + "tpt";
                break;
            case 6:
                suffix = suffix + "tpo";
                break;
            case 7:
                suffix = suffix + "tru";
                break;
            default:
                break;
        }
        return suffix;
    }

    protected final void keyPressed(int keyCode) {
        input.press(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        input.release(keyCode);
    }

    public static int[] emptyInts() {
        return null;
    }

    public static void clearCache() {
        cache = null;
    }

    public final void run() {
        boolean running = true;
        GameCanvas self = this;
        // started means the saved settings and ranking have not been read yet; the title case
        // clears it after reading them.
        started = true;
        // Enters loading for the title without releasing anything, since nothing is loaded yet.
        self.changeState(1, false);
        (languageOrder = new int[5])[0] = 0;
        // With five entries languageOrder.length > 1, so a player with no saved index is sent to the
        // choice screen.
        languageOrder[1] = 2;
        languageOrder[2] = 3;
        languageOrder[3] = 4;
        languageOrder[4] = 5;

        while (running) {
            now = System.currentTimeMillis();
            int target;
            int choice;
            switch (state) {
                case 0:
                    // After the sixth step the target state takes over with loaded still true, so
                    // paint fades it in on the following frames.
                    if (isLoadDone()) {
                        self.state = self.pendingState;
                    } else if (self.loaded) {
                        target = self.pendingState;
                        // The help list is freed before any new resource is loaded, so its memory
                        // is returned first.
                        if (helpList != null) {
                            if (helpList != null) {
                                helpList.release();
                            }

                            helpList = null;
                            System.gc();
                        }

                        // Loading is spread over several frames, one step per frame.
                        switch (loadStep) {
                            // Step 0 loads a font only for targets 2, 3, 5 and 7, the same states
                            // for which paint shows a progress bar.
                            case 0:
                                switch (target) {
                                    case 2:
                                    case 3:
                                    case 5:
                                    case 7:
                                        TextRenderer.loadFont(0, "/fp.fb", ResourcePaths.dataFile7,
                                                Layout.origin[0], Layout.origin[1]);
                                        break;
                                    default:
                                        break;
                                }
                                System.gc();
                                break;
                            // Step 1 creates the objects each state needs: dialogs, the menu stack
                            // or the scene.
                            case 1:
                                switch (target) {
                                    case 1:
                                        now = System.currentTimeMillis();
                                        languageIndex = -1;
                                        break;
                                    case 2:
                                        self.dialog = new MenuList(0, 0, 1, centerX,
                                                175, 140, true);
                                        self.dialog.setMenuType(0, 0);
                                        break;
                                    case 3:
                                        self.dialog = new MenuList(0, 0, 1, centerX,
                                                215, 140, true);
                                        self.dialog.setMenuType(1, 0);
                                        break;
                                    case 4:
                                        playPending = true;
                                        break;
                                    case 5:
                                        // Menus get a fresh stack whose root is menu 0; pushMenu
                                        // sets pendingMenu, so the first state 5 frame runs menu
                                        // 0's set-up.
                                        self.dialog = new MenuList(0, 0, 0, 50,
                                                175, 140, true);
                                        self.dialog.setMenuType(2, 4);
                                        self.menuStack = null;
                                        self.menuIndex = -1;
                                        self.pushMenu(0);
                                        break;
                                    case 7:
                                        // Steps 2 and 3 call createObjects and loadImages on this
                                        // scene, so it must be built and reset here first.
                                        scene = new GameScene(self, self.selectedDifficulty);
                                        scene.reset();
                                        break;
                                    default:
                                        break;
                                }

                                System.gc();
                                break;
                            // Step 5 falls to default and does nothing, giving a sixth frame
                            // before isLoadDone turns true.
                            case 2:
                                preloadState(target);
                                break;
                            case 3:
                                self.loadStateAssets(target);
                                break;
                            case 4:
                                loadSounds(target);
                                break;
                            default:
                                break;
                        }

                        ++loadStep;
                        stateStartTime = now;
                    }
                    break;
                case 1:
                    // Settings and ranking are read once, after the title has shown for timeout ms
                    // since the last load step. Only if languageIndex is still -1 after that read
                    // does the choice screen appear.
                    if (started && now - stateStartTime >= (long) timeout) {
                        persistSettings(false);
                        persistRanking(false);
                        started = false;
                    } else if (!started) {
                        if (languageIndex == -1 && languageOrder.length > 1) {
                            // The first entry's table is loaded so the choice screen has text
                            // before the player picks.
                            languageIndex = 0;
                            String suffix = "/" + languageSuffix();
                            strings = new TextTable(suffix);
                            self.changeState(2, true);
                        } else {
                            if (languageIndex == -1) {
                                languageIndex = 0;
                            }

                            String suffix = "/" + languageSuffix();
                            strings = new TextTable(suffix);
                            self.changeState(3, true);
                        }
                    }
                    break;
                case 2:
                    // handlePointer returning true is taken as a confirmed pick.
                    if (self.dialog.handlePointer()) {
                        self.chooseLanguage();
                        self.changeState(3, true);
                    }

                    // Soft-left on the early screens exits through state 6, which saves first.
                    if (KeyState.isSoftLeft()) {
                        self.changeState(6, true);
                    }
                    break;
                case 3:
                    if (self.dialog.handlePointer() || KeyState.isSoftRight()) {
                        // Only items 11 and 12 change soundEnabled; any other selected item leaves
                        // it as it was.
                        switch (self.dialog.getSelectedItem()) {
                            case 11:
                                soundEnabled = true;
                                break;
                            case 12:
                                soundEnabled = false;
                                break;
                            default:
                                break;
                        }
                        self.changeState(4, true);
                    }

                    if (KeyState.isSoftLeft()) {
                        self.changeState(6, true);
                    }
                    break;
                case 4:
                    if (playPending) {
                        audio.setTrack(0, true);
                        playPending = false;
                    }

                    // Stays until any key is pressed or 3000 ms pass since the last load step,
                    // whichever comes first.
                    if (!KeyState.isAnyPressed() && !(now - stateStartTime > 3000L)) {
                        break;
                    }

                    self.changeState(5, true);
                    break;
                case 5:
                    if (playPending) {
                        audio.setTrack(0, true);
                        playPending = false;
                    }

                    // A pending menu is entered on a frame of its own: its set-up runs here and
                    // its input is read only from the next frame on.
                    if (self.pendingMenu != -1) {
                        target = self.pendingMenu;
                        self.menuIndex = target;
                        self.pendingMenu = -1;
                        self.textHeight = -1;
                        switch (self.menuIndex) {
                            case 0:
                                initHud();
                                if (self.messageImage == null) {
                                    self.messageImage = loadImage(ResourcePaths.dataFile28);
                                }

                                self.dialog.setMenuType(2, 4);
                                self.dialog.setAlignment(0);
                                self.dialog.setPosition(50, 175);
                                self.dialog.setCentered(true);
                                break;
                            case 2:
                                self.dialog.setMenuType(0, 4);
                                self.dialog.setAlignment(0);
                                self.dialog.setPosition(50, 175);
                                self.dialog.setCentered(true);
                                break;
                            case 3:
                                TextRenderer.measureWidth("wap.gamestore.example");
                                break;
                            case 4:
                                self.messageImage = loadImage(ResourcePaths.dataFile22);
                                break;
                            case 5:
                                helpSeen = true;
                                self.pageIndex = -1;
                                // The list runs from y 200 down to just above the soft-key row, so
                                // rightBounds must already exist; drawSideButtons sets it on any
                                // earlier screen. pageIndex starts at -1 so advancePage moves it
                                // to page 0.
                                helpList = new ScrollableList(TextRenderer.fontIndex,
                                        centerX - 100, 200, 200,
                                        screenHeight - 200 - rightBounds[3] - 2,
                                        6, 1, false, false);
                                self.advancePage();
                                break;
                            case 6:
                                self.arrowImage = Menu.arrowImage;
                                setRankTab(0);
                                break;
                            case 7:
                                self.dialog.setMenuType(3, 0);
                                self.dialog.setAlignment(1);
                                self.dialog.setPosition(GameCanvas.centerX, 175);
                                self.dialog.setCentered(true);
                                break;
                            case 8:
                                if (self.messageImage == null) {
                                    self.messageImage = loadImage(ResourcePaths.dataFile28);
                                }

                                self.dialog.setMenuType(4, 4);
                                self.dialog.setAlignment(0);
                                self.dialog.setPosition(50, 175);
                                self.dialog.setCentered(true);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // No menu is pending, so the current menu reads input.
                        switch (self.menuIndex) {
                            case 0:
                                if (self.dialog.handlePointer()) {
                                    switch (self.dialog.getSelectedItem()) {
                                        case 15:
                                            // Help is shown before the first difficulty choice.
                                            // Entering menu 5 sets helpSeen, which is saved, so
                                            // later choices go straight to menu 7.
                                            if (helpSeen) {
                                                self.pushMenu(7);
                                            } else {
                                                // advancePage opens the difficulty choice after the
                                                // last page instead of returning.
                                                helpOpensDifficulty = true;
                                                self.pushMenu(5);
                                            }
                                            break;
                                        case 18:
                                            self.pushMenu(8);
                                            break;
                                        case 20:
                                            self.pushMenu(3);
                                            break;
                                        case 21:
                                            self.pushMenu(4);
                                            break;
                                        case 22:
                                        case 24:
                                        default:
                                            break;
                                        case 23:
                                            self.pushMenu(6);
                                    }
                                }

                                if (KeyState.isSoftLeft()) {
                                    self.pushMenu(4);
                                }
                                break;
                            case 1:
                            default:
                                break;
                            case 2:
                                if (self.dialog.handlePointer()) {
                                    self.chooseLanguage();
                                    self.popMenu();
                                }
                                break;
                            case 3:
                                if (KeyState.isConfirm()) {
                                    self.openWebsite();
                                }
                                break;
                            case 4:
                                if (KeyState.isSoftLeft()) {
                                    self.messageImage = null;
                                    self.popMenu();
                                }

                                if (KeyState.isConfirm()) {
                                    self.changeState(6, true);
                                }
                                break;
                            case 5:
                                helpList.scroll();
                                if (KeyState.isConfirm()) {
                                    self.advancePage();
                                }
                                break;
                            case 6:
                                // Up raises scrollY in 10 px steps while it is below 80; down
                                // lowers it only while the last paint left entries below the
                                // bottom limit. From the initial 80, up does nothing.
                                if (input.isUpHeld()) {
                                    if (scrollY < 80) {
                                        scrollY += 10;
                                    }
                                } else if (input.isDownHeld() && rankY > screenHeight - 30) {
                                    scrollY -= 10;
                                }

                                // Left and right cycle the tabs 0, 1, 2 with wrap-around, and
                                // setRankTab scrolls back to the top.
                                if (KeyState.isLeft()) {
                                    --rankTab;
                                    if (rankTab < 0) {
                                        rankTab = 2;
                                    }

                                    setRankTab(rankTab);
                                } else if (KeyState.isRight()) {
                                    ++rankTab;
                                    if (rankTab == 3) {
                                        rankTab = 0;
                                    }

                                    setRankTab(rankTab);
                                } else if (KeyState.isSoftRight()) {
                                    self.changeState(5, true);
                                }
                                break;
                            case 7:
                                // Indexes above maxChoice are ignored; the choice is kept for load
                                // step 1 of gameplay.
                                if (self.dialog.handlePointer() && (choice = self.dialog.getSelectedIndex()) <= maxChoice) {
                                    self.selectedDifficulty = choice;
                                    self.changeState(7, true);
                                }
                                break;
                            case 8:
                                if (self.dialog.handlePointer()) {
                                    switch (self.dialog.getSelectedItem()) {
                                        case 16:
                                            self.toggleSound(true);
                                            break;
                                        case 17:
                                            self.toggleVibration();
                                            break;
                                        case 19:
                                            self.textHeight = -1;
                                            self.pushMenu(1);
                                            break;
                                        case 21:
                                        case 23:
                                        default:
                                            break;
                                        case 22:
                                            self.pushMenu(2);
                                            break;
                                        case 24:
                                            helpOpensDifficulty = false;
                                            self.pushMenu(5);
                                    }
                                }

                                if (KeyState.isSoftLeft()) {
                                    self.popMenu();
                                }
                                break;
                            case 22:
                                self.pushMenu(2);
                        }

                        // Soft-left goes back one menu everywhere except help, which pages only on
                        // confirm; popMenu never removes the root.
                        if (KeyState.isSoftLeft() && self.menuIndex != 5) {
                            self.popMenu();
                        }
                    }
                    break;
                case 6:
                    // Both stores are written before the loop ends; the MIDlet is then destroyed
                    // after the loop.
                    persistSettings(true);
                    persistRanking(true);
                    finished = true;
                    running = false;
                    break;
                case 7:
                    scene.update();
                    break;
                default:
                    break;
            }

            // Small oscillation used to animate arrows and side panels.
            if (now - lastShakeTime > 100L) {
                lastShakeTime = now;
                // Counts 0, 1, 2, holds 2 for one tick while turning, then 1, 0, -1, -2, holds
                // again and climbs; each tick comes over 100 ms after the last.
                if (shakeUp) {
                    if (shake < shakeLimit) {
                        ++shake;
                    } else {
                        shakeUp = false;
                    }
                } else if (shake > -shakeLimit) {
                    --shake;
                } else {
                    shakeUp = true;
                }
            }

            TextRenderer.resetTimers();
            KeyState.reset();
            if (audio != null) {
                SoundPlayer.update();
            }

            // serviceRepaints blocks until the pending paint has run, so this frame's drawing is
            // done before the wait.
            this.repaint();
            this.serviceRepaints();

            // Keeps each frame at least 90 ms long.
            try {
                now = System.currentTimeMillis();
                // The mark is taken after sleeping, so a frame counts from the end of the last one:
                // a previous mark of 1000 and a now of 1030 give a 60 ms sleep.
                if (self.lastFrameTime > 0L && now < self.lastFrameTime + 90L) {
                    Thread.sleep((int) (90L - (now - self.lastFrameTime)));
                }

                self.lastFrameTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!running) {
            GameMidlet.gameMidlet.notifyDestroyed();
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int textWidth;
        switch (state) {
            case 0:
                int showBar;
                // A bar is shown only for targets 2, 3, 5 and 7; other targets load without fading
                // to black.
                switch (this.pendingState) {
                    case 1:
                    case 4:
                        showBar = 0;
                        break;
                    case 2:
                    case 3:
                        showBar = 1;
                        break;
                    case 5:
                    case 7:
                        showBar = 1;
                        break;
                    default:
                        showBar = 0;
                }

                if (showBar != 0) {
                    if (!isLoadDone()) {
                        if (this.loaded) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            // With the fixed width the bar is 120 px wide at x 60 and y 300.
                            int barWidth = screenWidth >> 1;
                            int barX = centerX >> 1;
                            int barY = screenHeight - 20;
                            graphics.setColor(bgColor);
                            graphics.fillRect(barX, barY, barWidth, 8);
                            graphics.setColor(borderColor);
                            graphics.fillRect(barX + 1, barY + 1, barWidth - 2, 6);
                            // Fill follows loadStep out of six: at step 3, 3 * 100 / 6 is 50,
                            // giving 60 px, and the inner rect is 56 px after the 2 px insets.
                            int fillWidth = barWidth * (loadStep * 100 / 6) / 100;
                            graphics.setColor(barColor);
                            graphics.fillRect(barX + 2, barY + 2, fillWidth - 4, 4);
                        } else {
                            // Called each frame until the fade reports done, which then lets run
                            // start load steps.
                            this.loaded = ScreenFader.fadeToBlack(graphics, 0);
                        }
                    }
                } else {
                    this.loaded = true;
                }
                break;
            case 1:
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawImageCenteredIn(graphics, this.titleImage, 0, 0, screenWidth, screenHeight);
                break;
            case 2:
                graphics.setColor(bgColor);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(bgColor);
                graphics.fillRect(1, 1, screenWidth - 2, screenHeight - 2);
                drawBackground(graphics);
                this.dialog.paint(graphics);
                drawSideButtons(graphics, 0, 1);
                break;
            case 3:
                drawBackground(graphics);
                drawImageCenteredX(graphics, this.boardImage, 0, 60, screenWidth);
                if (overlayImage != null) {
                    drawImageCenteredX(graphics, overlayImage, 0, 0, screenWidth);
                }

                drawHud(graphics, centerX, -5);
                TextRenderer.setFontIndex(0);
                textRenderer.drawWrapped(graphics, getText(TextKeys.soundPrompt), centerX,
                        120, 1, 180, 0);
                this.dialog.paint(graphics);
                drawSideButtons(graphics, 3, 1);
                break;
            case 4:
                drawBackground(graphics);
                drawImageAt(graphics, this.buttonImage, 2, 10, 0);
                break;
            case 5:
                // Text width follows the board image width, which load step 3 stores in
                // Layout.boardSize.
                textWidth = Layout.boardSize[0] - 20;
                switch (this.menuIndex) {
                    case 0:
                    case 2:
                    case 8:
                        drawBackground(graphics);
                        this.drawBoard(graphics);
                        this.dialog.paint(graphics);
                        drawTitleBar(graphics, true, true);
                        drawSideButtons(graphics, 3, 1);
                        break;
                    case 1:
                        drawBackground(graphics);
                        this.drawBoard(graphics);
                        drawTitleBar(graphics, true, true);
                        if (this.textHeight == -1) {
                            this.textHeight = textRenderer.getTextHeight(getText(TextKeys.aboutText),
                                    textWidth, 0);
                        }

                        // Centres the text on the board: a board 160 high and text 40 high give y
                        // = 60 + 80 - 20 = 120.
                        textRenderer.drawWrapped(graphics, getText(TextKeys.aboutText), centerX,
                                60 + Layout.boardSize[1] / 2 - this.textHeight / 2,
                                1, textWidth, 0);
                        drawSideButtons(graphics, 3, 0);
                        break;
                    case 3:
                        drawBackground(graphics);
                        this.drawBoard(graphics);
                        drawTitleBar(graphics, true, true);
                        textRenderer.drawWrapped(graphics, getText(TextKeys.moreGamesText), centerX,
                                110, 1, textWidth, 0);
                        TextRenderer.setFontIndex(0);
                        textRenderer.drawTextAligned(graphics, "wap.gamestore.example", centerX,
                                190, 1, 1);
                        drawSideButtons(graphics, 3, 1);
                        break;
                    case 4:
                        drawBackground(graphics);
                        this.drawBoard(graphics);
                        drawTitleBar(graphics, true, true);
                        textRenderer.drawWrapped(graphics, getText(TextKeys.exitPrompt), centerX,
                                110, 1, textWidth, 0);
                        drawImageCenteredX(graphics, this.messageImage, 0, 165, screenWidth);
                        drawSideButtons(graphics, 3, 1);
                        break;
                    case 5:
                        // Once advancePage moves past the last page nothing is drawn here; run has
                        // already pushed or popped the next menu.
                        if (this.pageIndex < 4) {
                            if (this.messageImage == null) {
                                switch (this.pageIndex) {
                                    case 0:
                                        this.messageImage = loadImage(ResourcePaths.dataFile23);
                                        break;
                                    case 1:
                                        this.messageImage = loadImage(ResourcePaths.dataFile25);
                                        break;
                                    case 2:
                                        this.messageImage = loadImage(ResourcePaths.dataFile24);
                                        break;
                                    case 3:
                                        this.messageImage = loadImage(ResourcePaths.dataFile26);
                                }
                            }

                            // Only the first frame of a page draws the title bar, counter and page
                            // image; later frames repaint background and list after
                            // helpList.setClipArea.
                            if (this.pageDirty) {
                                this.pageDirty = false;
                                drawBackground(graphics);
                                drawTitleBar(graphics, true, false);
                                // Evaluated left to right, so pageIndex 0 gives 1 and then the
                                // text "1/4".
                                textRenderer.drawText(graphics, this.pageIndex + 1 + "/" + 4,
                                        centerX, 15, 1);
                                drawImageCenteredX(graphics, this.messageImage, 0, 55, screenWidth);
                                helpList.paint(graphics);
                            } else {
                                helpList.setClipArea(graphics);
                                drawBackground(graphics);
                                helpList.paint(graphics);
                            }

                            drawSideButtons(graphics, 0, 1);
                        }
                        break;
                    case 6:
                        drawBackground(graphics);
                        drawTitleBar(graphics, true, false);
                        this.drawRanking(graphics);
                        drawSideButtons(graphics, 3, 1);
                        break;
                    case 7:
                        drawBackground(graphics);
                        this.drawBoard(graphics);
                        this.dialog.paint(graphics);
                        drawTitleBar(graphics, true, true);
                        int selected = this.dialog.getSelectedIndex();
                        // Shows the right button only for indexes that run would accept as a
                        // difficulty.
                        if (selected <= maxChoice) {
                            drawSideButtons(graphics, 3, 1);
                        } else {
                            drawSideButtons(graphics, 3, 0);
                        }
                }
                break;
            case 7:
                scene.render(graphics);
        }

        // Fade-in runs for any non-loading state while loaded is set, from white for the title and
        // black otherwise; loaded drops once fadeFromBlack reports done.
        if (loaded && state != 0) {
            loaded = !ScreenFader.fadeFromBlack(graphics, state == 1 ? 16777215 : 0);
        }

    }

    /**
     * Builds a new sprite each call and rewinds it to frame 0; used when entering menus, the sound
     * prompt and after a language change.
     */
    public static void initHud() {
        hud = new Sprite(1, ResourcePaths.dataFile13, AnimationFiles.animationFiles[1],
                AnimationFiles.animationFileCount);
        hud.reset();
        hud.gotoFrame(0);
    }

    /**
     * Advances the animation by one frame for every call, so its speed follows the paint rate.
     */
    public static void drawHud(Graphics graphics, int x, int y) {
        hud.setPosition(x, y);
        hud.paint(graphics);
        hud.advance();
    }

    /**
     * Returns early for the current screen; otherwise drops background and overlay first. Screens
     * 1 and 2 share one image, and any other value leaves the background null, which
     * drawBackground fills with black.
     */
    public static void setScreen(int screen) {
        if (currentScreen == screen) {
            return;
        }

        releaseImages();
        currentScreen = screen;
        switch (screen) {
            case 0:
                backgroundImage = loadImage(ResourcePaths.dataFile19);
                break;
            case 1:
            case 2:
                backgroundImage = loadImage(ResourcePaths.dataFile1);
            default:
        }
    }

    /**
     * currentScreen goes to -1 so the next setScreen reloads; setScreen assigns the new screen
     * only after this call.
     */
    private static void releaseImages() {
        overlayImage = null;
        backgroundImage = null;
        System.gc();
        currentScreen = -1;
    }

    /**
     * Always enters loading for newState; with releasePrevious it also frees what the old state
     * held, judged by previousState. Fonts are disposed on every release, and load step 0 reloads
     * them for states that need one.
     */
    public final void changeState(int newState, boolean releasePrevious) {
        this.previousState = state;
        state = 0;
        this.pendingState = newState;
        loadStep = 0;
        this.loaded = false;
        if (releasePrevious) {
            int oldState = this.previousState;
            TextRenderer.disposeFonts();
            switch (oldState) {
                case 1:
                    this.titleImage = null;
                    // Leaving the title loads background screen 1 here, so the setScreen(1) call
                    // in load step 3 of the next state finds it current and skips the reload.
                    setScreen(1);
                    break;
                case 2:
                case 6:
                default:
                    break;
                case 3:
                    releaseImages();
                    break;
                case 4:
                    releaseImages();
                    this.buttonImage = null;
                    break;
                case 5:
                    releaseImages();
                    if (hud != null) {
                        hud.dispose();
                        hud = null;
                    }

                    this.panelImage = null;
                    this.buttonImage = null;
                    if (hud != null) {
                        hud.dispose();
                    }

                    this.messageImage = null;
                    this.boardImage = null;
                    break;
                case 7:
                    // Leaving gameplay drops the sound player and scene; loadSounds creates a new
                    // player for the next state that needs one.
                    SoundPlayer.releaseAll();
                    audio = null;
                    scene.release();
                    scene = null;
            }

            System.gc();
        }
    }

    /**
     * Duration is in milliseconds and passed to the MIDlet's display only when vibration is on.
     */
    public static void vibrate(int duration) {
        if (!vibrationEnabled) {
            return;
        }

        GameMidlet.midletDisplay
                .vibrate(duration);
    }

    // Mode 0 hides a button; modes 1 to 3 pick one of the three frames in the strip.
    public static void drawSideButtons(Graphics graphics, int leftMode, int rightMode) {
        // The strip holds three equal frames side by side: a 90 px strip gives 30 px buttons, the
        // left at x 2 and the right at x 240 - 30 - 1 = 209, both one pixel above the bottom edge.
        if (tileImage == null) {
            tileImage = loadImage(ResourcePaths.dataFile18);
            (leftBounds = new int[4])[2] = tileImage.getWidth() / 3;
            leftBounds[3] = tileImage.getHeight();
            leftBounds[0] = 2;
            leftBounds[1] = screenHeight - leftBounds[3] - 1;
            (rightBounds = new int[4])[2] = leftBounds[2];
            rightBounds[3] = leftBounds[3];
            rightBounds[0] = screenWidth - rightBounds[2] - 1;
            rightBounds[1] = screenHeight - rightBounds[3] - 1;
        }

        // Any nonzero mode other than 2 or 3 uses the first frame at source x 0.
        int leftSourceX = 0;
        int rightSourceX = 0;
        switch (leftMode) {
            case 1:
                leftSourceX = 0;
                break;
            case 2:
                leftSourceX = leftBounds[2];
                break;
            case 3:
                leftSourceX = leftBounds[2] << 1;
            default:
        }

        switch (rightMode) {
            case 1:
                rightSourceX = 0;
                break;
            case 2:
                rightSourceX = rightBounds[2];
                break;
            case 3:
                rightSourceX = rightBounds[2] << 1;
            default:
        }

        if (leftMode != 0) {
            drawImageRegion(graphics, tileImage, leftSourceX, 0,
                    leftBounds[2], leftBounds[3], leftBounds[0], leftBounds[1], 0, 0);
        }

        if (rightMode != 0) {
            drawImageRegion(graphics, tileImage, rightSourceX, 0,
                    rightBounds[2], rightBounds[3], rightBounds[0], rightBounds[1], 0, 0);
        }

    }

    /**
     * Uses the dialog's selected index as languageIndex, so the dialog entries must follow
     * languageOrder. Reloads the text table and saves the settings at once.
     */
    private void chooseLanguage() {
        languageIndex = this.dialog.getSelectedIndex();
        String suffix = "/" + languageSuffix();
        strings = new TextTable(suffix);
        this.dialog.refreshLabels();
        initHud();
        persistSettings(true);
        this.textHeight = -1;
    }

    /**
     * Turning sound off releases every player; turning it on starts track 0 only when playNow is
     * set, and audio must then exist. The dialog is refreshed so its labels show the new setting.
     */
    public final void toggleSound(boolean playNow) {
        if (soundEnabled) {
            soundEnabled = false;
            SoundPlayer.releaseAll();
        } else {
            soundEnabled = true;
            if (playNow) {
                audio.setTrack(0, true);
            }
        }

        if (this.dialog != null) {
            this.dialog.refreshLabels();
        }

    }

    /**
     * Falls back to a black fill when no background is loaded.
     */
    protected static void drawBackground(Graphics graphics) {
        if (backgroundImage == null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            drawImageCenteredX(graphics, backgroundImage, 0, 0, screenWidth);
        }
    }

    /**
     * A 200 ms vibration confirms that vibration was turned on; turning it off gives no feedback.
     */
    public final void toggleVibration() {
        vibrationEnabled = !vibrationEnabled;
        if (vibrationEnabled) {
            vibrate(200);
        }

        if (this.dialog != null) {
            this.dialog.refreshLabels();
        }

    }

    /**
     * A successful request also exits through state 6; if the request throws, the player stays in
     * the menu.
     */
    private void openWebsite() {
        try {
            GameMidlet.gameMidlet
                    .platformRequest("http://wap.gamestore.example");
            this.changeState(6, true);
        } catch (Exception e) {
        }
    }

    /**
     * The stack is created on first push with ten slots set to -1 and top -1, so the first push
     * lands at slot 0. Each push sets pendingMenu, so run enters that menu on its next frame.
     */
    private void pushMenu(int menu) {
        if (this.menuStack == null) {
            this.menuStack = new int[10];

            for (int i = 0; i < this.menuStack.length; ++i) {
                this.menuStack[i] = -1;
            }

            this.menuStackTop = -1;
        }

        this.menuStack[++this.menuStackTop] = menu;
        this.pendingMenu = this.menuStack[this.menuStackTop];
    }

    /**
     * The root at slot 0 is never removed. The freed slot goes back to -1 and the menu below is
     * set pending, so its set-up runs again.
     */
    private void popMenu() {
        if (this.menuStack != null && this.menuStackTop > 0) {
            this.menuStack[this.menuStackTop--] = -1;
            this.pendingMenu = this.menuStack[this.menuStackTop];
        }
    }

    /**
     * The overlay is loaded on first use; the second argument is not read, and the hud sits
     * centred at y -5.
     */
    private static void drawTitleBar(Graphics graphics, boolean unused, boolean withHud) {
        if (overlayImage == null) {
            overlayImage = loadImage(ResourcePaths.dataFile21);
        }

        drawImageCenteredX(graphics, overlayImage, 0, 0, screenWidth);
        if (withHud) {
            drawHud(graphics, centerX, -5);
        }

    }

    private void drawBoard(Graphics graphics) {
        drawImageCenteredX(graphics, this.boardImage, 0, 60, screenWidth);
    }

    /**
     * There are four help pages. messageImage is cleared so paint loads the new page's image, and
     * the text comes from four consecutive keys from firstHelpPage. After the last page it opens
     * the difficulty choice when helpOpensDifficulty is set, else it returns to the previous menu.
     */
    private void advancePage() {
        this.messageImage = null;
        this.pageDirty = true;
        ++this.pageIndex;
        if (this.pageIndex >= 4) {
            if (helpOpensDifficulty) {
                this.pushMenu(7);
            } else {
                this.popMenu();
            }
        } else {
            helpList.clear();
            helpList.addLine(getText(TextKeys.firstHelpPage + this.pageIndex));
        }

    }

    /**
     * Returns "" until a text table has been loaded.
     */
    public static String getText(int key) {
        return strings == null ? "" : strings.getText(key);
    }

    /**
     * Draws the whole image through drawRegion so a transform can apply; null images are skipped.
     */
    public static void drawImage(Graphics graphics, Image image, int x, int y, int transform, int anchor) {
        if (image != null) {
            drawImageRegion(graphics, image, 0, 0,
                    image.getWidth(), image.getHeight(), x, y, transform, anchor);
        }

    }

    public static void drawImageRegion(Graphics graphics, Image image, int sourceX, int sourceY, int width, int height, int x, int y, int transform, int anchor) {
        if (image == null) {
            return;
        }

        graphics.drawRegion(image, sourceX, sourceY, width,
                height, transform, x, y, anchor);
    }

    /**
     * The last argument is not read; draws untransformed with anchor 0, which MIDP treats as
     * top-left.
     */
    public static void drawImageAt(Graphics graphics, Image image, int x, int y, int unused) {
        if (image != null) {
            drawImage(graphics, image, x, y, 0, 0);
        }

    }

    /**
     * Horizontal position comes from width alone, starting at 0; vertical centring adds y. A 100
     * by 50 image in 240 by 320 lands at 70, 135.
     */
    public static void drawImageCenteredIn(Graphics graphics, Image image, int x, int y, int width, int height) {
        if (image != null) {
            drawImageAt(graphics, image, 0 + ((width >> 1) - (image.getWidth() >> 1)),
                    y + ((height >> 1) - (image.getHeight() >> 1)), 0);
        }

    }

    /**
     * A 200 px image across 240 px lands at x 120 - 100 = 20.
     */
    private static void drawImageCenteredX(Graphics graphics, Image image, int x, int y, int width) {
        if (image != null) {
            drawImageAt(graphics, image, 0 + ((width >> 1) - (image.getWidth() >> 1)),
                    y, 0);
        }

    }

    /**
     * Draws three rounded layers: a shadow shifted 3 px, a border 2 px wider on each side, then
     * the panel face; only x, y, width and height are read.
     */
    public static void drawPanel(Graphics graphics, int unusedA, int unusedB, int x, int y, int width, int height, boolean unusedFlag) {
        graphics.setColor(12829635);
        graphics.fillRoundRect(x + 3, y + 3, width, height, 15, 15);
        graphics.setColor(13149306);
        graphics.fillRoundRect(x - 2, y - 2, width + 4, height + 4, 15, 15);
        graphics.setColor(15984859);
        graphics.fillRoundRect(x, y, width, height, 15, 15);
    }

    // Image resources are stored without the PNG signature, so it is prepended before decoding.
    public static Image loadImage(String path) {
        try {
            // Copies the resource into memory one byte at a time; an IOException is printed and
            // gives null.
            InputStream in = instance.getClass().getResourceAsStream(path);
            ByteArrayOutputStream out;
            (out = new ByteArrayOutputStream()).write(new byte[]{-119, 80, 78, 71, 13, 10, 26, 10});

            int value;
            while ((value = in.read()) >= 0) {
                out.write(value);
            }

            in.close();
            Image image = Image.createImage(out.toByteArray(), 0, out.size());
            out.close();
            return image;
        } catch (IOException e) {
            System.out.println(e);
            return null;
        }
    }

    /**
     * Load steps run from 0 to 5, so six frames are spent in loading before the target state
     * starts.
     */
    private static boolean isLoadDone() {
        return loadStep >= 6;
    }

    /**
     * Only gameplay has work at step 2; any exception is printed and loading carries on to the
     * next step.
     */
    private static void preloadState(int targetState) {
        try {
            switch (targetState) {
                case 7:
                    scene.createObjects();
                default:
            }

            System.gc();
        } catch (Exception e) {
            System.out.println(
                    "Error en carga de sprites para el estado " + targetState);
            e.printStackTrace();
        }
    }

    private void loadStateAssets(int targetState) {
        try {
            switch (targetState) {
                case 1:
                    this.titleImage = loadImage(ResourcePaths.dataFile10);
                    break;
                case 2:
                    setScreen(1);
                    this.boardImage = loadImage(ResourcePaths.dataFile15);
                    break;
                case 3:
                    setScreen(1);
                    overlayImage = loadImage(ResourcePaths.dataFile21);
                    initHud();
                    if (this.boardImage == null) {
                        this.boardImage = loadImage(ResourcePaths.dataFile15);
                    }

                    // The board size is stored for later layout: menus take their text width from
                    // it.
                    Layout.boardSize[0] = this.boardImage.getWidth();
                    Layout.boardSize[1] = this.boardImage.getHeight();
                    break;
                case 4:
                    setScreen(0);
                    this.buttonImage = loadImage(ResourcePaths.dataFile20);
                    break;
                case 5:
                    setScreen(1);
                    initHud();
                    if (this.boardImage == null) {
                        this.boardImage = loadImage(ResourcePaths.dataFile15);
                    }
                // State 5 falls through to the break with no further loading.
                case 6:
                default:
                    break;
                case 7:
                    scene.loadImages();
            }

            System.gc();
        } catch (Exception e) {
            System.out.println(
                    "Error en carga de sprites para el estado " + targetState);
            e.printStackTrace();
        }
    }

    /**
     * Creates a player if none exists, which happens after gameplay has released it. Targets 4 and
     * 5 also set playPending so their first frame starts track 0.
     */
    private static void loadSounds(int targetState) {
        if (audio == null) {
            audio = new SoundPlayer();
        }

        try {
            switch (targetState) {
                case 4:
                    playPending = true;
                    audio.play(0);
                    break;
                case 5:
                    playPending = true;
                    audio.play(0);
                    break;
                case 6:
                default:
                    break;
                case 7:
                    audio.play(1);
            }

            System.gc();
        } catch (Exception e) {
            System.out.println(
                    "Error en carga de sprites para el estado " + targetState);
            e.printStackTrace();
        }
    }

    protected static boolean persistSettings(boolean save) {
        RecordStore store = null;
        RecordEnumeration records = null;
        boolean success = false;

        try {
            // Layout is language index, help seen flag, maxChoice and vibration flag, one signed
            // byte each. A languageIndex of -1 reads back as -1; maxChoice must stay in -128..127.
            byte[] data = new byte[4];
            // Opens the settings store, creating it if absent; a single record holds all settings.
            store = RecordStore.openRecordStore("rodeoSetts", true);
            records = store.enumerateRecords(null, null,
                    false);
            if (save) {
                data[0] = (byte) languageIndex;
                data[1] = (byte) (helpSeen ? 1 : 0);
                data[2] = (byte) maxChoice;
                data[3] = (byte) (vibrationEnabled ? 1 : 0);
                // An existing record is overwritten in place, so the store never holds more than
                // the one record written here.
                if (records.hasNextElement()) {
                    store.setRecord(records.nextRecordId(), data, 0,
                            data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }

                success = true;
                return success;
            }

            try {
                // An empty store makes nextRecordId throw, which sends a first run into the
                // rewrite below.
                byte[] record = store.getRecord(records.nextRecordId());
                languageIndex = record[0];
                helpSeen = record[1] != 0;
                maxChoice = record[2];
                vibrationEnabled = record[3] != 0;
                success = true;
            } catch (Exception e) {
                // Missing or broken record: rewrite it with the current values.
                records.reset();
                if (records != null) {
                    records.destroy();
                    records = null;
                }

                if (store != null) {
                    try {
                        store.closeRecordStore();
                    } catch (RecordStoreException ignored) {
                    }

                    store = null;
                }

                // The rewrite saves before vibration is switched on, so the stored vibration byte
                // keeps its earlier value until the next save.
                persistSettings(true);
                vibrationEnabled = true;
            }
        } catch (RecordStoreException e) {
        } finally {
            if (records != null) {
                records.destroy();
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
            }

            System.gc();
        }

        return success;
    }

    public static boolean persistRanking(boolean save) {
        boolean success = false;
        RecordStore store = null;
        RecordEnumeration records = null;

        try {
            int tab;
            // First call only: every tab starts as ten "---" names with score 0, and the title is
            // set for tab 0.
            if (names == null) {
                scores = new int[3][10];
                names = new String[3][10];

                for (tab = 0; tab < scores.length; ++tab) {
                    for (int slot = 0; slot < names[tab].length; ++slot) {
                        names[tab][slot] = "---";
                    }
                }

                setRankTab(0);
            }

            store = RecordStore.openRecordStore("RODEORANK", true);
            records = store.enumerateRecords(null, null,
                    false);
            int slot;
            if (save) {
                // Saving deletes every record and writes 30 new ones, tab 0 to 2 and slot 0 to 9
                // in order, which the read below relies on.
                records.reset();
                tab = records.numRecords();

                for (slot = 0; slot < tab; ++slot) {
                    store.deleteRecord(records.nextRecordId());
                }

                // Each record holds the name bytes followed by a 16-bit score.
                for (slot = 0; slot < 3; ++slot) {
                    for (int entry = 0; entry < 10; ++entry) {
                        int score = scores[slot][entry];
                        // A score keeps only its low 16 bits: name "AB" with score 300 is stored
                        // as 65, 66, 1, 44.
                        byte[] scoreBytes = new byte[]{(byte) (score >> 8 & 255),
                                (byte) score};
                        byte[] data = new byte[(names[slot][entry].getBytes())
                                .length + scoreBytes.length];

                        int i;
                        for (i = 0; i < names[slot][entry].getBytes().length;
                             ++i) {
                            data[i] = names[slot][entry].getBytes()[i];
                        }

                        data[i] = scoreBytes[0];
                        data[i + 1] = scoreBytes[1];
                        store.addRecord(data, 0, data.length);
                    }
                }

                success = true;
                return success;
            }

            // Reads in the reverse of the write order, starting at tab 2 entry 9. Record ids go up
            // by one per record added, so the last save's records run down from the id before the
            // next one.
            int recordId = store.getNextRecordID();
            for (tab = 2; tab >= 0; --tab) {
                for (slot = 9; slot >= 0; --slot) {
                    try {
                        // On a first run the store is empty, the next id is 1, and reading id 0
                        // throws, which writes the default tables.
                        byte[] record = store.getRecord(--recordId);
                        byte[] nameBytes = new byte[record.length - 2];
                        byte[] scoreBytes = new byte[2];
                        String name = "";

                        int i;
                        for (i = 0; i < (nameBytes.length); ++i) {
                            nameBytes[i] = record[i];
                            // Each stored byte becomes one char of the name.
                            name = name + (char) nameBytes[i];
                        }

                        scoreBytes[0] = record[i];
                        scoreBytes[1] = record[i + 1];
                        names[tab][slot] = name;
                        // Bytes are read as unsigned, so 1 and 44 give 256 + 44 = 300 and the
                        // range is 0 to 65535.
                        scores[tab][slot] = ((scoreBytes[0] & 255) << 8)
                                + (scoreBytes[1] & 255);
                    } catch (Exception e) {
                        // Any failed record rewrites the tables as they now stand, keeping entries
                        // already read in this pass, and the call returns false.
                        persistRanking(true);
                        records.reset();
                        if (records != null) {
                            records.destroy();
                            records = null;
                        }

                        if (store != null) {
                            try {
                                store.closeRecordStore();
                            } catch (RecordStoreException ignored) {
                            }

                            store = null;
                        }
                        return false;
                    }
                }
            }

            success = true;
        } catch (RecordStoreException e) {
        } finally {
            if (records != null) {
                records.destroy();
            }

            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
            }

            System.gc();
        }

        return success;
    }

    /**
     * Switching tabs also scrolls back to the top and fetches that tab's title.
     */
    private static void setRankTab(int tab) {
        rankTab = tab;
        scrollY = 80;
        rankTitle = rankTitleFor(rankTab);
    }

    /**
     * Tabs 0 to 2 have titles; any other value gives "".
     */
    public static String rankTitleFor(int tab) {
        switch (tab) {
            case 0:
                return getText(TextKeys.firstRankingTitle);
            case 1:
                return getText(TextKeys.secondRankingTitle);
            case 2:
                return getText(TextKeys.thirdRankingTitle);
            default:
                return "";
        }
    }

    /**
     * Draws the tab title, two side panels and the visible entries clipped to the list area, with
     * arrows when there is more above or below.
     */
    private void drawRanking(Graphics graphics) {
        if (this.panelImage == null) {
            this.panelImage = loadImage(ResourcePaths.dataFile16);
        }

        TextRenderer.setFontIndex(0);
        textRenderer.drawWrapped(graphics, rankTitle, centerX, 15, 1, screenWidth - 20,
                0);
        // Panels are centred vertically; the right one is drawn with transform 3, rotated 180
        // degrees, and both move with shake in opposite directions.
        int panelY = centerY - (this.panelImage.getHeight() >> 1);
        drawImage(graphics, this.panelImage, 10 + shake, panelY, 0, 0);
        drawImage(graphics, this.panelImage, screenWidth - 10 - this.panelImage.getWidth() - shake,
                panelY, 3, 0);
        rankY = scrollY + 5;
        if (scrollY < 80) {
            drawImage(graphics, this.arrowImage, centerX - (this.arrowImage.getWidth() >> 1), 80 - this.arrowImage.getHeight() - shake, 0, 0);
        }

        // Entries draw only between y 80 and 30 px above the bottom edge.
        graphics.setClip(10, 80, screenWidth - 20,
                screenHeight - 30 - 80);

        // Each entry takes two line heights plus 10 px, so 12 px lines give 34 px per entry; the
        // loop stops once rankY passes the bottom limit.
        for (int i = 0; i < names[rankTab].length && rankY <= screenHeight - 30; ++i) {
            TextRenderer.setFontIndex(0);
            textRenderer.drawTextAligned(graphics, names[rankTab][i], centerX,
                    rankY, 1, 1);
            rankY += TextRenderer.getLineHeight();
            TextRenderer.setFontIndex(0);
            // A score of zero shows the name line only.
            if (scores[rankTab][i] > 0) {
                textRenderer.drawText(graphics, "" + scores[rankTab][i], centerX,
                        rankY, 1);
            }

            rankY += TextRenderer.getLineHeight() + 10;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (rankY > screenHeight - 30) {
            drawImage(graphics, this.arrowImage, centerX - (this.arrowImage.getWidth() >> 1),
                    screenHeight - 30 + shake, 3, 0);
        }

        drawSideButtons(graphics, 3, 0);
    }

    /**
     * Returns the first slot whose score the new one strictly beats, so ties rank below: with 500,
     * 300, 300, 0 a score of 300 gets slot 3. A score of 0 against empty slots returns -1. Loads
     * the tables first if they do not exist.
     */
    public static int findRankSlot(int tab, int score) {
        if (scores == null) {
            persistRanking(false);
        }

        for (int i = 0; i < scores[tab].length; ++i) {
            if (score > scores[tab][i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Shifts entries down from the slot and drops slot 9: for slot 3, entries 3 to 8 move to 4 to
     * 9. Nothing changes when findRankSlot returns -1.
     */
    public static void insertScore(int tab, int score, String name) {
        int slot;
        if ((slot = findRankSlot(tab, score)) == -1) {
            return;
        }

        for (int i = 9; i > slot; --i) {
            scores[tab][i] = scores[tab][i - 1];
            names[tab][i] = names[tab][i - 1];
        }

        scores[tab][slot] = score;
        names[tab][slot] = name;
    }
}
