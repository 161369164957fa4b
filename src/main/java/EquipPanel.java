/*
 * Draws the party equipment screen for one character and drives it from keys and taps: four
 * equipment slots, a stat list, and a stack of pop-ups for choosing, comparing, equipping,
 * unequipping and discarding items. `handleKey` and `paintMenus` only change selection indexes and
 * open/close flags, or raise request flags. `paintPanel` draws in layers and applies any pending
 * request while it paints: unequip, equip or confirmed discard. Those requests change the player's
 * `stats` slots and the shared `GameState.inventory` counts, then call `refreshItemLists` so the
 * per-slot lists match the inventory again. `paintMenus` is called at the end of every paint, so
 * touch input is read in the same pass as drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class EquipPanel extends BaseScreen
{
    /**
     * The single shared screen, built on first use by `getInstance`, so its selection state and
     * flags survive between visits.
     */
    private static EquipPanel instance;
    /**
     * Frame info for frame 14, filled on each paint; index 2 is used as a width to place the
     * right-hand arrow and its touch area.
     */
    private int[] statSizes;
    private int[] arrowSizes;
    private int panelWidth;
    private int rowHeight;
    private int panelHeight;
    private int bottomBarHeight;
    private int detailPanelHeight;
    private int tooltipHeight;
    private String[] statLabels;
    private String[] equipButtonLabels;
    private String[] itemButtonLabels;
    private String[] warningMessages;
    private String warningText;
    private String noUnequipText;
    private String[] confirmButtonLabels;
    private int buttonWidth;
    private int buttonHeight;
    private int[] iconSizes;
    private int[] equipIconSizes;
    /**
     * Four (x, y) pairs, one per column, so column c uses entries 2c and 2c+1. The same values
     * serve as draw positions, highlight rectangles, menu anchors and touch areas.
     */
    private int[] hitBoxes;
    private int listItemHeight;
    private int highlightWidth;
    private int messageBoxWidth;
    private int messageBoxHeight;
    /**
     * Item-record fields 0 to 5, read in order as the six compared stat values in the attributes
     * pop-up.
     */
    private int[] statIndexes;
    /**
     * Indexes into `currentPlayer.stats` for the six stat values. The first two entries are read
     * at offset + 1, so the values shown are `stats[10]`, `stats[14]`, `stats[17]`, `stats[21]`,
     * `stats[25]` and `stats[29]`.
     */
    private int[] valueOffsets;
    /**
     * Maps column 0..3 to the player `stats` index that holds that slot's item id. The draw code
     * pairs column 0 with `stats[2]`, 1 with `stats[4]`, 2 with `stats[3]` and 3 with `stats[5]`.
     */
    private int[] slotIndexes;
    /**
     * One list of owned item ids per slot type, rebuilt by `refreshItemLists`; only the first
     * `itemCounts[type]` entries are meaningful and the rest are 0.
     */
    private int[][] itemLists;
    /**
     * Column 0..3 of the highlighted slot; it indexes `slotIndexes`, `itemLists`, `itemCounts`
     * and, doubled, `hitBoxes`.
     */
    private int selectedColumn;
    /**
     * Visible row 0..2 inside the item pop-up; the list entry it points at is `selectedRow +
     * scrollOffset`.
     */
    private int selectedRow;
    /**
     * Confirm dialog choice: 0 carries out the discard and 1 cancels it.
     */
    private int dialogChoice;
    /**
     * Makes the next paint rebuild the item lists. It is set when the screen is left, so a later
     * visit sees the current inventory.
     */
    private boolean needsRefresh;
    private boolean columnMenuOpen;
    private boolean itemPanelOpen;
    private boolean confirmOpen;
    private boolean confirmYes;
    private boolean equipMenuOpen;
    private boolean compareOpen;
    /**
     * Set by input and consumed by `paintPanel`, which empties the selected slot or opens the
     * nothing-to-unequip box.
     */
    private boolean unequipRequested;
    private boolean attributesOpen;
    /**
     * Set by input and consumed by `paintPanel`, which checks the level and the field-12 rule
     * before moving the item into the slot.
     */
    private boolean equipRequested;
    private boolean warningOpen;
    private boolean noEquipOpen;
    private int equipMenuIndex;
    private int compareIndex;
    /**
     * Index of the list entry shown in the top row of the three-row item pop-up.
     */
    private int scrollOffset;
    /**
     * Number of valid ids in each `itemLists` row, filled by `refreshItemLists`.
     */
    private int[] itemCounts;

    /**
     * Field setup must come before the layout sums below, because they read `panelWidth`,
     * `rowHeight` and the frame sizes fetched here.
     */
    private EquipPanel() {
        this.statSizes = new int[6];
        this.arrowSizes = new int[6];
        // The panel spans the screen width less one margin on each side.
        this.panelWidth = GameCanvas.width - (EquipPanel.margin << 1);
        this.rowHeight = 30;
        this.panelHeight = 150;
        this.bottomBarHeight = 66;
        this.statLabels = new String[] { "\u4f53\u529b:", "\u771f\u6c14:", "\u653b\u51fb:", "\u9632\u5fa1:", "\u66b4\u51fb:", "\u653b\u901f:", "\u7b49\u7ea7\uff1a", "\u5f53\u524d\u5df2\u88c5\u5907\u5c5e\u6027", "\u5bf9\u6bd4\u88c5\u5907\u5c5e\u6027\u5dee\u503c" };
        this.equipButtonLabels = new String[] { "\u88c5\u5907", "\u5378\u4e0b" };
        this.itemButtonLabels = new String[] { "\u5bf9\u6bd4", "\u88c5\u5907", "\u4e22\u5f03" };
        this.warningMessages = new String[] { "\u4e0d\u80fd\u4f7f\u7528\u8be5\u7269\u54c1", "\u7b49\u7ea7\u4e0d\u8db3", "\u6027\u522b\u4e0d\u7b26" };
        this.warningText = this.warningMessages[0];
        this.noUnequipText = "\u6ca1\u6709\u88c5\u5907\u53ef\u4ee5\u5378\u4e0b";
        this.confirmButtonLabels = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
        this.buttonWidth = 50;
        this.buttonHeight = 20;
        this.iconSizes = new int[6];
        this.equipIconSizes = new int[6];
        this.hitBoxes = new int[8];
        this.listItemHeight = 18;
        this.highlightWidth = 0;
        // Sized so the nothing-to-unequip text fits, with three margins of padding on each side.
        this.messageBoxWidth = EquipPanel.charWidth * this.noUnequipText.length() + EquipPanel.margin * 6;
        // The message box is one sixth of the screen height.
        this.messageBoxHeight = GameCanvas.height / 6;
        this.statIndexes = new int[] { 0, 1, 2, 3, 4, 5 };
        this.valueOffsets = new int[] { 9, 13, 17, 21, 25, 29 };
        this.slotIndexes = new int[] { 2, 4, 3, 5 };
        this.itemLists = new int[4][50];
        this.selectedColumn = 0;
        this.selectedRow = 0;
        this.dialogChoice = 0;
        this.needsRefresh = true;
        this.columnMenuOpen = false;
        this.itemPanelOpen = false;
        this.confirmOpen = false;
        this.confirmYes = false;
        this.equipMenuOpen = false;
        this.compareOpen = false;
        this.unequipRequested = false;
        this.attributesOpen = false;
        this.equipRequested = false;
        this.warningOpen = false;
        this.noEquipOpen = false;
        this.equipMenuIndex = 0;
        this.compareIndex = 0;
        this.scrollOffset = 0;
        this.itemCounts = new int[] { 0, 0, 0, 0 };
        // The arrows are shared statics on BaseScreen and are created only once. Their action is set
        // again on every construction.
        if (BaseScreen.arrowLeft == null) {
            BaseScreen.arrowLeft = Sprite.create(112, 55, 0, 0);
        }
        if (BaseScreen.arrowRight == null) {
            BaseScreen.arrowRight = Sprite.create(112, 56, 0, 0);
        }
        BaseScreen.arrowLeft.setAction(39, 15);
        BaseScreen.arrowRight.setAction(38, 15);
        // Entries 2 and 3 of each frame-info array are used later as width and height.
        Draw.uiFrames.getFrameInfo(this.arrowSizes, 39);
        Draw.itemIcons.getFrameInfo(this.iconSizes, 18);
        Draw.uiFrames.getFrameInfo(this.equipIconSizes, 13);
        // Width of the stat rows to the right of the icon block: the panel width less eight
        // margins and less the icon block (three icon widths plus seven margins).
        this.highlightWidth = this.panelWidth - (EquipPanel.margin << 3) - (this.iconSizes[2] * 3 + EquipPanel.margin * 7);
        // Height of the item pop-up: three icon-high rows plus eight margins.
        this.detailPanelHeight = this.iconSizes[3] * 3 + (EquipPanel.margin << 3);
        // Height of the attributes pop-up: two blocks of three text lines, each line one line
        // height plus a margin, plus six margins of padding.
        this.tooltipHeight = (EquipPanel.lineHeight + EquipPanel.margin) * 6 + EquipPanel.margin * 6;
        // `headerSize` must hold frame 17's size here, because the slot y positions below use
        // `headerSize[3]`. `paintPanel` fills it with frame 8 first and then with frame 17 again
        // for the same reason.
        Draw.uiFrames.getFrameInfo(this.headerSize, 17);
        // Top-left corners of the four equipment slots: weapon, helmet, clothing, shoes
        this.hitBoxes[0] = (EquipPanel.margin << 3) + this.iconSizes[2];
        // Each y starts below the header height and the player row; slots further down add one or
        // two icon heights. For example, with margin 4, header height 20, row 30 and icon height
        // 24, the weapon slot y is 32+20+30 = 82 and the shoe slot y is 40+20+30+48 = 138.
        this.hitBoxes[1] = (EquipPanel.margin << 3) + this.headerSize[3] + this.rowHeight;
        this.hitBoxes[2] = EquipPanel.margin * 7;
        this.hitBoxes[3] = EquipPanel.margin * 9 + this.headerSize[3] + this.rowHeight + this.iconSizes[3];
        this.hitBoxes[4] = EquipPanel.margin * 9 + (this.iconSizes[2] << 1);
        this.hitBoxes[5] = EquipPanel.margin * 9 + this.headerSize[3] + this.rowHeight + this.iconSizes[3];
        this.hitBoxes[6] = (EquipPanel.margin << 3) + this.iconSizes[2];
        this.hitBoxes[7] = EquipPanel.margin * 10 + this.headerSize[3] + this.rowHeight + (this.iconSizes[3] << 1);
    }
    
    /**
     * Lazy singleton; the constructor is private, so this is the only way to get the screen.
     */
    public static EquipPanel getInstance() {
        if (EquipPanel.instance == null) {
            EquipPanel.instance = new EquipPanel();
        }
        return EquipPanel.instance;
    }
    
    /**
     * Paints the whole screen in back-to-front order, so each later pop-up covers the earlier
     * layers. Pending request flags are applied partway through the paint, after the slot icons
     * and stats are already drawn, so any slot change shows on the next paint.
     */
    @Override
    public final void paintPanel(final Graphics g) {
        this.drawBackground(g);
        // The shown character is re-read on every paint, so a change to `currentIndex` from a key
        // or tap takes effect on the next frame.
        currentPlayer = GameState.players[0][EquipPanel.currentIndex];
        // Lists are rebuilt only when flagged, not on every frame.
        if (this.needsRefresh) {
            this.refreshItemLists();
            this.needsRefresh = false;
        }
        Draw.drawPanel(g, (GameCanvas.width - BaseScreen.contentWidth) / 2, BaseScreen.margin, BaseScreen.contentWidth, BaseScreen.contentHeight, 13352821, 3);
        // Frame 8's size is fetched only to centre the title frame; the next fetch restores frame
        // 17's size, which the rest of the layout depends on.
        Draw.uiFrames.getFrameInfo(this.headerSize, 8);
        Draw.uiFrames.drawFrame(g, 8, (GameCanvas.width - this.headerSize[2]) / 2, BaseScreen.margin * 3, false);
        Draw.uiFrames.getFrameInfo(this.headerSize, 17);
        Draw.uiFrames.drawFrame(g, 17, (GameCanvas.width - BaseScreen.contentWidth) / 2 - this.headerSize[2] + BaseScreen.margin * 3, BaseScreen.margin * 3, false);
        Draw.uiFrames.drawFrame(g, 18, (GameCanvas.width - BaseScreen.contentWidth) / 2 + BaseScreen.contentWidth - BaseScreen.margin * 3, BaseScreen.margin * 3, false);
        Draw.textFonts[3].drawString("\u88c5\u5907", g, (GameCanvas.width - (BaseScreen.charWidth << 1)) / 2, BaseScreen.margin << 1, 20);
        Draw.drawPanel(g, BaseScreen.margin, (BaseScreen.margin << 2) + this.headerSize[3], this.panelWidth, this.rowHeight, 7296039, 3);
        // The right-hand side frame and the right arrow are placed by subtracting this frame's
        // width from the panel's right edge.
        Draw.uiFrames.getFrameInfo(this.statSizes, 14);
        Draw.uiFrames.drawFrame(g, 14, EquipPanel.margin, (EquipPanel.margin << 2) + this.headerSize[3] + this.rowHeight / 3, false);
        Draw.uiFrames.drawFrame(g, 15, EquipPanel.margin + this.panelWidth - this.statSizes[2], (EquipPanel.margin << 2) + this.headerSize[3] + this.rowHeight / 3, false);
        // The arrow positions must match the touch areas that `paintMenus` builds for switching
        // characters.
        EquipPanel.arrowLeft.setPosition(EquipPanel.margin * 6, (EquipPanel.margin << 2) + this.headerSize[3] + this.rowHeight / 3);
        EquipPanel.arrowRight.setPosition(EquipPanel.margin + this.panelWidth - this.statSizes[2] - EquipPanel.margin * 5, (EquipPanel.margin << 2) + this.headerSize[3] + this.rowHeight / 3);
        EquipPanel.arrowLeft.draw(g, 0, 0);
        EquipPanel.arrowRight.draw(g, 0, 0);
        // `stats[8]` is used directly as a frame number for the portrait under the panel.
        Draw.uiFrames.drawFrame(g, EquipPanel.currentPlayer.stats[8], (GameCanvas.width - BaseScreen.contentWidth) / 2 + EquipPanel.margin * 3, BaseScreen.contentHeight + BaseScreen.margin * 3 + 2, false);
        Draw.textFonts[3].drawString("" + this.statLabels[6], g, GameCanvas.width / 2 - BaseScreen.margin, (BaseScreen.margin << 2) + this.headerSize[3] + (this.rowHeight - BaseScreen.textHeight) / 2, 0);
        // `stats[0]` is printed beside `statLabels[6]`; it is the same value the equip check
        // compares against item field 13.
        Draw.textFonts[3].drawString("" + EquipPanel.currentPlayer.stats[0], g, GameCanvas.width / 2 + BaseScreen.margin * 5, (BaseScreen.margin << 2) + this.headerSize[3] + (this.rowHeight - BaseScreen.textHeight) / 2 + 2, 0);
        Draw.drawPanel(g, BaseScreen.margin, (BaseScreen.margin << 2) + this.headerSize[3] + this.rowHeight, this.panelWidth, this.panelHeight, 15920805, 3);
        g.setColor(9860155);
        g.fillRect(BaseScreen.margin * 5, BaseScreen.margin * 6 + this.headerSize[3] + this.rowHeight, this.panelWidth - (BaseScreen.margin << 3), this.panelHeight - (BaseScreen.margin << 2));
        g.setColor(7296039);
        g.fillRect(BaseScreen.margin * 6, BaseScreen.margin * 7 + this.headerSize[3] + this.rowHeight, this.iconSizes[2] * 3 + (BaseScreen.margin << 2), this.iconSizes[3] * 3 + (BaseScreen.margin << 2));
        Draw.uiFrames.drawFrame(g, 13, BaseScreen.margin * 6 + (this.iconSizes[2] * 3 + (BaseScreen.margin << 2) - this.equipIconSizes[2]) / 2, BaseScreen.margin * 7 + this.headerSize[3] + this.rowHeight + (this.iconSizes[3] * 3 + (BaseScreen.margin << 2) - this.equipIconSizes[3]) / 2, false);
        g.setColor(15920805);
        g.fillRect(BaseScreen.margin * 6, BaseScreen.margin * 9 + this.headerSize[3] + this.rowHeight + this.iconSizes[3] * 3 + (BaseScreen.margin << 2), this.iconSizes[2] * 3 + (BaseScreen.margin << 2), this.listItemHeight);
        g.setColor(7296039);
        // `stats[7]` indexes `Draw.nameTable`; the name is centred under the icon block by its
        // length times `charWidth`.
        g.drawString("" + Draw.nameTable[EquipPanel.currentPlayer.stats[7]], BaseScreen.margin * 6 + (this.iconSizes[2] * 3 + (BaseScreen.margin << 2) - Draw.nameTable[EquipPanel.currentPlayer.stats[7]].length() * BaseScreen.charWidth) / 2, BaseScreen.margin * 9 + this.headerSize[3] + this.rowHeight + this.iconSizes[3] * 3 + (BaseScreen.margin << 2), 0);
        // Each item record in the item table is 14 shorts long; field 11 is its icon frame
        if (EquipPanel.currentPlayer.stats[2] <= 0) {
            // A slot value of 0 or less counts as empty, and a placeholder frame from the UI sheet
            // is drawn in its place.
            Draw.uiFrames.drawFrame(g, 11, this.hitBoxes[0], this.hitBoxes[1], false);
        }
        else {
            Draw.itemIcons.drawFrame(g, ItemTable.data[EquipPanel.currentPlayer.stats[2] * 14 + 11], this.hitBoxes[0], this.hitBoxes[1], false);
        }
        if (EquipPanel.currentPlayer.stats[4] <= 0) {
            Draw.uiFrames.drawFrame(g, 10, this.hitBoxes[2], this.hitBoxes[3], false);
        }
        else {
            Draw.itemIcons.drawFrame(g, ItemTable.data[EquipPanel.currentPlayer.stats[4] * 14 + 11], this.hitBoxes[2], this.hitBoxes[3], false);
        }
        if (EquipPanel.currentPlayer.stats[3] <= 0) {
            Draw.uiFrames.drawFrame(g, 9, this.hitBoxes[4], this.hitBoxes[5], false);
        }
        else {
            Draw.itemIcons.drawFrame(g, ItemTable.data[EquipPanel.currentPlayer.stats[3] * 14 + 11], this.hitBoxes[4], this.hitBoxes[5], false);
        }
        if (EquipPanel.currentPlayer.stats[5] <= 0) {
            Draw.uiFrames.drawFrame(g, 12, this.hitBoxes[6], this.hitBoxes[7], false);
        }
        else {
            Draw.itemIcons.drawFrame(g, ItemTable.data[EquipPanel.currentPlayer.stats[5] * 14 + 11], this.hitBoxes[6], this.hitBoxes[7], false);
        }
        g.setColor(13352821);
        // Each slot gets a plain outline; the selected slot gets a second outline in another
        // colour only while the column menu is open.
        for (int i = 0; i < 4; ++i) {
            g.drawRect(this.hitBoxes[i << 1], this.hitBoxes[(i << 1) + 1], this.iconSizes[2], this.iconSizes[3]);
        }
        if (this.columnMenuOpen) {
            g.setColor(65280);
            g.drawRect(this.hitBoxes[this.selectedColumn << 1], this.hitBoxes[(this.selectedColumn << 1) + 1], this.iconSizes[2], this.iconSizes[3]);
        }
        g.setColor(7296039);
        // The six stat rows stack downward, each one row height plus half a margin apart.
        for (int i = 0; i < this.valueOffsets.length; ++i) {
            g.fillRect(BaseScreen.margin * 7 + this.iconSizes[2] * 3 + (BaseScreen.margin << 2), BaseScreen.margin * 7 + this.headerSize[3] + this.rowHeight + (BaseScreen.margin / 2 + this.listItemHeight) * i, this.highlightWidth, this.listItemHeight);
            Draw.textFonts[3].drawString("" + this.statLabels[i], g, (BaseScreen.margin << 3) + this.iconSizes[2] * 3 + (BaseScreen.margin << 2), BaseScreen.margin * 7 + this.headerSize[3] + this.rowHeight + (BaseScreen.margin / 2 + this.listItemHeight) * i + (this.listItemHeight - BaseScreen.textHeight) / 2, 0);
            // The first two stat values are read one index past their offset; the other four are
            // read at the offset.
            if (i < 2) {
                Draw.textFonts[3].drawString("" + EquipPanel.currentPlayer.stats[this.valueOffsets[i] + 1], g, BaseScreen.margin * 9 + this.iconSizes[2] * 3 + (BaseScreen.margin << 2) + BaseScreen.charWidth * 3, BaseScreen.margin * 7 + this.headerSize[3] + this.rowHeight + (BaseScreen.margin / 2 + this.listItemHeight) * i + (this.listItemHeight - BaseScreen.textHeight) / 2 + 2, 0);
            }
            else {
                Draw.textFonts[3].drawString("" + EquipPanel.currentPlayer.stats[this.valueOffsets[i]], g, BaseScreen.margin * 9 + this.iconSizes[2] * 3 + (BaseScreen.margin << 2) + BaseScreen.charWidth * 3, BaseScreen.margin * 7 + this.headerSize[3] + this.rowHeight + (BaseScreen.margin / 2 + this.listItemHeight) * i + (this.listItemHeight - BaseScreen.textHeight) / 2 + 2, 0);
            }
        }
        Draw.drawPanel(g, BaseScreen.margin, (BaseScreen.margin << 2) + this.headerSize[3] + this.rowHeight + this.panelHeight, this.panelWidth, this.bottomBarHeight, 13352821, 3);
        g.setColor(7296039);
        g.fillRect(BaseScreen.margin << 2, BaseScreen.margin * 6 + this.headerSize[3] + this.rowHeight + this.panelHeight, this.panelWidth - BaseScreen.margin * 6, this.bottomBarHeight - (BaseScreen.margin << 2));
        // The bottom bar shows the item in the selected slot: the name index from field 6 and the
        // text index from field 7. Nothing is shown when the slot holds 0.
        if (EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]] != 0) {
            Draw.drawText(g, "r" + Draw.nameTable[ItemTable.data[EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]] * 14 + 6]] + ":g" + Draw.nameTable[ItemTable.data[EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]] * 14 + 7]], BaseScreen.margin * 5, BaseScreen.margin * 7 + this.headerSize[3] + this.rowHeight + this.panelHeight, this.panelWidth - (BaseScreen.margin << 3), this.bottomBarHeight - BaseScreen.margin * 6, 16777215, true);
        }
        // The equip/unequip menu is anchored at the centre of the selected slot's icon.
        if (this.equipMenuOpen) {
            this.drawMenu(g, this.equipButtonLabels, this.hitBoxes[this.selectedColumn << 1] + this.iconSizes[2] / 2, this.hitBoxes[(this.selectedColumn << 1) + 1] + this.iconSizes[3] / 2, this.buttonWidth, this.buttonHeight, 2, this.equipMenuIndex);
        }
        // Pending unequip: the item id goes back into inventory by incrementing its count, and the
        // slot is set to 0. An empty slot opens the message box instead. The player is refreshed
        // in both cases.
        if (this.unequipRequested) {
            if (EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]] <= 0) {
                this.noEquipOpen = true;
            }
            else {
                ++GameState.inventory[EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]]];
                EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]] = 0;
                this.refreshItemLists();
            }
            EquipPanel.currentPlayer.refresh(false, true);
            this.unequipRequested = false;
        }
        // The message box stays open until a confirm or back input clears `noEquipOpen`.
        if (this.noEquipOpen) {
            Draw.drawPanel(g, (GameCanvas.width - this.messageBoxWidth) / 2, (GameCanvas.height - this.messageBoxHeight) / 2, this.messageBoxWidth, this.messageBoxHeight, 15920805, 3);
            g.setColor(3285254);
            g.drawString("" + this.noUnequipText, (GameCanvas.width - BaseScreen.charWidth * this.noUnequipText.length()) / 2, (GameCanvas.height - BaseScreen.lineHeight) / 2, 0);
        }
        // Item pop-up: shows three rows starting at `scrollOffset`. A row is drawn only if it lies
        // within `itemCounts` and its item still has a positive inventory count.
        if (this.itemPanelOpen) {
            g.setColor(15920805);
            Draw.drawPanel(g, 0, (GameCanvas.height - this.detailPanelHeight) / 2, GameCanvas.width, this.detailPanelHeight, 15920805, 1);
            g.setColor(9860155);
            g.fillRect(BaseScreen.margin << 1, (GameCanvas.height - this.detailPanelHeight) / 2 + (BaseScreen.margin << 1), GameCanvas.width - (BaseScreen.margin << 2), this.detailPanelHeight - (BaseScreen.margin << 2));
            for (int i = 0; i < 3; ++i) {
                // Entries past the count are 0, so the inventory lookup stays in the array, and
                // the index test hides those rows.
                if (GameState.inventory[this.itemLists[this.selectedColumn][i + this.scrollOffset]] > 0 && i + this.scrollOffset < this.itemCounts[this.selectedColumn]) {
                    if (this.selectedRow != i) {
                        g.setColor(3285254);
                    }
                    else {
                        g.setColor(7217462);
                    }
                    // The selected row uses a different fill, text colour and icon outline from
                    // the other rows.
                    g.fillRect(BaseScreen.margin * 6 + this.iconSizes[2], (GameCanvas.height - this.detailPanelHeight) / 2 + BaseScreen.margin * (i + 3) + this.iconSizes[3] * i, GameCanvas.width - BaseScreen.margin * 14 - this.iconSizes[2], this.iconSizes[3]);
                    if (this.selectedRow != i) {
                        g.setColor(15920805);
                    }
                    else {
                        g.setColor(16777215);
                    }
                    Draw.itemIcons.drawFrame(g, ItemTable.data[this.itemLists[this.selectedColumn][i + this.scrollOffset] * 14 + 11], BaseScreen.margin << 2, (GameCanvas.height - this.detailPanelHeight) / 2 + BaseScreen.margin * (i + 3) + this.iconSizes[3] * i, false);
                    g.drawString(Draw.nameTable[ItemTable.data[this.itemLists[this.selectedColumn][i + this.scrollOffset] * 14 + 6]], (BaseScreen.margin << 3) + this.iconSizes[2], (GameCanvas.height - this.detailPanelHeight) / 2 + BaseScreen.margin * (i + 3) + this.iconSizes[3] * i, 0);
                    if (this.selectedRow != i) {
                        g.setColor(13352821);
                    }
                    else {
                        g.setColor(65280);
                    }
                    g.drawRect(BaseScreen.margin << 2, (GameCanvas.height - this.detailPanelHeight) / 2 + BaseScreen.margin * (i + 3) + this.iconSizes[3] * i, this.iconSizes[2], this.iconSizes[3]);
                }
            }
            // The scroll bar's maximum is the item count minus the three visible rows. For
            // example, 5 items give offsets 0 to 2.
            drawScrollBar(g, 3285254, 13352821, GameCanvas.width - BaseScreen.margin * 5, (GameCanvas.height - this.detailPanelHeight) / 2 + (BaseScreen.margin << 1), this.iconSizes[3] * 3 + (BaseScreen.margin << 2), this.scrollOffset, this.itemCounts[this.selectedColumn] - 3);
        }
        // The compare/equip/discard menu opens beside the selected row, at the same y that
        // `paintMenus` uses for its touch areas.
        if (this.compareOpen) {
            this.drawMenu(g, this.itemButtonLabels, GameCanvas.width / 2, (GameCanvas.height - this.detailPanelHeight) / 2 + BaseScreen.margin * (4 + this.selectedRow) + this.iconSizes[3] * this.selectedRow, this.buttonWidth, this.buttonHeight, 3, this.compareIndex);
        }
        // The attributes pop-up has two blocks. The top one shows the stats of the item in the
        // selected slot. The bottom one shows, for each stat, the candidate's value minus the
        // equipped value.
        if (this.attributesOpen) {
            Draw.drawPanel(g, 0, (GameCanvas.height - this.tooltipHeight) / 2, GameCanvas.width, this.tooltipHeight, 15920805, 1);
            g.setColor(13409101);
            g.fillRect(BaseScreen.margin << 1, (GameCanvas.height - this.tooltipHeight) / 2 + (BaseScreen.margin << 1), GameCanvas.width - (BaseScreen.margin << 2), (BaseScreen.lineHeight + BaseScreen.margin) * 3);
            g.fillRect(BaseScreen.margin << 1, (GameCanvas.height - this.tooltipHeight) / 2 + (BaseScreen.margin << 2) + (BaseScreen.lineHeight + BaseScreen.margin) * 3, GameCanvas.width - (BaseScreen.margin << 2), (BaseScreen.lineHeight + BaseScreen.margin) * 3);
            g.setColor(7296039);
            g.fillRect(BaseScreen.margin << 1, (GameCanvas.height - this.tooltipHeight) / 2 + (BaseScreen.margin << 1), GameCanvas.width - (BaseScreen.margin << 2), BaseScreen.lineHeight + BaseScreen.margin);
            g.fillRect(BaseScreen.margin << 1, (GameCanvas.height - this.tooltipHeight) / 2 + (BaseScreen.margin << 2) + (BaseScreen.lineHeight + BaseScreen.margin) * 3, GameCanvas.width - (BaseScreen.margin << 2), BaseScreen.lineHeight + BaseScreen.margin);
            g.setColor(15920805);
            g.drawString("" + this.statLabels[7], BaseScreen.margin * 3, (GameCanvas.height - this.tooltipHeight) / 2 + BaseScreen.margin * 3, 0);
            g.drawString("" + this.statLabels[8], BaseScreen.margin * 3, (GameCanvas.height - this.tooltipHeight) / 2 + BaseScreen.margin * 5 + (BaseScreen.lineHeight + BaseScreen.margin) * 3, 0);
            short equipped = 0;
            short candidate = 0;
            for (int i = 0; i < this.statIndexes.length; ++i) {
                Draw.textFonts[3].drawString("" + this.statLabels[i], g, BaseScreen.margin * 3 + (GameCanvas.width - (BaseScreen.margin << 2)) / 3 * (i % 3), (GameCanvas.height - this.tooltipHeight) / 2 + (BaseScreen.margin << 2) + BaseScreen.lineHeight * (1 + i / 3), 0);
                // With an empty slot this reads the record of item 0.
                equipped = ItemTable.data[EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]] * 14 + this.statIndexes[i]];
                Draw.textFonts[3].drawString("" + equipped, g, BaseScreen.margin * 3 + (GameCanvas.width - (BaseScreen.margin << 2)) / 3 * (i % 3) + BaseScreen.charWidth * 3, (GameCanvas.height - this.tooltipHeight) / 2 + (BaseScreen.margin << 2) + BaseScreen.lineHeight * (1 + i / 3) + 2, 0);
                Draw.textFonts[3].drawString("" + this.statLabels[i], g, BaseScreen.margin * 3 + (GameCanvas.width - (BaseScreen.margin << 2)) / 3 * (i % 3), (GameCanvas.height - this.tooltipHeight) / 2 + BaseScreen.margin * 6 + (BaseScreen.lineHeight + BaseScreen.margin) * 3 + BaseScreen.lineHeight * (1 + i / 3), 0);
                // The candidate is the entry under the cursor in the item pop-up, `selectedRow +
                // scrollOffset`.
                candidate = ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + this.statIndexes[i]];
                // The difference is candidate minus equipped. For example, equipped 12 and
                // candidate 15 prints formatDiff(3) and frame 60; equipped 15 and candidate 12
                // prints formatDiff(-3) and frame 61.
                Draw.textFonts[3].drawString("" + formatDiff(candidate - equipped), g, BaseScreen.margin * 3 + (GameCanvas.width - (BaseScreen.margin << 2)) / 3 * (i % 3) + BaseScreen.charWidth * 3, (GameCanvas.height - this.tooltipHeight) / 2 + BaseScreen.margin * 6 + (BaseScreen.lineHeight + BaseScreen.margin) * 3 + BaseScreen.lineHeight * (1 + i / 3) + 2, 0);
                // An up or down marker is drawn only when the values differ; equal values get no
                // marker.
                if (equipped < candidate) {
                    Draw.uiFrames.drawFrame(g, 60, BaseScreen.margin * 6 + (GameCanvas.width - (BaseScreen.margin << 2)) / 3 * (i % 3) + BaseScreen.charWidth * 3, (GameCanvas.height - this.tooltipHeight) / 2 + BaseScreen.margin * 6 + (BaseScreen.lineHeight + BaseScreen.margin) * 3 + BaseScreen.lineHeight * (1 + i / 3), false);
                }
                else if (equipped > candidate) {
                    Draw.uiFrames.drawFrame(g, 61, BaseScreen.margin * 6 + (GameCanvas.width - (BaseScreen.margin << 2)) / 3 * (i % 3) + BaseScreen.charWidth * 3, (GameCanvas.height - this.tooltipHeight) / 2 + BaseScreen.margin * 6 + (BaseScreen.lineHeight + BaseScreen.margin) * 3 + BaseScreen.lineHeight * (1 + i / 3), false);
                }
            }
        }
        // Pending equip: runs once, then the flags below close the menus and the lists are
        // rebuilt, whether the item was equipped or refused.
        if (this.equipRequested) {
            // Field 13 is the required level, field 12 the allowed gender (3 means any)
            if (ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 13] <= EquipPanel.currentPlayer.stats[0] && (ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 12] == EquipPanel.currentPlayer.job || ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 12] == 3)) {
                // Into an empty slot the item just moves from inventory. Over an occupied slot the
                // old item's count is raised first, so the swap never loses an item.
                if (EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]] <= 0) {
                    EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]] = (short)this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset];
                    --GameState.inventory[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset]];
                }
                else {
                    ++GameState.inventory[EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]]];
                    EquipPanel.currentPlayer.stats[this.slotIndexes[this.selectedColumn]] = (short)this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset];
                    --GameState.inventory[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset]];
                }
                // If equipping used up the last copy and the list is scrolled, it steps back one
                // row. That keeps the window filled after the rebuild drops the item.
                if (this.scrollOffset > 0 && GameState.inventory[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset]] == 0) {
                    --this.scrollOffset;
                }
                // The refresh runs only on a successful equip; a refused item leaves the player
                // unchanged.
                EquipPanel.currentPlayer.refresh(true, true);
            }
            else {
                // The refusal reason is chosen from the two tests; exactly one of the three
                // branches matches, because this else branch needs at least one test to fail. A
                // level failure alone gives message 1.
                if ((ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 12] == EquipPanel.currentPlayer.job || ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 12] == 3) && ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 13] > EquipPanel.currentPlayer.stats[0]) {
                    this.warningText = this.warningMessages[1];
                }
                // Passing the level but failing the field-12 match gives message 2.
                if (ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 13] <= EquipPanel.currentPlayer.stats[0] && ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 12] != EquipPanel.currentPlayer.job && ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 12] != 3) {
                    this.warningText = this.warningMessages[2];
                }
                // Failing both gives messages 1 and 2 joined with a separator.
                if (ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 12] != EquipPanel.currentPlayer.job && ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 12] != 3 && ItemTable.data[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset] * 14 + 13] > EquipPanel.currentPlayer.stats[0]) {
                    this.warningText = this.warningMessages[1] + "\uff0c" + this.warningMessages[2];
                }
                this.warningOpen = true;
            }
            this.equipRequested = false;
            this.equipMenuOpen = false;
            this.compareOpen = false;
            this.compareIndex = 0;
            this.refreshItemLists();
        }
        if (this.warningOpen) {
            // The warning box is twice as wide as `warningMessages[0]` in characters. That message
            // is always the first line and `warningText` is the second.
            Draw.drawPanel(g, (GameCanvas.width - (this.warningMessages[0].length() << 1) * BaseScreen.charWidth) / 2, (GameCanvas.height - GameCanvas.height / 5) / 2, (this.warningMessages[0].length() << 1) * BaseScreen.charWidth, GameCanvas.height / 5, 15920805, 1);
            g.setColor(3285254);
            g.drawString(this.warningMessages[0], (GameCanvas.width - this.warningMessages[0].length() * BaseScreen.charWidth) / 2, (GameCanvas.height - (BaseScreen.lineHeight << 1)) / 2, 0);
            g.drawString(this.warningText, (GameCanvas.width - this.warningText.length() * BaseScreen.charWidth) / 2, (GameCanvas.height - (BaseScreen.lineHeight << 1)) / 2 + BaseScreen.lineHeight, 0);
        }
        // The confirm dialog is drawn each frame. A discard confirmed by key or tap is carried out
        // here on the next paint.
        if (this.confirmOpen) {
            this.drawDialog(g, this.dialogChoice);
            if (this.confirmYes) {
                // Discard sets the whole stack count to 0, not one copy. An empty list skips this,
                // because entry 0 would otherwise zero `inventory[0]`.
                if (this.itemCounts[this.selectedColumn] > 0) {
                    GameState.inventory[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset]] = 0;
                }
                // Scrolls back one row, because the discarded id drops out of the rebuilt list.
                if (this.scrollOffset > 0) {
                    --this.scrollOffset;
                }
                this.refreshItemLists();
                this.confirmYes = (this.confirmOpen = false);
                this.dialogChoice = 0;
                this.compareOpen = false;
                this.compareIndex = 0;
            }
        }
        // Touch handling runs last, after every layer is drawn, and uses the same layout sums as
        // the drawing above.
        this.drawSoftKeys(g);
        this.paintMenus(g);
    }
    
    // Sorts owned items by their slot type (field 10) into weapon, helmet, clothing and shoe lists
    private void refreshItemLists() {
        // Counts are reset first because the loop below uses them as insertion indexes.
        for (int i = 0; i < 4; ++i) {
            this.itemCounts[i] = 0;
        }
        // Every entry is zeroed, so unused tail entries point at item 0. The pop-ups read those
        // entries and rely on them being 0.
        for (int i = 0; i < this.itemLists.length; ++i) {
            for (int j = 0; j < this.itemLists[i].length; ++j) {
                this.itemLists[i][j] = 0;
            }
        }
        // Scanning starts at id 1, because id 0 is the empty-slot value. Ids are added in
        // ascending order and owned items of any other type are left out. Each list has room for
        // 50 ids.
        for (int i = 1; i < GameState.inventory.length; ++i) {
            if (GameState.inventory[i] > 0) {
                switch (ItemTable.data[i * 14 + 10]) {
                    case 0: {
                        logMessage("\u6b66\u5668=" + i);
                        this.itemLists[0][this.itemCounts[0]++] = i;
                        break;
                    }
                    case 1: {
                        logMessage("\u5934\u76d4=" + i);
                        this.itemLists[1][this.itemCounts[1]++] = i;
                        break;
                    }
                    case 2: {
                        logMessage("\u8863\u670d=" + i);
                        this.itemLists[2][this.itemCounts[2]++] = i;
                        break;
                    }
                    case 3: {
                        logMessage("\u978b\u5b50=" + i);
                        this.itemLists[3][this.itemCounts[3]++] = i;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Keys are handled in priority order: the confirm dialog first, then the innermost open pop-up
     * outward. Each branch changes only selection or flags, and any real change waits for
     * `paintPanel`.
     */
    @Override
    public final void handleKey() {
        // With no pop-up open, this key steps to the previous character and wraps from 0 to the
        // last index. With the column menu open it jumps to column 1.
        if (GameCanvas.isKeyPressed(32770)) {
            if (this.confirmOpen) {
                this.dialogChoice = 0;
            }
            else if (!this.itemPanelOpen && !this.equipMenuOpen) {
                if (!this.columnMenuOpen) {
                    // The character count comes from `GameState.playerCounts[0]`. For example,
                    // with 3 characters, index 0 wraps to 2.
                    if (--EquipPanel.currentIndex < 0) {
                        EquipPanel.currentIndex = GameState.playerCounts[0] - 1;
                    }
                }
                else {
                    this.selectedColumn = 1;
                }
            }
            // Every handled key forces a redraw.
            Draw.flush();
        }
        else if (GameCanvas.isKeyPressed(32771)) {
            if (this.confirmOpen) {
                this.dialogChoice = 1;
            }
            else if (!this.itemPanelOpen && !this.equipMenuOpen) {
                if (!this.columnMenuOpen) {
                    // Wraps to the first character after the last one.
                    if (++EquipPanel.currentIndex > GameState.playerCounts[0] - 1) {
                        EquipPanel.currentIndex = 0;
                    }
                }
                else {
                    this.selectedColumn = 2;
                }
            }
            Draw.flush();
        }
        else if (GameCanvas.isKeyPressed(32768)) {
            // This key moves up: in the compare menu the index stops at 0; in the item pop-up it
            // moves the cursor or scrolls; in the equip menu it picks option 0; in the column menu
            // it picks column 0.
            if (!this.confirmOpen) {
                if (this.compareOpen) {
                    --this.compareIndex;
                    if (this.compareIndex < 0) {
                        this.compareIndex = 0;
                    }
                }
                else if (this.itemPanelOpen) {
                    // The window scrolls only when the cursor is on the top row; otherwise the
                    // cursor moves.
                    if (this.selectedRow == 0 && this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                    else if (this.selectedRow > 0) {
                        --this.selectedRow;
                    }
                }
                else if (this.equipMenuOpen) {
                    this.equipMenuIndex = 0;
                }
                else if (this.columnMenuOpen) {
                    this.selectedColumn = 0;
                }
            }
            Draw.flush();
        }
        else if (GameCanvas.isKeyPressed(32769)) {
            if (!this.confirmOpen) {
                // The compare menu has three options, so the index stops at 2.
                if (this.compareOpen) {
                    ++this.compareIndex;
                    if (this.compareIndex > 2) {
                        this.compareIndex = 2;
                    }
                }
                else if (this.itemPanelOpen) {
                    // On the bottom row it scrolls while more entries are below. For example, with
                    // 5 items and the cursor at row 2, offsets 0 and 1 scroll, and offset 2 points
                    // at the last item (index 4), where it stops.
                    if (this.selectedRow == 2 && this.selectedRow + this.scrollOffset < this.itemCounts[this.selectedColumn] - 1) {
                        ++this.scrollOffset;
                    }
                    else if (this.selectedRow < 2 && this.selectedRow < this.itemCounts[this.selectedColumn] - 1) {
                        ++this.selectedRow;
                    }
                }
                else if (this.equipMenuOpen) {
                    this.equipMenuIndex = 1;
                }
                else if (this.columnMenuOpen) {
                    this.selectedColumn = 3;
                }
            }
            Draw.flush();
        }
        else if (GameCanvas.isKeyPressed(16388)) {
            if (this.confirmOpen) {
                if (this.dialogChoice == 0) {
                    this.confirmYes = true;
                }
                else if (this.dialogChoice == 1) {
                    this.confirmYes = (this.confirmOpen = false);
                    this.dialogChoice = 0;
                    this.compareOpen = false;
                    this.compareIndex = 0;
                }
            }
            else if (this.warningOpen) {
                this.warningOpen = false;
            }
            else if (this.noEquipOpen) {
                this.noEquipOpen = false;
                this.equipMenuIndex = 0;
            }
            else if (!this.columnMenuOpen) {
                this.columnMenuOpen = true;
            }
            else if (this.columnMenuOpen && !this.equipMenuOpen) {
                this.equipMenuOpen = true;
            }
            else if (this.equipMenuOpen && !this.itemPanelOpen) {
                if (this.equipMenuIndex == 0) {
                    this.itemPanelOpen = true;
                }
                if (this.equipMenuIndex == 1) {
                    this.unequipRequested = true;
                    this.equipMenuIndex = 0;
                }
            }
            else if (this.itemPanelOpen && !this.compareOpen) {
                // The compare menu opens only if the entry under the cursor is still owned. An
                // empty list points at id 0, whose count is tested instead.
                if (GameState.inventory[this.itemLists[this.selectedColumn][this.selectedRow + this.scrollOffset]] > 0) {
                    this.compareOpen = true;
                }
            }
            else if (this.compareOpen) {
                if (this.compareIndex == 0) {
                    this.attributesOpen = true;
                }
                if (this.compareIndex == 1) {
                    this.equipRequested = true;
                }
                if (this.compareIndex == 2) {
                    this.confirmOpen = true;
                }
                this.compareOpen = false;
            }
            Draw.flush();
        }
        else if (GameCanvas.isKeyPressed(16390)) {
            if (this.confirmOpen) {
                this.confirmYes = (this.confirmOpen = false);
                this.dialogChoice = 0;
                this.compareOpen = false;
                this.compareIndex = 0;
            }
            else if (this.warningOpen) {
                this.warningOpen = false;
            }
            else if (this.noEquipOpen) {
                this.noEquipOpen = false;
            }
            else if (this.attributesOpen) {
                this.attributesOpen = false;
            }
            else if (this.compareOpen) {
                this.compareOpen = false;
                this.compareIndex = 0;
            }
            else if (this.itemPanelOpen) {
                this.itemPanelOpen = false;
                this.selectedRow = 0;
                this.scrollOffset = 0;
            }
            else if (!this.columnMenuOpen || !this.equipMenuOpen) {
                if (this.columnMenuOpen) {
                    this.columnMenuOpen = false;
                    this.scrollOffset = 0;
                    this.selectedColumn = 0;
                }
                else {
                    // Leaving resets the column and character index and flags a rebuild, so the
                    // next visit starts from the first character with fresh lists.
                    Navigator.navigate(-1);
                    this.selectedColumn = 0;
                    this.needsRefresh = true;
                    EquipPanel.currentIndex = 0;
                    Draw.flush();
                }
            }
            else {
                this.equipMenuOpen = false;
                this.equipMenuIndex = 0;
            }
        }
    }
    
    /**
     * Touch handling, run only while `GameCanvas.released` is false. For every menu, the first tap
     * on an option selects it and a tap on the already selected option acts on it, the same way
     * the confirm key does.
     */
    private void paintMenus(final Graphics g) {
        if (!GameCanvas.released) {
            g.setColor(16711680);
            if (this.confirmOpen) {
                // The two confirm buttons sit side by side, each two characters wide. For example,
                // width 240, `charWidth` 12, margin 4 and 2-character labels give x =
                // (240-48-16)/2 = 88 for button 0 and 88+24+16 = 128 for button 1.
                for (int i = 0; i < 2; ++i) {
                    setRect(BaseScreen.touchArea, (GameCanvas.width - (this.confirmButtonLabels[i].length() << 1) * BaseScreen.charWidth - (BaseScreen.margin << 2)) / 2 + (this.confirmButtonLabels[i].length() * BaseScreen.charWidth + (BaseScreen.margin << 2)) * i, (GameCanvas.height - BaseScreen.lineHeight) / 2, (GameCanvas.width - (this.confirmButtonLabels[i].length() << 1) * BaseScreen.charWidth - (BaseScreen.margin << 2)) / 2 + (this.confirmButtonLabels[i].length() * BaseScreen.charWidth + (BaseScreen.margin << 2)) * i + (BaseScreen.charWidth << 1), (GameCanvas.height - BaseScreen.lineHeight) / 2 + BaseScreen.lineHeight);
                    if (GameCanvas.isTapped(BaseScreen.touchArea)) {
                        if (i != this.dialogChoice) {
                            this.dialogChoice = i;
                        }
                        else {
                            if (i == 0) {
                                this.confirmYes = true;
                            }
                            if (i == 1) {
                                this.confirmYes = (this.confirmOpen = false);
                                this.dialogChoice = 0;
                                this.compareOpen = false;
                                this.compareIndex = 0;
                            }
                        }
                    }
                }
            }
            else if (this.compareOpen) {
                for (int i = 0; i < 3; ++i) {
                    // The three compare options are stacked downward from the selected row's y,
                    // `buttonHeight` apart and `buttonWidth` wide, matching where `drawMenu` puts
                    // them.
                    setRect(BaseScreen.touchArea, GameCanvas.width / 2, (GameCanvas.height - this.detailPanelHeight) / 2 + BaseScreen.margin * (4 + this.selectedRow) + this.iconSizes[3] * this.selectedRow + this.buttonHeight * i, GameCanvas.width / 2 + this.buttonWidth, (GameCanvas.height - this.detailPanelHeight) / 2 + BaseScreen.margin * (4 + this.selectedRow) + this.iconSizes[3] * this.selectedRow + this.buttonHeight * (i + 1));
                    if (GameCanvas.isTapped(BaseScreen.touchArea)) {
                        if (i != this.compareIndex) {
                            this.compareIndex = i;
                        }
                        else {
                            if (this.compareIndex == 0) {
                                this.attributesOpen = true;
                            }
                            if (this.compareIndex == 1) {
                                this.equipRequested = true;
                            }
                            if (this.compareIndex == 2) {
                                this.confirmOpen = true;
                            }
                            this.compareOpen = false;
                        }
                    }
                }
            }
            else if (this.itemPanelOpen) {
                for (int i = 0; i < 3; ++i) {
                    // Rows get a touch area only under the same conditions that make them visible
                    // in the pop-up.
                    if (GameState.inventory[this.itemLists[this.selectedColumn][i + this.scrollOffset]] > 0 && i + this.scrollOffset < this.itemCounts[this.selectedColumn]) {
                        setRect(BaseScreen.touchArea, BaseScreen.margin * 6 + this.iconSizes[2], (GameCanvas.height - this.detailPanelHeight) / 2 + BaseScreen.margin * (i + 3) + this.iconSizes[3] * i, BaseScreen.margin * 6 + this.iconSizes[2] + (GameCanvas.width - BaseScreen.margin * 14 - this.iconSizes[2]), (GameCanvas.height - this.detailPanelHeight) / 2 + BaseScreen.margin * (i + 3) + this.iconSizes[3] * i + this.iconSizes[3]);
                        if (GameCanvas.isTapped(BaseScreen.touchArea)) {
                            if (this.selectedRow != i) {
                                this.selectedRow = i;
                            }
                            else {
                                this.compareOpen = true;
                            }
                        }
                    }
                }
                // The scroll bar can also be dragged; its result replaces `scrollOffset` directly,
                // with the same maximum the drawn bar uses.
                this.scrollOffset = updateScroll(GameCanvas.width - BaseScreen.margin * 5, (GameCanvas.height - this.detailPanelHeight) / 2 + (BaseScreen.margin << 1), this.iconSizes[3] * 3 + (BaseScreen.margin << 2), this.scrollOffset, this.itemCounts[this.selectedColumn] - 3);
            }
            else if (this.equipMenuOpen) {
                // The equip-menu buttons hang below the centre of the selected slot. Unlike the
                // key path, acting on unequip here also closes the menu.
                for (int i = 0; i < 2; ++i) {
                    setRect(BaseScreen.touchArea, this.hitBoxes[this.selectedColumn << 1] + this.iconSizes[2] / 2, this.hitBoxes[(this.selectedColumn << 1) + 1] + this.iconSizes[3] / 2 + this.buttonHeight * i, this.hitBoxes[this.selectedColumn << 1] + this.iconSizes[2] / 2 + this.buttonWidth, this.hitBoxes[(this.selectedColumn << 1) + 1] + this.iconSizes[3] / 2 + this.buttonHeight * (i + 1));
                    if (GameCanvas.isTapped(BaseScreen.touchArea)) {
                        if (this.equipMenuIndex != i) {
                            this.equipMenuIndex = i;
                        }
                        else {
                            if (this.equipMenuIndex == 0) {
                                this.itemPanelOpen = true;
                            }
                            if (this.equipMenuIndex == 1) {
                                this.unequipRequested = true;
                                this.equipMenuIndex = 0;
                                this.equipMenuOpen = false;
                            }
                        }
                    }
                }
            }
            else if (!this.equipMenuOpen) {
                // Slot taps: a tap opens the column menu if needed, then selects the tapped column
                // and skips to the next slot. A tap on the column already selected opens the equip
                // menu in the same tap, so at column 0 the first tap on the weapon slot opens both
                // menus.
                for (int i = 0; i < 4; ++i) {
                    setRect(BaseScreen.touchArea, this.hitBoxes[i << 1], this.hitBoxes[1 + (i << 1)], this.hitBoxes[i << 1] + this.iconSizes[2], this.hitBoxes[1 + (i << 1)] + this.iconSizes[3]);
                    if (GameCanvas.isTapped(BaseScreen.touchArea)) {
                        if (!this.columnMenuOpen) {
                            this.columnMenuOpen = true;
                        }
                        if (this.columnMenuOpen) {
                            if (this.selectedColumn != i) {
                                this.selectedColumn = i;
                                Draw.flush();
                                continue;
                            }
                            if (this.selectedColumn == i) {
                                this.equipMenuOpen = true;
                            }
                        }
                    }
                }
            }
            // The character arrows respond only while no slot is selected, matching the keys,
            // which switch characters only with every menu closed.
            if (!this.columnMenuOpen) {
                setRect(BaseScreen.touchArea, BaseScreen.margin * 6, (BaseScreen.margin << 2) + this.headerSize[3] + this.rowHeight / 3, BaseScreen.margin * 6 + this.arrowSizes[2], (BaseScreen.margin << 2) + this.headerSize[3] + this.rowHeight / 3 + this.arrowSizes[3]);
                if (GameCanvas.isTapped(BaseScreen.touchArea)) {
                    if (--EquipPanel.currentIndex < 0) {
                        EquipPanel.currentIndex = GameState.playerCounts[0] - 1;
                    }
                    logMessage("-----------\u5de6\u952e-------------");
                }
                setRect(BaseScreen.touchArea, BaseScreen.margin + this.panelWidth - this.statSizes[2] - BaseScreen.margin * 5, (BaseScreen.margin << 2) + this.headerSize[3] + this.rowHeight / 3, BaseScreen.margin + this.panelWidth - this.statSizes[2] - BaseScreen.margin * 5 + this.arrowSizes[2], (BaseScreen.margin << 2) + this.headerSize[3] + this.rowHeight / 3 + this.arrowSizes[3]);
                if (GameCanvas.isTapped(BaseScreen.touchArea)) {
                    // Wraps past the last character back to index 0.
                    if (++EquipPanel.currentIndex >= GameState.playerCounts[0]) {
                        EquipPanel.currentIndex = 0;
                    }
                    logMessage("-----------\u53f3\u952e-------------");
                }
            }
            // The back area is two characters wide, starting two and a half characters in from the
            // right edge, one line high at the bottom of the screen.
            setRect(BaseScreen.touchArea, GameCanvas.width - (BaseScreen.charWidth << 1) - BaseScreen.charWidth / 2, GameCanvas.height - BaseScreen.lineHeight, GameCanvas.width - (BaseScreen.charWidth << 1) - BaseScreen.charWidth / 2 + (BaseScreen.charWidth << 1), GameCanvas.height);
            // Closes layers in the same order as the back key, innermost first, and leaves the
            // screen with the same resets when nothing is open.
            if (GameCanvas.isTapped(BaseScreen.touchArea)) {
                if (this.confirmOpen) {
                    this.confirmYes = (this.confirmOpen = false);
                    this.dialogChoice = 0;
                    this.compareOpen = false;
                    this.compareIndex = 0;
                }
                else if (this.warningOpen) {
                    this.warningOpen = false;
                }
                else if (this.noEquipOpen) {
                    this.noEquipOpen = false;
                }
                else if (this.attributesOpen) {
                    this.attributesOpen = false;
                }
                else if (this.compareOpen) {
                    this.compareOpen = false;
                    this.compareIndex = 0;
                }
                else if (this.itemPanelOpen) {
                    this.itemPanelOpen = false;
                    this.selectedRow = 0;
                    this.scrollOffset = 0;
                }
                else if (this.columnMenuOpen && this.equipMenuOpen) {
                    this.equipMenuOpen = false;
                    this.equipMenuIndex = 0;
                }
                else if (this.columnMenuOpen) {
                    this.columnMenuOpen = false;
                    this.scrollOffset = 0;
                    this.selectedColumn = 0;
                }
                else {
                    Navigator.navigate(-1);
                    this.selectedColumn = 0;
                    EquipPanel.currentIndex = 0;
                    this.needsRefresh = true;
                    Draw.flush();
                }
            }
        }
    }
}
