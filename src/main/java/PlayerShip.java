import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerShip extends Element {

  protected AnimatedSprite sprite;
  private int blinkCount=0;

  private Image image;
  private int health,iconCount;
  private int hud_x,hud_y,hud_step;
  private int lamp_x,lamp_y;
  private int timer_hit,hit_frames;
  private int lampe_cooldown=0;

  protected int speed,direction;
  protected int worldX,worldY;
  protected int low_x,high_x,low_y,high_y;

  protected TileMap level;
  protected int tileWidth;
  protected int tileHeight;
  protected int xmax;
  protected int vmax;

  private int scroll_speed;
  private int hmax;

  private static int RECOVERY_TIME=300;

  private int laser_delay,laser_cooldown;
  private int lampe_delay;
  private Image[] numbers=new Image[10];

  private int lampe_direction;
  private int[] lampe_sprites=null;
  private int score_x,score_y,num_step;
  private int spare=0;

  private int explosionsCount=5,
  explosion_n=15;
  private AnimatedSprite[] explosion_a=null;
  private int[] explosionOffsets=null;

  /**
   * Creates the player-controlled ship together with its HUD data.
   *
   * @param spriteName sprite resource to load
   * @param speed movement steps per frame
   * @param tileX source tile column
   * @param tileY source tile row
   * @param minX minimum x coordinate reachable before clamping
   * @param maxX maximum x coordinate reachable before clamping
   * @param minY minimum y coordinate reachable before clamping
   * @param maxY maximum y coordinate reachable before clamping
   * @param explosionOffsets offsets used to position explosion frames
   * @param healthImageName image resource used to draw health segments
   * @param maxHealth number of health segments
   * @param healthX left x position of the health display
   * @param healthY top y position of the health display
   * @param healthStep horizontal spacing between health segments
   * @param lampX left x position of the lamp/charge HUD
   * @param lampY top y position of the lamp/charge HUD
   * @param laserDelay cooldown applied to the laser shot
   * @param lampeDelay cooldown applied to the lamp shot
   * @param lampeDirection move direction index of the lamp shot
   * @param lampeSprites frame list for the lamp projectile
   * @param scoreX left x position of the score digits
   * @param scoreY top y position of the score digits
   * @param scoreStep horizontal spacing between score digits
   * @param scrollSpeed horizontal scroll per frame
   */
    public PlayerShip(String spriteName,int speed,int tileX,int tileY,int minX,int maxX,int minY,int maxY,
        int[] explosionOffsets,
        String healthImageName,int maxHealth,
        int healthX,int healthY,int healthStep,
        int lampX,int lampY,
        int laserDelay,int lampeDelay,int lampeDirection,
        int[] lampeSprites,
        int scoreX,int scoreY,int scoreStep,
        int scrollSpeed) {
        sprite=new AnimatedSprite(spriteName);
        sprite.setAnchor(sprite.getFrameWidth()/2,sprite.getFrameHeight()/2);
        level=GameLoop.getLevel();
        tileWidth=level.getTileWidth();tileHeight=level.getTileHeight();
        worldX=(tileX*2+1)*tileWidth/2;
        worldY=(tileY*2+1)*tileHeight/2;

        this.low_x=minX;this.high_x=maxX;
        this.laser_delay=laserDelay;
        this.lampe_delay=lampeDelay;
        this.lampe_direction=lampeDirection;
        this.lampe_sprites=lampeSprites;

        this.speed=speed;
        this.low_y=minY;this.high_y=maxY;
        this.xmax=this.high_x-this.level.getWrapWidth();
        vmax=tileHeight*this.level.getMapHeight()-this.level.getWrapHeight();
        this.explosionOffsets=explosionOffsets;

        image=Resources.loadImage(healthImageName);
        this.iconCount=maxHealth;
        this.hud_x=healthX;this.hud_y=healthY;this.hud_step=healthStep;
        this.lamp_x=lampX;this.lamp_y=lampY;
        timer_hit=0;hit_frames=0;
        health=this.iconCount;
        this.scroll_speed=scrollSpeed;

        // Scroll limit is the map width in pixels minus the canvas width, e.g. 200 × 16 − 240 =
        // 2960, so the view never passes the end of the map.
        hmax=level.getMapWidth()*level.getTileWidth()-
        GameLoop.getCanvas().getWidth();
        this.score_x=scoreX;this.score_y=scoreY;this.num_step=scoreStep;
        // Digit images /0.png to /9.png, indexed by digit in paint.
        for(int i=0;i<10;i++)
          numbers[i]=Resources.loadImage("/"+i+".png");

          // The scroll starts at 0, so the first screen position equals worldX/worldY.
          this.level.setScroll(0,0);
          sprite.setPosition(worldX-GameLoop.getLevelScrollX(),
                             worldY-GameLoop.getLevelScrollY());
        }

        /** @return type id of this element */
        public int getKind() { return 0; }

        /**
         * Moves the ship from the pressed keys, fires its weapons and scrolls the level.
         *
         * @param pressedKeys bitmask of keys pressed since the last frame
         * @param heldKeys bitmask of keys held now
         */
        public void update(int pressedKeys,int heldKeys) {
        // Dying uses the same schedule as Enemy: explosion_n 15..1 maps to index 4..0. explosion_a
        // is built in getSelection, which must have run since health reached 0.
        if(health<=0) {
          explosion_n--;
          if(explosion_n>0) {
            int explosionIndex=(explosion_n-1)/3;
            explosion_a[explosionIndex].nextFrame();
            if(explosionIndex<4)
              explosion_a[explosionIndex+1].nextFrame();
          }
        } else {
          // direction is rebuilt each frame from held or triggered keys. Bit 1 moves right, 2 left,
          // 4 down and 8 up, as the loops below show.
          direction=0;
          if (((pressedKeys|heldKeys)&0x40)!=0)
            direction|=4;
          if (((pressedKeys|heldKeys)&2)!=0)
            direction|=8;
          if (((pressedKeys|heldKeys)&4)!=0)
            direction|=2;
          if (((pressedKeys|heldKeys)&0x20)!=0)
            direction|=1;
        if(((pressedKeys|heldKeys)&0x100)!=0) {
          if(laser_cooldown<=0) {
            GameLoop.addObject(new Actor("/laser2.spr",
                                         worldX+sprite.getFrameWidth()/2,worldY,
                                         null,15,4,
                                         speed+4,5,
                                         3));
            laser_cooldown=laser_delay;
            GameLoop.getSoundPlayer().play(GameEffects.SOUND_SHOT);
          }
        }
        if(((pressedKeys|heldKeys)&0x200)!=0) {
          if(lampe_cooldown<=0) {
            GameLoop.addObject(new Actor("/lampe.spr",
                                         worldX-sprite.getFrameWidth()/2,worldY,
                                         lampe_sprites,25,lampe_direction,
                                         5,10,3));
                  lampe_cooldown=lampe_delay;
                GameLoop.getSoundPlayer().play(GameEffects.SOUND_SHOT);
                }
        }
        // Cooldowns tick after firing, so a delay of N fires every N frames.
        if(laser_cooldown>0) laser_cooldown--;
        if(lampe_cooldown>0) lampe_cooldown--;

        // timer_hit drops 100 per update from 300, so each hit frame lasts 3 updates and the 4 of
        // a hit last 12. blinkCount counts those updates for the blink in paint.
        if(hit_frames>0) {
          timer_hit-=100;
          if(timer_hit<=0) { hit_frames--;timer_hit=RECOVERY_TIME; }
          blinkCount++;
        }
        int w=sprite.getFrameWidth()/2;
        int h=sprite.getFrameHeight()/2-1;

        if((direction&1)==1) {
          for(int i=0;i<speed;i++) {
            // Moves one pixel per step, rechecking both right-side corners each time, so the ship
            // stops flush against a wall. Every probe must find a passable tile.
            if((level.isPassableTile(level.getCollisionTile(worldX+1+w,worldY+h)))&&
               (level.isPassableTile(level.getCollisionTile(worldX+1+w,worldY-h)))&&
               (worldX+1+w<high_x)) worldX++;
          }
        }
        if((direction&2)==2) {
          for(int i=0;i<speed;i++) {
            if((level.isPassableTile(level.getCollisionTile(worldX-1-w,worldY+h)))&&
               (level.isPassableTile(level.getCollisionTile(worldX-1-w,worldY-h)))&&
               (worldX-1-w>low_x)) worldX--;
          }
        }
        if((direction&4)==4) {
          for(int i=0;i<speed;i++) {
            if((level.isPassableTile(level.getCollisionTile(worldX+w,worldY+1+h)))&&
               (level.isPassableTile(level.getCollisionTile(worldX-w,worldY+1+h)))&&
               (level.isPassableTile(level.getCollisionTile(worldX,worldY+1+h)))&&
               (worldY+1<high_y)) worldY++;
          }
        }
        if((direction&8)==8) {
          for(int i=0;i<speed;i++) {
            if((level.isPassableTile(level.getCollisionTile(worldX+w,worldY-1-h)))&&
               (level.isPassableTile(level.getCollisionTile(worldX-w,worldY-1-h)))&&
               (level.isPassableTile(level.getCollisionTile(worldX,worldY-1-h)))&&
               (worldY-1-sprite.getFrameHeight()/2>low_y)) worldY--;
          }
        }
        // Scrolls only while below hmax. Past that point, low_x and high_x stop following the
        // view.
        if(level.getScrollX()+scroll_speed<hmax) {
          level.setScroll(level.getScrollX()+scroll_speed,0);
          low_x=level.getScrollX();
          high_x=low_x+GameLoop.getCanvas().getWidth();
          // If the scroll leaves the ship behind, it is pushed to the view's left edge. If its
          // right side then lies in a tile that cannot be entered, health drops to 0.
          if(worldX<low_x+sprite.getFrameWidth()/2) {
            worldX=low_x+sprite.getFrameWidth()/2;
            // pushed by the scroll into a wall
            if(!(level.isPassableTile(level.getCollisionTile(worldX+w,worldY+h)))||
               !(level.isPassableTile(level.getCollisionTile(worldX+w,worldY-h)))) health=0;
          }
          // Unless the only direction held is pure right or pure left, the ship rides the scroll
          // to keep its screen position. The step is undone if it puts the right side into a
          // blocked tile.
          if((direction!=1)&&(direction!=2)) {
            worldX+=scroll_speed;
            if(!(level.isPassableTile(level.getCollisionTile(worldX+w,worldY+h)))||
               !(level.isPassableTile(level.getCollisionTile(worldX+w,worldY-h)))) worldX-=scroll_speed;
          }
        }
        sprite.setPosition(worldX-level.getScrollX(),worldY-level.getScrollY());

        }
      }

      /**
       * Draws the health segments, lamp HUD, ship sprite and score digits.
       *
       * @param g graphics context used for rendering
       */
      public void paint(Graphics g) {
        int rx=health;
        if(health>0) {
          // During the blink, an odd hit_frames shows one extra segment, so the lost segment
          // flickers.
          if(hit_frames%2!=0) rx++;
          for(int n=0;n<rx;n++) g.drawImage(image,hud_x+n*hud_step,hud_y,20);
          // Charge bar. With lampe_delay 60, lampe_cooldown 0 gives 4 icons, 30 gives 2 and 60
          // gives 0. lampe_delay must not be 0.
          rx=4-4*(lampe_cooldown+3)/lampe_delay;
          for(int k=0;k<rx;k++) g.drawImage(image,lamp_x+k*hud_step,lamp_y,20);
          // While blinking, the ship is drawn on every third update.
          if((hit_frames==0)||(health==0)||(blinkCount%3==0)) sprite.draw(g);
        } else {
          if(explosion_n>0) sprite.draw(g);
          if((health<=0)&&(explosion_n>0)) {
            int explosionIndex=(explosion_n-1)/3;
            explosion_a[explosionIndex].draw(g);
            if(explosionIndex<4)
              explosion_a[explosionIndex+1].draw(g);
          }
        }
        rx=GameLoop.score;
        // Five digits with leading zeros, so 4207 shows as 04207. Only the low five digits of
        // larger scores appear, and a negative score would index outside numbers.
        int divisor=10000;
        for(int n=0;n<5;n++) {
          g.drawImage(numbers[rx/divisor%10],score_x+n*num_step,score_y,20);
          divisor/=10;
        }
      }

      /** @return sprite used for collision detection */        
      public AnimatedSprite getSprite() { return sprite; }
      
      /**
       * Collision pass. It returns 4 once the death explosion has run (explosion_n below -2, 18
       * updates after death); otherwise it returns 0.
       */
      public int getSelection() {
                    int ret=0;
                    Element[] itemsIn=GameLoop.getObjects();
        int length=GameLoop.getObjectCount();
        int x=GameLoop.getLevelScrollX()+225;

                    for(int i=0;i<length;i++) {
                                   if(itemsIn[i].getLevelX()<x) {
                                       int type=itemsIn[i].getKind();
                                       // Listed types hurt only while not blinking. Once the first
                                       // hit sets hit_frames, later contacts in the same pass do
                                       // nothing.
                                       if(((type==1)||(type==4)||(type==5)||(type==13)||(type==15)||(type==22)||(type==25)||(type==26)||(type==16)||(type==9)||(type==23)||
                                           (type==24)||(type==19)||(type==21)||(type==7))
                                        &&(hit_frames==0))
                                       {
                                           if(this.sprite.collidesWith(itemsIn[i].getSprite())) {
                                               GameLoop.getSoundPlayer().play();health--;

                                               // Types 16, 21 and 7 cost two health. Types 21, 23
                                               // and 7 are destroyed through hit(999), and 4,
                                               // 19 and 16 are removed; the other listed types
                                               // stay.
                                               if((type==4)||(type==19)||(type==16)||(type==7)||(type==23)||(type==21)) {
                if((type==16)||(type==21)||(type==7)) health--;

                                                   if((type==21)||(type==23)||(type==7)) {

                                                       itemsIn[i].hit(999);
                                                   }
                                                   else GameLoop.removeObject(itemsIn[i]);

                                               }

                                               this.timer_hit=RECOVERY_TIME;
                                               this.hit_frames=4;
                                           }
                                       }
                                       else if((type==12)&&(health>0)) {      // health pickup
                                           if(this.sprite.collidesWith(itemsIn[i].getSprite())) {
                                               this.health+=5;
                                               // Pickups work even while blinking, and health is
                                               // capped at iconCount.
                                               if(this.health>this.iconCount) this.health=this.iconCount;
                                               GameLoop.getSoundPlayer().play(GameEffects.SOUND_POWERUP);
                                               GameLoop.removeObject(itemsIn[i]);
                                           }
                                       }
                                   }
                    }
  if(health<=0) {
    // Built once. explosionOffsets needs ten entries, two per explosion.
    if(explosion_a==null) {
      GameLoop.getSoundPlayer().play(GameEffects.SOUND_LOSE);
      explosion_a=new AnimatedSprite[explosionsCount];
      for(int i=0;i<explosionsCount;i++) {
        explosion_a[i]=new AnimatedSprite("/explosion.spr");
        explosion_a[i].setAnchor(explosion_a[i].getFrameWidth()/2,
                                 explosion_a[i].getFrameHeight()/2);
        explosion_a[i].setPosition(worldX-GameLoop.getLevelScrollX()+
                                   explosionOffsets[2*i],
                                   worldY-GameLoop.getLevelScrollY()+
                                   explosionOffsets[2*i+1]);
      }
    }
    else {
      if(explosion_n<-2) ret=4;
    }
  }
  return ret;
}}
