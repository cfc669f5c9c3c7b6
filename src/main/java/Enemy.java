import javax.microedition.lcdui.Graphics;

/**
 * Generic enemy entity that can behave like a moving shooter, patrolling unit,
 * or tile-based turret.
 */
public class Enemy extends Element {
    public static final int[] plasmaDirections={1,1,1,1,2,2,2,2};
    public static final int[] missileDirections={0,0,1,1};

    protected AnimatedSprite sprite;
    protected int worldX,worldY;
    private AnimatedSprite target;

    private int type;
    private int speed;
    private int maxSpeed;
    private int facing=0;
    private int fireCooldown=0;
    private int fireDelay;
    private int projectileType;
    private int projectileDamage;
    private int gunOffsetX=0;
    private int gunOffsetY=0;
    private int pathLength;
    private int pathProgress=0;
    private boolean alternateGun;

    private int hitPoints=0;
    private int scoreValue=0;
    private int deathTimer=0;

    private int margin;

    private String spriteName;
    private int[] bulletFrames;
    private int lowerBound;
    private int upperBound;

    private int tileCount;
    private int[] tileXs;
    private int[] tileYs;
    private int[] tileTimers;

    private int[] waypoints=null;
    private int[] waypointGuns=null;
    private int waypointIndex;
    private int nextDropHp;
    private int hpDecrementMin;
    private int secondaryDelay;
    private boolean deathPending=true;
    private int explosionCount=5;
    private int explosionFrame=15;
    private AnimatedSprite[] explosions;
    private int secondaryCooldown=0;

    private int[] explosionOffsets=null;

    private int maxTiles=64;

    /**
     * Creates a turret using a single gun offset and sprite facing.
     *
     * @param spriteName sprite resource to load
     * @param tileX source tile column
     * @param tileY source tile row
     * @param facing initial facing frame code
     * @param frameCode sprite frame code, also offsets the initial sequence index
     * @param fireDelay cooldown in frames between shots
     * @param projectileType projectile subtype to spawn
     * @param projectileDamage damage assigned to spawned projectiles
     * @param scoreReward score added when the enemy is destroyed
     * @param maxHitPoints starting hit points for the entity
     * @param behaviorType encoded behavior/type selector for the enemy
     */
    public Enemy(String spriteName,int tileX,int tileY,int facing,int frameCode,int fireDelay,int projectileType,int projectileDamage,int scoreReward,int maxHitPoints,int behaviorType) {
        // init must run first because it creates the sprite whose frame size the table reads.
        init(spriteName,tileX,tileY,frameCode,scoreReward,maxHitPoints,fireDelay,projectileType,projectileDamage,behaviorType);
        if(type==5) {
            // Eight (x, y) gun offsets around the frame, indexed by facing 0..7, starting at the
            // left middle and going clockwise (2 top, 4 right, 6 bottom). A 32×16 frame facing 2
            // gives (0, -8). A facing outside 0..7 throws.
            int[] gunOffsets={-sprite.getFrameWidth()/2,0,
            -sprite.getFrameWidth()/2,-sprite.getFrameHeight()/2,
                        0,-sprite.getFrameHeight()/2,
            sprite.getFrameWidth()/2,-sprite.getFrameHeight()/2,
                        sprite.getFrameWidth()/2,0,
            sprite.getFrameWidth()/2,sprite.getFrameHeight()/2,
                        0,sprite.getFrameHeight()/2,
            -sprite.getFrameWidth()/2,sprite.getFrameHeight()/2};
            gunOffsetX=gunOffsets[2*facing];
            gunOffsetY=gunOffsets[2*facing+1];
        }

        // Replaces the 0 set in init. Facing 3 with frameCode 3 gives (3 + 6) % 8 = 1.
        sprite.setSequenceIndex((facing+frameCode*2)%8);

        this.facing=facing;
    }

