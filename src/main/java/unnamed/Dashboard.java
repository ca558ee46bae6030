/*
 * Runs a frame-by-frame match loop and the drawing, layout, save and text-loading helpers around
 * it, keeping almost all values in static fields of GameEngine. tick is called once per frame: it
 * switches on GameEngine.state, does that state's work, and moves on through setState. setState
 * applies entry actions and can chain straight into a follow-on state. The end-of-delivery state
 * counts runs, balls, overs and innings, checks challenge and scenario goals, and writes records
 * through saveState. Instances only forward drawing calls to a GameEngine target; drawItem and
 * layoutGrid render byte-encoded layout items, and readTextHeader and loadLocale parse a text
 * header and pick a locale.
 */
package unnamed;

/**
 * The instance side is a thin drawing adapter. The static side holds the game logic, and it reads
 * and writes the shared GameEngine statics directly rather than through any instance.
 */
public final class Dashboard {
    /**
     * Every instance drawing method forwards to this target. The Actor constructor builds it from
     * that actor's image; the no-argument constructor leaves it null, so drawing through such an
     * instance throws until a caller assigns it.
     */
    public GameEngine engine;
    /**
     * Set to true only by the constructor that takes an Actor; the no-argument constructor leaves
     * it false.
     */
    public boolean ready;

    public final void drawLine(int x1, int y1, int x2, int y2) {
        engine.drawLine(x1, y1, x2, y2);
    }


    /**
     * Adds one to width and height before forwarding, so drawRect(0, 0, 10, 5) reaches the engine
     * as an 11 by 6 outline. The other primitives pass their arguments through unchanged.
     */
    public final void drawRect(int x, int y, int w, int h) {
        engine.drawRect(x, y, w + 1, h + 1);
    }

    /**
     * Draws a sub-rectangle of the actor's underlying image, with the source position, size,
     * transform and anchor all taken from the caller; drawImage relies on this for whole images.
     */
    public final void drawRegion(Actor actor, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
        engine.drawRegion(actor.image.img, srcX, srcY, w, h, transform, x, y, anchor);
    }


    public final void fillOval(int x, int y, int w, int h) {
        engine.fillOval(x, y, w, h);
    }


    public final void fillRect(int x, int y, int w, int h) {
        engine.fillRect(x, y, w, h);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        engine.fillTriangle(x1, y1, x2, y2, x3, y3);
    }


    public final void setClip(int x, int y, int w, int h) {
        engine.setClip(x, y, w, h);
    }

    public final void setColor(int c) {
        engine.setColor(c);
    }


    /**
     * Uses the full image as the source, from its origin with its own width and height, and passes
     * transform 0 so the image is drawn untransformed.
     */
    public final void drawImage(Actor actor, int x, int y, int anchor) {
        drawRegion(actor, 0, 0, actor.image.width, actor.image.height, 0, x, y, anchor);
    }


    /**
     * The engine target has to exist before its current clip can be read and handed to
     * GameEngine.resetClip, which is why the assignment comes first.
     */
    public Dashboard(Actor actor) {
        ready = true;
        engine = GameEngine.forImage(actor.image);
        GameEngine.resetClip(engine.getClip());
    }

    public Dashboard() {
    }

    /**
     * Advances the game by one frame. A pending state-41 request is handled first and ends the
     * call early. Otherwise the pause flag or the softkey labels are handled, then the banner
     * animation, then the state's own work in the main switch, which usually ends with setState,
     * and last the camera easing and the pause key. GameEngine.keys is read as a bit mask; most
     * states clear it after consuming a key, so one press is not acted on twice.
     */
    public static void tick(boolean paused) {
        // Picks the state that fits the player's role and the over position, then immediately
        // overrides it with state 4, so that role-dependent state survives only as
        // GameEngine.prevState. The return skips the frame counter, so no frame passes.
        // setState(5) still runs its scoreboard refresh on the way.
        if (GameEngine.state == 41) {
            GameEngine.openMenu(0);
            if (GameEngine.playerRole == 0) {
                // A bowler-side choice (state 5) is offered only at the very start of an over that
                // is not a repeated extra delivery; every other ball in the over goes straight to
                // state 6.
                if (GameEngine.ballsLeft == 6 && !GameEngine.extraDelivery) {
                    setState(5);
                    GameEngine.openMenu(3);
                } else {
                    setState(6);
                }
            } else {
                setState(7);
            }
            setState(4);

            return;
        }

        // When paused, the pause toggle is the only input work done here and the softkey labels
        // are left as they were. Otherwise the label pair is chosen from the state and the game
        // mode.
        if (paused) {
            GameEngine.togglePause();
        } else if ((GameEngine.state != 8)
                || (GameEngine.gameMode >= 5)) {
            if ((GameEngine.state == 34)
                    && (GameEngine.gameMode < 5)) {
                ResourceUtil.setSoftkeys(652, 485);
            } else if ((GameEngine.state == 32)
                    || (GameEngine.state == 33)) {
                ResourceUtil.setSoftkeys(629, 485);
            } else if ((GameEngine.state != 23)
                    && (GameEngine.state != 37)
                    && (GameEngine.state != 35)
                    && (GameEngine.state != 39)
                    && (GameEngine.state != 38)
                    && (GameEngine.state != 22)
                    && (GameEngine.state != 12)
                    && (GameEngine.state != 21)
                    && (GameEngine.state != 5)) {
                ResourceUtil.setSoftkeys(7, 485);
            } else {
                ResourceUtil.setSoftkeys(6, 485);
            }
        } else {
            ResourceUtil.setSoftkeys(651, 485);
        }

        // The banner runs a four-phase cycle in every state except 4 and 22: slide toward
        // bannerTarget, hold, slide back to 0, then advance bannerStep and restart. Phase 0 does
        // nothing once bannerStep is 3, so the cycle stops there.
        if ((GameEngine.state != 4)
                && (GameEngine.state != 22)) {
            switch (GameEngine.bannerPhase) {
                case 0:
                    if (GameEngine.bannerStep != 3) {
                        // Closes half the remaining gap plus one each frame. From 0 toward a
                        // target of 100 the positions are 51, 76, 89, 95, 98 and 100, and reaching
                        // 100 moves the banner to the hold phase.
                        GameEngine.bannerPos += (GameEngine.bannerTarget - GameEngine.bannerPos >> 1) + 1;
                        if (GameEngine.bannerPos >= GameEngine.bannerTarget) {
                            GameEngine.bannerPos = GameEngine.bannerTarget;
                            GameEngine.bannerPhase = 1;
                            GameEngine.bannerTimer = 0;
                        }
                    }
                    break;
                case 1:
                    // The pre-increment makes the hold last 16 frames: the timer reaches 16 on the
                    // sixteenth frame, and that is the first value above 15.
                    if (++GameEngine.bannerTimer > 15) {
                        GameEngine.bannerPhase = 2;
                        GameEngine.bannerTimer = 0;
                    }
                    break;
                case 2:
                    // The step is computed from the gap to bannerTarget, so the slide-out starts
                    // slowly and speeds up. From 100 the positions are 99, 98, 96, 93 and so on,
                    // until the value is clamped at 0.
                    GameEngine.bannerPos -= (GameEngine.bannerTarget - GameEngine.bannerPos >> 1) + 1;
                    if (GameEngine.bannerPos <= 0) {
                        GameEngine.bannerPos = 0;
                        GameEngine.bannerPhase = 3;
                        GameEngine.bannerTimer = 0;
                    }
                    break;
                // bannerStep moves 0 to 1, then 1 to 2 only after the first innings, and otherwise
                // to 3, which halts the cycle. Each step change refreshes the scoreboard and
                // starts a new slide-in.
                case 3:
                    if (GameEngine.bannerStep == 0) {
                        GameEngine.bannerStep = 1;
                    } else if ((GameEngine.bannerStep == 1)
                            && (GameEngine.innings > 0)) {
                        GameEngine.bannerStep = 2;
                    } else {
                        GameEngine.bannerStep = 3;
                    }
                    DrawUtil.refreshScoreboard(true);
                    GameEngine.bannerPhase = 0;
                    GameEngine.bannerTimer = 0;
            }

        }

        // Each case below is the per-frame work for one state. Many of them wait on
        // GameEngine.frame minus stateStart, so stateStart must be set whenever such a state is
        // entered.
        switch (GameEngine.state) {
            // States 1 and 2 fly the ball after a hit. nextViewState may move between them first;
            // then the ball and fielders are stepped, and a boundary crossing converts the ball's
            // running total into a fixed award.
            case 1:
            case 2:
                int nextState;
                if ((nextState = DrawUtil.nextViewState(GameEngine.state)) != GameEngine.state) {
                    setState(nextState);
                }
                GameEngine.stepBall(GameEngine.ball);
                ImageUtil.updateBall();
                if (DrawUtil.reachedBoundary(GameEngine.ball)) {
                    // Runs already credited for this ball are taken back before the award, so the
                    // award replaces them instead of adding to them. For example, with 2 runs
                    // already taken and a 4 awarded, teamRuns rises by a net 2 and ballRuns ends
                    // at 4.
                    GameEngine.teamRuns[GameEngine.battingTeam] -= GameEngine.ballRuns;
                    int slot = ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.hitter]);
                    GameEngine.batsmanRuns[GameEngine.battingTeam][slot] -= GameEngine.ballRuns;
                    GameEngine.facing = GameEngine.hitter;
                    // ball[9] equal to 1 selects the six award, with boundaryType 2 and animation
                    // 4; any other value gives four, with boundaryType 1. The matching per-team
                    // counter (sixes or fours) also goes up by one.
                    if (GameEngine.ball[9] == 1) {
                        GameEngine.ballRuns = 6;
                        GameEngine.teamRuns[GameEngine.battingTeam] += 6;
                        GameEngine.batsmanRuns[GameEngine.battingTeam][slot] += 6;
                        GameEngine.sixes[GameEngine.battingTeam] += 1;
                        GameEngine.boundaryType = 2;
                        GameEngine.boundaryAnim = 4;
                    } else {
                        GameEngine.ballRuns = 4;
                        GameEngine.teamRuns[GameEngine.battingTeam] += 4;
                        GameEngine.batsmanRuns[GameEngine.battingTeam][slot] += 4;
                        GameEngine.fours[GameEngine.battingTeam] += 1;
                        GameEngine.boundaryType = 1;
                        GameEngine.boundaryAnim = 0;
                    }
                    // State 37 measures its 50-frame hold from here. nextState 11 makes the
                    // end-of-delivery bookkeeping the step after the celebration. setState has no
                    // entry case for 37, so only state and prevState change.
                    GameEngine.stateStart = GameEngine.frame;
                    GameEngine.nextState = 11;
                    GameEngine.celebrationFrame = 0;
                    setState(37);

                    ImageUtil.playSound(12, 0);
                    DrawUtil.refreshScoreboard(false);
                }
                // Tracking is resynchronised only when more than one frame has passed since
                // trackFrame, not on every frame.
                if (GameEngine.frame - GameEngine.trackFrame > 1) {
                    GameEngine.syncTracking();
                }
                ImageUtil.updateFielders();
                break;
            // Compares keys with exact values, so only a lone 1 or 2 sets bowlSide to -1 or 1. A
            // lone 16 or 64 moves to state 6; a combination of bits matches no case and is
            // ignored.
            case 5:
                switch (GameEngine.keys) {
                    case 1:
                        GameEngine.bowlSide = -1;
                        break;
                    case 2:
                        GameEngine.bowlSide = 1;
                        break;
                    case 16:
                    case 64:
                        GameEngine.keys = 0;
                        setState(6);
                }

                break;
            // A one-frame state. It updates the keeper animation, resets the aiming stage and
            // timer, and enters state 29, which starts counting from this frame. The keys are
            // cleared so that the press that led here does not also act in state 29.
            case 6:
                updateTimer();
                GameEngine.aimStage = 0;
                GameEngine.aimTimer = 0;
                setState(29);
                GameEngine.stateStart = GameEngine.frame;
                GameEngine.keys = 0;
                break;
            // Sets up a delivery without player input. It picks a random delivery type and one of
            // three lines, adds random spread to a table-driven pitch target, and goes to state 8.
            case 7:
                updateTimer();
                ImageUtil.setDelivery(randomRange(0, 2));

                int pos = randomRange(0, 2);

                // Spread shrinks as the bowler's stat at index 1 rises. A stat of 70 gives factor
                // 40, and randomRange(0, 40) - 20 then puts each coordinate within -20 to 20 of
                // the table value.
                int factor = 110 - GameEngine.bowlerStats[GameEngine.bowler][1];

                for (int i = 0; i < 2; i++) {
                    int off = randomRange(0, factor) - (factor >> 1);
                    // lineTable is indexed by difficulty minus one, so difficulty must be at least
                    // 1. The second index is the facing batsman's stat at index 3, the third is
                    // the chosen line, and the last is the coordinate.
                    off += GameEngine.lineTable[(GameEngine.difficulty - 1)][GameEngine.batterStats[GameEngine.batsmen[GameEngine.facing]][3]][pos][i];
                    GameEngine.pitchTarget[i] = off;
                }

                // Taking the low byte and then modulo 256 leaves the byte unchanged, so
                // bowlerAnim[4] lands between -1123 and -1378.
                GameEngine.bowlerAnim[4] = (-1123 - ((GameEngine.nextRandom() & 0xFF) % 256));
                // The second pitch coordinate is floored at 500 after the spread is added; the
                // first coordinate has no clamp here.
                if (GameEngine.pitchTarget[1] < 500) {
                    GameEngine.pitchTarget[1] = 500;
                }


                GameEngine.swingPower = -1;
                GameEngine.aimStage = 1;
                GameEngine.aimTimer = 0;
                setState(8);
                break;
            // Per-frame input while the delivery runs. Bit 0x40 opens the free camera (state 34),
            // except in mode 5, and stores this state in returnState for the way back. Bits 1 and
            // 2 shift batter[0], and bits 4 and 8 change the facing side's paceSetting.
            case 8:
                ImageUtil.animateBowler();
                updateTimer();

                GameEngine.aimTimer += 1;
                if (((GameEngine.keys & 0x40) != 0)
                        && (GameEngine.gameMode != 5)) {
                    GameEngine.keys = 0;
                    GameEngine.returnState = GameEngine.state;
                    setState(34);
                } else {
                    // The first left or right press switches the batter to animation 18 from frame
                    // 0. Later presses keep it running instead of restarting it.
                    if ((GameEngine.keys & 0x3) != 0) {
                        if (GameEngine.batter[6] != 18) {
                            GameEngine.batter[6] = 18;
                            GameEngine.batter[7] = 0;
                        }
                        // batter[0] moves 10 per frame and is clamped to -40..40. For example,
                        // five frames of bit 1 from 0 stop at -40, not -50.
                        if ((GameEngine.keys & 0x1) != 0) {
                            GameEngine.batter[0] -= 10;
                            if (GameEngine.batter[0] < -40) {
                                GameEngine.batter[0] = -40;
                            }
                        } else if ((GameEngine.keys & 0x2) != 0) {
                            GameEngine.batter[0] += 10;
                            if (GameEngine.batter[0] > 40) {
                                GameEngine.batter[0] = 40;
                            }
                        }
                    }
                    // paceSetting moves in steps of 8 and is clamped to 0..255. It is kept per
                    // facing index, so each end keeps its own value between overs.
                    if ((GameEngine.keys & 0x4) != 0) {
                        GameEngine.paceSetting[GameEngine.facing] += 8;
                        if (GameEngine.paceSetting[GameEngine.facing] > 255) {
                            GameEngine.paceSetting[GameEngine.facing] = 255;
                        }
                    } else if ((GameEngine.keys & 0x8) != 0) {
                        GameEngine.paceSetting[GameEngine.facing] -= 8;
                        if (GameEngine.paceSetting[GameEngine.facing] < 0) {
                            GameEngine.paceSetting[GameEngine.facing] = 0;
                        }
                    }

                    ImageUtil.updateAiming();
                }
                break;
            // Ball in flight before the shot. It steps and moves the ball and checks for the
            // stumps crossing; catch and keeper checks run only outside mode 5. A swing counter
            // then decides when the batter plays.
            case 9:
                GameEngine.stepBall(GameEngine.ball);
                ImageUtil.moveBall();
                checkGoal();
                // If checkCatch or updateTimer has moved the state to 15, the rest of this frame
                // is skipped, so the swing logic below does not overwrite that change.
                if (GameEngine.gameMode != 5) {
                    ImageUtil.checkCatch();
                    updateTimer();
                    if (GameEngine.state == 15) {
                        break;
                    }
                }
                ImageUtil.updateBall();

                GameEngine.swingTimer += 1;
                // The swing fires once swingTimer reaches swingDelay minus batter[16]. A positive
                // batter[16] first routes through state 36 to walk the batter; otherwise the shot
                // animation is taken from slot 3 of the current shot type's 6-entry block.
                if (GameEngine.swingTimer >= GameEngine.swingDelay - GameEngine.batter[16]) {
                    if (GameEngine.batter[16] > 0) {
                        GameEngine.batter[6] = 18;
                        GameEngine.batter[7] = 0;
                        setState(36);
                    } else {
                        GameEngine.ball[10] = 0;
                        GameEngine.batter[6] = GameEngine.shotAnims[(GameEngine.shotType * 6 + 3)];
                        setState(10);
                    }
                } else {
                    GameEngine.batter[6] = 20;
                }
                // The frame is reset on every frame while the swing has not fired, which holds
                // animation 20 on its first frame.
                GameEngine.batter[7] = 0;

