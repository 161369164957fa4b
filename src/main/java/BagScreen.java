/*
 * Runs an inventory screen as a single shared object. It lists the item ids held in
 * GameData.bagCounts in a grid of five columns and four visible rows, shows each party member with
 * two gauges, and lets the player equip, use, learn from, compare or discard the selected item.
 * handleKeyPress and the touch code in paintMenu only move cursors and set flags (actionChoice,
 * actionMenuOpen, subMenuOpen, confirmOpen, confirmed, confirmRequested, messageShown). paint
 * reads those flags on the next frame, draws the matching menu and makes the chosen change to the
 * bag counts and hero.state. refreshItems rebuilds the static bagItems list for the current tab
 * from the counts and the 14-entry rows of GameData2.itemTable, and every grid position maps to
 * item index itemCursor + pageIndex * 5. paintSell is a separate grid with its own key and tap
 * handling that sells a chosen amount of one item for gold.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A private constructor plus getInstance keep one object, so cursor, tab and flag state carry over
 * between visits unless the back path resets them.
 */
public final class BagScreen extends BaseScreen {
    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static BagScreen instance = null;
    /**
     * Bounds of sprite 14 as filled by loadBounds. paint uses index 2 as its width to place the
     * right-hand tab arrow flush with the grid panel edge.
     */
    private int[] arrowSize = new int[6];
    /**
     * Bounds of item icon 34. Indexes 2 and 3 serve as the width and height of every grid cell in
     * both the bag and sell grids, and every cell hit box reuses them.
     */
    private int[] cellSize = new int[6];
    /**
     * Bounds of sprite 50. Indexes 2 and 3 size each party portrait slot on the right-hand panel
     * and its tap box.
     */
    private int[] slotSize = new int[6];
    /**
     * Static list of item ids for the current tab, packed from index 0, with 0 marking an empty
     * cell. Paint reads index slot + pageIndex * 5 for slots 0 to 19, so the visible window stays
     * inside the 50 entries only while pageIndex is at most 6 (19 + 6 * 5 = 49).
     */
    private static int[] bagItems = new int[50];
    /**
     * Indexes 0 to 5 label the six stats that the comparison panel reads from item row entries 0
     * to 5 through statIndexes. Indexes 7 and 8 head the equipped and candidate halves of that
     * panel.
     */
    private String[] statLabels = new String[9];
    /**
     * Three-row action menu shown for item types below 4. Its rows match actionIndex 0, 1 and 2,
     * which the sub-menu code treats as use, discard and compare.
     */
    private String[] itemActions = new String[3];
    /**
     * Two-row menu used for every other type, so actionIndex stays at 0 or 1 there and the compare
     * branch cannot be reached.
     */
    private String[] useActions = new String[2];
    /**
     * Entry 0 is the pop-up text when canLearn is true, and the equipment checks overwrite it at
     * run time with a reason. Entry 1 is shown when the skill scan found a match and cleared
     * canLearn.
     */
    private String[] usageMessages = new String[2];
    /**
     * Entry 1 is chosen when item entry 13 exceeds hero.state[0], entry 2 when item entry 12
     * matches neither hero.job nor 3, and both are joined when both checks fail.
     */
    private String[] reasonMessages = new String[3];
    /**
     * Maps an equipment type (item entry 10, from 0 to 3) to the hero.state index that holds the
     * equipped item id. For example, type 1 reads and writes hero.state[4]. Only types 0 to 3 may
     * index it, since it has four entries.
     */
    private int[] equipSlotIndex = new int[4];
    /**
     * Identity map from 0 to 5, filled in the constructor. The comparison loop reads item row
     * entry statIndexes[slot], so reordering it changes which entry appears under each label.
     */
    private int[] statIndexes = new int[6];
    /**
     * Indexes 0 to 2 are drawn for unselected tabs, and indexes 3 to 5 for the selected tab at the
     * same position.
     */
    private String[] tabNames = new String[6];
    /**
     * Height in pixels of each party gauge. The second gauge sits barHeight + 2 below the first.
     */
    private int barHeight = 7;
    /**
     * Size of one action-menu button. Rows stack downward by actionHeight from the centre of the
     * selected cell, both when drawn and in the tap boxes.
     */
    private int actionWidth = 50;
    private int actionHeight = 20;
    /**
     * Width of the left grid panel; the right party panel takes the rest of the screen width.
     * paintSell reuses this value and panelHeight for its centred panel.
     */
    private int panelWidth = 160;
    private int panelHeight = 180;
    /**
     * Height of the bottom description panel, which is drawn 2 pixels higher so it overlaps the
     * two panels above it.
     */
    private int bottomHeight = 66;
    /**
     * Height of the comparison panel, set in the constructor from lineHeight and padding.
     */
    private int detailHeight = 0;
    /**
     * First visible row of the grid: the item shown at cell c is entry c + pageIndex * 5. The bag
     * grid and the sell grid share it, and each resets it to 0 when left.
     */
    private int pageIndex = 0;
    /**
     * Row chosen in the action menu. Once the sub-menu is open, it also selects the action paint
     * carries out: 0 use, 1 discard, 2 compare.
     */
    private int actionIndex = 0;
    /**
     * Result of pageCountFor for itemCount at five per row. The scroll code treats pageCount - 4
     * as the furthest page because four rows fit.
     */
    private int pageCount = 0;
    /**
     * When true, the next paint rebuilds bagItems. The back path sets it on leaving, so counts
     * changed elsewhere appear on the next visit.
     */
    private boolean needsRefresh = true;
    /**
     * True while the action buttons next to the cursor are drawn. paint clears it on every frame
     * the sub-menu is open.
     */
    private boolean actionMenuOpen = false;
    /**
     * Set once an action row is accepted. paint then draws the member picker, opens the discard
     * confirmation or draws the comparison, depending on actionIndex.
     */
    private boolean subMenuOpen = false;
    /**
     * Set by accepting the use action. The next paint applies the item to hero and clears this
     * flag along with the other menu flags.
     */
    private boolean confirmRequested = false;
    /**
     * While true, paint draws a pop-up and keeps resetting menu state. Only the accept or back
     * input clears it.
     */
    private boolean messageShown = false;
    /**
     * Confirmation dialog shared by discard and sell. The input code sets confirmed from it, and
     * the paint call that draws the dialog consumes it.
     */
    private boolean confirmOpen = false;
    private boolean confirmed = false;
    /**
     * Reset to true at the start of each use. It is cleared only when the hero already holds the
     * skill an item grants, which also makes the pop-up show usageMessages[1].
     */
    private boolean canLearn = true;
    /**
     * Width of one of the three tabs. The inherited padding is already set when field initialisers
     * run; with padding 2, (160 - 20) / 3 gives 46.
     */
    private int tabWidth = (panelWidth - padding * 10) / 3;
    /**
     * -1 while input moves between tabs; otherwise the tab index at the moment the grid was
     * entered. Only values 0 and 2 open an action menu.
     */
    private int actionChoice = -1;
    /**
     * Selected tab, from 0 to 2, clamped by the key handler. Changing it calls refreshItems.
     */
    private int tabIndex = 0;
    /**
     * Cell from 0 to 19 within the four visible rows, not an absolute item index.
     */
    private int itemCursor = 0;
    /**
     * Highlighted button of the confirmation dialog, 0 or 1; 0 accepts.
     */
    private int confirmCursor = 0;
    /**
     * Number of ids packed into bagItems by refreshItems. Cursor moves are limited so that
     * itemCursor + pageIndex * 5 stays below it.
     */
    private int itemCount = 0;
    /**
     * Sellable item ids for paintSell, sized to the count array so it can hold every id.
     */
    private int[] sellItems = new int[GameData.bagCounts.length];
    private int sellCount = 0;
    /**
     * When true, paintSell rebuilds sellItems before drawing. It is set after a sale and when the
     * sell screen is left.
     */
    private boolean sellListDirty = true;
    private boolean priceEditing = false;
    /**
     * Computed once from the screen width at construction.
     */
    private int priceBoxWidth = GameCanvas.width / 2;
    private int priceBoxHeight = padding * 6 + lineHeight * 3;
    /**
     * Amount being sold, kept between 1 and the bag count of the selected item. It is reset to 1
     * whenever the amount box closes.
     */
    private int sellAmount = 1;
    private String sellTitle = "选择需要贩卖的物品";
    private String priceLabel = "价格：";
    /**
     * Bounds of sprite 62, the amount arrows. Indexes 2 and 3 size their tap boxes.
     */
    private int[] arrowBounds = new int[6];

