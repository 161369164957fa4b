/*
 * A single shared screen that shows one roster member's item panel, growth values and a two-tab
 * skill list, and lets the player spend that member's stats[13] on a chosen roster target.
 * drawScreen both renders and acts on state: it reloads current, draws the layers in order,
 * applies a pending confirmation and then runs drawTouchButtons for taps. handleKeys and the touch
 * handler share the flags popupOpen, confirmMode, confirmPressed and insufficientShown, along with
 * the index fields. The normal flow is closed screen, then popup, then confirm dialog (only for
 * entries whose data field 15 is 5), then the confirm press, which is applied on the next draw.
 */
import javax.microedition.lcdui.Graphics;

public final class TreasureScreen extends BaseScreen {
   /**
    * Created on the first getInstance call; the constructor is private, so every caller shares
    * this one screen and its state.
    */
   private static TreasureScreen instance=null;
   /**
    * Six-element buffers that getSpriteBounds fills; the code reads index 2 as a width and index 3
    * as a height when centering and building tap rectangles.
    */
   private int[] iconSize;
   private int[] headerSize;
   private int[] valueSize;
   private int[] panelSize;
   private int[] arrowSize;
   /**
    * drawTreasureDetail reads this to size the dialog before it refills it with the target
    * sprite's bounds, so the height comes from the bounds stored on the previous call. It is all
    * zeros before the first call.
    */
   private int[] dialogSize;
   /**
    * Indexed directly by growth[0] and growth[1], so both must stay within 0..7.
    */
   private String[] digitNames;
   /**
    * Entries 0 to 3 are suffixes drawn after growth values; entries 4 and 5 are the two tab
    * captions, used both on the buttons and as the popup title.
    */
   private String[] stageLabels;
   private String noMagicMessage;
   
   /**
    * Roster entry that receives the restore; it is assigned only in drawTreasureDetail, so it
    * stays null until the confirm dialog has been drawn once.
    */
   private GameData target;
   /**
    * Index into GameData.roster[0]; left and right keys in confirm mode wrap it over
    * 0..counts[0]-1.
    */
   private int targetIndex;
   private String treasureLabel;
   
   private String[] levelLabels;
   /**
    * Computed once from GameCanvas.width and margin when the single instance is built. Later
    * changes to the screen width are not picked up.
    */
   private int panelWidth;
   private int sectionHeight;
   private int detailHeight;
   private int footerHeight;
   private int buttonWidth;
   private int buttonHeight;
   private int popupHeight;
   
