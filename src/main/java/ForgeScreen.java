/*
 * Runs the forge screen as a single shared instance: the player cycles through the roles of
 * GameData.roles[0] and spends gems to raise the selected role's treasure by one tier. Each paint
 * call draws the screen and also advances its state. It recomputes hasTreasure and canCraft from
 * the role, picks one status line, and while crafting is set it moves a progress bar forward. When
 * the bar is full it deducts gems, calls tryForge and opens a result overlay. handleKeys and the
 * touch areas in paint only change roleIndex, crafting and showResult, so any request is checked
 * on the next paint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 锻造法宝的界面
 */
public final class ForgeScreen extends BaseScreen {
    
    private String title = "锻造";
    /**
     * Slots by use in paint: 0 is the start button label, 1 and 2 frame the treasure level, 3
     * takes the gem cost appended, 4 is shown when there is no treasure, 5 at the top tier, 6 and
     * 7 are the forge outcomes.
     */
    private String[] messages = {
        "开始锻造", "当前法宝为", "级，打造到下一个阶段应到7级使用", "锻造该法宝的宝石个数不足，需要宝石个数", "还没有法宝可以锻造！", "当前角色的法宝已升到最高阶！", "锻造成功！", "锻造失败！"
    };
    
    private String resultMessage;
    private Sprite upperPanel;
    private Sprite lowerPanel;
    private FontTable progressBar;
    /**
     * Percent of the forge animation, kept in 0..100. It is static, so it outlives the instance's
     * fields. It rises 2 per painted frame, which takes 50 frames from 0 to 100, and returns to 0
     * once a result is produced.
     */
    private static int progress = 0;
    /**
     * These six-int buffers are filled by getFrameInfo; paint reads index 2 as a frame's width and
     * index 3 as its height.
     */
    private int[] topBox;
    private int[] iconBox;
    private int[] bodyBox;
    private int[] buttonBox;
    private int[] slotBox;
    private int boxWidth;
    private int headerHeight;
    private int bodyHeight;
    private int footerHeight;
    private int buttonHeight;
    private int panelHeight;
    private boolean hasTreasure;
    private boolean canCraft;
    private boolean crafting;
    private boolean showResult;
    /**
     * Indexed by role.treasure[0], the current tier 0..2: the gem item to spend at that tier.
     * costs holds the matching count, so tier 1 spends item 90 and needs 3 of it.
     */
    private static byte[] gemIds = {89, 90, 91};
    private static byte[] costs = {2, 3, 4};
    private static ForgeScreen instance;
    
    /**
     * Loads the sprites and caches the frame sizes once, since getInstance builds this object a
     * single time.
     */
    private ForgeScreen() {
        this.topBox = new int[6];
        this.iconBox = new int[6];
        this.bodyBox = new int[6];
        this.buttonBox = new int[6];
        this.slotBox = new int[6];
        // Panel width with one margin on each side, e.g. screen 240 and margin 4 give 232.
        this.boxWidth = GameCanvas.screenWidth - (margin << 1);
        this.headerHeight = 30;
        this.bodyHeight = 90;
        // Eight margins plus one text line, enough for the start button panel and its border.
        this.footerHeight = (margin << 3) + fontHeight;
        this.buttonHeight = 60;
        this.panelHeight = 150;
        this.hasTreasure = false;
        this.canCraft = false;
        this.crafting = false;
        this.showResult = false;
        // The arrow sprites are created only when not already set, so an existing sprite is reused
        // rather than rebuilt.
        if (leftArrow == null) {
            leftArrow = Sprite.create(112, 55, 0, 0);
        }
        if (rightArrow == null) {
            rightArrow = Sprite.create(112, 56, 0, 0);
        }
        if (this.upperPanel == null) {
            this.upperPanel = Sprite.create(5, 3, 0, 0);
        }
        if (this.lowerPanel == null) {
            this.lowerPanel = Sprite.create(5, 0, 0, 0);
        }
        if (this.progressBar == null) {
            this.progressBar = Sprite.create(5, -1, 0, 0).frames;
        }
        // bodyBox takes the size of progress bar frame 1, the fill drawn under a clip in paint;
        // its width scales the clip and centres the overlay.
        this.progressBar.getFrameInfo(this.bodyBox, 1);
        Draw.uiFrames.getFrameInfo(this.slotBox, 39);
        leftArrow.setAction(39, 15);
        rightArrow.setAction(38, 15);
        this.upperPanel.setAction(0, 15);
        this.lowerPanel.setAction(3, 15);
        // Both panels sit inside the forge overlay, a panelHeight-tall band centred vertically on
        // screen.
        this.upperPanel.setPosition((GameCanvas.screenWidth - this.bodyBox[2]) / 2, (GameCanvas.screenHeight - this.panelHeight) / 2 + margin);
        this.lowerPanel.setPosition((GameCanvas.screenWidth - 121) / 2, (GameCanvas.screenHeight - this.panelHeight) / 2 + this.panelHeight - 117 - (margin << 1));
        Draw.itemFrames.getFrameInfo(this.iconBox, 41);
        Draw.itemFrames.getFrameInfo(this.buttonBox, 72);
    }
    