    /**
     * Builds the fixed labels and sprite bounds once; getInstance is the only caller.
     */
    private BagScreen() {
        // Each of the two icons is created only if not already set, so a later construction keeps
        // the existing objects. Both have their action set on every construction.
        if (leftIcon == null) {
            leftIcon = Sprite.create(112, 55, 0, 0);
        }

        if (rightIcon == null) {
            rightIcon = Sprite.create(112, 56, 0, 0);
        }

        leftIcon.setAction(39, 15);
        rightIcon.setAction(38, 15);
        // Cell and portrait sizes are read once here, and every layout formula below depends on
        // them.
        Draw.itemIcons.loadBounds(this.cellSize, 34);
        Draw.sprites.loadBounds(this.slotSize, 50);
        this.statLabels[0] = "体力:";
        this.statLabels[1] = "真气:";
        this.statLabels[2] = "攻击:";
        this.statLabels[3] = "防御:";
        this.statLabels[4] = "暴击:";
        this.statLabels[5] = "攻速:";
        this.statLabels[6] = "等级：";
        this.statLabels[7] = "当前已装备属性";
        this.statLabels[8] = "对比装备属性";
        this.itemActions[0] = "使用";
        this.itemActions[1] = "丢弃";
        this.itemActions[2] = "比较";
        this.useActions[0] = "使用";
        this.useActions[1] = "丢弃";
        this.usageMessages[0] = "不能使用";
        this.usageMessages[1] = "已学该技能";
        this.reasonMessages[0] = "不能使用该物品";
        this.reasonMessages[1] = "等级不足";
        this.reasonMessages[2] = "性别不符";
        this.equipSlotIndex[0] = 2;
        this.equipSlotIndex[1] = 4;
        this.equipSlotIndex[2] = 3;
        this.equipSlotIndex[3] = 5;

        for (int i = 0; i < this.statIndexes.length; ++i) {
            this.statIndexes[i] = i;
        }

        this.tabNames[0] = "综合";
        this.tabNames[1] = "人物";
        this.tabNames[2] = "整理";
        this.tabNames[3] = "宗和";
        this.tabNames[4] = "认吾";
        this.tabNames[5] = "正里";
        // Covers six text rows plus padding. With lineHeight 12 and padding 2, this is 14 * 6 + 12
        // = 96 pixels, enough for two halves of three rows each.
        this.detailHeight = (this.lineHeight + this.padding) * 6 + this.padding * 6;
    }

    /**
     * Lazily creates the single instance on first use. Later calls return the same object with its
     * state intact.
     */
    public static BagScreen getInstance() {
        if (instance == null) {
            instance = new BagScreen();
        }

        return instance;
    }