    /**
     * Creates a horizontally moving shooter; with a positive speed it starts
     * hidden and facing the other way.
     *
     * @param spriteName sprite resource to load
     * @param tileX source tile column
     * @param tileY source tile row
     * @param speed horizontal movement per frame
     * @param maxSpeed base value of the path length
     * @param gunX horizontal gun offset from the entity origin
     * @param gunY vertical gun offset from the entity origin
     * @param fireDelay cooldown in frames between shots
     * @param projectileType projectile subtype to spawn
     * @param projectileDamage damage assigned to spawned projectiles
     * @param scoreReward score added when the enemy is destroyed
     * @param maxHitPoints starting hit points for the entity
     * @param behaviorType encoded behavior/type selector for the enemy
     */
    public Enemy(String spriteName,int tileX,int tileY,int speed,int maxSpeed,int gunX,int gunY,int fireDelay,int projectileType,int projectileDamage,int scoreReward,int maxHitPoints,int behaviorType) {
        init(spriteName,tileX,tileY,(speed>0?0:4),scoreReward,maxHitPoints,fireDelay,projectileType,projectileDamage,behaviorType);
        this.speed=speed;
        this.maxSpeed=maxSpeed;
        pathLength=pathProgress=maxSpeed*2;
        this.gunOffsetX=gunX;
        this.gunOffsetY=gunY;
        alternateGun=false;
        // A right-moving shooter waits hidden until the view has scrolled a frame width past it,
        // then enters from the left. A left-moving one mirrors its gun offset instead.
        if(speed>0) { sprite.setHidden(true); facing=4; }
        else {
            facing=0;
            this.gunOffsetX=-this.gunOffsetX;
        }
     }

    /**
     * Creates a pod-style enemy that rises while it is inside a horizontal
     * screen window and sinks back once it passes it.
     *
     * @param spriteName sprite resource to load
     * @param tileX source tile column
     * @param tileY source tile row
     * @param gunOffsetX horizontal gun offset from the entity origin
     * @param gunOffsetY vertical gun offset from the entity origin
     * @param pathLength distance the enemy rises
     * @param detectMax screen x at which the enemy starts rising
     * @param detectMin screen x below which the enemy sinks again
     * @param fireDelay cooldown in frames between shots
     * @param projectileType projectile subtype to spawn
     * @param projectileDamage damage assigned to spawned projectiles
     * @param behaviorType encoded behavior/type selector for the enemy
     */
    public Enemy(String spriteName,int tileX,int tileY,int gunOffsetX,int gunOffsetY,int pathLength,int detectMax,int detectMin,int fireDelay,int projectileType,int projectileDamage,int behaviorType) {
        // No score and 0 hit points, so the first hit call destroys it.
        init(spriteName,tileX,tileY,0,0,0,fireDelay,projectileType,projectileDamage,behaviorType);
        this.gunOffsetX=gunOffsetX;
        this.gunOffsetY=gunOffsetY;
        this.maxSpeed=pathLength;
        this.pathLength=pathLength;
        pathProgress=0;
        // Starts pathLength below its tile centre, so rising pathLength pixels returns it there.
        worldY+=pathLength;
        this.upperBound=detectMax;
        this.lowerBound=detectMin;
    }

    /**
     * Creates a spawner that fires actors from every matching tile at random intervals.
     *
     * @param spriteName sprite resource of the spawned actors
     * @param minDelay lower bound of the random spawn delay
     * @param maxDelay upper bound of the random spawn delay
     * @param baseTileId source tile id used for candidate positions
     * @param bulletFrames frame list passed to the spawned actors
     * @param behaviorType encoded behavior/type selector for the enemy
     */
    public Enemy(String spriteName,int minDelay,int maxDelay,int baseTileId,int[] bulletFrames,int behaviorType) {
        // No init call here, so sprite stays null and worldX stays 0. Only type 17 keeps update
        // and paint away from that sprite.
        TileMap level=GameLoop.getLevel();
        int levelWidth=level.getMapWidth(),levelHeight=level.getMapHeight();
        margin=GameLoop.getLevel().getTileWidth()*2;

        this.spriteName=spriteName;
        this.lowerBound=minDelay;
        this.upperBound=maxDelay;
        int i,j;
        this.tileXs=new int[this.maxTiles];
        this.tileYs=new int[this.maxTiles];
        this.tileTimers=new int[this.maxTiles];
        this.tileCount=0;
        for(j=0;j<levelHeight;j++)
            for(i=0;i<levelWidth;i++) {
                int tile=level.getTileAt(i,j);
                // Only the low five bits name the tile, so baseTileId must be 0..31; higher bits
                // are ignored.
                int tid=tile&0x1f;
                // Keeps at most maxTiles (64) positions, taken row by row from the top; further
                // matches are dropped.
                if((tid==baseTileId)&&(tileCount<this.maxTiles)) {
                    tileXs[tileCount]=i;
                    tileYs[tileCount]=j;
                    // Random first delays keep the tiles from spawning in step.
                    tileTimers[tileCount]=Resources.randomInt(0,this.upperBound);
                    tileCount++;
                }
            }
        this.target=GameLoop.getPlayer().getSprite();
        this.bulletFrames=bulletFrames;
        this.type=behaviorType;
    }

