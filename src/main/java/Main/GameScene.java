/*
 * Runs one play session as a state machine that the owner calls through update and render once per
 * frame. The state codes are 1 for the pause menu, 2 for the round intro, 3 for active play, 4 for
 * a fall, 5 for the ending, 6 for a won round and 8 for ranking name entry. The setup order is the
 * constructor, createObjects, loadImages and then reset; the first update then calls startRound.
 * During play, held up and down keys build a signed momentum that moves the swing and scrolls five
 * parallax layers, and surviving the round timer wins the round. Several states reuse one timer
 * field and a single message box that opens and closes over a few frames.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.KeyState;
import unnamed.SoundPlayer;
import unnamed.TextRenderer;

public final class GameScene {
    private GameCanvas game;
    /**
     * Holds one of 1, 2, 3, 4, 5, 6 or 8, and update and render both branch on it. startRound and
     * pause also write it directly, so setState is not the only way it changes.
     */
    private int state;
    /**
     * One-shot flag. playEffect, setState and resume set it, and the first update of the state
     * that reads it clears it, so audio or a shake reset runs once per entry.
     */
    private boolean justEntered;

    private int difficulty;
    private int round;
    /**
     * The round length in seconds from bull.getRoundTime. It also decides how often the clock
     * sprite moves to its next frame.
     */
    private int roundLimit;
    private int lives;
    private int timeLeft;
    /**
     * The score banked at the end of each won round. startRound copies it into roundScore.
     */
    private int totalScore;
    /**
     * The running score shown during play. It starts from totalScore, so the value on screen is
     * cumulative, and setState(4) zeroes it on a fall.
     */
    private int roundScore;
    private boolean won;

    private Swing swing;
    private Animal bull;

    /**
     * A timer reused by several states: the entry time in states 2, 4, 5 and 6, the last
     * one-second tick in state 3, and the last key press during name entry in state 8.
     */
    private long stateStartTime;
    private long lastTrickTime;
    /**
     * While true, the next update calls startRound before the state switch. reset sets it again
     * for a new session.
     */
    private boolean firstEntry;
    private int previousState;
    private Image overlayImage;

    /**
     * Signed speed passed to swing.move each frame. Up lowers it, down raises it, and without held
     * input it decays one step toward zero every 50 ms.
     */
    private int momentum;
    private long lastInputTime;
    private boolean vibrationPending;
    private boolean fadedOut;
    private boolean endingPending;
    private Image endingImage;
    private boolean backgroundVisible;

    private Image backgroundImage;
    private Image groundImage;
    private Image bushImage;
    private Image hillImage;
    /**
     * Each layer array holds six values: [0] the tile width, [1] the tile height, [2] the
     * horizontal offset, kept inside (-width, width) by the wrap in update, [3] the y position,
     * and [4] and [5] the x and y shake offsets added while state 4 shakes the screen.
     */
    private int[] backgroundScroll;
    private int[] groundScroll;
    private int[] bushScroll;
    private int[] hillScroll;
    private int[] cloudScroll;
    private long lastScrollTime;

    private boolean messageActive;
    private int messageX;
    private int messageY;
    private int messageWidth;
    private int messageHeight;
    private String message;
    private int messageFont;
    /**
     * The pixel height of the box opened so far. drawMessage grows it from 0 toward messageHeight
     * while the message is active and shrinks it back to 0 after.
     */
    private int messageRevealed;
    private Image scorePanelImage;
    private Image lifeImage;
    private Image clockImage;
    /**
     * Holds x, y, width and a height of twice the panel image, because render draws the image
     * twice, one below the other.
     */
    private int[] scorePanelRect;
    private int[] lifeIconSize;
    /**
     * Holds x, y, frame width and frame height of the clock strip. clockFrame picks which frame is
     * cut out of that strip.
     */
    private int[] clockRect;
    private int clockFrame;
    /**
     * Counts seconds since clockFrame last advanced.
     */
    private int secondTicks;

    /**
     * The 0-based ranking slot from GameCanvas.findRankSlot. The name entry message shows it as
     * rank + 1.
     */
    private static int rank;
    private static boolean nameEntered;
    private static int maxNameLength = 6;

    private static String playerName;
    /**
     * The keyChars row being cycled, or -1 when the next key press should append a new character.
     */
    private static int lastKeyIndex;
    private static int keyCycle;
    // Characters cycled through by each numeric key during name entry
    private static char[][] keyChars = new char[][]{
        {'.', ',', '?', '!', '*', '+', '-'},
        {' ', '1'},
        {'A', 'B', 'C', '2'},
        {'D', 'E', 'F', '3'},
        {'G', 'H', 'I', '4'},
        {'J', 'K', 'L', '5'},
        {'M', 'N', 'O', '6', 'Ñ'},
        {'P', 'Q', 'R', 'S', '7'},
        {'T', 'U', 'V', '8'},
        {'W', 'X', 'Y', 'Z', '9'}
    };

    /**
     * Only allocates the six-slot layer arrays and stores its inputs. The swing, the bull and the
     * images come later through createObjects and loadImages.
     */
    public GameScene(GameCanvas game, int difficulty) {
        this.firstEntry = true;
        this.backgroundScroll = new int[6];
        this.groundScroll = new int[6];
        this.bushScroll = new int[6];
        this.hillScroll = new int[6];
        this.cloudScroll = new int[6];
        this.momentum = 0;
        this.game = game;
        this.difficulty = difficulty;
    }

    /**
     * Starts a fresh session with 3 lives, round 0 and zero scores. Setting firstEntry makes the
     * next update call startRound, which rebuilds the layers and the intro message.
     */
    public final void reset() {
        this.round = 0;
        this.lives = 3;
        this.roundScore = 0;
        this.totalScore = 0;
        this.won = false;
        this.firstEntry = true;
        this.justEntered = false;
        TextRenderer.setFontIndex(0);
    }

    /**
     * All audio is stopped and garbage collected before the new sound plays. justEntered is set
     * here, and the states use it as a one-shot flag on their next update. Indices 0 and 1 play
     * audio 1 and 0, while 2 and 3 play their own index. Any other index only stops audio.
     */
    private void playEffect(int index) {
        GameCanvas.audio.stopAll();
        collectGarbage();
        this.justEntered = true;
        switch (index) {
            case 0:
                GameCanvas.audio.play(1);
                break;
            case 1:
                GameCanvas.audio.play(0);
                break;
            case 2:
                GameCanvas.audio.play(2);
                break;
            case 3:
                GameCanvas.audio.play(3);
                break;
        }
    }

    /**
     * This must run after createObjects, since it starts the bull and swing animations.
     * backgroundVisible stays false until startRound fills the scroll arrays.
     */
    public final void loadImages() {
        this.backgroundImage = GameCanvas.loadImage(ResourcePaths.dataFile2);
        this.hillImage = GameCanvas.loadImage(ResourcePaths.dataFile0);
        this.groundImage = GameCanvas.loadImage(ResourcePaths.dataFile4);
        this.bushImage = GameCanvas.loadImage(ResourcePaths.dataFile3);
        this.backgroundVisible = false;
        this.bull.startAnimation();
        this.swing.m_Sprite.reset();
        this.scorePanelImage = GameCanvas.loadImage(ResourcePaths.dataFile11);
        this.scorePanelRect = new int[4];
        this.scorePanelRect[0] = Layout.margin[0];
        this.scorePanelRect[1] = Layout.margin[1];
        this.scorePanelRect[2] = this.scorePanelImage.getWidth();
        // Doubled because the panel image is drawn twice: the second copy sits scorePanelRect[3]
        // >> 1 pixels lower, which is one image height.
        this.scorePanelRect[3] = this.scorePanelImage.getHeight() << 1;
        this.lifeImage = GameCanvas.loadImage(ResourcePaths.dataFile12);
        this.lifeIconSize = new int[2];
        this.lifeIconSize[0] = this.lifeImage.getWidth();
        this.lifeIconSize[1] = this.lifeImage.getHeight();
        this.clockImage = GameCanvas.loadImage(ResourcePaths.dataFile17);
        this.clockRect = new int[4];
        // The clock image is a strip of six frames. A 120-pixel-wide strip gives 20-pixel frames,
        // and clockFrame * 20 selects one of them.
        this.clockRect[2] = this.clockImage.getWidth() / 6;
        this.clockRect[3] = this.clockImage.getHeight();
        // Aligns the clock's right edge one margin in from the screen's right edge.
        this.clockRect[0] = GameCanvas.screenWidth - (this.clockRect[2] + Layout.margin[0]);
        this.clockRect[1] = Layout.margin[1];
    }

    /**
     * The bull takes a reference to the swing and the current round, so the swing must be built
     * first. loadImages then depends on both objects existing.
     */
    public final void createObjects() {
        this.swing = new Swing(Layout.bullPosition[0], Layout.bullPosition[1], this.difficulty);
        this.bull = new Animal(this.difficulty, this.round, this.swing, Layout.bullPosition[0], Layout.bullPosition[1]);
    }

    /**
     * Asks the VM to collect garbage and sleeps 20 ms to give it time. Any exception, including an
     * interrupted sleep, is ignored.
     */
    private static void collectGarbage() {
        try {
            System.gc();
            Thread.sleep(20);
        } catch (Exception e) {
        }
    }

    /**
     * Drops references so the images and arrays can be reclaimed. The null checks let the bull and
     * the swing be disposed at most once, even if state 5 already cleared the bull.
     */
    final void release() {
        this.hillScroll = null;
        this.cloudScroll = null;
        this.backgroundScroll = null;
        this.groundScroll = null;
        if (this.bull != null) {
            this.bull.dispose();
            this.bull = null;
        }
        if (this.swing != null) {
            this.swing.dispose();
            this.swing = null;
        }
        this.endingImage = null;
        this.scorePanelImage = null;
        this.lifeImage = null;
        this.scorePanelRect = null;
        this.lifeIconSize = null;
        this.hillImage = null;
        this.backgroundImage = null;
        this.groundImage = null;
        this.overlayImage = null;
        this.message = null;
        collectGarbage();
    }

    /**
     * Sets the state and runs its entry actions. State 2 is rebuilt entirely by startRound, and
     * any code not listed has no entry action.
     */
    private void setState(int newState) {
        this.state = newState;
        switch (this.state) {
            case 2:
                startRound();
                return;
            case 3:
                // Starts the one-second timer and arms the trick cooldown, so the first trick is
                // accepted only after 2 s of play. Momentum starts at zero each time play begins.
                this.stateStartTime = GameCanvas.now;
                this.bull.activate();
                this.swing.startMoving();
                this.momentum = 0;
                this.lastTrickTime = this.stateStartTime;
                this.justEntered = true;
                playEffect(1);
                return;
            case 4:
                // A fall discards the points gained this round. startRound later restores
                // roundScore from totalScore, and the lost life is counted here, before state 4
                // checks lives to pick its message.
                this.roundScore = 0;
                this.stateStartTime = GameCanvas.now;
                this.lives--;
                playEffect(3);
                this.vibrationPending = true;
                this.justEntered = true;
                this.bull.deactivate();
                return;
            case 5:
                if (this.swing != null) {
                    this.swing.dispose();
                }
                // This time also includes the fade, so the 4 s auto-close in update counts from
                // the start of the fade. endingPending and fadedOut together control the one-time
                // swap to the ending screen.
                this.stateStartTime = GameCanvas.now;
                this.fadedOut = false;
                this.endingPending = true;
                break;
            case 6:
                playEffect(2);
                this.stateStartTime = GameCanvas.now;
                showMessage(GameCanvas.getText(TextKeys.ROUND_WON), 0, 20, 200);
                this.swing.reset();
                this.bull.deactivate();
                return;
            case 8:
                // Clears the name and the multi-tap state, so each visit to name entry starts
                // empty.
                playerName = "";
                lastKeyIndex = -1;
                keyCycle = 0;
                this.stateStartTime = GameCanvas.now;
                nameEntered = false;
                showMessage(new StringBuffer().append(GameCanvas.getText(TextKeys.PLACE_REACHED)).append(" ").append(rank + 1).toString(), 0, GameCanvas.centerY, 220);
                // showMessage treats y as the top edge, so raising it by half the box height
                // centres the box. For example, centerY 160 with a 40-pixel message gives a top of
                // 140.
                this.messageY -= this.messageHeight >> 1;
                playTrack(2);
                return;
            default:
                return;
        }
    }

    /**
     * Advances the current state by one frame. Many branches return early, so at most one state's
     * logic runs per call, and a setState call ends that frame's work.
     */
    public final void update() {
        if (this.firstEntry) {
            startRound();
        }
        switch (this.state) {
            case 1:
                // Menu item IDs from the dialog map to sound and vibration toggles, two
                // changeState targets and resume. IDs not handled here do nothing.
                if (game.dialog.handlePointer()) {
                    switch (game.dialog.getSelectedItem()) {
                        case 16:
                            game.toggleSound(false);
                            return;
                        case 17:
                            game.toggleVibration();
                            return;
                        case 21:
                            game.changeState(6, true);
                            return;
                        case 30:
                            resume();
                            return;
                        case 31:
                            game.changeState(5, true);
                            return;
                        default:
                            return;
                    }
                } else if (KeyState.isSoftLeft()) {
                    resume();
                    return;
                } else {
                    return;
                }
            case 2:
                // Track 1 starts once the intro box is fully open. The justEntered flag set by
                // playEffect in startRound keeps it to one start per intro.
                if (isMessageDone() && this.justEntered) {
                    this.justEntered = false;
                    playTrack(1);
                }
                this.bull.update();
                // Moving with zero momentum keeps the swing updating without pushing it during the
                // intro.
                this.swing.move(0);
                // The start message closes by itself after 3 s. A confirm starts play at any
                // time.
                if (GameCanvas.now - this.stateStartTime > 3000) {
                    this.messageActive = false;
                }
                if (KeyState.isConfirm()) {
                    this.messageActive = false;
                    setState(3);
                    return;
                }
                return;
            case 3:
                int vertical;
                int[] scroll;
                if (KeyState.isSoftLeft()) {
                    pause();
                    return;
                }
                if (this.justEntered) {
                    this.justEntered = false;
                    // justEntered is set on entry through playEffect and by resume, so the
                    // gameplay track starts once on entry and again after a pause.
                    GameCanvas.audio.setTrack(0, true);
                }
                // Each time 1000 ms pass, timeLeft drops by one and the timer restarts from now.
                // For example, with a roundLimit of 60 the clock frame advances after every 11
                // ticks, because secondTicks must exceed 60 / 6 = 10. The round is won on the tick
                // that takes timeLeft below 0, one second after 0 is shown. Every other tick adds
                // 10 points.
                if (GameCanvas.now - this.stateStartTime >= 1000) {
                    this.timeLeft--;
                    this.stateStartTime = GameCanvas.now;
                    this.secondTicks++;
                    if (this.timeLeft > 0 && this.secondTicks > this.roundLimit / 6) {
                        this.secondTicks = 0;
                        this.clockFrame++;
                    }
                    if (this.timeLeft < 0) {
                        this.timeLeft = 0;
                        setState(6);
                        return;
                    }
                    this.roundScore += 10;
                }
                // Up takes priority over down, and a trick is checked only when neither is held.
                boolean up = GameCanvas.input.isUpHeld();
                boolean down = GameCanvas.input.isDownHeld();
                boolean trick = KeyState.isConfirmOrFive();
                if (up) {
                    this.momentum--;
                    this.lastInputTime = GameCanvas.now;
                } else if (down) {
                    this.momentum++;
                    this.lastInputTime = GameCanvas.now;
                } else if (trick && GameCanvas.now - this.lastTrickTime > 2000) {
                    // Here vertical is a success flag. A trick is accepted only when the swing
                    // sprite shows frame 4 and the position is strictly between 60 and 80. The
                    // sprite then jumps to a frame from RandomUtil.randomInRange(1, 3).
                    vertical = 0;
                    if (this.swing.m_Sprite.getFrame() == 4) {
                        if (this.swing.m_nPosition > 60) {
                            if (this.swing.m_nPosition < 80) {
                                this.swing.m_Sprite.gotoFrame(RandomUtil.randomInRange(1, 3));
                                vertical = 1;
                            }
                        }
                    }
                    if (vertical != 0) {
                        this.momentum = 0;
                        this.lastTrickTime = GameCanvas.now;
                        this.lastInputTime = GameCanvas.now;
                        // Trick points scale with difficulty; for example, difficulty 2 gives 5 *
                        // 3 = 15.
                        this.roundScore += 5 * (this.difficulty + 1);
                    }
                }
                // lastInputTime is refreshed while a direction is held, so decay starts only 50 ms
                // after input stops and then removes one step per 50 ms. A momentum of 6 returns
                // to 0 in about 300 ms.
                if (GameCanvas.now - this.lastInputTime > 50) {
                    if (this.momentum > 0) {
                        this.momentum--;
                    }
                    if (this.momentum < 0) {
                        this.momentum++;
                    }
                    this.lastInputTime = GameCanvas.now;
                }
                this.bull.update();
                // A pending bull bonus is applied in the direction of the swing's side:
                // subtracted below position 70, added at 70 or above.
                vertical = this.bull.takePendingBonus();
                if (vertical != 0) {
                    if (this.swing.m_nPosition < 70) {
                        this.momentum -= vertical;
                    } else {
                        this.momentum += vertical;
                    }
                }
                this.swing.move(this.momentum);
                // From here on, vertical is the momentum's size and i is a 0-or-1 step granted
                // once per 200 ms. At |momentum| 6, ground and bushes move 8 px, hills move 4 px,
                // the background moves 2 px plus i, and clouds move i. Position exactly 70 scrolls
                // nothing.
                vertical = RandomUtil.absolute(this.momentum);
                int i = 0;
                if (GameCanvas.now - this.lastScrollTime > 200) {
                    i = 1;
                    this.lastScrollTime = GameCanvas.now;
                }
                // Parallax layers scroll at different speeds depending on the swing side
                if (this.swing.m_nPosition < 70) {
                    scroll = this.backgroundScroll;
                    scroll[2] = scroll[2] - (i + (vertical / 3));
                    scroll = this.groundScroll;
                    scroll[2] = scroll[2] - (vertical + 2);
                    scroll = this.bushScroll;
                    scroll[2] = scroll[2] - (vertical + 2);
                    scroll = this.hillScroll;
                    scroll[2] = scroll[2] - ((vertical / 2) + 1);
                    scroll = this.cloudScroll;
                    scroll[2] = scroll[2] - i;
                } else {
                    if (this.swing.m_nPosition > 70) {
                        scroll = this.backgroundScroll;
                        scroll[2] = scroll[2] + (i + (vertical / 3));
                        scroll = this.groundScroll;
                        scroll[2] = scroll[2] + (vertical + 2);
                        scroll = this.bushScroll;
                        scroll[2] = scroll[2] + (vertical + 2);
                        scroll = this.hillScroll;
                        scroll[2] = scroll[2] + ((vertical / 2) + 1);
                        scroll = this.cloudScroll;
                        scroll[2] = scroll[2] + i;
                    }
                }
                // Wraps each offset back by one tile width so it stays inside (-width, width),
                // which the two-slice drawing in render relies on. For example, with a width of
                // 240, an offset of 245 becomes 5 and -250 becomes -10.
                if (this.backgroundScroll[2] >= this.backgroundScroll[0]) {
                    scroll = this.backgroundScroll;
                    scroll[2] = scroll[2] - this.backgroundScroll[0];
                } else if (this.backgroundScroll[2] <= (-this.backgroundScroll[0])) {
                    scroll = this.backgroundScroll;
                    scroll[2] = scroll[2] + this.backgroundScroll[0];
                }
                if (this.groundScroll[2] >= this.groundScroll[0]) {
                    scroll = this.groundScroll;
                    scroll[2] = scroll[2] - this.groundScroll[0];
                } else if (this.groundScroll[2] <= (-this.groundScroll[0])) {
                    scroll = this.groundScroll;
                    scroll[2] = scroll[2] + this.groundScroll[0];
                }
                if (this.bushScroll[2] >= this.bushScroll[0]) {
                    scroll = this.bushScroll;
                    scroll[2] = scroll[2] - this.bushScroll[0];
                } else if (this.bushScroll[2] <= (-this.bushScroll[0])) {
                    scroll = this.bushScroll;
                    scroll[2] = scroll[2] + this.bushScroll[0];
                }
                if (this.hillScroll[2] >= this.hillScroll[0]) {
                    scroll = this.hillScroll;
                    scroll[2] = scroll[2] - this.hillScroll[0];
                } else if (this.hillScroll[2] <= (-this.hillScroll[0])) {
                    scroll = this.hillScroll;
                    scroll[2] = scroll[2] + this.hillScroll[0];
                }
                if (this.cloudScroll[2] >= this.cloudScroll[0]) {
                    scroll = this.cloudScroll;
                    scroll[2] = scroll[2] - this.cloudScroll[0];
                } else if (this.cloudScroll[2] <= (-this.cloudScroll[0])) {
                    scroll = this.cloudScroll;
                    scroll[2] = scroll[2] + this.cloudScroll[0];
                }
                // When the swing stops running, the player has fallen, and state 4 takes over.
                if (!this.swing.isRunning()) {
                    setState(4);
                    return;
                }
                return;
            case 4:
                this.bull.update();
                this.swing.move(0);
                // Between 0.5 s and 1.5 s after entering state 4, the bull jitters and the layers
                // take random shake offsets in [4] and [5]. vibrationPending lets the vibration fire
                // only once. The else branch also runs before 500 ms, so its justEntered block
                // runs on the first frame of state 4.
                if (GameCanvas.now - this.stateStartTime > 500 && GameCanvas.now - this.stateStartTime < 1500) {
                    if (this.vibrationPending) {
                        GameCanvas.vibrate(900);
                        this.vibrationPending = false;
                    }
                    this.bull.jitter();
                    this.backgroundScroll[4] = RandomUtil.randomInRange(-1, 1);
                    this.backgroundScroll[5] = RandomUtil.randomInRange(-1, 1);
                    this.groundScroll[4] = RandomUtil.randomInRange(-2, 2);
                    this.groundScroll[5] = RandomUtil.randomInRange(-2, 2);
                    this.bushScroll[4] = RandomUtil.randomInRange(-2, 2);
                    this.bushScroll[5] = RandomUtil.randomInRange(-2, 2);
                    this.hillScroll[4] = RandomUtil.randomInRange(-2, 2);
                    this.hillScroll[5] = RandomUtil.randomInRange(-2, 2);
                    return;
                } else {
                    if (this.justEntered) {
                        this.backgroundScroll[4] = 0;
                        this.backgroundScroll[5] = 0;
                        this.groundScroll[4] = 0;
                        this.groundScroll[5] = 0;
                        this.bushScroll[4] = 0;
                        this.bushScroll[5] = 0;
                        this.hillScroll[4] = 0;
                        this.hillScroll[5] = 0;
                        this.justEntered = false;
                        GameCanvas.audio.stopAll();
                        playTrack(3);
                    }
                    // messageActive stays true once the message is shown, so the fall or no-lives
                    // text is built only once per entry. The choice depends on the life already
                    // removed in setState(4).
                    if (!this.messageActive) {
                        if (this.lives > 0) {
                            showMessage(GameCanvas.getText(TextKeys.FALL), 0, 20, 200);
                        } else {
                            showMessage(GameCanvas.getText(TextKeys.NO_LIVES_LEFT), 0, 20, 200);
                        }
                    }
                    // Confirm counts only after the box is fully open. With lives left, the same
                    // round index restarts through startRound; otherwise the ending begins.
                    if (isMessageDone() && KeyState.isConfirm()) {
                        this.messageActive = false;
                        if (this.lives > 0) {
                            setState(2);
                            return;
                        } else {
                            setState(5);
                            return;
                        }
                    }
                    return;
                }
            case 5:
                // GameCanvas.hud may be null before initHud runs in the swap below, hence the
                // check.
                if (GameCanvas.hud != null) {
                    GameCanvas.hud.advance();
                }
                // Render fades to black until fadedOut is set. The next update then drops the
                // gameplay images and layers, loads the ending image for a win or a loss, and
                // shows the end message. endingPending makes this happen once.
                if (this.fadedOut && this.endingPending) {
                    if (this.bull != null) {
                        this.bull.dispose();
                        this.bull = null;
                    }
                    this.backgroundImage = null;
                    this.groundImage = null;
                    this.bushImage = null;
                    this.hillImage = null;
                    this.hillScroll = null;
                    this.backgroundScroll = null;
                    this.groundScroll = null;
                    this.backgroundVisible = false;
                    this.scorePanelImage = null;
                    this.lifeImage = null;
                    this.clockImage = null;
                    this.scorePanelRect = null;
                    this.lifeIconSize = null;
                    collectGarbage();
                    this.endingPending = false;
                    // The ending image and the message text both depend on won, which only state 6
                    // sets, after the third round.
                    this.endingImage = GameCanvas.loadImage(this.won ? ResourcePaths.dataFile9 : ResourcePaths.dataFile8);
                    GameCanvas.setScreen(1);
                    TextRenderer.setFontIndex(0);
                    GameCanvas.initHud();
                    showMessage(GameCanvas.getText(this.won ? TextKeys.GAME_WON : TextKeys.GAME_LOST), 0, GameCanvas.centerY, 220);
                    return;
                }
                if (this.messageActive && GameCanvas.now - this.stateStartTime > 4000) {
                    this.messageActive = false;
                }
                // The first confirm only closes the end message; the next one looks for a
                // ranking slot. A total of 0 never enters the ranking.
                if (KeyState.isConfirm()) {
                    if (this.messageActive) {
                        this.messageActive = false;
                        return;
                    }
                    if (this.totalScore > 0) {
                        // findRankSlot returns -1 when the score does not place. In that case, as
                        // with a zero score, control passes to the game's state 5.
                        rank = GameCanvas.findRankSlot(this.difficulty, this.totalScore);
                        if (rank != -1) {
                            setState(8);
                            return;
                        }
                    }
                    game.changeState(5, true);
                    return;
                }
                return;
            case 6:
                if (this.justEntered) {
                    this.justEntered = false;
                    playTrack(2);
                }
                this.bull.update();
                // Keeps the swing reset while the round-won message is up.
                this.swing.reset();
                if (isMessageDone() && KeyState.isConfirm()) {
                    // roundScore started from totalScore, so copying it banks the cumulative
                    // total. Rounds 0, 1 and 2 are played, and finishing round index 2 sets won.
                    this.totalScore = this.roundScore;
                    this.round++;
                    this.messageActive = false;
                    if (this.round < 3) {
                        setState(2);
                        return;
                    }
                    this.won = true;
                    setState(5);
                    return;
                }
                return;
            case 8:
                // Confirm only sets nameEntered, so the score is inserted and saved on the
                // following update, after render has drawn that frame.
                if (nameEntered) {
                    GameCanvas.insertScore(this.difficulty, this.totalScore, playerName);
                    GameCanvas.persistRanking(true);
                    game.changeState(5, true);
                    return;
                }
                if (GameCanvas.hud != null) {
                    GameCanvas.hud.advance();
                }
                // The place message closes on any key press or 4 s after the last timer reset. Key
                // presses also reset that timer.
                if ((this.messageActive && KeyState.isAnyPressed()) || GameCanvas.now - this.stateStartTime > 4000) {
                    this.messageActive = false;
                }
                // Multi-tap entry: pressing the same key again within 1.5 s cycles its characters
                int key = KeyState.takeNextKey();
                // key indexes a row of keyChars. For example, pressing key 2 appends 'A'; pressing
                // 2 again within 1.5 s replaces it with 'B'; after 1.5 s idle the cycle ends, and
                // the next press of 2 appends a new 'A'. At six characters only the key being
                // cycled is accepted, so the last character can still change.
                if (key != -1) {
                    if (playerName.length() < maxNameLength || lastKeyIndex == key) {
                        if (lastKeyIndex != key || (GameCanvas.now - this.stateStartTime > 1500 && lastKeyIndex != -1)) {
                            this.stateStartTime = GameCanvas.now;
                            lastKeyIndex = key;
                            keyCycle = 0;
                            playerName = new StringBuffer().append(playerName).append(keyChars[key][keyCycle]).toString();
                        } else {
                            this.stateStartTime = GameCanvas.now;
                            lastKeyIndex = key;
                            keyCycle++;
                            // Wraps past the row's last character, so key 2 goes A, B, C, 2, then
                            // back to A.
                            if (keyCycle >= keyChars[key].length) {
                                keyCycle = 0;
                            }
                            playerName = playerName.substring(0, playerName.length() - 1);
                            playerName = new StringBuffer().append(playerName).append(keyChars[key][keyCycle]).toString();
                        }
                    } else {
                        return;
                    }
                } else if (GameCanvas.now - this.stateStartTime > 1500 && lastKeyIndex != -1) {
                    keyCycle = 0;
                    lastKeyIndex = -1;
                }
                // An empty name cannot be confirmed. Soft-left deletes the last character and ends
                // any cycle, so the next press appends.
                if (!playerName.equals("") && KeyState.isConfirm()) {
                    nameEntered = true;
                    return;
                } else if (KeyState.isSoftLeft()) {
                    if (playerName.length() > 0) {
                        playerName = playerName.substring(0, playerName.length() - 1);
                        lastKeyIndex = -1;
                        keyCycle = 0;
                        this.stateStartTime = GameCanvas.now;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Draws the layers back to front when backgroundVisible is set, then the state's sprites and
     * HUD, and finally the shared message box. Each layer position adds the shake offsets from
     * slots [4] and [5].
     */
    public final void render(Graphics graphics) {
        if (this.backgroundVisible) {
            if (this.backgroundScroll[2] == 0) {
                GameCanvas.drawImageRegion(graphics, this.backgroundImage, 0, 0, this.backgroundScroll[0], this.backgroundScroll[1], this.backgroundScroll[2] + this.backgroundScroll[4], this.backgroundScroll[3] + this.backgroundScroll[5], 0, 0);
            } else if (this.backgroundScroll[2] < 0) {
                GameCanvas.drawImageRegion(graphics, this.backgroundImage, RandomUtil.absolute(this.backgroundScroll[2]), 0, this.backgroundScroll[0] - RandomUtil.absolute(this.backgroundScroll[2]), this.backgroundScroll[1], 0 + this.backgroundScroll[4], this.backgroundScroll[3] + this.backgroundScroll[5], 0, 0);
                GameCanvas.drawImageRegion(graphics, this.backgroundImage, 0, 0, RandomUtil.absolute(this.backgroundScroll[2]), this.backgroundScroll[1], (this.backgroundScroll[0] - RandomUtil.absolute(this.backgroundScroll[2])) + this.backgroundScroll[4], this.backgroundScroll[3] + this.backgroundScroll[5], 0, 0);
            } else if (this.backgroundScroll[2] > 0) {
                GameCanvas.drawImageRegion(graphics, this.backgroundImage, 0, 0, this.backgroundScroll[0] - RandomUtil.absolute(this.backgroundScroll[2]), this.backgroundScroll[1], RandomUtil.absolute(this.backgroundScroll[2]) + this.backgroundScroll[4], this.backgroundScroll[3] + this.backgroundScroll[5], 0, 0);
                GameCanvas.drawImageRegion(graphics, this.backgroundImage, this.backgroundScroll[0] - RandomUtil.absolute(this.backgroundScroll[2]), 0, RandomUtil.absolute(this.backgroundScroll[2]), this.backgroundScroll[1], 0 + this.backgroundScroll[4], this.backgroundScroll[3] + this.backgroundScroll[5], 0, 0);
            }
            if (this.groundScroll[2] == 0) {
                GameCanvas.drawImageRegion(graphics, this.groundImage, 0, 0, this.groundScroll[0], this.groundScroll[1], this.groundScroll[2] + this.groundScroll[4], this.groundScroll[3] + this.groundScroll[5], 0, 0);
            } else if (this.groundScroll[2] < 0) {
                GameCanvas.drawImageRegion(graphics, this.groundImage, RandomUtil.absolute(this.groundScroll[2]), 0, this.groundScroll[0] - RandomUtil.absolute(this.groundScroll[2]), this.groundScroll[1], 0 + this.groundScroll[4], this.groundScroll[3] + this.groundScroll[5], 0, 0);
                GameCanvas.drawImageRegion(graphics, this.groundImage, 0, 0, RandomUtil.absolute(this.groundScroll[2]), this.groundScroll[1], (this.groundScroll[0] - RandomUtil.absolute(this.groundScroll[2])) + this.groundScroll[4], this.groundScroll[3] + this.groundScroll[5], 0, 0);
            } else if (this.groundScroll[2] > 0) {
                GameCanvas.drawImageRegion(graphics, this.groundImage, 0, 0, this.groundScroll[0] - RandomUtil.absolute(this.groundScroll[2]), this.groundScroll[1], RandomUtil.absolute(this.groundScroll[2]) + this.groundScroll[4], this.groundScroll[3] + this.groundScroll[5], 0, 0);
                GameCanvas.drawImageRegion(graphics, this.groundImage, this.groundScroll[0] - RandomUtil.absolute(this.groundScroll[2]), 0, RandomUtil.absolute(this.groundScroll[2]), this.groundScroll[1], 0 + this.groundScroll[4], this.groundScroll[3] + this.groundScroll[5], 0, 0);
            }
            int i;
            // Bushes, hills and clouds tile the row from the offset to the screen's right edge. A
            // positive offset also needs the tile's right end drawn in the gap at the left.
            if (this.bushScroll[2] > 0) {
                GameCanvas.drawImageRegion(graphics, this.bushImage, this.bushScroll[0] - this.bushScroll[2], 0, this.bushScroll[2], this.bushScroll[1], 0 + this.bushScroll[4], this.bushScroll[3] + this.bushScroll[5], 0, 0);
            }
            for (i = this.bushScroll[2]; i < GameCanvas.screenWidth; i += this.bushScroll[0]) {
                if (this.bushScroll[2] + this.bushScroll[0] > 0) {
                    GameCanvas.drawImageAt(graphics, this.bushImage, i + this.bushScroll[4], this.bushScroll[3] + this.bushScroll[5], 0);
                }
            }
            if (this.hillScroll[2] > 0) {
                GameCanvas.drawImageRegion(graphics, this.hillImage, this.hillScroll[0] - this.hillScroll[2], 0, this.hillScroll[2], this.hillScroll[1], 0 + this.hillScroll[4], this.hillScroll[3] + this.hillScroll[5], 0, 0);
            }
            for (i = this.hillScroll[2]; i < GameCanvas.screenWidth; i += this.hillScroll[0]) {
                GameCanvas.drawImageAt(graphics, this.hillImage, i + this.hillScroll[4], this.hillScroll[3] + this.hillScroll[5], 0);
            }
            // The cloud row draws hillImage again; cloudScroll takes its sizes from that image in
            // startRound.
            if (this.cloudScroll[2] > 0) {
                GameCanvas.drawImageRegion(graphics, this.hillImage, this.cloudScroll[0] - this.cloudScroll[2], 0, this.cloudScroll[2], this.cloudScroll[1], 0 + this.cloudScroll[4], this.cloudScroll[3] + this.cloudScroll[5], 0, 0);
            }
            for (i = this.cloudScroll[2]; i < GameCanvas.screenWidth; i += this.cloudScroll[0]) {
                GameCanvas.drawImageAt(graphics, this.hillImage, i + this.cloudScroll[4], this.cloudScroll[3] + this.cloudScroll[5], 0);
            }
        }
        switch (this.state) {
            case 1:
                GameCanvas.drawImageCenteredIn(graphics, this.overlayImage, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                game.dialog.paint(graphics);
                GameCanvas.drawSideButtons(graphics, 0, 1);
                break;
            case 2:
                this.bull.paint(graphics);
                if (GameCanvas.now - this.stateStartTime > 3000) {
                    GameCanvas.drawSideButtons(graphics, 0, 1);
                    break;
                }
                break;
            case 3:
                this.bull.paint(graphics);
                GameCanvas.drawImage(graphics, this.scorePanelImage, this.scorePanelRect[0], this.scorePanelRect[1], 0, 0);
                GameCanvas.drawImage(graphics, this.scorePanelImage, this.scorePanelRect[0], this.scorePanelRect[1] + (this.scorePanelRect[3] >> 1), 1, 0);
                // Spaces the life icons evenly down the panel. For example, a 60-pixel panel with
                // 12-pixel icons and 3 lives gives a gap of (60 - 36) / 4 = 6, so the icons sit at
                // +6, +24 and +42. The divisor is lives + 1, so it is never zero.
                int gap = (this.scorePanelRect[3] - (this.lifeIconSize[1] * this.lives)) / (this.lives + 1);
                int yPos = this.scorePanelRect[1] + gap;
                for (int i2 = 0; i2 < this.lives; i2++) {
                    GameCanvas.drawImageAt(graphics, this.lifeImage, (this.scorePanelRect[0] + (this.scorePanelRect[2] >> 1)) - (this.lifeIconSize[0] >> 1), yPos, 0);
                    yPos += gap + this.lifeIconSize[1];
                }
                GameCanvas.textRenderer.drawText(graphics, GameCanvas.getText(TextKeys.SCORE), (this.scorePanelRect[0] + this.scorePanelRect[2]) + 4, this.scorePanelRect[1], 0);
                GameCanvas.textRenderer.drawText(graphics, new StringBuffer().append("").append(this.roundScore).toString(), (this.scorePanelRect[0] + this.scorePanelRect[2]) + 4, this.scorePanelRect[1] + TextRenderer.getLineHeight(), 0);
                // Cuts frame clockFrame out of the strip and centres it vertically on the second
                // text line.
                GameCanvas.drawImageRegion(graphics, this.clockImage, this.clockFrame * this.clockRect[2], 0, this.clockRect[2], this.clockRect[3], this.clockRect[0], (this.clockRect[1] + TextRenderer.getLineHeight()) - (this.clockRect[3] >> 1), 0, 0);
                GameCanvas.textRenderer.drawText(graphics, GameCanvas.getText(TextKeys.TIME), this.clockRect[0] - 4, this.clockRect[1], 2);
                GameCanvas.textRenderer.drawText(graphics, new StringBuffer().append("").append(this.timeLeft).toString(), this.clockRect[0] - 4, this.clockRect[1] + TextRenderer.getLineHeight(), 2);
                GameCanvas.drawSideButtons(graphics, 2, 0);
                break;
            case 4:
                this.bull.paint(graphics);
                if (isMessageDone()) {
                    GameCanvas.drawSideButtons(graphics, 0, 1);
                    break;
                }
                break;
            case 5:
                // fadeToBlack is called each frame until it reports completion. The update after
                // that performs the ending swap.
                if (!this.fadedOut) {
                    this.fadedOut = ScreenFader.fadeToBlack(graphics, 0);
                    break;
                }
                GameCanvas.drawBackground(graphics);
                if (this.messageActive) {
                    // The box is recentred each frame because its height can change as the message
                    // is replaced.
                    this.messageY = GameCanvas.centerY - (this.messageHeight >> 1);
                    drawMessage(graphics);
                }
                GameCanvas.drawHud(graphics, GameCanvas.centerX, 30);
                GameCanvas.drawImageCenteredIn(graphics, this.endingImage, 0, 190, GameCanvas.screenWidth, 1);
                GameCanvas.drawSideButtons(graphics, 0, 1);
                break;
            case 6:
                this.bull.paint(graphics);
                if (isMessageDone()) {
                    GameCanvas.drawSideButtons(graphics, 0, 1);
                    break;
                }
                break;
            case 8:
                GameCanvas.drawBackground(graphics);
                GameCanvas.drawHud(graphics, GameCanvas.centerX, 30);
                // The cursor is added only to this drawn copy; playerName itself never holds it.
                String str = playerName;
                // Blinking cursor while no key is being cycled
                if (lastKeyIndex == -1 && playerName.length() < maxNameLength && (GameCanvas.now >> 3) % 2 > 0) {
                    str = new StringBuffer().append(str).append("-").toString();
                }
                TextRenderer.setFontIndex(0);
                GameCanvas.textRenderer.drawWrapped(graphics, new StringBuffer().append(GameCanvas.getText(TextKeys.HIGH_SCORES)).append(" ").append(GameCanvas.rankTitleFor(this.difficulty)).toString(), GameCanvas.centerX, 175, 1, 220, 0);
                GameCanvas.textRenderer.drawWrapped(graphics, GameCanvas.getText(TextKeys.ENTER_NAME), GameCanvas.centerX, 175 + TextRenderer.getLineHeight() + TextRenderer.getHalfLineHeight(), 1, 220, 0);
                GameCanvas.textRenderer.drawWrapped(graphics, str, GameCanvas.centerX, 175 + (TextRenderer.getLineHeight() * 3), 1, 220, 0);
                if (playerName.length() > 0 && !nameEntered) {
                    GameCanvas.drawSideButtons(graphics, 3, 1);
                    break;
                }
        }
        drawMessage(graphics);
    }

    /**
     * Only states 2 and 3 save the state and free the animations and sounds. The dialog layout is
     * set on every call, even when the state is not changed.
     */
    public final void pause() {
        if (this.state == 2 || this.state == 3) {
            this.previousState = this.state;
            this.state = 1;
            this.bull.stopAnimation();
            this.swing.m_Sprite.clearImages();
            SoundPlayer.releaseAll();
            collectGarbage();
            this.overlayImage = GameCanvas.loadImage(ResourcePaths.dataFile15);
        }
        game.dialog.setMenuType(5, 4);
        game.dialog.setAlignment(1);
        game.dialog.setPosition(GameCanvas.centerX, GameCanvas.centerY);
        game.dialog.setCentered(true);
    }

    /**
     * Restores the saved state and reloads the animations. Setting justEntered makes state 3
     * restart its gameplay track, and state 2 restart its track once the intro box is open.
     */
    private void resume() {
        this.state = this.previousState;
        this.overlayImage = null;
        collectGarbage();
        this.bull.startAnimation();
        this.swing.m_Sprite.reset();
        this.justEntered = true;
    }

    /**
     * This needs createObjects and loadImages to have run, because it reads the bull and the
     * layer images. It resets all scroll and shake values and takes timeLeft from the bull's round
     * time.
     */
    private void startRound() {
        this.firstEntry = false;
        this.stateStartTime = GameCanvas.now;
        this.bull.setRound(this.difficulty, this.round);
        this.roundLimit = this.bull.getRoundTime();
        // Starting from totalScore keeps the displayed score cumulative across rounds and after a
        // fall.
        this.roundScore = this.totalScore;
        this.timeLeft = this.roundLimit;
        this.clockFrame = 0;
        this.secondTicks = 0;
        this.backgroundScroll[0] = this.backgroundImage.getWidth();
        this.backgroundScroll[1] = this.backgroundImage.getHeight();
        this.backgroundScroll[2] = 0;
        this.backgroundScroll[3] = 0;
        this.backgroundScroll[4] = 0;
        this.backgroundScroll[5] = 0;
        this.hillScroll[0] = this.hillImage.getWidth();
        this.hillScroll[1] = this.hillImage.getHeight();
        this.hillScroll[2] = 0;
        // The layers are stacked from the bottom up. For example, with a screen height of 320 and
        // a 40-pixel hill tile, the hill y is 320 - 40 - 20 + 2 = 262 and the cloud row is at 282.
        // The bushes then sit on the hill row and the ground on the bushes, each with a small
        // overlap.
        this.hillScroll[3] = (GameCanvas.screenHeight - this.hillScroll[1]) - (this.hillScroll[1] / 2);
        int[] scroll = this.hillScroll;
        scroll[3] = scroll[3] + 2;
        this.hillScroll[4] = 0;
        this.hillScroll[5] = 0;
        this.cloudScroll[0] = this.hillImage.getWidth();
        this.cloudScroll[1] = this.hillImage.getHeight();
        this.cloudScroll[2] = 0;
        this.cloudScroll[3] = GameCanvas.screenHeight - this.cloudScroll[1];
        scroll = this.cloudScroll;
        scroll[3] = scroll[3] + 2;
        this.cloudScroll[4] = 0;
        this.cloudScroll[5] = 0;
        this.bushScroll[0] = this.bushImage.getWidth();
        this.bushScroll[1] = this.bushImage.getHeight();
        this.bushScroll[2] = 0;
        this.bushScroll[3] = this.hillScroll[3] - this.bushScroll[1];
        scroll = this.bushScroll;
        scroll[3] = scroll[3] + 6;
        this.bushScroll[4] = 0;
        this.bushScroll[5] = 0;
        this.groundScroll[0] = this.groundImage.getWidth();
        this.groundScroll[1] = this.groundImage.getHeight();
        this.groundScroll[2] = 0;
        this.groundScroll[3] = this.bushScroll[3] - this.groundScroll[1];
        scroll = this.groundScroll;
        scroll[3] = scroll[3] + 2;
        this.groundScroll[4] = 0;
        this.groundScroll[5] = 0;
        this.backgroundVisible = true;
        this.swing.setState(this.difficulty);
        this.bull.deactivate();
        // Setting the field directly avoids setState(2), which would call startRound again.
        this.state = 2;
        showMessage(new StringBuffer().append(GameCanvas.getText(TextKeys.ROUND)).append(" ").append(this.round + 1).append("\\n").append(GameCanvas.getText(TextKeys.TIME_LIMIT)).append(" ").append(this.timeLeft).append(" ").append(GameCanvas.getText(TextKeys.SECONDS)).toString(), 0, 20, 200);
        // Index 0 plays audio 1 and sets justEntered for state 2's one-time track start.
        playEffect(0);
    }

    private static void playTrack(int trackIndex) {
        GameCanvas.audio.setTrack(trackIndex, false);
    }

    /**
     * The second argument is ignored. The box is centred horizontally, so width 200 with centerX
     * 120 gives x 20. messageRevealed restarts at 0 so the new text opens from nothing.
     */
    private void showMessage(String text, int notUsed, int y, int width) {
        this.messageActive = true;
        this.message = text;
        this.messageFont = 0;
        this.messageWidth = width;
        this.messageY = y;
        this.messageX = GameCanvas.centerX - (this.messageWidth >> 1);
        this.messageHeight = GameCanvas.textRenderer.getTextHeight(this.message, this.messageWidth, 0);
        this.messageRevealed = 0;
    }

    /**
     * Reports true only while the message is active and fully open, so confirms during the opening
     * animation are ignored.
     */
    private boolean isMessageDone() {
        return this.messageActive && this.messageRevealed >= this.messageHeight;
    }

    // Draws the message box, opening or closing it by 5 pixels per frame
    private void drawMessage(Graphics graphics) {
        if (this.message == null) {
            return;
        }
        // The font index is global, so it is saved and restored around the draw.
        int savedFont = TextRenderer.getFontIndex();
        TextRenderer.setFontIndex(this.messageFont);
        // Both the panel and the clip are centred on the message's vertical middle and are
        // messageRevealed tall, so the box grows and shrinks from its centre.
        GameCanvas.drawPanel(graphics, 13149306, 15984859, this.messageX - 4, ((this.messageY + (this.messageHeight >> 1)) - (this.messageRevealed >> 1)) - 4, this.messageWidth + 8, this.messageRevealed + 8, true);
        graphics.setClip(this.messageX, (this.messageY + (this.messageHeight >> 1)) - (this.messageRevealed >> 1), this.messageWidth, this.messageRevealed);
        GameCanvas.textRenderer.drawWrapped(graphics, this.message, GameCanvas.centerX, this.messageY, 1, this.messageWidth, 0);
        GameCanvas.clipScreen(graphics);
        TextRenderer.setFontIndex(savedFont);
        // messageRevealed moves in steps of 5 from 0, so it can overshoot the height by up to 4,
        // which is why isMessageDone uses >=. Closing always lands on exactly 0, and then the
        // fields are cleared and message set to null, which stops further drawing.
        if (this.messageActive) {
            if (this.messageRevealed < this.messageHeight) {
                this.messageRevealed += 5;
            }
        } else if (this.messageRevealed > 0) {
            this.messageRevealed -= 5;
        } else {
            this.message = null;
            this.messageFont = 0;
            this.messageWidth = 0;
            this.messageY = 0;
            this.messageX = 0;
            this.messageHeight = 0;
            this.messageRevealed = 0;
        }
    }
}