    public static ForgeScreen getInstance() {
        if (instance == null) {
            instance = new ForgeScreen();
        }
        return instance;
    }
    
    public final void paint(final Graphics graphics) {
        drawBackground(graphics);
        // The role is re-read from roleIndex on every frame, so an arrow tap or key handled
        // earlier shows up on this paint.
        role = GameData.roles[0][roleIndex];
        Draw.drawPanel(graphics, (GameCanvas.screenWidth - contentWidth) / 2, margin, contentWidth, titleHeight, 13352821, 3);
        Draw.uiFrames.getFrameInfo(titleBox, 8);
        Draw.uiFrames.drawFrame(graphics, 8, (GameCanvas.screenWidth - titleBox[2]) / 2, margin * 3, false);
        Draw.uiFrames.getFrameInfo(titleBox, 17);
        Draw.uiFrames.drawFrame(graphics, 17, (GameCanvas.screenWidth - contentWidth) / 2 - titleBox[2] + margin * 3, margin * 3, false);
        Draw.uiFrames.drawFrame(graphics, 18, (GameCanvas.screenWidth - contentWidth) / 2 + contentWidth - margin * 3, margin * 3, false);
        graphics.drawString(this.title, (GameCanvas.screenWidth - (charWidth << 1)) / 2, margin * 3 + (titleBox[3] - fontHeight) / 2, 0);
        Draw.drawPanel(graphics, margin, (margin << 2) + titleBox[3], this.boxWidth, this.headerHeight, 13352821, 3);
        Draw.uiFrames.getFrameInfo(this.topBox, 14);
        Draw.uiFrames.drawFrame(graphics, 14, margin, (margin << 2) + titleBox[3] + this.headerHeight / 3, false);
        Draw.uiFrames.drawFrame(graphics, 15, margin + this.boxWidth - this.topBox[2], (margin << 2) + titleBox[3] + this.headerHeight / 3, false);
        leftArrow.setPosition(margin * 6, (margin << 2) + titleBox[3] + this.headerHeight / 3);
        rightArrow.setPosition(margin + this.boxWidth - this.topBox[2] - margin * 5, (margin << 2) + titleBox[3] + this.headerHeight / 3);
        leftArrow.draw(graphics, 0, 0);
        rightArrow.draw(graphics, 0, 0);
        // The frame index comes from role.attrs[8]; the caption below it indexes Draw.texts with
        // role.attrs[7].
        Draw.uiFrames.drawFrame(graphics, role.attrs[8], (GameCanvas.screenWidth - contentWidth) / 2 + margin * 3, titleHeight + margin * 3 + 2, false);
        graphics.setColor(0);
        Draw.fonts[3].drawString("" + Draw.texts[role.attrs[7]], graphics, GameCanvas.screenWidth / 2, titleHeight + (margin << 2), 0);
        Draw.drawPanel(graphics, margin, (margin << 2) + titleBox[3] + this.headerHeight, GameCanvas.screenWidth - (margin << 1), this.bodyHeight, 13352821, 3);
        graphics.setColor(9860155);
        // Two backing boxes, each two margins larger than the item slot: the left one holds the
        // treasure and the right one holds the gem.
        graphics.fillRect(margin * 6, margin * 6 + titleBox[3] + this.headerHeight, this.buttonBox[2] + (margin << 1), this.buttonBox[3] + (margin << 1));
        graphics.fillRect(GameCanvas.screenWidth - margin * 6 - (this.buttonBox[2] + (margin << 1)), margin * 6 + titleBox[3] + this.headerHeight, this.buttonBox[2] + (margin << 1), this.buttonBox[3] + (margin << 1));
        Draw.drawPanel(graphics, margin, (margin << 2) + titleBox[3] + this.headerHeight + this.bodyHeight, GameCanvas.screenWidth - (margin << 1), this.footerHeight, 13352821, 3);
        Draw.drawPanel(graphics, (GameCanvas.screenWidth - ((charWidth << 2) + (margin << 3))) / 2, margin * 6 + titleBox[3] + this.headerHeight + this.bodyHeight, (charWidth << 2) + (margin << 3), this.footerHeight - (margin << 2), 13352821, 3);
        graphics.setColor(7217462);
        graphics.drawString(this.messages[0], (GameCanvas.screenWidth - charWidth * this.messages[0].length()) / 2, (margin << 3) + titleBox[3] + this.headerHeight + this.bodyHeight, 0);
        Draw.drawPanel(graphics, margin, (margin << 2) + titleBox[3] + this.headerHeight + this.bodyHeight + this.footerHeight, GameCanvas.screenWidth - (margin << 1), this.buttonHeight, 13352821, 3);
        graphics.setColor(7296039);
        graphics.fillRect(margin << 2, margin * 6 + titleBox[3] + this.headerHeight + this.bodyHeight + this.footerHeight, GameCanvas.screenWidth - (margin << 3), this.buttonHeight - (margin << 2));
        // attrs[33] == 0 leaves the slot empty. hasTreasure and canCraft are set here, before the
        // crafting check below reads them.
        if (role.attrs[33] == 0) {
            graphics.setColor(7296039);
            graphics.fillRect(margin * 7, margin * 7 + titleBox[3] + this.headerHeight, this.buttonBox[2], this.buttonBox[3]);
            this.hasTreasure = false;
        }
        else {
            Draw.itemFrames.drawFrame(graphics, 72, margin * 7, margin * 7 + titleBox[3] + this.headerHeight, false);
            // itemTable stores 14 entries per item, and entry 11 is its icon frame; item 89, for
            // example, reads index 89*14+11 = 1257.
            Draw.itemFrames.drawFrame(graphics, GameData2.itemTable[role.attrs[33] * 14 + 11], margin * 7, margin * 7 + titleBox[3] + this.headerHeight, false);
            this.hasTreasure = true;
        }
        // Below tier 3 the gem count decides canCraft; at tier 3 canCraft keeps its last value,
        // but the status line and the crafting check both test the tier first.
        if (role.treasure[0] < 3) {
            if (GameData.items[ForgeScreen.gemIds[role.treasure[0]]] == 0) {
                graphics.setColor(7296039);
                graphics.fillRect(GameCanvas.screenWidth - margin * 7 - this.buttonBox[2], margin * 7 + titleBox[3] + this.headerHeight, this.buttonBox[2], this.buttonBox[3]);
                this.canCraft = false;
            }
            else {
                Draw.itemFrames.drawFrame(graphics, GameData2.itemTable[ForgeScreen.gemIds[role.treasure[0]] * 14 + 11], GameCanvas.screenWidth - margin * 7 - this.buttonBox[2] + (this.buttonBox[2] - this.iconBox[2]) / 2, margin * 7 + titleBox[3] + this.headerHeight + (this.buttonBox[3] - this.iconBox[3]) / 2, false);
                Draw.fonts[4].drawString("" + GameData.items[ForgeScreen.gemIds[role.treasure[0]]], graphics, GameCanvas.screenWidth - margin * 7 - this.buttonBox[2] + (this.buttonBox[2] - this.iconBox[2]) / 2 + this.iconBox[2] / 2, margin * 7 + titleBox[3] + this.headerHeight + (this.buttonBox[3] - this.iconBox[3]) / 2 + this.iconBox[3], 0);
                // The count must reach the tier's cost: 3 gems at tier 0 (cost 2) allow crafting,
                // 1 gem does not.
                if (GameData.items[ForgeScreen.gemIds[role.treasure[0]]] >= ForgeScreen.costs[role.treasure[0]]) {
                    this.canCraft = true;
                }
                else {
                    this.canCraft = false;
                }
            }
        }
        // Status lines are picked in priority order: top tier, then ready to forge, then no
        // treasure, then too few gems.
        if (role.treasure[0] == 3) {
            Draw.drawText(graphics, this.messages[5], margin * 5, margin * 6 + titleBox[3] + this.headerHeight + this.bodyHeight + this.footerHeight, GameCanvas.screenWidth - margin * 10, this.buttonHeight - (margin << 2), 16777215, true);
        }
        else if (this.hasTreasure && this.canCraft) {
            // Shows treasure[1] between messages 1 and 2, followed by the text that entry 6 of the
            // gem's itemTable row points to.
            Draw.drawText(graphics, this.messages[1] + role.treasure[1] + this.messages[2] + Draw.texts[GameData2.itemTable[ForgeScreen.gemIds[role.treasure[0]] * 14 + 6]], margin * 5, margin * 6 + titleBox[3] + this.headerHeight + this.bodyHeight + this.footerHeight, GameCanvas.screenWidth - margin * 10, this.buttonHeight - (margin << 2), 16777215, true);
        }
        else if (!this.hasTreasure && this.canCraft || !this.hasTreasure || this.canCraft) {
            // The branch above already took hasTreasure && canCraft, so this condition reduces to
            // !hasTreasure. The else branch is a treasure without enough gems.
            Draw.drawText(graphics, this.messages[4], margin * 5, margin * 6 + titleBox[3] + this.headerHeight + this.bodyHeight + this.footerHeight, GameCanvas.screenWidth - margin * 10, this.buttonHeight - (margin << 2), 16777215, true);
        }
        else {
            // Reached only with a treasure and too few gems; the tier's cost is appended, e.g. 4
            // at tier 2.
            Draw.drawText(graphics, this.messages[3] + ForgeScreen.costs[role.treasure[0]], margin * 5, margin * 6 + titleBox[3] + this.headerHeight + this.bodyHeight + this.footerHeight, GameCanvas.screenWidth - margin * 10, this.buttonHeight - (margin << 2), 16777215, true);
        }
        if (this.crafting) {
            // Forging needs treasure level 7 plus the treasure and enough gems. Otherwise the request
            // is dropped on this frame with no message.
            if (role.treasure[1] == 7 && this.hasTreasure && this.canCraft && role.treasure[0] < 3) {
                Draw.drawPanel(graphics, 0, (GameCanvas.screenHeight - this.panelHeight) / 2, GameCanvas.screenWidth, this.panelHeight, 13352821, 3);
                this.lowerPanel.draw(graphics, 0, 0);
                this.upperPanel.draw(graphics, 0, 0);
                this.progressBar.drawFrame(graphics, 2, (GameCanvas.screenWidth - this.bodyBox[2]) / 2, (GameCanvas.screenHeight - this.panelHeight) / 2 + margin + 16, false);
                // Clamps progress so the clip width below never exceeds the bar.
                if (ForgeScreen.progress > 100) {
                    ForgeScreen.progress = 100;
                }
                // Only the filled share of the bar is shown: a 120-pixel bar at progress 50
                // reveals 60 pixels of frame 1 over the empty frame 2.
                graphics.setClip((GameCanvas.screenWidth - this.bodyBox[2]) / 2, (GameCanvas.screenHeight - this.panelHeight) / 2 + margin + 16, this.bodyBox[2] * ForgeScreen.progress / 100, this.bodyBox[3]);
                this.progressBar.drawFrame(graphics, 1, (GameCanvas.screenWidth - this.bodyBox[2]) / 2, (GameCanvas.screenHeight - this.panelHeight) / 2 + margin + 16, false);
                // Restores the full-screen clip so the overlays and soft keys drawn later are not
                // cut off.
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (ForgeScreen.progress < 100) {
                    ForgeScreen.progress += 2;
                }
                if (ForgeScreen.progress >= 100) {
                    // The gems are deducted before tryForge is called, so they are spent whether
                    // or not the forge succeeds.
                    GameData.items[ForgeScreen.gemIds[role.treasure[0]]] -= ForgeScreen.costs[role.treasure[0]];
                    if (role.tryForge()) {
                        this.resultMessage = this.messages[6];
                        role.upgradeTreasure();
                        // forgeBonus holds three entries per roleId; the index is taken after
                        // upgradeTreasure runs, so it uses whatever treasure[0] that call leaves,
                        // minus one.
                        role.applyForgeBonus(GameData.forgeBonus[role.roleId * 3 + role.treasure[0] - 1]);
                    }
                    else {
                        this.resultMessage = this.messages[7];
                    }
                    Draw.resetKeys();
                    // Resetting here lets the next forge start from an empty bar; showResult then
                    // covers the screen until it is dismissed.
                    ForgeScreen.progress = 0;
                    this.crafting = false;
                    this.showResult = true;
                }
            }
            else {
                // Clears the request so an invalid forge does not stay pending across frames.
                this.crafting = false;
            }
        }
        if (this.showResult) {
            Draw.drawPanel(graphics, 0, (GameCanvas.screenHeight - this.panelHeight) / 2, GameCanvas.screenWidth, this.panelHeight, 13352821, 3);
            Draw.drawPanel(graphics, (GameCanvas.screenWidth - ((charWidth << 2) + (margin << 3))) / 2, (GameCanvas.screenHeight - (this.footerHeight - (margin << 2))) / 2, (charWidth << 2) + (margin << 3), this.footerHeight - (margin << 2), 13352821, 3);
            graphics.setColor(7217462);
            // The x position is computed from the length of messages[6] for both outcomes.
            graphics.drawString(this.resultMessage, (GameCanvas.screenWidth - charWidth * this.messages[6].length()) / 2, (GameCanvas.screenHeight - fontHeight) / 2, 0);
        }
        drawSoftKeys(graphics);
        // pointer handling
        if (!GameCanvas.released) {
            graphics.setColor(16711680);
            if (!this.showResult && !this.crafting) {
                // The hit area matches the start button panel drawn in the footer, from its left
                // edge to left plus four chars and eight margins.
                setRect(touchRect, (GameCanvas.screenWidth - ((charWidth << 2) + (margin << 3))) / 2, margin * 6 + this.titleBox[3] + this.headerHeight + this.bodyHeight, (GameCanvas.screenWidth - ((charWidth << 2) + (margin << 3))) / 2 + (charWidth << 2) + (margin << 3), margin * 6 + this.titleBox[3] + this.headerHeight + this.bodyHeight + this.footerHeight - (margin << 2));
                if (GameCanvas.isTapped(touchRect)) {
                    this.crafting = true;
                }
                // The left arrow area is slotBox-sized at the arrow's drawn position; stepping
                // below 0 wraps to the last role.
                setRect(touchRect, margin * 6, (margin << 2) + this.titleBox[3] + this.headerHeight / 3, margin * 6 + this.slotBox[2], (margin << 2) + this.titleBox[3] + this.headerHeight / 3 + this.slotBox[3]);
                if (GameCanvas.isTapped(touchRect)) {
                    if (--roleIndex < 0) {
                        roleIndex = GameData.roleCounts[0] - 1;
                    }
                    log("-----------左键-------------");
                }
                // The right arrow area mirrors the left one, and stepping past the last role wraps
                // to 0.
                setRect(touchRect, margin + this.boxWidth - this.topBox[2] - margin * 5, (margin << 2) + this.titleBox[3] + this.headerHeight / 3, margin + this.boxWidth - this.topBox[2] - margin * 5 + this.slotBox[2], (margin << 2) + this.titleBox[3] + this.headerHeight / 3 + this.slotBox[3]);
                if (GameCanvas.isTapped(touchRect)) {
                    if (++roleIndex >= GameData.roleCounts[0]) {
                        roleIndex = 0;
                    }
                    log("-----------右键-------------");
                }
            }
            // The area covers the bottom-right soft key, two chars wide and one font line high.
            setRect(touchRect, GameCanvas.screenWidth - (charWidth << 1) - charWidth / 2, GameCanvas.screenHeight - fontHeight, GameCanvas.screenWidth - (charWidth << 1) - charWidth / 2 + (charWidth << 1), GameCanvas.screenHeight);
            if (GameCanvas.isTapped(touchRect)) {
                // The first tap only closes the result overlay; the screen is left, with roleIndex
                // reset to 0 and state 7, only when no result is showing.
                if (this.showResult) {
                    this.showResult = false;
                    return;
                }
                roleIndex = 0;
                Draw.setState(7);
                Draw.resetKeys();
            }
        }
    }
        