    /**
     * Creates a boss-style enemy with multiple gun anchors and explosion offsets.
     *
     * @param spriteName sprite resource to load
     * @param tileX source tile column
     * @param tileY source tile row
     * @param entryDistance distance the enemy moves in before it starts patrolling
     * @param anchorOffsetX extra horizontal offset of the sprite anchor
     * @param gunOffsets gun offsets relative to the entity origin
     * @param patrolSpeed movement speed along the waypoints
     * @param hpDecrementMin hit points lost between each speed-up
     * @param explosionOffsets offsets used to position explosion frames
     * @param waypointPattern movement directions followed in order
     * @param fireDelay cooldown in frames between shots
     * @param fireInterval cooldown in frames between secondary shots
     * @param projectileType projectile subtype to spawn
     * @param projectileDamage damage assigned to spawned projectiles
     * @param scoreReward score added when the enemy is destroyed
     * @param maxHitPoints starting hit points for the entity
     * @param behaviorType encoded behavior/type selector for the enemy
     */
    public Enemy(String spriteName,int tileX,int tileY,int entryDistance,int anchorOffsetX,int[] gunOffsets,int patrolSpeed,int hpDecrementMin,int[] explosionOffsets,int[] waypointPattern,int fireDelay,int fireInterval,int projectileType,int projectileDamage,int scoreReward,int maxHitPoints,int behaviorType) {
        init(spriteName,tileX,tileY,0,scoreReward,maxHitPoints,fireDelay,projectileType,projectileDamage,behaviorType);
        if(anchorOffsetX!=0) {
            sprite.setAnchor(sprite.getFrameWidth()/2+anchorOffsetX,sprite.getFrameHeight()/2);
            sprite.setPosition(worldX-GameLoop.getLevelScrollX(),worldY-GameLoop.getLevelScrollY());
        }
        waypointGuns=gunOffsets;

        // First speed-up threshold: 100 hit points with hpDecrementMin 20 gives 80, then 60, then
        // 40.
        nextDropHp=maxHitPoints-hpDecrementMin;

        this.hpDecrementMin=hpDecrementMin;
        this.speed=patrolSpeed;
        secondaryDelay=fireInterval;
        this.waypoints=waypointPattern;
        waypointIndex=0;

        // entryDistance 10 gives pathLength 20 entry frames.
        pathLength=maxSpeed=entryDistance*2;
        pathProgress=0;

        this.explosionOffsets=explosionOffsets;

        // Type 22 starts entryDistance below its tile centre, and types 25 and 26 start
        // entryDistance above it; type 15 starts on it.
        if(type==22) worldY+=entryDistance;
        else if(type==25||type==26) worldY-=entryDistance;

    }