   /**
    * popupOpen shows the skill list, confirmMode shows the target dialog, confirmPressed asks the
    * next draw to apply the cost, and insufficientShown keeps the message up until a key dismisses
    * it.
    */
   private boolean popupOpen;
   private boolean confirmMode;
   private boolean confirmPressed;
   private boolean insufficientShown;
   /**
    * 0 selects the list counted by current.stats[37] with ids at stats[38+i]. 1 selects the list
    * counted by extraTreasures[0] with ids at extraTreasures[1+i].
    */
   private int tabIndex;
   /**
    * Row in the popup, kept by the key and touch handlers within 0..2 and below the active list's
    * count.
    */
   private int cursorIndex;
   private TreasureScreen(){
      super();
      this.iconSize=new int[6];
      this.headerSize=new int[6];
      this.valueSize=new int[6];
      this.panelSize=new int[6];
      this.arrowSize=new int[6];
      this.dialogSize=new int[6];
      this.digitNames=new String[] { "零", "一", "二", "三", "四", "五", "六", "七" };
      this.stageLabels=new String[]{"阶","级","暴","速","自身技能","法宝技能",};
      this.noMagicMessage="魔法不足";
      this.targetIndex=0;
      this.treasureLabel="法宝";
      this.levelLabels=new String[]{"等级","经验"};
      this.panelWidth=GameCanvas.width-(margin<<1);
      this.sectionHeight=60;
      this.detailHeight=120;
      this.footerHeight=76;
      this.buttonWidth=50;
      // Button rows are two pixels taller than a text line; every popup row and tab button uses
      // this height.
      this.buttonHeight=lineHeight+2;
      this.popupHeight=200;

      this.popupOpen=false;
      this.confirmMode=false;
      this.confirmPressed=false;
      this.insufficientShown=false;
      this.tabIndex=0;
      this.cursorIndex=0;
      // sprite1 and sprite2 are static and created only once. Their actions are set again on every
      // construction.
      if (sprite1==null) {
         sprite1=Sprite.create(112, 55, 0, 0);
      }
      if (sprite2==null) {
         sprite2=Sprite.create(112, 56, 0, 0);
      }
      TreasureScreen.sprite1.setAction(39, 15);
      TreasureScreen.sprite2.setAction(38, 15);
      // Bounds of sprite 39, the action set on sprite1. Both arrow tap rectangles in
      // drawTouchButtons use this size.
      Draw.drawer.getSpriteBounds(this.arrowSize, 39);
   }
   public static TreasureScreen getInstance(){
      if (instance==null) {
         instance=new TreasureScreen();
      }
      return instance;
   }
   /**
    * Rendering also mutates state here. confirmMode can be cleared, the cost is deducted, and taps
    * are processed at the end through drawTouchButtons.
    */
   public final void drawScreen(Graphics g){
      this.drawBackground(g);
      // Reloaded from selectedIndex on every draw, so a key or tap that changes selectedIndex
      // shows on the next frame.
      this.current = GameData.roster[0][this.selectedIndex];
      /*Rect*/
      Draw.drawPanel(g, (GameCanvas.width-boxWidth)/2, margin, boxWidth, boxHeight, 13352821, 3);
      Draw.drawer.getSpriteBounds(panelBounds, 8);
      Draw.drawer.drawSprite(g, 8, (GameCanvas.width-panelBounds[2])/2, margin*3, false);
      // panelBounds is reused. From here on it holds sprite 17's bounds, and its height
      // panelBounds[3] anchors every later y position, including the tap rectangles.
      Draw.drawer.getSpriteBounds(panelBounds, 17);
      Draw.drawer.drawSprite(g, 17, (GameCanvas.width-boxWidth)/2-panelBounds[2]+margin*3, margin*3, false);
      Draw.drawer.drawSprite(g, 18, (GameCanvas.width-boxWidth)/2+boxWidth-margin*3, margin*3, false);
      // Centered as if the label were two characters wide.
      Draw.textLayouts[3].drawString(this.treasureLabel, g, (GameCanvas.width-(charWidth<<1))/2, margin<<1, 20);

      /*法宝*/
      Draw.drawPanel(g, margin, (margin<<2)+panelBounds[3], this.panelWidth, this.sectionHeight, 13352821, 3);
      g.setColor(7296039);
      // The inner fill is inset three margins on each side: x starts at 4*margin and the width
      // loses 6*margin.
      g.fillRect(margin<<2, margin*6+panelBounds[3], this.panelWidth-(margin*6),this.sectionHeight-(margin<<2));
      // The width of sprite 14 also places sprite 15 flush against the panel's right edge.
      Draw.drawer.getSpriteBounds(this.iconSize, 14);
      Draw.drawer.drawSprite(g, 14, margin, (margin<<2)+panelBounds[3]+this.sectionHeight/3, false);
      Draw.drawer.drawSprite(g, 15, margin+this.panelWidth-this.iconSize[2], (margin<<2)+panelBounds[3]+this.sectionHeight/3, false);
      
      // These positions match the arrow tap rectangles at the end of drawTouchButtons; moving one
      // means moving the other.
      TreasureScreen.sprite1.setPosition(margin*6,(margin<<2)+panelBounds[3]+this.sectionHeight/3);
      TreasureScreen.sprite2.setPosition(margin+this.panelWidth-this.iconSize[2]-margin*5,(margin<<2)+panelBounds[3]+this.sectionHeight/3);
      TreasureScreen.sprite1.draw(g,0,0);
      TreasureScreen.sprite2.draw(g, 0, 0);

      // current.stats[8] is used as a sprite id and stats[7] as an index into Draw.names.
      Draw.drawer.drawSprite(g, this.current.stats[8], (GameCanvas.width-boxWidth)/2+margin*3,boxHeight+margin*5,false);
      Draw.drawer.drawSprite(g, 7, (GameCanvas.width-boxWidth)/2+margin,boxHeight+(margin<<3)+3,false);
      Draw.textLayouts[3].drawString(""+Draw.names[this.current.stats[7]],g,(GameCanvas.width-boxWidth)/2+margin*3,boxHeight+margin*9,20);
      g.setColor(15920805);
      Draw.textLayouts[3].drawString(""+this.levelLabels[0],g,GameCanvas.width/2-margin,boxHeight+margin*5,0);
      Draw.textLayouts[3].drawString(""+current.stats[0], g, GameCanvas.width/2+margin*5,boxHeight+margin*5+2,0);
      Draw.textLayouts[3].drawString(""+this.levelLabels[1],g,GameCanvas.width/2-margin,boxHeight+margin*9,0);
      // Shows stats[1] over GameData2.levelCaps[stats[0]], so stats[0] must be a valid index into
      // levelCaps.
      Draw.textLayouts[3].drawString(""+current.stats[1]+"/"+GameData2.levelCaps[current.stats[0]],g,GameCanvas.width/2+margin*5,boxHeight+margin*9+2,0);
      Draw.drawPanel(g, margin, (margin<<1)+panelBounds[3]+this.sectionHeight, panelWidth, detailHeight, 13352821, 3);
      Draw.drawPanel(g, margin, (margin<<1)+panelBounds[3]+this.sectionHeight+this.detailHeight, panelWidth, this.footerHeight, 13352821, 3);
      g.setColor(7296039);
      g.fillRect(margin<<2, (margin<<2)+panelBounds[3]+this.sectionHeight, this.panelWidth-(margin*6), detailHeight-(margin<<2));
      
      Draw.drawer.getSpriteBounds(this.headerSize, 13);
      Draw.drawer.drawSprite(g, 13, (GameCanvas.width-headerSize[2])/2, margin*5+panelBounds[3]+this.sectionHeight, false);
      // A value of zero skips the whole block. A positive value is a record number into itemTable.
      if (this.current.stats[33]>0) {
         Draw.iconDrawer.getSpriteBounds(this.panelSize, 72);
         Draw.iconDrawer.drawSprite(g, 72, (GameCanvas.width-panelSize[2])/2, margin*5+panelBounds[3]+this.sectionHeight, false);
         // itemTable stores 14 ints per record. For stats[33] = 3, the record starts at 42,
         // the icon is at 53 (field 11) and the name index at 48 (field 6).
         Draw.iconDrawer.drawSprite(g, GameData2.itemTable[current.stats[33]*14+11], (GameCanvas.width-panelSize[2])/2, margin*5+panelBounds[3]+this.sectionHeight, false);
         /*法术位*/
         g.setColor(13352821);
         // Four boxes: two at the left and two at the right, with the second row
         // buttonHeight+2*margin lower than the first.
         g.fillRect(margin*5, margin*5+panelBounds[3]+this.sectionHeight, buttonWidth, buttonHeight);
         g.fillRect(margin*5, margin*7+panelBounds[3]+this.sectionHeight+this.buttonHeight, buttonWidth, buttonHeight);
         g.fillRect(GameCanvas.width-(margin*5)-buttonWidth, margin*5+panelBounds[3]+this.sectionHeight, buttonWidth, buttonHeight);
         g.fillRect(GameCanvas.width-(margin*5)-buttonWidth, margin*7+panelBounds[3]+this.sectionHeight+this.buttonHeight, buttonWidth, buttonHeight);
         Draw.drawer.getSpriteBounds(valueSize, 58);
         Draw.drawer.drawSprite(g, 58, (GameCanvas.width-headerSize[2])/2, margin*5+panelBounds[3]+this.sectionHeight+headerSize[3], false);
         // The percentage is growth[2]*100 divided by expTable[growth[1]-1+growth[0]*7], so each
         // growth[0] stage spans seven entries. For example, growth[0]=2 and growth[1]=3 read
         // entry 16; with growth[2]=50 and an entry of 200, the bar is 25 percent full.
         drawBar(g, 2933855, (GameCanvas.width-headerSize[2])/2+valueSize[2],margin*5+panelBounds[3]+this.sectionHeight+headerSize[3]+2, headerSize[2]-valueSize[2], margin,current.growth[2]*100/(GameData.expTable[current.growth[1]-1+current.growth[0]*7]));
         Draw.textLayouts[4].drawString(""+current.growth[2]+"/"+(GameData.expTable[current.growth[1]-1+current.growth[0]*7]), g, (GameCanvas.width-headerSize[2])/2+valueSize[2]+margin,margin*5+panelBounds[3]+this.sectionHeight+headerSize[3],0);
         g.setColor(0x0);
         g.drawString(""+this.digitNames[current.growth[0]]+this.stageLabels[0],margin*5+(buttonWidth-(charWidth<<1))/2,margin*5+panelBounds[3]+this.sectionHeight,0);
         g.drawString(""+this.digitNames[current.growth[1]]+this.stageLabels[1],GameCanvas.width-(margin*5)-buttonWidth+(buttonWidth-(charWidth<<1))/2,margin*5+panelBounds[3]+this.sectionHeight,0);
         g.drawString("+"+this.current.growth[3]+"%"+this.stageLabels[2],margin*5+(buttonWidth/2),margin*7+panelBounds[3]+this.sectionHeight+this.buttonHeight,17);
         g.drawString("+"+current.growth[4]+this.stageLabels[3],GameCanvas.width-(margin*5)-buttonWidth+(buttonWidth/2),margin*7+panelBounds[3]+this.sectionHeight+this.buttonHeight,17);
         g.setColor(15920805);
         // Centered by the name's character count times charWidth.
         g.drawString(Draw.names[GameData2.itemTable[current.stats[33]*14+6]],(GameCanvas.width-Draw.names[GameData2.itemTable[current.stats[33]*14+6]].length()*charWidth)/2,margin*5+panelBounds[3]+this.sectionHeight+headerSize[3]+(margin<<1),0);
      }
      g.setColor(15920805);
      // The footer box starts one sixth into the panel and spans two thirds of it, which centers
      // it.
      g.fillRect(margin+this.panelWidth/6,(margin<<2)+panelBounds[3]+this.sectionHeight+this.detailHeight,(this.panelWidth<<1)/3,this.footerHeight-(margin<<2));
      g.setColor(0x0);
      g.drawRect(margin+this.panelWidth/6,(margin<<2)+panelBounds[3]+this.sectionHeight+this.detailHeight,(this.panelWidth<<1)/3,this.footerHeight-(margin<<2));
      
      /*法术&&法术*/
      g.setColor(7296039);
      g.fillRect(((GameCanvas.width-(this.buttonWidth<<1))/2),margin*5+panelBounds[3]+this.sectionHeight+this.detailHeight,buttonWidth<<1,this.buttonHeight);
      g.fillRect(((GameCanvas.width-(this.buttonWidth<<1))/2),margin*6+panelBounds[3]+this.sectionHeight+this.detailHeight+this.buttonHeight,buttonWidth<<1,this.buttonHeight);
      /*selected*/
      g.setColor(7217462);
      // The highlight y follows tabIndex. Tab 0 gives margin*5, and tab 1 gives
      // margin*6+buttonHeight, the same rows as the two buttons above.
      g.fillRect(((GameCanvas.width-(this.buttonWidth<<1))/2),(margin*(5+this.tabIndex))+(this.buttonHeight*this.tabIndex)+panelBounds[3]+this.sectionHeight+this.detailHeight, (buttonWidth<<1), this.buttonHeight);
      g.setColor(0xffffff);
      g.drawString(stageLabels[4],((GameCanvas.width-(this.buttonWidth<<1))/2)+(((this.buttonWidth<<1)-(stageLabels[4].length()*charWidth))/2),margin*5+panelBounds[3]+this.sectionHeight+detailHeight,0);
      g.drawString(stageLabels[5],((GameCanvas.width-(this.buttonWidth<<1))/2)+(((this.buttonWidth<<1)-(stageLabels[5].length()*charWidth))/2),margin*6+panelBounds[3]+this.sectionHeight+detailHeight+this.buttonHeight,0);

      if (popupOpen) {
         g.setColor(15920805);
         g.fillRect(0,(GameCanvas.height-this.popupHeight)/2,GameCanvas.width,this.popupHeight);
         g.setColor(0x0);
         g.drawRect(0,(GameCanvas.height-this.popupHeight)/2,GameCanvas.width-2,this.popupHeight);
         g.setColor(13409101);
         g.drawRect(1,(GameCanvas.height-this.popupHeight)/2+1,(GameCanvas.width-4),this.popupHeight-2);
         // Addition binds tighter than the shift, so the height is (buttonHeight+margin)<<2. For
         // example, buttonHeight 14 and margin 4 give 72, a band spanning the header and rows.
         g.fillRect(margin<<1,(GameCanvas.height-this.popupHeight)/2+(margin<<1),GameCanvas.width-(margin<<2),this.buttonHeight+margin<<2);
         g.setColor(7296039);
         g.fillRect(margin<<1,(GameCanvas.height-this.popupHeight)/2+(margin<<1),GameCanvas.width-(margin<<2),this.buttonHeight);
         for (int j=0;j<3;j++) {
            if (this.cursorIndex!=j) {
               g.setColor(7296039);
            }else{
               g.setColor(7217462);
            }
            // Row j sits one header band plus j rows below the popup top. There are three rows,
            // the most that cursorIndex reaches.
            g.fillRect(margin*6,(GameCanvas.height-this.popupHeight)/2+(margin*(3+j))+(this.buttonHeight*(1+j)),GameCanvas.width-(margin*12),this.buttonHeight);
         }
         g.setColor(13409101);
         // The description area starts below four row-plus-margin steps and fills the rest of the
         // popup.
         g.fillRect(margin<<1,(GameCanvas.height-this.popupHeight)/2+(margin*3)+((this.buttonHeight+margin)<<2),GameCanvas.width-(margin<<2),this.popupHeight-((this.buttonHeight+margin)<<2)-(margin<<2));
         g.setColor(0xffffff);
         if (this.tabIndex==0) {
            g.drawString(this.stageLabels[4],((GameCanvas.width-(this.buttonWidth<<1))/2)+(((this.buttonWidth<<1)-(this.stageLabels[4].length()*charWidth))/2),(GameCanvas.height-this.popupHeight)/2+(margin<<1),0);
            // Field 0 of each treasureData record indexes the row's name in Draw.names. Field 2
            // indexes the description, which is boxed only for the cursor row.
            for (int i = 0; i < current.stats[37]; i++) {
               g.drawString(Draw.names[GameData2.treasureData[current.stats[38+i]][0]],(GameCanvas.width-(Draw.names[GameData2.treasureData[current.stats[38+i]][0]].length())*charWidth)/2,(GameCanvas.height-this.popupHeight)/2+(margin*(3+i))+(this.buttonHeight*(1+i)),0);
               if (this.cursorIndex==i) {
                  Draw.drawBox(g,Draw.names[GameData2.treasureData[current.stats[38+i]][2]],margin*3,(GameCanvas.height-this.popupHeight)/2+(margin<<2)+((this.buttonHeight+margin)<<2),(GameCanvas.width-(margin*6)),this.popupHeight-((this.buttonHeight+margin)<<2)-(margin*6),0xffffff,true);
               }
            }
         }else if (this.tabIndex==1) {
            g.drawString(this.stageLabels[5],((GameCanvas.width-(this.buttonWidth<<1))/2)+(((this.buttonWidth<<1)-(this.stageLabels[5].length()*charWidth))/2),(GameCanvas.height-this.popupHeight)/2+(margin<<1),0);
            for (int i=0;i < current.extraTreasures[0]; i++) {
               g.drawString(Draw.names[GameData2.treasureData[current.extraTreasures[1+i]][0]],(GameCanvas.width-(Draw.names[GameData2.treasureData[current.extraTreasures[1+i]][0]].length())*charWidth)/2,(GameCanvas.height-this.popupHeight)/2+(margin*(3+i))+(this.buttonHeight*(1+i)),0);
               if (this.cursorIndex==i) {
                  Draw.drawBox(g,Draw.names[GameData2.treasureData[current.extraTreasures[1+i]][2]],margin*3,(GameCanvas.height-this.popupHeight)/2+(margin<<2)+((this.buttonHeight+margin)<<2),(GameCanvas.width-(margin*6)),this.popupHeight-((this.buttonHeight+margin)<<2)-(margin*6),0xffffff,true);
               }
            }
         }
      }
      // Only entries whose field 15 equals 5 get a target dialog. For any other entry, confirmMode
      // is cleared on this same draw, so Enter on it does nothing visible.
      if (confirmMode) {
         if (this.tabIndex==0) {
            if (GameData2.treasureData[current.stats[38+this.cursorIndex]][15]==5) {
               drawTreasureDetail(g);
            }else{
               confirmMode=false;
            }
         }else{
            if (GameData2.treasureData[current.extraTreasures[1+this.cursorIndex]][15]==5) {
               drawTreasureDetail(g);
            }else{
               confirmMode=false;
            }
         }
      }
      // This block runs after the confirmMode block on the same frame, and drawTreasureDetail
      // assigns target there. confirmPressed is only set while confirmMode is true, so
      // the target read here has already been refreshed.
      if (confirmPressed) {
         int cost = 0;
         if (this.tabIndex==0) {
            // The price is the base cost in field 6 plus 5 per level of the target, less 5,
            // so a level-1 target costs exactly the base. For example, a base of 20 at level 3
            // gives 20 + 15 - 5 = 30.
            cost = (GameData2.treasureData[current.stats[38+this.cursorIndex]][6]+(target.stats[0]*5))-5;
            // The comparison allows a cost equal to current.stats[13], which spends all of
            // it and leaves stats[13] at zero; only a cost above it shows the insufficient
            // message.
            if (cost <= current.stats[13]) {
               this.current.stats[13]-=cost;
               int amount = GameData2.treasureData[current.stats[38+this.cursorIndex]][16]*this.target.stats[0]+GameData2.treasureData[current.stats[38+this.cursorIndex]][7];
               // amount is field 16 times target.stats[0], plus field 7. For example, 10 per step
               // at stats[0]=3 with a base of 20 gives 50.
               this.target.restore(9,amount);
            }else{
               insufficientShown=true;
            }
         }else if (this.tabIndex==1) {
            cost = (GameData2.treasureData[current.extraTreasures[1+this.cursorIndex]][6]+(target.stats[0]*5))-5;
            if (cost <= current.stats[13]) {
               this.current.stats[13]-=cost;
               int amount = GameData2.treasureData[current.extraTreasures[1+this.cursorIndex]][16]*this.target.stats[0]+GameData2.treasureData[current.extraTreasures[1+this.cursorIndex]][7];
               this.target.restore(9,amount);
            }else{
               insufficientShown=true;
            }
         }
         // Both flags are cleared whether or not the cost was paid, so one Enter applies at most
         // once. The popup stays open for another pick.
         confirmPressed=false;
         this.confirmMode=false;
      }
      if (insufficientShown) {
         Draw.drawPanel(g, (GameCanvas.width-noMagicMessage.length()*charWidth-(margin<<2))/2, (GameCanvas.height-lineHeight-(margin<<2))/2, noMagicMessage.length()*charWidth+(margin<<2), lineHeight+(margin<<2), 13352821, 3);
         g.setColor(0);
         g.drawString(this.noMagicMessage,(GameCanvas.width-(noMagicMessage.length()*charWidth))/2, (GameCanvas.height-lineHeight)/2,0);
      }
      // Touch input is read here, after the frame is drawn, so taps change state that the next
      // draw uses.
      drawSoftKeys(g);
      drawTouchButtons(g);
   }
   private void drawTreasureDetail(Graphics g){
      // target is re-read from targetIndex on every frame the dialog is drawn, so
      // stepping targetIndex switches the target right away.
      target = GameData.roster[0][targetIndex];
      // The dialog is half the screen wide; its height stacks margins, the sprite height and one
      // text line.
      int dialogWidth=(GameCanvas.width/2);
      int dialogHeight=(margin*5)+dialogSize[3]+lineHeight+14;
      Draw.drawPanel(g, (GameCanvas.width-dialogWidth)/2, (GameCanvas.height-dialogHeight)/2, dialogWidth, dialogHeight, 13352821, 3);
      Draw.drawer.drawSprite(g, 62, (GameCanvas.width-dialogWidth)/2+(margin<<2),(GameCanvas.height-dialogHeight)/2+dialogHeight/2, true);
      Draw.drawer.drawSprite(g, 62, (GameCanvas.width-dialogWidth)/2+(dialogWidth)-(margin<<2),(GameCanvas.height-dialogHeight)/2+dialogHeight/2, false);
      Draw.drawer.getSpriteBounds(dialogSize, target.stats[8]);
      Draw.drawer.drawSprite(g, target.stats[8], (GameCanvas.width-dialogSize[2])/2,(GameCanvas.height-dialogHeight)/2+(margin*2), false);
      Draw.textLayouts[3].drawString(Draw.names[target.stats[7]], g,(GameCanvas.width-((Draw.names[target.stats[7]].length())*glyphWidth))/2,(GameCanvas.height-dialogHeight)/2+(margin*2)+dialogSize[3],0);
      // Each bar shows a ratio as a percentage across 60 pixels. For example, stats[9]=45 and
      // stats[10]=90 draw 50.
      drawBar(g, 11274259, (GameCanvas.width-60)/2,(GameCanvas.height-dialogHeight)/2+(margin*3)+(dialogSize[3])+lineHeight, 60, 7, target.stats[9]*100/target.stats[10]);
      drawBar(g, 761584, (GameCanvas.width-60)/2,(GameCanvas.height-dialogHeight)/2+(margin*3)+(dialogSize[3])+lineHeight+7, 60, 7, target.stats[13]*100/target.stats[14]);
      Draw.textLayouts[4].drawString(""+target.stats[9]+"/"+target.stats[10],g,(GameCanvas.width-60)/2,(GameCanvas.height-dialogHeight)/2+(margin*3)+(dialogSize[3])+lineHeight,0);
      Draw.textLayouts[4].drawString(""+target.stats[13]+"/"+target.stats[14],g,(GameCanvas.width-60)/2,(GameCanvas.height-dialogHeight)/2+(margin*3)+(dialogSize[3])+lineHeight+7,0);
   }
   /**
    * Only one key is handled per call, checked in the order shown. The returns only end the method
    * early; no code follows the chain.
    */
   public final void handleKeys(){
      // In confirm mode this key steps targetIndex backward and wraps to the last roster entry.
      // Outside any popup it steps selectedIndex the same way. Inside the popup it does nothing.
      if (GameCanvas.isKeyPressed(32770)) {
         if (this.confirmMode) {
            this.targetIndex--;
            if (this.targetIndex<0) {
               this.targetIndex=GameData.counts[0]-1;
            }else{
               return;
            }
         }else if (!(this.popupOpen)) {
            selectedIndex=selectedIndex-1;
            if(selectedIndex<0){
               this.selectedIndex=GameData.counts[0]-1;
               return;
            }
         }
      }else if (GameCanvas.isKeyPressed(32771)) {
         if (this.confirmMode) {
            this.targetIndex++;
            if (this.targetIndex>GameData.counts[0]-1) {
               this.targetIndex=0;
            }else{
               return;
            }
         }else if (!(this.popupOpen)) {
            selectedIndex=selectedIndex+1;
            if(selectedIndex>GameData.counts[0]-1){
               this.selectedIndex=0;
               return;
            }
         }
      }else if (GameCanvas.isKeyPressed(32768)) {
         if (!this.confirmMode) {
            if (this.popupOpen) {
               this.cursorIndex--;
               if (this.cursorIndex<0) {
                  this.cursorIndex=0;
               }
               Draw.playClick();
            }else{
               this.tabIndex=0;
               return;
            }
         }
      }else if (GameCanvas.isKeyPressed(32769)) {
         if (!this.confirmMode) {
            if (this.popupOpen) {
               this.cursorIndex++;
               // The cursor stays within the three popup rows and the listed entries.
               if (this.cursorIndex>2 || this.cursorIndex>=(this.tabIndex==0?current.stats[37]:current.extraTreasures[0])) {
                  this.cursorIndex--;
               }

               Draw.playClick();
            }else{
               this.tabIndex=1;
               return;
            }
         }
      }else if (GameCanvas.isKeyPressed(16388)) {
         if (this.insufficientShown) {
            this.insufficientShown=false;
            return;
         }else if (this.confirmMode && !confirmPressed){
            confirmPressed=true;
            return;
         }else if (this.popupOpen) {
            confirmMode=true;
            return;
         }else if (!(this.popupOpen)) {
            this.popupOpen=true;
            return;
         }
      }else if (GameCanvas.isKeyPressed(16390)) {
         if (this.insufficientShown) {
            this.insufficientShown=false;
            return;
         }else if (this.confirmMode) {
            this.confirmMode=false;
            return;
         }else if (this.popupOpen) {
            this.popupOpen=false;
            this.cursorIndex=0;
            return;
         }else{
            Navigator.navigate(-1);
            this.tabIndex=0;
            Draw.playClick();
         }
      }
   }
   private void drawTouchButtons(Graphics g){
      g.setColor(0xff0000);
      //touch areas are only handled while a tap is pending
      if( GameCanvas.released == false)
      {
         if (this.popupOpen) {
            for (int j=0;j < 3; j ++ ) {
               // Row rectangles repeat the popup row geometry in drawScreen. A tap selects a row
               // only if the active list has an entry there.
               setTouchRegion(touchRegion,margin*6,(GameCanvas.height-this.popupHeight)/2+(margin*(3+j))+(this.buttonHeight*(1+j)),(margin*6)+GameCanvas.width-(margin*12),(GameCanvas.height-this.popupHeight)/2+(margin*(3+j))+(this.buttonHeight*(1+j))+this.buttonHeight);
               if (GameCanvas.isTapped(touchRegion) && j<(this.tabIndex==0?current.stats[37]:current.extraTreasures[0])) {
                  this.cursorIndex=j;
               }
            }
         }else{
            for (int j=0;j<2;j++) {
               // Tapping the unselected tab switches to it with a click. Tapping the already
               // selected tab opens the popup.
               setTouchRegion(touchRegion,((GameCanvas.width-(this.buttonWidth<<1))/2),margin*(5+j)+(this.buttonHeight*j)+panelBounds[3]+this.sectionHeight+this.detailHeight,((GameCanvas.width-(this.buttonWidth<<1))/2)+(this.buttonWidth<<1),(margin*(5+j))+(this.buttonHeight*j)+panelBounds[3]+this.sectionHeight+this.detailHeight+this.buttonHeight);
               if (GameCanvas.isTapped(touchRegion)) {
                  if (this.tabIndex!=j) {
                     this.tabIndex=j;
                     Draw.playClick();
                  }else{
                     this.popupOpen=true;
                  }
               }
            }
            // Left arrow area: sprite1's position, sized by arrowSize. It wraps selectedIndex to
            // the last roster entry below zero.
            setTouchRegion(touchRegion,margin*6,(margin<<2)+panelBounds[3]+this.sectionHeight/3,margin*6+this.arrowSize[2],(margin<<2)+panelBounds[3]+this.sectionHeight/3+this.arrowSize[3]);
            if (GameCanvas.isTapped(touchRegion)) {
               this.selectedIndex=this.selectedIndex-1;
               if (this.selectedIndex<0) {
                  this.selectedIndex=GameData.counts[0]-1;
               }
               log("-----------\u5de6\u952e-------------");
            }
            setTouchRegion(touchRegion,margin+this.panelWidth-this.iconSize[2]-margin*5,(margin<<2)+panelBounds[3]+this.sectionHeight/3,margin+this.panelWidth-this.iconSize[2]-margin*5+this.arrowSize[2],(margin<<2)+panelBounds[3]+this.sectionHeight/3+this.arrowSize[3]);
            if (GameCanvas.isTapped(touchRegion)) {
               this.selectedIndex=this.selectedIndex+1;
               // Wraps to zero at counts[0], the same range as the keyboard's check against
               // counts[0]-1.
               if (this.selectedIndex>=GameData.counts[0]) {
                  this.selectedIndex=0;
               }
               log("-----------\u53f3\u952e-------------");
            }
         }
         //back button
         setTouchRegion(touchRegion, GameCanvas.width-(charWidth<<1)-charWidth/2, GameCanvas.height-lineHeight,GameCanvas.width-(charWidth<<1)-charWidth/2+(charWidth<<1),GameCanvas.height);
         if( GameCanvas.isTapped( touchRegion ) )
         {
            // Mirrors the back key, but clears only the popup. It does not reset confirmMode or
            // insufficientShown.
            if (this.popupOpen) {
               this.popupOpen=false;
               this.cursorIndex=0;
            }else{
                Navigator.navigate(-1);
                this.tabIndex=0;
            }
            Draw.playClick();
         }
      }
   }
}