                // Places fielder 1 at x 157 on the bowling side, and at y 0 or -564 depending on
                // whether bowlerAnim[3] is zero.
                GameEngine.fielders[1][0] = (157 * GameEngine.bowlSide);
                if (GameEngine.bowlerAnim[3] == 0) {
                    GameEngine.fielders[1][1] = 0;
                } else {
                    GameEngine.fielders[1][1] = -564;
                }
                // A wicket caught during this frame shows message 3 through state 21, with 16 as
                // the state to follow.
                if (GameEngine.wicketFell) {
                    GameEngine.stateStart = GameEngine.frame;
                    GameEngine.messageSign = -1;
                    GameEngine.messageId = 3;
                    setState(21);
                    GameEngine.nextState = 16;
                }
                break;
            // Ball in flight after the swing. A negative swingDelay counts up to zero before the
            // ball moves again, which delays the ball by that many frames.
            case 10:
                if (GameEngine.swingDelay < 0) {
                    GameEngine.swingDelay += 1;
                } else {
                    GameEngine.stepBall(GameEngine.ball);
                    ImageUtil.moveBall();
                    checkGoal();
                    if (GameEngine.gameMode != 5) {
                        ImageUtil.checkCatch();
                    }
                }
                ImageUtil.animateBowler();
                updateTimer();
                // The wicket and off-screen checks run only if neither the catch check nor the
                // keeper update has switched to state 15.
                if (GameEngine.state != 15) {
                    if (GameEngine.wicketFell) {
                        if (!handleDefeat()) {
                            GameEngine.stateStart = GameEngine.frame;
                            GameEngine.messageSign = -1;
                            GameEngine.messageId = 3;
                            setState(21);
                            GameEngine.nextState = 16;
                        }
                    } else {
                        // In mode 5, a ball whose integer position passes y 1440 or leaves x
                        // -212..210 ends the attempt through handleDefeat. The coordinates are
                        // shifted right by 16 to drop the fixed-point fraction.
                        if ((GameEngine.gameMode == 5) && ((GameEngine.ball[1] >> 16 > 1440) || (GameEngine.ball[0] >> 16 < -212) || (GameEngine.ball[0] >> 16 > 210))) {
                            handleDefeat();
                        }
                        // Projects the ball into screenPos. A hit ball whose projection falls
                        // outside the 240 by 320 screen hands over to the chase view in state 1,
                        // after updateCamera has predicted where it will settle.
                        DrawUtil.projectBowlingView(GameEngine.ball[0] >> 16, GameEngine.ball[1] >> 16, GameEngine.ball[2] >> 16);
                        if ((GameEngine.ballHit)
                                && ((GameEngine.screenPos[0] < 0) || (GameEngine.screenPos[0] > 240) || (GameEngine.screenPos[1] < 0) || (GameEngine.screenPos[1] > 320))) {
                            GameEngine.batter[6] = 20;
                            GameEngine.batter[7] = 0;
                            GameEngine.shotType = -1;
                            // handleDefeat returning true means mode 5 has already moved to a menu
                            // or to state 11, so the chase view is not entered.
                            if (!handleDefeat()) {
                                updateCamera();
                                GameEngine.syncTracking();
                                setState(1);
                                ImageUtil.playSound(8, 0);
                            }
                        } else {
                            ImageUtil.updateBall();
                        }
                    }
                }

                break;
            // End-of-delivery bookkeeping, run once per ball. It updates the ball, over, innings
            // and goal counts, saves progress, resets the delivery, and chooses the next state,
            // unless a menu or the end of the match has taken over.
            case 11:
                // The batter and keeper animation slots are captured before resetDelivery, so the
                // save branch at the end can put back the pose that was on screen.
                int batterAnim = GameEngine.batter[6];
                int batterFrame = GameEngine.batter[7];

                int keeperAnim = GameEngine.keeper[6];
                int keeperFrame = GameEngine.keeper[7];
                // Marks the current mode as played. The flag is written into the profile record by
                // saveState(0) further down in this case.
                if (GameEngine.gameMode == 3) {
                    GameEngine.cupPlayed = true;
                } else if (GameEngine.gameMode == 2) {
                    GameEngine.matchPlayed = true;
                } else if (GameEngine.gameMode == 0) {
                    GameEngine.challengePlayed = true;
                } else if (GameEngine.gameMode == 1) {
                    GameEngine.scenarioPlayed = true;
                }