    private void init(String spriteName,int tileX,int tileY,int frameCode,int scoreReward,int maxHitPoints,int fireDelay,int projectileType,int projectileDamage,int behaviorType) {
        margin=GameLoop.getLevel().getTileWidth()*2;
        target=GameLoop.getPlayer().getSprite();

        sprite=new AnimatedSprite(spriteName);
        sprite.setFrameCode(frameCode);
        sprite.setAnchor(sprite.getFrameWidth()/2,sprite.getFrameHeight()/2);
        sprite.setSequenceIndex(0);
        // Tile centre: tileX 3 with 16-px tiles gives (6 + 1) × 16 / 2 = 56.
        worldX=(tileX*2+1)*GameLoop.getLevel().getTileWidth()/2;
        worldY=(tileY*2+1)*GameLoop.getLevel().getTileHeight()/2;
        sprite.setPosition(worldX-GameLoop.getLevelScrollX(),worldY-GameLoop.getLevelScrollY());
        this.type=behaviorType;
        this.fireDelay=fireDelay;
        this.projectileType=projectileType;
        this.projectileDamage=projectileDamage;
        this.hitPoints=maxHitPoints;
        this.scoreValue=scoreReward;
    }
    
    /**
     * Returns type, which PlayerShip.getSelection uses to classify what it touches.
     */
    public int getKind() { return type; }
    