    /**
     * Draws the whole screen each frame and also carries out actions flagged by input: discard on
     * confirmation, and equip, learn or consume on confirmRequested. Touch input is handled at the
     * end through paintMenu, so a tap changes flags that take effect on the following frame.
     */
    public final void paint(Graphics g) {
        this.drawBackground(g);
        // The hero acted on is party member pickIndex. The member picker changes pickIndex, so
        // hero is reloaded every frame before any action uses it.
        hero = GameData.characters[0][pickIndex];
        // Title frame centred at the top, with sprites 17 and 18 placed just outside its left and
        // right edges.
        Draw.drawPanel(g, (GameCanvas.width - frameWidth) / 2, padding, frameWidth, frameHeight, 13352821, 3);
        Draw.sprites.loadBounds(frameBounds, 8);
        Draw.sprites.draw(g, 8, (GameCanvas.width - frameBounds[2]) / 2, padding * 3, false);
        Draw.sprites.loadBounds(frameBounds, 17);
        Draw.sprites.draw(g, 17, (GameCanvas.width - frameWidth) / 2 - frameBounds[2] + padding * 3, padding * 3, false);
        Draw.sprites.draw(g, 18, (GameCanvas.width - frameWidth) / 2 + frameWidth - padding * 3, padding * 3, false);
        Draw.textLayouts[3].drawString("行囊", g, (GameCanvas.width - (charWidth << 1)) / 2, padding << 1, 20);
        // The left grid panel, the right party panel and the full-width bottom panel are laid out
        // below the title frame.
        Draw.drawPanel(g, 0, (padding << 1) + frameHeight, panelWidth, panelHeight, 13352821, 3);
        Draw.drawPanel(g, panelWidth, (padding << 1) + frameHeight, GameCanvas.width - panelWidth, panelHeight, 13352821, 3);
        Draw.drawPanel(g, 0, (padding << 1) + frameHeight + panelHeight - 2, GameCanvas.width, bottomHeight, 13352821, 3);
        g.setColor(7296039);
        // Inner fills inset by two paddings. The strip filled next, barGap * 2 high, is the tab
        // bar.
        g.fillRect(padding << 1, (padding << 2) + frameHeight, panelWidth - (padding << 2), panelHeight - (padding << 2));
        g.fillRect(padding * 3, (padding << 2) + frameHeight + panelHeight - 2, GameCanvas.width - padding * 6, bottomHeight - (padding << 2));
        g.setColor(3285254);
        g.fillRect(padding << 1, (padding << 2) + frameHeight, panelWidth - (padding << 2), barGap << 1);
        Draw.sprites.loadBounds(this.arrowSize, 14);
        Draw.sprites.draw(g, 14, 0, padding * 5 + frameHeight, false);
        Draw.sprites.draw(g, 15, panelWidth - this.arrowSize[2], padding * 5 + frameHeight, false);
        g.setColor(13352821);
        // Highlight under the selected tab. With padding 2, tabWidth 46 and tabIndex 1, its x is 2
        // * 5 + 46 + 1 = 57, which matches the tap box paintMenu builds for the same tab.
        g.fillRect(padding * (4 + this.tabIndex) + this.tabIndex * this.tabWidth + 1, padding * 3 + frameHeight, this.tabWidth, barGap << 1);

        int slot;
        // Each tab label is centred as if it were two glyphs wide within its tab.
        for (slot = 0; slot < 3; ++slot) {
            if (this.tabIndex == slot) {
                Draw.textLayouts[3].drawString("" + this.tabNames[slot + 3], g, padding * (slot + 4) + slot * this.tabWidth + (this.tabWidth - (charWidth << 1)) / 2, (padding << 2) + frameHeight + 3, 0);
            } else {
                Draw.textLayouts[3].drawString("" + this.tabNames[slot], g, padding * (slot + 4) + slot * this.tabWidth + (this.tabWidth - (charWidth << 1)) / 2, (padding << 2) + frameHeight + 3, 0);
            }
        }

        // Each party member gets one third of the panel height. The portrait is sprite state[8] +
        // 1, the name comes from labelNames[state[7]], and each gauge fills current * 100 /
        // maximum percent: state[9] of 30 with state[10] of 120 fills 25 percent.
        for (slot = 0; slot < GameData.partyCounts[0]; ++slot) {
            Draw.sprites.draw(g, GameData.characters[0][slot].state[8] + 1, panelWidth + (GameCanvas.width - panelWidth - this.slotSize[2]) / 2, (panelHeight - (padding << 2)) / 3 * slot + frameHeight + (padding << 2), false);
            Draw.textLayouts[4].drawString(Draw.labelNames[GameData.characters[0][slot].state[7]], g, panelWidth + (GameCanvas.width - panelWidth - this.slotSize[2]) / 2 + (this.slotSize[2] - Draw.labelNames[GameData.characters[0][slot].state[7]].length() * charWidth) / 2, (panelHeight - (padding << 2)) / 3 * slot + frameHeight + (padding << 2) + this.slotSize[3] + 2, 0);
            this.drawGauge(g, 11274259, panelWidth + (padding << 1), (panelHeight - (padding << 2)) / 3 * slot + frameHeight + padding * 5 + this.slotSize[3] + barGap, GameCanvas.width - panelWidth - (padding << 2), this.barHeight, GameData.characters[0][slot].state[9] * 100 / GameData.characters[0][slot].state[10]);
            this.drawGauge(g, 761584, panelWidth + (padding << 1), (panelHeight - (padding << 2)) / 3 * slot + frameHeight + padding * 5 + this.slotSize[3] + barGap + this.barHeight + 2, GameCanvas.width - panelWidth - (padding << 2), this.barHeight, GameData.characters[0][slot].state[13] * 100 / GameData.characters[0][slot].state[14]);
            // The numeric current/maximum text is drawn over its gauge at the same position.
            Draw.textLayouts[4].drawString("" + GameData.characters[0][slot].state[9] + "/" + GameData.characters[0][slot].state[10], g, panelWidth + (padding << 1), (panelHeight - (padding << 2)) / 3 * slot + frameHeight + padding * 5 + this.slotSize[3] + barGap, 0);
            Draw.textLayouts[4].drawString("" + GameData.characters[0][slot].state[13] + "/" + GameData.characters[0][slot].state[14], g, panelWidth + (padding << 1), (panelHeight - (padding << 2)) / 3 * slot + frameHeight + padding * 5 + this.slotSize[3] + barGap + this.barHeight + 2, 0);
        }

        // Rebuilds the list lazily on the first frame after entry. Later changes call refreshItems
        // directly.
        if (this.needsRefresh) {
            this.refreshItems();
            this.needsRefresh = false;
        }

        int x = 0;
        int y = 0;

        // Twenty cells in four rows of five. Cell 7 is column 7 % 5 = 2 and row 7 / 5 = 1. x adds
        // one padding per column on top of three, and y adds two paddings per row.
        for (slot = 0; slot <= 19; ++slot) {
            // Cells whose id is 0 are left blank, and paintMenu gives them no tap box either.
            if (bagItems[slot + this.pageIndex * 5] > 0) {
                g.setColor(3285254);
                x = padding * (3 + slot % 5) + this.cellSize[2] * (slot % 5);
                y = padding * (6 + (slot / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (slot / 5);
                g.fillRect(x, y, this.cellSize[2], this.cellSize[3]);
                // Item row entry 11 selects the icon frame. The stack count is drawn starting two
                // thirds across and halfway down the cell.
                Draw.itemIcons.draw(g, GameData2.itemTable[bagItems[slot + this.pageIndex * 5] * 14 + 11], x, y, false);
                g.setColor(16777215);
                Draw.textLayouts[4].drawString("" + GameData.bagCounts[bagItems[slot + this.pageIndex * 5]], g, x + (this.cellSize[2] << 1) / 3, y + this.cellSize[3] / 2, 0);
            }
        }

        // The cursor and the description appear only after the grid has been entered and the tab
        // has items.
        if (this.itemCount > 0 && this.actionChoice != -1) {
            g.setColor(65280);
            // Pulls the cursor back when the list has shrunk under it. With itemCount 3 on page 0,
            // a cursor at cell 4 becomes cell 2.
            if (this.itemCursor + this.pageIndex * 5 >= this.itemCount) {
                this.itemCursor = this.itemCount - this.pageIndex * 5 - 1;
            }

            g.drawRect(padding * (3 + this.itemCursor % 5) + this.cellSize[2] * (this.itemCursor % 5), padding * (6 + (this.itemCursor / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (this.itemCursor / 5), this.cellSize[2], this.cellSize[3]);
            g.setColor(16777215);
            // The description box shows the name from labelNames at row entry 6 and the text at
            // entry 7. The "r" and ":g" markers are passed to drawTextBox inside the string.
            Draw.drawTextBox(g, "r" + Draw.labelNames[GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 6]] + ":g" + Draw.labelNames[GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 7]], padding << 2, (padding << 2) + frameHeight + panelHeight - 2, GameCanvas.width - (padding << 3), bottomHeight - (padding << 2), 16777215, true);
        }

        // Scroll bar beside the grid. pageCount - 4 is the last page because four rows are
        // visible.
        this.drawScrollBar(g, 3285254, 9860155, panelWidth - (padding << 2), (padding << 2) + frameHeight + (barGap << 1), panelHeight - (padding << 2) - (barGap << 1), this.pageIndex, this.pageCount - 4);
        if (this.actionMenuOpen) {
            if (this.actionChoice == 0) {
                // Equipment types below 4 get the three-row menu with compare, other types the
                // two-row one. actionChoice 2 always uses the two-row menu.
                if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10] < 4) {
                    this.drawActionButton(g, this.itemActions, padding * (3 + this.itemCursor % 5) + this.cellSize[2] * (this.itemCursor % 5) + this.cellSize[2] / 2, padding * (6 + (this.itemCursor / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (this.itemCursor / 5) + this.cellSize[3] / 2, this.actionWidth, this.actionHeight, 3, this.actionIndex);
                } else {
                    this.drawActionButton(g, this.useActions, padding * (3 + this.itemCursor % 5) + this.cellSize[2] * (this.itemCursor % 5) + this.cellSize[2] / 2, padding * (6 + (this.itemCursor / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (this.itemCursor / 5) + this.cellSize[3] / 2, this.actionWidth, this.actionHeight, 2, this.actionIndex);
                }
            }

            if (this.actionChoice == 2) {
                this.drawActionButton(g, this.useActions, padding * (3 + this.itemCursor % 5) + this.cellSize[2] * (this.itemCursor % 5) + this.cellSize[2] / 2, padding * (6 + (this.itemCursor / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (this.itemCursor / 5) + this.cellSize[3] / 2, this.actionWidth, this.actionHeight, 2, this.actionIndex);
            }
        }

        // The sub-menu follows actionIndex: 0 highlights the member who will receive the item, 1
        // opens the discard confirmation, 2 draws the stat comparison.
        if (this.subMenuOpen) {
            if (this.actionIndex == 0) {
                // Redraws the portrait as sprite state[8], without the + 1 used for the normal
                // portrait, to mark the selected member.
                Draw.sprites.draw(g, hero.state[8], panelWidth + (GameCanvas.width - panelWidth - this.slotSize[2]) / 2, (panelHeight - (padding << 2)) / 3 * pickIndex + frameHeight + (padding << 2), false);
                Draw.textLayouts[3].drawString(Draw.labelNames[hero.state[7]], g, panelWidth + (GameCanvas.width - panelWidth - this.slotSize[2]) / 2 + (this.slotSize[2] - Draw.labelNames[hero.state[7]].length() * charWidth) / 2, (panelHeight - (padding << 2)) / 3 * pickIndex + frameHeight + (padding << 2) + this.slotSize[3] + 2, 0);
            } else if (this.actionIndex == 1) {
                // Setting the flag here makes the confirmation dialog below appear in this same
                // frame.
                this.confirmOpen = true;
            } else {
                // Comparison panel centred vertically. The upper half lists the equipped item's
                // stats, and the lower half shows how the selected item differs from them.
                Draw.drawPanel(g, 0, (GameCanvas.height - this.detailHeight) / 2, GameCanvas.width, this.detailHeight, 15920805, 1);
                g.setColor(13409101);
                g.fillRect(padding << 1, (GameCanvas.height - this.detailHeight) / 2 + (padding << 1), GameCanvas.width - (padding << 2), (this.lineHeight + this.padding) * 3);
                g.fillRect(padding << 1, (GameCanvas.height - this.detailHeight) / 2 + (padding << 2) + (this.lineHeight + this.padding) * 3, GameCanvas.width - (padding << 2), (this.lineHeight + this.padding) * 3);
                g.setColor(7296039);
                g.fillRect(padding << 1, (GameCanvas.height - this.detailHeight) / 2 + (padding << 1), GameCanvas.width - (padding << 2), this.lineHeight + this.padding);
                g.fillRect(padding << 1, (GameCanvas.height - this.detailHeight) / 2 + (padding << 2) + (this.lineHeight + this.padding) * 3, GameCanvas.width - (padding << 2), this.lineHeight + this.padding);
                g.setColor(15920805);
                g.drawString("" + this.statLabels[7], padding * 3, (GameCanvas.height - this.detailHeight) / 2 + padding * 3, 0);
                g.drawString("" + this.statLabels[8], padding * 3, (GameCanvas.height - this.detailHeight) / 2 + padding * 5 + (this.lineHeight + this.padding) * 3, 0);

                for (slot = 0; slot < this.statIndexes.length; ++slot) {
                    Draw.textLayouts[3].drawString("" + this.statLabels[slot], g, padding * 3 + (GameCanvas.width - (padding << 2)) / 3 * (slot % 3), (GameCanvas.height - this.detailHeight) / 2 + (padding << 2) + this.lineHeight * (1 + slot / 3), 0);
                    // Equipped value: hero.state[equipSlotIndex[type of the selected item]] holds
                    // the equipped item id, and that item's row entry statIndexes[slot] gives the
                    // stat. The selected item must be type 0 to 3 here.
                    int equipped = GameData2.itemTable[hero.state[this.equipSlotIndex[GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10]]] * 14 + this.statIndexes[slot]];
                    Draw.textLayouts[3].drawString("" + equipped, g, padding * 3 + (GameCanvas.width - (padding << 2)) / 3 * (slot % 3) + charWidth * 3, (GameCanvas.height - this.detailHeight) / 2 + (padding << 2) + this.lineHeight * (1 + slot / 3) + 2, 0);
                    Draw.textLayouts[3].drawString("" + this.statLabels[slot], g, padding * 3 + (GameCanvas.width - (padding << 2)) / 3 * (slot % 3), (GameCanvas.height - this.detailHeight) / 2 + padding * 6 + (this.lineHeight + this.padding) * 3 + this.lineHeight * (1 + slot / 3), 0);
                    // The difference goes through formatDelta, with sprite 60 when the candidate
                    // is higher and sprite 61 when it is lower. For equipped 10 and candidate 14,
                    // it formats 4 and draws sprite 60; equal values draw no sprite.
                    int value = GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + this.statIndexes[slot]];
                    Draw.textLayouts[3].drawString("" + this.formatDelta(value - equipped), g, padding * 3 + (GameCanvas.width - (padding << 2)) / 3 * (slot % 3) + charWidth * 3, (GameCanvas.height - this.detailHeight) / 2 + padding * 6 + (this.lineHeight + this.padding) * 3 + this.lineHeight * (1 + slot / 3) + 2, 0);
                    if (equipped < value) {
                        Draw.sprites.draw(g, 60, padding * 6 + (GameCanvas.width - (padding << 2)) / 3 * (slot % 3) + charWidth * 3, (GameCanvas.height - this.detailHeight) / 2 + padding * 6 + (this.lineHeight + this.padding) * 3 + this.lineHeight * (1 + slot / 3), false);
                    } else if (equipped > value) {
                        Draw.sprites.draw(g, 61, padding * 6 + (GameCanvas.width - (padding << 2)) / 3 * (slot % 3) + charWidth * 3, (GameCanvas.height - this.detailHeight) / 2 + padding * 6 + (this.lineHeight + this.padding) * 3 + this.lineHeight * (1 + slot / 3), false);
                    }
                }
            }

            // Hides the action buttons while any sub-menu is open. Backing out of the sub-menu
            // leaves actionMenuOpen false, so input returns to the grid.
            this.actionMenuOpen = false;
        }

        // Discard path: accepting sets the whole stack count to 0, not just one item.
        if (this.confirmOpen) {
            this.drawConfirmDialog(g, this.confirmCursor);
            if (this.confirmed) {
                GameData.bagCounts[bagItems[this.itemCursor + this.pageIndex * 5]] = 0;
                // If the removed item was last in the list, the cursor steps back one cell (never
                // below 0) so it still points at an item after the rebuild.
                if (this.itemCursor + this.pageIndex * 5 == this.itemCount - 1 && GameData.bagCounts[bagItems[this.itemCursor + this.pageIndex * 5]] == 0) {
                    --this.itemCursor;
                    if (this.itemCursor < 0) {
                        this.itemCursor = 0;
                    }
                }

                this.subMenuOpen = false;
                this.confirmOpen = false;
                this.confirmed = false;
                // The rebuild after clearing the flags makes itemCount reflect the removal.
                this.refreshItems();
                this.actionIndex = 0;
            }
        }

        // Use path, set by accepting action 0 in the sub-menu. The item type in row entry 10
        // decides the effect: below 4 equips, 4 and 9 consume, and other types may teach a skill.
        if (this.confirmRequested) {
            this.canLearn = true;
            // Equipment requires row entry 12 to equal hero.job or 3, and row entry 13 to be no
            // greater than hero.state[0]. Any failure only sets a message.
            if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10] < 4) {
                if ((GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 12] != hero.job && GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 12] != 3) || GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 13] > hero.state[0]) {
                    // The three checks exclude each other: only a failed state[0] check picks
                    // reason 1, and only a failed job check picks reason 2.
                    if ((GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 12] == hero.job || GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 12] == 3) && GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 13] > hero.state[0]) {
                        this.usageMessages[0] = this.reasonMessages[1];
                    }