    /**
     * Mirrors the touch controls for keys: the first two codes step roleIndex back or forward,
     * 16388 closes a result or starts a forge, and 16390 closes a result or leaves. Only the first
     * key that matches is handled per call.
     */
    public final void handleKeys() {
        if (GameCanvas.isKeyPressed(32770)) {
            // Role changes are blocked while forging or showing a result, so the role being forged
            // cannot change under the animation.
            if (this.showResult || this.crafting) {
                return;
            }
            if (--roleIndex < 0) {
                roleIndex = GameData.roleCounts[0] - 1;
            }
            return;
        } else if (GameCanvas.isKeyPressed(32771)) {
            if (this.showResult || this.crafting) {
                return;
            }
            // Wraps forward: with roleCounts[0] = 4, index 3 becomes 4, which is greater than 3,
            // so it resets to 0.
            if (++roleIndex > GameData.roleCounts[0] - 1) {
                roleIndex = 0;
            }
            return;
        } else if (GameCanvas.isKeyPressed(16388)) {
            if (this.showResult) {
                this.showResult = false;
                return;
            }
            if (this.crafting) {
                return;
            }
            // Only requests the forge; the level, treasure and gem checks run in the next paint,
            // which clears crafting if they fail.
            this.crafting = true;
            return;
        } else if (GameCanvas.isKeyPressed(16390)) {
            if (this.showResult) {
                this.showResult = false;
                return;
            }
            // Leaving resets roleIndex so the screen opens again on the first role.
            roleIndex = 0;
            Draw.setState(7);
            Draw.resetKeys();
        }
    }
}