    public void update(int pressedKeys,int heldKeys) {
        // More than margin (two tiles) past the right edge the enemy is parked: only its screen
        // position follows the scroll, and it does not move, fire or count down.
        if((sprite!=null)&&(sprite.getScreenX()>=GameLoop.getCanvas().getWidth()+margin)) {
            sprite.setPosition(worldX-GameLoop.getLevelScrollX(),worldY-GameLoop.getLevelScrollY());
            return;
        }

        // Adding the scroll to the target's screen position gives world coordinates, the space
        // worldX and worldY use.
        int playerX=target.getPosX()+GameLoop.getLevelScrollX();
        int playerY=target.getPosY()+GameLoop.getLevelScrollY();

        switch(type) {
            case -2:
                sprite.nextFrame();
                deathTimer--;
                if(deathTimer<=0) {
                    GameLoop.removeObject(this);
                    return;
                }
                break;
            case 17:
            {
                // spawn from the matching tiles close to the player
                int col=playerX/GameLoop.getLevel().getTileWidth();
                int row=playerY/GameLoop.getLevel().getTileHeight();
                for(int i=0;i<tileCount;i++) {
                    // Timers drop 100 per update, so a delay of 1500 lasts 15 updates.
                    tileTimers[i]-=100;
                    if(tileTimers[i]<=0) {
                        // Spawns only when the tile is within 5 columns and 7 rows of the player's
                        // tile. The timer is reloaded either way, so distant tiles keep cycling
                        // without spawning.
                        if((tileXs[i]>col-6)&&(tileXs[i]<col+6)&&(tileYs[i]>row-8)&&(tileYs[i]<row+8))
                            GameLoop.addObject(new Actor(spriteName,tileXs[i],tileYs[i],bulletFrames,Resources.randomInt(1750,2000)/100,9));
                        tileTimers[i]=Resources.randomInt(lowerBound,upperBound);
                    }
                }
                // Returns before the cooldown and off-screen checks below, which would use the
                // null sprite.
                return;
            }
            case 5:
            case 6:
                // Fires only while within one canvas width of the player horizontally; the
                // cooldown still runs outside that range.
                if((worldX>playerX-GameLoop.getCanvas().getWidth())&&
                   (worldX<playerX+GameLoop.getCanvas().getWidth())) {
                    if(fireCooldown==0) {
                        Actor b;
                        if(type==5) b=new Actor("/laser.spr",worldX+gunOffsetX,worldY+gunOffsetY,null,projectileType,facing,projectileDamage,0,4);
                        else {
                            // Type 6 aims at the target's screen x plus its frame width, converted
                            // to world x; playerY is left unchanged.
                            playerX=target.getScreenX()+target.getFrameWidth()+GameLoop.getLevelScrollX();
                            b=new Actor("/plasma.spr",worldX,worldY,plasmaDirections,projectileType,playerX,playerY,projectileDamage,0,19);
                        }
                        GameLoop.addObject(b);
                        fireCooldown=fireDelay;
                    }
                }
                break;
            case 13:
                if(sprite.isHidden()) {
                    // While hidden it neither moves nor fires until it is a full frame width off
                    // the left edge; the cooldown still counts down.
                    if(sprite.getScreenX()<-sprite.getFrameWidth()) sprite.setHidden(false);
                    else break;
                }
                worldX+=speed;
                if(fireCooldown==0) {
                    GameLoop.addObject(new Actor("/laser.spr",worldX+gunOffsetX,worldY+gunOffsetY,null,projectileType,facing,projectileDamage,0,4));
                    fireCooldown=fireDelay;
                }
                break;
            case 20:
                // Bounds compare with the sprite position, which is set in screen coordinates.
                // Right of upperBound it waits; between the bounds it rises 1 px per frame and
                // fires once fully up; left of lowerBound it sinks and is removed when
                // pathProgress is back at 0. Exactly at lowerBound it fires.
                if(sprite.getPosX()>upperBound) break;
                if((sprite.getPosX()<=upperBound)&&(sprite.getPosX()>lowerBound)&&(pathProgress<pathLength)) {
                    pathProgress++;--worldY;
                } else if(sprite.getPosX()<lowerBound) {
                    pathProgress--;++worldY;
                    if(pathProgress==0) { GameLoop.removeObject(this); return; }
                } else {
                    if(fireCooldown==0) {
                        GameLoop.addObject(new Actor("/missile.spr",worldX+gunOffsetX,worldY+gunOffsetY,missileDirections,projectileType,2,projectileDamage,0,21));
                        fireCooldown=fireDelay;
                    }
                }
                break;
            case 15:
            case 22:
            case 25:
            case 26:
                if(sprite.getPosX()<GameLoop.getCanvas().getWidth()) {
                    if(hitPoints>0) {
                        // Entry phase of one step per frame for pathLength frames: type 15 moves 1
                        // px left, type 22 1 px up, and types 25 and 26 2 px down.
                        if((type==15)&&(pathProgress<pathLength)) { pathProgress++;--worldX;break; }
                        if((type==22)&&(pathProgress<pathLength)) { pathProgress++;--worldY;break; }
                        if(((type==25)||(type==26))&&(pathProgress<pathLength)) { pathProgress++;worldY+=2;break; }

                        int tileStart=GameLoop.getLevel().getScrollX();
                        int topRow=GameLoop.getLevel().getScrollY();
                        int tileWidth=GameLoop.getLevel().getWrapWidth();
                        int tileHeight=GameLoop.getLevel().getWrapHeight();

                        // Waypoint codes move 512 up, 256 down, 32 left and 16 right. A leg ends
                        // when the sprite edge would leave the scroll window; the position is
                        // snapped to that edge and the next code is taken. Any other code matches
                        // no case, so the enemy stands still and never advances.
                        switch(waypoints[waypointIndex]) {
                            case 512:
                                worldY-=speed; facing=0;
                                if(worldY-sprite.getFrameHeight()/2<topRow) { waypointIndex++;worldY=topRow+sprite.getFrameHeight()/2; }
                                break;
                            case 256:
                                worldY+=speed; facing=4;
                                if(worldY+sprite.getFrameHeight()/2>topRow+tileHeight) { waypointIndex++;worldY=topRow+tileHeight-sprite.getFrameHeight()/2; }
                                break;
                            case 32:
                                worldX-=speed;facing=6;
                                if(worldX-sprite.getFrameWidth()/2<tileStart) { waypointIndex++;worldX=tileStart+sprite.getFrameWidth()/2; }
                                break;
                            case 16:
                                worldX+=speed;facing=2;
                                if(worldX+sprite.getFrameWidth()/2>tileStart+tileWidth) { waypointIndex++;worldX=tileStart+tileWidth-sprite.getFrameWidth()/2; }
                                break;
                        }

                        // Wrapped before the gun lookups below, which index by waypointIndex, so
                        // waypoints must not be empty. Type 15 needs two waypointGuns entries per
                        // waypoint; types 22, 25 and 26 need at least six.
                        if(waypointIndex>=waypoints.length) waypointIndex=0;
                        if(type==15) {
                            if(fireCooldown==0) {
                                // Waypoint i uses gun entries 2i and 2i+1.
                                GameLoop.addObject(new Actor("/laser.spr",worldX+waypointGuns[waypointIndex*2],worldY+waypointGuns[waypointIndex*2+1],null,projectileType,facing,projectileDamage,0,16));
                                fireCooldown=fireDelay;
                            }
                        } else if(type==22) {
                            if(fireCooldown==0) {
                                // Missiles alternate between gun pairs (2,3) and (0,1), starting
                                // with (2,3). Plasma comes from (4,5), aims at the player and uses
                                // its own cooldown.
                                Actor m=new Actor("/missile.spr",worldX+(alternateGun?waypointGuns[0]:waypointGuns[2]),worldY+(alternateGun?waypointGuns[1]:waypointGuns[3]),missileDirections,projectileType,2,projectileDamage,0,21);
                                alternateGun=!alternateGun;
                                GameLoop.addObject(m);
                                fireCooldown=fireDelay;
                            }
                            if(secondaryCooldown==0) {
                                GameLoop.addObject(new Actor("/plasma.spr",worldX+waypointGuns[4],worldY+waypointGuns[5],plasmaDirections,projectileType,playerX,playerY,projectileDamage,
                                                              0,19));
                                secondaryCooldown=secondaryDelay;
                            }
                        } else if(type==25) {
                            if(fireCooldown==0) {
                                GameLoop.addObject(new Actor("/missile.spr",worldX+waypointGuns[0],worldY+waypointGuns[1],missileDirections,projectileType,0,projectileDamage,0,21));
                                fireCooldown=fireDelay;
                            }
                            if(secondaryCooldown==0) {
                                // Plasma alternates between gun pairs (4,5) and (2,3), starting
                                // with (4,5).
                                Actor p=new Actor("/plasma.spr",worldX+(alternateGun?waypointGuns[2]:waypointGuns[4]),worldY+(alternateGun?waypointGuns[3]:waypointGuns[5]),plasmaDirections,projectileType,playerX,playerY,projectileDamage,0,19);
                                alternateGun=!alternateGun;
                                GameLoop.addObject(p);
                                secondaryCooldown=secondaryDelay;
                            }
                        } else if(type==26) {
                            // Horizontal legs fire missiles from (0,1) and plasma from (2,3);
                            // vertical legs fire lasers from (4,5).
                            switch(waypoints[waypointIndex]) {
                                case 16:
                                case 32:
                                    if(fireCooldown==0) {
                                        GameLoop.addObject(new Actor("/missile.spr",worldX+waypointGuns[0],worldY+waypointGuns[1],missileDirections,projectileType,6,projectileDamage,0,21));
                                        fireCooldown=fireDelay;
                                    }
                                    if(secondaryCooldown==0) {
                                        Actor p=new Actor("/plasma.spr",worldX+waypointGuns[2],worldY+waypointGuns[3],plasmaDirections,projectileType,playerX,playerY,projectileDamage,0,19);
                                        alternateGun=!alternateGun;
                                        GameLoop.addObject(p);
                                        secondaryCooldown=secondaryDelay;
                                    }
                                    break;
                                case 256:
                                case 512:
                                    if(fireCooldown==0) {
                                        GameLoop.addObject(new Actor("/laser.spr",worldX+waypointGuns[4],worldY+waypointGuns[5],null,projectileType,0,projectileDamage,0,16));
                                        fireCooldown=fireDelay;
                                    }
                                    break;
                            }
                        }
                    } else {
                        if(type==22) worldY++;
                        explosionFrame--;
                        if(explosionFrame>0) {
                            // explosionFrame 15..1 maps to index 4..0, three frames each, and the
                            // next higher explosion advances too, so two overlap: at 12,
                            // explosions 3 and 4 animate. explosions exists only after hit,
                            // so maxHitPoints must be above 0.
                            int frame=(explosionFrame-1)/3;
                            explosions[frame].nextFrame();
                            if(frame<4) explosions[frame+1].nextFrame();
                        }
                    }
                }
                break;
        }
        // Cooldowns tick after firing in the same frame, so fireDelay 3 fires every third frame
        // and the floor of 1 fires every frame.
        if(fireCooldown>0) fireCooldown--;
        if(secondaryCooldown>0) secondaryCooldown--;

        if((sprite.getScreenX()+margin)<0) {
            GameLoop.removeObject(this);
            return;
        }
        // Both sides add margin, so this removes a right-moving shooter once its screen x passes
        // the canvas width.
        if((type==13)&&(speed>0)&&(!sprite.isHidden())
           &&((sprite.getScreenX()+margin)>GameLoop.getCanvas().getWidth()+margin)) {
            GameLoop.removeObject(this);
            return;
        }

    sprite.setPosition(worldX-GameLoop.getLevelScrollX(),worldY-GameLoop.getLevelScrollY());    }

