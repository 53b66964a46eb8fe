/*
 * Drives one computer-controlled player frame by frame: update() skips stunned or frozen players,
 * reads the top of a small decision stack, ticks timers, and lets checkSituation react to hits,
 * low blood or an empty gun. It then either runs the active action mode (jump, double jump,
 * platform hold, shooting) or steers toward the current decision's target. Apart from the initial
 * Idle that setPlayer pushes, every push here follows a pop, so the stack holds one current
 * decision. setPlayer must run before update, because update dereferences the player and setPlayer
 * derives jump reach from it. All steering goes through moveTowardRect, which shares targetRect,
 * waypoints, mode and inAction with the action modes and reads the map, hero and monster list from
 * GameCanvas.
 */
package Default;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class AI {
	/**
	 * Read from the global map when the class is initialized, so a map must already exist by then;
	 * grid2pixel, pixel2grid and the jump checks all depend on it.
	 */
	public static final int GridSize = GameCanvas.map.mapCellW;
	public static final int HalfGridSize = GridSize / 2;
	public static final int MaxJumpNum = 2;// 最大可连跳次数

	public static final byte DIR_LEFT = 0;
	public static final byte DIR_RIGHT = 1;

	/**
	 * Selects what runMode executes while inAction is true: 1 jump, 2 double jump, 3 platform
	 * hold, 4 shooting; -1 is set when an action ends.
	 */
	private int mode;// 当前动作模式
	/**
	 * Grid cell passed in through setMode; the jump modes steer toward its column, while
	 * holdPlatform reads index 0 as a DIR_LEFT/DIR_RIGHT flag from findNearestFreeCell.
	 */
	private int targetGrid[];// 指示当前动作的目标格子[x, y]
	private boolean inAction = false;// 是否正在执行动作


	/**
	 * Set from outside this class; checkSituation answers either flag with goAvoid and then clears
	 * both.
	 */
	public boolean isStrike = false;/// -----------------怪物击中玩家
	public boolean isBeStrike = false;///-----------------玩家控制的子弹击中怪物

	private int randomRoll = 0;/// < crazyThreshold 时发疯
	private int rollTimer = 0;
	private int rollInterval = 200;/// rollTimer 超过此值时重新生成 randomRoll

	private int crazyThreshold = 100;/// randomRoll < crazyThreshold 时发疯

	private int wanderTimer = 0;/// 自动巡逻时间间隔计时器
	private int wanderInterval = 200;/// > wanderInterval 重新决定巡逻行为

	private int hitRange = 30;

	private int shotInterval = 20;
	private int shotTimer = 0;
	/**
	 * shotTimer counts up on each updateTimers call and resets at shotLimit, which follows
	 * trackLimit during TrackHero or CaptureFlg and roamLimit during Roam.
	 */
	private int shotLimit = 0;
	private int trackLimit = 200;
	private int roamLimit = 20;
	private int jumpChance = 40;
	private int aggression = 70;/// aggression > chanceTotal - aggression 时为夺旗型（AiStyle 2）
	private int chanceTotal = 100;
	private int delayFrames = 5; ///------------------------------停留的帧数
	private int frameCount = 0;/// 射击帧计数器
	/**
	 * Counts calls to shootAndWait made at or past the 20-count burst; when it passes 1, it resets
	 * together with frameCount.
	 */
	private int stuckCount = 0;

	private Player player;
	private Rect targetRect;
	private int platformGrids[];// 包含平台格子坐标的容器
	/**
	 * Latest [direction, column, row] from findNearestFreeCell, refreshed in updateDecision while
	 * grounded; moveTowardRect hands it to holdPlatform as its target grid.
	 */
	private int nearestFreeCell[];
	// TODO 改为数据栈
	private Vector waypoints;
	/**
	 * Set in setPlayer: moveStep scales horizontal jump reach in the jump checks, ableJumpHeight
	 * is the double-jump height in pixels and jumpGridHeight is the same height in whole cells.
	 */
	private int moveStep;
	private int ableJumpHeight;
	private int jumpGridHeight;

	public byte AiStyle = 0;
	/**
	 * Incremented when a platform candidate repeats the newest waypoint while that waypoint is the
	 * only one; once above 10, update clears the waypoints.
	 */
	private int pathErrors;
	private Random random = new Random();

	// Decision 0x-------------逻辑

	static class Decision {
		public static final byte Idle = 0;
		public static final byte SmallDelay = 1;
		public static final byte Wander = 2;
		public static final byte GotoPos = 3;
		public static final byte DoubleJump = 4;
		public static final byte NormalJump = 5;
		public static final byte MoveDown = 6;
		// 2x---------------逻辑
		public static final byte CaptureFlg = 0x1e;
		public static final byte TrackHero = 0x1f;
		public static final byte CrazyAttack = 0x20;
		public static final byte Fire = 0x1d;
		public static final byte Roam = 0x21;
		public static final byte CatchItem = 0x22;
		public static final byte Avoid = 0x23;
		public static final byte Platform = 0x24;
		/**
		 * type selects how updateDecision and handleDecision treat the entry; params (x, y, w, h)
		 * or rectData carry its target rectangle.
		 */
		public byte type;
		public int[] params;
		public Rect rectData;

		/**
		 * Returns a label for only five of the types; any other code, including the 0x1d to 0x24
		 * group, yields an empty string.
		 */
		public static String toString(byte _type) {
			String des = "";
			switch (_type) {
			case Idle:
				des = "Idle";
				break;
			case SmallDelay:
				des = "SmallDelay";
				break;
			case GotoPos:
				des = "GotoPos";
				break;
			case DoubleJump:
				des = "DoubleJump";
				break;
			case MoveDown:
				des = "MoveDown";
				break;
			}
			return des;
		}
	};

	// DecisionStack

	class DecisionStack {
		/**
		 * Fixed array of preallocated entries; stackDepth is the number in use, and the top entry
		 * sits at stackDepth - 1.
		 */
		public static final int MaxDecisionNum = 10;
		public Decision[] decisionStack = new Decision[MaxDecisionNum];
		public int stackDepth = 0;

		/**
		 * Fills every slot up front, so push writes into an existing entry and pop swaps in a
		 * fresh one.
		 */
		private DecisionStack() {
			for (int i = 0; i < decisionStack.length; i++) {
				decisionStack[i] = new Decision();
			}
		}

		/**
		 * Replaces slot i with a fresh entry and lowers the depth without shifting the entries
		 * above it; it acts only while the depth is 1 to 9 and i is below the depth, and then
		 * returns true.
		 */
		public boolean deletDecision(int i) {
			if (stackDepth > 0 && stackDepth < MaxDecisionNum) {
				if (i <= stackDepth - 1) {
					decisionStack[i] = null;
					decisionStack[i] = new Decision();
					stackDepth--;
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		/**
		 * Copies param into the slot at index stackDepth, one above the current top; null clears
		 * that slot's params.
		 */
		public void setTarget(int[] param) {
			if (param != null) {
				decisionStack[stackDepth].params = new int[param.length];
				System.arraycopy(param, 0,
						decisionStack[stackDepth].params, 0, param.length);
			} else {
				decisionStack[stackDepth].params = null;
			}

		}

		/**
		 * Copies params so that later changes to the caller's array do not reach the entry, while
		 * the Rect reference is stored as given; returns false and changes nothing when all 10
		 * slots are in use.
		 */
		public boolean pushDecision(byte _type, int[] params, Rect rect) {
			// 栈满则不做操作
			if (stackDepth >= MaxDecisionNum) {
				return false;
			}
			decisionStack[stackDepth].type = _type;
			if (params != null) {
				decisionStack[stackDepth].params = new int[params.length];
				System.arraycopy(params, 0, decisionStack[stackDepth].params,
						0, params.length);
			} else {
				decisionStack[stackDepth].params = null;
			}

			decisionStack[stackDepth].rectData = rect;
			stackDepth++;

			return true;
		}

		/**
		 * Replaces the top entry with a fresh one; it acts only while the depth is between 1 and
		 * 9, so an empty stack is left alone.
		 */
		public void popDecision() {
			Debug("Pop out");
			if (stackDepth > 0 && stackDepth < MaxDecisionNum) {
				decisionStack[stackDepth - 1] = null;
				decisionStack[stackDepth - 1] = new Decision();
				stackDepth--;
			}
		}

		/**
		 * Returns the top entry itself, not a copy, or null when the stack is empty.
		 */
		public Decision getCurrDecision() {
			Debug("statckDepth = " + stackDepth);
			if (stackDepth < 1) {
				return null;
			}
			return decisionStack[stackDepth - 1];
		}

		public int count() {
			return stackDepth;
		}
	};

	private DecisionStack decisions = new DecisionStack();// 决策栈
	private Decision currDecision;

	private boolean decisionPending = true;// 是否需要重新决策

	private boolean jumpStarted = false;// 是否已开始跳跃，用于判断跳跃状态的结束
	/**
	 * Counts calls made under a SmallDelay decision; it resets to 0 when the delay ends.
	 */
	private int smallDelayCount;
	private boolean reachedFirst = false; // 是否到达第一目标点，用于飞行敌人的移动

	/**
	 * Hover targets built by chooseRandomJump as [x, y, w, h] pixel rects; flyRectCurrent points
	 * to one of them, and followFlyGround visits it first and then the other, telling them apart
	 * by reference.
	 */
	private int flyRectA[];
	private int flyRectB[];
	private int flyRectCurrent[];

	/**
	 * Only allocates targetRect; tuning comes from setAI and the player from setPlayer.
	 */
	public AI(byte aiStyle) {
		targetRect = new Rect();
	}

	/**
	 * Overwrites every tuning value with a fixed preset for style 2 or style 1; any other style
	 * keeps the current values.
	 */
	public void setAI(byte aiStyle) {
		AiStyle = aiStyle;
		switch (AiStyle) {
		case 2:
			jumpChance = 20;
			aggression = 80;
			chanceTotal = 100;
			delayFrames = 4;

			shotInterval = 40;
			trackLimit = 10;
			roamLimit = 10;
			hitRange = 30;
			crazyThreshold = 20;
			this.wanderInterval = 20;
			rollInterval = 10;
			break;
		case 1:
			jumpChance = 10;
			aggression = 80;
			chanceTotal = 100;
			delayFrames = 5;

			shotInterval = 20;
			trackLimit = 20;
			roamLimit = 20;
			hitRange = 30;
			crazyThreshold = 10;
			this.wanderInterval = 20;
			rollInterval = 30;
			break;
		default:
			break;
		}
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * Stores the player and derives jump reach from it. For example, a double-jump height of -50
	 * gives ableJumpHeight 50 and, with 16-pixel cells, jumpGridHeight 3. An exception there is
	 * printed and Idle is still pushed, and each call pushes another entry.
	 */
	public void setPlayer(Player pl) {
		this.player = pl;
		int hUp = 0;// 上跳高度
		int hDown = 0;// 下跳高度
		int d = 0;// 水平距离
		try {
			hUp = player.get_able_jump(MaxJumpNum);
			Debug("able Y: " + hUp);
			moveStep = 16;
			hDown = Math.abs(player.speed * 8);
			ableJumpHeight = Math.abs(hUp);
			jumpGridHeight = ableJumpHeight / GridSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 放置初始决策“空闲”
		decisions.pushDecision(Decision.Idle, null, null);
	}

	/**
	 * Advances the shot, roll and wander counters once per call; nothing advances in blue mode,
	 * and only shotTimer advances while there is no current decision.
	 */
	private final void updateTimers() {
		if (Common.isBlueMode) {
			return;
		}
		shotTimer++;
		// 发疯计时器
		if (currDecision == null) {
			return;
		}
		// shotLimit keeps its last value for any other decision type.
		if (currDecision.type == Decision.TrackHero
				|| currDecision.type == Decision.CaptureFlg) {
			shotLimit = trackLimit;
		} else if (currDecision.type == Decision.Roam) {
			shotLimit = roamLimit;
		}

		if (shotTimer >= shotLimit) {
			Common.getRandomNum(0, 100);
			shotTimer = 0;
		}
		// randomRoll is redrawn on the call after rollTimer passes rollInterval; with the style 1
		// preset of 30 that happens every 31 calls, and checkSituation compares the result with
		// crazyThreshold.
		rollTimer++;
		if (rollTimer > rollInterval) {
			randomRoll = Common.getRandomNum(0, 100);
			rollTimer = 0;
		}
		wanderTimer++;
		if (wanderTimer >= wanderInterval) {
			Common.getRandomNum(0, 100);
			wanderTimer = 0;
		}
	}

	/**
	 * Per-frame entry point; hurt type 1 or ice state stops everything for the frame, including
	 * frameCount.
	 */
	public void update() {
		// 怪物眩晕时不做决策
		if (player.getHurtType() == 0x1) {
			return;
		}
		// 怪物冰冻时不做决策
		if (player.is_iceState()) {
			return;
		}

		// For hurt type 2 the controls are set from the facing flag (2 when true, 4 otherwise)
		// before the normal decision steps run.
		if (player.getHurtType() == 2) {
			if (player.actor.get_isFaceX()) {

				player.set_control(2);
			} else {
				player.set_control(4);
			}
		}

		// Past 10 path errors the waypoint history is dropped, so the platform search starts over.
		if (pathErrors > 10) {
			waypoints.removeAllElements();
			pathErrors = 0;
		}
		currDecision = decisions.getCurrDecision();
		if (currDecision != null) {
			Debug("Decision :" + AiStyle + currDecision.type);
		}
		// Assumes a transition is needed; checkSituation clears this when it has already picked an
		// action, which skips handleDecision.
		decisionPending = true;
		// Platform decisions skip the timers and the situation checks.
		if (currDecision != null && currDecision.type != Decision.Platform) {
			updateTimers();
			checkSituation();
		}

		// 根据决策，确定是否需要重新决策，主要处理状态切换之间的连接
		if (decisionPending) {
			handleDecision();
		}

		// 如果动作执行完毕或及执行动作时出错，则进行新的决策，否则执行动作
		if (inAction) {
			runMode();
		} else {
			updateDecision();
		}
		frameCount++;
	}

	/**
	 * Maps style 2 to Wander, style 1 to GotoPos and anything else to Idle; handleDecision acts
	 * only on the GotoPos result.
	 */
	private final byte styleDecisionType() {
		if (AiStyle == 2) {
			return Decision.Wander;
		} else if (AiStyle == 1) {
			return Decision.GotoPos;
		} else {
			return Decision.Idle;
		}

	}

	/**
	 * 处理重新决策的过程中的任何连接操作
	 */
	// Handles any transition action (from leaving a state to entering another)
	private final void handleDecision() {
		// From Idle, style 2 heads for the flag or home and style 1 tracks the hero. From
		// CaptureFlg, TrackHero or GotoPos, only style 1 switches to TrackHero, which does nothing
		// if it is already tracking; other types are left as they are.
		if (Common.isBlueMode) {
			return;
		}
		if (decisionPending) {
			decisionPending = false;
			if (currDecision != null) {
				switch (currDecision.type) {
				case Decision.Idle:
					if (AiStyle == 2) {
						captureOrHome();
					} else if (AiStyle == 1) {
						trackHero();
					}
					break;
				case Decision.CaptureFlg:
				case Decision.TrackHero:
				case Decision.GotoPos:
					switch (styleDecisionType()) {
					case Decision.GotoPos:
						Debug("");
						trackHero();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			} else {
				Debug("no decision ! ! !");
			}
		}
	}

	/**
	 * 检查情况，做出相应决策
	 */
	// Checks conditions and pick corresponding decisions
	private final void checkSituation() {
		// Reacts in priority order: a strike flag triggers avoidance; when hurt, it shoots if its
		// blood exceeds the hero's and avoids otherwise; below 10 blood it seeks prop 6, then prop
		// 5; with an empty gun it seeks prop 4 and returns. In the remaining cases it enters
		// shooting mode when get_doableShot is non-null and the player is on screen.
		if (Common.isBlueMode) {
			return;
		}
		if (currDecision == null) {
			return;
		}
		if (isStrike || isBeStrike) {
			goAvoid();
			isStrike = false;
			isBeStrike = false;
		}

		if (player.is_hurt()) {
			if (this.player.get_Blood() > GameCanvas.monster[Common.ID_hero]
					.get_Blood()) {
				inAction = true;
				mode = 4;// 开枪
				decisionPending = false;
			} else {
				goAvoid();
			}

		} else if (this.player.get_Blood() < 10) {
			Map map = GameCanvas.map;
			if (map.getProp_index(6) >= 0) {
				goToProp(6);// 找血
				decisionPending = false;
			} else if (map.getProp_index(5) >= 0) {
				goToProp(5);// 找血
				decisionPending = false;
			} else {
				Debug("");
			}

			// Once shooting mode is set, the rest of the check is skipped.
			if (mode == 4) {
				return;
			}

			if (player.get_doableShot() != null) {
				if (player.get_is_inScreen()) {
					Debug("");
					mode = 4;// 开枪
					inAction = true;
				}
			}
		} else if (this.player.gun.getNums_remainShot() == 0) {
			goToProp(4);// 找枪
			Debug("");
			decisionPending = false;
			// For style 1, a randomRoll below crazyThreshold (say 7 against 10) replaces the prop
			// hunt just pushed with CrazyAttack.
			if (AiStyle == 1 && randomRoll < crazyThreshold) {
				GoCrazyAttack();
			}

			return;
		}

		if (mode == 4) {
			return;
		}

		if (player.get_doableShot() != null) {
			if (player.get_is_inScreen()) {
				mode = 4;// 开枪
				inAction = true;
			}
		}
	}

	/**
	 * 去拾取道具
	 * 
	 * @param propIndex
	 *            道具类型
	 */
	private final void goToProp(int propIndex) {
		// Replaces the current decision with CatchItem aimed at the prop's hit rect raised by half
		// its height. It does nothing when already catching an item, when the map has no prop of
		// that type, when the prop's state is below 2, or when check_hit_down fails for the cell
		// one row below the prop's raised y in its column.
		if (currDecision.type == Decision.CatchItem) {
			return;
		}
		Map map = GameCanvas.map;
		Prop[] props = map.get_prop();
		int index;
		index = map.getProp_index(propIndex);
		if (index < 0) {
			return;
		}
		if (props[index].getPropState() < 2) {
			return;
		}

		// y1 holds the prop's column, not a row.
		int y1 = props[index].getRect_hit().posX / map.mapCellW;
		int y = (props[index].getRect_hit().posY - props[index].getRect_hit().height / 2)
				/ map.mapCellH;
		if (!map.check_hit_down(y1, y + 1)) {
			return;
		}

		if (index > -1) {
			int[] rectData = { props[index].getRect_hit().posX,
					props[index].getRect_hit().posY
							- props[index].getRect_hit().height / 2,
					props[index].getRect_hit().width,
					props[index].getRect_hit().height, };
			decisions.popDecision();
			decisions.pushDecision(Decision.CatchItem, rectData, null);
			Debug("");
		}
	}

	/**
	 * Swaps the current decision for CrazyAttack, which updateDecision aims one cell above the
	 * hero.
	 */
	public void GoCrazyAttack() {
		decisions.popDecision();
		decisions.pushDecision(Decision.CrazyAttack, null, null);
	}

	/**
	 * Targets the blue flag's hit rect moved down by half its height, passing the Rect as rectData
	 * so moveToTarget reads it from there; the posY change is made on the object that getRect_hit
	 * returned.
	 */
	private final void captureFlag() {
		Rect rect = GameCanvas.map.get_prop_flag_blue().getRect_hit();
		rect.posY = rect.posY + rect.height / 2;
		decisions.popDecision();
		decisions.pushDecision(Decision.CaptureFlg, null, rect);
	}

	/**
	 * Heads for the blue home rect, passed as params. A style 1 AI also takes over the capture
	 * role: it copies the tuning of the current capture monster's AI, becomes style 2, turns that
	 * AI into style 1 and records its own index in Common.ID_CAPTRUEMONSTER.
	 */
	private final void captureHome() {
		Debug("debug---1");
		decisions.popDecision();
		decisions.pushDecision(Decision.CaptureFlg, new int[] {
				GameCanvas.map.get_prop_home_blue().getRect_hit().get_x(),
				GameCanvas.map.get_prop_home_blue().getRect_hit().get_y(),
				GameCanvas.map.get_prop_home_blue().getRect_hit().get_w(),
				GameCanvas.map.get_prop_home_blue().getRect_hit().get_h(), },
				null);
		Player[] monster = GameCanvas.monster;

		if (AiStyle == 1) {
			jumpChance = monster[Common.ID_CAPTRUEMONSTER].get_ai().jumpChance;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().jumpChance = jumpChance;

			delayFrames = monster[Common.ID_CAPTRUEMONSTER].get_ai().delayFrames;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().delayFrames = delayFrames;

			aggression = monster[Common.ID_CAPTRUEMONSTER].get_ai().aggression;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().aggression = aggression;

			chanceTotal = monster[Common.ID_CAPTRUEMONSTER].get_ai().chanceTotal;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().chanceTotal = chanceTotal;

			shotInterval = monster[Common.ID_CAPTRUEMONSTER].get_ai().shotInterval;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().shotInterval = shotInterval;

			trackLimit = monster[Common.ID_CAPTRUEMONSTER].get_ai().trackLimit;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().trackLimit = trackLimit;

			roamLimit = monster[Common.ID_CAPTRUEMONSTER].get_ai().roamLimit;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().roamLimit = roamLimit;

			hitRange = monster[Common.ID_CAPTRUEMONSTER].get_ai().hitRange;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().hitRange = hitRange;

			crazyThreshold = monster[Common.ID_CAPTRUEMONSTER].get_ai().crazyThreshold;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().crazyThreshold = crazyThreshold;

			wanderInterval = monster[Common.ID_CAPTRUEMONSTER].get_ai().wanderInterval;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().wanderInterval = wanderInterval;

			rollInterval = monster[Common.ID_CAPTRUEMONSTER].get_ai().rollInterval;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().rollInterval = rollInterval;

			AiStyle = 2;
			monster[Common.ID_CAPTRUEMONSTER].get_ai().AiStyle = 1;
			Common.ID_CAPTRUEMONSTER = player.GetIndex();
		}
	}

	/**
	 * Acts only on the ground and when not already avoiding. It scans columns away from the hero,
	 * starting at its own, for the first row within jump reach whose cell below passes
	 * check_hit_down, and makes that cell an Avoid target in pixels; if none is found, the
	 * decision stays as it is.
	 */
	public void goAvoid() {
		if (player.is_fallOnGround()) {

			if (currDecision.type == Decision.Avoid) {
				return;
			}
			Player hero = GameCanvas.hero;
			Map map = GameCanvas.map;
			int dx;
			if (player.actor.get_x() > hero.actor.get_x()) {
				dx = 1;
			} else {
				dx = -1;
			}
			int[] nearFreeCell = null;
			// Example: jumpGridHeight 3 gives dh 2, so at grid row 10 endY is 7 and rows 7 and 8
			// are tried in each column.
			int dh = jumpGridHeight - 1;
			int startX = player.getGridX();
			int endY = player.getGridY() - 1 - dh;
			do {
				try {
					for (int y = endY; y < endY + dh && y < map.map.length; y++) {
						if (y + 1 < map.map.length
								&& map.check_hit_down(startX, y + 1)) {
							nearFreeCell = new int[2];
							nearFreeCell[0] = startX;
							nearFreeCell[1] = y;
							// On a hit, startX jumps to 100 before the dx step, which ends the
							// do-while when that column lies outside the row.
							startX = 100;
							break;
						}
					}
				} catch (Exception e) {
					// An out-of-range map access is printed, and the scan moves on to the next
					// column.
					e.printStackTrace();
				}
				startX += dx;
			} while (endY < map.map.length && endY >= 0 && startX >= 0
					&& startX < map.map[endY].length);
			if (nearFreeCell != null) {
				int[] parms = new int[4];
				parms[0] = nearFreeCell[0] * map.mapCellW;
				parms[1] = nearFreeCell[1] * map.mapCellH;
				parms[2] = map.mapCellW;
				parms[3] = map.mapCellH;
				decisions.popDecision();
				decisions.pushDecision(Decision.Avoid, parms, null);
				Debug("");
			}
		}
	}

	/**
	 * 使飞行敌人移动在两块空地间
	 */
	/**
	 * Coordinated Flight（两块空地间往返）
	 */
	private final void followFlyGround() {
		// Works in two phases: until reachedFirst it moves to flyRectCurrent, then it targets the
		// other hover rect and on arrival hands control back to captureOrHome (style 2) or
		// trackHero. If flyRectCurrent is null, targetRect keeps its previous target.
		if (reachedFirst == false) {
			if (flyRectCurrent != null) {
				targetRect.set(flyRectCurrent[0], flyRectCurrent[1],
						flyRectCurrent[2], flyRectCurrent[3]);
			}
			if (moveTowardRect(targetRect)) {
				reachedFirst = true;
			}
		} else {
			if (flyRectCurrent == flyRectA) {
				if (flyRectCurrent != null) {
					targetRect.set(flyRectB[0], flyRectB[1], flyRectB[2],
							flyRectB[3]);
				}
			} else {
				if (flyRectCurrent == flyRectB) {
					if (flyRectCurrent != null) {
						targetRect.set(flyRectA[0], flyRectA[1], flyRectA[2],
								flyRectA[3]);
					}
				}
			}
			if (moveTowardRect(targetRect)) {
				if (AiStyle == 2) {
					captureOrHome();
				} else {
					trackHero();
				}
			}
		}
	}

	/**
	 * 移动到目标位置，到达后进行新的决策
	 */
	private final void moveToTarget() {
		// params take precedence over rectData, and with neither the previous targetRect is
		// reused; on arrival style 2 picks the flag or home again and other styles track the hero.
		if (currDecision.params != null) {
			targetRect.set(currDecision.params[0], currDecision.params[1],
					currDecision.params[2], currDecision.params[3]);
		} else if (currDecision.rectData != null) {
			targetRect.set(currDecision.rectData.posX, currDecision.rectData.posY,
					currDecision.rectData.width, currDecision.rectData.height);
		}
		if (moveTowardRect(targetRect)) {
			Debug("");
			if (AiStyle == 2) {
				captureOrHome();
			} else {
				trackHero();
			}
		}
	}

	// 设置行为模式并指定目标格子位置
	private final void setMode(int[] targetGrid, int mode) {
		// A null grid keeps the previous targetGrid.
		inAction = true;
		if (targetGrid != null) {
			this.targetGrid = targetGrid;
		}
		this.mode = mode;

	}

	/**
	 * run a explicit mode.
	 */
	// 执行特定的动作模式
	private final void runMode() {
		// Mode values outside 1 to 4 do nothing here.
		switch (mode) {
		case 1:
			normalJump();
			break;
		case 2:
			doubleJump();
			break;
		case 3:
			holdPlatform();
			break;
		case 4:
			shootAndWait();
			break;
		}
	}

	// 更新决策逻辑,
	private final void updateDecision() {
		// Runs when no action mode is active: while grounded it refreshes nearestFreeCell, then
		// moves according to the current decision type; types not listed, such as Idle, produce no
		// movement this frame.
		Player hero = GameCanvas.hero;
		Map map = GameCanvas.map;
		if (player.is_fallOnGround()) {
			nearestFreeCell = findNearestFreeCell(targetRect);
		}

		if (currDecision == null) {
			return;
		}
		switch (currDecision.type) {
		case Decision.CrazyAttack:
			// CrazyAttack aims at the hero's position one cell higher and issues control 1 on
			// contact.
			targetRect.set(hero.actor.get_x(), hero.actor.get_y() - map.mapCellH,
					hero.get_w_forMap(), hero.get_h_forMap());
			if (moveTowardRect(targetRect)) {
				player.set_control(1);
			}
			break;
		case Decision.TrackHero:
			if (!hero.is_iceState()) {
				if (player.get_doableShot() != null) {
					if (player.get_is_inScreen()) {
						mode = 4;// 开枪
						inAction = true;
						decisionPending = false;
					}
				}
			}

			// Aims one cell to the hero's left when get_isFaceX is true and to the right
			// otherwise, flipping near the map edges. Example with 16-pixel cells: a facing hero
			// at x 40 gives 24, column 1 is below 2, so the target becomes 56.
			int dx = 0;
			if (hero.actor.get_isFaceX()) {
				dx = hero.actor.get_x() - map.mapCellW;
				if (dx / map.mapCellW < 2) {
					dx = hero.actor.get_x() + map.mapCellW;
				}
			} else {
				dx = hero.actor.get_x() + map.mapCellW;
				if (dx / map.mapCellW > (map.getMapHTiles()) - 2) {
					dx = hero.actor.get_x() - map.mapCellW;
				}
			}
			targetRect.set(dx, hero.actor.get_y() - map.mapCellH,
					hero.get_w_forMap(), hero.get_h_forMap());
			// Reaching the spot beside the hero switches to shooting mode.
			if (moveTowardRect(targetRect)) {
				inAction = true;
				mode = 4;// 开枪
				decisionPending = false;
				return;
			}
			break;
		case Decision.CatchItem:
			moveToTarget();
			break;
		case Decision.Avoid:
			moveToTarget();
			break;
		case Decision.CaptureFlg:
			moveToTarget();
			break;
		case Decision.Roam:
			followFlyGround();
			break;
		case Decision.GotoPos:
			moveToTarget();
			break;
		case Decision.SmallDelay:
			// Because of the post-increment, params[0] = 5 ends the delay on the sixth call, and
			// then the counter resets.
			if (smallDelayCount++ >= currDecision.params[0]) {
				smallDelayCount = 0;
				if (AiStyle == 2) {
					captureOrHome();
				} else {
					trackHero();
				}
			}
			break;
		}
	}

	/**
	 * AI attack
	 */
	private final void shootAndWait() {
		// update also increments frameCount, so here it grows by two per frame. Starting from 0,
		// control 1 is issued for 10 frames, and stuckCount then restarts the burst after two more
		// frames. It returns to decision mode, possibly with a random jump, once get_doableShot is
		// null or the player leaves the screen.
		Debug("\ufffd\ufffd\ufffd\ufffd");
		if (player.getHurtType() == 2) {
			return;
		}
		if (frameCount < 20) {
			player.set_control(1);
			frameCount++;
		} else {
			stuckCount++;
			if (stuckCount > 1) {
				stuckCount = 0;
				frameCount = 0;
			}
		}

		if (player.get_doableShot() == null || !player.get_is_inScreen()) {
			chooseRandomJump(jumpChance, delayFrames);
			frameCount = 0;
			inAction = false;
			mode = -1;
		}
	}

	/**
	 * Mode 3 walks along the current ground using targetGrid[0] as the direction (0 gives control
	 * 2, otherwise 4). Near the right edge (column above getMapHTiles() - 2) or the left edge
	 * (below 2), a flag carrier turns back by flipping targetGrid[0], while others issue control
	 * 16 unless check_down returns 0x80. Leaving the ground, or having no free cell left on the
	 * row, ends the mode, drops the oldest waypoint and may start a random jump.
	 */
	private final void holdPlatform() {
		Map map = GameCanvas.map;
		// On a platform it first steers by position: control 2 within the last four columns, 4
		// elsewhere.
		if (this.player.isOnPlatform) {
			if (this.player.actor.get_x() > map.mapCellW
					* (map.getMapHTiles() - 4)) {
				this.player.set_control(2);
			} else {
				this.player.set_control(4);
			}
		}
		if (this.player.is_fallOnGround() == false) {
			inAction = false;
			mode = -1;
			removeWayPlatUpForm();
			chooseRandomJump(jumpChance, delayFrames);
		} else if (this.player.actor.get_x() / map.mapCellW > map
				.getMapHTiles() - 2) {
			if (this.player.get_isCaptureFlag()) {
				targetGrid[0] = 0;
				player.set_control(2);
			} else if (map.check_down(player) != 0x80) {
				player.set_control(16);
			}
		} else if (this.player.actor.get_x() / map.mapCellW < 2) {
			if (this.player.get_isCaptureFlag()) {
				targetGrid[0] = 1;
				player.set_control(4);
			} else if (map.check_down(player) != 0x80) {
				player.set_control(16);
			}
		} else if (targetGrid[0] == 0) {
			player.set_control(2);
		} else {
			player.set_control(4);
		}
		int[] nf = findNearestFreeCell(targetRect);
		if (nf == null) {
			inAction = false;
			mode = -1;
			removeWayPlatUpForm();
			chooseRandomJump(jumpChance, delayFrames);
		}
	}

	/**
	 * Mode 1: the first call marks the jump as started, and each call requests a jump via
	 * automatism_jump_max(false) and steers toward targetGrid's column with a 5-pixel dead zone.
	 * Example: column 5 with 16-pixel cells is x 80, so at x 70 control 4 is issued. The first
	 * grounded call after the start ends the mode and may roll a random jump.
	 */
	private final void normalJump() {
		if (jumpStarted && player.is_fallOnGround()) {
			jumpStarted = false;
			chooseRandomJump(jumpChance, delayFrames);
			inAction = false;
		} else {
			if (!jumpStarted) {
				jumpStarted = true;
			}
			player.automatism_jump_max(false);

			if (targetGrid != null) {
				if (player.actor.get_x() + 5 < grid2pixel(targetGrid[0])) {
					player.set_control(4);
					return;
				} else if (player.actor.get_x() - 5 > grid2pixel(targetGrid[0])) {
					player.set_control(2);
				}
			}
		}
	}

	/**
	 * Mode 2 follows the same flow as normalJump but calls automatism_jump_max(true).
	 */
	private final void doubleJump() {
		if (jumpStarted && player.is_fallOnGround()) {
			jumpStarted = false;
			chooseRandomJump(jumpChance, delayFrames);
			inAction = false;
		} else {
			if (!jumpStarted) {
				jumpStarted = true;
			}

			player.automatism_jump_max(true);
			if (player.actor.get_x() + 5 < grid2pixel(targetGrid[0])) {
				player.set_control(4);
				return;
			} else if (player.actor.get_x() - 5 > grid2pixel(targetGrid[0])) {
				player.set_control(2);
			}
		}
	}

	/**
	 * Heads for the blue flag until carrying one, then for the blue home.
	 */
	private final void captureOrHome() {
		if (!player.get_isCaptureFlag()) {
			captureFlag();
			Debug("");
		} else {
			captureHome();
			Debug("");
		}
	}

	/**
	 * Replaces the decision only when not already tracking, so repeated calls keep the same entry.
	 */
	private final void trackHero() {
		if (currDecision.type != Decision.TrackHero) {
			decisions.popDecision();
			decisions.pushDecision(Decision.TrackHero, null, null);
		}
	}

	/**
	 * Never acts on a platform. On the first roll, a value below jumpChance out of 100 swaps in a
	 * SmallDelay of delays frames. Otherwise, a second roll not above jumpChance looks for fly
	 * ground at the player's cell and, if found, sets up a Roam between two hover rects.
	 */
	private final void chooseRandomJump(int jumpChance, int delays) {
		if (this.player.isOnPlatform) {
			return;
		}
		if (Math.abs(random.nextInt()) % 100 < jumpChance) {

			int[] params = { delays, };
			decisions.popDecision();
			decisions.pushDecision(Decision.SmallDelay, params, null);
			return;
		}
		if (Common.getRandomNum(0, 100) > jumpChance) {
			return;
		} else {
			Map map = GameCanvas.map;
			// move to somewhere in the air and hover there.
			int[] flyGround = map.get_flyGround(player.actor.get_x()
					/ map.mapCellW, player.actor.get_y() / map.mapCellH);
			if (flyGround != null && flyGround[0] != 0) {
				// Example with 16-pixel cells: fly ground {3, 9, 6} gives rect A at (64, 80) and
				// rect B at (128, 80), each one cell in size.
				flyGround[0] = (flyGround[0] + 1) * map.mapCellW;
				flyGround[1] = (flyGround[1] - 1) * map.mapCellW;
				flyGround[2] = (flyGround[2] - 1) * map.mapCellH;
				flyRectA = new int[] { flyGround[0], flyGround[2],
						map.mapCellW, map.mapCellH };
				flyRectB = new int[] { flyGround[1], flyGround[2],
						map.mapCellW, map.mapCellH };
				if (Common.getRandomNum(0, 1) == 1) {
					flyRectCurrent = flyRectA;
				} else {
					flyRectCurrent = flyRectB;
				}
				decisions.popDecision();
				// reachedFirst is reset so followFlyGround starts again with flyRectCurrent.
				decisions.pushDecision(Decision.Roam, flyRectB, null);

				reachedFirst = false;

				Debug("" + currDecision.type);
				return;
			}
		}
	}

	/**
	 * 移向目标(矩形数据（x，y，width，height），比如碰撞盒)
	 * 
	 * @param targetRect
	 * @return 是否已到达目标
	 */
	private final boolean moveTowardRect(Rect targetRect) {
		// Returns true as soon as the hit boxes overlap; otherwise it issues steering and returns
		// false. Control 2 is sent when the target lies fully to the left and 4 when it lies fully
		// to the right. Vertical handling runs only on the ground and compares the feet with the
		// target's bottom: within one cell it walks toward the target, when lower it tries to
		// reach a platform by jumping, and when higher it drops down or falls back to
		// holdPlatform.
		if (hitsTarget(targetRect)) {
			return true;
		} else {
			Map map = GameCanvas.map;

			if (player.getRect_hit().posX >= targetRect.posX + targetRect.width) {

				player.set_control(2);
			} else if (player.getRect_hit().posX + player.getRect_hit().width < targetRect.posX) {

				player.set_control(4);
			}

			int minDis = 99999;
			if (player.is_fallOnGround()) {
				if (Math.abs(player.getRect_hit().get_y()
						+ player.getRect_hit().get_h() - targetRect.get_y()
						- targetRect.get_h()) < map.mapCellH) {

					int dx;

					dx = player.getRect_hit().get_x() - targetRect.get_x();// 从玩家看目标横向坐标，大于0，要移向左边，此时行进方向取-1
					if (dx > 0) {
						dx = -1;
					} else {
						dx = 1;
					}
					if (dx > 0) {
						player.set_control(4);
					} else {
						player.set_control(2);
					}

				} else if (player.getRect_hit().get_y() > targetRect.get_y()
						+ targetRect.get_h()) {// 低

					// Candidates come as (column, row) pairs, with a zero column marking an unused
					// pair; a candidate equal to the newest waypoint is discarded, which trims the
					// oldest waypoint, or counts a path error when it is the only one.
					platformGrids = findPlatformCandidates(targetRect);

					if (waypoints == null) {
						waypoints = new Vector();
					}
					if (platformGrids != null) {
						for (int i = 0; i < platformGrids.length; i += 2) {
							if (platformGrids[i] != 0) {

								if (platformGrids != null) {
									int nSize = waypoints.size();

									if (nSize > 0) {
										int[] temp = (int[]) waypoints
												.elementAt(0);

										if (platformGrids[i] == temp[0]
												&& platformGrids[i + 1] == temp[1]) {
											platformGrids[i] = 0;
											platformGrids[i + 1] = 0;
											if (waypoints.size() > 1) {
												removeWayPlatUpForm();
											} else {
												pathErrors++;
											}
											continue;
										}
									}
								}

								// A candidate is used only when fly ground exists at the row below
								// it. A reachable one starts a jump mode and becomes the newest
								// waypoint; otherwise the player walks toward the closest such fly
								// ground's column seen so far.
								int[] fg = map.get_flyGround(
										platformGrids[i],
										platformGrids[i + 1] + 1);
								if (fg != null) {
									if (canJumpToGrid(platformGrids[i],
											platformGrids[i + 1] + 1)) {

										int[] gdS = { platformGrids[i],
												platformGrids[i + 1] };

										setMode(gdS, 1);
										waypoints.insertElementAt(gdS, 0);
										return false;
									} else if (canDoubleJumpToGrid(
											platformGrids[i],
											platformGrids[i + 1] + 1)) {

										int[] gdD = { platformGrids[i],
												platformGrids[i + 1] };
										setMode(gdD, 2);

										waypoints.insertElementAt(gdD, 0);

										return false;
									} else {
										if (minDis > Math
												.abs(player.getRect_hit()
														.get_x()
														- fg[0] * map.mapCellW)) {
											minDis = Math.abs(player
													.getRect_hit().get_x()
													- fg[0] * map.mapCellW);

											int ctrl = player.get_control();
											if (player.getRect_hit().get_x() < fg[0]
													* map.mapCellW) {
												// When the control already holds the opposite bit,
												// set_control(0) is sent before the new direction.
												if ((ctrl & 2) != 0) {
													player.set_control(0);
												}
												player.set_control(4);
											} else {
												if ((ctrl & 4) != 0) {
													player.set_control(0);
												}
												player.set_control(2);
											}

										}

									}

								}

							}

						}// end for

					}

				} else if (player.getRect_hit().get_y()
						+ player.getRect_hit().get_h() < targetRect.get_y()) {// 高

					// From above, a drop with control 16 is preferred and discards the waypoint
					// history; otherwise holdPlatform takes over if the free cell lies away from
					// the map borders and the decision is not GotoPos.
					if (player.canJumpDown()) {
						player.set_control(16);
						if (waypoints != null) {
							waypoints.removeAllElements();
						}
					} else {
						if (nearestFreeCell != null && mode != 3
								&& currDecision.type != Decision.GotoPos
								&& nearestFreeCell[1] > 0
								&& nearestFreeCell[1] < map.getMapHTiles() - 1
								&& nearestFreeCell[2] < map.getMapVTiles() - 2) {

							setMode(nearestFreeCell, 3);
						}
					}
				}
			}
			return false;
		}
	}/// 能走到目标就走过去，从可到达区域中选一个高点，平台格子坐标存在platformGrids中

	/**
	 * 从 targetAreaRect 附近的区域中找最近的无碰撞格子
	 * 
	 * @param targetAreaRect
	 *            目标位置矩形（如碰撞盒）
	 * @return 三个整数的数组，第一个指示选中的是左方还是右方，其后的一对整数是坐标位置；如果这个平台没有无碰撞的直接格子，
	 *         返回null。
	 */
	private final int[] findNearestFreeCell(Rect targetAreaRect) {
		// Scans the player's row leftward, then rightward, from its own column for the first cell
		// that check_hit_isFree accepts; rows below the map return null. When both sides have a
		// cell, the squared distance from the target's center to each cell's center decides, and
		// ties go right. For example, with 16-pixel cells and a target center of (100, 40), left
		// cell (3, 2) scores 1936 and right cell (8, 2) scores 1296, so the right cell wins.
		Map map = GameCanvas.map;
		int[] leftCell = null, rightCell = null;
		int startX, y;

		y = player.getGridY();
		if (y > map.map.length - 1) {
			return null;
		}

		startX = player.getGridX();
		do {
			if (map.check_hit_isFree(startX, y)) {
				leftCell = new int[2];
				leftCell[0] = startX;
				leftCell[1] = y;
				break;
			}
			startX--;
		} while (startX >= 0);

		startX = player.getGridX();
		do {
			if (map.check_hit_isFree(startX, y)) {
				rightCell = new int[2];
				rightCell[0] = startX;
				rightCell[1] = y;
				break;
			}
			startX++;
		} while (startX < map.map[y].length);

		int cx, cy;
		if (leftCell == null && rightCell == null) {
			return null;
		} else {
			int[] re = new int[3];
			if (leftCell == null) {
				re[0] = DIR_RIGHT;
				re[1] = rightCell[0];
				re[2] = rightCell[1];
			} else if (rightCell == null) {
				re[0] = DIR_LEFT;
				re[1] = leftCell[0];
				re[2] = leftCell[1];
			} else {
				int dx, dy;
				dx = targetAreaRect.posX + (targetAreaRect.width >> 1)
						- (leftCell[0] * map.mapCellW + HalfGridSize);

				dy = targetAreaRect.posY
						+ (targetAreaRect.height >> 1)
						- (leftCell[1] * map.mapCellH + HalfGridSize);
				cx = dx * dx + dy * dy;

				dx = targetAreaRect.posX + (targetAreaRect.width >> 1)
						- (rightCell[0] * map.mapCellW + HalfGridSize);
				dy = targetAreaRect.posY
						+ (targetAreaRect.height >> 1)
						- (rightCell[1] * map.mapCellH + HalfGridSize);
				cy = dx * dx + dy * dy;

				if (cx < cy) {
					re[0] = DIR_LEFT;
					re[1] = leftCell[0];
					re[2] = leftCell[1];
				} else {
					re[0] = DIR_RIGHT;
					re[1] = rightCell[0];
					re[2] = rightCell[1];
				}
			}
			return re;
		}
	}

	/**
	 * 在能够到达的范围内找跳跃高点，先朝目标方向找，再朝反方向找
	 * 
	 * @param targetAreaRect
	 *            目标位置矩形
	 * @return 整数数组，成对出现，指示到达的位置；起始行越界时返回null
	 */
	private final int[] findPlatformCandidates(Rect targetAreaRect) {
		// Returns room for two (column, row) pairs, at most one per pass, with zeros in unused
		// slots. The first pass moves toward the target and the second away from it, and each
		// takes the first cell whose cell below passes check_hit_down and whose neighbouring tiles
		// do not match the listed block values.
		Map map = GameCanvas.map;
		int[] re = new int[4];
		int i = 0;

		int jumpTime = player.get_able_jump(2);
		int height = jumpTime / map.mapCellH;

		int startX, y;
		startX = player.getGridX();
		y = player.getGridY() - 1 - height;
		// Example: a double-jump height of 40 with 16-pixel cells gives height 2, so at grid row
		// 10 rows 7 and 8 are scanned; a y below 0 returns null.
		if (y < 0) {
			return null;
		}

		int dir = player.actor.get_x() < targetAreaRect.get_x() ? 1 : -1;
		boolean findSuccess = false;
		do {
			try {
				findSuccess = false;
				for (int yy = y; yy < y + height && yy < map.map.length; yy++) {

					// A right neighbour with block 2 or a left one with block 4 sets findSuccess,
					// which skips the cell and ends this pass after the current column.
					if (yy + 1 < map.map.length
							&& map.check_hit_down(startX, yy + 1)) {
						// 当前点可以跳
						if (startX + 1 < map.getMapHTiles()
								&& y + 1 < map.getMapVTiles()
								&& map.map[y + 1][startX + 1] != -1
								&& map.block[map.map[y + 1][startX + 1]] == 2) {
							switch (map.block[map.map[y + 1][startX + 1]]) {
							case 1:
							case 2:
							case 4:
							case 8:
								findSuccess = true;
								continue;
							}
						} else if (startX - 1 > 0
								&& y + 1 < map.getMapVTiles()
								&& map.map[y + 1][startX - 1] != -1
								&& map.block[map.map[y + 1][startX - 1]] == 4) {
							switch (map.block[map.map[y + 1][startX - 1]]) {
							case 1:
							case 2:
							case 4:
							case 8:
								findSuccess = true;
								continue;
							}
						}
						re[i] = startX;
						re[i + 1] = yy;
						i = i + 2;
						// -11 stays negative after the dir step, so the do-while ends after one
						// recorded pair.
						startX = -11;
						break;
					}
				}
				if (findSuccess) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			startX += dir;
		} while (startX >= 0 && startX < map.map[y].length);

		startX = player.getGridX();

		// 反方向再找一次
		do {
			findSuccess = false;
			for (int yy = y; yy < y + height && yy < map.map.length; yy++) {

				if (yy + 1 < map.map.length
						&& map.check_hit_down(startX, yy + 1)) {
					// 当前点可以跳
					if (startX + 1 < map.getMapHTiles()
							&& yy + 1 < map.getMapVTiles()
							&& map.map[yy + 1][startX + 1] != -1) {
						switch (map.block[map.map[yy + 1][startX + 1]]) {
						case 1:
						case 2:
						case 4:
						case 8:
							findSuccess = true;
							continue;
						}
					}
					if (startX - 1 > 0 && yy + 1 < map.getMapVTiles()
							&& map.map[yy + 1][startX - 1] != -1) {
						switch (map.block[map.map[yy + 1][startX - 1]]) {
						case 1:
						case 2:
						case 4:
						case 8:
							findSuccess = true;
							continue;
						}
					}

					// A cell equal to the pair recorded by the first pass is not stored again, and
					// the scan goes on to the next row.
					if (i > 1 && re[i - 2] == startX && re[i - 1] == yy) {
					} else {
						re[i] = startX;
						re[i + 1] = yy;
						i = i + 2;
						startX = -11;
						break;
					}
				}
			}

			startX -= dir;
		} while (startX < map.map[y].length && !findSuccess && (startX >= 0));

		return re;
	}

	/**
	 * 判断能否跳到指定格子
	 * 
	 * @param gridX
	 *            x位置
	 * @param gridY
	 *            y位置
	 * @return 能否跳到
	 */
	private final boolean canJumpToGrid(int gridX, int gridY) {
		// Uses the single-jump height: the peak, one cell above get_able_jump(1) over the player's
		// y, must not lie below the cell's top edge, and the column's left edge must lie within
		// moveStep * speed pixels, e.g. 32 pixels at speed 2.
		int x = player.actor.get_x();
		int y = player.actor.get_y() - player.get_able_jump(1)
				- GameCanvas.map.mapCellH;

		if (y > grid2pixel(gridY)) {

			return false;
		}
		if (Math.abs(grid2pixel(gridX) - x) <= moveStep * player.speed) {

			return true;
		}
		return false;
	}

	/**
	 * 判断能否二跳到指定格子
	 * 
	 * @param gridX
	 *            x位置
	 * @param gridY
	 *            y位置
	 * @return 能否跳到
	 */
	private final boolean canDoubleJumpToGrid(int gridX, int gridY) {
		// Same test with get_able_jump(2) and twice the horizontal reach, e.g. 64 pixels at speed
		// 2.
		int x = player.actor.get_x();
		int y = player.actor.get_y() - player.get_able_jump(2)
				- GameCanvas.map.mapCellH;

		if (y > grid2pixel(gridY)) {

			return false;
		}
		if (Math.abs(grid2pixel(gridX) - x) <= moveStep * player.speed * 2) {

			return true;

		}

		return false;
	}

	/**
	 * 判断到达目标
	 * 
	 * @param targetRect
	 *            目标位置（碰撞盒等矩形数据）
	 * @return 是否到达目标
	 */
	private final boolean hitsTarget(Rect targetRect) {
		if (Common.isHit(player.getRect_hit(), targetRect)) {
			return true;
		}
		return false;

	}

	/**
	 * pixel2grid truncates, so with 16-pixel cells 47 pixels is cell 2.
	 */
	public static int grid2pixel(int grids) {
		return grids * GridSize;
	}

	public static int pixel2grid(int pixels) {
		return pixels / GridSize;
	}

	/**
	 * Fills targetRect in green, shifted by the map scroll offset, when Common.isDrawDebug is set.
	 */
	public void drawDebug(Graphics g, int mapX, int mapY) {
		if (Common.isDrawDebug) {
			g.setClip(0, 0, 1000, 1000);
			g.setColor(0x00ff00);
			g.fillRect(targetRect.posX - mapX, targetRect.posY - mapY, targetRect.width,
					targetRect.height);
		}
	}

	/**
	 * Empty, so every Debug call in this class has no visible effect.
	 */
	public static void Debug(String debug) {
	}

	/**
	 * 删除最后一个路点（至少保留一个）
	 */
	public void removeWayPlatUpForm() {
		// New waypoints go to index 0, so the element removed here is the oldest one.
		if (waypoints != null && waypoints.size() > 1) {
			waypoints.removeElementAt(waypoints.size() - 1);
		}
	}

	/**
	 * Reads indices 1 to 11 and requires the player to be set. Style 2, which also claims the
	 * capture role, needs aggression above chanceTotal - aggression (70 against 30 when they are
	 * 70 and 100) and a map whose enemy count is not 1. The preset setAI call then overwrites all
	 * eleven values read, so the array mainly decides the style.
	 */
	public void setAI(byte[] aiSetting) {
		jumpChance = aiSetting[1];
		delayFrames = aiSetting[2];
		aggression = aiSetting[3];
		chanceTotal = aiSetting[4];
		if (aggression > chanceTotal - aggression
				&& Common.mapEnemyNums[Common.index_map - 1] != 1) {
			AiStyle = 2;
			Common.ID_CAPTRUEMONSTER = player.GetIndex();
		} else {
			AiStyle = 1;
		}
		shotInterval = aiSetting[5];
		trackLimit = aiSetting[6];
		roamLimit = aiSetting[7];
		hitRange = aiSetting[8];
		crazyThreshold = aiSetting[9];
		wanderInterval = aiSetting[10];
		rollInterval = aiSetting[11];

		if (AiStyle == 2) {
			setAI((byte) 2);
		} else if (AiStyle == 1) {
			setAI((byte) 1);
		}

	}

	/**
	 * Sets the style and zeroes every tuning value; with rollInterval 0, randomRoll is redrawn on
	 * every call, and with trackLimit or roamLimit 0, shotTimer resets on each call under those
	 * decisions.
	 */
	public void setAI_BT(byte aiStyle) {
		AiStyle = aiStyle;
		jumpChance = 0;
		delayFrames = 0;
		aggression = 0;
		chanceTotal = 0;

		shotInterval = 0;
		trackLimit = 0;
		roamLimit = 0;
		hitRange = 0;
		crazyThreshold = 0;
		wanderInterval = 0;
		rollInterval = 0;
	}

}