                // A wide or no-ball makes this an extra delivery: ballsLeft is not decremented and
                // the next delivery is treated as a repeat. Only wideCalled is cleared here;
                // noBallCalled is left as it was.
                GameEngine.extraDelivery = ((GameEngine.wideCalled) || (GameEngine.noBallCalled));
                if (!GameEngine.extraDelivery) {
                    GameEngine.ballsLeft -= 1;
                }
                GameEngine.wideCalled = false;
                // ballsFaced rises on every delivery, extras included. A dismissed batsman is
                // replaced before the over counts move; the striker is checked first, and at most
                // one batsman is replaced per call.
                GameEngine.ballsFaced[GameEngine.facing] += 1;
                if (GameEngine.gameMode < 5) {
                    if (GameEngine.notOut[GameEngine.battingTeam][ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.facing])] == 0) {
                        ResourceUtil.replaceBatsman(GameEngine.facing);
                    } else if (GameEngine.notOut[GameEngine.battingTeam][ImageUtil.playerSlot(GameEngine.batsmen[(1 - GameEngine.facing)])] == 0) {
                        ResourceUtil.replaceBatsman(1 - GameEngine.facing);
                    }
                }

                // ballsInOver and oversDone are the per-team tallies kept for saving. They roll
                // over at 6 legal balls, and the roll-over also clears the six-entry overLog.
                if (!GameEngine.extraDelivery) {
                    GameEngine.ballsInOver[GameEngine.battingTeam] += 1;
                    if (GameEngine.ballsInOver[GameEngine.battingTeam] >= 6) {
                        GameEngine.oversDone[GameEngine.battingTeam] += 1;
                        GameEngine.ballsInOver[GameEngine.battingTeam] = 0;
                        for (int i = 0; i < 6; i++) {
                            GameEngine.overLog[i] = 0;
                        }
                    }
                }

                // a reached goal ends the match and skips the over bookkeeping
                overResult:
                {
                    // In challenge mode, runs go into progress slot 0 and boundaries into slot 5.
                    // The first goal index that is set and reached ends the match. Result 1 means
                    // that goal's bit is set in challengeMask, and result 2 means it is not. For
                    // example, level 0 sets goal[2]=2 and mask 4, so reaching it gives 1; level 5
                    // has goal[0]=9 with mask 32768, so 9 runs give 2.
                    if (GameEngine.gameMode == 0) {
                        GameEngine.challengeProgress[0] += GameEngine.ballRuns;
                        if (GameEngine.boundaryType != 0) {
                            GameEngine.challengeProgress[5] += 1;
                        }
                        boolean hitLimit = false;
                        for (int i = 0; i < 11; i++) {
                            if ((GameEngine.challengeGoals[i] > 0)
                                    && (GameEngine.challengeProgress[i] >= GameEngine.challengeGoals[i])) {
                                hitLimit = true;
                                if ((GameEngine.challengeMask & 1 << i) != 0) {
                                    GameEngine.challengeResult = 1;
                                } else {
                                    GameEngine.challengeResult = 2;
                                }

                                ResourceUtil.endMatch();
                                break;
                            }
                        }
                        if (hitLimit) {
                            break overResult;
                        }
                    }

                    // Scenario mode uses the same goal test against its own goals, progress and
                    // mask arrays. A reached goal also skips the over logic below.
                    if (GameEngine.gameMode == 1) {
                        GameEngine.scenarioProgress[0] += GameEngine.ballRuns;
                        if (GameEngine.boundaryType != 0) {
                            GameEngine.scenarioProgress[5] += 1;
                        }
                        boolean hitLimit = false;
                        for (int i = 0; i < 11; i++) {
                            if ((GameEngine.scenarioGoals[i] > 0)
                                    && (GameEngine.scenarioProgress[i] >= GameEngine.scenarioGoals[i])) {
                                hitLimit = true;
                                if ((GameEngine.scenarioMask & 1 << i) != 0) {
                                    GameEngine.scenarioResult = 1;
                                } else {
                                    GameEngine.scenarioResult = 2;
                                }

                                ResourceUtil.endMatch();
                                break;
                            }
                        }
                        if (hitLimit) {
                            break overResult;
                        }
                    }

                    // ballsLeft at or below zero means the over is complete. The counter refills
                    // to 6, the over number advances, the ends and the striker swap, and the
                    // bowler is credited with one more over.
                    if (GameEngine.ballsLeft <= 0) {
                        GameEngine.ballsLeft = 6;

                        GameEngine.currentOver += 1;

                        GameEngine.endSwap = 1 - GameEngine.endSwap;
                        GameEngine.facing = 1 - GameEngine.facing;
                        GameEngine.oversBowled[GameEngine.bowler] += 1;

                        // Passing totalOvers ends the innings. Modes 0 and 1 and modes 5 and above
                        // end the match there. Other modes swap the player's role and the batting
                        // team for a second innings, or end the match after the second one.
                        if (GameEngine.currentOver > GameEngine.totalOvers) {
                            if ((GameEngine.gameMode >= 5) || (GameEngine.gameMode == 0) || (GameEngine.gameMode == 1)) {
                                ResourceUtil.endMatch();
                            } else {
                                GameEngine.innings += 1;
                                if (GameEngine.innings < 2) {
                                    GameEngine.playerRole = (1 - GameEngine.playerRole);
                                    GameEngine.battingTeam = (1 - GameEngine.battingTeam);

                                    DrawUtil.resetFielders();


                                    // In the second innings the role decides the menu: 3 when the
                                    // player's role is 0, or 4 with no cursor selection when it is
                                    // 1. loadMode 1 and enterScreen(5) then start the loading
                                    // sequence for the new innings.
                                    if (GameEngine.playerRole == 0) {
                                        GameEngine.openMenu(3);
                                    } else {
                                        GameEngine.menuCursor = -1;
                                        GameEngine.openMenu(4);
                                    }
                                    setState(4);
                                    GameEngine.loadMode = 1;
                                    enterScreen(5);
                                } else {
                                    ResourceUtil.endMatch();
                                }
                            }
                        } else {
                            // A new over continues unless, in modes 2 or 3 during the second
                            // innings, the batting side has already passed the other side's total,
                            // which ends the match.
                            if (((GameEngine.gameMode != 2) && (GameEngine.gameMode != 3)) || (GameEngine.innings != 1) || (GameEngine.teamRuns[GameEngine.battingTeam] <= GameEngine.teamRuns[(1 - GameEngine.battingTeam)])) {
                                if (GameEngine.playerRole == 0) {
                                    DrawUtil.prepareBatting();

                                    GameEngine.openMenu(3);
                                    setState(4);
                                } else {
                                    // ballsLeft is already 6 after the roll-over above; it is set
                                    // again here before the next bowler is picked.
                                    GameEngine.ballsLeft = 6;
                                    ImageUtil.prepareBowling();

                                    int pa;
                                    int pb;
                                    // One random bit chooses between bowlerPool entries 0..1 and
                                    // 3..4 as the range bounds. extendedPool pushes the upper
                                    // bound index up by one, so it becomes 2 or 5.
                                    if ((GameEngine.nextRandom() & 0x1) == 0) {
                                        pa = 0;
                                        pb = 1;
                                    } else {
                                        pa = 3;
                                        pb = 4;
                                    }

                                    if (GameEngine.extendedPool) {
                                        pb++;
                                    }

                                    // randomRange is inclusive at both ends, so nextBowler can be
                                    // any value from bowlerPool[pa] through bowlerPool[pb].
                                    GameEngine.nextBowler = randomRange(GameEngine.bowlerPool[pa], GameEngine.bowlerPool[pb]);

                                    GameEngine.menuCursor = -1;
                                    GameEngine.openMenu(4);
                                    setState(4);
                                }
                            } else {
                                ResourceUtil.endMatch();
                            }
                        }
                    } else {
                        // Mid-over checks: a chase that has passed the target ends the match, and
                        // with player role 1 (below mode 5) a fallen wicket opens menu 4 before
                        // the next ball.
                        if (((GameEngine.gameMode == 2) || (GameEngine.gameMode == 3)) && (GameEngine.innings == 1) && (GameEngine.teamRuns[GameEngine.battingTeam] > GameEngine.teamRuns[(1 - GameEngine.battingTeam)])) {
                            ResourceUtil.endMatch();

                        } else if ((GameEngine.gameMode < 5) && (GameEngine.wicketFell) && (GameEngine.playerRole == 1)) {
                            GameEngine.menuCursor = -1;
                            GameEngine.openMenu(4);
                            setState(4);
                        }
                    }
                }


                // Each mode writes its own match record (2, 1, 3 or 4) and then the profile record
                // 0, so the played flags set above are stored on every delivery.
                if (GameEngine.gameMode == 3) {
                    saveState(2);
                } else if (GameEngine.gameMode == 2) {
                    saveState(1);
                } else if (GameEngine.gameMode == 0) {
                    saveState(3);
                } else if (GameEngine.gameMode == 1) {
                    saveState(4);
                }

                saveState(0);

                GameEngine.resetDelivery();

                // State 22 is excluded because it already has a pending nextState. For player role
                // 0, state 5 follows only at the start of a fresh over and state 6 otherwise. Role
                // 1 uses state 35 at the start of an over (below mode 5) and state 7 otherwise.
                if (GameEngine.state != 22) {
                    if (GameEngine.playerRole == 0) {
                        if ((GameEngine.ballsLeft >= 6) && (!GameEngine.extraDelivery)) {
                            GameEngine.nextState = 5;
                        } else {
                            GameEngine.nextState = 6;
                        }
                    } else {
                        if ((GameEngine.ballsLeft == 6) && (!GameEngine.extraDelivery)) {
                            if (GameEngine.gameMode < 5) {
                                // 1 minus (random AND 2) is 1 or -1, so the computer's bowling
                                // side is a coin flip at the start of each over.
                                GameEngine.bowlSide = (1 - (GameEngine.nextRandom() & 0x2));
                                GameEngine.nextState = 35;
                            } else {
                                GameEngine.bowlSide = -1;
                                GameEngine.nextState = 7;
                            }
                        } else {
                            GameEngine.nextState = 7;
                        }

                    }
                }

                // If a menu has taken over (state 4), the state is left alone and wicketFell stays
                // set. Otherwise a wicket goes to state 22 for its animation, any other ball goes
                // to the chosen nextState, and wicketFell is cleared.
                if (GameEngine.state != 4) {
                    if (GameEngine.wicketFell) {
                        DrawUtil.showWicket();
                        setState(22);
                    } else {
                        setState(GameEngine.nextState);
                    }
                    GameEngine.wicketFell = false;
                }

                // In modes 2 and 3, unless saving or resuming is blocked, the pose captured at the
                // start is restored and the match is saved. The state becomes 24, whose case calls
                // ResourceUtil.endMatch on the next frame.
                if (((GameEngine.gameMode == 2) || (GameEngine.gameMode == 3))
                        && (!GameEngine.saveBlocked) && (!GameEngine.resumeBlocked)) {
                    GameEngine.batter[6] = batterAnim;
                    GameEngine.batter[7] = batterFrame;

                    GameEngine.keeper[6] = keeperAnim;
                    GameEngine.keeper[7] = keeperFrame;

                    enterScreen(6);

                    setState(24);
                    GameEngine.stateStart = GameEngine.frame;
                    GameEngine.saveResult = ResourceUtil.saveMatch(false);
                }
                break;
            // Message and wicket hold. It keeps the ball and view moving; state 21 also adds the
            // wicket to the score once, guarded by wicketCounted. A pending review that is not out
            // does not count.
            case 12:
            case 21:
                GameEngine.stepBall(GameEngine.ball);
                if (!GameEngine.ballHit) {
                    ImageUtil.animateBowler();
                }
                ImageUtil.updateFieldView();

                if ((GameEngine.state == 21) && (!GameEngine.wicketCounted)) {
                    if ((!GameEngine.reviewPending) || (GameEngine.reviewOut)) {
                        GameEngine.wickets[GameEngine.battingTeam] += 1;
                        GameEngine.wicketCounted = true;
                        DrawUtil.refreshScoreboard(false);
                    }
                }

                // The hold ends after more than 50 frames or on a 0x10 or 0x40 key. Bits 0x10 and
                // 0x40 together make the 0x50 mask used for skipping throughout tick.
                if ((GameEngine.frame - GameEngine.stateStart > 50) || ((GameEngine.keys & 0x50) != 0)) {
                    GameEngine.keys = 0;
                    if (GameEngine.state == 21) {
                        // The tenth wicket ends the innings by setting up the last ball of the
                        // last over and routing to state 13, which shows the end-of-innings
                        // message.
                        if (GameEngine.wickets[GameEngine.battingTeam] > 9) {
                            GameEngine.currentOver = GameEngine.totalOvers;
                            GameEngine.ballsLeft = 1;
                            GameEngine.noBallCalled = false;
                            GameEngine.nextState = 13;
                        }
                    }

                    // A counted dismissal of a batsman who has no runs goes through state 23
                    // first. Otherwise state 21 proceeds to nextState directly, while state 12
                    // proceeds only if checkOverEnd(false) returns false.
                    if (((!GameEngine.reviewPending) || (GameEngine.reviewOut)) && (GameEngine.state == 21)
                            && (GameEngine.batsmanRuns[GameEngine.battingTeam][ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.outBatsman])] == 0)) {
                        GameEngine.stateStart = GameEngine.frame;
                        setState(23);
                    } else {
                        GameEngine.stateStart = GameEngine.frame;
                        if ((GameEngine.state == 21) || (!DrawUtil.checkOverEnd(false)))
                            setState(GameEngine.nextState);
                    }
                }

                break;
            // Chooses the message for the end of an over or innings and shows it through state 12.
            // The state after the message is the replay (32) when settings[4] is 0, and
            // bookkeeping (11) otherwise.
            case 13:
                GameEngine.stateStart = GameEngine.frame;

                boolean showReplay = GameEngine.settings[4] == 0;
                if (showReplay) {
                    GameEngine.nextState = 32;
                } else {
                    GameEngine.nextState = 11;
                }
                setState(12);
                // Message 0 is used before the final over. Message 1, with sign +1, is the first
                // innings' final over in modes other than 0 and 1. Every other case uses message
                // 2.
                if (GameEngine.currentOver < GameEngine.totalOvers) {
                    GameEngine.messageSign = -1;
                    GameEngine.messageId = 0;
                } else if ((GameEngine.innings == 0) && (GameEngine.gameMode != 0) && (GameEngine.gameMode != 1)) {
                    GameEngine.messageSign = 1;
                    GameEngine.messageId = 1;
                } else {
                    GameEngine.messageSign = -1;
                    GameEngine.messageId = 2;
                }
                break;
            // Awards one run to the batting team for this delivery. wideCalled makes state 11
            // treat it as an extra, so ballsLeft is not reduced.
            case 14:
                GameEngine.wideCalled = true;
                GameEngine.teamRuns[GameEngine.battingTeam] += 1;
                // The run goes to batsmanRuns slot 11, past the eleven player slots, so no batsman
                // is credited. Both goal trackers count it, whichever mode is active.
                GameEngine.batsmanRuns[GameEngine.battingTeam][11] += 1;
                GameEngine.challengeProgress[0] += 1;
                GameEngine.scenarioProgress[0] += 1;
                GameEngine.messageSign = -1;
                GameEngine.messageId = 4;
                GameEngine.stateStart = GameEngine.frame;
                GameEngine.nextState = 11;
                setState(12);
                DrawUtil.refreshScoreboard(false);
                break;
            // States 15, 16 and 19 are timed holds of 30, 10 and 80 frames after stateStart. 15
            // and 16 then go to 40, and 19 goes to 20.
            case 15:
                ImageUtil.animateBowler();
                updateTimer();
                if (GameEngine.frame - GameEngine.stateStart >= 30) {
                    setState(40);
                }
                break;
            case 16:
                GameEngine.stepBall(GameEngine.ball);
                ImageUtil.animateBowler();
                ImageUtil.updateFieldView();
                if (GameEngine.frame - GameEngine.stateStart >= 10) {
                    setState(40);
                }
                break;
            case 19:
                GameEngine.stepBall(GameEngine.ball);
                ImageUtil.animateBowler();
                ImageUtil.updateFielders();
                if (GameEngine.frame - GameEngine.stateStart >= 80) {
                    setState(20);
                }

                break;
            // Settles a review: an out decision marks the striker out with dismissal type 2 and
            // counts progress slot 8. Level 11 sets goal 8 to 1, so one such decision meets it.
            // Either way, state 21 shows the outcome next.
            case 20:
                GameEngine.stateStart = GameEngine.frame;
                if (GameEngine.reviewOut) {
                    int slot = ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.facing]);
                    GameEngine.notOut[GameEngine.battingTeam][slot] = 0;
                    GameEngine.dismissalType[GameEngine.battingTeam][slot] = 2;
                    GameEngine.outBatsman = GameEngine.facing;
                    GameEngine.challengeProgress[8] += 1;
                    GameEngine.scenarioProgress[8] += 1;
                    GameEngine.nextState = 16;
                } else {
                    GameEngine.nextState = 40;
                }
                setState(21);
                break;
            // Moves one of fielders 11 and 12, chosen by comparing runnerIndex with facing, by 12
            // in x and fielder 13 by -20, and advances their frames. After 60 frames or a skip key
            // it resets the delivery and goes to nextState.
            case 22:
                int elapsed = GameEngine.frame - GameEngine.stateStart;
                if (GameEngine.runnerIndex == GameEngine.facing) {
                    GameEngine.fielders[11][7] += 1;
                    GameEngine.fielders[11][0] += 12;
                } else {
                    GameEngine.fielders[12][7] += 1;
                    GameEngine.fielders[12][0] += 12;
                }

                GameEngine.fielders[13][7] += 1;
                GameEngine.fielders[13][0] -= 20;
                if ((elapsed > 60) || ((GameEngine.keys & 0x50) != 0)) {
                    GameEngine.resetDelivery();
                    setState(GameEngine.nextState);
                    GameEngine.keys = 0;
                }
                break;
            // Waits more than 50 frames or for a skip key, then restarts stateStart for whichever
            // timed state comes next.
            case 23:
                GameEngine.stepBall(GameEngine.ball);
                ImageUtil.animateBowler();
                ImageUtil.updateFieldView();
                if ((GameEngine.frame - GameEngine.stateStart > 50) || ((GameEngine.keys & 0x50) != 0)) {
                    GameEngine.keys = 0;
                    GameEngine.stateStart = GameEngine.frame;
                    setState(GameEngine.nextState);
                }
                break;
            case 24:
                ResourceUtil.endMatch();
                break;
            // Meter for batter[12]. A 0x10 press while the meter is running stops it and converts
            // the reading with findSegment; a meter that is no longer running falls back to 10 and
            // shot type 0. Either path goes to state 9.
            case 25:
                if (GameEngine.meterState == 1) {
                    if ((GameEngine.keys & 0x10) != 0) {
                        ImageUtil.stopMeter();
                        GameEngine.batter[12] = findSegment(GameEngine.meterValue);
                        setState(9);
                    }
                } else {
                    // shotType is set after setState(9), so the entry action of state 9, which
                    // reads shotAnims at the shot type's slot, sees the old shot type.
                    GameEngine.batter[12] = 10;
                    setState(9);
                    GameEngine.shotType = 0;
                }
                DrawUtil.updateMeter();

                break;
            // Meter for the bowled delivery. Stopping it sets swingPower and the delivery zone,
            // then moves the pitch point away from pitchTarget by an amount that grows as
            // swingPower falls.
            case 26:
                if (GameEngine.meterState == 1) {
                    if ((GameEngine.keys & 0x10) != 0) {
                        ImageUtil.stopMeter();
                        GameEngine.swingPower = findSegment(GameEngine.meterValue);

                        GameEngine.aimZone = DrawUtil.meterZone();
                        ImageUtil.setDelivery(GameEngine.aimZone);

                        GameEngine.aimStage = (GameEngine.aimZone + 1);

                        ResourceUtil.applySwing(GameEngine.swingPower);

                        int ox;
                        int oy;
                        // A full reading of 255 lands exactly on the target. Lower readings draw
                        // one random value: the low 9 bits give an angle, and the next two 5-bit
                        // fields give jitter in 16-31..16, that is -15..16, for x and y.
                        if (GameEngine.swingPower < 255) {
                            int off = GameEngine.nextRandom();
                            int angle = off & 0x1FF;
                            off >>= 9;

                            ox = off & 0x1F;
                            // The radius term is (255 - swingPower) >> 2. For example, swingPower
                            // 127 gives 32, which is scaled by the cos or sin value and shifted
                            // right by 16 before the jitter is added.
                            ox = 16 - ox + ((255 - GameEngine.swingPower >> 2) * DrawUtil.cos(angle) >> 16);

                            oy = off >> 5 & 0x1F;
                            oy = 16 - oy + ((255 - GameEngine.swingPower >> 2) * DrawUtil.sin(angle) >> 16);
                        } else {
                            ox = 0;
                            oy = 0;
                        }
                        DrawUtil.setPitchPoint(GameEngine.pitchTarget[0] + ox, GameEngine.pitchTarget[1] + oy);

                        setState(9);
                    }
                } else {
                    // Without a meter reading the delivery uses zone 1 and swing 0, and one random
                    // value is drawn and discarded, so the generator advances one step as in the
                    // keyed branch.
                    GameEngine.swingPower = -1;
                    GameEngine.aimZone = 1;
                    ImageUtil.setDelivery(GameEngine.aimZone);

                    GameEngine.aimStage = (GameEngine.aimZone + 1);

                    ResourceUtil.applySwing(0);

                    GameEngine.nextRandom();

                    DrawUtil.setPitchPoint(GameEngine.pitchTarget[0], GameEngine.pitchTarget[1]);

                    setState(9);
                }
                DrawUtil.updateMeter();

                break;
            // Catch meter. Stopping it yields type 2 for a take, which leads to state 30, or type
            // 1 or 0 for a drop, which returns to returnState with no catcher.
            case 27:
                if (GameEngine.meterState == 1) {
                    if ((GameEngine.keys & 0x10) != 0) {
                        int type = 0;
                        GameEngine.keys = 0;

                        ImageUtil.stopMeter();
                        // This branch runs only if stopMeter has left meterState at 0. The reading
                        // counts as a take when it falls between two consecutive segment
                        // boundaries that are both flagged 1; the loop's type 1 is then turned
                        // into 2, and no match gives 1.
                        if (GameEngine.meterState == 0) {
                            for (int i = 0; i < GameEngine.segmentCount - 1; i++) {
                                if ((GameEngine.meterValue >= GameEngine.segments[(i << 1)])
                                        && (GameEngine.meterValue <= GameEngine.segments[(i + 1 << 1)])
                                        && (GameEngine.segments[((i << 1) + 1)] == 1)
                                        && (GameEngine.segments[((i + 1 << 1) + 1)] == 1)) {
                                    type = 1;
                                    break;
                                }
                            }
                            type = type != 0 ? 2 : 1;
                        } else {
                            // With any other meterState after stopping, states 1 and 3 give type 0
                            // and every other state gives 1; both lead to the dropped path.
                            type = (GameEngine.meterState != 1) && (GameEngine.meterState != 3) ? 1 : 0;
                        }

                        if (type == 2) {
                            DrawUtil.vibrate(700);
                            setState(30);
                        } else {
                            GameEngine.catcher = -1;
                            setState(GameEngine.returnState);
                        }
                    }
                } else {
                    GameEngine.catcher = -1;
                    setState(GameEngine.returnState);
                }
                DrawUtil.updateMeter();
                break;
            // Meter for the return throw. Stopping it sets shotZone and a strength of 88 plus
            // findSegment shifted right by 2, so 88..151; the default without a reading is 104.
            // Both lock the shot and go to state 31.
            case 28:
                if (GameEngine.meterState == 1) {
                    if ((GameEngine.keys & 0x10) != 0) {
                        GameEngine.shotLocked = true;

                        ImageUtil.stopMeter();

                        GameEngine.shotZone = DrawUtil.meterZone();
                        GameEngine.shotStrength = (88 + (findSegment(GameEngine.meterValue) >> 2));
                        setState(31);
                    }
                } else {
                    GameEngine.shotLocked = true;
                    GameEngine.shotStrength = 104;
                    GameEngine.shotZone = GameEngine.defaultZone;
                    setState(31);
                }
                DrawUtil.updateMeter();
                break;
            // Player aiming of the delivery. aim is the pitchTarget array itself, so edits persist
            // into the delivery. x moves by 10 within -157..157, and y by 40 within 528..884.
            case 29:
                ImageUtil.animateBowler();
                updateTimer();

                int[] aim = GameEngine.pitchTarget;
                if ((GameEngine.keys & 0x1) != 0) {
                    aim[0] -= 10;
                    if (aim[0] < -157) {
                        aim[0] = -157;
                    }
                } else if ((GameEngine.keys & 0x2) != 0) {
                    aim[0] += 10;
                    if (aim[0] > 157) {
                        aim[0] = 157;
                    }
                }

                if ((GameEngine.keys & 0x4) != 0) {
                    aim[1] += 40;
                    if (aim[1] > 884) {
                        aim[1] = 884;
                    }
                } else if ((GameEngine.keys & 0x8) != 0) {
                    aim[1] -= 40;
                    if (aim[1] < 528) {
                        aim[1] = 528;
                    }
                }
                // Bit 0x10 releases the ball by setting bowlerAnim[4] 20 past bowlerAnim[1] and
                // triggering tutorial 6. The state itself stays 29 until other code changes it.
                if ((GameEngine.keys & 0x10) != 0) {
                    GameEngine.bowlerAnim[4] = (GameEngine.bowlerAnim[1] + 20);
                    GameEngine.keys = 0;
                    GameEngine.tutorial(6);
                }

                ImageUtil.updateAiming();
                break;
            // A catch is taken. The ball's velocity is zeroed, ball[11] is flagged, which makes
            // updateCamera skip its prediction, and its height is set to 9830400, which is 150
            // shifted left by 16.
            case 30:
                GameEngine.ball[3] = 0;
                GameEngine.ball[4] = 0;
                GameEngine.ball[5] = 0;

                GameEngine.ball[11] = 1;

                GameEngine.ball[2] = 9830400;
                int slot = ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.hitter]);
                // A catch off a no-ball dismisses no one, but the runs from the ball are still
                // cancelled. With no no-ball, the hitter is marked out with dismissal type 1 and
                // progress slot 7 counts it in both trackers.
                if (!GameEngine.noBallCalled) {
                    GameEngine.notOut[GameEngine.battingTeam][slot] = 0;
                    GameEngine.dismissalType[GameEngine.battingTeam][slot] = 1;
                    GameEngine.outBatsman = GameEngine.hitter;
                    GameEngine.wicketFell = true;
                    GameEngine.challengeProgress[7] += 1;
                    GameEngine.scenarioProgress[7] += 1;
                }
                GameEngine.stateStart = GameEngine.frame;
                GameEngine.lastFielder = GameEngine.catcher;
                GameEngine.teamRuns[GameEngine.battingTeam] -= GameEngine.ballRuns;
                GameEngine.batsmanRuns[GameEngine.battingTeam][slot] -= GameEngine.ballRuns;
                GameEngine.ballRuns = 0;
                DrawUtil.refreshScoreboard(false);
                // A no-ball catch goes straight to bookkeeping. A real catch first shows message 3
                // in state 21, followed by state 16.
                if (GameEngine.noBallCalled) {
                    setState(11);
                } else {
                    GameEngine.messageSign = -1;
                    GameEngine.messageId = 3;
                    setState(21);
                    GameEngine.nextState = 16;
                }
                break;
            // Fires event 4 for the last fielder and goes back to the stored state. returnState is
            // advanced only after setState has used it, so the return targets the old view.
            case 31:
                GameEngine.postEvent(GameEngine.lastFielder, 4);
                setState(GameEngine.returnState);
                GameEngine.returnState = DrawUtil.nextViewState(GameEngine.returnState);
                ImageUtil.updateFielders();
                break;
            // Replay view. Lone arrow keys rotate yaw or pitch only in replay phase 6, and pitch
            // is kept within -65..0. Bits 0x10 and 0x40 act as one choice key and are consumed.
            case 32:
            case 33:
                int replayTime = GameEngine.frame - GameEngine.stateStart;

                switch (GameEngine.keys) {
                    case 1:
                        if (GameEngine.replayPhase == 6) {
                            GameEngine.replayYaw -= 1;
                        }
                        break;
                    case 2:
                        if (GameEngine.replayPhase == 6) {
                            GameEngine.replayYaw += 1;
                        }
                        break;
                    case 4:
                        if ((GameEngine.replayPhase == 6)
                                && (--GameEngine.replayPitch < -65)) {
                            GameEngine.replayPitch = -65;
                        }
                        break;
                    case 8:
                        if ((GameEngine.replayPhase == 6)
                                && (++GameEngine.replayPitch > 0)) {
                            GameEngine.replayPitch = 0;
                        }
                        break;
                }

                boolean choiceKey = false;
                if (((GameEngine.keys & 0x10) != 0) || ((GameEngine.keys & 0x40) != 0)) {
                    choiceKey = true;
                    GameEngine.keys = 0;
                }

                // Until the replay starts, it waits 40 frames or a choice key. setState(32) then
                // starts it with replayStep -1, which setState raises to 0, or sets to replayLast
                // when a review is pending.
                if (GameEngine.replayStarted == 0) {
                    if ((replayTime >= 40) || (choiceKey)) {
                        GameEngine.replayStarted = 1;
                        GameEngine.replayStep = -1;
                        setState(32);
                        GameEngine.stateStart = GameEngine.frame;
                    }

                } else if (GameEngine.reviewPending) {
                    // During a review the replay is ticked, and it switches to 33 when replayTime
                    // plus 1 reaches 149 or when the integer part of ballPreview[4] reaches 0. The
                    // review ends after 40 frames or a choice key, and bookkeeping follows.
                    if (GameEngine.replayStarted != 0) {
                        ResourceUtil.replayTick();
                        if ((replayTime + 1 == 149) || (GameEngine.ballPreview[4] >> 16 == 0)) {
                            setState(33);
                        }
                    }
                    if ((replayTime >= 40) || (choiceKey)) {
                        GameEngine.reviewPending = false;
                        GameEngine.replayStep = -1;
                        GameEngine.replayHold = false;
                        GameEngine.stateStart = GameEngine.frame;
                        setState(11);
                    }
                } else {
                    // A choice key in phase 6 leaves for bookkeeping. In any other phase it
                    // fast-forwards every remaining step until replayPhase reaches at least 2,
                    // then forces phase 4.
                    if (choiceKey) {
                        if (GameEngine.replayPhase == 6) {
                            setState(11);
                            GameEngine.replayStarted = 0;
                        } else {
                            if (GameEngine.replayStep < 0) {
                                GameEngine.replayStep = 0;
                            }
                            for (int i = GameEngine.replayStep; i <= GameEngine.replayLast; i++) {
                                GameEngine.beginReplayStep();
                                // This loop exits only when replayTick has moved replayPhase to 2
                                // or beyond.
                                while (GameEngine.replayPhase < 2) {
                                    ResourceUtil.replayTick();
                                }
                                GameEngine.replayStep += 1;
                            }
                            GameEngine.replayPhase = 4;
                        }
                    }
                    if (GameEngine.replayStarted != 0) {
                        ResourceUtil.replayTick();
                        if ((replayTime + 1 == 149) || (GameEngine.ballPreview[4] >> 16 == 0)) {
                            setState(33);
                        }
                    }
                }

                // Both branches re-enter 32, which advances the replay step. replayCountdown is
                // set to 6 only when no review is pending and either 20 frames have not passed or
                // no steps remain.
                if ((GameEngine.state == 33)
                        && (!choiceKey)) {
                    if (((replayTime > 20) && (GameEngine.replayStep <= GameEngine.replayLast)) || (GameEngine.reviewPending)) {
                        setState(32);
                    } else {
                        GameEngine.replayCountdown = 6;
                        setState(32);
                    }
                }
                break;
            // Free camera. Key 0x40 puts the camera back at a fixed point and returns to the state
            // that opened it; arrow bits move it by 10 per frame.
            case 34:
                if ((GameEngine.keys & 0x40) != 0) {
                    GameEngine.camera[0] = 881;
                    GameEngine.camera[1] = 295;
                    GameEngine.keys = 0;
                    setState(GameEngine.returnState);
                } else {
                    if ((GameEngine.keys & 0x4) != 0) {
                        GameEngine.camera[1] -= 10;
                    } else if ((GameEngine.keys & 0x8) != 0) {
                        GameEngine.camera[1] += 10;
                    }

                    if ((GameEngine.keys & 0x1) != 0) {
                        GameEngine.camera[0] -= 10;
                    }
                    if ((GameEngine.keys & 0x2) != 0) {
                        GameEngine.camera[0] += 10;
                    }

                    // camera[2..5] hold the bounds: x is clamped to camera[2]..camera[4] and y to
                    // camera[3]..camera[5], applied as a max and then a min.
                    GameEngine.camera[0] = DrawUtil.min(GameEngine.camera[4],
                            GameEngine.max(GameEngine.camera[2], GameEngine.camera[0]));
                    GameEngine.camera[1] = DrawUtil.min(GameEngine.camera[5],
                            GameEngine.max(GameEngine.camera[3], GameEngine.camera[1]));
                }
                break;
            // Holds for more than 45 frames or until a skip key, then starts the computer's
            // delivery in state 7.
            case 35:
                if ((GameEngine.frame - GameEngine.stateStart > 45) || ((GameEngine.keys & 0x50) != 0)) {
                    setState(7);
                    GameEngine.keys = 0;
                }
                break;
            // Walks the batter before the shot. batter[15] holds the remaining sideways movement
            // and batter[16] the frames left. The ball moves only once swingDelay minus batter[16]
            // is no longer negative.
            case 36:
                if (GameEngine.swingDelay - GameEngine.batter[16] >= 0) {
                    GameEngine.stepBall(GameEngine.ball);
                    checkGoal();
                    if (GameEngine.gameMode != 5) {
                        ImageUtil.checkCatch();
                    }
                }
                ImageUtil.animateBowler();
                if (GameEngine.batter[6] != 18) {
                    GameEngine.batter[6] = 18;
                    GameEngine.batter[7] = 0;
                }
                updateTimer();
                if (GameEngine.state != 15) {
                    // Each frame moves batter[0] by 10 toward batter[15]'s sign and reduces
                    // batter[15] by the same amount; the last frame adds whatever is left. For
                    // example, batter[15]=25 and batter[16]=3 give moves of 10, 10 and 5, and then
                    // the shot starts in state 10.
                    GameEngine.batter[16] -= 1;
                    if (GameEngine.batter[16] <= 0) {
                        GameEngine.batter[0] += GameEngine.batter[15];
                        GameEngine.batter[6] = GameEngine.shotAnims[(GameEngine.shotType * 6 + 3)];
                        GameEngine.batter[7] = 0;

                        setState(10);
                    } else if (GameEngine.batter[15] < 0) {
                        GameEngine.batter[0] -= 10;
                        GameEngine.batter[15] += 10;
                    } else {
                        GameEngine.batter[0] += 10;
                        GameEngine.batter[15] -= 10;
                    }
                }

                break;
            // Counts celebration frames until more than 50 frames have passed since stateStart or
            // a skip key is pressed, then hands off to DrawUtil.finishCelebration.
            case 37:
                GameEngine.stepBall(GameEngine.ball);
                GameEngine.celebrationFrame += 1;
                if ((GameEngine.frame - GameEngine.stateStart > 50) || ((GameEngine.keys & 0x50) != 0)) {
                    GameEngine.keys = 0;
                    DrawUtil.finishCelebration();
                }
                break;
            // Animates fielder 11. In state 39 a stage counter in fielders[11][11] advances
            // whenever the wait in fielders[11][14] runs out. Stages 1 to 3 set fielders[11][10]
            // to 7, 5 and 3, each with a 20-frame wait.
            case 38:
            case 39:
                GameEngine.fielders[11][7] += 1;
                ImageUtil.updateFielders();
                if ((GameEngine.state == 39) && (GameEngine.frame - GameEngine.stateStart > GameEngine.fielders[11][14])) {
                    GameEngine.fielders[11][11] += 1;
                    GameEngine.fielders[11][7] = 0;
                    GameEngine.fielders[11][14] = 20;
                    GameEngine.stateStart = GameEngine.frame;
                    switch (GameEngine.fielders[11][11]) {
                        case 1:
                            GameEngine.fielders[11][10] = 7;
                            break;
                        case 2:
                            GameEngine.fielders[11][10] = 5;
                            break;
                        case 3:
                            GameEngine.fielders[11][10] = 3;
                            break;
                        case 4:
                            // At stage 4 the wait becomes -1. Since stateStart was just reset, the
                            // elapsed time of 0 already exceeds it, so the check below moves to
                            // state 40 in the same frame.
                            GameEngine.fielders[11][14] = -1;
                    }
                }
                if ((GameEngine.frame - GameEngine.stateStart > GameEngine.fielders[11][14]) || ((GameEngine.keys & 0x50) != 0)) {
                    GameEngine.keys = 0;
                    setState(40);
                }
                break;
            // Decides between the end-of-over or innings message and plain bookkeeping. A chase
            // that has passed the target is forced onto its last ball, so it takes the message
            // path.
            case 40:
                if (!handleDefeat()) {
                    if (((GameEngine.gameMode == 2) || (GameEngine.gameMode == 3)) && (GameEngine.innings == 1) && (GameEngine.teamRuns[GameEngine.battingTeam] > GameEngine.teamRuns[(1 - GameEngine.battingTeam)])) {
                        GameEngine.currentOver = GameEngine.totalOvers;
                        GameEngine.ballsLeft = 1;
                        GameEngine.noBallCalled = false;
                    }
                    // The last legal ball of an over goes through state 13 for its message, below
                    // mode 5. A no-ball on that ball, or any earlier ball, goes straight to state
                    // 11.
                    if ((GameEngine.ballsLeft <= 1) && (!GameEngine.noBallCalled) && (GameEngine.gameMode < 5))
                        setState(13);
                    else {
                        setState(11);
                    }
                }
                break;
        }

        // While followBall is 1 and neither the menu nor the free camera is active, the camera
        // eases toward a target: fielder 11 in states 38 and 39, the running fielder in state 22,
        // and the ball otherwise.
        if ((GameEngine.followBall == 1) && (GameEngine.state != 4) && (GameEngine.state != 34)) {
            if ((GameEngine.state == 38) || (GameEngine.state == 39)) {
                ImageUtil.projectFieldView(GameEngine.fielders[11][0], GameEngine.fielders[11][1], 0);
            } else if (GameEngine.state == 22) {
                ImageUtil.projectFieldView(0, GameEngine.fielders[(11 + (GameEngine.facing ^ GameEngine.runnerIndex))][1], 0);
            } else {
                ImageUtil.projectFieldView(GameEngine.ball[0] >> 16, GameEngine.ball[1] >> 16, GameEngine.ball[2] >> 16);
            }

            if (GameEngine.camera[0] - GameEngine.screenPos[0] != 0) {
                // Moves a quarter of the gap per frame. The arithmetic shift makes the approach
                // uneven: camera 122 toward 120 gives a step of 2>>2, which is 0, so it stays 2
                // off, while 118 toward 120 steps by -1 twice and arrives.
                GameEngine.camera[0] -= GameEngine.camera[0] - GameEngine.screenPos[0] >> 2;
                GameEngine.camera[0] = DrawUtil.min(GameEngine.camera[4],
                        GameEngine.max(GameEngine.camera[2], GameEngine.camera[0]));
            }

            if (GameEngine.camera[1] - GameEngine.screenPos[1] != 0) {
                GameEngine.camera[1] -= GameEngine.camera[1] - GameEngine.screenPos[1] >> 2;
                GameEngine.camera[1] = DrawUtil.min(GameEngine.camera[5],
                        GameEngine.max(GameEngine.camera[3], GameEngine.camera[1]));
            }
        }

        // Bit 0x20 toggles pause after the state's work, so the frame already processed is not
        // undone.
        if ((GameEngine.keys & 0x20) != 0) {
            GameEngine.togglePause();
        }

        // The frame counter stands still in state 4, so timers measured from stateStart do not run
        // while a menu is shown.
        if (GameEngine.state != 4)
            GameEngine.frame += 1;
    }


    /**
     * Draws one layout item starting at byte offset slot of GameEngine.layoutData. The low byte at
     * slot selects the item type, and slot+1 must be nonzero for anything to be drawn. Types 11,
     * 10 and 4 recurse through layoutGrid, which calls back into this method for each cell.
     */
    public static void drawItem(int slot, boolean fill, int x, int y, int w, int h, int align, int scrollY) {
        GameEngine.screen.setClip(x, y, w, h);

        // align 1 anchors at the right edge, moving x to x+w, with mode 8. align 2 centres, moving
        // x by w/2, with mode 1. Anything else keeps the left edge with mode 4. Text items OR in
        // 16 as well.
        int mode = 0;
        if (align == 1) {
            mode = 8;
            x += w;
        } else if (align == 2) {
            mode = 1;
            x += w / 2;
        } else {
            mode = 4;
        }

        switch (GameEngine.layoutData[slot] & 0xFF) {
            // A text string: its id is the big-endian pair at slot+4..5, its index is at slot+6,
            // its font is at slot+7 and its colour at slot+8.
            case 7:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer,
                            (GameEngine.layoutData[(slot + 4)] & 0xFF) << 8 | GameEngine.layoutData[(slot + 5)] & 0xFF,
                            GameEngine.layoutData[(slot + 6)] & 0xFF);

                    DrawUtil.drawText(x, y, GameEngine.layoutData[(slot + 7)] & 0xFF,
                            GameEngine.textBuffer, GameEngine.textBuffer.length,
                            GameEngine.layoutData[(slot + 8)] & 0xFF,
                            16 | mode);
                    return;
                }
                break;
            // Scoreboard table: four big-endian 32-bit values follow at slot+5, +9, +13 and +17.
            // The content byte at slot+4 selects a header row (50), a data row (51) or a
            // capture-and-label item (52).
            case 16:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    // Column positions are 1/8, 1/2 and 7/8 of tableWidth. For example, a table
                    // width of 200 places the three entries at x+25, x+100 and x+175.
                    int tableWidth = GameEngine.layoutData[(slot + 2)] & 0xFF;
                    int content = GameEngine.layoutData[(slot + 4)];
                    int center = (GameEngine.layoutData[(slot + 5)] & 0xFF) << 24 | (GameEngine.layoutData[(slot + 6)] & 0xFF) << 16 | (GameEngine.layoutData[(slot + 7)] & 0xFF) << 8 |
                            GameEngine.layoutData[(slot + 8)] & 0xFF;
                    int ia = (GameEngine.layoutData[(slot + 9)] & 0xFF) << 24 | (GameEngine.layoutData[(slot + 10)] & 0xFF) << 16 | (GameEngine.layoutData[(slot + 11)] & 0xFF) << 8 |
                            GameEngine.layoutData[(slot + 12)] & 0xFF;

                    int out = (GameEngine.layoutData[(slot + 13)] & 0xFF) << 24 | (GameEngine.layoutData[(slot + 14)] & 0xFF) << 16 | (GameEngine.layoutData[(slot + 15)] & 0xFF) << 8 |
                            GameEngine.layoutData[(slot + 16)] & 0xFF;
                    int off = (GameEngine.layoutData[(slot + 17)] & 0xFF) << 24 | (GameEngine.layoutData[(slot + 18)] & 0xFF) << 16 | (GameEngine.layoutData[(slot + 19)] & 0xFF) << 8 |
                            GameEngine.layoutData[(slot + 20)] & 0xFF;

                    switch (content & 0xFF) {
                        case 50:
                            if (GameEngine.scoreboard[70] == 0) {
                                GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer, 525, 1);

                                DrawUtil.drawText(x + (tableWidth / 8), y, 0, GameEngine.textBuffer, GameEngine.textBuffer.length, 0, 17);

                                GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer, 525, 2);

                                DrawUtil.drawText(x + (tableWidth / 2), y, 0, GameEngine.textBuffer, GameEngine.textBuffer.length, 0, 17);

                                GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer, 525, 3);

                                DrawUtil.drawText(x + (tableWidth * 7 / 8), y, 0, GameEngine.textBuffer, GameEngine.textBuffer.length, 0, 17);
                            } else {
                                GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer, 525, 4);

                                DrawUtil.drawText(x + (tableWidth / 2), y, 0, GameEngine.textBuffer, GameEngine.textBuffer.length, 0, 17);
                            }

                            return;
                        case 51:
                            // The second value from the item is the row number, and the row is
                            // drawn only when scoreboard[80+row] is nonzero. The number of
                            // characters drawn is 2 for values above 9 and 1 otherwise, taken from
                            // the decimal string.
                            if (GameEngine.scoreboard[(80 + center)] != 0) {
                                if (GameEngine.scoreboard[70] == 0) {
                                    int nd = 1;
                                    if (GameEngine.scoreboard[(10 + center)] > 9) {
                                        nd = 2;
                                    }
                                    GameEngine.textBuffer = new ImageUtil(new StringBuffer().append("").append(GameEngine.scoreboard[(10 + center)]).toString());

                                    DrawUtil.drawText(x + (tableWidth / 8), y, 0, GameEngine.textBuffer, nd, 0, 17);

                                    nd = 1;
                                    if (GameEngine.scoreboard[(20 + center)] > 9) {
                                        nd = 2;
                                    }
                                    GameEngine.textBuffer = new ImageUtil(new StringBuffer().append("").append(GameEngine.scoreboard[(20 + center)]).toString());

                                    DrawUtil.drawText(x + (tableWidth / 2), y, 0, GameEngine.textBuffer, nd, 0, 17);

                                    nd = 1;
                                    if (GameEngine.scoreboard[(30 + center)] > 9) {
                                        nd = 2;
                                    }
                                    GameEngine.textBuffer = new ImageUtil(new StringBuffer().append("").append(GameEngine.scoreboard[(30 + center)]).toString());

                                    DrawUtil.drawText(x + (tableWidth * 7 / 8), y, 0, GameEngine.textBuffer, nd, 0, 17);
                                } else {
                                    GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer, 648, GameEngine.scoreboard[(60 + center)]);

                                    DrawUtil.drawText(x + (tableWidth / 2), y, 0, GameEngine.textBuffer, GameEngine.textBuffer.length, 0, 17);
                                }

                            }

                            return;
                        case 52:
                            // Widens the clip to the full 240 by 320 area and stores the item's
                            // four values in scoreboard[30..33] before drawing text 655,0 centred.
                            GameEngine.screen.setClip(0, 0, 240, 320);

                            GameEngine.scoreboard[30] = center;
                            GameEngine.scoreboard[31] = ia;
                            GameEngine.scoreboard[32] = out;
                            GameEngine.scoreboard[33] = off;

                            GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer, 655, 0);

                            DrawUtil.drawText(x + (tableWidth / 2), y, 0, GameEngine.textBuffer, GameEngine.textBuffer.length, 0, 17);

                            return;
                    }
                }
                break;
            // Types 11, 10 and 4 are the same grid with 1 by 3, 3 by 1 and 3 by 3 cells. The cell
            // items follow at slot+2.
            case 11:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    layoutGrid(slot, x, y, w, h, 1, 3, scrollY);
                    return;
                }
                break;
            // Types 1 and 3 draw a frame of the font chosen by slot+2. Type 1 takes its style from
            // slot+3 and its frame from slot+4; type 3 always uses style 0 with the frame at
            // slot+3.
            case 1:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    GameEngine.fonts[(GameEngine.layoutData[(slot + 2)] & 0xFF)].draw(GameEngine.screen, x, y, GameEngine.layoutData[(slot + 3)] & 0xFF, GameEngine.layoutData[(slot + 4)] & 0xFF, 16 | mode, 0);
                    return;
                }
                break;
            case 3:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    GameEngine.fonts[(GameEngine.layoutData[(slot + 2)] & 0xFF)].draw(GameEngine.screen, x, y, 0, GameEngine.layoutData[(slot + 3)] & 0xFF, 16 | mode, 0);
                    return;
                }
                break;
            case 10:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    layoutGrid(slot, x, y, w, h, 3, 1, scrollY);
                    return;
                }
                break;
            case 4:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    layoutGrid(slot, x, y, w, h, 3, 3, scrollY);
                    return;
                }
                break;
            // A filled box. When fill is false, the box uses its own width and height bytes
            // instead of the cell size. This case returns even when the item is not visible, so it
            // never reaches the trailing break.
            case 5:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    if (!fill) {
                        w = GameEngine.layoutData[(slot + 2)] & 0xFF;
                        h = GameEngine.layoutData[(slot + 3)] & 0xFF;
                    }
                    GameEngine.screen.setClip(0, 0, 240, 320);
                    // A negative byte at slot+13 adds a shadow, a fill offset one pixel right and
                    // down in the colour from slot+10..12, drawn before the body so the body
                    // covers most of it.
                    if (GameEngine.layoutData[(slot + 13)] < 0) {
                        GameEngine.screen.setColor(ImageUtil.rgb(GameEngine.layoutData[(slot + 10)] & 0xFF,
                                GameEngine.layoutData[(slot + 11)] & 0xFF, GameEngine.layoutData[(slot + 12)] & 0xFF));

                        GameEngine.screen.fillRect(x + 1, y + 1, w, h);
                    }

                    GameEngine.screen.setColor(ImageUtil.rgb(GameEngine.layoutData[(slot + 4)] & 0xFF,
                            GameEngine.layoutData[(slot + 5)] & 0xFF, GameEngine.layoutData[(slot + 6)] & 0xFF));

                    GameEngine.screen.fillRect(x, y, w, h);

                    GameEngine.screen.setColor(ImageUtil.rgb(GameEngine.layoutData[(slot + 7)] & 0xFF,
                            GameEngine.layoutData[(slot + 8)] & 0xFF, GameEngine.layoutData[(slot + 9)] & 0xFF));

                    // screen.drawRect is given w-1 and h-1 here, so the outline fits inside the
                    // filled w by h area.
                    GameEngine.screen.drawRect(x, y, w - 1, h - 1);
                }
                return;
            // A bar made of repeated font frames. The big-endian value at slot+5..8 shortens the
            // clip width in proportion to the maximum at slot+4. For example, a value of 3 against
            // a maximum of 6 on a width of 60 clips at 30.
            case 6:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    int cl = (GameEngine.layoutData[(slot + 5)] & 0xFF) << 24 | (GameEngine.layoutData[(slot + 6)] & 0xFF) << 16 | (GameEngine.layoutData[(slot + 7)] & 0xFF) << 8 | GameEngine.layoutData[(slot + 8)] & 0xFF;

                    if (cl < GameEngine.layoutData[(slot + 4)]) {
                        w = cl * w / GameEngine.layoutData[(slot + 4)];
                    }
                    GameEngine.screen.setClip(x, y, w, h);
                    // Draws the number of copies given at slot+3, each advanced by the width of
                    // frame 0, so a partly filled bar is the full row cut off by the clip.
                    for (int i = GameEngine.layoutData[(slot + 3)] & 0xFF; i > 0; i--) {
                        GameEngine.fonts[(GameEngine.layoutData[(slot + 2)] & 0xFF)].draw(GameEngine.screen, x, y, 0, GameEngine.layoutData[(slot + 9)] & 0xFF, mode, 0);
                        x += GameEngine.fonts[(GameEngine.layoutData[(slot + 2)] & 0xFF)].width(0);
                    }
                }
                return;
            // Wrapped, scrollable text. The text is loaded on every draw, while line breaking and
            // the visible line count are cached under layoutKey.
            case 8:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    mode |= 16;
                    GameEngine.textBuffer = GameEngine.loadText(GameEngine.textBuffer,
                            (GameEngine.layoutData[(slot + 4)] & 0xFF) << 8 | GameEngine.layoutData[(slot + 5)] & 0xFF,
                            GameEngine.layoutData[(slot + 6)] & 0xFF);

                    // The key packs slot into the top byte, the text index into bits 16..23, and
                    // the two-byte text id into the low 16 bits. A change to any one of them
                    // invalidates the cache.
                    int key = slot << 24 | ((GameEngine.layoutData[(slot + 4)] & 0xFF) << 8 | GameEngine.layoutData[(slot + 5)] & 0xFF) | (GameEngine.layoutData[(slot + 6)] & 0xFF) << 16;
                    // the line layout is recomputed only when the item or its text changes
                    if (GameEngine.layoutKey != key) {
                        GameEngine.layoutKey = key;

                        selectFont(GameEngine.layoutData[(slot + 7)] & 0xFF, 0);
                        // breakLines returns the break array, and element 0 of it is the line
                        // count. visibleLines is the box height divided by lineHeight for the
                        // selected font.
                        GameEngine.lineCount = (GameEngine.lineBreaks = DrawUtil.breakLines(GameEngine.textBuffer, GameEngine.textBuffer.length, GameEngine.lineBreaks, w))[0];
                        GameEngine.visibleLines = (h / lineHeight());
                    }

                    GameEngine.textEngine().target = GameEngine.screen;
                    selectFont(GameEngine.layoutData[(slot + 7)] & 0xFF, GameEngine.layoutData[(slot + 8)] & 0xFF);
                    // Draws at most the visible line count, starting from line scrollLine+1. The
                    // starting index is one past scrollLine because element 0 of the break array
                    // holds the count.
                    int shown = DrawUtil.min(GameEngine.visibleLines, GameEngine.lineCount - GameEngine.scrollLine);

                    ResourceUtil.drawLines(GameEngine.textBuffer, GameEngine.lineBreaks, GameEngine.scrollLine + 1, shown, x, y, mode);
                    return;
                }
                return;
            // Formats a number into digitBuffer: the value is the big-endian int at slot+6..9, the
            // digit count at slot+2, and slot+3 nonzero forces leading zeros.
            case 12:
                if (GameEngine.layoutData[(slot + 1)] != 0) {
                    int ia = (GameEngine.layoutData[(slot + 6)] & 0xFF) << 24 | (GameEngine.layoutData[(slot + 7)] & 0xFF) << 16 | (GameEngine.layoutData[(slot + 8)] & 0xFF) << 8 | GameEngine.layoutData[(slot + 9)] & 0xFF;

                    int avail = GameEngine.layoutData[(slot + 3)];
                    int index = GameEngine.layoutData[(slot + 2)];
                    int val = ia;
                    int off = 0;

                    // A negative value gets a leading minus and is then formatted from its
                    // absolute value.
                    if (ia < 0) {
                        GameEngine.digitBuffer[0] = '-';
                        val = -ia;
                        off = 1;
                    }
                    // ia is reused as the place value for the top digit, 10 to the power of digit
                    // count minus 1; 4 digits give 1000. Digits above that place are dropped, so
                    // 12345 with 3 digits prints 345.
                    ia = 1;
                    for (int i = index - 1; i > 0; i--) {
                        ia *= 10;
                    }
                    for (int i = index; i > 0; i--) {
                        int ci = val / ia % 10;
                        // Digits are written from the first nonzero one onward, or all of them
                        // when padding is on, and the last digit is always written. For example,
                        // -42 with 4 digits gives -42 without padding and -0042 with it.
                        if ((i == 1) || (avail != 0) || (ci != 0)) {
                            GameEngine.digitBuffer[off] = (char) (48 + ci);
                            avail = 1;
                            off++;
                        }
                        ia /= 10;
                    }

                    DrawUtil.drawText(x, y, GameEngine.layoutData[(slot + 4)] & 0xFF, new ImageUtil(GameEngine.digitBuffer, off), off, GameEngine.layoutData[(slot + 5)] & 0xFF, 16 | mode);
                }
                return;
        }
    }


    /**
     * Serialises either the profile (record 0) or a match state (any other record number) into a
     * 4096-byte buffer and hands it to DrawUtil.writeRecord. Single-byte fields keep only their
     * low 8 bits, so 300 would be stored as 44; ResourceUtil.writeInt returns the offset after
     * each value it writes. The order of writes is the record layout, so a reader must consume
     * fields in the same order.
     */
    public static void saveState(int record) {
        byte[] data = new byte[4096];
        int off = 0;

        if (record == 0) {
            // The first byte differs by record kind: 30 for the profile and 25 for a match.
            data[(off++)] = 30;

            data[(off++)] = (byte) GameEngine.profileVersion;
            data[(off++)] = (byte) GameEngine.seasonSlot;
            data[(off++)] = (byte) GameEngine.seasonRound;
            data[(off++)] = (byte) GameEngine.seasonTeam;
            data[(off++)] = (byte) GameEngine.seasonStage;
            data[(off++)] = (byte) GameEngine.seasonDay;
            if (GameEngine.seasonActive) {
                data[(off++)] = 1;
            } else {
                data[(off++)] = 0;
            }

            if (GameEngine.seasonLocked) {
                data[(off++)] = 1;
            } else {
                data[(off++)] = 0;
            }

            // The season table is written as 12 by 20 by 4 ints, then the cup, fixture and
            // knockout arrays as bytes in a fixed nesting order.
            for (int t = 0; t < 12; t++) {
                for (int p = 0; p < 20; p++) {
                    for (int off2 = 0; off2 < 4; off2++) {
                        off = ResourceUtil.writeInt(data, off, GameEngine.seasonTable[t][p][off2]);
                    }
                }
            }
            for (int t = 0; t < 4; t++) {
                for (int d = 0; d < 3; d++) {
                    data[(off++)] = (byte) GameEngine.cupGroups[t][d];
                }
            }
            for (int p = 0; p < 8; p++) {
                data[(off++)] = (byte) GameEngine.cupSeeds[p];
            }
            for (int s = 0; s < 8; s++) {
                data[(off++)] = (byte) GameEngine.cupScores[s];
            }
            for (int d = 0; d < 4; d++) {
                data[(off++)] = (byte) GameEngine.cupFinalists[d];
            }
            for (int s = 0; s < 4; s++) {
                for (int t = 0; t < 6; t++) {
                    data[(off++)] = (byte) GameEngine.cupResults[s][t];
                }
            }
            for (int t = 0; t < 24; t++) {
                for (int p = 0; p < 2; p++) {
                    data[(off++)] = (byte) GameEngine.fixtures[t][p];
                }
            }
            for (int p = 0; p < 4; p++) {
                data[(off++)] = (byte) GameEngine.semiTeams[p];
            }
            for (int p = 0; p < 2; p++) {
                data[(off++)] = (byte) GameEngine.finalTeams[p];
            }


            if (GameEngine.cupPlayed) {
                data[(off++)] = 1;
            } else {
                data[(off++)] = 0;
            }

            if (GameEngine.matchPlayed) {
                data[(off++)] = 1;
            } else {
                data[(off++)] = 0;
            }

            // A constant byte 25 sits between the match flag and the challenge flag; it is part of
            // the layout, not a value taken from state.
            data[(off++)] = 25;
            if (GameEngine.challengePlayed) {
                data[(off++)] = 1;
            } else {
                data[(off++)] = 0;
            }

            for (int t = 0; t < 3; t++) {
                data[(off++)] = (byte) GameEngine.challengeStars[t];
            }

            data[(off++)] = (byte) GameEngine.challengeLevel;
            if (GameEngine.scenarioPlayed) {
                data[(off++)] = 1;
            } else {
                data[(off++)] = 0;
            }

            // This loop runs once, writing the single entry of the one-element scenarioStars
            // array.
            for (int s = 0; s <= 0; s++) {
                data[(off++)] = (byte) GameEngine.scenarioStars[s];
            }

            data[(off++)] = (byte) GameEngine.scenarioLevel;

            for (int p = 0; p < 12; p++) {
                data[(off++)] = (byte) GameEngine.unlockFlags[p];
            }

        } else {
            // A match record holds everything needed to resume play: batsmen and dismissals,
            // per-player runs including slot 11, bowling, lineups, innings and over counters,
            // extras flags, goal progress, partnerships and pitch points.
            data[(off++)] = 25;

            data[(off++)] = (byte) GameEngine.facing;
            for (int s = 0; s < 2; s++) {
                data[(off++)] = (byte) GameEngine.batsmen[s];
            }
            for (int s = 0; s < 2; s++) {
                for (int p = 0; p < 11; p++) {
                    // notOut and dismissalType are byte arrays and are stored without a cast.
                    // batsmanRuns keeps 12 ints per team, the last being slot 11, which receives
                    // wides.
                    data[(off++)] = GameEngine.notOut[s][p];
                    data[(off++)] = GameEngine.dismissalType[s][p];
                }
                for (int t = 0; t < 12; t++) {
                    off = ResourceUtil.writeInt(data, off, GameEngine.batsmanRuns[s][t]);
                }
            }
            for (int d = 0; d < 2; d++) {
                off = ResourceUtil.writeInt(data, off, GameEngine.ballsFaced[d]);
            }
            data[(off++)] = (byte) GameEngine.bowlSide;
            data[(off++)] = (byte) GameEngine.bowler;
            for (int d = 0; d < 2; d++) {
                for (int p = 0; p < 2; p++) {
                    off = ResourceUtil.writeInt(data, off, GameEngine.pitchWear[d][p]);
                }
            }
            for (int p = 0; p < 4; p++) {
                for (int t = 0; t < 2; t++) {
                    off = ResourceUtil.writeInt(data, off, GameEngine.fielderOffsets[p][t]);
                }
            }
            for (int p = 0; p < 20; p++) {
                data[(off++)] = (byte) GameEngine.oversBowled[p];
            }
            data[(off++)] = (byte) GameEngine.nextBowler;
            data[(off++)] = (byte) GameEngine.fieldSetting;

            for (int d = 0; d < 11; d++) {
                data[(off++)] = (byte) GameEngine.homeLineup[d];
                data[(off++)] = (byte) GameEngine.awayLineup[d];
            }

            data[(off++)] = (byte) GameEngine.playerRole;
            data[(off++)] = (byte) GameEngine.innings;
            data[(off++)] = (byte) GameEngine.totalOvers;
            data[(off++)] = (byte) GameEngine.currentOver;
            data[(off++)] = (byte) GameEngine.ballsLeft;
            data[(off++)] = (byte) GameEngine.battingTeam;
            for (int s = 0; s < 2; s++) {
                data[(off++)] = (byte) GameEngine.teams[s];
                data[(off++)] = (byte) GameEngine.wickets[s];
                off = ResourceUtil.writeInt(data, off, GameEngine.teamRuns[s]);
            }
            // The three flag bytes are written at off and then off is advanced separately, which
            // takes the same one byte per flag as the off++ form used elsewhere.
            if (GameEngine.extraDelivery) {
                data[off] = 1;
            } else {
                data[off] = 0;
            }
            off++;
            if (GameEngine.resumeBlocked) {
                data[off] = 1;
            } else {
                data[off] = 0;
            }
            off++;
            if (GameEngine.saveBlocked) {
                data[off] = 1;
            } else {
                data[off] = 0;
            }
            off++;
            data[(off++)] = (byte) GameEngine.endSwap;
            for (int s = 0; s < 2; s++) {
                off = ResourceUtil.writeInt(data, off, GameEngine.sixes[s]);
                off = ResourceUtil.writeInt(data, off, GameEngine.fours[s]);
            }
            data[off] = GameEngine.pitchType;
            off++;

            off = ResourceUtil.writeInt(data, off, GameEngine.matchSeed);

            if (GameEngine.extendedPool) {
                data[(off++)] = 1;
            } else {
                data[(off++)] = 0;
            }

            data[(off++)] = (byte) GameEngine.tossWinner;
            for (int s = 0; s < 2; s++) {
                data[(off++)] = (byte) GameEngine.oversDone[s];
                data[(off++)] = (byte) GameEngine.ballsInOver[s];
            }


            data[(off++)] = (byte) GameEngine.firstBatting;

            for (int p = 0; p < 6; p++) {
                off = ResourceUtil.writeInt(data, off, GameEngine.overLog[p]);
            }

            data[(off++)] = (byte) GameEngine.challengeLevel;

            data[(off++)] = (byte) GameEngine.challengeResult;

            off = ResourceUtil.writeInt(data, off, GameEngine.challengeMask);
            for (int t = 0; t < 11; t++) {
                data[(off++)] = (byte) GameEngine.challengeGoals[t];
                data[(off++)] = (byte) GameEngine.challengeProgress[t];
            }

            data[(off++)] = (byte) GameEngine.scenarioLevel;

            data[(off++)] = (byte) GameEngine.scenarioResult;

            off = ResourceUtil.writeInt(data, off, GameEngine.scenarioMask);
            for (int s = 0; s < 11; s++) {
                off = ResourceUtil.writeInt(data, off, GameEngine.scenarioGoals[s]);
                off = ResourceUtil.writeInt(data, off, GameEngine.scenarioProgress[s]);
            }
            for (int d = 0; d < 6; d++) {
                for (int s = 0; s < 6; s++) {
                    off = ResourceUtil.writeInt(data, off, GameEngine.partnerships[d][s]);
                }
            }
            for (int s = 0; s < 6; s++) {
                for (int d = 0; d < 2; d++) {
                    off = ResourceUtil.writeInt(data, off, GameEngine.pitchPoints[s][d]);
                }
            }
        }
        // Both kinds share the 4096-byte buffer, and unused bytes stay 0.
        DrawUtil.writeRecord(record, data);
    }


    /**
     * Sets up a challenge level. It clears the goals, picks the player's role and the two teams,
     * starts a new match with 20 overs, and then applies the level's overrides. The overrides and
     * preset scores must come after resetRound, which zeroes runs, wickets and overs.
     */
    public static void startLevel(int level) {
        for (int p = 0; p < 11; p++) {
            GameEngine.challengeProgress[p] = 0;
            GameEngine.challengeGoals[p] = 0;
        }
        GameEngine.challengeMask = 0;

        GameEngine.playerRole = 1;
        // Levels whose bit in 0x3930F is set keep role 1: that is levels 0 to 3, 8, 9, 12, 15, 16
        // and 17. The others switch to role 0 with mask 32768. Level 4, 10, 11 and 13 then replace
        // that mask, while levels 5, 6, 7 and 14 keep it, so reaching their goal gives result 2.
        if ((0x3930F & 1 << level) == 0) {
            GameEngine.playerRole = 0;
            GameEngine.challengeMask = 32768;
        }
        GameEngine.challengeResult = 0;

        // Level numbers outside 0..17 leave teams unchanged, and the second switch adds no goals
        // for them.
        switch (level) {
            case 0:
                GameEngine.teams[0] = 5;
                GameEngine.teams[1] = 9;
                break;
            case 1:
                GameEngine.teams[0] = 0;
                GameEngine.teams[1] = 8;
                break;
            case 2:
                GameEngine.teams[0] = 4;
                GameEngine.teams[1] = 6;
                break;
            case 3:
                GameEngine.teams[0] = 9;
                GameEngine.teams[1] = 0;
                break;
            case 4:
                GameEngine.teams[0] = 12;
                GameEngine.teams[1] = 13;
                break;
            case 5:
                GameEngine.teams[0] = 14;
                GameEngine.teams[1] = 11;
                break;
            case 6:
                GameEngine.teams[0] = 10;
                GameEngine.teams[1] = 2;
                break;
            case 7:
                GameEngine.teams[0] = 10;
                GameEngine.teams[1] = 14;
                break;
            case 8:
                GameEngine.teams[0] = 6;
                GameEngine.teams[1] = 9;
                break;

            case 9:
                GameEngine.teams[0] = 13;
                GameEngine.teams[1] = 10;
                break;
            case 10:
                GameEngine.teams[0] = 1;
                GameEngine.teams[1] = 6;
                break;
            case 11:
                GameEngine.teams[0] = 11;
                GameEngine.teams[1] = 9;
                break;

            case 12:
                GameEngine.teams[0] = 5;
                GameEngine.teams[1] = 12;
                break;
            case 13:
                GameEngine.teams[0] = 13;
                GameEngine.teams[1] = 4;
                break;
            case 14:
                GameEngine.teams[0] = 8;
                GameEngine.teams[1] = 0;
                break;

            case 15:
                GameEngine.teams[0] = 14;
                GameEngine.teams[1] = 7;
                break;
            case 16:
                GameEngine.teams[0] = 4;
                GameEngine.teams[1] = 10;
                break;
            case 17:
                GameEngine.teams[0] = 0;
                GameEngine.teams[1] = 11;
        }
        ResourceUtil.newMatch();


        // 20 is the default length. resetRound uses the playerRole chosen above to decide which
        // team bats first.
        GameEngine.totalOvers = 20;
        resetRound();


        switch (level) {
            // Levels 0 to 4 each set one goal with the matching mask bit, so reaching it gives
            // result 1. For example, level 3 needs one count in progress slot 5, which counts
            // boundaries, within one over.
            case 0:
                GameEngine.totalOvers = 1;
                GameEngine.challengeGoals[2] = 2;
                GameEngine.challengeMask = 4;
                break;
            case 1:
                GameEngine.totalOvers = 1;
                GameEngine.challengeGoals[3] = 2;
                GameEngine.challengeMask = 8;
                break;
            case 2:
                GameEngine.totalOvers = 1;
                GameEngine.challengeGoals[4] = 2;
                GameEngine.challengeMask = 16;
                break;
            case 3:
                GameEngine.totalOvers = 1;
                GameEngine.challengeGoals[5] = 1;
                GameEngine.challengeMask = 32;
                break;
            case 4:
                GameEngine.totalOvers = 1;
                GameEngine.challengeGoals[6] = 3;
                GameEngine.challengeMask = 64;
                break;
            case 5:
                GameEngine.totalOvers = 2;
                GameEngine.challengeGoals[0] = 9;
                break;
            case 6:
                GameEngine.totalOvers = 1;
                GameEngine.challengeGoals[0] = 1;
                break;
            // Partly played matches set a preset score with presetScore, then the innings and over
            // counters. oversDone is one below currentOver for the side batting now, and the full
            // totalOvers for a side that has finished.
            case 7:
                GameEngine.challengeGoals[0] = 12;
                ResourceUtil.presetScore(1, 80, 4);
                GameEngine.currentOver = 18;
                GameEngine.oversDone[1] = (GameEngine.currentOver - 1);
                break;
            // Starts the second innings of a 50-over match at over 49, with presetScore(1, 212, 1)
            // and presetScore(0, 195, 2). Goal 0 of 18 runs with mask bit 0 set gives result 1
            // when reached.
            case 8:
                GameEngine.totalOvers = 50;
                GameEngine.challengeGoals[0] = 18;
                GameEngine.challengeMask = 1;
                ResourceUtil.presetScore(1, 212, 1);
                ResourceUtil.presetScore(0, 195, 2);
                GameEngine.innings = 1;
                GameEngine.currentOver = 49;
                GameEngine.oversDone[0] = (GameEngine.currentOver - 1);
                GameEngine.oversDone[1] = GameEngine.totalOvers;
                break;
            case 9:
                GameEngine.challengeGoals[0] = 8;
                GameEngine.challengeMask = 1;
                ResourceUtil.presetScore(1, 138, 3);
                ResourceUtil.presetScore(0, 131, 3);
                GameEngine.innings = 1;
                GameEngine.currentOver = 20;
                GameEngine.oversDone[0] = (GameEngine.currentOver - 1);
                GameEngine.oversDone[1] = GameEngine.totalOvers;
                break;
            case 10:
                GameEngine.totalOvers = 5;
                GameEngine.challengeGoals[7] = 1;
                GameEngine.challengeMask = 128;
                break;
            case 11:
                GameEngine.totalOvers = 5;
                GameEngine.challengeGoals[8] = 1;
                GameEngine.challengeMask = 256;
                break;
            case 12:
                GameEngine.totalOvers = 10;
                GameEngine.challengeGoals[0] = 24;
                GameEngine.challengeMask = 1;
                ResourceUtil.presetScore(1, 126, 4);
                ResourceUtil.presetScore(0, 103, 5);
                GameEngine.innings = 1;
                GameEngine.currentOver = 9;
                GameEngine.oversDone[0] = (GameEngine.currentOver - 1);
                GameEngine.oversDone[1] = GameEngine.totalOvers;
                break;
            // Needs 20 runs (goal 0) or 3 counts in slot 1, and mask 2 marks slot 1 as the winning
            // goal. Whichever goal index is reached first while scanning from 0 decides the
            // result.
            case 13:
                GameEngine.challengeGoals[0] = 20;
                GameEngine.challengeGoals[1] = 3;
                GameEngine.challengeMask = 2;
                ResourceUtil.presetScore(1, 110, 7);
                GameEngine.currentOver = 16;
                GameEngine.oversDone[1] = (GameEngine.currentOver - 1);
                GameEngine.oversDone[0] = 20;
                break;
            case 14:
                GameEngine.challengeGoals[0] = 13;
                ResourceUtil.presetScore(0, 149, 3);
                ResourceUtil.presetScore(1, 136, 4);
                GameEngine.innings = 1;
                GameEngine.currentOver = 18;
                GameEngine.oversDone[1] = (GameEngine.currentOver - 1);
                GameEngine.oversDone[0] = 20;
                break;
            case 15:
                GameEngine.totalOvers = 50;
                GameEngine.challengeGoals[0] = 30;
                GameEngine.challengeMask = 1;
                ResourceUtil.presetScore(1, 254, 7);
                ResourceUtil.presetScore(0, 225, 8);
                GameEngine.innings = 1;
                GameEngine.currentOver = 46;
                GameEngine.oversDone[0] = (GameEngine.currentOver - 1);
                GameEngine.oversDone[1] = GameEngine.totalOvers;
                break;
            // Goal 9 with its mask bit gives result 1, while goal 1 without it gives result 2. The
            // two opening batsmen start on 35 and 40 runs.
            case 16:
                GameEngine.challengeGoals[9] = 2;
                GameEngine.challengeGoals[1] = 1;
                GameEngine.challengeMask = 512;
                ResourceUtil.presetScore(0, 75, 0);
                GameEngine.batsmanRuns[0][0] = 35;
                GameEngine.batsmanRuns[0][1] = 40;
                GameEngine.totalOvers = 50;
                GameEngine.currentOver = 40;
                GameEngine.oversDone[0] = (GameEngine.currentOver - 1);
                break;
            // Needs 100 runs for result 1, since mask bit 0 is set. A single count in slot 1 ends
            // the challenge first with result 2.
            case 17:
                GameEngine.challengeGoals[0] = 100;
                GameEngine.challengeGoals[1] = 1;
                GameEngine.challengeMask = 1;
        }
    }


    /**
     * Parses the text header once; later calls return the cached locale count. Byte 1 is the
     * version, bytes 2..4 a 24-bit checksum, bytes 5..6 the base string count, byte 7 the locale
     * count, and bytes 8 and 9 the table and channel counts minus one. Per-locale entries start at
     * offset 10.
     */
    private static int readTextHeader(byte[] data) {
        if (GameEngine.textEngine().loaded) {
            return GameEngine.textEngine().localeCount;
        }
        GameEngine.textEngine().version = data[1];
        GameEngine.textEngine().checksum = ((data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 8 | data[4] & 0xFF);

        short baseCount = GameEngine.readShort(data, 5);

        GameEngine.textEngine().localeCount = data[7];

        // Both counts are stored minus one, so a byte of 0 means one table or one channel.
        GameEngine.textEngine().tableCount = (byte) (data[8] + 1);
        GameEngine.textEngine().channelCount = (byte) (data[9] + 1);
        short pos = 10;

        GameEngine.textEngine().localeFonts = new byte[GameEngine.textEngine().localeCount];
        GameEngine.textEngine().localeNames = new byte[GameEngine.textEngine().localeCount][];
        GameEngine.textEngine().localeFlags = new byte[GameEngine.textEngine().localeCount];


        GameEngine.textEngine().channelBase = new short[GameEngine.textEngine().channelCount];
        GameEngine.textEngine().channelFlags = new byte[GameEngine.textEngine().channelCount];
        GameEngine.textEngine().channelTable = new byte[GameEngine.textEngine().channelCount];
        GameEngine.textEngine().channelOffsets = new short[GameEngine.textEngine().localeCount][];

        GameEngine.textEngine().tableMaxOffset = new short[GameEngine.textEngine().channelCount];
        for (int i = 0; i < GameEngine.textEngine().tableMaxOffset.length; i++) {
            GameEngine.textEngine().tableMaxOffset[i] = 0;
        }
        GameEngine.textEngine().tableSize = new short[GameEngine.textEngine().channelCount];
        for (int i = 0; i < GameEngine.textEngine().tableSize.length; i++) {
            GameEngine.textEngine().tableSize[i] = 0;
        }
        GameEngine.textEngine().channelState = new byte[GameEngine.textEngine().channelCount];

        GameEngine.textEngine().tableData = new byte[GameEngine.textEngine().tableCount][];
        GameEngine.textEngine().tableIndex = new short[GameEngine.textEngine().tableCount][];
        for (int i = 0; i < GameEngine.textEngine().tableCount; i++) {
            GameEngine.textEngine().tableIndex[i] = null;
        }

        GameEngine.textEngine().channelBase[0] = baseCount;


        for (int i = 0; i < GameEngine.textEngine().localeCount; i++) {
            GameEngine.textEngine().channelOffsets[i] = new short[GameEngine.textEngine().channelCount];
        }


        for (int i = 0; i < GameEngine.textEngine().tableCount; i++) {
            GameEngine.textEngine().tableData[i] = null;
        }

        // Each locale carries baseCount+1 shorts of index for table 0. For example, 2 locales with
        // 3 base strings take 7 header bytes plus 8 index bytes each.
        short indexSize = (short) (baseCount + 1);

        // Each locale entry is a 5-byte name, a font byte and a flags byte, followed by its index
        // shorts when baseCount is positive.
        for (int locale = 0; locale < GameEngine.textEngine().localeCount; locale++) {
            GameEngine.textEngine().localeNames[locale] = new byte[5];

            for (int k = 0; k < 5; k++) {
                (GameEngine.textEngine().localeNames[locale])[k] = data[(pos + k)];
            }

            GameEngine.textEngine().localeFonts[locale] = data[(pos += 5)];
            GameEngine.textEngine().localeFlags[locale] = data[(++pos)];
            pos = (short) (pos + 1);

            if (baseCount > 0) {
                if (GameEngine.textEngine().tableIndex[0] == null) {
                    GameEngine.textEngine().tableIndex[0] = new short[GameEngine.textEngine().localeCount * indexSize];
                }
                for (int g = 0; g < indexSize; g++) {
                    GameEngine.textEngine().tableIndex[0][(locale * indexSize + g)] = GameEngine.readShort(data, pos);
                    pos = (short) (pos + 2);
                }
            }
        }

        // The last index entry of the last locale gives the byte length of table 0, whose data
        // follows the locale entries directly.
        if (baseCount > 0) {
            indexSize = GameEngine.textEngine().tableIndex[0][(GameEngine.textEngine().localeCount * indexSize - 1)];
            GameEngine.textEngine().tableData[0] = new byte[indexSize];
            GameEngine.copyBytes(GameEngine.textEngine().tableData[0], data, pos, indexSize);
            pos = (short) (pos + indexSize);
        }


        // Each further channel starts with one byte: the top two bits are flags and the low six
        // name its table, so 0x83 means flags 0x80 on table 3. Then come a base short and one
        // offset short per locale.
        for (int channelIndex = 1; channelIndex < GameEngine.textEngine().channelCount; channelIndex++) {
            GameEngine.textEngine().channelFlags[channelIndex] = ((byte) (data[pos] & 0xC0));
            GameEngine.textEngine().channelTable[channelIndex] = ((byte) (data[pos] & 0x3F));

            pos = (short) (pos + 1);
            GameEngine.textEngine().channelBase[channelIndex] = GameEngine.readShort(data, pos);
            pos = (short) (pos + 2);

            // tableSize keeps the largest base+1 seen for each table, and tableMaxOffset the
            // largest offset compared as unsigned 16-bit values. Both act as running maxima across
            // channels.
            if (GameEngine.textEngine().channelBase[channelIndex] + 1 > GameEngine.textEngine().tableSize[GameEngine.textEngine().channelTable[channelIndex]]) {
                GameEngine.textEngine().tableSize[GameEngine.textEngine().channelTable[channelIndex]] = (short) (GameEngine.textEngine().channelBase[channelIndex] + 1);
            }

            for (int locale = 0; locale < GameEngine.textEngine().localeCount; locale++) {
                GameEngine.textEngine().channelOffsets[locale][channelIndex] = GameEngine.readShort(data, pos);
                if ((GameEngine.textEngine().channelOffsets[locale][channelIndex] & 0xFFFF) > (GameEngine.textEngine().tableMaxOffset[GameEngine.textEngine().channelTable[channelIndex]] & 0xFFFF)) {
                    GameEngine.textEngine().tableMaxOffset[GameEngine.textEngine().channelTable[channelIndex]] = GameEngine.textEngine().channelOffsets[locale][channelIndex];
                }

                pos = (short) (pos + 2);
            }
        }

        // Only font ids above 1 are loaded here; ids 0 and 1 use whatever font is already in
        // place.
        if (GameEngine.textEngine().localeFonts[GameEngine.textEngine().currentLocale] > 1) {
            GameEngine.textEngine().loadFont(GameEngine.textEngine().localeFonts[GameEngine.textEngine().currentLocale]);
        }
        GameEngine.textEngine().loaded = true;

        return GameEngine.textEngine().localeCount;
    }

    /**
     * Allocates the match, season and player arrays at their fixed sizes, loads the stats and
     * fielder-position resources, and derives team ratings. It then initialises players and teams,
     * sets pace and panel defaults, and starts a StartupTask.
     */
    public static void initTables() {
        GameEngine.flagBuffer = new byte[15];


        GameEngine.ballsFaced = new int[2];
        GameEngine.batsmen = new int[2];
        GameEngine.oversDone = new int[2];
        GameEngine.ballsInOver = new int[2];
        GameEngine.teamRuns = new int[2];
        GameEngine.wickets = new int[2];
        GameEngine.teams = new int[2];
        GameEngine.homeLineup = new int[11];
        GameEngine.awayLineup = new int[11];
        GameEngine.screenPos = new int[2];
        GameEngine.pitchTarget = new int[2];
        GameEngine.overLog = new int[6];
        GameEngine.challengeGoals = new int[11];
        GameEngine.challengeProgress = new int[11];
        GameEngine.challengeStars = new int[3];
        GameEngine.scenarioGoals = new int[11];
        GameEngine.scenarioProgress = new int[11];
        GameEngine.scenarioStars = new int[1];
        GameEngine.unlockFlags = new int[12];
        GameEngine.seasonTeams = new int[15];
        GameEngine.pitchWear = new int[2][2];
        GameEngine.fielderOffsets = new int[4][2];
        GameEngine.seasonTable = new int[12][20][4];
        GameEngine.cupGroups = new int[4][3];
        GameEngine.cupSeeds = new int[8];
        GameEngine.cupFinalists = new int[4];
        GameEngine.finalTeams = new int[2];
        GameEngine.playerOrder = new int[20];
        GameEngine.teamOrder = new int[2][20];
        GameEngine.roundBuffer = new int[8];
        GameEngine.batterStats = new int[20][5];
        GameEngine.bowlerStats = new int[20][5];
        GameEngine.oversBowled = new int[20];

        // Both orders start as the identity, 0..19, so player i is initially in position i.
        for (int i = 0; i < 20; i++) {
            GameEngine.playerOrder[i] = i;
        }
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 20; j++) {
                GameEngine.teamOrder[i][j] = j;
            }
        GameEngine.statsData = GameEngine.loadResource("/stats.bin");

        GameEngine.fielderPositions = GameEngine.loadResource("/fielderpos.bin");

        GameEngine.teamRatings = new short[45];
        // stats.bin holds 15 teams of 20 players with 7 bytes each. Rating 0 sums bytes 0..2,
        // rating 1 sums bytes 3..5, and rating 2 sums bytes 0, 1 and 4, over all 20 players.
        for (int i = 0; i < 15; i++) {
            int off = i * 20 * 7;
            for (int j = 0; j < 20; j++) {
                for (int s = 0; s < 3; s++) {
                    int v = GameEngine.statsData[(off + j * 7 + s)] & 0xFF;
                    GameEngine.teamRatings[(i * 3)] = (short) (GameEngine.teamRatings[(i * 3)] + v);

                    v = GameEngine.statsData[(off + j * 7 + 3 + s)] & 0xFF;
                    GameEngine.teamRatings[(i * 3 + 1)] = (short) (GameEngine.teamRatings[(i * 3 + 1)] + v);
                }
                GameEngine.teamRatings[(i * 3 + 2)] = (short) (GameEngine.teamRatings[(i * 3 + 2)] + ((GameEngine.statsData[(off + j * 7)] & 0xFF) + (GameEngine.statsData[(off + j * 7 + 1)] & 0xFF) + (GameEngine.statsData[(off + j * 7 + 4)] & 0xFF)));
            }

            // Each sum is divided by 39. For example, if every stat byte were 50, each rating
            // would be 3000 / 39 = 76.
            GameEngine.teamRatings[(i * 3)] = (short) (GameEngine.teamRatings[(i * 3)] / 39);
            GameEngine.teamRatings[(i * 3 + 1)] = (short) (GameEngine.teamRatings[(i * 3 + 1)] / 39);
            GameEngine.teamRatings[(i * 3 + 2)] = (short) (GameEngine.teamRatings[(i * 3 + 2)] / 39);
        }


        GameEngine.selectionBuffer = new int[3];
        GameEngine.selectionList = new int[12];
        GameEngine.batsmanRuns = new int[2][12];
        GameEngine.partnerships = new int[6][6];

        GameEngine.initPlayers();



        ResourceUtil.loadTeams(0);

        GameEngine.sixes = new int[2];
        GameEngine.fours = new int[2];

        // Both sides' paceSetting starts at 128, the middle of the 0..255 range that state 8
        // clamps to.
        GameEngine.paceSetting = new int[2];
        GameEngine.paceSetting[0] = 128;
        GameEngine.paceSetting[1] = 128;

        GameEngine.homeKit = new int[2];
        GameEngine.awayKit = new int[2];
        GameEngine.notOut = new byte[2][11];
        GameEngine.dismissalType = new byte[2][11];

        // The panel is centred on x 120, so a width of 120 gives panelLeft 60.
        GameEngine.panelWidth = 120;
        GameEngine.panelLeft = (120 - (GameEngine.panelWidth >> 1));
        GameEngine.panelTop = 258;
        GameEngine.panelHeight = 60;
        GameEngine.panelRight = 235;
        GameEngine.panelY = GameEngine.panelTop;

        new StartupTask(GameEngine.appContext);
    }

    /**
     * Decides a match between two season teams at random and records it in seasonTable under the
     * current seasonSlot: games played, win and loss bit sets, points, total score, and a
     * per-opponent entry.
     */
    public static void simulateCupMatch(int teamA, int teamB) {
        int rowA = GameEngine.seasonTeams[teamA];
        int rowB = GameEngine.seasonTeams[teamB];

        // randomRange(1, 2) is an even coin flip: 1 makes teamA the winner and 2 makes teamB the
        // winner.
        int v = randomRange(1, 2);

        // Index 0 counts games and index 7 accumulates seasonDay shifted left by 8 for both teams.
        // The winner gains 2 at index 4 and sets the loser's bit at index 1, and the loser sets
        // the winner's bit at index 2.
        GameEngine.seasonTable[rowA][0][GameEngine.seasonSlot] += 1;
        GameEngine.seasonTable[rowB][0][GameEngine.seasonSlot] += 1;
        GameEngine.seasonTable[rowA][7][GameEngine.seasonSlot] += GameEngine.seasonDay << 8;
        GameEngine.seasonTable[rowB][7][GameEngine.seasonSlot] += GameEngine.seasonDay << 8;

        if (v == 1) {
            GameEngine.seasonTable[rowA][1][GameEngine.seasonSlot] |= 1 << rowB;
            GameEngine.seasonTable[rowA][4][GameEngine.seasonSlot] += 2;
            GameEngine.seasonTable[rowB][2][GameEngine.seasonSlot] |= 1 << rowA;
            int winScore = randomRange(10, 216);
            GameEngine.seasonTable[rowA][6][GameEngine.seasonSlot] += winScore;
            // The per-opponent slot at 8 plus the opponent's row stores the score shifted left by
            // 17 with the day's low byte in bits 8..15. The winner scores 10..216.
            GameEngine.seasonTable[rowA][(rowB + 8)][GameEngine.seasonSlot] = (winScore << 17 | (GameEngine.seasonDay & 0xFF) << 8);
            // The loser scores between 5 and one below the winner. With the minimum winning score
            // of 10, the loser gets 5..9.
            int loseScore = randomRange(5, winScore - 1);
            GameEngine.seasonTable[rowB][6][GameEngine.seasonSlot] += loseScore;
            GameEngine.seasonTable[rowB][(rowA + 8)][GameEngine.seasonSlot] = (loseScore << 17 | (GameEngine.seasonDay & 0xFF) << 8);
        } else {
            GameEngine.seasonTable[rowB][1][GameEngine.seasonSlot] |= 1 << rowA;
            GameEngine.seasonTable[rowB][4][GameEngine.seasonSlot] += 2;
            GameEngine.seasonTable[rowA][2][GameEngine.seasonSlot] |= 1 << rowB;
            int winScore = randomRange(10, 216);
            GameEngine.seasonTable[rowB][6][GameEngine.seasonSlot] += winScore;
            GameEngine.seasonTable[rowB][(rowA + 8)][GameEngine.seasonSlot] = (winScore << 17 | (GameEngine.seasonDay & 0xFF) << 8);
            int loseScore = randomRange(5, winScore - 1);
            GameEngine.seasonTable[rowA][6][GameEngine.seasonSlot] += loseScore;
            GameEngine.seasonTable[rowA][(rowB + 8)][GameEngine.seasonSlot] = (loseScore << 17 | (GameEngine.seasonDay & 0xFF) << 8);
        }
    }


    /**
     * Projects count+1 points, three ints each, through a yaw then a pitch rotation and a divide
     * by depth, and draws count line segments between consecutive points. The results go into the
     * shared GameEngine.projected array in the same three-int stride.
     */
    public static void drawPerspective(Dashboard g, int[] pts, int count, int color, int pitch, int yaw, int depth) {
        // Each pair of lookups masks the angle to 0..255, and the second of the pair reads 64
        // entries ahead, so both terms of a rotation come from one table. The pitch terms are
        // shifted right by 8 and the yaw terms by 2.
        int cc = GameEngine.sineTable[(pitch & 0xFF)] >> 8;
        int cs = GameEngine.sineTable[(pitch + 64 & 0xFF)] >> 8;
        int bc = GameEngine.sineTable[(yaw & 0xFF)] >> 2;
        int bs = GameEngine.sineTable[(yaw + 64 & 0xFF)] >> 2;

        int[] screen = GameEngine.projected;
        for (int p = 0; p < count + 1; p++) {
            int X = pts[(p * 3)];
            // y is measured from 202 before rotation, so the yaw turns around that line and not
            // around the origin.
            int Y = pts[(p * 3 + 1)] - 202;
            int Z = pts[(p * 3 + 2)];

            int xp1 = X * bc - Y * bs >> 8;
            int yp1 = X * bs + Y * bc;

            // z is shifted left by 6 so its scale matches the rotated x term before the pitch
            // rotation mixes them.
            Z <<= 6;

            int xp2 = Z * cc + xp1 * cs;
            int yp2 = xp1 * cc - Z * cs;
            int yp3 = depth + yp2;

            // A point is discarded, marked with Integer.MIN_VALUE, when its depth is below 524288.
            // Every point except the first is also discarded when its source y is 0 or less. Any
            // segment touching a discarded point is skipped below.
            if ((yp3 < 524288) || ((p != 0) && (pts[(p * 3 + 1)] <= 0))) {
                screen[(p * 3)] = Integer.MIN_VALUE;
            } else {
                // Screen x comes from the yaw-rotated y term and screen y from the pitch-rotated
                // term, each scaled by viewScale over depth. They are offset by half of viewScale
                // and half of viewHeight respectively.
                screen[(p * 3)] = (GameEngine.viewScale * yp1 / yp3 + (GameEngine.viewScale / 2));

                screen[(p * 3 + 1)] = (GameEngine.viewScale * xp2 / yp3 + (GameEngine.viewHeight / 2));
            }
        }
        g.setColor(color);

        for (int seg = 0; seg < count; seg++) {
            if ((screen[(seg * 3)] != Integer.MIN_VALUE) && (screen[((seg + 1) * 3)] != Integer.MIN_VALUE)) {
                g.drawLine(screen[(seg * 3)], screen[(seg * 3 + 1)], screen[((seg + 1) * 3)], screen[((seg + 1) * 3 + 1)]);
            }
        }
    }

    /**
     * Enters a state and runs its entry action. prevState records the state being left, and the
     * loop lets state 9 hand straight on to 36 or 10 in the same call; prevState is updated again
     * on that pass. States without a case only change state and prevState.
     */
    public static void setState(int next) {
        while (true) {

            GameEngine.prevState = GameEngine.state;
            GameEngine.state = (next);

            switch (next) {
                case 1:
                case 2:
                case 3:
                case 27:
                case 28:
                case 30:
                case 31:
                case 34:
                    // These states turn on camera following, so tick's camera easing tracks the
                    // ball or the chosen fielder.
                    GameEngine.followBall = 1;
                    return;
                case 5:
                    GameEngine.followBall = 0;
                    DrawUtil.refreshScoreboard(true);
                    return;
                case 6:
                case 7:
                    GameEngine.followBall = 0;
                    GameEngine.keeper[6] = 6;
                    GameEngine.keeper[7] = 0;
                    GameEngine.keeper[8] = 2;
                    return;
                // Entering 9 resets the swing counter. If the swing threshold has already been
                // reached, the method moves straight to 36 (batter walk) or to 10 (shot), using
                // the same rule as tick's case 9. Otherwise it falls into the next group and only
                // turns following off.
                case 9:
                    GameEngine.followBall = 0;
                    GameEngine.swingTimer = 0;
                    if (GameEngine.swingDelay - GameEngine.batter[16] <= 0) {
                        if (GameEngine.batter[16] > 0) {
                            GameEngine.batter[6] = 18;
                            GameEngine.batter[7] = 0;
                            next = 36;
                            continue;
                        }
                        GameEngine.ball[10] = 0;
                        GameEngine.batter[6] = GameEngine.shotAnims[(GameEngine.shotType * 6 + 3)];
                        GameEngine.batter[7] = 0;
                        next = 10;
                        continue;
                    }
                case 8:
                case 33:
                case 15:
                case 36:
                case 25:
                case 26:
                case 29:
                    GameEngine.followBall = 0;
                    return;
                // Entering 22 restarts its timer and then falls through to the shared hold
                // handling, which clears the keys.
                case 22:
                    GameEngine.stateStart = GameEngine.frame;
                case 12:
                case 19:
                case 21:
                    GameEngine.keys = 0;
                    // For 19 and 22, a nextState equal to the state being entered is replaced by
                    // returnState, so the hold does not lead back into itself. Following is then
                    // turned on.
                    if ((GameEngine.state == 19) || (GameEngine.state == 22)) {
                        if (GameEngine.state == GameEngine.nextState) {
                            GameEngine.nextState = GameEngine.returnState;
                        }
                        GameEngine.followBall = 1;
                    }
                    break;
                case 10:
                    GameEngine.followBall = 0;
                    GameEngine.batter[7] = 0;
                    return;
                // Entering the replay moves one step forward. With a pending review it instead
                // restarts at replayLast. A running replay begins the new step; otherwise
                // resumeReplay is called.
                case 32:
                    GameEngine.followBall = 0;
                    GameEngine.stateStart = GameEngine.frame;
                    if (GameEngine.reviewPending) {
                        GameEngine.replayStarted = 1;
                        GameEngine.replayStep = GameEngine.replayLast;
                    } else {
                        GameEngine.replayStep += 1;
                    }
                    GameEngine.stateStart = GameEngine.frame;
                    if (GameEngine.replayStarted != 0) {
                        GameEngine.beginReplayStep();
                        return;
                    }
                    GameEngine.resumeReplay();
                    return;
                case 35:
                    GameEngine.stateStart = (GameEngine.frame);
                    GameEngine.followBall = 0;
                    DrawUtil.refreshScoreboard(true);
                    return;
                // Entering 38 or 39 clears bit 0 of entry 11 for fielders 2..10, since AND with -2
                // keeps every other bit, and turns following on.
                case 38:
                case 39:
                    for (int i = 2; i < 11; i++) {
                        GameEngine.fielders[i][11] &= -2;
                    }
                    GameEngine.followBall = 1;
                    break;
            }
            return;
        }
    }

    /**
     * Predicts where a hit ball will come down near a fielder or reach the boundary, and stores
     * that point and a short lead along the ball's velocity in trajectory. A ball flagged at index
     * 11, as after a catch, is left alone.
     */
    public static void updateCamera() {
        if (GameEngine.ball[11] != 0) return;

        // Steps a 13-value copy so that the real ball is not advanced. followBall is forced to 1
        // during the preview and restored afterwards.
        for (int i = 0; i < 13; i++) {
            GameEngine.ballPreview[i] = GameEngine.ball[i];
        }
        int follow = GameEngine.followBall;

        GameEngine.followBall = 1;
        int step;


        // steps a copy of the ball until it nears a fielder or leaves the field
        for (step = 1; ; step++) {
            GameEngine.stepBall(GameEngine.ballPreview);
            // Compares the raw fixed-point height, so the test holds only when the integer part of
            // the height is 0 or below. The landing point is recorded on every such step.
            if (GameEngine.ballPreview[2] <= 200) {
                GameEngine.trajectory[0][0] = (GameEngine.ballPreview[0] >> 16);
                GameEngine.trajectory[0][1] = (GameEngine.ballPreview[1] >> 16);

                int[] preview = GameEngine.ballPreview;
                boolean nearFielder = false;

                // The search radius grows by 36 per step and is compared squared. For example,
                // step 5 gives 280, so fielders within 280 units (78400 squared) count as near.
                int reach = 100 + step * 36;
                reach *= reach;

                int x = preview[0] >> 16;
                int y = preview[1] >> 16;
                for (int i = 2; i < 11; i++) {
                    int dx = GameEngine.fielders[i][0] - x;
                    int dy = GameEngine.fielders[i][1] - y;

                    if (dx * dx + dy * dy <= reach) {
                        nearFielder = true;
                        break;
                    }
                }
                if ((nearFielder)
                        || (DrawUtil.reachedBoundary(GameEngine.ballPreview))) {
                    break;
                }
            }
        }
        GameEngine.followBall = follow;
        // This loop runs once. trajectory[1] is the landing point plus ten times the real ball's
        // velocity, shifted right by 16 to integer units.
        for (int i = 1; i < 2; i++) {
            GameEngine.trajectory[1][0] = (GameEngine.trajectory[0][0] + (10 * GameEngine.ball[3] >> 16));
            GameEngine.trajectory[1][1] = (GameEngine.trajectory[0][1] + (10 * GameEngine.ball[4] >> 16));
        }
    }

    /**
     * Nine-slice tiling: the first row of cell items sets the column widths, the first column sets
     * the row heights, and the middle row and column are repeated to fill h and w. The edge cells
     * are pinned to the far sides. With cols or rows of 1, only the first column or row is used.
     */
    private static void layoutGrid(int slot, int x, int y, int w, int h, int cols, int rows, int scrollY) {
        int[] colWidths = {
                0, 0, 0
        };

        int[] rowHeights = {
                0, 0, 0
        };


        int item = slot + 2;

        // Measuring pass: each cell item's size comes from DrawUtil.itemSize, so the cells are
        // laid end to end in layoutData in row-major order.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (row == 0) {
                    colWidths[col] = ImageUtil.cellWidth(item);
                }
                if (col == 0) {
                    rowHeights[row] = ResourceUtil.cellHeight(item);
                }
                item += DrawUtil.itemSize(item);
            }
        }

        // Drawing pass. It restarts at the first cell item, and each repeat of a row rewinds to
        // that row's first item.
        item = slot + 2;
        int cy = y;

        for (int row = 0; row < rows; row++) {
            int n = 1;
            if (row == 1) {
                // The middle row repeats (h minus the top and bottom heights) divided by the
                // middle height, plus one, times. For example, h 100 with heights 10, 20 and 10
                // repeats it 5 times, overdrawing past the bottom edge, which the bottom row then
                // covers.
                n = (h - (rowHeights[0] + rowHeights[2])) / rowHeights[1] + 1;
            }
            int rowStart = item;
            for (int i = n; i > 0; i--) {
                // n holds the repeat count only until the loop copies it into i; from here it is
                // the x cursor for the row.
                n = x;
                item = rowStart;

                for (int col = 0; col < cols; col++) {
                    int m = 1;
                    if (col == 1) {
                        m = (w - (colWidths[0] + colWidths[2])) / colWidths[1] + 1;
                    }
                    for (int jj = m; jj > 0; jj--) {
                        drawItem(item, false, n, cy, colWidths[col], rowHeights[row], 0, scrollY);

                        n += colWidths[col];
                    }

                    // After the middle column, x jumps to w minus the right column's width, so the
                    // right edge is pinned regardless of how far the repeats reached.
                    if (col == 1) {
                        n = x + w - colWidths[2];
                    }
                    item += DrawUtil.itemSize(item);
                }

                cy += rowHeights[row];
            }

            // After the middle rows, y jumps to h minus the bottom row's height, pinning the
            // bottom edge the same way.
            if (row == 1) {
                cy = y + h - rowHeights[2];
            }
        }
    }

    /**
     * Draws a small map: a map sprite in the middle of the screen when mini is true, otherwise a
     * radar sprite at the lower right. A centre strip and dots for fielders 0..12 are placed by
     * scaling their positions by radius/6400, with y pointing up the screen.
     */
    public static void drawHud(Dashboard g, boolean mini) {

        int radius;
        int mx;
        int my;

        if (mini) {
            int w = GameEngine.mapSprite.width(0);
            radius = w >> 1;
            mx = my = (240 - w) / 2;
            mx += radius;
            my = 144 + radius;
            GameEngine.mapSprite.draw(g, mx - radius, 144, 0, 0, 0, 0);
        } else {
            radius = 28;
            mx = 210;
            // Sits the radar 57 pixels plus a 2-pixel gap above the softkey bar, measured from the
            // screen's 320-pixel height; my is then moved down to the radar's centre.
            my = 320 - GameEngine.softkeyHeight - 57 - 2;
            my += radius;
            GameEngine.radarSprite.draw(g, 182, my - radius, 0, 0, 0, 0);
        }

        g.setColor(13421772);
        // The strip runs plus and minus radius*1006/6400 around the centre. With radius 28 that is
        // 4, giving a 3 by 9 rectangle.
        g.fillRect(mx - 1, my - radius * 1006 / 6400 - 1, 3, my + radius * 1006 / 6400 - (my - radius * 1006 / 6400) + 1);

        g.setColor(8198939);
        // Fielders 11 and 12 are drawn in their own colour first; the loop then draws fielders
        // 0..10 in a second colour.
        g.fillRect(mx + GameEngine.fielders[11][0] * radius / 6400 - 1, my - GameEngine.fielders[11][1] * radius / 6400 - 1, 2, 2);

        g.fillRect(mx + GameEngine.fielders[12][0] * radius / 6400 - 1, my - GameEngine.fielders[12][1] * radius / 6400 - 1, 2, 2);

        g.setColor(2113216);
        for (int i = 0; i < 11; i++)
            g.fillRect(mx + GameEngine.fielders[i][0] * radius / 6400 - 1, my - GameEngine.fielders[i][1] * radius / 6400 - 1, 2, 2);
    }

    /**
     * Advances the keeper's animation. A finished animation 6 returns to animation 0. While
     * keeper[9] is set and the current animation has ended, the ball is stopped, and a hit ball
     * with ball[9] equal to 1 and no no-ball dismisses the striker.
     */
    private static void updateTimer() {
        GameEngine.keeper[7] += 1;
        if ((GameEngine.keeper[6] == 6) && (GameEngine.keeper[7] >= GameEngine.keeperFrames.frameCount(6))) {
            GameEngine.keeper[6] = 0;
            GameEngine.keeper[7] = 0;
        }
        if (GameEngine.keeper[9] != 0) {
            int ia = GameEngine.keeperFrames.frameCount(GameEngine.keeper[6]);
            if (GameEngine.keeper[7] >= ia) {
                GameEngine.ball[3] = 0;
                GameEngine.ball[4] = 0;
                GameEngine.ball[5] = 0;
                // The dismissal uses type 1, credits fielder 0, and counts progress slot 7 only
                // for the active mode's tracker. State 21 then shows message 3 before state 16.
                if ((GameEngine.ballHit) && (GameEngine.ball[9] == 1) && (!GameEngine.noBallCalled)) {
                    int li = ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.facing]);
                    GameEngine.notOut[GameEngine.battingTeam][li] = 0;
                    GameEngine.dismissalType[GameEngine.battingTeam][li] = 1;
                    GameEngine.outBatsman = GameEngine.facing;
                    GameEngine.wicketFell = true;
                    GameEngine.lastFielder = 0;
                    if (GameEngine.gameMode == 0) {
                        GameEngine.challengeProgress[7] += 1;
                    }
                    if (GameEngine.gameMode == 1) {
                        GameEngine.scenarioProgress[7] += 1;
                    }
                    GameEngine.stateStart = GameEngine.frame;
                    setState(21);
                    GameEngine.messageSign = -1;
                    GameEngine.messageId = 3;
                    GameEngine.nextState = 16;
                }
            }
        }
    }

    /**
     * Starts an innings set: the batting side follows the player's role, fielder offsets get fresh
     * random positions, and pitch wear and all per-team counts are zeroed. Callers that preset
     * scores must do so after this call.
     */
    public static void resetRound() {
        if (GameEngine.playerRole == 0) {
            GameEngine.battingTeam = 1;
        } else {
            GameEngine.battingTeam = 0;
        }
        GameEngine.firstBatting = GameEngine.battingTeam;
        for (int i = 0; i < 4; i++) {
            // randomRange(1, 60) - 30 gives -29..30, so each offset lands at x 71..130 and y
            // 701..760.
            GameEngine.fielderOffsets[i][0] = (100 + randomRange(1, 60) - 30);
            GameEngine.fielderOffsets[i][1] = (730 + randomRange(1, 60) - 30);
        }
        // The step of 2 visits entries 0 and 2 only, mirroring them to negative x.
        for (int i = 0; i < 3; i += 2) {
            GameEngine.fielderOffsets[i][0] = (-GameEngine.fielderOffsets[i][0]);
        }
        GameEngine.pitchWear[0][0] = 0;
        GameEngine.pitchWear[0][1] = 0;
        GameEngine.pitchWear[1][0] = 0;
        GameEngine.pitchWear[1][1] = 0;
        GameEngine.innings = 0;
        for (int p = 0; p < 2; p++) {
            GameEngine.wickets[p] = 0;
            GameEngine.teamRuns[p] = 0;
            GameEngine.oversDone[p] = 0;
            GameEngine.ballsInOver[p] = 0;
            GameEngine.sixes[p] = 0;
            GameEngine.fours[p] = 0;
        }
        DrawUtil.resetFielders();
        // Only in modes 5 and above with player role 1, the first batsman is taken from position 2
        // of the batting team's order.
        if ((GameEngine.gameMode >= 5) && (GameEngine.playerRole == 1)) {
            GameEngine.batsmen[0] = GameEngine.teamOrder[GameEngine.battingTeam][2];
        }
    }

    /**
     * Converts a meter reading into 0..255 using segments as pairs of position and flag. s0 tracks
     * the last boundary at or below p and s1 is the first one above it. The value rises toward a
     * flagged boundary and falls away from one.
     */
    public static int findSegment(int p) {
        int s0 = 0;
        for (int s1 = 0; s1 < GameEngine.segmentCount; s1++) {
            if (p >= GameEngine.segments[(s1 << 1)]) {
                s0 = s1;
            } else {
                // With only the upper boundary flagged, the value ramps up. For example,
                // boundaries 0 (unflagged) and 100 (flagged) with p=50 give (50 shifted left by 8)
                // / 100 = 128.
                if (GameEngine.segments[((s1 << 1) + 1)] == 1) {
                    // When both surrounding boundaries are flagged the whole span counts as full,
                    // and the method returns 255.
                    if (GameEngine.segments[((s0 << 1) + 1)] == 1) return 255;
                    return (p - GameEngine.segments[(s0 << 1)] << 8) / (GameEngine.segments[(s1 << 1)] - GameEngine.segments[(s0 << 1)]);
                }
                // With only the lower boundary flagged, the ramp runs downward: the same 0 to 100
                // span with p=25 would give (75*256)/100 = 192.
                if (GameEngine.segments[((s0 << 1) + 1)] == 1) {
                    return (GameEngine.segments[(s1 << 1)] - p << 8) / (GameEngine.segments[(s1 << 1)] - GameEngine.segments[(s0 << 1)]);
                }
                return 0;
            }
        }
        // A reading at or beyond the last boundary never finds an s1 above it and gives 0, as does
        // a span with neither boundary flagged.
        return 0;
    }

    /**
     * Releases audio and drops the references to match images, sprites and per-match arrays. tick
     * or drawing code that reads these fields afterwards would meet nulls until they are loaded
     * again. System.gc only requests a collection.
     */
    public static void releaseResources() {
        GameEngine.releaseAudio();
        GameEngine.wearImage = null;
        GameEngine.crowdImage = null;
        GameEngine.ball = null;
        GameEngine.ballPreview = null;
        GameEngine.shotAnims = null;
        GameEngine.pitchImage = null;
        GameEngine.skyImage = null;
        GameEngine.boardImage = null;
        GameEngine.stumpsImage = null;
        GameEngine.bailsImage = null;
        GameEngine.shadowImage = null;
        GameEngine.batImage = null;
        GameEngine.padImage = null;
        GameEngine.helmetImage = null;
        GameEngine.camera = null;
        GameEngine.batter = null;
        GameEngine.keeper = null;
        GameEngine.bowlerAnim = null;
        GameEngine.umpireImage = null;
        GameEngine.scoreImage = null;
        GameEngine.meterImage = null;
        GameEngine.arrowImage = null;
        GameEngine.fielderImage = null;
        GameEngine.keeperImage = null;
        GameEngine.runnerImage = null;
        GameEngine.ballImage = null;
        GameEngine.markerImage = null;
        GameEngine.trailImage = null;
        GameEngine.keeperFrames = null;
        GameEngine.batsmanSprite = null;
        GameEngine.iconSprite = null;
        GameEngine.logoSprite = null;
        GameEngine.hudSprite = null;
        GameEngine.digitSprite = null;
        GameEngine.badgeSprite = null;
        GameEngine.buttonSprite = null;
        GameEngine.mapSprite = null;
        GameEngine.radarSprite = null;
        GameEngine.flagSprite = null;
        GameEngine.cursorSprite = null;
        GameEngine.panelSprite = null;
        GameEngine.frameSprite = null;
        if (GameEngine.teamSprites != null) {
            for (int i = 0; i < 2; i++) {
                GameEngine.teamSprites[i] = null;
            }
        }
        GameEngine.teamSprites = null;
        GameEngine.fielders = null;
        GameEngine.fielderAnims = null;
        GameEngine.trajectory = null;
        GameEngine.crowdAnim = null;

        System.gc();
    }

    /**
     * Detects the ball crossing y 1006 between its previous position (index 7) and its current one
     * (index 1). It interpolates the crossing point and, inside a 41-unit wide and 79-unit high
     * window, flags the stumps hit and dismisses the striker unless a no-ball is called.
     */
    private static void checkGoal() {
        // Adding 8 before shifting right by 16 rounds the raw fixed-point value very slightly
        // upward; the crossing counts only on the frame where the previous position is still
        // before the line.
        if ((GameEngine.ball[1] + 8 >> 16 >= 1006) && (GameEngine.ball[7] + 8 >> 16 < 1006)) {
            // 65929216 is 1006 shifted left by 16, the same line expressed in the fixed-point
            // units of the ball array.
            int[] pos = interpolatePos(65929216);

            if ((pos[0] >> 16 >= -20) && (pos[0] >> 16 <= 20)
                    && (pos[1] >> 16 <= 79)) {
                // On a no-ball the stumps still show as hit and the sound plays, but no wicket or
                // dismissal is recorded.
                if (!GameEngine.noBallCalled) {
                    GameEngine.wicketFell = true;
                    int li = ImageUtil.playerSlot(GameEngine.batsmen[GameEngine.facing]);
                    GameEngine.notOut[GameEngine.battingTeam][li] = 0;
                    GameEngine.dismissalType[GameEngine.battingTeam][li] = 0;
                    GameEngine.outBatsman = GameEngine.facing;
                }
                GameEngine.stumpsHit = true;
                GameEngine.stumpsY = GameEngine.ball[1];
                ImageUtil.playSound(6, 0);
                // The sign of the crossing x picks which side the bails fall to, and bailFrame
                // restarts their animation.
                if (pos[0] > 0)
                    GameEngine.bailSide = 2;
                else {
                    GameEngine.bailSide = 1;
                }
                GameEngine.bailFrame = 0;
            }
        }
    }

    /**
     * Switches the current locale when id is valid and names are loaded. Loaded channels without
     * flag bit 0x40 are reloaded with switching set, and a different font above id 1 is loaded.
     * The result is whether the current locale now equals id, so an out-of-range id returns false
     * and the same id returns true without reloading.
     */
    private static boolean selectLocale(int id) {
        int before = GameEngine.textEngine().currentLocale;
        if ((GameEngine.textEngine().localeNames != null) && (id >= 0) && (id < GameEngine.textEngine().localeCount))
            GameEngine.textEngine().currentLocale = id;
        if (GameEngine.textEngine().currentLocale != before) {
            GameEngine.textEngine().switching = true;
            for (int channelId = 1; channelId < GameEngine.textEngine().channelCount; channelId++) {
                if ((ImageUtil.isLoaded(channelId)) && ((GameEngine.textEngine().channelFlags[channelId] & 0x40) == 0)) {
                    ImageUtil.load(channelId);
                }
            }

            GameEngine.textEngine().switching = false;
            if ((GameEngine.textEngine().localeFonts[GameEngine.textEngine().currentLocale] != GameEngine.textEngine().localeFonts[before]) && (GameEngine.textEngine().localeFonts[GameEngine.textEngine().currentLocale] > 1)) {
                GameEngine.textEngine().loadFont(GameEngine.textEngine().localeFonts[GameEngine.textEngine().currentLocale]);
            }
        }
        return GameEngine.textEngine().currentLocale == id;
    }

    /**
     * Linearly interpolates the ball's x and z at the y value refY. The previous position (indices
     * 6..8) is the base, and the step is scaled by how far the current y lies from refY.
     */
    public static int[] interpolatePos(int refY) {
        int[] res = new int[2];

        int dy = GameEngine.ball[1] - refY;
        int dYBase = GameEngine.ball[1] - GameEngine.ball[7];
        // The y span is used with its low 8 bits dropped. A span under 256 raw units is replaced
        // by 256 so the divisor becomes 1 instead of 0.
        if (dYBase >> 8 == 0) dYBase = 256;

        int sx = GameEngine.ball[0] - GameEngine.ball[6] >> 8;
        int sz = GameEngine.ball[2] - GameEngine.ball[8] >> 8;

        // Both deltas are shifted right by 8 before the multiply, which keeps the product within
        // int range for fixed-point positions.
        int mpx = sx * (dy / (dYBase >> 8)) + GameEngine.ball[6];
        int mpz = sz * (dy / (dYBase >> 8)) + GameEngine.ball[8];

        res[0] = mpx;
        res[1] = mpz;

        return res;
    }

    /**
     * Reads five settings bytes from record 99. settings[1] equal to 0 turns sound on and
     * settings[2] equal to 0 turns vibration on. Returns false when the record is missing or
     * reading throws.
     */
    public static boolean loadSettings() {
        boolean success = true;
        try {
            byte[] data;
            if ((data = GameEngine.readRecord(99)) != null) {
                GameEngine.settings[0] = data[0];
                GameEngine.settings[1] = data[1];
                GameEngine.settings[2] = data[2];
                GameEngine.settings[3] = data[3];
                GameEngine.settings[4] = data[4];
                setSoundEnabled(GameEngine.settings[1] == 0);

                GameEngine.vibrationEnabled = GameEngine.settings[2] == 0;
            } else {
                // A missing record leaves settings as they were but turns vibration on. A thrown
                // exception leaves vibration as it was.
                success = false;
                GameEngine.vibrationEnabled = true;
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }


    /**
     * Switches to screen ni after clearing the keys. Loading screens 0, 3 and 5 reset the loader
     * to step -2 with 10 steps, pick load set 2, 1 or 3, and name the screen that follows as 1, 4
     * or 6.
     */
    public static void enterScreen(int ni) {
        int sn = GameEngine.screenId;

        GameEngine.keys = 0;
        GameEngine.screenId = ni;
        switch (ni) {
            case 0:
                GameEngine.loadStep = -2;
                GameEngine.loadSet = 2;
                GameEngine.loadSteps = 10;
                GameEngine.loadedScreen = 1;
                break;
            case 2:
                GameEngine.logoIndex = -1;
                GameEngine.logo = null;
                GameEngine.firstLogo = null;
                break;
            case 3:
                GameEngine.loadStep = -2;
                GameEngine.loadSet = 1;
                GameEngine.loadSteps = 10;
                GameEngine.loadedScreen = 4;
                break;
            // Screen 4 plays sound 13 on entry unless it was reached from screen 8.
            case 4:
                if (sn != 8) {
                    ImageUtil.playSound(13, 2);
                }
                break;
            case 5:
                GameEngine.loadStep = -2;
                GameEngine.loadSet = 3;
                GameEngine.loadSteps = 10;
                GameEngine.loadedScreen = 6;
                break;
            case 6:
                break;
            case 7:
                GameEngine.openMenu(0);
                break;
            // Screen 8 makes sure text channel 5 is loaded, initialises its list when it has no
            // items or a reload is forced, and resolves every label. It resets scroll and cursor,
            // selects item 0, and wraps labels 0 and 4 to the list width minus 10.
            case 8:
                if (!ImageUtil.isLoaded(5)) {
                    ImageUtil.load(5);
                }

                DrawUtil ev = GameEngine.moreGames;
                if ((ev.items == null) || (DrawUtil.forceReload))
                    ev.init();
                for (int i = 0; i < ev.labels.length; i++) {
                    ev.labels[i] = GameEngine.resolveText(ev.labelIds[i], null);
                }
                ev.prefix = "mnu";
                ev.scroll = 0;
                ev.visible = true;
                ev.cursor = 0;
                ev.select(0);

                GameEngine.setFont(ev.fonts[0]);

                ev.headerLines = ResourceUtil.wrapText(ev.labels[0], ev.width - 10);
                ev.footerLines = ResourceUtil.wrapText(ev.labels[4], ev.width - 10);
        }
    }


    /**
     * Applies only in mode 5 and returns true when it has taken control. A wicket opens menu 11
     * with message 503 or 504 depending on the player's role. In states 10, 11 and 4, the last
     * ball opens menu 15 and any other ball goes to bookkeeping.
     */
    public static boolean handleDefeat() {
        if (GameEngine.gameMode == 5) {
            if (GameEngine.wicketFell) {
                if (GameEngine.playerRole == 0) {
                    GameEngine.settings[15] = 503;
                    GameEngine.settings[16] = 0;
                } else {
                    GameEngine.settings[15] = 504;
                    GameEngine.settings[16] = 0;
                }
                GameEngine.openMenu(11);
                // state is assigned directly instead of through setState, so no entry action runs
                // and prevState keeps its earlier value.
                GameEngine.state = 4;
                return true;
            }
            // In any other state without a wicket it returns false and the caller carries on with
            // its usual path.
            if ((GameEngine.state == 10) || (GameEngine.state == 11) || (GameEngine.state == 4)) {
                if (GameEngine.ballsLeft == 1) {
                    GameEngine.state = 4;
                    GameEngine.openMenu(15);
                } else {
                    setState(11);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the payload offset of the first chunk whose two id bytes match idl and idh, or -1.
     * The scan starts at 4, after a 4-byte file header.
     */
    public static int findChunk(byte[] data, char idl, char idh) {
        // chunks: two id bytes, a little-endian length, then the payload
        for (int pos = 4; pos < data.length; pos += (data[(pos + 2)] & 0xFF | (data[(pos + 3)] & 0xFF) << 8) + 4)
            if ((data[pos] == (byte) idl) && (data[(pos + 1)] == (byte) idh)) {
                // pos+4 skips the chunk's own id and length. For example, a chunk at 4 with length
                // 258 has its payload at 8, and the next chunk starts at 266.
                return pos + 4;
            }
        return -1;
    }

    /**
     * Projects a field point and then re-expresses screenPos relative to the camera, so a point at
     * the camera position ends up at 120,160, the centre of the 240 by 320 screen.
     */
    public static void scrollBy(int hid, int vid, int rate) {
        ImageUtil.projectFieldView(hid, vid, rate);
        GameEngine.screenPos[0] += 120 - GameEngine.camera[0];
        GameEngine.screenPos[1] += 160 - GameEngine.camera[1];
    }

    /**
     * Restarts a meter with two unflagged boundaries at 0 and 255, so findSegment returns 0 for
     * any reading until other code installs flagged segments. The run time and pause counters
     * start from the current time.
     */
    public static void resetMeter(int kind) {
        GameEngine.segmentCount = 2;
        GameEngine.segments[0] = 0;
        GameEngine.segments[1] = 0;
        GameEngine.segments[2] = 255;
        GameEngine.segments[3] = 0;

        // The meter period is 3000 ms.
        GameEngine.meterPeriod = 3000L;

        GameEngine.meterId = kind;
        GameEngine.meterState = 1;

        GameEngine.meterStart = System.currentTimeMillis();
        GameEngine.meterPaused = 0L;
        GameEngine.meterElapsed = 0L;


        GameEngine.meterValue = 0;
    }

    /**
     * Sets the palette of the font for bank and colour, skipping the call when both match the last
     * pair. The font index is read from layoutSource at layoutEnd plus 6 bytes per bank.
     */
    public static void selectFont(int bank, int colour) {
        if ((bank != GameEngine.fontBank) || (colour != GameEngine.fontColour)) {
            GameEngine.fonts[(GameEngine.layoutSource[(GameEngine.layoutEnd + bank * 6)] & 0xFF)].usePalette(colour);
            GameEngine.fontBank = bank;
            GameEngine.fontColour = colour;
        }
    }

    /**
     * Sums glyph widths for len characters starting at offset, using the string's style taken from
     * the low six bits of fontStyle.
     */
    public static int measureText(ImageUtil s, int offset, int len) {
        FramesLike te = GameEngine.textEngine();

        int sum = 0;
        int style = s.fontStyle & 0x3F;

        for (int i = offset; i < offset + len; i++) {
            sum += te.glyphWidth(te.glyphIndex(s.charAt(i), style));
        }
        return sum;
    }

    /**
     * Line height is two unsigned header bytes at indices 3 and 4 plus a signed byte at index 2,
     * so a negative byte 2 shortens the line.
     */
    public static int lineHeight() {
        FramesLike te = GameEngine.textEngine();
        return (te.font.header[3] & 0xFF) + (te.font.header[4] & 0xFF) + te.font.header[2];
    }

    /**
     * Resets the clip to the full 240 by 320 screen before drawing. mirrored selects transform 2,
     * and unmirrored uses transform 0.
     */
    public static void drawBatsman(Dashboard g, int anim, int frame, boolean mirrored, int x, int y) {
        g.setClip(0, 0, 240, 320);

        int transform = 0;
        if (mirrored) {
            transform = 2;
        }

        GameEngine.batsmanSprite.drawFigure(g, x, y, anim, frame, 2, 0, transform);
    }


    /**
     * Returns an integer from min to max inclusive, or min when max is not above min.
     */
    public static int randomRange(int min, int max) {
        if (max <= min) return min;
        // Uses the low 16 bits of the generator modulo the range size. For example, randomRange(1,
        // 2) takes a value modulo 2 and adds 1, giving 1 or 2.
        return (GameEngine.nextRandom() & 0xFFFF) % (max + 1 - min) + min;
    }

    /**
     * Reads the /hdr header, picks a locale and loads text channel 1. A header with one locale
     * always uses it; otherwise the Force-Locale property decides how, unless preset names one
     * directly. Any exception makes it return false.
     */
    public static boolean loadLocale(int preset) {
        try {
            readTextHeader(ResourceUtil.readFile("/hdr"));

            int locale = preset;
            int chosen;
            if (GameEngine.textEngine().localeNames.length == 1) {
                chosen = 0;
            } else {
                String localeProp = getAppProperty("Force-Locale");
                String[] keys = new String[GameEngine.textEngine().localeNames.length];

                for (int i = 0; i < keys.length; i++)
                    keys[i] = new String(GameEngine.textEngine().localeNames[i]);
                // With no preset, the property sets the mode: missing or shorter than two
                // characters gives 2 (detect), "menu" gives 1, "auto-" plus a name gives 3, and
                // any other value gives 4 (match by name).
                if (preset == -1) {
                    int mode;
                    if (localeProp == null) {
                        mode = 2;
                    } else {
                        String forced = localeProp;
                        localeProp = forced = localeProp.toLowerCase().trim();

                        if (forced.length() < 2)
                            mode = 2;
                        else if (forced.equals("menu")) {
                            mode = 1;
                        } else {
                            if (forced.startsWith("auto-")) {
                                mode = 3;
                                localeProp = forced.substring(5);
                            } else {
                                mode = 4;
                            }
                        }
                    }
                    // shorten locale names to two letters where that stays unique
                    for (int i1 = 0; i1 < keys.length; i1++) {
                        if (keys[i1].length() > 2) {
                            String prefix = keys[i1].substring(0, 2);

                            boolean unique = true;
                            for (int i2 = 0; i2 < keys.length; i2++) {
                                if ((i1 != i2) && (keys[i2].startsWith(prefix))) {
                                    unique = false;
                                    break;
                                }
                            }
                            if (unique) keys[i1] = prefix;
                        }
                    }
                    // Modes 1, 2 and 3 try detection first. In mode 1 a detected index i becomes
                    // -1 - i; selectLocale rejects that negative value, so the current locale
                    // stays.
                    if ((mode == 2) || (mode == 3) || (mode == 1)) {
                        locale = DrawUtil.detectLocale(keys);
                        if ((mode == 1) && (locale >= 0)) {
                            locale = -1 - locale;
                        }
                    }
                    // Name matching accepts the first key the property starts with. For example,
                    // "de-at" matches a key shortened to "de". Mode 3 falls back to it when
                    // detection finds nothing, and mode 4 falls back to detection when matching
                    // finds nothing.
                    if ((mode == 4) || ((mode == 3) && (locale == -1))) {
                        for (int i1 = 0; i1 < keys.length; i1++) {
                            if (localeProp.startsWith(keys[i1])) {
                                locale = i1;
                                break;
                            }
                        }
                    }
                    if ((mode == 4) && (locale == -1)) {
                        locale = DrawUtil.detectLocale(keys);
                    }
                }
                chosen = locale;
            }
            // selectLocale's result is not checked, so an invalid choice still goes on to load
            // channel 1 under the current locale.
            selectLocale(chosen);

            ImageUtil.load(1);
            return true;
        } catch (Exception e) {
            // ignore
        }

        return false;
    }

    /**
     * Copies the bytes from layoutStart up to layoutEnd of layoutSource to the start of
     * layoutData, which is the buffer drawItem reads.
     */
    public static void copyLayout() {
        System.arraycopy(GameEngine.layoutSource, GameEngine.layoutStart, GameEngine.layoutData, 0, GameEngine.layoutEnd - GameEngine.layoutStart);
    }

    /**
     * Turns the literal string "NULL" from GameEngine.getProperty into a real null, so callers
     * such as loadLocale only need a null check.
     */
    public static String getAppProperty(String tag) {
        String tt = GameEngine.getProperty(tag);
        if (tt.equals("NULL")) {
            tt = null;
        }
        return tt;
    }

    /**
     * Measures the whole string, all length characters from offset 0.
     */
    public static int measureAll(ImageUtil s) {
        return measureText(s, 0, s.length);
    }

    /**
     * Disabling sound also stops anything playing now; enabling only sets the flag and starts
     * nothing.
     */
    public static void setSoundEnabled(boolean e) {
        GameEngine.sound.enabled = e;
        if (!e) GameEngine.sound.stop();
    }
}