    public void paint(Graphics g) {

        // Type 17 draws nothing because its sprite is null. Bosses keep drawing their body until
        // explosionFrame reaches 1.
        if((type!=15)&&(type!=22)&&(type!=25)&&(type!=26)&&(type!=17))
            sprite.draw(g);
        else if((type==15)||(type==22)||(type==25)||(type==26)) {
            if((hitPoints>0)||(explosionFrame>1)) sprite.draw(g);
            if((hitPoints<=0)&&(explosionFrame>0)) {
                int explIndex=(explosionFrame-1)/3;
                explosions[explIndex].draw(g);
                if(explIndex<4) explosions[explIndex+1].draw(g);
            }
        }
    }
    public AnimatedSprite getSprite() { return sprite; }
    /**
     * Applies damage. Ordinary enemies switch to type -2 with an explosion sprite. Types 15, 22,
     * 25 and 26 score once, guarded by deathPending, and get explosions placed by
     * explosionOffsets, which needs 10 entries.
     */
    public void hit(int damage) {
        hitPoints-=damage;
        if((type!=15)&&(type!=22)&&(type!=25)&&(type!=26)) {
            if(hitPoints<=0) {
                GameLoop.score+=scoreValue;
                type=-2;
                GameLoop.getSoundPlayer().play(GameEffects.SOUND_EXPLOSION);
                sprite=new AnimatedSprite("/explosion.spr");
                sprite.setAnchor(sprite.getFrameWidth()/2,sprite.getFrameHeight()/2);
                sprite.setPosition(worldX-GameLoop.getLevelScrollX(),worldY-GameLoop.getLevelScrollY());
                // Type -2 removes the object after this many frames.
                deathTimer=sprite.getSequenceLength();
            }
        } else if((hitPoints<=0)&&deathPending) {
            deathPending=false;
            GameLoop.getSoundPlayer().play(GameEffects.SOUND_WIN);
            GameLoop.score+=scoreValue;
            explosions=new AnimatedSprite[explosionCount];
            for(int i=0;i<explosionCount;i++) {
                explosions[i]=new AnimatedSprite("/explosion.spr");
                explosions[i].setAnchor(explosions[i].getFrameWidth()/2,explosions[i].getFrameHeight()/2);
                explosions[i].setPosition(worldX-GameLoop.getLevelScrollX()+explosionOffsets[2*i],worldY-GameLoop.getLevelScrollY()+explosionOffsets[2*i+1]);
            }
        } else if(hitPoints<=nextDropHp) {
            // each lost share of hit points makes the boss faster and fire more often
            if((type==15)||(type==25)||(type==26)) speed++;
            // A hit crosses at most one threshold. With 100 hit points and a step of 20, a
            // 50-damage hit moves nextDropHp from 80 to 60 only; a next hit leaving 49 moves it to
            // 40. Type 22 only fires faster.
            fireDelay--;
            if(fireDelay<=0) fireDelay=1;
            nextDropHp-=hpDecrementMin;
        }
    }
    
    /**
     * Returns -1 for non-boss types. Bosses return 1 once explosionFrame drops below 0, 16 updates
     * after death starts.
     */
    public int getSelection() { if(((type!=15)&&(type!=22)&&(type!=25)&&(type!=26))||(explosionFrame>=0)) return -1; return 1; }    
    public int getLevelX() { return worldX; }
}