                    if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 13] <= hero.state[0] && GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 12] != hero.job && GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 12] != 3) {
                        this.usageMessages[0] = this.reasonMessages[2];
                    }

                    // When both fail, for example entry 12 = 1 with hero.job 2 and entry 13 = 5
                    // against state[0] = 3, only this check matches and reasons 1 and 2 are joined
                    // with a full-width comma.
                    if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 12] != hero.job && GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 12] != 3 && GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 13] > hero.state[0]) {
                        this.usageMessages[0] = this.reasonMessages[1] + "，" + this.reasonMessages[2];
                    }

                    this.messageShown = true;
                } else {
                    // Empty slot (id 0 or less): the item id moves into the slot and one is taken
                    // from the bag. Otherwise the equipped id goes back to the bag first, then the
                    // new id replaces it.
                    if (hero.state[this.equipSlotIndex[GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10]]] <= 0) {
                        hero.state[this.equipSlotIndex[GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10]]] = (short) bagItems[this.itemCursor + this.pageIndex * 5];
                        --GameData.bagCounts[bagItems[this.itemCursor + this.pageIndex * 5]];
                    } else {
                        // This increment must come before the overwrite, because it reads the old
                        // id from the slot. Swapping the two lines would return the new item to
                        // the bag instead.
                        ++GameData.bagCounts[hero.state[this.equipSlotIndex[GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10]]]];
                        hero.state[this.equipSlotIndex[GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10]]] = (short) bagItems[this.itemCursor + this.pageIndex * 5];
                        --GameData.bagCounts[bagItems[this.itemCursor + this.pageIndex * 5]];
                    }

                    hero.refresh(true, true);
                }
            } else if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10] != 4 && GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10] != 9) {
                // Type 8 can be learned only when entry 12 equals hero.roleId and entry 13 is no more
                // than hero.state[0]. Anything else shows usageMessages[0].
                if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10] == 8 && GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 12] == hero.roleId && GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 13] <= hero.state[0]) {
                    // hero.state[37] holds how many skill ids follow from state[38]. Any entry
                    // equal to row entry 8 blocks learning and shows usageMessages[1].
                    for (int i = 0; i < hero.state[37]; ++i) {
                        if (hero.state[i + 38] == GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 8]) {
                            this.messageShown = true;
                            this.canLearn = false;
                        }
                    }

                    if (this.canLearn) {
                        // Learns the skill id in row entry 8, uses up one item and rebuilds the
                        // list.
                        hero.learnSkill(GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 8]);
                        --GameData.bagCounts[bagItems[this.itemCursor + this.pageIndex * 5]];
                        this.refreshItems();
                    }
                } else {
                    // Restores the default text, since the equipment checks may have left a reason
                    // in usageMessages[0].
                    this.usageMessages[0] = "不能使用";
                    this.messageShown = true;
                }
            } else {
                // Row entry 13 selects the restore mode. Mode 0 adds entries 0 and 1 as flat
                // amounts to state 9 and 13. Mode 1 treats them as percentages of state[10] and
                // state[14], so 30 with state[10] of 200 restores 60.
                if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 13] == 0) {
                    hero.restore(9, GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14]);
                    hero.restore(13, GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 1]);
                } else if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 13] == 1) {
                    hero.restore(9, GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14] * hero.state[10] / 100);
                    hero.restore(13, GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 1] * hero.state[14] / 100);
                }

                // One item is used up whether or not entry 13 matched a mode.
                --GameData.bagCounts[bagItems[this.itemCursor + this.pageIndex * 5]];
            }

            // After any use attempt, successful or not, the list is rebuilt and the cursor, page,
            // member choice and menus return to their start. actionChoice goes back to -1, so
            // input returns to the tabs.
            this.refreshItems();
            this.itemCursor = 0;
            this.actionChoice = -1;
            this.actionIndex = 0;
            this.pickIndex = 0;
            this.pageIndex = 0;
            this.actionMenuOpen = false;
            this.subMenuOpen = false;
            this.confirmRequested = false;
        }

        // Pop-up two thirds of the screen wide and one sixth high. While it is shown, it resets
        // the action, member and menu flags every frame; accept or back clears messageShown.
        if (this.messageShown) {
            int i = (GameCanvas.width << 1) / 3;
            int boxHeight = GameCanvas.height / 6;
            Draw.drawPanel(g, (GameCanvas.width - i) / 2, (GameCanvas.height - boxHeight) / 2, i, boxHeight, 15920805, 3);
            g.setColor(3285254);
            if (this.canLearn) {
                // The text is centred using glyphWidth times length, which assumes fixed-width
                // glyphs.
                g.drawString(this.usageMessages[0], (GameCanvas.width - this.glyphWidth * this.usageMessages[0].length()) / 2, (GameCanvas.height - this.lineHeight) / 2, 0);
            } else {
                g.drawString(this.usageMessages[1], (GameCanvas.width - this.glyphWidth * this.usageMessages[1].length()) / 2, (GameCanvas.height - this.lineHeight) / 2, 0);
            }

            this.actionIndex = 0;
            this.pickIndex = 0;
            this.actionMenuOpen = false;
            this.subMenuOpen = false;
            this.confirmRequested = false;
        }

        // paintMenu runs last, so its tap boxes match what this frame drew.
        this.drawSoftKeys(g);
        this.paintMenu(g);
    }

    // Each item occupies 14 entries in the item table; entry 10 is the item type.
    private void refreshItems() {
        // Clears all 50 entries first, so cells past the new count read 0 and draw nothing.
        this.itemCount = 0;

        int itemId;
        for (itemId = 0; itemId < bagItems.length; ++itemId) {
            bagItems[itemId] = 0;
        }

        // Tab 0 takes every held id whose type is neither 4 nor 5, tab 1 only type 5, and tab 2
        // only type 4. Id 0 is skipped because 0 marks an empty cell, and ids keep ascending
        // order.
        if (this.tabIndex == 0) {
            for (itemId = 1; itemId < GameData.bagCounts.length; ++itemId) {
                if (GameData.bagCounts[itemId] != 0 && GameData2.itemTable[itemId * 14 + 10] != 4) {
                    if (GameData.bagCounts[itemId] != 0 && GameData2.itemTable[itemId * 14 + 10] != 5) {
                        bagItems[this.itemCount++] = itemId;
                    }
                }
            }
        } else if (this.tabIndex == 1) {
            for (itemId = 1; itemId < GameData.bagCounts.length; ++itemId) {
                if (GameData.bagCounts[itemId] != 0 && GameData2.itemTable[itemId * 14 + 10] == 5) {
                    bagItems[this.itemCount++] = itemId;
                }
            }
        } else if (this.tabIndex == 2) {
            for (itemId = 1; itemId < GameData.bagCounts.length; ++itemId) {
                if (GameData.bagCounts[itemId] != 0 && GameData2.itemTable[itemId * 14 + 10] == 4) {
                    bagItems[this.itemCount++] = itemId;
                }
            }
        }

        // pageCount follows the new itemCount. pageIndex is not reset here; when the grid is
        // active, paint pulls itemCursor back if it now points past the end.
        this.pageCount = this.pageCountFor(this.itemCount, 5);
    }

    /**
     * Draws the sell screen and handles its keys and taps in the same call. The player picks a
     * cell, opens the amount box and confirms; the amount is then subtracted from the bag and the
     * price added to GameData.gold. It shares pageIndex, itemCursor and the confirm flags with the
     * bag screen.
     */
    public final void paintSell(Graphics g) {
        int y;
        // Rebuilds the sellable ids: positive count and type neither 5 nor 6, in ascending id
        // order.
        if (this.sellListDirty) {
            this.sellCount = 0;

            int slot;
            for (slot = 0; slot < this.sellItems.length; ++slot) {
                this.sellItems[slot] = 0;
            }

            for (slot = 1; slot < GameData.bagCounts.length; ++slot) {
                if (GameData.bagCounts[slot] > 0 && GameData2.itemTable[slot * 14 + 10] != 5 && GameData2.itemTable[slot * 14 + 10] != 6) {
                    this.sellItems[this.sellCount++] = slot;
                }
            }

            this.sellListDirty = false;
            // The amount box tap boxes further down need these arrow bounds.
            Draw.sprites.loadBounds(this.arrowBounds, 62);
        }

        // Title strip directly above the centred main panel, one line plus two paddings tall.
        Draw.drawPanel(g, (GameCanvas.width - this.panelWidth) / 2, (GameCanvas.height - this.panelHeight) / 2 - (this.lineHeight + (this.padding << 1)), this.panelWidth, this.lineHeight + (this.padding << 1), 13352821, 3);
        Draw.drawPanel(g, (GameCanvas.width - this.panelWidth) / 2, (GameCanvas.height - this.panelHeight) / 2, this.panelWidth, this.panelHeight, 13352821, 3);
        g.setColor(3285254);
        g.drawString(this.sellTitle, (GameCanvas.width - this.sellTitle.length() * this.glyphWidth) / 2, (GameCanvas.height - this.panelHeight) / 2 - (this.padding + this.lineHeight), 0);
        int x = 0;
        y = 0;

        int slot;
        for (slot = 0; slot <= 19; ++slot) {
            if (this.sellItems[slot + this.pageIndex * 5] > 0) {
                g.setColor(3285254);
                x = (GameCanvas.width - this.panelWidth) / 2 + this.padding * (2 + slot % 5) + this.cellSize[2] * (slot % 5);
                y = (GameCanvas.height - this.panelHeight) / 2 + this.padding * (2 + (slot / 5 << 1)) + this.cellSize[3] * (slot / 5);
                g.fillRect(x, y, this.cellSize[2], this.cellSize[3]);
                Draw.itemIcons.draw(g, GameData2.itemTable[this.sellItems[slot + this.pageIndex * 5] * 14 + 11], x, y, false);
                g.setColor(16777215);
                Draw.textLayouts[4].drawString("" + GameData.bagCounts[this.sellItems[slot + this.pageIndex * 5]], g, x + (this.cellSize[2] << 1) / 3, y + this.cellSize[3] / 2, 0);
            }

            if (this.itemCursor == slot) {
                g.setColor(65280);
                g.drawRect(x, y, this.cellSize[2], this.cellSize[3]);
            }
        }

        // The scroll bar covers four cell rows plus six paddings, and its last page is
        // pageCountFor(sellCount, 5) - 4.
        this.drawScrollBar(g, 3285254, 9860155, (GameCanvas.width - this.panelWidth) / 2 + this.panelWidth - (this.padding << 1) - 10, (GameCanvas.height - this.panelHeight) / 2 + (this.padding << 1), (this.cellSize[3] << 2) + this.padding * 6, this.pageIndex, this.pageCountFor(this.sellCount, 5) - 4);
        g.setColor(7296039);
        g.fillRect((GameCanvas.width - this.panelWidth) / 2 + (this.padding << 1), (GameCanvas.height - this.panelHeight) / 2 + ((this.cellSize[3] << 2) + this.padding * 9), this.panelWidth - (this.padding << 2), this.panelHeight - (this.cellSize[3] << 2) - this.padding * 11);
        // The unit sell price is row entry 9 divided by 5 with integer division, so 123 gives 24.
        if (this.sellItems[this.itemCursor + this.pageIndex * 5] > 0) {
            Draw.drawTextBox(g, "r" + Draw.labelNames[GameData2.itemTable[this.sellItems[this.itemCursor + this.pageIndex * 5] * 14 + 6]] + ":g回收单价：" + GameData2.itemTable[this.sellItems[this.itemCursor + this.pageIndex * 5] * 14 + 9] / 5 + "金", (GameCanvas.width - this.panelWidth) / 2 + (this.padding << 1), (GameCanvas.height - this.panelHeight) / 2 + ((this.cellSize[3] << 2) + this.padding * 9), this.panelWidth - (this.padding << 2), this.panelHeight - (this.cellSize[3] << 2) - this.padding * 11, 16777215, true);
        }

        // Amount box showing the name, amount and total. The total divides before multiplying:
        // entry 9 of 123 and amount 3 give 24 * 3 = 72, the same sum added to gold on
        // confirmation.
        if (this.priceEditing) {
            Draw.drawPanel(g, (GameCanvas.width - this.priceBoxWidth) / 2, (GameCanvas.height - this.priceBoxHeight) / 2, this.priceBoxWidth, this.priceBoxHeight, 13352821, 3);
            g.setColor(3285254);
            g.drawString(Draw.labelNames[GameData2.itemTable[this.sellItems[this.itemCursor + this.pageIndex * 5] * 14 + 6]], (GameCanvas.width - Draw.labelNames[GameData2.itemTable[this.sellItems[this.itemCursor + this.pageIndex * 5] * 14 + 6]].length() * this.glyphWidth) / 2, (GameCanvas.height - this.priceBoxHeight) / 2 + this.padding, 0);
            g.drawString(this.sellAmount + "", (GameCanvas.width - this.glyphWidth) / 2, (GameCanvas.height - this.priceBoxHeight) / 2 + (this.padding << 1) + this.lineHeight, 0);
            g.drawString(this.priceLabel + GameData2.itemTable[this.sellItems[this.itemCursor + this.pageIndex * 5] * 14 + 9] / 5 * this.sellAmount + "金", GameCanvas.width / 2 - this.priceLabel.length() * this.glyphWidth, (GameCanvas.height - this.priceBoxHeight) / 2 + (this.padding << 2) + (this.lineHeight << 1), 0);
            // Both arrows use sprite 62; the left one is drawn with the final flag true and the
            // right one with false.
            Draw.sprites.draw(g, 62, (GameCanvas.width - this.priceBoxWidth) / 2 + this.padding * 6, (GameCanvas.height - this.priceBoxHeight) / 2 + this.padding * 3 + this.lineHeight, true);
            Draw.sprites.draw(g, 62, (GameCanvas.width - this.priceBoxWidth) / 2 + this.priceBoxWidth - this.padding * 6, (GameCanvas.height - this.priceBoxHeight) / 2 + this.padding * 3 + this.lineHeight, false);
        }

        if (this.confirmOpen) {
            this.drawConfirmDialog(g, this.confirmCursor);
            if (this.confirmed) {
                // Subtracts the amount and credits gold using the same price formula the box
                // shows. The list is marked dirty, so the next frame drops sold-out ids.
                GameData.bagCounts[this.sellItems[this.itemCursor + this.pageIndex * 5]] -= this.sellAmount;
                GameData.gold += GameData2.itemTable[this.sellItems[this.itemCursor + this.pageIndex * 5] * 14 + 9] / 5 * this.sellAmount;
                this.priceEditing = false;
                this.confirmed = false;
                this.confirmOpen = false;
                this.sellListDirty = true;
                this.sellAmount = 1;
                // Steps the cursor back when the last listed item sold out, never below 0.
                if (this.itemCursor + this.pageIndex * 5 == this.sellCount - 1 && GameData.bagCounts[this.sellItems[this.itemCursor + this.pageIndex * 5]] == 0) {
                    --this.itemCursor;
                    if (this.itemCursor < 0) {
                        this.itemCursor = 0;
                    }
                }
            }
        }

        // This key selects the first confirm button, lowers the amount to no less than 1, or moves
        // the cursor back one cell. At cell 0 of a later page, it scrolls up a row and lands on
        // cell 4: page 2 cell 0 (item 10) becomes page 1 cell 4 (item 9).
        if (GameCanvas.isKeyPressed(32770)) {
            if (this.confirmOpen) {
                this.confirmCursor = 0;
            } else if (this.priceEditing) {
                if (this.sellAmount > 1) {
                    --this.sellAmount;
                }
            } else {
                if (this.pageIndex > 0 && this.itemCursor == 0) {
                    --this.pageIndex;
                    this.itemCursor = 4;
                } else {
                    --this.itemCursor;
                    if (this.itemCursor < 0) {
                        this.itemCursor = 0;
                    }
                }

                Draw.playCursorSound();
            }
        } else if (GameCanvas.isKeyPressed(32771)) {
            if (this.confirmOpen) {
                this.confirmCursor = 1;
            } else if (this.priceEditing) {
                if (GameData.bagCounts[this.sellItems[this.itemCursor + this.pageIndex * 5]] > this.sellAmount) {
                    ++this.sellAmount;
                }
            } else {
                if (this.itemCursor == 19) {
                    ++this.pageIndex;
                    this.itemCursor = 15;
                    if (this.itemCursor + 5 * this.pageIndex > this.sellCount - 1) {
                        --this.pageIndex;
                        this.itemCursor = 19;
                    }
                } else {
                    ++this.itemCursor;
                    if (this.itemCursor + 5 * this.pageIndex > this.sellCount - 1) {
                        --this.itemCursor;
                    }
                }

                Draw.playCursorSound();
            }
        } else if (GameCanvas.isKeyPressed(32768)) {
            if (!this.confirmOpen && !this.priceEditing) {
                if (this.pageIndex > 0 && this.itemCursor < 5) {
                    --this.pageIndex;
                } else {
                    this.itemCursor -= 5;
                    if (this.itemCursor < 0) {
                        this.itemCursor += 5;
                    }
                }

                Draw.playCursorSound();
            }
        } else if (GameCanvas.isKeyPressed(32769)) {
            if (!this.confirmOpen && !this.priceEditing) {
                if (this.itemCursor >= 15) {
                    ++this.pageIndex;
                    if (this.itemCursor + 5 * this.pageIndex > this.sellCount - 1) {
                        --this.pageIndex;
                    }
                } else {
                    this.itemCursor += 5;
                    if (this.itemCursor + 5 * this.pageIndex > this.sellCount - 1) {
                        this.itemCursor -= 5;
                    }
                }

                Draw.playCursorSound();
            }
        } else if (GameCanvas.isKeyPressed(16388)) {
            if (!this.priceEditing && this.sellItems[this.itemCursor + this.pageIndex * 5] > 0) {
                this.priceEditing = true;
            } else if (this.priceEditing && !this.confirmOpen) {
                this.confirmOpen = true;
            } else if (this.confirmOpen) {
                if (this.confirmCursor == 0) {
                    this.confirmed = true;
                } else if (this.confirmCursor == 1) {
                    this.priceEditing = false;
                    this.confirmed = false;
                    this.confirmOpen = false;
                    this.confirmCursor = 0;
                    this.sellAmount = 1;
                }
            }
        } else if (GameCanvas.isKeyPressed(16390)) {
            if (this.confirmOpen) {
                this.confirmCursor = 0;
                this.confirmOpen = false;
            } else if (this.priceEditing) {
                this.priceEditing = false;
                this.sellAmount = 1;
            } else {
                this.sellAmount = 1;
                this.pageIndex = 0;
                this.itemCursor = 0;
                this.sellListDirty = true;
                Draw.setState(7);
                Draw.playCursorSound();
            }
        }

        // Touch handling runs only while a press is held, and each addHitBox followed by isTapped
        // tests one rectangle. The first tap on an unselected target selects it, and a second tap
        // acts on it.
        if (!GameCanvas.released) {
            g.setColor(16711680);
            if (this.confirmOpen) {
                for (int i = 0; i < 2; ++i) {
                    // The two confirm buttons are centred as a pair, each placed one label width
                    // plus four paddings after the previous one. Each hit box is two glyphs wide.
                    addHitBox(selectKey,
                            (GameCanvas.width - (this.confirmLabels[i].length() << 1) * this.glyphWidth - (this.padding << 2)) / 2 + (this.confirmLabels[i].length() * this.glyphWidth + (this.padding << 2)) * i,
                            (GameCanvas.height - this.lineHeight) / 2,
                            (GameCanvas.width - (this.confirmLabels[i].length() << 1) * this.glyphWidth - (this.padding << 2)) / 2 + (this.confirmLabels[i].length() * this.glyphWidth + (this.padding << 2)) * i + (this.glyphWidth << 1),
                            (GameCanvas.height - this.lineHeight) / 2 + this.lineHeight);
                    if (GameCanvas.isTapped(selectKey)) {
                        if (this.confirmCursor != i) {
                            this.confirmCursor = i;
                        } else if (i == 0) {
                            this.confirmed = true;
                        } else {
                            this.priceEditing = false;
                            this.confirmed = false;
                            this.confirmOpen = false;
                            this.confirmCursor = 0;
                            this.sellAmount = 1;
                        }
                    }
                }
            } else if (this.priceEditing) {
                x = (GameCanvas.width - this.priceBoxWidth) / 2 + this.padding * 6;
                // The left arrow box spans one arrow width to the left of x, and its bottom edge y
                // includes the arrow height.
                y = (GameCanvas.height - this.priceBoxHeight) / 2 + this.padding * 3 + this.lineHeight + this.arrowBounds[3];
                addHitBox(selectKey, x - this.arrowBounds[2], y - this.arrowBounds[3], x, y);
                if (GameCanvas.isTapped(selectKey) && this.sellAmount > 1) {
                    --this.sellAmount;
                }

                x = (GameCanvas.width - this.priceBoxWidth) / 2 + this.priceBoxWidth - this.padding * 6;
                y = (GameCanvas.height - this.priceBoxHeight) / 2 + this.padding * 3 + this.lineHeight + this.arrowBounds[3];
                addHitBox(selectKey, x, y - this.arrowBounds[3], x + this.arrowBounds[2], y);
                // The increase is capped at the bag count, the same limit the key uses.
                if (GameCanvas.isTapped(selectKey) && GameData.bagCounts[this.sellItems[this.itemCursor + this.pageIndex * 5]] > this.sellAmount) {
                    ++this.sellAmount;
                }
            } else {
                // Cell taps use the same geometry as the drawing loop, and only filled cells get a
                // box.
                for (int cell = 0; cell <= 19; ++cell) {
                    if (this.sellItems[cell + this.pageIndex * 5] > 0) {
                        x = (GameCanvas.width - this.panelWidth) / 2 + this.padding * (2 + cell % 5) + this.cellSize[2] * (cell % 5);
                        y = (GameCanvas.height - this.panelHeight) / 2 + this.padding * (2 + (cell / 5 << 1)) + this.cellSize[3] * (cell / 5);
                        addHitBox(selectKey, x, y, x + this.cellSize[2], y + this.cellSize[3]);
                        if (GameCanvas.isTapped(selectKey)) {
                            if (this.itemCursor != cell) {
                                this.itemCursor = cell;
                            } else if (this.sellItems[this.itemCursor + this.pageIndex * 5] > 0) {
                                this.priceEditing = true;
                            }
                        }
                    }
                }

                // updateScroll returns the page chosen by a drag on the scroll bar, given the same
                // geometry as drawScrollBar.
                this.pageIndex = this.updateScroll((GameCanvas.width - this.panelWidth) / 2 + this.panelWidth - (this.padding << 1) - 10, (GameCanvas.height - this.panelHeight) / 2 + (this.padding << 1), (this.cellSize[3] << 2) + this.padding * 6, this.pageIndex, this.pageCountFor(this.sellCount, 5) - 4);
            }

            // Left soft-key area at the bottom edge, two glyphs wide, which acts like the accept
            // key.
            addHitBox(selectKey, this.glyphWidth / 2, GameCanvas.height - this.lineHeight, this.glyphWidth / 2 + (this.glyphWidth << 1), GameCanvas.height);
            log("CPaint.is_released===" + GameCanvas.released);
            if (GameCanvas.isTapped(selectKey)) {
                if (!this.priceEditing && this.sellItems[this.itemCursor + this.pageIndex * 5] > 0) {
                    this.priceEditing = true;
                } else if (this.priceEditing && !this.confirmOpen) {
                    this.confirmOpen = true;
                } else if (this.confirmOpen) {
                    if (this.confirmCursor == 0) {
                        this.confirmed = true;
                    } else if (this.confirmCursor == 1) {
                        this.priceEditing = false;
                        this.confirmed = false;
                        this.confirmOpen = false;
                        this.confirmCursor = 0;
                        this.sellAmount = 1;
                    }
                }
            }

            // Right soft-key area, which mirrors the left one and acts like the back key.
            addHitBox(selectKey, GameCanvas.width - (this.glyphWidth << 1) - this.glyphWidth / 2, GameCanvas.height - this.lineHeight, GameCanvas.width - (this.glyphWidth << 1) - this.glyphWidth / 2 + (this.glyphWidth << 1), GameCanvas.height);
            if (GameCanvas.isTapped(selectKey)) {
                if (this.confirmOpen) {
                    this.confirmCursor = 0;
                    this.confirmOpen = false;
                } else if (this.priceEditing) {
                    this.priceEditing = false;
                    this.sellAmount = 1;
                } else {
                    this.sellAmount = 1;
                    this.pageIndex = 0;
                    this.itemCursor = 0;
                    this.sellListDirty = true;
                    Draw.setState(7);
                    Draw.playCursorSound();
                }
            }
        }

    }

    /**
     * Handles key input for the bag screen by changing cursors and flags only; paint performs the
     * resulting action on its next frame. Each branch checks the innermost open layer first:
     * confirmation, then sub-menu, then action menu, then grid, then tabs.
     */
    public final void handleKeyPress() {
        // With a dialog open, this key selects the first button. In the grid it steps back a cell,
        // scrolling a row from cell 0 of a later page. On the tab bar it moves left, stops at tab
        // 0 and rebuilds the list. The cursor sound plays even when nothing moved.
        if (GameCanvas.isKeyPressed(32770)) {
            if (this.confirmOpen) {
                this.confirmCursor = 0;
            } else if (!this.subMenuOpen && !this.actionMenuOpen) {
                if (this.actionChoice != -1) {
                    if (this.pageIndex > 0 && this.itemCursor == 0) {
                        --this.pageIndex;
                        this.itemCursor = 4;
                    } else {
                        --this.itemCursor;
                        if (this.itemCursor < 0) {
                            this.itemCursor = 0;
                        }
                    }
                } else {
                    --this.tabIndex;
                    if (this.tabIndex < 0) {
                        this.tabIndex = 0;
                    }

                    this.refreshItems();
                }
            }

            Draw.playCursorSound();
        } else if (GameCanvas.isKeyPressed(32771)) {
            if (this.confirmOpen) {
                this.confirmCursor = 1;
            } else if (!this.subMenuOpen && !this.actionMenuOpen) {
                if (this.actionChoice != -1) {
                    // Scrolls only from cell 19 when more items follow, landing on cell 15.
                    // Otherwise it steps forward and undoes a step past the last item.
                    if (this.itemCursor + 5 * this.pageIndex < this.itemCount - 1 && this.itemCursor == 19) {
                        ++this.pageIndex;
                        this.itemCursor = 15;
                    } else {
                        ++this.itemCursor;
                        if (this.itemCursor + 5 * this.pageIndex > this.itemCount - 1) {
                            --this.itemCursor;
                        }
                    }
                } else {
                    // Tabs stop at 2, the last of the three.
                    ++this.tabIndex;
                    if (this.tabIndex > 2) {
                        this.tabIndex = 2;
                    }

                    this.refreshItems();
                }
            }

            Draw.playCursorSound();
        } else if (GameCanvas.isKeyPressed(32768)) {
            if (!this.confirmOpen) {
                // Inside the sub-menu, this key moves the member choice, clamped at 0.
                if (this.subMenuOpen) {
                    if (--this.pickIndex < 0) {
                        this.pickIndex = 0;
                    }
                } else if (this.actionMenuOpen) {
                    // Three-row menus clamp the row at 0; two-row menus jump straight to row 0.
                    if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10] < 4) {
                        --this.actionIndex;
                        if (this.actionIndex < 0) {
                            this.actionIndex = 0;
                        }
                    } else {
                        this.actionIndex = 0;
                    }
                } else if (this.actionChoice != -1) {
                    if (this.pageIndex > 0 && this.itemCursor < 5) {
                        --this.pageIndex;
                    } else {
                        this.itemCursor -= 5;
                        if (this.itemCursor < 0) {
                            this.itemCursor += 5;
                        }
                    }
                }
            }

            Draw.playCursorSound();
        } else if (GameCanvas.isKeyPressed(32769)) {
            if (!this.confirmOpen) {
                if (this.subMenuOpen) {
                    // The member choice is clamped to the last party member,
                    // GameData.partyCounts[0] - 1.
                    if (++this.pickIndex > GameData.partyCounts[0] - 1) {
                        this.pickIndex = GameData.partyCounts[0] - 1;
                    }
                } else if (this.actionMenuOpen) {
                    // Three-row menus clamp at 2; two-row menus go straight to row 1.
                    if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10] < 4) {
                        ++this.actionIndex;
                        if (this.actionIndex > 2) {
                            this.actionIndex = 2;
                        }
                    } else {
                        this.actionIndex = 1;
                    }
                } else if (this.actionChoice != -1) {
                    // From the bottom row, the page scrolls when items follow, then steps back if
                    // the same cell would be past the end. With itemCount 22, page 0 and cell 16:
                    // 16 < 21 scrolls to page 1, and 16 + 5 = 21 stays valid.
                    if (this.itemCursor >= 15) {
                        if (this.itemCursor + 5 * this.pageIndex < this.itemCount - 1) {
                            ++this.pageIndex;
                        }

                        if (this.itemCursor + 5 * this.pageIndex > this.itemCount - 1) {
                            --this.pageIndex;
                        }
                    } else {
                        this.itemCursor += 5;
                        if (this.itemCursor + 5 * this.pageIndex > this.itemCount - 1) {
                            this.itemCursor -= 5;
                        }
                    }
                }
            }

            Draw.playCursorSound();
        } else if (GameCanvas.isKeyPressed(16388)) {
            if (this.confirmOpen) {
                if (this.confirmCursor == 0) {
                    this.confirmed = true;
                } else if (this.confirmCursor == 1) {
                    this.confirmCursor = 0;
                    this.confirmOpen = false;
                    this.subMenuOpen = false;
                    this.actionIndex = 0;
                }
            } else if (this.messageShown) {
                this.messageShown = false;
            } else if (this.subMenuOpen && this.itemCount > 0) {
                // Row 0 requests the use that paint applies on the next frame, and row 2 closes
                // the comparison. Row 1 needs nothing here, because paint opens the confirmation
                // itself.
                if (this.actionIndex == 0) {
                    this.confirmRequested = true;
                }

                if (this.actionIndex == 2) {
                    this.subMenuOpen = false;
                    this.actionIndex = 0;
                }
            } else if (this.actionMenuOpen && this.itemCount > 0) {
                this.subMenuOpen = true;
            } else if ((this.actionChoice == 0 || this.actionChoice == 2) && this.itemCount > 0) {
                this.actionMenuOpen = true;
            } else if (this.actionChoice < 0 && this.itemCount > 0) {
                // Entering the grid records the current tab. Only 0 and 2 pass the branch above,
                // so on tab 1 accept goes no further than this.
                this.actionChoice = this.tabIndex;
            }
        } else if (GameCanvas.isKeyPressed(16390)) {
            if (this.confirmOpen) {
                this.confirmCursor = 0;
                this.confirmOpen = false;
                this.subMenuOpen = false;
                this.actionIndex = 0;
            } else if (this.messageShown) {
                this.messageShown = false;
            } else if (this.confirmRequested) {
                this.confirmRequested = false;
            } else if (this.subMenuOpen) {
                this.subMenuOpen = false;
                this.pickIndex = this.actionIndex = 0;
            } else if (this.actionMenuOpen) {
                this.actionMenuOpen = false;
                this.actionIndex = 0;
            } else if (this.actionChoice != -1) {
                this.actionChoice = -1;
                this.itemCursor = 0;
                this.pageIndex = 0;
            } else if (this.actionChoice == -1) {
                // Leaving through Navigator.goTo(-1) also flags the list for rebuilding and resets
                // the tab and member, so the next visit starts at tab 0.
                Navigator.goTo(-1);
                this.needsRefresh = true;
                this.tabIndex = 0;
                this.pickIndex = 0;
                Draw.playCursorSound();
            }
        }

    }

    /**
     * Touch counterpart of handleKeyPress, called at the end of paint with the same layout
     * formulas so each hit box covers what was just drawn. Most targets need two taps: the first
     * selects and the second acts.
     */
    private void paintMenu(Graphics g) {
        int drawX;
        int drawY;
        if (!GameCanvas.released) {
            g.setColor(16711680);
            if (this.confirmOpen) {
                for (drawX = 0; drawX < 2; ++drawX) {
                    // Confirm button boxes: tapping the selected first button confirms, and
                    // tapping the selected second button closes the dialog and the sub-menu.
                    addHitBox(selectKey,
                            (GameCanvas.width - (this.confirmLabels[drawX].length() << 1) * this.glyphWidth - (this.padding << 2)) / 2 + (this.confirmLabels[drawX].length() * this.glyphWidth + (this.padding << 2)) * drawX,
                            (GameCanvas.height - this.lineHeight) / 2,
                            (GameCanvas.width - (this.confirmLabels[drawX].length() << 1) * this.glyphWidth - (this.padding << 2)) / 2 + (this.confirmLabels[drawX].length() * this.glyphWidth + (this.padding << 2)) * drawX + (this.glyphWidth << 1),
                            (GameCanvas.height - this.lineHeight) / 2 + this.lineHeight);
                    if (GameCanvas.isTapped(selectKey)) {
                        if (this.confirmCursor != drawX) {
                            this.confirmCursor = drawX;
                        } else if (drawX == 0) {
                            this.confirmed = true;
                        } else {
                            this.confirmCursor = 0;
                            this.confirmOpen = false;
                            this.subMenuOpen = false;
                            this.actionIndex = 0;
                        }
                    }
                }
            }

            int cellX;
            // In the use sub-menu, each party slot gets a box reaching down past the portrait, and
            // a second tap on the chosen member requests the use.
            if (this.subMenuOpen && this.actionIndex == 0) {
                for (drawX = 0; drawX < GameData.partyCounts[0]; ++drawX) {
                    addHitBox(selectKey, panelWidth + (GameCanvas.width - panelWidth - this.slotSize[2]) / 2, (panelHeight - (padding << 2)) / 3 * drawX + frameHeight + (padding << 2), panelWidth + (GameCanvas.width - panelWidth - this.slotSize[2]) / 2 + this.slotSize[2], (panelHeight - (padding << 2)) / 3 * drawX + frameHeight + padding * 5 + this.slotSize[3] + barGap);
                    if (GameCanvas.isTapped(selectKey)) {
                        if (pickIndex != drawX) {
                            pickIndex = drawX;
                        } else {
                            this.confirmRequested = true;
                        }
                    }
                }
            } else {
                int row;
                // Action rows stack from the centre of the selected cell, one actionHeight each:
                // three rows for types below 4 and two otherwise. A second tap on a row opens the
                // sub-menu.
                if (this.actionMenuOpen) {
                    drawX = 0;
                    drawY = 0;
                    if (this.actionChoice == 0) {
                        if (GameData2.itemTable[bagItems[this.itemCursor + this.pageIndex * 5] * 14 + 10] < 4) {
                            for (row = 0; row < 3; ++row) {
                                drawX = padding * (3 + this.itemCursor % 5) + this.cellSize[2] * (this.itemCursor % 5) + this.cellSize[2] / 2;
                                drawY = padding * (6 + (this.itemCursor / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (this.itemCursor / 5) + this.cellSize[3] / 2 + this.actionHeight * row;
                                addHitBox(selectKey, drawX, drawY, drawX + this.actionWidth, drawY + this.actionHeight);
                                if (GameCanvas.isTapped(selectKey)) {
                                    if (this.actionIndex != row) {
                                        this.actionIndex = row;
                                    } else {
                                        this.subMenuOpen = true;
                                    }
                                }
                            }
                        } else {
                            for (row = 0; row < 2; ++row) {
                                drawX = padding * (3 + this.itemCursor % 5) + this.cellSize[2] * (this.itemCursor % 5) + this.cellSize[2] / 2;
                                drawY = padding * (6 + (this.itemCursor / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (this.itemCursor / 5) + this.cellSize[3] / 2 + this.actionHeight * row;
                                addHitBox(selectKey, drawX, drawY, drawX + this.actionWidth, drawY + this.actionHeight);
                                if (GameCanvas.isTapped(selectKey)) {
                                    if (this.actionIndex != row) {
                                        this.actionIndex = row;
                                    } else {
                                        this.subMenuOpen = true;
                                    }
                                }
                            }
                        }
                    }

                    if (this.actionChoice == 2) {
                        for (row = 0; row < 2; ++row) {
                            drawX = padding * (3 + this.itemCursor % 5) + this.cellSize[2] * (this.itemCursor % 5) + this.cellSize[2] / 2;
                            drawY = padding * (6 + (this.itemCursor / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (this.itemCursor / 5) + this.cellSize[3] / 2 + this.actionHeight * row;
                            addHitBox(selectKey, drawX, drawY, drawX + this.actionWidth, drawY + this.actionHeight);
                            if (GameCanvas.isTapped(selectKey)) {
                                if (this.actionIndex != row) {
                                    this.actionIndex = row;
                                } else {
                                    this.subMenuOpen = true;
                                }
                            }
                        }
                    }
                } else if (this.actionChoice >= 0) {
                    drawX = 0;
                    drawY = 0;

                    // Grid taps move the cursor, and a second tap on the same cell opens the
                    // action menu on tabs 0 and 2.
                    for (row = 0; row <= 19; ++row) {
                        if (bagItems[row + this.pageIndex * 5] > 0) {
                            cellX = padding * (3 + row % 5) + this.cellSize[2] * (row % 5);
                            int cellY = padding * (6 + (row / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (row / 5);
                            addHitBox(selectKey, cellX, cellY, cellX + this.cellSize[2], cellY + this.cellSize[3]);
                            if (GameCanvas.isTapped(selectKey)) {
                                if (this.itemCursor != row) {
                                    this.itemCursor = row;
                                } else if ((this.actionChoice == 0 || this.actionChoice == 2) && this.itemCount > 0) {
                                    this.actionMenuOpen = true;
                                }
                            }
                        }
                    }

                    // A drag on the scroll bar sets the page, with pageCount - 4 passed as the
                    // last page.
                    this.pageIndex = this.updateScroll(panelWidth - (padding << 2), (padding << 2) + frameHeight + (barGap << 1), panelHeight - (padding << 2) - (barGap << 1), this.pageIndex, this.pageCount - 4);
                } else {
                    // On the tab bar, a tap on another tab switches to it and rebuilds the list. A
                    // tap on a filled cell enters the grid at that cell in one step.
                    for (drawX = 0; drawX < 3; ++drawX) {
                        addHitBox(selectKey, padding * (drawX + 4) + drawX * this.tabWidth + 1, padding * 3 + frameHeight, padding * (drawX + 4) + drawX * this.tabWidth + 1 + this.tabWidth, padding * 3 + frameHeight + (barGap << 1));
                        if (GameCanvas.isTapped(selectKey) && drawX != this.tabIndex) {
                            this.tabIndex = drawX;
                            this.refreshItems();
                        }
                    }

                    drawX = 0;
                    drawY = 0;

                    for (row = 0; row <= 19; ++row) {
                        if (bagItems[row + this.pageIndex * 5] > 0) {
                            cellX = padding * (3 + row % 5) + this.cellSize[2] * (row % 5);
                            drawY = padding * (6 + (row / 5 << 1)) + frameHeight + (barGap << 1) + this.cellSize[3] * (row / 5);
                            addHitBox(selectKey, cellX, drawY, cellX + this.cellSize[2], drawY + this.cellSize[3]);
                            if (GameCanvas.isTapped(selectKey)) {
                                this.actionChoice = this.tabIndex;
                                this.itemCursor = row;
                            }
                        }
                    }
                }
            }

            // Right soft-key area, which works as the back key and closes layers in the same
            // order.
            addHitBox(selectKey, GameCanvas.width - (this.glyphWidth << 1) - this.glyphWidth / 2, GameCanvas.height - this.lineHeight, GameCanvas.width - (this.glyphWidth << 1) - this.glyphWidth / 2 + (this.glyphWidth << 1), GameCanvas.height);
            if (GameCanvas.isTapped(selectKey)) {
                if (this.confirmOpen) {
                    this.confirmCursor = 0;
                    this.confirmOpen = false;
                    this.subMenuOpen = false;
                    this.actionIndex = 0;
                } else if (this.messageShown) {
                    this.messageShown = false;
                } else if (this.confirmRequested) {
                    this.confirmRequested = false;
                } else if (this.subMenuOpen) {
                    this.subMenuOpen = false;
                    this.pickIndex = this.actionIndex = 0;
                } else if (this.actionMenuOpen) {
                    this.actionMenuOpen = false;
                    this.actionIndex = 0;
                } else if (this.actionChoice != -1) {
                    this.actionChoice = -1;
                    this.itemCursor = 0;
                    this.pageIndex = 0;
                } else if (this.actionChoice == -1) {
                    Navigator.goTo(-1);
                    this.needsRefresh = true;
                    this.tabIndex = 0;
                    this.pickIndex = 0;
                    Draw.playCursorSound();
                }
            }
        }

    }
}
